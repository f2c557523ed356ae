package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * A discovered target type has no metadata.
 */
public class TargetTypeUndefinedException extends CCRException
{
  public TargetTypeUndefinedException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
