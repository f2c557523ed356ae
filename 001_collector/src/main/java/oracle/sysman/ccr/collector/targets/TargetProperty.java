package oracle.sysman.ccr.collector.targets;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import oracle.sysman.ccr.util.XMLOps;
import oracle.sysman.da.security.Crypt;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 
 * This an object/data holder class  to store property tag info corresponding to TARGET tag 
 * in targets.xml
 * 
 * 
 */
public class TargetProperty
{
  /**
   * Stays null when a parsed PROPERTY has no NAME attribute.
   */
  private String m_strName = null;
  /**
   * Stays empty when a parsed PROPERTY has no VALUE attribute.
   */
  private String m_strValue = "";

  private boolean m_bDynamic = false; // See <PROPERTY> doc in Targets.dtd 

  // Map to convert Strings: TRUE, FALSE, NA to  their corresponding integer values held in m_nEncrypted
  private static HashMap m_hashEncryptValueMap = null;
  
  /** Integer public value for ENCRYPTED attribute in targets.xml */
  public static final int ENCRYPT_FALSE = 0;
 
  /** Integer public value for ENCRYPTED attribute in targets.xml */
  public static final int ENCRYPT_TRUE = 1;
 
  /** Integer public value for ENCRYPTED attribute in targets.xml */    
  public static final int ENCRYPT_NOT_APPLICABLE = 2;
  
  /**
   * Used when the ENCRYPTED attribute is absent, so such properties are never decrypted.
   */
  private int m_nEncrypted = ENCRYPT_NOT_APPLICABLE;
  
  private static final String ATTR_VALUE = "VALUE";
  private static final String ATTR_NAME = "NAME";
  private static final String ATTR_ENCRYPTED = "ENCRYPTED";
  private static final String ATTR_IS_DYNAMIC = "IS_DYNAMIC";
  
  /** Actual String value for Special attribute ATTR_ENCRYPTED in targets.xml */
  private static final String ENCRYPT_TRUE_STR = "TRUE";
 
  /** Actual String value for Special attribute ATTR_ENCRYPTED in targets.xml */
  private static final String ENCRYPT_FALSE_STR = "FALSE";
 
  /** Actual String value for Special attribute ATTR_ENCRYPTED in targets.xml */  
  private static final String ENCRYPT_NA_STR = "NA";

  public static final String PROPERTY = "Property";

  private static boolean gridAgentMode = false;

  // Key used to decrypt encrypted values from targets.xml.
  private static String m_encryptionKey = null;

  
  /**
   * This map drives both parsing and toXML's reverse lookup. Each integer must come from exactly
   * one string, or toXML could emit a different spelling than was read.
   */
  static
  {
    m_hashEncryptValueMap = new HashMap();
    
    m_hashEncryptValueMap.put(ENCRYPT_FALSE_STR, new Integer(ENCRYPT_FALSE));
    m_hashEncryptValueMap.put(ENCRYPT_TRUE_STR, new Integer(ENCRYPT_TRUE));
    m_hashEncryptValueMap.put(ENCRYPT_NA_STR, new Integer(ENCRYPT_NOT_APPLICABLE));
  }
  
  /**
   * Constructs a property from explicitly specified name-value pair. 
   * @param strName Name of this the property.
   * @param strValue Value of this the property.
   */
  public TargetProperty(String strName, String strValue)
  {
    m_strName = strName;
    m_strValue = strValue;
  }
  
  /**
   * Constructs a Property object that is copied from the specifed Property
   * @param source The Property to copy 
   */
  public  TargetProperty(final TargetProperty source)
  {
    m_strName = source.m_strName;
    m_strValue = source.m_strValue;
    m_bDynamic = source.m_bDynamic;

    m_nEncrypted = source.m_nEncrypted;
  }

  /**
   * Constructs a Property object from the specifed SAX Attributes.
   * @param Attributes The attributes for this Property
   * @throws SAXException if an attribute is unknown or the ENCRYPTED value is unexpected.
   */
  public TargetProperty(Attributes Attributes) throws SAXException {

    String strAttrVal = null;
    for (int i = 0; i < Attributes.getLength(); i++)
    {
        String attrName = Attributes.getQName(i);
        if (attrName.equalsIgnoreCase(ATTR_NAME)) {
            m_strName = Attributes.getValue(i);
        }
        else if (attrName.equalsIgnoreCase(ATTR_VALUE)) {
            m_strValue = Attributes.getValue(i);
        }
        else if (attrName.equalsIgnoreCase(ATTR_IS_DYNAMIC)) {
            // Any value other than "true" in any case, including "yes" or "1", gives false.
            m_bDynamic = Attributes.getValue(i).equalsIgnoreCase("true");
        }        
        else if (attrName.equalsIgnoreCase(ATTR_ENCRYPTED))
        {
            // Upper-cased before the lookup, so "true", "True" and "TRUE" all give ENCRYPT_TRUE.
            strAttrVal = Attributes.getValue(i).toUpperCase();
            
            Integer integerEncryptVal = (Integer)m_hashEncryptValueMap.get(strAttrVal);
            
            if(integerEncryptVal == null)
            {
                throw new SAXException("Unexpected value to ENCRYPTION property.");        
            }
            
            m_nEncrypted = integerEncryptVal.intValue();       
        }
        else{
            // Attribute names are matched ignoring case. Any other attribute rejects the whole
            // element.
            throw new SAXException("Unknown Target attribute (" + attrName + ") encountered.");            
        }
    }    

  }

