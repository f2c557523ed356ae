/*
 * Sends a lifecycle end ping to the configured service endpoint. It never throws the checked
 * endpoint or network errors: a missing endpoint or a network failure is only logged at debug
 * level, so callers can ping without their own error handling.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 * Sends lifecycle messages to the Oracle Configuration Manager endpoint
 */
public class Lifecycle
{
  static Logger s_log = Logger.getInstance(Lifecycle.class);
  
  public static void endPing(final String sLifecycleMsg,
                             final String sError,
                             final String sHost,
                             final String sOracleHome,
                             final String sConfigHome,
                             final String sOrgId,
                             final String sKey)
  {
    try
    {
      // getEndpointAddr throws CommandException when no endpoint is configured or it can't be
      // parsed; that case is caught below like a network failure.
      OCMEndPoint endpoint = new OCMEndPoint(CollectorCmd.getEndpointAddr());
      endpoint.endPing(sLifecycleMsg, sError, sHost, sOracleHome, sConfigHome,
                       sOrgId, sKey);
    }

    // Failures are only logged; the caller isn't concerned about them
    catch (NetworkException except)
    {
      // Both failures are logged only when debug is enabled; otherwise they pass silently.
      if (s_log.isDebugEnabled())
      {
        s_log.debug("NetworkException from lifecycle.java.  "
            + except.getMessage());
      }
    }
    catch (CommandException except)
    {
      if (s_log.isDebugEnabled())
      {
        s_log.debug("CommandException from lifecycle.java.  "
            + except.getMessage());
      }
    }
  }
}
