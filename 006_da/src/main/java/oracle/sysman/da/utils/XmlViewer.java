package oracle.sysman.da.utils;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
   DESCRIPTION
      Shows an XML file as indented text: one line per element with its attributes
      (name="value") and its own text.
*/

public class XmlViewer
{
  /**
   * @param fileName XML file
   * @param viewType "text" (the only view)
   * @return the text view, or an ERROR line when the file can not be read or parsed
   */
  public StringBuffer getTextView(String fileName, String viewType)
  {
    StringBuffer sb = new StringBuffer();
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName)).getDocumentElement();
      appendElement(sb, root, "");
    } catch (Exception e) {
      sb.append("ERROR: Could not read xml file: " + fileName + " (" + e.getMessage() + ")\n");
    }
    return sb;
  }

  private void appendElement(StringBuffer sb, Element element, String indent)
  {
    sb.append(indent).append(element.getTagName());
    NamedNodeMap attrs = element.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
      sb.append(" ").append(attrs.item(i).getNodeName()).append("=\"").append(attrs.item(i).getNodeValue()).append("\"");
    StringBuffer text = new StringBuffer();
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
      if (children.item(i).getNodeType() == Node.TEXT_NODE || children.item(i).getNodeType() == Node.CDATA_SECTION_NODE)
        text.append(children.item(i).getNodeValue().trim());
    if (text.length() > 0)
      sb.append(": ").append(text);
    sb.append("\n");
    for (int i = 0; i < children.getLength(); i++)
      if (children.item(i) instanceof Element)
        appendElement(sb, (Element) children.item(i), indent + "  ");
  }
}
