/*
 * Turns one target's collection results, or CMDB instance data read from an XML source, into a
 * single upload XML document written as UTF-8. A constructor opens the output through init and
 * openFile. write() then emits, in order: the UPLOAD start tag, the target-mapping rowset, an
 * optional annotation rowset, and one rowset per metric result. It finishes with the merged CMDB
 * instance data, a long-text rowset and the closing tag, then closes the writer. Metric results in
 * CMDB format are parsed into m_cmdbInstanceTypes and written only near the end. Long-text column
 * values are swapped for digests and gathered in m_longText, so each distinct text is written once
 * at the end. The static convertToAgentFormat and main path builds a Target from parsed CMDB data
 * and writes the same sections without metric rowsets.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.CmdbInstanceDataParser;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.GUID;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.Instance;
import oracle.sysman.ccr.collector.collectionMgr.cmdb.Instances;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.MetricValue;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.collector.security.AnonAuthenticationKey;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.AuthenticationKey;
import oracle.sysman.ccr.collector.security.CSIAuthenticationKey;
import oracle.sysman.ccr.collector.security.CSIV2AuthenticationKey;
import oracle.sysman.ccr.collector.security.EmailAuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.TargetsMsgID;
import oracle.sysman.ccr.collector.targets.metadata.CCRMetadataVer;
import oracle.sysman.ccr.collector.targets.metadata.ColumnDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;
import oracle.sysman.ccr.collector.timezone.Timezone;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.Utils;
import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Writes the collection results in XML upload format.
 */

public class XMLUploadWriter implements UploadTags
{
    //Boolean identifying if the file is filtered through the collector or not
    private boolean m_bCollectorFiltered = true;
    //Boolean determining if we are running in GC or not
    private boolean m_isGC = false;

    /**
     * Supplies the target, collection name, timestamp, metadata version and per-metric results;
     * the CMDB conversion constructor leaves it null until convertToAgentFormat builds one, and
     * every append helper dereferences its target, so it must be set before any preamble is built.
     */
    private CollectionResultList m_resultMap = null;

    /**
     * Every write goes through this UTF-8 writer; write() and convertToAgentFormat close it at the
     * end, so each instance produces exactly one document and cannot be written to afterwards.
     */
    private OutputStreamWriter m_printWriter = null;

    private static final Logger s_log = Logger.getInstance(oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter.class);
    /**
     * One shared formatter, given its pattern in the static block below, both formats collection
     * timestamps for output and parses imported timestamps in parseCollectionDate, so accepted
     * input and produced output follow the same pattern.
     */
    private static SimpleDateFormat s_dateFormat  = null;
    private static String XMLPATTERN = "[&<>'\"]";
    private static Locale s_locale = Locale.US;

     static
     {
        s_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     }

    /**
     * Cached by getProtocolVersion; the separate flag below records that the value was computed,
     * so even a null result from the metadata lookup is not recomputed.
     */
    private static String s_protocolVersion = null;
    private static boolean s_protocolVersionSet = false;

    public static final String ADHOC_COLLECTION_PROTOCOL_VERSION = "11.0.0.0.0";

    /**
     * getTargetMapping picks one of these two tables (or the CMDB table in OMS mode) according to
     * how the collector is authenticated.
     */
    private static final String ASSOCIATED_TARGETS_TABLE = "MGMT_TARGETS";
    private static final String UNASSOCIATED_TARGETS_TABLE =
                                  "MGMT_VAGUE_TARGETS";


    /**
     * Values of the IS_GC attribute when the harvester source is exactly "GC"; the forced variant
     * is used when the GC context asks for a forced upload.
     */
    private static final String IS_GC_FOR_GC   = "TRUE";
    private static final String IS_GC_FOR_GC_FORCED   = "GC_FORCE";


    /**
    * Constructor used when converting CMDB instance data.
    */
    private XMLUploadWriter(OutputStreamWriter printWriter,
                            CollectionResultList resultMap) {
        // No file is opened here: output goes to the caller's writer. Collector-filtered is false,
        // so appendOldTargetGuidToExtraAttribute does not return early on that flag, and
        // m_resultMap stays null until convertToAgentFormat builds the target.
        m_resultMap	     = resultMap;
        m_bCollectorFiltered = false;
        m_isGC               = false;
        m_printWriter        = printWriter;
    }

    protected XMLUploadWriter(String fileName, CollectionResultList resultMap)
                 throws FileNotFoundException, IOException
    {
        // Opens (and truncates) fileName via init, treating the data as not collector-filtered and
        // not running in GC.
        init(fileName, resultMap, false, false);
    }

    /**
     * Constructor that also lets client declare if file has been filtered through collector
     */
    public XMLUploadWriter(String fileName, CollectionResultList resultMap,
                           boolean bCollectorFiltered)
           throws FileNotFoundException, IOException
    {
        init(fileName, resultMap, bCollectorFiltered, false);
    }

    /**
     * Constructor that also lets client declare if file has been filtered
     * through collector
     */
    public XMLUploadWriter(String               fileName,
                           CollectionResultList resultMap,
                           boolean              bCollectorFiltered,
                           boolean              isGC)
           throws FileNotFoundException, IOException {
        // Field assignment and file opening all happen in init, so construction fails with the
        // file exception if the output path cannot be created.
        init(fileName, resultMap, bCollectorFiltered, isGC);
    }

    /**
     * Add IS_GC attribute to extra attribute tag if we are running in GC.
     */
    private void appendIsGCAttributeToExtraAttribute(StringBuffer extraAttrBuf)
    {
        // Only GC mode adds the attribute, and only when a harvester source is known. Source "GC"
        // gives "TRUE", or "GC_FORCE" on a forced upload; any other source is used as is with
        // "_FORCE" appended when forced, so source "X" with force gives "X_FORCE". A null source
        // adds nothing.
        if (m_isGC)
        {
            String isGCAttrVal = null;

            boolean isForceUpload = GCContextManager.getGCContext().isForceUpload();
            String  harvesterSource = GCContextManager.getGCContext().getHarvesterSource();

            if (harvesterSource != null)
            {
                if (harvesterSource.equals("GC"))
                {
                    isGCAttrVal = IS_GC_FOR_GC;
                    if (isForceUpload) isGCAttrVal = IS_GC_FOR_GC_FORCED;
                }
                else
                {
                    isGCAttrVal = harvesterSource;
                    if (isForceUpload) isGCAttrVal = (isGCAttrVal + "_FORCE");
                }
            }

            if (isGCAttrVal != null)
            {
                // Appends the formatted attribute to the caller's buffer, so the order of the
                // append calls decides the attribute order in the tag.
                IS_GC_FORMAT.format(new String[] {isGCAttrVal}, extraAttrBuf, null);
            }
        }
    }

    /**
     * Add MOS_METAL_LEVEL attribute to extra attribute tag if this target has
     * the TargetProperty "METAL_LEVEL" and it is not empty.
     */
    private void appendMosMetalLevelToExtraAttribute(StringBuffer extraAttrBuf)
    {
        // Reads the target from m_resultMap, so this must run only after the result map is set; a
        // missing or empty METAL_LEVEL property leaves the buffer unchanged.
        Target target = m_resultMap.getTargetInstance();
        String metalLevel = target.getTargetProperty("METAL_LEVEL");
        if (metalLevel != null && metalLevel.length() > 0)
        {
            MOS_METAL_LEVEL.format(new String[] {metalLevel}, extraAttrBuf, null);
        }
    }

