/*
 * Removes this collector from the central properties through a new TargetHomeManager, passing the
 * CCR_HOME and CCR_CONFIG_HOME system properties. A failed update is reported with the same
 * exception type and message as the relinquish command.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.common.MessageBundle;

/**
 * The 'remove_from_central_props' command: removes this collector from the central properties.
 */
public class RemoveFromCentralPropsCmd extends CollectorCmd
{
  public static final String COMMAND = "remove_from_central_props";
  static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  public RemoveFromCentralPropsCmd()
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
      TargetHomeManager.createTargetHomeManager().removeFromCentralProps(System.getProperty("CCR_HOME"),
          System.getProperty("CCR_CONFIG_HOME"));
    }
    catch (Exception e)
    {
      // Any exception, runtime ones included, is wrapped here with the original kept as cause.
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
