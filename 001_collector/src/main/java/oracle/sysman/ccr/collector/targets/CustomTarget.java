package oracle.sysman.ccr.collector.targets;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Represents a target that has been overridden by a custom target
 * definition.
 */
public class CustomTarget extends Target
{
  //-------------------------------------------------------------------------
  // - P U B L I C   M E T H O D S
  //-------------------------------------------------------------------------
    
  /**
   * Constructor: 
   *
   * Creates a Custom Target object for a normal override
   *
   * @param attrlist - attribute list of the target element
   */
  public CustomTarget (Attributes attrlist)
    throws SAXException
  {
    // Passes the element's attributes straight to Target; the parser uses this form for a TARGET
    // that is not inside an OracleHome element.
    super(attrlist);
  }
 /**
   * Constructor: 
   *
   * Creates a Custom Target object for an Oracle Home
   * override
   *
   * @param attrlist - attribute list of the target element
   * @param installLocation - install location specified
   * @param order - order specified
   */
  public CustomTarget (Attributes attrlist, String installLocation,
		       String order)
    throws SAXException
  {
    // Used for a TARGET inside an OracleHome element; the parser passes that home's LOCATION and
    // always a null order.
    super(attrlist, installLocation, order);
  }
  
}