    /**
     * Add OLD_TARGET_GUID attribute to extra attribute tag if the target has
     * not been filtered by the collector.
     */
    private void appendOldTargetGuidToExtraAttribute(StringBuffer extraAttrBuf)
    {
        // Collector-filtered results never carry the old GUID; only unfiltered data gets it, and
        // only when the old GUID exists and differs from the current one.
        if (m_bCollectorFiltered == true)
            return;
        Target target = m_resultMap.getTargetInstance();

        String oldTargetGuid = null;
        String newTargetGuid = null;
        try {
            // Computing the old GUID can fail with parser, SAX or I/O errors; each is caught and
            // logged below, so the preamble is still produced, just without this attribute.
            oldTargetGuid = target.generateOldTargetGuid();
            newTargetGuid = target.getGUID();
            if (oldTargetGuid == null)
                return;
            //Do not add a 'old_target_guid' attribute if they're the same.
            if (oldTargetGuid.equals(newTargetGuid))
                return;
            if (s_log.isDebugEnabled())
            {
                s_log.debug("m_bCollectorFiltered: " + m_bCollectorFiltered);
                s_log.debug("oldTargetGuid: "+oldTargetGuid);
            }
            OLD_TARGET_GUID.format(new String[]{oldTargetGuid},
                                   extraAttrBuf,
                                   null);
        } catch (ParserConfigurationException e)
        {
            s_log.error(TargetsMsgID.OLD_TARGET_GUID_ERR,
                        new String[] { "Parsing error while trying to get the old target guid.",
                        e.getMessage() });
        } catch (SAXException e)
        {
            s_log.error(TargetsMsgID.OLD_TARGET_GUID_ERR,
                        new String[] { "SAXException while trying to get the old target guid.",
                        e.getMessage() });
        } catch (IOException e)
        {
            s_log.error(TargetsMsgID.OLD_TARGET_GUID_ERR,
                        new String[] { "IOException while trying to get the old target guid.",
                        e.getMessage() });
        }
    }

    /**
     * Add the lifecycle status and display name target properties to extra
     * attribute tag if either of them is set.
     */
    private void appendTargetPropertyToExtraAttribute(StringBuffer extraAttrBuf)
    {
        // Both properties go into one attribute format, written when at least one is non-empty; a
        // missing one is passed as an empty string, so a status of "x" with no display name yields
        // the values "x" and "".
        Target target = m_resultMap.getTargetInstance();
        String targetLifecycleStatus = target.getTargetProperty("orcl_ccr_lifecycle_status");
        String targetDisplayName = target.getTargetProperty("orcl_ccr_display_name");

        if (s_log.isDebugEnabled())
        {
          s_log.debug("TargetLifecycle property is: " + targetLifecycleStatus + " and display name property is: " + targetDisplayName);
        }

        if((targetLifecycleStatus != null && targetLifecycleStatus.length() > 0) ||
           (targetDisplayName != null && targetDisplayName.length() > 0))
        {
          TARGET_PROPS.format(new String[] { targetLifecycleStatus == null ? "" : targetLifecycleStatus,
                                             targetDisplayName == null ? "" : targetDisplayName}, extraAttrBuf, null);
        }
    }

    // Add ROW element
    private String beginRow()
    {
        return "  <ROW>\n" ;
    }

    /**
     * Parses the metric's text contents as CMDB instance data for the given metadata version and
     * queues the resulting instance types in m_cmdbInstanceTypes; writeCmdbInstanceData later
     * merges and writes them. A null result or value contributes nothing.
     */
    private void collectCmdbInstanceData(CollectionResult result, String mdVer)
    {
        MetricResult metricResult = result.getCollectionResult();

        if (metricResult == null) return;

        MetricValue metricValue = metricResult.getValue();

        if (metricValue == null) return;

        String contents = metricValue.getContents();
        CmdbInstanceDataParser instanceDataParser =
            new CmdbInstanceDataParser(contents, mdVer);

        try
        {
            instanceDataParser.parseInstanceData();

            m_cmdbInstanceTypes.add(instanceDataParser.getInstanceTypes());
        }
        catch (SAXException e)
        {
            // A parse failure is logged with the metric collection, target name and type, and the
            // caller's loop goes on to the next result instead of aborting the upload.
            Target targetInstance = m_resultMap.getTargetInstance();
            s_log.error(
              CollectionMgrMsgID.ERROR_PARSING_CMDB_INSTANCE_DATA,
              new String[] {result.getMetricCollectionName(),
                            targetInstance.getTargetName(),
                            targetInstance.getTargetType(),
                            e.getMessage()});
        }
        catch (IOException e)
        {
            Target targetInstance = m_resultMap.getTargetInstance();
            s_log.error(
              CollectionMgrMsgID.ERROR_PARSING_CMDB_INSTANCE_DATA,
              new String[] {result.getMetricCollectionName(),
                            targetInstance.getTargetName(),
                            targetInstance.getTargetType(),
                            e.getMessage()});
        }
    }


    /**
     * Convenience method - calls convertToAgentFormat() after setting up the
     * objects.
     *
     * @param inputSrc
     *            Source of CMDB instance data XML
     * @param printWriter
     *            Writer for upload XML
     * @param tm
     *            Optional target mapper
     */
    public static Object[] convertToAgentFormat(
      InputSource inputSrc, OutputStreamWriter printWriter, TargetMapper tm)
      throws
        IOException,
        SAXException
    {
      // Wraps the caller's writer without opening a file; the instance method below builds the
      // target and result map from the parsed input and closes the writer when done.
      XMLUploadWriter uplWriter = new XMLUploadWriter(printWriter, null);
      uplWriter.convertToAgentFormat(inputSrc, tm);

      return null;
    }


