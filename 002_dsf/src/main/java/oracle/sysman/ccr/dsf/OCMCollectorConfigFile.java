package oracle.sysman.ccr.dsf;

import java.io.IOException;

/**
 * The collector settings (collector.properties) of another home's collector:
 * &lt;home&gt;/ccr/config/default/collector.properties, then
 * &lt;config home&gt;/config/default/collector.properties.
 */
public class OCMCollectorConfigFile extends OCMCcrConfigFile
{
  public OCMCollectorConfigFile(String homeLocation, String ccrConfigHome) throws IOException
  {
    super(homeLocation, ccrConfigHome, "collector.properties");
  }

  /**
   * True when the collector runs in disconnected mode (ccr.disconnected=true).
   */
  public boolean isDisconnected() throws DsfConfigHomeNotFoundException
  {
    checkConfigHome();
    return getProperty("ccr.disconnected", false);
  }
}
