/*
 * Wraps the raw text a fetchlet read; OSCommand stores the command's whole output here.
 */
package oracle.sysman.ccr.collector.fetchlets;

import java.io.Serializable;

/**
 * The raw output a fetchlet read.
 */
public class MetricValue implements Serializable
{
  private String m_contents;

  public MetricValue(String contents)
  {
    m_contents = contents;
  }

  public String getContents()
  {
    return m_contents;
  }
}
