package oracle.sysman.ccr.netmgr;

/**
 * The OCM server's answer to a registration: the key, the registration id (gcid) and, when the
 * server tied the registration to a support identifier, that identifier.
 */
public class RegistrationKeyDoc
{
  private String m_strKey;
  private String m_strGCID;
  private String m_strCSI;
  private Boolean m_bUniqueCSI = Boolean.FALSE;

  public RegistrationKeyDoc()
  {
  }

  public String getKey()
  {
    return m_strKey;
  }

  public void setKey(String strKey)
  {
    m_strKey = strKey;
  }

  public String getGCID()
  {
    return m_strGCID;
  }

  public void setGCID(String strGCID)
  {
    m_strGCID = strGCID;
  }

  public String getCSI()
  {
    return m_strCSI;
  }

  void setCSI(String strCSI)
  {
    m_strCSI = strCSI;
    m_bUniqueCSI = Boolean.valueOf(strCSI != null);
  }

  public Boolean holdsUniqueCSI()
  {
    return m_bUniqueCSI;
  }

  public String toString()
  {
    return "gcid=" + m_strGCID + (m_strCSI == null ? "" : ", csi=" + m_strCSI);
  }
}
