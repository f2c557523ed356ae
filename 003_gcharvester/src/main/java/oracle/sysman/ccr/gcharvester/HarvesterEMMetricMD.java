package oracle.sysman.ccr.gcharvester;

/**
 * A repository table tracked for a snapshot type and the OCM metrics it feeds.
 */
public class HarvesterEMMetricMD
{
  /** Kind of a table whose changes come from the configuration history. */
  public static final int KIND_HISTORY = 1;
  /** Kind of a table uploaded again when its period has passed. */
  public static final int KIND_PERIODIC = 2;

  private String m_tableName;
  private int m_kind;
  private float m_maxDiffDays;
  private HarvesterOCMMetricMD[] m_ocmMetrics;

  public HarvesterEMMetricMD(String tableName, int kind, float maxDiffDays,
                             HarvesterOCMMetricMD[] ocmMetrics)
  {
    m_tableName = tableName;
    m_kind = kind;
    m_maxDiffDays = maxDiffDays;
    m_ocmMetrics = ocmMetrics;
  }

  public String getTableName()
  {
    return m_tableName;
  }

  public int getKind()
  {
    return m_kind;
  }

  /** Days after which a periodic table is uploaded again even without change. */
  public float getMaxDiffDays()
  {
    return m_maxDiffDays;
  }

  /** May be null. */
  public HarvesterOCMMetricMD[] getOCMMetrics()
  {
    return m_ocmMetrics;
  }
}
