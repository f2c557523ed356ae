package oracle.sysman.ccr.gcharvester.targettype.convergence;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterMetadata;

/**
 * Description of a converged target type: its snapshot metadata and how its OCM target is named,
 * placed and identified. The defaults keep the repository's values; subclasses override them.
 */
public abstract class ConvergedTargetTypeInfo
{
  private String m_targetType;

  public ConvergedTargetTypeInfo(String targetType)
  {
    m_targetType = targetType;
  }

  /** A new, changeable list of the type's snapshot metadata. */
  public List getHarvesterSnapshotMDs(Connection conn) throws HarvesterException
  {
    return HarvesterMetadata.getBuiltInSnapshotMDs(m_targetType);
  }

  public String getTargetName(String name, String alias, Connection conn)
    throws HarvesterException
  {
    return name;
  }

  /** null: the target has no unique id */
  public String getUniqueId(String name, Connection conn) throws HarvesterException
  {
    return null;
  }

  public boolean hasFakeOracleHome(Connection conn) throws HarvesterException
  {
    return false;
  }

  public boolean hasFakeHost(Connection conn) throws HarvesterException
  {
    return false;
  }

  public boolean isProxyForced()
  {
    return false;
  }

  public String getOracleHome(String name, String currentHome, Connection conn)
    throws HarvesterException
  {
    return currentHome;
  }

  public String getHostName(String name, String currentHost, Connection conn)
    throws HarvesterException
  {
    return currentHost;
  }

  /**
   * Properties of the OCM target; the arguments are the repository name, OCM name, OCM type,
   * home, host and unique id. null: none.
   */
  public Map getTargetProperties(String name, String ocmName, String ocmTargetType, String home,
                                 String host, String uniqueId, Connection conn)
    throws HarvesterException
  {
    return null;
  }
}
