package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;

/**
 * One row of a metric, its values in column order.
 */
public class ValueRow implements Serializable
{
  private String[] m_values;

  public ValueRow(String[] values)
  {
    m_values = values;
  }

  /**
   * A column the row does not have reads as null.
   */
  public String getValue(int index)
  {
    return index < m_values.length ? m_values[index] : null;
  }

  public void setValue(int index, String value)
  {
    if (index < m_values.length)
      m_values[index] = value;
  }
}
