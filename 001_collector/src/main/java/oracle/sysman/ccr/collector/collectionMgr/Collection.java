package oracle.sysman.ccr.collector.collectionMgr;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * One CollectionItem of a default collection list: its name and the metrics it collects, each a
 * &lt;MetricColl NAME="metric"/&gt; child.
 */
public class Collection
{
  private String m_name;

  private Vector m_metricNames = new Vector();

  public Collection(Element elem) throws SAXException
  {
    m_name = elem.getAttribute("NAME");
    if (m_name.length() == 0)
      throw new SAXException("CollectionItem needs a NAME attribute");
    NodeList list = elem.getElementsByTagName("MetricColl");
    for (int i = 0; i < list.getLength(); i++)
      m_metricNames.add(((Element) list.item(i)).getAttribute("NAME"));
  }

  public String getName()
  {
    return m_name;
  }

  public Vector getMetricNames()
  {
    return m_metricNames;
  }
}
