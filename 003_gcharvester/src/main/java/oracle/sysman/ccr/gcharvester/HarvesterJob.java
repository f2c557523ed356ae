package oracle.sysman.ccr.gcharvester;

import javax.servlet.ServletContext;

import oracle.jdbc.OracleConnection;

/**
 * The harvester job as the management server's job system runs it: once per period, on a
 * repository connection. Returns a HarvesterJobUtils.JobResultStatus code.
 */
public class HarvesterJob
{
  public static int run(OracleConnection conn, ServletContext servletContext)
    throws HarvesterException
  {
    // Targets are built for upload through GC contexts
    System.setProperty("oracle.sysman.ccr.gcMode", "true");
    return HarvesterJobUtils.performOCMCollections(conn, servletContext);
  }
}
