/*
 * Parses with the JDK's DOM builder, which is not namespace-aware by default, and wraps the
 * document in a proxy whose getDocumentElement gives an XMLElement; any node reached another way
 * is a plain JDK node.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Stand-in for the XML parser library's DOM parser (the maker's library, not used here). It
 * parses with the JDK's DOM builder; the document it hands out gives its document
 * element as an XMLElement, whose selectNodes runs the JDK's XPath.
 */
public class DOMParser {

    private Document m_document = null;

    public DOMParser() {
    }

    public void parse(URL url) throws IOException, SAXException {
        InputStream in = url.openStream();
        try {
            InputSource src = new InputSource(in);
            src.setSystemId(url.toString());
            parse(src);
        } finally {
            in.close();
        }
    }

    public void parse(InputSource src) throws IOException, SAXException {
        try {
            m_document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(src);
        } catch (javax.xml.parsers.ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    public Document getDocument() {
        if (m_document == null)
            return null;
        final Document doc = m_document;
        return (Document) Proxy.newProxyInstance(DOMParser.class.getClassLoader(),
            new Class[] {Document.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    if (m.getName().equals("getDocumentElement") && doc.getDocumentElement() != null)
                        return element(doc.getDocumentElement());
                    return call(doc, m, args);
                }
            });
    }

    private static XMLElement element(final Element elem) {
        return (XMLElement) Proxy.newProxyInstance(DOMParser.class.getClassLoader(),
            new Class[] {XMLElement.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    if (m.getName().equals("selectNodes")) {
                        try {
                            // The namespace resolver argument is ignored, unlike in the library,
                            // so prefixed names in the expression do not resolve.
                            return XPathFactory.newInstance().newXPath()
                                .evaluate((String) args[0], elem, XPathConstants.NODESET);
                        } catch (XPathExpressionException e) {
                            throw new XSLException(e.getMessage());
                        }
                    }
                    return call(elem, m, args);
                }
            });
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
