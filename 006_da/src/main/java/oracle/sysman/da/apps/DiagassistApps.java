package oracle.sysman.da.apps;

/**
   DESCRIPTION
      A collector that ExecutionEngine runs for a menu command. The class is named by the
      da.properties key collector.<command_type> and loaded with its no-argument constructor.
*/

public interface DiagassistApps
{
  public String runApplication(String request);

  public String getHelp();

  public boolean validateRequirements();

  public String getSummary(String summaryType);

  public String getVersion();
}
