package oracle.sysman.ccr.collector.targets;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * One &lt;AssocTargetInstance ASSOC_ID="id" TARGET_NAME="name" TARGET_TYPE="type"/&gt; of a TARGET:
 * the association and the name and type of the associated target.
 */
public class TargetAssocTargetInstance
{
  private String m_assocId;

  private String m_targetName;

  private String m_targetType;

  public TargetAssocTargetInstance(Attributes attrs) throws SAXException
  {
    m_assocId = attrs.getValue("ASSOC_ID");
    m_targetName = attrs.getValue("TARGET_NAME");
    m_targetType = attrs.getValue("TARGET_TYPE");
    if (m_assocId == null || m_targetName == null || m_targetType == null)
    {
      throw new SAXException("AssocTargetInstance needs ASSOC_ID, TARGET_NAME and TARGET_TYPE");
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
