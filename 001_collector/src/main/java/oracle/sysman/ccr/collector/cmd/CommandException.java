package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Raised when a collector command cannot be processed.
 */
public class CommandException extends CCRException
{
  public CommandException(String strMsg)
  {
    super(strMsg);
  }

  public CommandException(String strMsg, Throwable cause)
  {
    super(strMsg, cause);
  }

  /**
   * The message is the text of the resource id in its own bundle.
   */
  public CommandException(ResourceID msgId, Throwable cause)
  {
    super(MessageBundle.getInstance(msgId.getBundleName()).getMessage(msgId, false), cause);
  }
}
