package oracle.sysman.ccr.dsf;

import java.io.File;
import java.io.IOException;

import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.util.FileSpec;

/**
 * The registration settings (ccr.properties) of another home's collector:
 * &lt;home&gt;/ccr/config/default/ccr.properties, then
 * &lt;config home&gt;/config/default/ccr.properties.
 */
public class OCMCcrConfigFile extends Config
{
  static final String FILE_NAME = "ccr.properties";

  private final String mConfigHome;

  public OCMCcrConfigFile(String homeLocation, String ccrConfigHome) throws IOException
  {
    this(homeLocation, ccrConfigHome, FILE_NAME);
  }

  OCMCcrConfigFile(String homeLocation, String ccrConfigHome, String fileName) throws IOException
  {
    mConfigHome = ccrConfigHome;
    load(new File(FileSpec.catfile(new String[] { homeLocation, "ccr", "config", "default", fileName })));
    if (ccrConfigHome != null)
      load(new File(FileSpec.catfile(new String[] { ccrConfigHome, "config", "default", fileName })));
  }

  /** Fails when the config home directory no longer exists. */
  void checkConfigHome() throws DsfConfigHomeNotFoundException
  {
    if (mConfigHome == null || !new File(mConfigHome).isDirectory())
      throw new DsfConfigHomeNotFoundException("CCR_CONFIG_HOME not found: " + mConfigHome);
  }

  /**
   * True when the collector is registered anonymously, i.e. without authentication.
   */
  public boolean isUnauthenticated() throws DsfConfigHomeNotFoundException
  {
    checkConfigHome();
    return "anon".equals(getProperty("ccr.registration_mode"));
  }
}
