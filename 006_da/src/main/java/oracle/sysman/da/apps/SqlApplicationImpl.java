package oracle.sysman.da.apps;

/**
   DESCRIPTION
      Runs SQL script files with sqlplus ("@<file>" for each file named in the request),
      spooled and logged as SqlplusApplicationImpl does for statements.
*/

public class SqlApplicationImpl extends SqlplusApplicationImpl
{
  public SqlApplicationImpl()
  {
    super();
  }

  public String getHelp()
  {
    return "SQL Application Interface \n\nUsage: sql <script.sql> [<script.sql>...]\n" +
           "  runs each SQL script with sqlplus of ORACLE_HOME as / as sysdba;\n" +
           "  the output is spooled under <output>/sqlplus.\n" +
           "  help | version | summary [detail] | validate\n";
  }

  public String runApplication(String request)
  {
    return super.runApplication("@" + request.trim().replaceAll("\\s+", "\n@"));
  }
}
