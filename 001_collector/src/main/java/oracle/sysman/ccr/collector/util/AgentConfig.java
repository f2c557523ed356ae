package oracle.sysman.ccr.collector.util;

/**
 * Where the collector keeps its state: the root state directory is CCR_CONFIG_HOME, the same
 * directory Collector.getCCRConfigHome() names.
 */
public class AgentConfig
{
  private static String s_strAgentSeed;

  public static String getRootStateDir()
  {
    String dir = System.getProperty("CCR_CONFIG_HOME");
    if (dir == null)
      throw new RuntimeException("CCR_CONFIG_HOME is not defined");
    return dir;
  }

  public static void setAgentSeed(String seed)
  {
    s_strAgentSeed = seed;
  }
}
