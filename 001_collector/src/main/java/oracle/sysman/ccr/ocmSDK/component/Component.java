package oracle.sysman.ccr.ocmSDK.component;

/**
 * A collector component: its name, its version and, for a component the OCM server offers,
 * whether installing it is mandatory.
 */
public class Component
{
  private String m_strName;
  private String m_strVersion;
  private Boolean m_bMandatory;

  /**
   * @param bMandatory null when the mandatory state is unknown
   */
  public Component(String strName, String strVersion, Boolean bMandatory)
  {
    m_strName = strName;
    m_strVersion = strVersion;
    m_bMandatory = bMandatory;
  }

  public String getComponentName()
  {
    return m_strName;
  }

  public String getComponentVersion()
  {
    return m_strVersion;
  }

  public boolean isMandatory() throws ComponentStateException
  {
    if (m_bMandatory == null)
    {
      throw new ComponentStateException("The mandatory state of component " + m_strName + " is unknown");
    }
    return m_bMandatory.booleanValue();
  }
}
