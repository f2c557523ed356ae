/*
 * Fills target properties from a query. The constructor takes the property names from the
 * pipe-separated PROPERTIES attribute and the first QueryDescriptor below the element. evaluate
 * runs that query for a target and copies column i of the first returned row into the i-th named
 * property.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.fetchlets.ValueRow;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetProperty;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * &lt;DynamicProperties PROPERTIES="A|B"&gt; with a QueryDescriptor: the first row the query
 * returns for a target gives the values of the properties A and B, in that order.
 */
public class DynamicProperties
{
  private Vector m_names = new Vector();

  private QueryDescriptor m_query;

  public DynamicProperties(Element elem) throws SAXException
  {
    // StringTokenizer skips empty tokens, so "A||B" gives the two names A and B, which map to
    // columns 0 and 1.
    StringTokenizer st = new StringTokenizer(elem.getAttribute("PROPERTIES"), "|");
    while (st.hasMoreTokens())
      m_names.add(st.nextToken());
    NodeList qds = elem.getElementsByTagName(QueryDescriptor.TAGNAME);
    if (qds.getLength() == 0)
      throw new SAXException("DynamicProperties needs a QueryDescriptor");
    m_query = new QueryDescriptor((Element) qds.item(0));
  }

  public void evaluate(Target target) throws SAXException
  {
    // When the query does not apply to this target, no property is set and no error is raised.
    if (!m_query.isElementValid(target))
      return;
    MetricResult result;
    try
    {
      result = m_query.collect(target);
    }
    catch (FetchletException e)
    {
      // A collection failure becomes a SAXException that keeps the cause.
      throw new SAXException(e.getMessage(), e);
    }
    if (result == null || result.getValueRows() == null || result.getValueRows().isEmpty())
      return;
    ValueRow row = (ValueRow) result.getValueRows().get(0);
    for (int i = 0; i < m_names.size(); i++)
    {
      String name = (String) m_names.get(i);
      String value = row.getValue(i);
      // A column the row lacks reads as null and leaves that property unchanged, and extra columns
      // are ignored. For example, names A and B with the row ["x"] set only A to x.
      if (value != null)
        target.getTargetAllProperties().put(name, new TargetProperty(name, value));
    }
  }
}
