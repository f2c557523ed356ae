package oracle.sysman.ccr.common;

/**
 * Identifies one message: the bundle that holds it and its key there.
 */
public class ResourceID
{
  private String m_strBundleName;
  private String m_strKey;

  public ResourceID(String bundleName, String key)
  {
    m_strBundleName = bundleName;
    m_strKey = key;
  }

  public String getBundleName()
  {
    return m_strBundleName;
  }

  public String getKey()
  {
    return m_strKey;
  }

  public String toString()
  {
    return m_strKey;
  }
}
