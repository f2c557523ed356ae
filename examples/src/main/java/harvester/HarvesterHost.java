package harvester;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterJob;

import repostub.H2OracleConnection;

/**
 * Example of the host's part in a harvester run, which the management server's job system plays:
 * open the repository connection, run the harvester job on it and report its result code.
 *
 *   java -DORACLE_HOME=... -DCCR_CONFIG_HOME=... -DINSTANCE_HOME=... harvester.HarvesterHost
 *        jdbc:h2:/tmp/emrep [create]
 *
 * The repository is the H2 stand-in (see repostub.H2OracleConnection); "create" first runs its
 * schema script. Prints "result <code>" (0 success, 1 old management server, 2 OCM disconnected,
 * 3 OCM stopped) or the harvester's error, and exits with the code (4 on error).
 */
public class HarvesterHost
{
  public static void main(String[] args) throws Exception
  {
    OracleConnection conn = H2OracleConnection.open(args[0],
                                                    args.length > 1 && "create".equals(args[1]));
    int result;
    try
    {
      result = HarvesterJob.run(conn, null);
      System.out.println("result " + result);
    }
    catch (HarvesterException e)
    {
      System.out.println("harvester error: " + e.getMessage());
      result = 4;
    }
    finally
    {
      conn.close();
    }
    System.exit(result);
  }
}
