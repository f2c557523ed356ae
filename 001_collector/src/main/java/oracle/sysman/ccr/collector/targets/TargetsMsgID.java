/*
 * Declares the keys of the messages in the Targets resource bundle. Each is a ResourceID that
 * pairs the bundle name with a key spelled the same as the constant.
 */
package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message ids of the bundle oracle.sysman.ccr.collector.targets.Targets.
 */
public class TargetsMsgID
{
  /**
   * Every ResourceID below names this bundle, so changing this string moves all the keys to
   * another bundle.
   */
  public static final String BUNDLE = "oracle.sysman.ccr.collector.targets.Targets";

  /**
   * Start and end messages come in pairs, one pair for custom targets and one for targets.
   */
  public static final ResourceID ENDING_PARSE_OF_CUSTOM_TARGETS = new ResourceID(BUNDLE, "ENDING_PARSE_OF_CUSTOM_TARGETS");
  public static final ResourceID STARTING_PARSE_OF_CUSTOM_TARGETS = new ResourceID(BUNDLE, "STARTING_PARSE_OF_CUSTOM_TARGETS");
  public static final ResourceID ENDING_PARSE_OF_TARGETS = new ResourceID(BUNDLE, "ENDING_PARSE_OF_TARGETS");
  public static final ResourceID STARTING_PARSE_OF_TARGETS = new ResourceID(BUNDLE, "STARTING_PARSE_OF_TARGETS");
  /**
   * These three keys cover elements found nested inside an element of their own kind.
   */
  public static final ResourceID NESTED_ORACLE_HOME_ELEMENT_ERR = new ResourceID(BUNDLE, "NESTED_ORACLE_HOME_ELEMENT_ERR");
  public static final ResourceID NESTED_TARGET_ELEMENT_ERR = new ResourceID(BUNDLE, "NESTED_TARGET_ELEMENT_ERR");
  public static final ResourceID NESTED_TARGET_HOME_ELEMENT_ERR = new ResourceID(BUNDLE, "NESTED_TARGET_HOME_ELEMENT_ERR");
  public static final ResourceID TARGET_HOME_ELEMENT_PROCESSING_ERR = new ResourceID(BUNDLE, "TARGET_HOME_ELEMENT_PROCESSING_ERR");
  public static final ResourceID UNSUPPORTED_TARGET_ATTR = new ResourceID(BUNDLE, "UNSUPPORTED_TARGET_ATTR");
  public static final ResourceID PROXY_HOST_PROP_IGNORED = new ResourceID(BUNDLE, "PROXY_HOST_PROP_IGNORED");
  public static final ResourceID INVALID_COLLECTION_TS_OVERRIDE = new ResourceID(BUNDLE, "INVALID_COLLECTION_TS_OVERRIDE");
  public static final ResourceID PROCESSING_TARGET = new ResourceID(BUNDLE, "PROCESSING_TARGET");
  public static final ResourceID UNSUPPORTED_METRIC_PROP_VALUE = new ResourceID(BUNDLE, "UNSUPPORTED_METRIC_PROP_VALUE");
  public static final ResourceID INVALID_METRIC_PROP_VALUE = new ResourceID(BUNDLE, "INVALID_METRIC_PROP_VALUE");
  public static final ResourceID ERR_METADATA_PARSE = new ResourceID(BUNDLE, "ERR_METADATA_PARSE");
  public static final ResourceID ERR_LISTING_TEMP_DIR = new ResourceID(BUNDLE, "ERR_LISTING_TEMP_DIR");
  public static final ResourceID ERR_DEL_TEMP_DIR = new ResourceID(BUNDLE, "ERR_DEL_TEMP_DIR");
  public static final ResourceID ERR_EVAL_TARGET_PROPS = new ResourceID(BUNDLE, "ERR_EVAL_TARGET_PROPS");
  public static final ResourceID OLD_TARGET_GUID_ERR = new ResourceID(BUNDLE, "OLD_TARGET_GUID_ERR");
  public static final ResourceID INVALID_COLLECTION_TIMEZONE = new ResourceID(BUNDLE, "INVALID_COLLECTION_TIMEZONE");
  public static final ResourceID INVALID_COLLECTION_TS = new ResourceID(BUNDLE, "INVALID_COLLECTION_TS");
}
