package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;
import java.util.Vector;

/**
 * What a fetchlet collected: its raw output and the rows read from it.
 */
public class MetricResult implements Serializable
{
  private MetricValue m_value;

  private Vector m_rows;

  public MetricResult(MetricValue value, Vector rows)
  {
    m_value = value;
    m_rows = rows;
  }

  public MetricValue getValue()
  {
    return m_value;
  }

  public Vector getValueRows()
  {
    return m_rows;
  }
}
