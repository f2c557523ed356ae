/*
 * Parses product.xml and fixlist.xml from an installation directory with SAX, with external
 * entities and external DTD loading turned off. Each method lets an anonymous handler build its
 * result during parse and then returns that result. Both methods are synchronized on the class
 * because the handlers write to shared static fields. Any exception, including a missing file, is
 * printed and turned into a null result.
 */
package oracle.sysman.core.oh.patch.coherence;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads product.xml and fixlist.xml with SAX. Results go into static fields that are reset on each
 * call, so a file without the expected root element returns null.
 */
public class CoherenceXmlParser {
    /**
     * Written by the product handler during parse and read only after parse returns.
     */
    static Product product = null;
    /**
     * Written by the fix-list handler during parse and read only after parse returns.
     */
    static List<BugEntry> fixList = null;
    
    final static String FIXLIST = "fix-list";
    final static String BUG = "bug";
    final static String INTNUMBER = "int-number";
    final static String NUM = "number";
    final static String DESCRIPTION = "description";
    final static String PRODUCT = "product";
    final static String NAME = "name";
    final static String VALUE = "value";
    final static String VERSION = "version";
    
    public static synchronized Product parseProduct(String installationDir) {
		product = null;
		String aruCohName = "Oracle Coherence";
		try {
			// Get direct access to the parser.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities or DTDs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();

			// Define an event handler for the parser to use.
			DefaultHandler handler = new DefaultHandler() {
                StringBuffer buffer = new StringBuffer();
				public void startElement(String namespaceURI, String localName,
						String qName, Attributes atts) throws SAXException {
					// Name and version elements are expected inside product; seen earlier, product
					// is null, and the resulting exception makes the method return null.
					if (qName.equals(PRODUCT)) 
					{
						product = new Product();
						product.aruProductName = aruCohName;
					} 
					else if (qName.equals(NAME)) 
					{
					    // Values come from the value attribute, not element text; a missing
					    // attribute gives null.
					    product.productName = atts.getValue(VALUE);
					} 
					else if (qName.equals(VERSION)) 
					{
						product.productVersion = atts.getValue(VALUE);
						// The ARU version copies the plain version; a later version element
						// overwrites both.
						product.aruProductVersion = product.productVersion;
					} 
				}

				public void endElement(String uri, String localName,
						String qName) throws SAXException {
				}

				public void characters(char[] ch, int start, int length) {
				    // Keep only the latest character chunk in the buffer.
					buffer.setLength(0);
					this.buffer.append(ch, start, length);
				}
			};

            // The directory is joined with the platform separator, so "home" gives
            // "home/product.xml" on a system whose separator is "/".
            File productXmlFile = new File(installationDir + System.getProperty("file.separator") + "product.xml");
            parser.parse(productXmlFile, handler);
			return product;
		} catch (Exception e) {
			e.printStackTrace();
			// Missing files, parse errors and exceptions thrown by the handler all end here.
			return null;
		}
	}
    
    public static synchronized List<BugEntry> parseFixList(String installationDir) {
		fixList = null;
		try {
			// Get direct access to the parser.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities or DTDs.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();

			DefaultHandler handler = new DefaultHandler() {
				BugEntry bug = null;
                StringBuffer buffer = new StringBuffer();
				public void startElement(String uri, String localName,
						String qName, Attributes atts) throws SAXException {
					// Clearing on every start drops text seen before a nested element, so
					// int-number and description hold only their own text.
					buffer.setLength(0);

					if (qName.equals(FIXLIST)) 
					{
						// A second fix-list element would replace the list and discard the bugs
						// gathered so far.
						fixList = new ArrayList();
					} 
					else if (qName.equals(BUG)) 
					{
					    bug = new BugEntry();
					    // The bug number comes from the number attribute; int-number and
					    // description come from the text of child elements.
					    bug.number = atts.getValue(NUM);
					} 
				}

				public void endElement(String uri, String localName,
						String qName) throws SAXException {
					
                    if (qName.equals(BUG)) {
                        // This needs an enclosing fix-list; without one, fixList is null and the
                        // exception leads to a null return.
                        fixList.add(bug);
                      } else if (qName.equals(INTNUMBER)) {
                        // Holds all text chunks seen since the element opened.
                        bug.intNumber = buffer.toString();
                      } else if (qName.equals(DESCRIPTION)) {
                        bug.description = buffer.toString();
                      }
					
				}

				public void characters(char[] ch, int start, int length) {
					buffer.append(ch, start, length);
				}
			};

            File fixListXmlFile = new File(installationDir + System.getProperty("file.separator") + "fixlist.xml");
            parser.parse(fixListXmlFile, handler);
			// Null if no fix-list element appeared, and an empty list if it held no bugs.
			return fixList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
