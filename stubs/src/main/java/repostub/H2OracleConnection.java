/*
 * Stand-in for the management repository connection: an H2 database in Oracle mode behind the
 * OracleConnection interface. Each statement goes to H2 as it is, except that :name binds become
 * positional ? binds, an anonymous block of one statement (BEGIN stmt; END;) runs as that statement,
 * and a bind with a column alias in a select list (? name, / ? name FROM) is cast to VARCHAR, as H2
 * cannot type it in a derived table. H2 runs no other PL/SQL blocks (more than one statement,
 * DECLARE) and no (+) joins: it rejects those statements with an SQLException, which the harvester
 * reports as it would a repository error.
 */
package repostub;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;

public class H2OracleConnection implements InvocationHandler
{
  /** Schema script with the tables and views the harvester reads and writes. */
  public static final String SCHEMA = "classpath:/repostub/emrep-h2.sql";

  private static final Pattern s_namedBind = Pattern.compile("(?<![:\\w]):[A-Za-z]\\w*");

  private static final Pattern s_oneStatementBlock =
    Pattern.compile("\\s*BEGIN\\s+([^;]*);\\s*END\\s*;\\s*", Pattern.CASE_INSENSITIVE);

  private static final Pattern s_aliasedBind =
    Pattern.compile("\\?(\\s+\\w+\\s*(,|FROM\\b))", Pattern.CASE_INSENSITIVE);

  private final Connection m_h2;

  private H2OracleConnection(Connection h2)
  {
    m_h2 = h2;
  }

  /**
   * Opens an H2 database given by its JDBC URL in Oracle mode and, when createSchema is true, runs
   * the repository schema script on it.
   */
  public static OracleConnection open(String url, boolean createSchema) throws SQLException
  {
    String u = url.contains("MODE=") ? url : url + ";MODE=Oracle";
    Connection h2 = DriverManager.getConnection(u, "sa", "");
    if (createSchema)
      h2.createStatement().execute("RUNSCRIPT FROM '" + SCHEMA + "'");
    return (OracleConnection) Proxy.newProxyInstance(
      OracleConnection.class.getClassLoader(), new Class[] { OracleConnection.class },
      new H2OracleConnection(h2));
  }

  /**
   * Runs a block of one statement as that statement; outside quoted literals, turns :name binds
   * into ? and casts a bind that has a column alias to VARCHAR.
   */
  static String translate(String sql)
  {
    Matcher block = s_oneStatementBlock.matcher(sql);
    if (block.matches())
      sql = block.group(1);
    StringBuilder out = new StringBuilder();
    String[] parts = sql.split("'", -1);
    for (int i = 0; i < parts.length; i++)
    {
      if (i > 0)
        out.append('\'');
      out.append(i % 2 == 0 ? s_aliasedBind.matcher(s_namedBind.matcher(parts[i]).replaceAll("?"))
                                .replaceAll("CAST(? AS VARCHAR)$1") : parts[i]);
    }
    return out.toString();
  }

  /** NLS_UPPER and NLS_LOWER of the repository, as H2 functions (see the schema script). */
  public static String nlsUpper(String s)
  {
    return s == null ? null : s.toUpperCase();
  }

  public static String nlsLower(String s)
  {
    return s == null ? null : s.toLowerCase();
  }

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    String name = method.getName();
    if (name.equals("unwrap") || name.equals("isWrapperFor"))
      return method.invoke(m_h2, args);
    if ((name.equals("prepareStatement") || name.equals("prepareCall")) && args != null
        && args[0] instanceof String)
      args[0] = translate((String) args[0]);
    try
    {
      Object result = method.invoke(m_h2, args);
      if (name.equals("prepareCall"))
      {
        return Proxy.newProxyInstance(OracleCallableStatement.class.getClassLoader(),
          new Class[] { OracleCallableStatement.class }, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) throws Throwable
            {
              try
              {
                return m.invoke(result, a);
              }
              catch (InvocationTargetException e)
              {
                throw e.getCause();
              }
            }
          });
      }
      return result;
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
  }
}
