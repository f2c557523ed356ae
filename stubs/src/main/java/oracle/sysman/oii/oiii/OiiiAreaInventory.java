package oracle.sysman.oii.oiii;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Stand-in for the installer's central inventory (the real installer library cannot be had):
 * only the members the DSF looks up by reflection. It reads the plain file
 * &lt;inventory_loc&gt;/ContentsXML/inventory.properties, one group of keys per Oracle home:
 * <pre>
 * home.&lt;index&gt;.name=OraHome1
 * home.&lt;index&gt;.location=/u01/app/oracle/product/db_1
 * home.&lt;index&gt;.comps=oracle.server,oracle.sysman.ccr      (installed components)
 * home.&lt;index&gt;.toplevel=oracle.server                      (top-level components)
 * </pre>
 * index is a number 0, 1, ...; lists are comma separated.
 */
public class OiiiAreaInventory
{
  private final String m_root;
  private final Properties m_props = new Properties();
  private final List m_homes = new ArrayList();

  public OiiiAreaInventory(String root) throws IOException
  {
    m_root = root;
    InputStream in = new FileInputStream(getInventoryFile(root));
    try
    {
      m_props.load(in);
    }
    finally
    {
      in.close();
    }
    for (int i = 0; m_props.getProperty("home." + i + ".location") != null; i++)
      m_homes.add(new OiiiOracleHomeInfo(i, m_props.getProperty("home." + i + ".location").trim(),
          m_props.getProperty("home." + i + ".name", "").trim()));
  }

  public static File getInventoryFile(String root)
  {
    return new File(root, "ContentsXML" + File.separator + "inventory.properties");
  }

  private List list(int index, String what)
  {
    String value = m_props.getProperty("home." + index + "." + what, "").trim();
    return value.length() == 0 ? new ArrayList() : new ArrayList(Arrays.asList(value.split("\\s*,\\s*")));
  }

  public List getHomes()
  {
    return m_homes;
  }

  public OiiiTargetAreaControl getAreaControl()
  {
    return new OiiiTargetAreaControl(m_root);
  }

  /**
   * The installed component named name in the home at homeLocation, or null; the versions and
   * the flag are not used.
   */
  public Object getInstalledInvEntry(String name, OiiiVersion minVersion, OiiiVersion maxVersion,
      boolean flag, String homeLocation)
  {
    for (int i = 0; i < m_homes.size(); i++)
    {
      OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) m_homes.get(i);
      if (home.getLocation().equals(homeLocation) && list(i, "comps").contains(name))
        return name;
    }
    return null;
  }

  /**
   * The first component of home index whose name starts with namePrefix, or null; the version
   * bounds are not used.
   */
  public Object findCompInRange(int index, String namePrefix, String minVersion, String maxVersion)
  {
    List comps = list(index, "comps");
    for (int i = 0; i < comps.size(); i++)
      if (((String) comps.get(i)).startsWith(namePrefix))
        return comps.get(i);
    return null;
  }

  public Vector getTopLevelComps(int index)
  {
    return new Vector(list(index, "toplevel"));
  }
}
