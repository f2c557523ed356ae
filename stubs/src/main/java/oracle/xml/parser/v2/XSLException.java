package oracle.xml.parser.v2;

/**
 * Stand-in for the XML parser library's XPath/XSL error (the maker's library, not used here):
 * thrown by XMLElement.selectNodes for a bad XPath expression.
 */
public class XSLException extends Exception {

    public XSLException(String message) {
        super(message);
    }
}