  /**
   * Just decrypt the value of the property.
   * @param encryptedValue
   */
  private String decryptValue(String encryptedValue){

      byte[] encryptedBytes = null;
      Crypt crypter = new Crypt();

      encryptedBytes = Crypt.asciiStringToByteArray(encryptedValue);
      // The key string is turned into bytes with the platform default charset.
      byte[] decryptedBytes = crypter.decryptAsByteArray(encryptedBytes, m_encryptionKey.getBytes());
      // The bytes are decoded with the default charset. trim drops leading and trailing characters
      // up to U+0020.
      String valueDecrypted = new String(decryptedBytes).trim();

      return valueDecrypted;
  }

  /**
   * Compares name, value, dynamic nature and encryption state.
   * @See java.lang.Object#equals
   */
  public boolean equals(TargetProperty obj)
  {
    boolean bEquals = false;
    
    if (obj != null)
    {
      if (obj == this)
      {
        bEquals = true;
      }
      else
      {
        // A property with a null name or value never equals another one; it matches only itself
        // through the identity check above.
        if (m_strName != null && m_strName.equals(obj.m_strName)
            && m_strValue != null && m_strValue.equals(obj.m_strValue)
            && m_bDynamic == obj.m_bDynamic 
            && m_nEncrypted == obj.m_nEncrypted)
        {
          bEquals = true;
        }
      }
    }

    return bEquals;
  }

  /**
   * @See java.lang.Object#equals
   */
  public boolean equals(Object obj)
  {
    return obj instanceof TargetProperty && equals((TargetProperty)obj);
  }

  /**
   * @See java.lang.Object#hashCode
   */
  public int hashCode()
  {
    return (m_strName == null ? 0 : m_strName.hashCode()) * 31
        + (m_strValue == null ? 0 : m_strValue.hashCode());
  }

  /**
   * Get the name of this property.
   * @return This property's name.
   */
  public final String getName()
  {
    return m_strName;
  }

  /**
   * Get the value of this property.
   * @return This property's value.
   */
  public final String getValue()
  {
      // If this is an encrypted property, and the agent is running in Grid mode ...
      if (m_nEncrypted == ENCRYPT_TRUE && gridAgentMode)
          return  decryptValue(m_strValue);
      
      // Encrypted properties come back in their stored form when not in grid mode.
      return m_strValue;
  }

  /**
   * Get the dynamic nature of this property. See <PROPERTY> doc in Targets.dtd
   * @return This property's dynamic nature.
   */
  public final boolean isDynamic()
  {
    return m_bDynamic;
  }

  /**
   * Is this property a encrypted property?
   * @return 
   */
  public final int isEncrypted()
  {
    // Returns one of the ENCRYPT_* constants, not a flag.
    return m_nEncrypted;
  }


  /**
   * Get this property as an XML representation.
   * @return This property's XML representation.
   * 
   * <pre>
   *        &lt;Property
   *              NAME=&quot;OracleHome&quot;
   *              VALUE=&quot;/path/to/db_1&quot;
   *              IS_DYNAMIC=&quot;false&quot;
   *              ENCRYPTED=&quot;NA&quot;
   *     /&gt;
   * </pre>
   */
  public StringBuffer toXML()
  {
    StringBuffer sbuf = new StringBuffer();

    sbuf.append("<" + PROPERTY + " ");

    sbuf.append(XMLOps.makeNVPair(ATTR_NAME, m_strName));
    sbuf.append(XMLOps.makeNVPair(ATTR_VALUE, m_strValue));
    sbuf.append(XMLOps.makeNVPair(ATTR_IS_DYNAMIC, String.valueOf(m_bDynamic)));
    
    Set encryptValueSet = m_hashEncryptValueMap.keySet();
    Iterator e = encryptValueSet.iterator();
    
    // ENCRYPTED attribute value is stored in m_nEncrypted as it's int representation.We need to
    // convert to the it's string representation while emitting for target.xml. So,searching
    // and outputting the String value, TRUE, FALSE or NA at the time of XML creation.
  
    String attrVal = null;
    int nVal = 0;
    
    // HashMap order is unspecified, so the match depends on the values being unique. m_nEncrypted
    // only ever holds a value from this map, so one key always matches.
    while(e.hasNext())
    {
      attrVal = (String)e.next();
      nVal = ((Integer)m_hashEncryptValueMap.get(attrVal)).intValue();
      
      if(nVal == m_nEncrypted)
      {
         sbuf.append(XMLOps.makeNVPair(ATTR_ENCRYPTED, attrVal));             
         
         break;
      }
    }
         
    
    sbuf.append("/>");

    // Each property ends with the platform line separator, so concatenated output is one element
    // per line.
    sbuf.append(System.getProperty("line.separator"));

    return sbuf;
  }

}
