/*
 * Command object that runs target discovery for this home through the shared TargetManager
 * instance, then reports success; it is flagged as internal and prints its command name.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.targets.TargetManager;

/**
 * The 'discover' command: discovers the targets of this home.
 */
public class DiscoverCmd extends CollectorCmd
{
  public static final String COMMAND = "discover";

  public DiscoverCmd()
  {
  }

  public DiscoverCmd(boolean bExplicitlyRequested)
  {
    super(bExplicitlyRequested);
  }

  public boolean isInternalCommand()
  {
    return true;
  }

  public int processRequest() throws CommandException
  {
    TargetManager.getInstance().discover();
    return CCR_SUCC;
  }

  public String toString()
  {
    return COMMAND;
  }
}
