package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.netmgr.NetworkException;

/**
 * An action the OCM server asks the collector to carry out, sent with the updates.
 */
public abstract class ClientAction
{
  public ClientAction()
  {
  }

  public abstract void executeAction() throws NetworkException, CommandException;
}
