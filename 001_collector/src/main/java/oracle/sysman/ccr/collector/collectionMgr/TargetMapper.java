package oracle.sysman.ccr.collector.collectionMgr;

/**
 * Maps an imported target to the target it uploads as.
 */
public interface TargetMapper
{
  /**
   * @param target name, type, host, install location, config home and org id
   * @return guid, name, type, host, install location, config home and org id, or null to keep the
   *         target as given
   */
  String[] map(String[] target);
}
