/*
 * Serializable holder for one metric's outcome in a collection: the metric name, its table
 * descriptor, the metric result, and whether it is incremental or in CMDB format. All fields are
 * set once in the constructor and only read through getters afterward.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.Serializable;

import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.metadata.TableDescriptor;

/**
 * What one metric of a collection returned, with the table it goes into.
 */
public class CollectionResult implements Serializable
{
  /**
   * Set for an OCheck collection, whose upload carries the OCheck tags.
   */
  public static boolean s_isOCheckCollection = false;

  /**
   * This name is the key under which a result list stores this result, so a second result with the
   * same name replaces the first.
   */
  private String m_metricName;

  private TableDescriptor m_table;

  private MetricResult m_result;

  private boolean m_incremental;

  private boolean m_cmdbFormat;

  public CollectionResult(String metricName, TableDescriptor table, MetricResult result,
                          boolean incremental, boolean cmdbFormat)
  {
    m_metricName = metricName;
    m_table = table;
    m_result = result;
    m_incremental = incremental;
    m_cmdbFormat = cmdbFormat;
  }

  public String getMetricCollectionName()
  {
    return m_metricName;
  }

  public TableDescriptor getMetricTableDescriptor()
  {
    return m_table;
  }

  public MetricResult getCollectionResult()
  {
    return m_result;
  }

  public boolean isIncrementalMetric()
  {
    return m_incremental;
  }

  public boolean isCmdbFormat()
  {
    return m_cmdbFormat;
  }
}
