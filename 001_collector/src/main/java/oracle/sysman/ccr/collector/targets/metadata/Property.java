package oracle.sysman.ccr.collector.targets.metadata;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * &lt;Property NAME="n" SCOPE="s" OPTIONAL="TRUE"&gt;contents&lt;/Property&gt; of a query
 * descriptor. The scope says how the contents are read: GLOBAL (0, the value itself), INSTANCE
 * (1, a target property), USER (2), SYSTEMGLOBAL (3, a collector setting) or HOST (4, a property of
 * the target's host).
 */
public class Property
{
  private static final String[] SCOPES = { "GLOBAL", "INSTANCE", "USER", "SYSTEMGLOBAL", "HOST" };

  private String m_name;

  private String m_contents;

  private int m_scopeId = 0;

  private boolean m_optional;

  public Property(Element elem) throws SAXException
  {
    m_name = elem.getAttribute("NAME");
    if (m_name.length() == 0)
      throw new SAXException("Property needs a NAME attribute");
    m_contents = elem.getTextContent().trim();
    m_optional = "TRUE".equalsIgnoreCase(elem.getAttribute("OPTIONAL"));
    String scope = elem.getAttribute("SCOPE");
    if (scope.length() > 0)
    {
      m_scopeId = -1;
      for (int i = 0; i < SCOPES.length; i++)
      {
        if (SCOPES[i].equalsIgnoreCase(scope))
          m_scopeId = i;
      }
      if (m_scopeId < 0)
        throw new SAXException("Unknown SCOPE " + scope + " of property " + m_name);
    }
  }

  public String getName()
  {
    return m_name;
  }

  public String getContents()
  {
    return m_contents;
  }

  public int getScopeId()
  {
    return m_scopeId;
  }

  public boolean isOptional()
  {
    return m_optional;
  }
}