    /**
     * Converts CMDB instance data into agent upload format.
     *
     * @param inputSrc
     *            Source of CMDB instance data XML
     * @param tm
     *            Optional target mapper
     */
    private void convertToAgentFormat(InputSource inputSrc, TargetMapper tm)
        throws IOException, SAXException
    {
      // No contents are passed in and the metadata version is "1"; the data comes from inputSrc in
      // the next call, and a parse error propagates as SAXException before anything is written.
      CmdbInstanceDataParser instanceDataParser =
        new CmdbInstanceDataParser(null, "1");

      instanceDataParser.parseInstanceData(inputSrc);

      m_cmdbInstanceTypes.add(instanceDataParser.getInstanceTypes());

      /*
       * Pick up the target and collection group details from the parsed data.
       */

      String targetName      = instanceDataParser.getTargetName();
      // Any of these values may be null when the input omits them; the code below substitutes
      // defaults for the collection group, host and install location.
      String targetType      = instanceDataParser.getTargetType();
      String collGrpName     = instanceDataParser.getCollectionGroupName();
      String hostName        = instanceDataParser.getHostName();
      String installLoc      = instanceDataParser.getInstallLocation();
      String configHome      = instanceDataParser.getConfigLocation();
      String orgId           = instanceDataParser.getOrgId();
      String collectionTS    = instanceDataParser.getCollectionTS();
      String timezone        = instanceDataParser.getTimezone();

      // An empty or missing collection group falls back to a fixed default name so the preamble
      // always has one.
      if (collGrpName == null || collGrpName.length() == 0)
      {
        collGrpName = "defaultCollectionGroup";
      }


      /*
       * If a mapper is provided and no host, install location or org id was
       * given, let the mapper map the target.
       */
      String mappedTargetGuid = null;

      // The mapper is consulted only when host, install location and org id are all absent. Its
      // answer is read by position and must hold seven entries in the order GUID, name, type,
      // host, location, config home, org id; a null answer keeps the parsed values.
      if (tm != null &&
          (hostName == null &&
           installLoc == null &&
           orgId == null))
        {
          String[] mappedTarget =
            tm.map(new String[] {
              targetName, targetType, hostName, installLoc, configHome, orgId });
          if (mappedTarget != null)
          {
            int i = 0;
            mappedTargetGuid     = mappedTarget[i++];
            targetName           = mappedTarget[i++];
            targetType           = mappedTarget[i++];
            hostName             = mappedTarget[i++];
            installLoc           = mappedTarget[i++];
            configHome           = mappedTarget[i++];
            orgId                = mappedTarget[i++];
          }
        }


      // Null install location and host are passed as empty strings, while config home and timezone
      // pass through as parsed.
      Target target = new Target(targetName,
          targetType,
                                  false,
          targetName,
                                  true,
                                  null,
                       installLoc == null ? "" : installLoc,
                                  configHome,
                                  true,
          hostName == null ? "" : hostName,
                                  timezone,
          "1");

      // The target resolves the requested timezone. A non-empty requested timezone that resolves
      // to null is treated as unsupported: it is logged with the timezones file and thrown as
      // SAXException before any output is written.
      String collectionTimezone = target.getTimeZone();

      if (timezone != null && timezone.length() > 0)
      {
        // validate timezone
        if (collectionTimezone == null)
        {
          s_log.error(TargetsMsgID.INVALID_COLLECTION_TIMEZONE,
                      new String[] { timezone,
                                     targetName,
                                     targetType,
                                     Timezone.getTimezonesFilename()});
          throw new SAXException("Timezone " + timezone + " is not supported"
            + ". See " + Timezone.getTimezonesFilename() + " for a list of "
            + "suppored timezones.");
        }
      }

      /* Do not overwrite the mapped guid. */
      if (mappedTargetGuid != null)
      {
        // A GUID from the mapper is kept as is; otherwise, in the branch below, one is generated
        // from the org id and host name.
        target.setGUID(mappedTargetGuid);
      }
      else
      {
        // Generate the guid from orgId and host name
        target.generateGUIDForImport(orgId, hostName);
      }
      // The result map must exist before the preamble is built, because the attribute helpers read
      // the target from it. This path never writes metric rowsets, so m_longText stays empty and
      // writeLongText emits nothing.
      m_resultMap = new CollectionResultList(target, collGrpName, "1");

      // Write upload preamble
      write(getUploadPreambleForImport(target, collGrpName, hostName, installLoc, collectionTS, collectionTimezone));
      // Write target data
      write(getTargetMapping(target, orgId, collectionTimezone));
      // Write CMDB instance data
      writeCmdbInstanceData();
      // Write long text
      writeLongText();
      // End upload tag
      write(endUpload());

      // Closing flushes the buffered stream underneath; main depends on this to find the whole
      // document in its byte buffer.
      m_printWriter.close();
    }

    // Masking column
    private String dataMask(String data) {
        // Masks a value as the SHA-1 digest of its default-charset bytes, written in uppercase
        // base 32. A 20-byte digest is 160 bits, so the mask has at most 32 base-32 digits, fewer
        // when leading digits are zero. Equal inputs give equal masks, so masked columns can still
        // be compared.
        MessageDigest md = null;
        BigInteger bigInt = null;

        try {
            md = MessageDigest.getInstance("SHA"); //Use SHA-1 algorithm
        } catch (java.security.NoSuchAlgorithmException e) {
            System.out.println("Cannot find digest algorithm");
        }

        byte[] sourceBytes = data.getBytes();
        md.reset();
        md.update(sourceBytes);
        byte[] byteHashVal = md.digest();

        try {
            // Signum 1 makes the digest a non-negative number whatever its top bit, so the base-32
            // text never starts with a minus sign.
            bigInt = new BigInteger(1, byteHashVal);
        } catch (NumberFormatException e) {
            System.out.println("signum is not one of the three legal values (-1, 0, and 1)");
        }

        String tripleData = bigInt.toString(32);
        String maskingTripleData = tripleData.toUpperCase();

        return maskingTripleData;
    }

    // End ROW element
    private String endRow()
    {
        return "  </ROW>\n";
    }

    // End ROWSET element
    private String endRowSet()
    {
        return "</ROWSET>\n";
    }

    // End UPLOAD element
    private String endUpload()
    {
        return "</UPLOAD>\n" ;
    }

    /**
     * Outputs the string that defines a single data column in the XML.
     *
     * @param colName - Name of the column.
     * @param value - Data value to write
     * @param buffer - String buffer to write into
     * @param fPos - Field position value
     */
    private void formatColumnValue(String colName, String value,
	      StringBuffer buffer, FieldPosition fPos)
    {
        // Invalid CDATA characters are filtered out first, with a warning logged. A value that
        // still has XML special characters goes out through the CDATA row format; anything else
        // goes out through the plain row format.
        if (XMLOps.hasInvalidCDATA(value))
        {
           value = XMLOps.filterInvalidCDATA(value);
           s_log.warn(CollectionMgrMsgID.INVALID_CHARS);
        }

	if (XMLOps.hasSpecialChars(value))
	{
	    ROW_CDATA_FORMAT.format(new String[] { colName, value },
		                    buffer, fPos);
	}
	else
	{
	    ROW_FORMAT.format(new String[] { colName, value },
		              buffer, fPos);
	}
    }


    /**
     * Builds a one-row rowset for the snapshot annotation table holding a single ANNOTATION
     * column, applying the same filtering and CDATA choice as formatColumnValue.
     */
    private String getAnnotationRowset(String annotation)
    {
      StringBuffer	buffer  = new StringBuffer();
      FieldPosition	fPos    = new FieldPosition(1);
      MessageFormat	format = null;

      buffer.append("<ROWSET TABLE=\"MGMT_ECM_SNAPSHOT_ANNOTATION\">\n");
      buffer.append("  <ROW>\n");

      fPos = new FieldPosition(1);

      if (XMLOps.hasInvalidCDATA(annotation))
      {
        annotation = XMLOps.filterInvalidCDATA(annotation);
        s_log.warn(CollectionMgrMsgID.INVALID_CHARS);
      }

      if (XMLOps.hasSpecialChars(annotation))
      {
        format = ROW_CDATA_FORMAT;
      }
      else
      {
        format = ROW_FORMAT;
      }

      format.format(new String[] { "ANNOTATION", annotation }, buffer, fPos);

      buffer.append("  </ROW>\n");
      buffer.append("</ROWSET>\n");

      if (s_log.isDebugEnabled())
      {
        s_log.debug("Writing annotation rowset for \"" + annotation + "\"");
      }

      return buffer.toString();
    }

