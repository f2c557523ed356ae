package oracle.sysman.ccr.gcharvester;

/**
 * An OCM metric collected by one repository query.
 */
public class HarvesterOCMMetricMD
{
  private QueryInfo m_queryInfo;

  public HarvesterOCMMetricMD(QueryInfo queryInfo)
  {
    m_queryInfo = queryInfo;
  }

  public QueryInfo getQueryInfo()
  {
    return m_queryInfo;
  }
}
