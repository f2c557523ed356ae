/*
 * Stand-in for the repository library's statement helper, which can't be had.
 */
package oracle.sysman.eml.ecm.track;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Runs one statement against the repository with rows of bind values.
 */
public class TrackUtilities
{
  /** Result type code: column read as String. */
  public static final int TYPE_STRING = 1;
  /** Result type code: numeric column read as Integer. */
  public static final int TYPE_NUMBER = 2;
  /** Result type code: column read as Timestamp. */
  public static final int TYPE_TIMESTAMP = 4;

  /**
   * Executes sql once per row of bindRows (once with no binds when bindRows is null or empty).
   * Bind values are set by position from each row, whatever bindTypes says; :name binds are
   * positional too. A query returns its rows as Object[], one element per entry of resultTypes
   * (1 String, 2 Integer, 4 Timestamp, any other code String), or null when no row came back.
   * A DML statement (isDml) returns null. bindTypes and resultSizes are not needed by JDBC here.
   */
  public static ArrayList executePreparedStatement(OracleConnection conn, String sql,
                                                   int[] bindTypes, ArrayList bindRows,
                                                   int[] resultTypes, int[] resultSizes,
                                                   boolean isDml)
    throws Exception
  {
    ArrayList result = new ArrayList();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.prepareStatement(sql);
      int runs = (bindRows == null || bindRows.isEmpty()) ? 1 : bindRows.size();
      for (int r = 0; r < runs; r++)
      {
        if (bindRows != null && !bindRows.isEmpty())
        {
          Object[] row = (Object[]) bindRows.get(r);
          for (int i = 0; i < row.length; i++)
          {
            if (row[i] == null)
              stmt.setNull(i + 1, Types.VARCHAR);
            else
              stmt.setObject(i + 1, row[i]);
          }
        }
        if (isDml)
        {
          stmt.executeUpdate();
          continue;
        }
        rs = stmt.executeQuery();
        int cols = resultTypes != null ? resultTypes.length : rs.getMetaData().getColumnCount();
        while (rs.next())
        {
          Object[] values = new Object[cols];
          for (int c = 0; c < cols; c++)
          {
            int type = resultTypes != null ? resultTypes[c] : TYPE_STRING;
            if (type == TYPE_NUMBER)
            {
              BigDecimal n = rs.getBigDecimal(c + 1);
              values[c] = n == null ? null : Integer.valueOf(n.intValue());
            }
            else if (type == TYPE_TIMESTAMP)
              values[c] = rs.getTimestamp(c + 1);
            else
              values[c] = rs.getString(c + 1);
          }
          result.add(values);
        }
        JDBCUtil.close(null, rs);
        rs = null;
      }
    }
    finally
    {
      JDBCUtil.close(stmt, rs);
    }
    return result.isEmpty() ? null : result;
  }
}
