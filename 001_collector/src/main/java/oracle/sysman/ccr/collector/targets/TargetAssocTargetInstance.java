package oracle.sysman.ccr.collector.targets;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One AssocTargetInstance element of a TARGET: the association name and the name and type of the
 * associated target.
 */
public class TargetAssocTargetInstance
{
  private String m_assocId;

  private String m_targetName;

  private String m_targetType;

  public TargetAssocTargetInstance(Attributes attrs) throws SAXException
  {
    m_assocId = attrs.getValue("ASSOCIATION_NAME");
    m_targetName = attrs.getValue("ASSOC_TARGET_NAME");
    m_targetType = attrs.getValue("ASSOC_TARGET_TYPE");
    if (m_assocId == null || m_targetName == null || m_targetType == null)
    {
      throw new SAXException("AssocTargetInstance needs ASSOCIATION_NAME, ASSOC_TARGET_NAME and ASSOC_TARGET_TYPE");
    }
  }

  public String getAssocId()
  {
    return m_assocId;
  }

  public String getTargetName()
  {
    return m_targetName;
  }

  public String getTargetType()
  {
    return m_targetType;
  }
}
