package oracle.sysman.ccr.common;

/**
 * A configuration file could not be read.
 */
public class FileReadException extends Exception
{
  public FileReadException(String msg)
  {
    super(msg);
  }

  public FileReadException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
