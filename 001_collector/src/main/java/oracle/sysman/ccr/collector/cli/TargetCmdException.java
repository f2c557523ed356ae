package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.collector.cmd.CommandException;

/**
 * Raised when a target command cannot act on the targets.
 */
public class TargetCmdException extends CommandException
{
  public TargetCmdException(String strMsg)
  {
    super(strMsg);
  }

  public TargetCmdException(String strMsg, Throwable cause)
  {
    super(strMsg, cause);
  }
}
