/*
 * Reads one column's settings from a DOM element once, at construction, and keeps them unchanged
 * afterwards.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * &lt;ColumnDescriptor NAME="c" ENABLED="FALSE" LONG_TEXT="TRUE" READ_FROM_FILE="TRUE"/&gt;: one
 * column of a metric table, enabled unless ENABLED="FALSE".
 */
public class ColumnDescriptor implements Serializable
{
  private String m_name;

  private boolean m_enabled;

  private boolean m_longText;

  private boolean m_readFromFile;

  public ColumnDescriptor(Element elem)
  {
    m_name = elem.getAttribute("NAME");
    // getAttribute returns an empty string for a missing attribute, so enabled defaults to true
    // and the two flags below default to false. Matching ignores case, so "false" also disables
    // the column.
    m_enabled = !"FALSE".equalsIgnoreCase(elem.getAttribute("ENABLED"));
    m_longText = "TRUE".equalsIgnoreCase(elem.getAttribute("LONG_TEXT"));
    m_readFromFile = "TRUE".equalsIgnoreCase(elem.getAttribute("READ_FROM_FILE"));
  }

  public String getColumnName()
  {
    return m_name;
  }

  public boolean isEnabled()
  {
    return m_enabled;
  }

  public boolean isLongText()
  {
    return m_longText;
  }

  public boolean isToBeReadFromFile()
  {
    return m_readFromFile;
  }
}
