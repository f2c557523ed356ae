package oracle.sysman.ccr.util;

/**
 * Layout of the collector. The first group of paths is relative to the install (the CCR root,
 * ORACLE_HOME); the second to the root state directory (CCR_CONFIG_HOME).
 */
public class UplinkPath
{
  public static final String LIVE_LINK_PATH = "ccr";
  public static final String DISCOVER_PATH = "ccr/sysman/admin/discover";
  public static final String METADATA_PATH = "ccr/sysman/admin/metadata";

  public static final String STATE_UPLOAD_PATH = "state/upload";
  public static final String STATE_PREVIOUS_PATH = "state/previous";
  public static final String STATE_TEMP_PATH = "state/temp";
  public static final String HOST_CONFIG_PATH = "config";
  public static final String HOST_DEFAULT_CONFIG_PATH = "config/default";
  public static final String AGENT_EMD_PATH = "sysman/emd";
  public static final String LOG_PATH = "log";

  private static final String DEFAULT_PLUGIN = "default";

  /** True when the collector runs for the grid control harvester (property oracle.sysman.ccr.gcMode). */
  public static boolean isGCMode()
  {
    return Boolean.getBoolean("oracle.sysman.ccr.gcMode");
  }

  /** True when the collector runs inside the management server (property oracle.sysman.ccr.omsMode). */
  public static boolean omsMode()
  {
    return Boolean.getBoolean("oracle.sysman.ccr.omsMode");
  }

  private static String getPluginAdminPath(String pluginId, String dir)
  {
    if (pluginId == null || DEFAULT_PLUGIN.equals(pluginId))
      return "ccr/sysman/admin/" + dir;
    return "ccr/plugins/" + pluginId + "/sysman/admin/" + dir;
  }

  public static String getDiscoverPath(String pluginId)
  {
    return getPluginAdminPath(pluginId, "discover");
  }

  public static String getScriptsPath(String pluginId)
  {
    return getPluginAdminPath(pluginId, "scripts");
  }

  public static String getDefaultCollectionPath(String pluginId)
  {
    return getPluginAdminPath(pluginId, "default_collection");
  }
}