    /**
     * Opens a metric rowset in one of three forms. A CMDB configuration item keeps its table
     * name's case and adds package, type and model type. Ocheck and ordinary collections
     * upper-case the table name. All three carry the protocol version, metadata version and an
     * incremental flag of "TRUE" or "FALSE".
     */
    private String getBeginMetricRowset(String metadataVersion,
                                        CollectionResult result)
    {
	StringBuffer		buffer     = new StringBuffer();
	TableDescriptor	metricTD   = result.getMetricTableDescriptor();
	String			tableName  = metricTD.getTableName();
	String			isIncr     = "FALSE";
	FieldPosition		fPos       = new FieldPosition(1);

      if (result.isIncrementalMetric())
        isIncr = "TRUE";

        // XMLFORMAT
        // Create ROWSET element with protocol version, table name,
        // metadata version and incremental metric information
        // If it is a ochcek run the ohcek specific XML tag will be generated
        // Upon different table type it will set different tag accordingly.
      String protocolVer = getProtocolVersion();

      if (metricTD.isCmdbConfigurationItem())
      {
        String pkgName   = metricTD.getCmdbPackageName();
        String typeName  = metricTD.getCmdbTypeName();
        String modelType = metricTD.getCmdbModelType();

        // Write a ROWSET for a CMDB instance type
        CMDB_BEGIN_ROWSET_FORMAT.format(new String[] {
          protocolVer, tableName, metadataVersion, isIncr, pkgName,
          typeName, modelType }, buffer, fPos);

        if (s_log.isDebugEnabled())
        {
          s_log.debug( "Writing metricRowset for CMDB configuration item "
                     + pkgName + "/" + typeName  + "/" + modelType);
        }
      }
      else
      {
        if (CollectionResult.s_isOCheckCollection)
        {
	        // Upper-casing uses a fixed US locale, so table names come out the same whatever the
	        // default locale (which could otherwise change letters such as i).
	        OCHECK_BEGIN_ROWSET_FORMAT.format(new String[]{
	          protocolVer,
	          tableName.toUpperCase(s_locale), metadataVersion, isIncr
	        }, buffer, fPos);
	      }
        else
        {
	        BEGIN_ROWSET_FORMAT.format(new String[]{
	          protocolVer, tableName.toUpperCase(s_locale),
            metadataVersion, isIncr
	        }, buffer, fPos);
        }
        // endif ocheck
        if (s_log.isDebugEnabled())
        {
	      s_log.debug("Writing metricRowset for table " +
	                  tableName.toUpperCase(s_locale));
	      }
      }

	return buffer.toString();
    }

    private static String m_emdUrl = null;

    // get the emd_url
    private static String getEmdUrl()
    {
        // Built on first use from the local host name plus "/ccr" and then cached for the life of
        // the class, so a later host-name change is not seen.
        if (m_emdUrl != null)
            return m_emdUrl;

        m_emdUrl = new StringBuffer("http://")
                       .append(Hostname.getHostname())
                       .append("/ccr")
                       .toString();
        return m_emdUrl;
    }

    /**
     * The org id comes from the GC context in GC mode and from the security manager otherwise; the
     * mapping uses the target's own resolved timezone.
     */
    private String getLiveLinkTargetMapping()
    {
      String orgId = null;

      if (UplinkPath.isGCMode())
      {
        // GC: get orgId from the gcContextManager
        orgId = GCContextManager.getGCContext().getOrgId();
      }
      else
      {
        // Get the customer organization id from the security manager
        orgId = SecurityMgr.getInstance().getCustomerOrgId();
      }

      // Use the org id in the target mapping
      Target target = m_resultMap.getTargetInstance();

      return getTargetMapping(target, orgId, target.getTimeZone());
    }


    /**
     * Lazily computed under a class lock with a second check inside. OMS mode uses the fixed ad
     * hoc collection version; otherwise it uses the metadata version. The value is fixed once
     * computed, so a later change of mode does not alter it.
     */
    public static String getProtocolVersion()
    {
      if(!s_protocolVersionSet)
      {
        synchronized(XMLUploadWriter.class)
        {
          if(!s_protocolVersionSet)
          {
            //In OMS mode, use the ad hoc collection protocol version
            if(UplinkPath.omsMode())
            {
              s_protocolVersion = ADHOC_COLLECTION_PROTOCOL_VERSION;
            }
            else
            {
              //Otherwise use the metadata version
              s_protocolVersion = CCRMetadataVer.getMetadataVer();
            }
            s_protocolVersionSet = true;
          }
        }
      }
      return s_protocolVersion;
    }

