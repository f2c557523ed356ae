/*
 * Builds a table layout from one TableDescriptor element. The table name and the CMDB attributes
 * are copied as read, and each ColumnDescriptor element under it becomes a ColumnDescriptor in
 * document order. An absent attribute reads as an empty string under DOM rules, and the
 * configuration-item check depends on that.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * &lt;TableDescriptor TABLE_NAME="t" [CMDB_PACKAGE="p" CMDB_TYPE="t" CMDB_MODEL="m"]&gt; with its
 * ColumnDescriptor elements in column order. A CMDB_TYPE makes it a CMDB configuration item.
 */
public class TableDescriptor implements Serializable
{
  private String m_tableName;

  private String m_cmdbPackage;

  private String m_cmdbType;

  private String m_cmdbModel;

  private Vector m_colDescs = new Vector();

  public TableDescriptor(Element elem)
  {
    m_tableName = elem.getAttribute("TABLE_NAME");
    m_cmdbPackage = elem.getAttribute("CMDB_PACKAGE");
    m_cmdbType = elem.getAttribute("CMDB_TYPE");
    m_cmdbModel = elem.getAttribute("CMDB_MODEL");
    // getElementsByTagName searches all descendants, not just direct children, so ColumnDescriptor
    // elements nested deeper are collected too.
    NodeList cols = elem.getElementsByTagName("ColumnDescriptor");
    for (int i = 0; i < cols.getLength(); i++)
      m_colDescs.add(new ColumnDescriptor((Element) cols.item(i)));
  }

  public String getTableName()
  {
    return m_tableName;
  }

  public boolean isCmdbConfigurationItem()
  {
    return m_cmdbType.length() > 0;
  }

  public String getCmdbPackageName()
  {
    return m_cmdbPackage;
  }

  public String getCmdbTypeName()
  {
    return m_cmdbType;
  }

  public String getCmdbModelType()
  {
    return m_cmdbModel;
  }

  public Vector getColDescs()
  {
    return m_colDescs;
  }
}
