package oracle.sysman.da.utils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * XmlUtils: XML reading, XPath and XSL helpers of the Diagnostic Assistant.
 */
public class XmlUtils {

    /**
     * The text of the elements an XPath selects from a file, keyed by element name
     * and its number among elements of that name (e.g. toolArgs1, version2).
     * @param namesPerRecord how many element names make one record (all are kept)
     */
    public static Map getXpathMapKey(String fileName, String xpath, int namesPerRecord)
        throws IOException {
        Document doc = parse(fileName);
        Map map = new LinkedHashMap();
        Map counts = new Hashtable();
        try {
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                .evaluate(xpath, doc, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                String name = nodes.item(i).getNodeName();
                Integer n = (Integer) counts.get(name);
                n = Integer.valueOf(n == null ? 1 : n.intValue() + 1);
                counts.put(name, n);
                map.put(name + n, nodes.item(i).getTextContent().trim());
            }
        } catch (javax.xml.xpath.XPathExpressionException e) {
            throw new IOException("Bad xpath " + xpath + ": " + e.getMessage());
        }
        return map;
    }

    public static void dumpHashTable(Hashtable h) {
        dumpHashTable(h, "");
    }

    public static void dumpHashTable(Hashtable h, String title) {
        if (h == null)
            return;
        System.out.println("--- " + title + " (" + h.size() + ")");
        for (Enumeration e = h.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            System.out.println("    " + key + "=" + h.get(key));
        }
    }

    /**
     * The entries of a table as key=value texts (an environment array).
     */
    public static String[] hashTableToArray(Hashtable h) {
        String[] arr = new String[h.size()];
        int i = 0;
        for (Enumeration e = h.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            arr[i++] = key + "=" + h.get(key);
        }
        return arr;
    }

    /**
     * Transforms an XML text with an XSL file; on a failure the message is returned.
     */
    public static String xslStrings(String xml, String xslFile) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(new File(xslFile)));
            StringWriter out = new StringWriter();
            t.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            return "ERROR: XSL transform with " + xslFile + " failed: " + e.getMessage();
        }
    }

    /**
     * The attributes of each element of a name as element.attribute=value texts
     * (e.g. domain.location=/path).
     */
    public static List getElementAttributes(String fileName, String elementName) {
        List list = new ArrayList();
        Document doc = getDomDocument(fileName);
        if (doc == null)
            return list;
        NodeList nodes = doc.getElementsByTagName(elementName);
        for (int i = 0; i < nodes.getLength(); i++) {
            NamedNodeMap attrs = nodes.item(i).getAttributes();
            for (int j = 0; j < attrs.getLength(); j++)
                list.add(elementName + "." + attrs.item(j).getNodeName() + "=" + attrs.item(j).getNodeValue());
        }
        return list;
    }

    /**
     * The parsed document, or null when the file cannot be read or parsed.
     */
    public static Document getDomDocument(String fileName) {
        try {
            return parse(fileName);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Properties of the Target elements of an OCM targets document:
     * TARGET.n.TYPE, TARGET.n.NAME and TARGET.n.&lt;Property NAME&gt; = VALUE, n from 1.
     */
    public static Map getTargetsPropertiesFromXml(Document doc) {
        Map map = new LinkedHashMap();
        NodeList targets = doc.getElementsByTagName("Target");
        for (int i = 0; i < targets.getLength(); i++) {
            Element t = (Element) targets.item(i);
            String prefix = "TARGET." + (i + 1) + ".";
            map.put(prefix + "TYPE", t.getAttribute("TYPE"));
            map.put(prefix + "NAME", t.getAttribute("NAME"));
            NodeList props = t.getElementsByTagName("Property");
            for (int j = 0; j < props.getLength(); j++) {
                Element p = (Element) props.item(j);
                map.put(prefix + p.getAttribute("NAME"), p.getAttribute("VALUE"));
            }
        }
        return map;
    }

    private static Document parse(String fileName) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new IOException(e.getMessage());
        } catch (org.xml.sax.SAXException e) {
            throw new IOException("Cannot parse " + fileName + ": " + e.getMessage());
        }
    }
}
