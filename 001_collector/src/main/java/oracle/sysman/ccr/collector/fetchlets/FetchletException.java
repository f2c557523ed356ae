/*
 * Error raised when a fetchlet cannot be loaded or fails to collect its metric.
 */
package oracle.sysman.ccr.collector.fetchlets;

import oracle.sysman.ccr.common.exception.CCRException;

public class FetchletException extends CCRException
{
  public FetchletException(String msg)
  {
    super(msg);
  }

  public FetchletException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
