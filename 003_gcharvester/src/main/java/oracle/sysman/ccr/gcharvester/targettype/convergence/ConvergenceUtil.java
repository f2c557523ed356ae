package oracle.sysman.ccr.gcharvester.targettype.convergence;

import java.sql.Connection;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.ti.common.ConvergedTargetTypeManager;

/**
 * Converged target types: repository types whose OCM target is described by a
 * ConvergedTargetTypeInfo rather than by the generic rules.
 */
public class ConvergenceUtil
{
  /** true when a converged description exists for the type and it maps onto itself */
  public static boolean isConverged(String harvesterTargetType, String ocmTargetType,
                                    Connection conn)
  {
    return harvesterTargetType != null && harvesterTargetType.equals(ocmTargetType) &&
      ConvergedTargetTypeManager.getConvergedTargetTypeInfo(harvesterTargetType) != null;
  }

  /**
   * Every converged type is part of the in-code metadata, which the job has written to the
   * repository before this runs, so none is left pending.
   */
  public static void processPendingConvergedTargetTypes(OracleConnection conn)
  {
  }
}