    // Builds the target mapping rowset for the given target.
    private String getTargetMapping(Target target, String orgId,
                                    String timeZone)
    {
      // Each formatted fragment gets its own buffer and FieldPosition; the optional fragments stay
      // empty strings when unused, so the final mapping format always receives all five arguments.
      StringBuffer  targetRow        = new StringBuffer();
      StringBuffer  cfgfHomeRow      = new StringBuffer();
      StringBuffer  mapping          = new StringBuffer();
      StringBuffer  uniqueIdRow      = new StringBuffer();
      FieldPosition fPos1            = new FieldPosition(1);
      FieldPosition fPos2            = new FieldPosition(1);
      FieldPosition fPos3            = new FieldPosition(1);
      FieldPosition fPos4            = new FieldPosition(1);
      FieldPosition fPos5            = new FieldPosition(1);

      String        tableName        = null;

      // Get the org id. It might be null so set to Enterprise.
      if (orgId == null || orgId.length() == 0) orgId = "0";

      //Get the needed information from the target object.
      String host = "";
      // A proxy target reports its own host and home. Other targets report the GC context's host
      // and home in GC mode, or the local host name and collector home otherwise.
      String location = "";
      if (target.isProxyTarget())
      {
        host = target.getTargetHost();
        location = target.getTargetHome();
      }
      else
      {
        if (UplinkPath.isGCMode())
        {
          host = GCContextManager.getGCContext().getHostName();
          location = GCContextManager.getGCContext().getOracleHome();
        }
        else
        {
          host = Hostname.getHostname();
          location = Collector.getOracleHome();
        }
      }
      String configHome = target.getConfigHome();
      String fullPath = target.getFullPath();
      // A disconnected collector sends an empty GUID instead of the target's.
      String guid = Collector.isDisconnected() ? "" : target.getGUID();

      // For downlevel
      tableName = UNASSOCIATED_TARGETS_TABLE;

      // Upload to the appropriate Harvester table based on the CSI(s)
      if(UplinkPath.omsMode())
      {
        //Use CMDB table for node level targets
        tableName = "MGMT_CMDB_TARGETS";
      }
      else if (UplinkPath.isGCMode())
      {
        // GC case
        // For disconnected GC uploads use the vague targets table
        if( GCContextManager.getGCContext().isAuthenticated() &&
            GCContextManager.getGCContext().hasUniqueCSI() )
        {
          tableName = ASSOCIATED_TARGETS_TABLE;
        }
        else
        {
          tableName = UNASSOCIATED_TARGETS_TABLE;
        }
      }
      else
      {
        // Non-GC case
        try
        {
          // Non-GC choice: a null or anonymous key keeps the vague table, as does any key type not
          // matched below. CSI and CSIv2 keys always map to the associated table, and an email key
          // maps there only when it holds a unique CSI. An authentication failure also selects the
          // associated table.
          AuthenticationKey key = SecurityMgr.getInstance().getAuthenticationKey();
          if (key != null && !(key instanceof AnonAuthenticationKey))
          {
            if ((key instanceof CSIV2AuthenticationKey) ||
                (key instanceof CSIAuthenticationKey))
            {
              tableName = ASSOCIATED_TARGETS_TABLE;
            }
            else if ((key instanceof EmailAuthenticationKey) &&
                      key.holdsUniqueCSI())
            {
              tableName = ASSOCIATED_TARGETS_TABLE;
            }
            else
            {
              tableName = UNASSOCIATED_TARGETS_TABLE;
            }
          }
        }
        catch(AuthenticationFailure authFail)
        { //Not expected to happen
          tableName = ASSOCIATED_TARGETS_TABLE;
        }
      }
      // The full-path fragment is added only for a non-empty path; otherwise the row gets an empty
      // string in that slot.
      StringBuffer fullPathStringBuf = new StringBuffer("");

      if(fullPath!=null && fullPath.length()>0)
      {
        LIVELINK_FULL_PATH_FORMAT.format(new String[]{fullPath}, fullPathStringBuf, fPos3);
      }
			// The timezone passed in may be null and is then written as an empty string in the
			// target row.
			LIVELINK_TARGET_ROW_FORMAT.format(new String[] {
				guid,
				orgId, host,
				target.getTargetName(),
				target.getTargetType(),
				location,
                                timeZone == null ? "" : timeZone,
                fullPathStringBuf.toString()
			}, targetRow, fPos1);

			// We need to write configHome to BLSR for all targets except for
			// the oracle_home targets in this case we need to leave
			// ORACLE_CFG_HOME empty
			if(configHome != null && configHome.length() > 0 &&
				 !target.getTargetType().equals("oracle_home"))
			{
				// Per the comment above, only non-empty config homes of targets whose type is not
				// "oracle_home" get this fragment.
				LIVELINK_ORACLE_CFGHOME_FORMAT.format(new String[] {configHome}, cfgfHomeRow, fPos2);
			}
			else
			{
				cfgfHomeRow.append("");
			}


	    // The unique-id fragment follows the same pattern: formatted only when non-empty,
	    // otherwise left as an empty string.
	    String uniqueId = target.getUniqueId();
      if(uniqueId != null && uniqueId.length() > 0)
      {
        LIVELINK_UNIQUE_ID_FORMAT.format(new String[] {uniqueId}, uniqueIdRow,fPos4);
      }
      else
      {
        uniqueIdRow.append("");
      }

			// Create BLSR string
			LIVELINK_MAPPING_FORMAT.format(new String[] {
				getProtocolVersion(),
				tableName,
				targetRow.toString(),
				cfgfHomeRow.toString(),
				uniqueIdRow.toString()
			}, mapping, fPos5);

			if (s_log.isDebugEnabled())
			{
				s_log.debug("Writing targetMapping for (" +
					  target.getTargetName() + ", " +
		  target.getTargetType() + ")");
			}

		return mapping.toString();
	}

	// Return string containing upload XML tag
	private String getUploadPreamble()
	{
		// Builds the UPLOAD start tag. When the generateTemplate property is true, the collection
		// time is the DATE_VAR placeholder instead of the formatted collection timestamp; either
		// way a space and the target's timezone are appended to it.
		StringBuffer   buffer   = new StringBuffer();
                StringBuffer   propBuf  = new StringBuffer();
		FieldPosition  fPos     = new FieldPosition(1);
		FieldPosition  fPos2    = new FieldPosition(1);
                String         collVal  = "";
                String         timeZoneStamp = null;
                if (UplinkHomeConfig.getInstance().getProperty("generateTemplate",false))
                {
                  collVal = DATE_VAR;
                } else {
                  Date collDate  = m_resultMap.getCollectionTimestamp();
                  collVal = s_dateFormat.format(collDate);
                }
                String targetGUID = "";
		Target t = m_resultMap.getTargetInstance();

                // PROXY
                if (t.isProxyTarget())
                {
                        // Always "true" here, since this runs only for proxy targets; the proxy
                        // attributes go into the extra-attribute buffer before any other
                        // attribute.
                        String proxy = new Boolean(t.isProxyTarget()).toString();
                        String proxyMachine = t.getTargetHost();
                        String targetHome = t.getTargetHome();
                        PROXY_OPTIONAL_ATTRIBUTES.format(new String[]{
                                proxy, proxyMachine, targetHome },
                                        propBuf, fPos);
                }

		if (!Collector.isDisconnected())
		{
			targetGUID = t.getGUID();
		}

		// TIME ZONE
                timeZoneStamp = new StringBuffer(collVal)
                                      .append(" ")
                                      .append(t.getTimeZone()).toString();
                //GRIDAGENTONTHISTARGET attribute is set if the collector is run on the target
                String gridAgent = Collector.getGridAgentOnTarget();
                // Set CROSS_HOST value only for XML upload format
                String crossHost = "FALSE";
                // CROSS_HOST is "TRUE" only when the property equals "TRUE" ignoring case; any
                // other or missing value gives "FALSE".
                String crossHostProp = t.getTargetProperty("OCM_CROSS_HOST");
                if (crossHostProp != null && crossHostProp.equalsIgnoreCase("TRUE"))
                {
                    crossHost = "TRUE";
                }

                // Appended in a fixed order (IS_GC, metal level, target properties, old GUID), so
                // the attributes always come out in that order; MULTIPLEXED is then put in front
                // of them all.
                appendIsGCAttributeToExtraAttribute(propBuf);
                appendMosMetalLevelToExtraAttribute(propBuf);
                appendTargetPropertyToExtraAttribute(propBuf);
                appendOldTargetGuidToExtraAttribute(propBuf);
                String extraAttrStr = propBuf.toString();

                if (t.isMultiplexed())
                {
                    extraAttrStr = new StringBuffer(" MULTIPLEXED=\"TRUE\"")
                                        .append(extraAttrStr).toString();
                }

		  // Ocheck and Agent generate separate upload xml
		  if (CollectionResult.s_isOCheckCollection)
		  {
	            //XMLFORMAT
            OCHECK_UPLOAD_FORMAT.format(new String[] {
                getProtocolVersion(),
                getEmdUrl(),
                timeZoneStamp, // time zone
                targetGUID, // empty when disconnected
                m_resultMap.getCollectionName(),
                m_resultMap.getMetadataVersion(),
                new Boolean(m_bCollectorFiltered).toString(),
                gridAgent,
                extraAttrStr
            }, buffer, fPos2);

			}
			else
			{
            // The ocheck form above also carries the metadata version but has no cross-host value;
            // this agent form carries cross-host instead.
            AGENT_UPLOAD_FORMAT.format(new String[] {
                getProtocolVersion(),
                getEmdUrl(),
                timeZoneStamp, // time zone
                targetGUID, // empty when disconnected
                m_resultMap.getCollectionName(),
                new Boolean(m_bCollectorFiltered).toString(),
                gridAgent,
                crossHost,
                extraAttrStr
            }, buffer, fPos2);
			}

	            // endif ocheck

		if (s_log.isDebugEnabled())
		{
		  s_log.debug("Writing upload tag for (" +
		              t.getTargetName() + ", " +
		    t.getTargetType() + ") collection " +
		    m_resultMap.getCollectionName());
		}

		return buffer.toString();
	}

