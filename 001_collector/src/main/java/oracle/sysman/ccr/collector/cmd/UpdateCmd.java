/*
 * Fetches the list of components the software manager offers for download and, unless silent,
 * prints whether there are any. It then runs each client action the manager returns, logging the
 * action's class name first. A disconnected collector returns success at once without contacting
 * anything. Download-list failures become command exceptions, and network exceptions pass through.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.softwareMgr.ClientAction;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareUpdateException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.ocmSDK.component.Component;

/**
 * The 'getupdates' command: lists the components the OCM server offers and runs the client
 * actions it sends. A disconnected collector has nothing to fetch.
 */
public class UpdateCmd extends CollectorCmd
{
  public static final String COMMAND = "getupdates";
  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
  private static Logger s_log = Logger.getInstance(UpdateCmd.class);

  public UpdateCmd()
  {
  }

  public UpdateCmd(boolean bExplicitlyRequested)
  {
    super(bExplicitlyRequested);
  }

  public int processRequest() throws CommandException, NetworkException
  {
    // This check comes before SoftwareMgr is touched, so a disconnected run does no work at all.
    if (Collector.isDisconnected())
    {
      return CCR_SUCC;
    }
    SoftwareMgr swMgr = SoftwareMgr.getInstance();
    Component[] components;
    try
    {
      components = swMgr.getComponentDownloadList();
    }
    catch (SoftwareUpdateException e)
    {
      // The software-update failure keeps its message and becomes the cause.
      throw new CommandException(e.getMessage(), e);
    }
    if (!Collector.silentMode())
    {
      System.out.println(components.length == 0 ? s_bundle.getMessage(CollectorCmdMsgID.UPDATES_NONE, false)
          : s_bundle.getMessage(CollectorCmdMsgID.UPDATES_AVAILABLE, false,
              new String[] { SoftwareMgr.formatComponentList(components) }));
    }
    // Actions run in the order the manager returns them, each logged by class name just before it
    // executes.
    ClientAction[] actions = swMgr.getClientActions();
    for (int i = 0; i < actions.length; i++)
    {
      s_log.info(CollectorCmdMsgID.RUNNING_ACTION, new String[] { actions[i].getClass().getName() });
      actions[i].executeAction();
    }
    return CCR_SUCC;
  }

  public String toString()
  {
    return COMMAND;
  }
}
