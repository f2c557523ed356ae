/*
 * One fixed inventory home: index, location, name.
 */
package oracle.sysman.oii.oiii;

/**
 * Stand-in (see OiiiAreaInventory): one Oracle home of the inventory.
 */
public class OiiiOracleHomeInfo
{
  private final int m_index;
  private final String m_location;
  private final String m_name;

  OiiiOracleHomeInfo(int index, String location, String name)
  {
    m_index = index;
    m_location = location;
    m_name = name;
  }

  public int getIndex()
  {
    return m_index;
  }

  public String getLocation()
  {
    return m_location;
  }

  public String getName()
  {
    return m_name;
  }
}
