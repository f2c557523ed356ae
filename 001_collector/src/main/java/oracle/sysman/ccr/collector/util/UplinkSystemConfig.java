/*
 * Exposes one lazily created Config that merges the install-default and CCR_CONFIG_HOME default
 * ccr.properties, leaving out the user-level file. It also turns the ccr.endpoint setting into an
 * EndPointAddr.
 */
package oracle.sysman.ccr.collector.util;

import java.io.IOException;

import HTTPClient.ParseException;

import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.netmgr.EndPointAddr;

/**
 * Registration settings and the OCM endpoint: $ORACLE_HOME/ccr/config/default/ccr.properties,
 * then $CCR_CONFIG_HOME/config/default/ccr.properties.
 */
public class UplinkSystemConfig extends Config
{
  static final String FILE_NAME = "ccr.properties";
  public static final String ENDPOINT_KEY = "ccr.endpoint";

  private static UplinkSystemConfig s_instance;

  private UplinkSystemConfig() throws IOException
  {
    super(UplinkHomeConfig.configFiles(FILE_NAME, false));
  }

  public static synchronized Config getInstance()
  {
    if (s_instance == null)
    {
      try
      {
        // A read failure becomes an unchecked RuntimeException and s_instance stays null, so the
        // next call tries to read again.
        s_instance = new UplinkSystemConfig();
      }
      catch (IOException e)
      {
        throw new RuntimeException("Cannot read the registration configuration: " + e.getMessage(), e);
      }
    }
    return s_instance;
  }

  /**
   * The endpoint named by ccr.endpoint, or null when it is not set.
   */
  public static EndPointAddr getOCMServiceEndPoint() throws ParseException
  {
    String endpoint = getInstance().getProperty(ENDPOINT_KEY);
    // A blank value, already trimmed by getProperty, counts as unset.
    return endpoint == null || endpoint.length() == 0 ? null : new EndPointAddr(endpoint);
  }
}
