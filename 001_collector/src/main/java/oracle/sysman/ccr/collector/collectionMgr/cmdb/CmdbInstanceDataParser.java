/*
 * Parses CMDB instance data into a list of Instances, one per InstanceType element. Each Instances
 * is filled with one Instance per Instance element, whose Attr children become name-value
 * attributes. The header values come from attributes of the root element. parseInstanceData must
 * run before the getters: until then every header getter returns null and the type list is empty.
 * The DOM parser is set to skip external entities and external DTDs.
 */
package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads CMDB instance data:
 * <pre>
 * &lt;CmdbInstanceData TARGET_NAME TARGET_TYPE COLLECTION_GROUP HOST_NAME INSTALL_LOCATION
 *                   CONFIG_LOCATION ORG_ID COLLECTION_TIMESTAMP TIMEZONE&gt;
 *   &lt;InstanceType PACKAGE="p" NAME="t" MODEL="m"&gt;
 *     &lt;Instance&gt;&lt;Attr NAME="a"&gt;value&lt;/Attr&gt;...&lt;/Instance&gt;
 *   &lt;/InstanceType&gt;
 * &lt;/CmdbInstanceData&gt;
 * </pre>
 * The attributes of the root element are optional; an absent one reads as null.
 */
public class CmdbInstanceDataParser
{
  private String m_contents;

  private String m_mdVer;

  private Element m_root;

  /**
   * This list grows on each parse call and is never cleared, so a second parse appends to the
   * types of the first.
   */
  private ArrayList m_instanceTypes = new ArrayList();

  /**
   * @param contents the instance data, for parseInstanceData()
   * @param mdVer metadata version of the instance types
   */
  public CmdbInstanceDataParser(String contents, String mdVer)
  {
    m_contents = contents;
    m_mdVer = mdVer;
  }

  public void parseInstanceData() throws SAXException, IOException
  {
    parseInstanceData(new InputSource(new StringReader(m_contents)));
  }

  public void parseInstanceData(InputSource src) throws SAXException, IOException
  {
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // External general and parameter entities are disabled and the external DTD is not loaded,
      // so parsing does not read outside files or URLs named in the document.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      m_root = dbf.newDocumentBuilder().parse(src).getDocumentElement();
    }
    catch (ParserConfigurationException e)
    {
      throw new SAXException(e.getMessage(), e);
    }
    // The root must be named CmdbInstanceData; any other document is rejected before instance
    // types are read, though m_root is already set by then.
    if (!"CmdbInstanceData".equals(m_root.getNodeName()))
      throw new SAXException("CMDB instance data must begin with CmdbInstanceData, not " + m_root.getNodeName());

    // getElementsByTagName searches all descendants, so InstanceType elements at any depth are
    // read, in document order.
    NodeList types = m_root.getElementsByTagName("InstanceType");
    for (int i = 0; i < types.getLength(); i++)
    {
      Element type = (Element) types.item(i);
      // A missing PACKAGE, NAME or MODEL attribute reaches Instances as an empty string, not null,
      // because DOM getAttribute returns empty for absent attributes.
      Instances its = new Instances(type.getAttribute("PACKAGE"), type.getAttribute("NAME"),
                                    type.getAttribute("MODEL"), m_mdVer);
      NodeList instances = type.getElementsByTagName("Instance");
      for (int j = 0; j < instances.getLength(); j++)
      {
        Instance instance = new Instance();
        NodeList attrs = ((Element) instances.item(j)).getElementsByTagName("Attr");
        for (int k = 0; k < attrs.getLength(); k++)
        {
          Element attr = (Element) attrs.item(k);
          // getTextContent joins all text below the Attr element, and a repeated NAME goes to
          // setAttribute twice, in document order.
          instance.setAttribute(attr.getAttribute("NAME"), attr.getTextContent());
        }
        its.add(instance);
      }
      m_instanceTypes.add(its);
    }
  }

  /**
   * @return an ArrayList of Instances, one per InstanceType element
   */
  public Object getInstanceTypes()
  {
    return m_instanceTypes;
  }

  private String attr(String name)
  {
    // Before parsing there is no root, so the empty string stands in and maps to null like an
    // absent attribute. An attribute that is present but empty also reads as null.
    String value = m_root == null ? "" : m_root.getAttribute(name);
    return value.length() == 0 ? null : value;
  }

  public String getTargetName()
  {
    return attr("TARGET_NAME");
  }

  public String getTargetType()
  {
    return attr("TARGET_TYPE");
  }

  public String getCollectionGroupName()
  {
    return attr("COLLECTION_GROUP");
  }

  public String getHostName()
  {
    return attr("HOST_NAME");
  }

  public String getInstallLocation()
  {
    return attr("INSTALL_LOCATION");
  }

  public String getConfigLocation()
  {
    return attr("CONFIG_LOCATION");
  }

  public String getOrgId()
  {
    return attr("ORG_ID");
  }

  public String getCollectionTS()
  {
    return attr("COLLECTION_TIMESTAMP");
  }

  public String getTimezone()
  {
    return attr("TIMEZONE");
  }
}
