/*
 * Checks that the configured endpoint answers by opening a test connection to it. Unless running
 * silent, it then prints a message naming the endpoint string. A NetworkException from the test
 * propagates to the caller.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 * The 'test' command: checks that the OCM server can be reached.
 */
public class TestCmd extends CollectorCmd
{
  public static final String COMMAND = "test";
  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  public TestCmd(boolean bExplicitlyRequested)
  {
    super(bExplicitlyRequested);
  }

  public int processRequest() throws CommandException, NetworkException
  {
    EndPointAddr addr = getEndpointAddr();

    // The reachable message is printed only after testConnection returns without throwing.
    new OCMEndPoint(addr).testConnection();
    if (!Collector.silentMode())
    {
      System.out.println(s_bundle.getMessage(CollectorCmdMsgID.ENDPOINT_REACHABLE, false,
          new String[] { addr.getEndPointString() }));
    }
    return CCR_SUCC;
  }

  public String toString()
  {
    return COMMAND;
  }
}
