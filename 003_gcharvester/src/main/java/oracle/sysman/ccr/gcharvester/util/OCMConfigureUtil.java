package oracle.sysman.ccr.gcharvester.util;

import oracle.sysman.ccr.collector.util.UplinkSystemConfig;

/**
 * State of the OCM configuration the harvester uploads with.
 */
public class OCMConfigureUtil
{
  /** true when OCM is registered anonymously (ccr.registration_mode "anon") */
  public static boolean ocmInUnauthMode()
  {
    return "anon".equals(UplinkSystemConfig.getInstance().getProperty("ccr.registration_mode"));
  }
}
