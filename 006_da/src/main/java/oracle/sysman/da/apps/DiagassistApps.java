package oracle.sysman.da.apps;

import java.util.ArrayList;
import java.util.HashMap;

/**
   DESCRIPTION
      A collector that ExecutionEngine runs for a menu command. The class is named by the
      da.properties key collector.<command_type> and loaded with its no-argument constructor.
*/

public interface DiagassistApps
{
  public boolean setRequestDetails(HashMap aRequest);

  public StringBuffer executeRequest();

  public String runApplication(String request);

  public String getHelp();

  public String getExtendedHelp(String request);

  public String getDocumentation(String request);

  public String getSetupStatus();

  public boolean setupApplication(HashMap map);

  public ArrayList getErrorDetailsList();

  public void setErrorDetailsList(ArrayList errDetails);

  public boolean validateRequirements();

  public String getSummary(String summaryType);

  public String getVersion();

  public void setVerbose(boolean verbose);

  public void log(String msg);
}
