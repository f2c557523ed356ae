/*
 * Lazily creates one writer for the default ccr.properties under the root state directory, tied to
 * the live UplinkSystemConfig so persisted changes show in later reads.
 */
package oracle.sysman.ccr.collector.util;

import java.io.File;

import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.util.FileSpec;

/**
 * Writes registration settings to $CCR_CONFIG_HOME/config/default/ccr.properties and keeps
 * UplinkSystemConfig up to date.
 */
public class UplinkSystemConfigWriter extends ConfigWriter
{
  private static UplinkSystemConfigWriter s_instance;

  private UplinkSystemConfigWriter()
  {
    // getRootStateDir throws when CCR_CONFIG_HOME is unset, so getInstance fails in that case.
    super(new File(FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), "config",
        "default", UplinkSystemConfig.FILE_NAME })), UplinkSystemConfig.getInstance());
  }

  public static synchronized ConfigWriter getInstance()
  {
    if (s_instance == null)
      s_instance = new UplinkSystemConfigWriter();
    return s_instance;
  }
}
