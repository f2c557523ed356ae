package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for parsing custom target definitions, adding them as
 * target overrides.
 */
class CustomTargetsXMLParser extends TargetsXMLParser 
{
///////////////////////////////////////////////////////////////////////////////
//  M E M B E R   F I E L D S
///////////////////////////////////////////////////////////////////////////////
  static final String LOCATION_ATTRIBUTE = "LOCATION";
  static final String ORACLE_HOME_TAG = "OracleHome";
  static final String ORACLE_HOMES_TAG = "OracleHomes";

  /**
   * The class object is looked up by name once and cached in customTargetsXMLParserClass, which is
   * also used by any later lookup.
   */
  private static Logger
    s_log = Logger.getInstance( CustomTargetsXMLParser.customTargetsXMLParserClass != null ?
                                CustomTargetsXMLParser.customTargetsXMLParserClass :
                                (customTargetsXMLParserClass = classForName("oracle.sysman.ccr.collector.targets.CustomTargetsXMLParser")));
  /**
   * True from a TARGET start tag to its end tag; used to reject a TARGET nested in another.
   */
  private boolean                                 m_InTarget;
  /**
   * LOCATION of the enclosing OracleHome element, or null outside one. It is also null inside an
   * OracleHome that has no LOCATION attribute.
   */
  private String                                  m_OracleHome;
  private static MessageBundle                    s_bundle
    = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.Targets");


  //-------------------------------------------------------------------------
  // - P U B L I C   M E T H O D S
  //-------------------------------------------------------------------------

  //-------------------------------------------------------------------------
  // - createTarget
  //-------------------------------------------------------------------------
  /**
   * method which creates a target instance for
   * the parser
   */
  public Target createTarget(Attributes attributes) throws SAXException
  {
    // Builds a plain override with no home; startElement builds and registers its own targets
    // instead of calling this.
    return new CustomTarget(attributes);
  }
  //-------------------------------------------------------------------------
  // - endDocument
  //-------------------------------------------------------------------------
  /**
   * Receive notification of the end of the document.
   * <p>
   * This method is invoked by the SAX parser after parsing the 
   * document. 
   *
   * @exception org.xml.sax.SAXException Any SAX exception.  May be
   *                                     implemented by sub-class to
   *                                     do additional checking.
   */
  public void endDocument() throws SAXException
  {
    if (s_log.isEnabledFor(Logger.INFO))
    {
      s_log.info(TargetsMsgID.ENDING_PARSE_OF_CUSTOM_TARGETS);
    }
  }

  //-------------------------------------------------------------------------
  // - endElement
  //-------------------------------------------------------------------------
  /**
   * Receive notification of the end of an element by resetting
   * some internal state
   */
  public void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    // Tags are matched case-insensitively on the qualified name, as in startElement. Clearing the
    // state here lets a following sibling element start without tripping the nesting checks.
    if (qName.equalsIgnoreCase(ORACLE_HOME_TAG))
    {
      m_OracleHome = null;
    }
    else if (qName.equalsIgnoreCase("TARGET"))
    {
      m_InTarget = false;
    }
  }

  //-------------------------------------------------------------------------
  // - startDocument
  //-------------------------------------------------------------------------
  /**
   * Receive notification of the beginning of the document.
   * <p>
   * This method is invoked by the SAX parser before parsing the 
   * document. 
   *
   * @exception org.xml.sax.SAXException Any SAX exception.  May be
   *                                     implemented by sub-class to
   *                                     do additional checking.
   */
  public void startDocument() throws SAXException
  {
    if (s_log.isEnabledFor(Logger.INFO))
    {
      s_log.info(TargetsMsgID.STARTING_PARSE_OF_CUSTOM_TARGETS);
    }
  }

  //-------------------------------------------------------------------------
  // - startElement
  //-------------------------------------------------------------------------
  /**
   * Receive notification of the start of an element, tracking the
   * enclosing Oracle Home and registering target overrides
   *
   * @param namespaceURI The Namespace URI, or the empty string if the 
   *        element has no Namespace URI or if Namespace processing is 
   *        not being performed.
   * @param localName The local name (without prefix), or the empty 
   *        string if Namespace processing is not being performed.
   * @param qualifiedName The qualified name (with prefix), or the empty 
   *        string if qualified names are not available.
   * @param attributes The attributes attached to the element.  If 
   *        there are no attributes, it shall be an empty Attributes object.
   *
   * @exception org.xml.sax.SAXException Any SAX exception.
   */
  public void startElement(String namespaceURI, String 
                           localName, String qualifiedName,
                           Attributes attributes) throws SAXException
  {
    // Fetched for every element, though it is only used for TARGET.
    TargetManager tm = TargetManager.getInstance();

    if (qualifiedName.equalsIgnoreCase(ORACLE_HOME_TAG))
    {
      // An OracleHome inside another is rejected. An outer OracleHome without LOCATION leaves this
      // null, so a nested one is not caught.
      if (m_OracleHome != null)
      {
        throw new SAXException(s_bundle.getMessage(
          TargetsMsgID.NESTED_ORACLE_HOME_ELEMENT_ERR,
          false));
      }
      m_OracleHome = attributes.getValue(LOCATION_ATTRIBUTE);
    }
    else if (qualifiedName.equalsIgnoreCase("TARGET"))
    {
    
      if (m_InTarget)
      {
        throw new SAXException(s_bundle.getMessage(
          TargetsMsgID.NESTED_TARGET_ELEMENT_ERR,
          false));
      }
    
      m_InTarget = true;
      
      // With no home location, the target is registered as a normal override. With one, it carries
      // that location and no order.
      if (m_OracleHome == null)
      {
        tm.overrideTarget(new CustomTarget(attributes));
      }
      else
      {
        tm.overrideTarget(new CustomTarget(attributes, m_OracleHome, null));
      } 
    }
  }
///////////////////////////////////////////////////////////////////////////////
//  C L A S S   L O O K U P
///////////////////////////////////////////////////////////////////////////////
  static Class customTargetsXMLParserClass;
  
  /**
   * Wraps the checked ClassNotFoundException so the lookup can run in a field initialiser. A
   * missing class surfaces as NoClassDefFoundError.
   */
  static Class classForName( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch( ClassNotFoundException e )
    {
      throw new java.lang.NoClassDefFoundError( e.getMessage() );
    }
  }
}
