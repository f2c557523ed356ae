package oracle.sysman.ccr.gcharvester.ti.common;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.sysman.ccr.gcharvester.HarvesterException;

/**
 * Properties of a harvested OCM target of a non-converged type: the host and home it is known by
 * in the repository, under which a collector on that host reports the same target.
 */
public class HarvesterTargetProperies
{
  public static final String OLD_HOST_PROP = "OLD_HOST";
  public static final String OLD_OH_PROP = "OLD_ORACLE_HOME";

  public static Map getTargetProperties(String emTargetName, String harvesterTargetType,
                                        String ocmTargetName, String ocmTargetType, String home,
                                        String host, String uniqueId, Connection conn)
    throws HarvesterException
  {
    Map props = new HashMap();
    if (host != null)
      props.put(OLD_HOST_PROP, host);
    if (home != null)
      props.put(OLD_OH_PROP, home);
    return props;
  }
}
