/*
 * Drops this collector's central collector designation through a new TargetHomeManager, using the
 * CCR_HOME and CCR_CONFIG_HOME system properties as home and config home. Any failure becomes a
 * command exception carrying the central-properties update error message.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.common.MessageBundle;

/**
 * The 'relinquish_as_central_collector' command: gives up this collector's central collector designation.
 */
public class RelinquishCentralCollectorCmd extends CollectorCmd
{
  public static final String COMMAND = "relinquish_as_central_collector";
  static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  public RelinquishCentralCollectorCmd()
  {
  }

  public boolean isInternalCommand()
  {
    return true;
  }

  public int processRequest() throws CommandException
  {
    try
    {
      TargetHomeManager.createTargetHomeManager().relinquishCollectorDesignation(System.getProperty("CCR_HOME"),
          System.getProperty("CCR_CONFIG_HOME"));
    }
    catch (Exception e)
    {
      // Every exception, checked or unchecked, is wrapped with the shared central-properties error
      // message, keeping the original as its cause.
      throw new EstablishCentralCollectorCommandException(s_msgBundle.getMessage(
          CollectorCmdMsgID.CC_CENTRAL_PROPS_UPDATE_ERR, false), e);
    }
    return CCR_SUCC;
  }

  public String toString()
  {
    return COMMAND;
  }
}
