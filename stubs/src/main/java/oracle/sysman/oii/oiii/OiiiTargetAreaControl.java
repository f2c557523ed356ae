package oracle.sysman.oii.oiii;

/**
 * Stand-in (see OiiiAreaInventory): names the inventory's root directory.
 */
public class OiiiTargetAreaControl
{
  private final String m_root;

  OiiiTargetAreaControl(String root)
  {
    m_root = root;
  }

  public String getAreaRoot()
  {
    return m_root;
  }
}
