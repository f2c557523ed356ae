package oracle.xml.parser.v2;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the XML parser library's element type (the maker's library, not used here):
 * the document element of a document from DOMParser, with XPath selection.
 */
public interface XMLElement extends Element {

    /**
     * The nodes the XPath expression selects, evaluated with this element as context.
     * The resolver element is taken for the caller's namespace context; the JDK's
     * XPath needs none for plain names.
     */
    NodeList selectNodes(String xpath, Element nsResolver) throws XSLException;
}
