package oracle.sysman.ccr.collector.cmd;

import java.io.File;

import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;

/**
 * The 'clear' command: drops the diagnostic upload request of the SR and package the
 * diagnostic qualifier names, every request of the SR when it names no package, or every request
 * when it names neither.
 */
public class DiagClearCmd extends DiagnosticCmd
{
  public DiagClearCmd()
  {
  }

  public int processRequest() throws SRFormatException, NoSuchReqException, StateCreationException,
      StateAccessException
  {
    File[] reqs;
    String strFile = getDiagnosticValue("FILE");
    if (getDiagnosticValue("SR") == null && strFile == null)
    {
      reqs = listRequests("");
    }
    else if (strFile == null)
    {
      String strSR = getSR();
      reqs = listRequests(strSR + "_");
      if (reqs.length == 0)
        throw new NoSuchReqException("No diagnostic upload request for service request " + strSR);
    }
    else
    {
      String strSR = getSR();
      reqs = new File[] { getRequestFile(strSR, new File(strFile)) };
      if (!reqs[0].exists())
        throw new NoSuchReqException("No diagnostic upload request for service request " + strSR + " and package "
            + strFile);
    }
    for (int i = 0; i < reqs.length; i++)
    {
      if (!reqs[i].delete())
        throw new StateAccessException("Unable to remove the diagnostic request " + reqs[i]);
    }
    System.out.println(s_bundle.getMessage(CollectorCmdMsgID.DIAG_CLEARED, false,
        new String[] { String.valueOf(reqs.length) }));
    return CCR_SUCC;
  }

  public String toString()
  {
    return "clear";
  }
}
