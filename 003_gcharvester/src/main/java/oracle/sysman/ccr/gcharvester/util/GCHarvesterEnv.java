/*
 * Holds four job-wide switches in static fields that init fills from the repository through read,
 * one prepared query per switch, and that the getters then return. Until init runs, each getter
 * returns its field's default. A missing value or any exception while reading leaves that switch
 * at its default and does not affect the others.
 */
package oracle.sysman.ccr.gcharvester.util;

import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterSql;
import oracle.sysman.eml.ecm.track.TrackUtilities;

import org.apache.log4j.Category;

/**
 * Switches of the harvester job, read at the start of each job from the repository's OCM upload
 * properties (mgmt_ocm_upl_props, str_value 'true' or 'false'). A missing row keeps the default.
 */
public class GCHarvesterEnv
{
  private static final Category s_log = Category.getInstance(GCHarvesterEnv.class.getName());

  private static boolean s_forceGlobalGC = false;
  private static boolean s_disableCSIAssign = false;
  private static boolean s_ignoreErrors = false;
  private static boolean s_canDeleteFiles = true;

  /**
   * Each switch is read on its own, so a query that fails for one name changes only that switch.
   */
  public static synchronized void init(OracleConnection conn)
  {
    s_forceGlobalGC = read(conn, "force_global_gc", false);
    s_disableCSIAssign = read(conn, "disable_csi_assign", false);
    s_ignoreErrors = read(conn, "ignore_errors", false);
    s_canDeleteFiles = read(conn, "delete_upload_files", true);
  }

  private static boolean read(OracleConnection conn, String name, boolean dflt)
  {
    ArrayList binds = new ArrayList(1);
    binds.add(new Object[] { name });
    try
    {
      ArrayList rows = TrackUtilities.executePreparedStatement(conn,
        HarvesterSql.GET_STRING_PROPERTY, new int[] { 1 }, binds,
        new int[] { 1 }, new int[] { 1024 }, false);
      // Only the first column of the first row counts, and a null result keeps the default. Any
      // text other than "true" (case-insensitive and trimmed), for example "yes", reads as false
      // rather than as the default.
      String value = rows == null ? null : (String) ((Object[]) rows.get(0))[0];
      return value == null ? dflt : "true".equalsIgnoreCase(value.trim());
    }
    catch (Exception e)
    {
      s_log.warn("GC OCM Harvester: could not read " + name + ", using " + dflt + ": " +
                 e.getMessage());
      return dflt;
    }
  }

  public static boolean isGlobalGCForced()
  {
    return s_forceGlobalGC;
  }

  public static boolean disableCSIAssign()
  {
    return s_disableCSIAssign;
  }

  public static boolean ignoreErrors()
  {
    return s_ignoreErrors;
  }

  public static boolean canDeleteFiles()
  {
    return s_canDeleteFiles;
  }
}
