package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.util.UUID;

/**
 * Makes the ids of CMDB instances.
 */
public class GUID
{
  /**
   * @return a new random id, 32 upper-case hex digits
   */
  public static String generateGuid()
  {
    return UUID.randomUUID().toString().replace("-", "").toUpperCase();
  }
}
