/*
 * Command that designates this installation as the central collector, using the CCR_HOME and
 * CCR_CONFIG_HOME system properties. It reports itself as internal, and any failure becomes an
 * EstablishCentralCollectorCommandException.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.common.MessageBundle;

/**
 * Command to establish a target as the central collector
 */

public class DesignateCentralCollectorCmd extends CollectorCmd
{
  public DesignateCentralCollectorCmd()
  {
  }
  
  public DesignateCentralCollectorCmd(final boolean bExplicitlyRequested)
  {
    super(bExplicitlyRequested);
  }
  
  public boolean isInternalCommand()
  {
      return true;
  }

  public int processRequest() throws CommandException
  {
      TargetHomeManager targetHomeManager = TargetHomeManager.createTargetHomeManager();
      try
      {
        // Each system property is read as it stands; no null check is made before the values are
        // passed on.
        targetHomeManager.designateAsCentralCollector(System.getProperty("CCR_HOME"), System.getProperty("CCR_CONFIG_HOME"));
      }
      catch (Exception e)
      {
          // Every exception from the designation is wrapped with the
          // CC_ESTABLISH_CENTRAL_COLLECTOR_ERR message, and the original is kept as the cause.
          throw new EstablishCentralCollectorCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.CC_ESTABLISH_CENTRAL_COLLECTOR_ERR, false), e); 
      }
      
      
      return CCR_SUCC;
  }

  public String toString()
  {
      return COMMAND;
  }
  
  public static final String COMMAND = "designate_as_central_collector";

  /**
   * Uses the same bundle name as CollectorCmd, so the message IDs in CollectorCmdMsgID resolve
   * here too.
   */
  static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");  
}