  /**
   * Builds the UPLOAD start tag for imported CMDB data. If either the timestamp or the timezone is
   * missing, the current time and the supported region are used. Otherwise the timestamp must
   * parse with the shared pattern, and it is then written exactly as given.
   */
  private String getUploadPreambleForImport(Target target, String collGrpName,
                                            String host, String location,
                                            String collectionTS, String timezone)
      throws SAXException
  {
    StringBuffer  preamble = new StringBuffer();
    FieldPosition fPos1    = new FieldPosition(1);
    String collTime        = null;

    if (collectionTS == null || timezone == null)
    {
      // If no collection timestamp or timezone is provided, use current
      // timestamp and supported region from Timezone.
      Date now   = new Date();
      collTime   = s_dateFormat.format(now) + " "
                 + Timezone.getInstance().getSupportedRegion();
    }
    else
    {
      Date collectionDate = parseCollectionDate(collectionTS);
      if (collectionDate == null)
      {
          // An unparsable timestamp is logged with the expected pattern and thrown as
          // SAXException, so the conversion stops before any output.
          s_log.error(TargetsMsgID.INVALID_COLLECTION_TS,
                      new String[] { collectionTS,
                                     target.getTargetName(),
                                     target.getTargetType(),
                                     s_dateFormat.toPattern()});
          throw new SAXException("Failed to parse collection timestamp: "
            + collectionTS + " for target " + target.getTargetName()
            + " of type " + target.getTargetType() + ". "
            + "Expexted date pattern: " + s_dateFormat.toPattern());
      }

      collTime = collectionTS + " " + timezone;
    }  // endif

    StringBuffer extraAttrStrBuf = new StringBuffer();
    // Imported data always carries proxy attributes with "true" and the parsed host and location,
    // with nulls written as empty strings.
    PROXY_OPTIONAL_ATTRIBUTES.format(new String[] { "true",
                                                    host == null ? "" : host,
                                                    location == null ? "" :
                                                    location },
                                     extraAttrStrBuf,
                                     fPos1);

    // Add the is_gc attribute when running in GC.
    appendIsGCAttributeToExtraAttribute(extraAttrStrBuf);
    appendMosMetalLevelToExtraAttribute(extraAttrStrBuf);
    appendTargetPropertyToExtraAttribute(extraAttrStrBuf);
    appendOldTargetGuidToExtraAttribute(extraAttrStrBuf);
    String extraAttrStr = extraAttrStrBuf.toString();

    if (target.isMultiplexed())
    {
        extraAttrStr = new StringBuffer(" MULTIPLEXED=\"TRUE\"")
            .append(extraAttrStr).toString();
    }

    // Fixed values stand in for the live-collection fields: "ad hoc collection" in the URL slot,
    // not collector-filtered, grid agent "local" and cross host "FALSE".
    AGENT_UPLOAD_FORMAT.format(new String[]
    {
        getProtocolVersion(),
        "ad hoc collection",
        collTime, // time zone
        target.getGUID(),
        collGrpName,
        "false",
        "local",
        "FALSE",
        extraAttrStr
    }, preamble, new FieldPosition(1));

    return preamble.toString();
  }

    // Initialization of the object
    private void init(String fileName, CollectionResultList resultMap,
                      boolean bCollectorFiltered, boolean isGC)
           throws FileNotFoundException, IOException
    {
      // Fields are assigned before the file is opened; if openFile throws, the exception reaches
      // the constructor's caller.
      m_resultMap	   = resultMap;
      m_bCollectorFiltered = bCollectorFiltered;
      m_isGC               = isGC;

      openFile(fileName);
    }

  /**
   * Converts a CMDB instance-data file (first argument) into upload XML in a second file; any
   * further arguments are ignored. The XML goes into an in-memory buffer first and is copied out
   * one byte at a time. Any failure is rethrown as RuntimeException, and the finally block closes
   * both files, ignoring errors on close.
   */
  public static final void main(String[] args)
  {
    if(args.length >= 2)
    {
        String sourceFileName = args[0];
        String outputFileName = args[1];
        FileInputStream fs = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
        ByteArrayInputStream bais = null;
        BufferedOutputStream bos = null;
        try
        {
            try
            {
              fs = new FileInputStream(new File(sourceFileName));
            }
            catch(FileNotFoundException fnfe)
            {
              // A missing or unreadable source becomes a RuntimeException here, which the outer
              // catch wraps again with its own message.
              throw new RuntimeException("Source file is not found: '" + fnfe.getMessage() + "'; " + fnfe.toString());
            }
            catch(SecurityException se)
            {
              throw new RuntimeException("Security exception while opening source file: '"+se.getMessage()+"'; " + se.toString());
            }

            InputSource src = new InputSource(fs);
            OutputStreamWriter osw = new OutputStreamWriter(new BufferedOutputStream(baos), "UTF-8");

            // No target mapper is supplied, so targets are never remapped in this path.
            convertToAgentFormat(src, osw, null);

            // The conversion has already closed osw, which flushes the buffered writer, so baos
            // now holds the complete document.
            bais = new ByteArrayInputStream(baos.toByteArray());

            File file = new File(outputFileName);
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            int ch = 0;
            while((ch = bais.read()) != -1)
            {
                bos.write(ch);
            }
        }
        catch(Exception ex)
        {
          throw new RuntimeException("Caught exception in main(): " + ex.getMessage() + "; " + ex.toString());
        }
        finally
        {
            try
            {
                if(bos != null) bos.close();
            }catch(Throwable ig1){}
            try
            {
                if(fs != null)  fs.close();
            }catch(Throwable ig2){}
        }
        System.out.println("Finished conversion: success");
    }
    else
    {
        System.err.println("Did not find sourceFileName and outputFileName arguments on the command line.");
    }
  }

    // Masking column
    private void maskIfRequired(MetricResult metricResult,
                                Vector descriptors, Vector maskedCols)
   {
      // maskedCols must hold lower-case names, since each descriptor name is lower-cased and
      // compared with equals. maskedIdxArray[k] is the descriptor index of the k-th masked name,
      // or -1 if none matches. An empty list or null descriptors leave the rows unchanged.
      int listSize = maskedCols.size();

      if(listSize == 0) return;

      int[] maskedIdxArray = new int[listSize];
      Arrays.fill(maskedIdxArray, -1);

      if (descriptors == null)
      {
         return;
      }

      for(int i = 0; i < descriptors.size(); i++)
      {
         ColumnDescriptor cd = (ColumnDescriptor)descriptors.get(i);

         for (int k = 0; k < listSize; k++)
         {
              String tempStr = (String)maskedCols.get(k);
              if (cd.getColumnName().toLowerCase().equals(tempStr))
              {
                  maskedIdxArray[k] = i;
                  // Each descriptor matches only the first equal name, so if a name appears twice
                  // in maskedCols the second entry stays -1 and that column is masked only once.
                  break;
              }
         }
      }

      // Rows are changed in place. With masked names ["password"] and descriptors [NAME,
      // PASSWORD], the index array is [1], and each row's value at index 1 is replaced by its
      // dataMask; null values are left as they are.
      Vector columns = metricResult.getValueRows();

      if(columns == null) return;

      for(int j = 0; j < columns.size(); j++)
      {
         ValueRow valueRow = (ValueRow)columns.get(j);

         for (int x = 0; x < listSize; x++)
         {
            if (maskedIdxArray[x] < 0) continue;
            String rawValue = valueRow.getValue(maskedIdxArray[x]);
            if (rawValue == null) continue;
            String value = dataMask(rawValue);
            valueRow.setValue(maskedIdxArray[x], value);
         }
       }
    }


