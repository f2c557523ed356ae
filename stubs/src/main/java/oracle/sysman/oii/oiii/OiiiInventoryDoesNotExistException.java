package oracle.sysman.oii.oiii;

/**
 * Stand-in (see OiiiAreaInventory): thrown when no inventory pointer or inventory file exists.
 */
public class OiiiInventoryDoesNotExistException extends Exception
{
  public OiiiInventoryDoesNotExistException(String msg)
  {
    super(msg);
  }
}
