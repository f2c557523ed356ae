/*
 * Holds MessageFormat patterns that build an upload file as text: the XML header and UPLOAD
 * element, the target mapping ROWSET, the per-table ROWSET headers in plain, OCheck and CMDB
 * variants, and the ROW column elements. Optional attribute fragments begin with a space so they
 * can be spliced into a tag's trailing placeholder. The formats are shared constants, and
 * MessageFormat instances are not synchronized, so concurrent use of one pattern needs outside
 * locking.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.text.MessageFormat;

/**
 * The patterns of the upload file. An upload is one UPLOAD element holding the target mapping
 * ROWSET, then one ROWSET per metric table, each ROW holding one element per column.
 */
public interface UploadTags
{
  MessageFormat IS_GC_FORMAT = new MessageFormat(" IS_GC=\"{0}\"");

  MessageFormat MOS_METAL_LEVEL = new MessageFormat(" MOS_METAL_LEVEL=\"{0}\"");

  MessageFormat OLD_TARGET_GUID = new MessageFormat(" OLD_TARGET_GUID=\"{0}\"");

  MessageFormat TARGET_PROPS = new MessageFormat(" LIFECYCLE_STATUS=\"{0}\" DISPLAY_NAME=\"{1}\"");

  /**
   * Plain column values are inserted as given. The CDATA variant lets text with markup characters
   * pass unescaped, and the no-value variant writes an empty element. Example: formatting the
   * arguments HOST and a gives an indented <HOST>a</HOST> line.
   */
  MessageFormat ROW_FORMAT = new MessageFormat("    <{0}>{1}</{0}>\n");

  MessageFormat ROW_CDATA_FORMAT = new MessageFormat("    <{0}><![CDATA[{1}]]></{0}>\n");

  MessageFormat ROW_NOVALUE_FORMAT = new MessageFormat("    <{0}/>\n");

  MessageFormat BEGIN_ROWSET_FORMAT = new MessageFormat(
      "<ROWSET PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" METADATA_VERSION=\"{2}\" INCREMENTAL=\"{3}\">\n");

  MessageFormat OCHECK_BEGIN_ROWSET_FORMAT = new MessageFormat(
      "<ROWSET PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" METADATA_VERSION=\"{2}\" INCREMENTAL=\"{3}\" OCHECK=\"TRUE\">\n");

  MessageFormat CMDB_BEGIN_ROWSET_FORMAT = new MessageFormat(
      "<ROWSET PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\" METADATA_VERSION=\"{2}\" INCREMENTAL=\"{3}\""
      + " CMDB_PACKAGE=\"{4}\" CMDB_TYPE=\"{5}\" CMDB_MODEL_TYPE=\"{6}\">\n");

  MessageFormat LIVELINK_FULL_PATH_FORMAT = new MessageFormat("    <FULL_PATH>{0}</FULL_PATH>\n");

  /**
   * This pattern ends with a free placeholder and no closing tag. The ROW is closed by the </ROW>
   * in LIVELINK_MAPPING_FORMAT, whose slots 2 to 4 take the row parts.
   */
  MessageFormat LIVELINK_TARGET_ROW_FORMAT = new MessageFormat("  <ROW>\n"
      + "    <TARGET_GUID>{0}</TARGET_GUID>\n    <ORG_ID>{1}</ORG_ID>\n    <HOST_NAME>{2}</HOST_NAME>\n"
      + "    <TARGET_NAME>{3}</TARGET_NAME>\n    <TARGET_TYPE>{4}</TARGET_TYPE>\n"
      + "    <ORACLE_HOME>{5}</ORACLE_HOME>\n    <TIMEZONE_REGION>{6}</TIMEZONE_REGION>\n{7}");

  MessageFormat LIVELINK_ORACLE_CFGHOME_FORMAT = new MessageFormat(
      "    <ORACLE_CONFIG_HOME>{0}</ORACLE_CONFIG_HOME>\n");

  MessageFormat LIVELINK_UNIQUE_ID_FORMAT = new MessageFormat("    <UNIQUE_ID>{0}</UNIQUE_ID>\n");

  MessageFormat LIVELINK_MAPPING_FORMAT = new MessageFormat(
      "<ROWSET PROTOCOL_VERSION=\"{0}\" TABLE=\"{1}\">\n{2}{3}{4}  </ROW>\n</ROWSET>\n");

  MessageFormat PROXY_OPTIONAL_ATTRIBUTES = new MessageFormat(
      " PROXY=\"{0}\" PROXY_HOST=\"{1}\" PROXY_HOME=\"{2}\"");

  MessageFormat OCHECK_UPLOAD_FORMAT = new MessageFormat(
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<UPLOAD PROTOCOL_VERSION=\"{0}\" EMD_URL=\"{1}\""
      + " COLLECTION_TIMESTAMP=\"{2}\" TARGET_GUID=\"{3}\" COLLECTION_NAME=\"{4}\" METADATA_VERSION=\"{5}\""
      + " COLLECTOR_FILTERED=\"{6}\" GRID_AGENT=\"{7}\" OCHECK=\"TRUE\"{8}>\n");

  MessageFormat AGENT_UPLOAD_FORMAT = new MessageFormat(
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<UPLOAD PROTOCOL_VERSION=\"{0}\" EMD_URL=\"{1}\""
      + " COLLECTION_TIMESTAMP=\"{2}\" TARGET_GUID=\"{3}\" COLLECTION_NAME=\"{4}\""
      + " COLLECTOR_FILTERED=\"{5}\" GRID_AGENT=\"{6}\" CROSS_HOST=\"{7}\"{8}>\n");

  MessageFormat LONG_TEXT_ROWSET_HDR = new MessageFormat(
      "<ROWSET PROTOCOL_VERSION=\"{0}\" TABLE=\"MGMT_LONG_TEXT\">\n");
}