    //Opens the file so it's ready for output and sets the local variables
    protected void openFile(String fileName)
	    throws FileNotFoundException,
	    IOException
    {
	// FileOutputStream replaces any existing file; output goes through a buffered stream and a
	// UTF-8 writer held in m_printWriter.
	File file	       = null;
	FileOutputStream fos   = null;
	BufferedOutputStream b = null;

	file = new File(fileName);
	fos = new FileOutputStream(file);
	b = new BufferedOutputStream(fos);
	m_printWriter = new OutputStreamWriter(b, "UTF-8");
	}


  /**
   * Parses from the start of the string using the shared pattern; returns null when no date can be
   * read there, which getUploadPreambleForImport treats as invalid input.
   */
  public static Date parseCollectionDate(String collectionDate)
  {
    return s_dateFormat.parse(collectionDate, new ParsePosition(0));
  }


    /**
     * Writes the upload preamble, target mapping, metric data and end of
     * upload in XML upload format, then closes the writer.
     */
    public void write() throws IOException, SAXException
    {
        // The order here is the document order and must be kept: preamble, target mapping,
        // optional annotation, metric rowsets, CMDB instance data, long text, end tag. The writer
        // is closed at the end, so this can run only once per instance.
        CollectionResult 	result   = null;
	    write(getUploadPreamble());
      // Get and write the target.
      write(getLiveLinkTargetMapping());

      // Get and write the annotation rowset
      if (Collector.qualifierSpecified("annotation"))
      {
        // An annotation rowset is written only when the qualifier was given and it has a non-null
        // value.
        String annotationTxt =
          Collector.getQualifier("annotation").getQualifierValue();

        if (annotationTxt != null)
        {
          write(getAnnotationRowset(annotationTxt));
        }
      }

      String mdVer = m_resultMap.getMetadataVersion();

	// Write the result data (in XML upload format) for each metric.
        for (String key : (Set<String>) m_resultMap.keySet())
        {
            // Results are visited in the key-set order of the result list. CMDB-format results are
            // only parsed here; their data goes out later, merged, in writeCmdbInstanceData.
            result = m_resultMap.getResult(key);
            if (result.isCmdbFormat())
            {
              collectCmdbInstanceData(result, mdVer);
            }
            else
            {
                write(result, mdVer);
            }
        }

      // Write the CMDB instance data
      writeCmdbInstanceData();

      writeLongText();

	    write(endUpload());
	    m_printWriter.close();
    }
    /**
     * Writes a string to the currently open writer.
     *
     * @param	text		the string to write
     */

    protected void write(String text) throws IOException
    {
	// Writes the whole string; text may stay in the buffer until the writer is closed.
	m_printWriter.write(text, 0, text.length());
    }

    /**
     * Writes a report to the currently open file.
     *
     * @param result       the result to write.
	 * @param metadataVer  the metadata version.
     */

