/*
 * Turns one CMDB instance into an upload ROW element. Attributes are kept in the order they were
 * first set, and generateUploadXml writes a new IVID line first, then one line per attribute in
 * the empty-value, CDATA or plain row format from UploadTags, chosen by the value.
 */
package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.sysman.ccr.collector.collectionMgr.UploadTags;
import oracle.sysman.ccr.util.XMLOps;

/**
 * One CMDB instance: its attributes by name, in document order.
 */
public class Instance implements UploadTags
{
  /**
   * Maps attribute name to String value; setting a name again replaces its value but keeps its
   * first position.
   */
  private LinkedHashMap m_attrs = new LinkedHashMap();

  void setAttribute(String name, String value)
  {
    m_attrs.put(name, value);
  }

  /**
   * @return the instance as an upload ROW, with a new IVID
   */
  public String generateUploadXml()
  {
    StringBuffer sb = new StringBuffer("  <ROW>\n");
    // A new GUID is drawn on each call, so two calls for the same instance give different IVIDs.
    ROW_FORMAT.format(new String[] { "IVID", GUID.generateGuid() }, sb, null);
    for (Iterator i = m_attrs.entrySet().iterator(); i.hasNext();)
    {
      Map.Entry e = (Map.Entry) i.next();
      String value = (String) e.getValue();
      if (value.length() == 0)
        ROW_NOVALUE_FORMAT.format(new String[] { (String) e.getKey() }, sb, null);
      else if (XMLOps.hasSpecialChars(value))
        ROW_CDATA_FORMAT.format(new String[] { (String) e.getKey(), value }, sb, null);
      else
        ROW_FORMAT.format(new String[] { (String) e.getKey(), value }, sb, null);
    }
    return sb.append("  </ROW>\n").toString();
  }
}
