package oracle.sysman.oii.oiic;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.sysman.oii.oiii.OiiiAreaInventory;
import oracle.sysman.oii.oiii.OiiiInventoryDoesNotExistException;

/**
 * Stand-in for the installer's inventory session (see OiiiAreaInventory for the inventory
 * file). initSession finds the inventory through the pointer file named by the system property
 * oracle.installer.invPtrLoc, else /etc/oraInst.loc (/var/opt/oracle/oraInst.loc on Solaris),
 * whose inventory_loc key names the inventory directory.
 */
public class OiicStandardInventorySession
{
  private OiiiAreaInventory m_inventory;

  public OiicStandardInventorySession(String client, String version)
  {
  }

  public void initSession(int lockMode) throws OiiiInventoryDoesNotExistException, IOException
  {
    String ptr = System.getProperty("oracle.installer.invPtrLoc");
    if (ptr == null || ptr.length() == 0)
    {
      String os = System.getProperty("os.name");
      ptr = os.equalsIgnoreCase("SunOS") || os.equalsIgnoreCase("Solaris")
          ? "/var/opt/oracle/oraInst.loc" : "/etc/oraInst.loc";
    }
    File ptrFile = new File(ptr);
    if (!ptrFile.isFile())
      throw new OiiiInventoryDoesNotExistException("No inventory pointer " + ptr);
    Properties props = new Properties();
    InputStream in = new FileInputStream(ptrFile);
    try
    {
      props.load(in);
    }
    finally
    {
      in.close();
    }
    String root = props.getProperty("inventory_loc");
    if (root == null || !OiiiAreaInventory.getInventoryFile(root.trim()).isFile())
      throw new OiiiInventoryDoesNotExistException("No inventory at " + root);
    m_inventory = new OiiiAreaInventory(root.trim());
  }

  public void endSession()
  {
    m_inventory = null;
  }

  public OiicInstallAreaControl getInstallAreaControl()
  {
    return new OiicInstallAreaControl(m_inventory);
  }
}
