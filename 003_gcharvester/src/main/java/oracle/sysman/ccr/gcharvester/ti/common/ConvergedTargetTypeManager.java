package oracle.sysman.ccr.gcharvester.ti.common;

import java.util.HashMap;
import java.util.Map;

import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;
import oracle.sysman.ccr.gcharvester.ti.self_monitor.HarvesterForEmrepTarget;

/**
 * The converged target types and their descriptions.
 */
public class ConvergedTargetTypeManager
{
  private static final Map s_infos = new HashMap();

  static
  {
    s_infos.put("oracle_emrep", new HarvesterForEmrepTarget("oracle_emrep"));
  }

  /** null when the type is not converged */
  public static ConvergedTargetTypeInfo getConvergedTargetTypeInfo(String targetType)
  {
    return (ConvergedTargetTypeInfo) s_infos.get(targetType);
  }
}
