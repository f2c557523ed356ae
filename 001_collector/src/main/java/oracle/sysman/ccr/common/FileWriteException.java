package oracle.sysman.ccr.common;

/**
 * A configuration file could not be written.
 */
public class FileWriteException extends Exception
{
  public FileWriteException(String msg)
  {
    super(msg);
  }

  public FileWriteException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
