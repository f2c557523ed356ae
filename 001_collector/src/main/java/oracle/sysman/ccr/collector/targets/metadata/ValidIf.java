/*
 * Parses one ValidIf element into a property name and a list of allowed values, and tests a
 * target's property against that list.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.targets.Target;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * &lt;ValidIf PROPERTY="name" VALUES="a|b"/&gt;: valid for a target whose property has one of the
 * values.
 */
public class ValidIf
{
  private String m_property;

  private Vector m_values = new Vector();

  public ValidIf(Element elem) throws SAXException
  {
    m_property = elem.getAttribute("PROPERTY");
    if (m_property.length() == 0)
      throw new SAXException("ValidIf needs a PROPERTY attribute");
    // StringTokenizer drops empty tokens, so "a||b" gives two values. An empty VALUES gives no
    // values, so isValid is then always false.
    StringTokenizer st = new StringTokenizer(elem.getAttribute("VALUES"), "|");
    while (st.hasMoreTokens())
      m_values.add(st.nextToken());
  }

  boolean isValid(Target target)
  {
    return m_values.contains(target.getTargetProperty(m_property));
  }
}
