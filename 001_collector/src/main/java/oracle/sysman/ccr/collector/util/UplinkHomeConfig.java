package oracle.sysman.ccr.collector.util;

import java.io.File;
import java.io.IOException;

import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.util.FileSpec;

/**
 * The collector's settings: $ORACLE_HOME/ccr/config/default/collector.properties (install
 * defaults), then $CCR_CONFIG_HOME/config/default/collector.properties and
 * $CCR_CONFIG_HOME/config/collector.properties, each overriding the one before.
 */
public class UplinkHomeConfig extends Config
{
  static final String FILE_NAME = "collector.properties";

  private static UplinkHomeConfig s_instance;
  private static boolean s_bConnected = false;

  private UplinkHomeConfig() throws IOException
  {
    super(configFiles(FILE_NAME, true));
  }

  /**
   * The files of a setting, install default first: ORACLE_HOME/ccr/config/default/name,
   * CCR_CONFIG_HOME/config/default/name and, if bUserFile, CCR_CONFIG_HOME/config/name.
   */
  static File[] configFiles(String name, boolean bUserFile)
  {
    String oh = System.getProperty("ORACLE_HOME");
    String cch = System.getProperty("CCR_CONFIG_HOME");
    return new File[] {
        oh == null ? null : new File(FileSpec.catfile(new String[] { oh, "ccr", "config", "default", name })),
        cch == null ? null : new File(FileSpec.catfile(new String[] { cch, "config", "default", name })),
        cch == null || !bUserFile ? null : new File(FileSpec.catfile(new String[] { cch, "config", name })) };
  }

  public static synchronized UplinkHomeConfig getInstance()
  {
    if (s_instance == null)
    {
      try
      {
        s_instance = new UplinkHomeConfig();
      }
      catch (IOException e)
      {
        throw new RuntimeException("Cannot read the collector configuration: " + e.getMessage(), e);
      }
    }
    return s_instance;
  }

  /**
   * True when ccr.disconnected is true and this process has not been switched to connected.
   */
  public static boolean isDisconnected()
  {
    return !s_bConnected && getInstance().getProperty("ccr.disconnected", false);
  }

  public static void setConnected()
  {
    s_bConnected = true;
  }
}
