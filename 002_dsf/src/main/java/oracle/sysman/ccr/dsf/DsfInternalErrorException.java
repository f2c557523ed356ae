package oracle.sysman.ccr.dsf;

/**
 * An unexpected failure inside the DSF, such as a failed reflective call.
 */
public class DsfInternalErrorException extends RuntimeException
{
  public DsfInternalErrorException(String msg)
  {
    super(msg);
  }
}
