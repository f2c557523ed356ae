/*
 * Loads the XML metadata of one target type from the metadata directory under the CCR root and
 * keeps it for lookup. The constructor checks that the file exists and parses it with the default
 * DOM builder. It then requires the root TYPE attribute to equal the requested type, builds
 * DynamicProperties objects, and builds one Metric per Metric element, keyed by name. Each Metric
 * holds its first TableDescriptor and its query descriptors in document order. getQueryDescriptor
 * returns the first descriptor that is valid for a given target. Parser setup errors and read
 * errors are rethrown as SAXException, so callers handle one parse failure type besides a missing
 * file.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The metadata of a target type, read from &lt;type&gt;.xml in the metadata directory:
 * &lt;TargetMetadata TYPE DISPLAY_NAME CROSS_HOST&gt; with DynamicProperties elements and one Metric
 * element per metric (&lt;Metric NAME INCREMENTAL FORMAT&gt; holding a TableDescriptor and its
 * QueryDescriptor elements, the first valid one being used).
 */
public class TargetMetadata
{
  private String m_displayName;

  private boolean m_crossesHosts;

  private Vector m_dynProps = new Vector();

  private HashMap m_metrics = new HashMap();

  /**
   * @throws FileNotFoundException if the type has no metadata
   */
  public TargetMetadata(String type) throws SAXException, FileNotFoundException
  {
    File file = new File(FileSpec.catfile(new String[] { Collector.getCCRRoot(),
        UplinkPath.METADATA_PATH, type + ".xml" }));
    // A missing or non-regular file is reported as FileNotFoundException, so a type without
    // metadata can be told apart from a file that is present but broken.
    if (!file.isFile())
      throw new FileNotFoundException(file.getPath());

    Element root;
    try
    {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    }
    catch (ParserConfigurationException e)
    {
      throw new SAXException(e.getMessage(), e);
    }
    catch (IOException e)
    {
      throw new SAXException("Unable to read " + file + ": " + e.getMessage(), e);
    }
    // For example, a request for type x reads x.xml, and that file's root must carry TYPE="x". Any
    // other value is rejected rather than loaded.
    if (!type.equals(root.getAttribute("TYPE")))
      throw new SAXException(file + " does not describe type " + type);
    m_displayName = root.getAttribute("DISPLAY_NAME");
    m_crossesHosts = "TRUE".equalsIgnoreCase(root.getAttribute("CROSS_HOST"));

    NodeList list = root.getElementsByTagName("DynamicProperties");
    for (int i = 0; i < list.getLength(); i++)
      m_dynProps.add(new DynamicProperties((Element) list.item(i)));

    list = root.getElementsByTagName("Metric");
    for (int i = 0; i < list.getLength(); i++)
    {
      Metric metric = new Metric((Element) list.item(i));
      // Metric names are the map keys, so a later Metric with the same name replaces an earlier
      // one.
      m_metrics.put(metric.getName(), metric);
    }
  }

  public String getTypeDisplayString()
  {
    return m_displayName;
  }

  public boolean targetTypeCrossesHosts()
  {
    return m_crossesHosts;
  }

  public Vector getDynProps()
  {
    return m_dynProps;
  }

  /**
   * @return the metric of that name, or null
   */
  public Metric getMetric(String name)
  {
    return (Metric) m_metrics.get(name);
  }

  /**
   * One metric: its table and the query descriptors that can collect it.
   */
  public static class Metric
  {
    private String m_name;

    private boolean m_incremental;

    private boolean m_cmdbFormat;

    private TableDescriptor m_table;

    private Vector m_queries = new Vector();

    Metric(Element elem) throws SAXException
    {
      m_name = elem.getAttribute("NAME");
      m_incremental = "TRUE".equalsIgnoreCase(elem.getAttribute("INCREMENTAL"));
      m_cmdbFormat = "CMDB".equalsIgnoreCase(elem.getAttribute("FORMAT"));
      // Only the first TableDescriptor found is used. The search also matches nested elements.
      NodeList list = elem.getElementsByTagName("TableDescriptor");
      if (m_name.length() == 0 || list.getLength() == 0)
        throw new SAXException("Metric needs a NAME and a TableDescriptor");
      m_table = new TableDescriptor((Element) list.item(0));
      list = elem.getElementsByTagName(QueryDescriptor.TAGNAME);
      for (int i = 0; i < list.getLength(); i++)
        m_queries.add(new QueryDescriptor((Element) list.item(i)));
    }

    public String getName()
    {
      return m_name;
    }

    public boolean isIncremental()
    {
      return m_incremental;
    }

    public boolean isCmdbFormat()
    {
      return m_cmdbFormat;
    }

    public TableDescriptor getTableDescriptor()
    {
      return m_table;
    }

    /**
     * @return the first query descriptor valid for the target, or null
     */
    public QueryDescriptor getQueryDescriptor(oracle.sysman.ccr.collector.targets.Target target)
        throws SAXException
    {
      // Descriptors are tried in document order and the first valid one wins, so earlier entries
      // take priority. Null means that no descriptor applies to this target.
      for (int i = 0; i < m_queries.size(); i++)
      {
        QueryDescriptor qd = (QueryDescriptor) m_queries.get(i);
        if (qd.isElementValid(target))
          return qd;
      }
      return null;
    }
  }
}
