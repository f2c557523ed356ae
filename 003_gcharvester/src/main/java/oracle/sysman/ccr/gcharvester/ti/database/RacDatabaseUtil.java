package oracle.sysman.ccr.gcharvester.ti.database;

import java.sql.Connection;

/**
 * OCM names of database targets: a database or cluster database keeps its repository name.
 */
public class RacDatabaseUtil
{
  public static String getRacTargetName(String emTargetName, Connection conn)
  {
    return emTargetName;
  }

  public static String getDBTargetName(String emTargetName, Connection conn)
  {
    return emTargetName;
  }
}