    private void write(CollectionResult result, String metadataVer)
	    throws IOException
    {
      // The collection time built here, timestamp plus a space plus the target's timezone, is used
      // only for the ocheck COLLECTION_TIME column.
      Target t = m_resultMap.getTargetInstance();
      Date collDate  = m_resultMap.getCollectionTimestamp();
      String collVal = s_dateFormat.format(collDate);
	    String targetCollectionTime = new StringBuffer(collVal)
                                          .append(" ")
                                          .append(t.getTimeZone()).toString();
	    String targetType       = t.getTargetType();

	    MetricResult metricResult	    = null;
	    String	metricCollName  = result.getMetricCollectionName();
	    TableDescriptor metricTD	    = result.getMetricTableDescriptor();
	    Vector	metricVector	    = null;
	    Vector	descriptorVector    = metricTD.getColDescs();

	    FieldPosition fPos = new FieldPosition(1);

	    // Check to see if there is data to upload.
	    metricResult	= result.getCollectionResult();
	    metricVector	= null;

	    // With no rows, a non-incremental metric still gets an empty rowset so its table appears
	    // with zero rows; an incremental metric writes nothing at all.
	    if (metricResult == null ||
		((metricVector = metricResult.getValueRows()) == null) ||
		metricVector.size() == 0)
	    {
            if (s_log.isEnabledFor(Logger.DEBUG))
                s_log.debug("No metric data found for metric " +
                            result.getMetricCollectionName());

            if (!result.isIncrementalMetric())
            {
                write(getBeginMetricRowset(metadataVer, result));
                write(endRowSet());
            }
	    }
	    else
	    {
		// Masking is keyed by lower-cased type and metric, for example type "host" and metric "os"
		// give "ccr.metric.host.os.". Masking runs before any row is formatted, so only masked
		// values reach the output.
		String maskedKeyStr = "ccr.metric." + targetType.toLowerCase() +
			                             "." + metricCollName.toLowerCase() + ".";
		if (TargetManager.m_maskedColumns.containsKey(maskedKeyStr))
		{
		   if(metricResult != null)
		   {
                      if (s_log.isEnabledFor(Logger.DEBUG))
		      {
		          s_log.debug("Masking metric column/s " +
              			            maskedKeyStr + ((Vector)TargetManager.m_maskedColumns.get(maskedKeyStr)).toString());
              	      }
		      maskIfRequired(metricResult, descriptorVector,
		                     (Vector)TargetManager.m_maskedColumns.get(maskedKeyStr));
		   }
		 }

	      // XMLFORMAT
	      // Send output header information to the file
	      write(getBeginMetricRowset(metadataVer, result));

	      //Send all data out to the file
	      //Each row of data collected from the metric
	      StringBuffer sbuf = new StringBuffer();
	      // All rows are built in one buffer and written with a single call after the loop.
	      for (int j = 0; j < metricVector.size(); j++)
	      {
                  ValueRow valueRow = (ValueRow)metricVector.get(j);
		// XMLFORMAT
                  sbuf.append(beginRow());
		// Write the IVID tag for CMDB collections
		      if (metricTD.isCmdbConfigurationItem())
		      {
		        //XMLFORMAT
		        ROW_FORMAT.format(new String[] { "IVID", GUID.generateGuid()
		        }, sbuf, fPos);
		      }


		      // Ocheck rows begin with the target GUID and, after the columns, end with the
		      // collection time; CMDB configuration items start each row with a freshly generated
		      // IVID.
		      if (CollectionResult.s_isOCheckCollection)
		      {
		        String targetGuid = t.getGUID();

		    // XMLFORMAT
		        ROW_FORMAT.format(new String[] { "TARGET_GUID", targetGuid
		        }, sbuf, fPos);

		      } // endif ocheck

		      //Each column data collected from the metric
		      for (int k = 0; k < descriptorVector.size(); k++)
		      {
		          // k indexes both the descriptors and the row's values, so value positions follow
		          // descriptor positions, disabled descriptors included; only enabled columns are
		          // written.
		          ColumnDescriptor	cd = (ColumnDescriptor)descriptorVector.get(k);

		          if(cd.isEnabled())
		          {
		            String fullName = cd.getColumnName();
		            String colName = fullName;
		            String value = valueRow.getValue(k);

		            String disabledColumnKey = "ccr.metric." + targetType.toLowerCase() +
		                          "." + metricCollName.toLowerCase() + "." + fullName.toLowerCase();

	                // A column listed as disabled under its lower-cased type, metric and column
	                // name is written with no value, just like a null or empty value.
	                if (TargetManager.m_disabledColumns.containsKey(disabledColumnKey))
		            	value = null;
		            if( ! metricTD.isCmdbConfigurationItem() )
		            {
			        // CMDB column names are case sensitive, others are not
			        colName = colName.toUpperCase(s_locale);
		            }

		            if( value == null || value.length() == 0)
		            {
		              ROW_NOVALUE_FORMAT.format(new String[] { colName }, sbuf, fPos);
		            }
		            else
		            {
		              if (cd.isLongText())
		              {
		                String digest = null;
		                try
		                {
		                  // A long-text column is written as the digest of its value, and the full
		                  // text is kept once per digest in m_longText for writeLongText; the
		                  // first value stored for a digest is the one kept. If the digest cannot
		                  // be computed, the value is written inline instead.
		                  digest = Utils.getDigest(value);

		                  if (!m_longText.containsKey(digest))
		                  {
		                    m_longText.put(digest, value);
		                  }
		                  // XMLFORMAT
		                  ROW_FORMAT.format(new String[] { colName, digest }, sbuf, fPos);
		                }
		                catch (NoSuchAlgorithmException nsae)
		                {
		                  // Don't do long text - fall back to current behaviour
		                  formatColumnValue(colName, value, sbuf, fPos);
		                }
		                catch (DigestException de)
		                {
		                  // Don't do long text - fall back to current behaviour
		                  formatColumnValue(colName, value, sbuf, fPos);
		                }
		              }
                  else if((cd.isToBeReadFromFile()) &&
                      this.getClass().equals(XMLUploadWriter.class))
			{ // Logic for reading file starts here

			   // File reading runs only when the runtime class is exactly XMLUploadWriter, so
			   // subclasses format these values normally. The value's text before its last
			   // "$FileDigest=" marker is the file path, and if the file is missing or unreadable
			   // an error message is written as the column content.
			   String fileName = value.substring(0,value.lastIndexOf("$FileDigest="));
			   String fileContent = null;
			   try
			   {
			       if(fileName==null){
			             fileContent = "ERROR: File name is NULL";
			       }else{
			             File file = new File(fileName);
			             fileContent = Utils.getFileContent(file);
			       }
			   }catch(FileNotFoundException fnf) {
			       fileContent = "ERROR: File " + fileName + " was not found";
			   }catch(IOException ioe){
			       fileContent = "ERROR: File " + fileName + " could not be read";
			   }
			   // XMLFORMAT
			   ROW_CDATA_FORMAT.format(new String[] { colName,fileContent}, sbuf, fPos);
                        }//Logic for reading file ends here
		              else
		              {
		                formatColumnValue(colName, value, sbuf, fPos);
		              }
		            }
		          }
		        }


	        // Ocheck rows end with the collection time built at the top of this method.
	        if (CollectionResult.s_isOCheckCollection)
	        {
	          ROW_FORMAT.format(new String[] { "COLLECTION_TIME", targetCollectionTime
	          }, sbuf, fPos);

	        } // endif ocheck

	        // XMLFORMAT
	        // Send output footer information to the file
	        sbuf.append(endRow());
	      }
	      // The closing rowset tag is written after all rows, so a rowset is always closed once
	      // opened.
	      write(sbuf.toString());
	      write(endRowSet()); // end with footer
	  }
    }


  /**
   * Writes CMDB instance data to the output stream.
   */
    private void writeCmdbInstanceData()
        throws IOException
    {
      // Merges every queued instance-type list. For each merged list that has instances, it writes
      // the start tag, each instance's upload XML and the end tag; lists with null instances are
      // skipped entirely, and an empty queue writes nothing.
      ArrayList instanceDataToSend =
        Instances.mergeInstanceTypes(m_cmdbInstanceTypes);

      for (int i = 0; i < instanceDataToSend.size(); i++)
      {
        Instances itList = (Instances)instanceDataToSend.get(i);
        ArrayList itArr = itList.getInstances();

        if (itArr == null)
          continue;

        write(itList.getInstanceTypeStart());

        for (int j = 0; j < itArr.size(); j++)
          write(((Instance)itArr.get(j)).generateUploadXml());

        write(itList.getInstanceTypeEnd());
      }
    }

    private void writeLongText()
	    throws IOException
    {
      // No long-text columns were seen, so no rowset is written at all, not even an empty one.
      if (m_longText.size() == 0)
      {
        return;
      }

      StringBuffer  sbuf = new StringBuffer();
      FieldPosition fPos = new FieldPosition(1);
      // A single rowset with one row per distinct digest, holding DIGEST and PREFIX columns. The
      // full text is filtered and given a CDATA or plain format by the same rules as
      // formatColumnValue. Rows follow HashMap iteration order, which is not defined.
      LONG_TEXT_ROWSET_HDR.format(new String[] { getProtocolVersion() }, sbuf, fPos);
      for (String digest : (Set<String>) m_longText.keySet())
      {
        String prefix = (String) m_longText.get(digest);
        sbuf.append("  <ROW>\n");
        ROW_FORMAT.format(new String[] { "DIGEST", digest }, sbuf, fPos);
        if (XMLOps.hasInvalidCDATA(prefix))
        {
          prefix = XMLOps.filterInvalidCDATA(prefix);
          s_log.warn(CollectionMgrMsgID.INVALID_CHARS);
        }

        MessageFormat rowHdrFmt = null;
        if (XMLOps.hasSpecialChars(prefix))
        {
          rowHdrFmt = ROW_CDATA_FORMAT;
        }
        else
        {
          rowHdrFmt = ROW_FORMAT;
        }
        rowHdrFmt.format(new String[] { "PREFIX", prefix }, sbuf, fPos);
        sbuf.append("  </ROW>\n");
      }
      sbuf.append("</ROWSET>\n");
      write(sbuf.toString());
    }

    /**
     * Maps each long-text digest to its full text. It is filled by write(CollectionResult, String)
     * across all metrics and emptied out into one rowset by writeLongText, so identical long
     * values are sent once.
     */
    private HashMap m_longText = new HashMap();

    /**
     * Holds the instance-type collections from each parsed CMDB result or imported input until
     * writeCmdbInstanceData merges and writes them.
     */
    private ArrayList m_cmdbInstanceTypes = new ArrayList();


    // Name of the emd_url qualifier.
    private static final String EMD_URL_QUALIFIER = "emdurl";



    // Placeholder written instead of the collection date when generating a template.
    final static String DATE_VAR = "%DATE%";

}
