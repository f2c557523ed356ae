package oracle.sysman.ccr.dsf;

/**
 * The DSF or its input source could not be initialized.
 */
public class DsfInitializationException extends Exception
{
  public DsfInitializationException(String msg)
  {
    super(msg);
  }
}
