/*
 * Command exception for a failed target discovery, carrying a message and optionally the
 * underlying cause.
 */
package oracle.sysman.ccr.collector.cmd;

/**
 * Target discovery failed.
 */
public class DiscoveryCommandException extends CommandException
{
  public DiscoveryCommandException(String msg)
  {
    super(msg);
  }

  public DiscoveryCommandException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
