/*
 * Stand-in for the server's JDBC helper library, which can't be had.
 */
package oracle.sysman.util.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Quiet closing of JDBC resources; null arguments are skipped.
 */
public class JDBCUtil
{
  public static void close(Statement stmt)
  {
    close(stmt, null);
  }

  public static void close(Statement stmt, ResultSet rs)
  {
    try
    {
      if (rs != null)
        rs.close();
    }
    catch (SQLException e)
    {
      // nothing more can be done with it
    }
    try
    {
      if (stmt != null)
        stmt.close();
    }
    catch (SQLException e)
    {
      // nothing more can be done with it
    }
  }
}
