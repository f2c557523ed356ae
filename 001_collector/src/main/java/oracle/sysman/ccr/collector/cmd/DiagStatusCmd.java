/*
 * Prints every diagnostic upload request recorded in the state directory, one line per request, or
 * a single notice when there are none. It lists all .req files by passing an empty prefix and
 * parses each one through readRequest.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.util.Properties;

import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;

/**
 * The 'status' command: lists the diagnostic upload requests and their state.
 */
public class DiagStatusCmd extends DiagnosticCmd
{
  public DiagStatusCmd()
  {
  }

  public int processRequest() throws StateCreationException, StateAccessException, InvalidStateException
  {
    File[] reqs = listRequests("");
    if (reqs.length == 0)
      System.out.println(s_bundle.getMessage(CollectorCmdMsgID.DIAG_NO_REQUESTS, false));
    for (int i = 0; i < reqs.length; i++)
    {
      // readRequest throws InvalidStateException on a corrupt file, which ends the listing
      // partway; lines already printed stay on screen.
      Properties props = readRequest(reqs[i]);
      System.out.println(s_bundle.getMessage(CollectorCmdMsgID.DIAG_REQUEST, false, new String[] {
          props.getProperty(REQ_SR), props.getProperty(REQ_FILE), props.getProperty(REQ_STATE) }));
    }
    return CCR_SUCC;
  }

  public String toString()
  {
    return "status";
  }
}
