package oracle.sysman.ccr.gcharvester;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps a repository target type and snapshot type to the OCM target and snapshot types, with the
 * tables tracked for the snapshot.
 */
public class HarvesterSnapshotMD
{
  private String m_harvesterTargetType;
  private String m_harvesterSnapshotType;
  private String m_ocmTargetType;
  private String m_ocmSnapshotType;
  private Map m_emMetrics = new LinkedHashMap();

  public HarvesterSnapshotMD(String harvesterTargetType, String harvesterSnapshotType,
                             String ocmTargetType, String ocmSnapshotType)
  {
    m_harvesterTargetType = harvesterTargetType;
    m_harvesterSnapshotType = harvesterSnapshotType;
    m_ocmTargetType = ocmTargetType;
    m_ocmSnapshotType = ocmSnapshotType;
  }

  public String getHarvesterTargetType()
  {
    return m_harvesterTargetType;
  }

  public String getHarvesterSnapshotType()
  {
    return m_harvesterSnapshotType;
  }

  public String getOCMTargetType()
  {
    return m_ocmTargetType;
  }

  public String getOCMSnapshotType()
  {
    return m_ocmSnapshotType;
  }

  /** A table added again replaces the earlier entry. */
  public void addEMMetricMD(HarvesterEMMetricMD emMetric)
  {
    m_emMetrics.put(emMetric.getTableName(), emMetric);
  }

  /** Names of the tracked tables. */
  public Set getMetricNames()
  {
    return m_emMetrics.keySet();
  }

  /** null for a table not tracked here */
  public HarvesterEMMetricMD getEMMetricMD(String tableName)
  {
    return (HarvesterEMMetricMD) m_emMetrics.get(tableName);
  }
}
