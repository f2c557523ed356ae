/*
 * Holds the keys of the collector's top-level messages as constants. Callers look text up by a
 * ResourceID that pairs the bundle name with a key, instead of writing raw strings. Each key
 * string is spelled exactly like its field name.
 */
package oracle.sysman.ccr.collector;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message ids of the bundle oracle.sysman.ccr.collector.Collector.
 */
public class CollectorMsgID
{
  /**
   * Every id below carries this bundle name. CommandException's ResourceID constructor reads it
   * back to choose which MessageBundle to search.
   */
  public static final String BUNDLE = "oracle.sysman.ccr.collector.Collector";

  public static final ResourceID BANNER = new ResourceID(BUNDLE, "BANNER");
  public static final ResourceID PERL5LIB_UNDEF = new ResourceID(BUNDLE, "PERL5LIB_UNDEF");
  public static final ResourceID ORACLE_HOME_UNDEF = new ResourceID(BUNDLE, "ORACLE_HOME_UNDEF");
  public static final ResourceID EXIT_ERROR_WRAPPER = new ResourceID(BUNDLE, "EXIT_ERROR_WRAPPER");
  public static final ResourceID COLLECTOR_NOT_SETUP_ERROR = new ResourceID(BUNDLE, "COLLECTOR_NOT_SETUP_ERROR");
  public static final ResourceID DESIGNATION_ERROR = new ResourceID(BUNDLE, "DESIGNATION_ERROR");
  public static final ResourceID CENTRAL_COLLECTOR_DESIGNATION_NOT_POSSIBLE = new ResourceID(BUNDLE, "CENTRAL_COLLECTOR_DESIGNATION_NOT_POSSIBLE");
  public static final ResourceID FMW_HOME_COLLECTOR_NOT_FOUND = new ResourceID(BUNDLE, "FMW_HOME_COLLECTOR_NOT_FOUND");
  public static final ResourceID DB_INSTRUMENTATION_DIR_CREATION_ERROR = new ResourceID(BUNDLE, "DB_INSTRUMENTATION_DIR_CREATION_ERROR");
}
