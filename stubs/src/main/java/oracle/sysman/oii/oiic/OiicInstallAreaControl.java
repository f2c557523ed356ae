package oracle.sysman.oii.oiic;

import oracle.sysman.oii.oiii.OiiiAreaInventory;

/**
 * Stand-in (see OiicStandardInventorySession): hands out the session's inventory.
 */
public class OiicInstallAreaControl
{
  private final OiiiAreaInventory m_inventory;

  OiicInstallAreaControl(OiiiAreaInventory inventory)
  {
    m_inventory = inventory;
  }

  public OiiiAreaInventory getInstallInventory()
  {
    return m_inventory;
  }
}
