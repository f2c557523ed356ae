package oracle.sysman.da.apps;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.DaAdminUtils;
import oracle.sysman.da.common.DiagAssistMsgID;
import oracle.sysman.da.common.Logger;
import oracle.sysman.da.model.ErrorObj;
import oracle.sysman.da.model.PropertiesManager;
import oracle.sysman.da.model.RunOSCommandObj;
import oracle.sysman.da.security.DaSSH;
import oracle.sysman.da.security.SshException;
import oracle.sysman.da.utils.CollectionUtils;
import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.RdaToXml;
import oracle.sysman.da.utils.Stopwatch;
import oracle.sysman.da.utils.StringUtils;

/**
   DESCRIPTION
      Runs RDA collections and commands.
*/

public class RdaApplicationImpl extends Constants implements DiagassistApps 
{
  private Logger logger = Logger.getInstance(getClass());
  private static String oracleHome = "";  // from PM
  private static String rdaHome = "";
  String oracleSid = "";  // from PM
  String outputBaseDir = null;
  File unusedFile = null;
  File runOutputDir = null;
  String commandOptions = null;
  private boolean verbose = false;
  private String verboseFlag = "";
  private HashMap requestMap;
  private ArrayList errorDetails;
  private boolean collectOcm = false;
  private String ocmOption = "NO_OCM=1,";
  private boolean packageRda = false;
  private String packageFlag = "";
  private String reportGroupOption = "RPT_GROUP=DA,";

  /**
   * Constructor for class - assumes local instance of propertiesManager is desired.
   *
   */
  public RdaApplicationImpl() 
  {
    propertiesManager = PropertiesManager.getInstance();
    setupLogger(logger);
  }

  // return the full path name of the DA output directory.
  public String getDaOutputDir() {
    File daOutputDir = new File(propertiesManager.getOutputDirectory());
    String daOutputDirFull = null;
    try {
      daOutputDirFull = daOutputDir.getCanonicalPath();
      Debug("daOutputDirFull is : " + daOutputDirFull);
    } catch (IOException E) {
      logger.error(DiagAssistMsgID.ERROR, new Object[] { "ERROR: IOException running command: getCanonicalPath() for output directory "
          + propertiesManager.getOutputDirectory() + ", Exception: " + E });
    }
    return daOutputDirFull;
  }

  public boolean setRequestDetails( HashMap aRequest ) 
  {
    boolean status = true;

    errorDetails = new ArrayList();
    requestMap = aRequest;
    if (requestMap==null) 
    {
      ErrorObj error = new ErrorObj( 1, "CODE-1", "Cannot pass null to setRequest parm", "", "" );

      errorDetails.add( error );
      setErrorDetailsList( errorDetails );
      status = false;
    }

    if (!status) 
    {
      setErrorDetailsList( errorDetails );
    }

    return status;
  }

  public StringBuffer executeRequest() 
  {
    return null;
  }

  /******************************************************************
   *
   * Execute command specified with a 'custom' request. As a pass through utility
   * it differs in a few ways from the normal runApplcation.  In particular, no assumption
   * is made that a local data file will eventually be returned since the user is specifically
   * specifying the parameters of the command to be run.
   *
   * @param request Custom specified command parameters
   * @return  String containing command stdout or error message (stderr)
   *
  *****************************************************************/
  public String runCustom(String request)
  {
    if( !validateRequirements() )
    {
      return "WARNING: Could not run because rda_home ("+rdaHome+") did not have rda execution program.";
    }
    
    OsUtils osUtils = new OsUtils();
    RunOSCommandObj runRdaCmd = null;
    osUtils.setWaitBreak(6000);
    String[] oraEnv = null;
    String streamInput = null;
    
    // We can assume there's at least 'custom' in the call and remove this part of string
    String theCmd = request.substring(6).trim();

    try {
      runRdaCmd = this.runCommand(theCmd, theCmd, streamInput);
    } catch (IOException E) {
      logger.error(DiagAssistMsgID.ERROR, new Object[] { "IOException running command: " + theCmd + "," 
          + "Exception: " + E });
      return "WARNING: Problem running command: " + theCmd + ", verify system is available.";
    }

    // if we have an exit code of zero and stdout is not null is a success, else is a failure.
    if (runRdaCmd.getStdOut() != null && runRdaCmd.getExitvalue() == 0)
    {
      return runRdaCmd.getStdOut();
      
    } else if (runRdaCmd.getExitvalue() == -1) {
      logger.warn(DiagAssistMsgID.WARN, new Object[] {
          "WARNING: Timeout waiting on command: " + StringUtils.nullDereference(theCmd) });
      return "WARNING: Timeout waiting on command: " + StringUtils.nullDereference(theCmd);
    } else {

      // There was an error...
      StringBuffer bufStringError = new StringBuffer("ERROR: RdaApplicaitonImpl STD.ERROR:\n");

      bufStringError.append(runRdaCmd.getErrorMsg());
      bufStringError.append("\nSTD.OUT:\n");
      bufStringError.append(runRdaCmd.getStdOut());
      bufStringError.append("\nEXIT.CODE:\n");
      bufStringError.append(runRdaCmd.getExitvalue());

      logger.error(DiagAssistMsgID.ERROR, new Object[] { bufStringError.toString() });

      return "ERROR running " + theCmd + ",\nStd.error: " + runRdaCmd.getErrorMsg() + "\nStd.out:\n" + runRdaCmd.getStdOut();
    }
  }

  public void setErrorDetailsList( ArrayList errDetails ) 
  {
    errorDetails = errDetails;
  }

  /******************************************************************
   *
   * This method is called when 'view_existing_output' is true. Instead of the
   * output of the command, the text of the files named in the
   * file_output=file1[,file2] list is returned from the output directory.
   * Each file overwrites the previous one, so the last file in the list is returned.
   *
   * @param files List of filenames supplied by 'file_output='[,]
   * @param request Command options - used to extract module output directory
   *
   * @return  String output of named files. 
   *
  *****************************************************************/
  public String viewExistingOutput(String[] files, String request)
  {
    File fileToCheck = null;
    File existFile = null;
    String viewFile = null;
 
    String theOutputDir = getOutputDirName(request);
    Debug("files[] length is: " + files.length);
    for ( int filesList=0; filesList < files.length; filesList++ )
    {
      fileToCheck = new File(outputBaseDir + File.separatorChar + theOutputDir);
      viewFile = "\nFile Collected: " + files[filesList] + "\n" + RdaToXml.rdaWikiFileToText(fileToCheck.toString()+File.separatorChar+"output"+File.separatorChar+files[filesList]);
    }
    
    return viewFile;
  }

  /******************************************************************
   *
   * Method: runApplication(String request)
   *
   * Runs the RDA request described by the input string. Recognized requests are
   * 'run_profile=<profile>', 'run_profile_root=<profile>', 'run_module=<module>[,<module>]',
   * 'run_hcve=<check>', 'custom <options>', 'get_profile_list', 'get_module_list'
   * and 'get_tool_list'.
   *
   * runApplication entry for 'run_profile=<profile>'
   * **********************************
   * 
   * Using the -p <profile> option with -s <staging directory> the data is collected
   * with the profile and staged in the output directory.
   * 
   * runApplication entry for 'run_module=<module>[,<module>]'
   * **********************************
   * 
   * Using the -s <staging directory> option the listed modules are collected and
   * staged in the output directory.
   * 
   * runApplication entry for 'run_profile_root=<profile>'
   * **********************************
   * 
   * Adds root level data to an existing profile collection over SSH.
   * 
   * runApplication entry for 'get_module_list','get_profile_list', 'get_tool_list'
   * **********************************
   * 
   * Using the -L modules, profiles, tools will return the requested list.
   * 
   * runApplication entry for 'custom' 
   * **************************************
   * Passes the given options to RDA.
   * 
   ***
   *
   * @param request Command options - used to identify the range and type of system/sub-system gather requested
   *
   * @return  String with the command output or an error message.
   *
  *****************************************************************/
  public String runApplication(String request)
  {
    if( !validateRequirements() )
    {
      return "WARNING: Could not run because rda_home ("+rdaHome+") did not have rda execution program.";
    }

    // For timings
    Stopwatch stopWatch = new Stopwatch().start();
    
    OsUtils osUtils = new OsUtils();
    RunOSCommandObj runRdaCmd = null;
    boolean isFileListOutput = false;
    osUtils.setWaitBreak(6000);
    String[] oraEnv = null;
    String collectionAction = null;
    String streamInput = null;
    int viewOutput = 0;
    boolean doCollection = false;
    int isHcve = 0;
    String[] fileList = null;
    String customCmd = null;
    
    if (request != null) {
      if (request.toLowerCase().indexOf("file_output=") > 0 && request.toLowerCase().indexOf("view_existing_output=true") > 0) {
        fileList = parseFileOutputNames(request);
        isFileListOutput = true;
        viewOutput = 1;

        // To view the existing output dir, see if it was created in the past.
        if (fileExists(getOutputDirName(request))) {
          return (viewExistingOutput(fileList, request));
        }
      }
    }

    if (request != null)
    {
      if (request.startsWith("run_profile") || request.startsWith("run_module") || 
          request.startsWith("run_profile_root") || request.startsWith("custom") || 
          request.startsWith("run_hcve") ||
          request.toLowerCase().equals("get_profile_list") || 
          request.toLowerCase().equals("get_tool_list") || request.toLowerCase().equals("get_module_list"))
      {
        if (request.toLowerCase().equals("get_profile_list")) {
          collectionAction = "-L profiles";
        }
        else if (request.toLowerCase().equals("get_module_list")) {
          collectionAction = "-L modules";
        }
        else if (request.toLowerCase().equals("get_tool_list")) {
          collectionAction = "-L tools";
        }
        else if (request.startsWith("run_hcve")) {
          isHcve = 1;
          collectionAction = buildHcveCommand(request);
          // Was there a problem getting the right xml file?
          if ((collectionAction.indexOf("ERROR:")) >= 0) {
            return collectionAction;
          }
          Debug("custom command is:" + collectionAction);
        }
        else if (request.startsWith("custom")) {
          collectionAction = "-e '" + buildCommandOptions(request) + "' " + request.substring(6).trim();
          // If we detect a hcve: then lets use the hcveFlag
          if ((collectionAction.indexOf("hcve:")) >= 0) {
            isHcve = 1;
          }
          Debug("custom command is:" + collectionAction);
        }
        else if (request.startsWith("run_profile=")) {
          Debug("action is:" + request);
          doCollection = true;
          collectionAction = buildProfileCommand(request);
          streamInput = buildStreamInput(request);
        } else if (request.startsWith("run_profile_root")) {
          String runRdaCmdOutput = "";
          String profName = null;
          
          // get the Name of the profile to perform root level data collection on
          profName = getCommand(request);
          // Make sure there is a Profile collection in the first place
          File theProfileOutputDir = new File(outputBaseDir + File.separatorChar + profName);
          if (!theProfileOutputDir.exists()) {
            // Not found
            return ("Collection for profile " + profName + " not found.\nYou must perform an RDA collection for profile \n" + profName + " before adding root level data.");
          } else {
            runOutputDir = new File(outputBaseDir + File.separatorChar + profName + File.separatorChar + "output");
            
            DaSSH daSSH = new DaSSH();
            String remoteHost = propertiesManager.getHostName();
            String user = "root";
            String password = propertiesManager.getProperty("DA.root_password");
            
            String ibSwitchPass = propertiesManager.getProperty("DA.ibswitch_password");
  
            String perlExec = rdaHome + File.separatorChar + "rda.sh ";
            String cfgPerlTool = " -s " + outputBaseDir + File.separatorChar + profName + File.separatorChar + profName + ".cfg ";
            String standardOptions = "-ivdT root";
            
            ArrayList exaMachines = new ArrayList();
            List exaList = propertiesManager.getIbSwitchNameList();
            StringBuffer ibSwitchStreamInput = new StringBuffer();
            int ibSwitchIndex = 0;
            String ibSwitchUu = StringUtils.StrUUencoder(ibSwitchPass, "");
            for ( int e=0; e < exaList.size(); e++ ) 
            {
              ibSwitchIndex++;
              ibSwitchStreamInput.append("DBI_USER_DA00" + ibSwitchIndex + "='" + "root@host@" + (String)exaList.get(e) + "'" + "\n");
              ibSwitchStreamInput.append("DBI_PASS_DA00" + ibSwitchIndex + "='" + ibSwitchUu + "'" + "\n");
            }      

            // Add a terminating #EOF
            ibSwitchStreamInput.append("#EOF\n");
            
            String theCommand = perlExec + cfgPerlTool + standardOptions + " << foo\n"+ibSwitchStreamInput.toString()+"foo\n";
            
            try
            {
              // Start up the command.
              String consoleString = daSSH.executeCMD(user, password, remoteHost, theCommand);
              // debug output of command console.
              Debug("\n--- Run Completed Method 1---\n");
              Debug(consoleString);
            }
            catch (SshException e)
            {
              System.err.println("ERROR: Exception: "+e.getMessage()+" with stack: "+e.getStackTrace()[0].getMethodName());
              return "ERROR: Root level data collection failed for profile " + profName + ": " + e.getMessage();
            }
            catch (IOException e)
            {
              System.err.println("ERROR Writing to File: "+e.getMessage()+" with stack: "+e.getStackTrace()[0].getMethodName());
              return "ERROR: Root level data collection failed for profile " + profName + ": " + e.getMessage();

            }
            
            DaAdminUtils daAdminUtils = new DaAdminUtils();

            // Log the file
            daAdminUtils.logCollectedFiles("rda", "dir", "" + runOutputDir.toString() + File.separatorChar + this.getRdaZipFilename(runOutputDir), "rda_000", request, request, stopWatch.stop().getElapsedSecondsString());

            return "Root level data collected\n\nDA_FILE_COLLECTED=" + runOutputDir.toString() + File.separatorChar + this.getRdaZipFilename(runOutputDir);
          }
        } else if (request.startsWith("run_module")) {
          doCollection = true;
          collectionAction = buildModuleCommand(request);
          streamInput = buildStreamInput(request);
       }

        try {
          runRdaCmd = this.runCommand(collectionAction, request, streamInput);
        } catch (IOException E) {
          logger.error(DiagAssistMsgID.ERROR, new Object[] { "IOException running command: " + request + ", "
              + "Exception: " + E });
          return "WARNING: Problem running command: " + request
              + ", verify system is available.";
        }
        Debug("collection is:" + doCollection);
        Debug("file_output is" + isFileListOutput);
        Debug("exitValue is:" + runRdaCmd.getExitvalue());
        Debug("StdOut is:" + runRdaCmd.getStdOut());

        // if we have an exit code of zero and stdout is not null is a success, else is a failure.
        if (runRdaCmd.getStdOut() != null && runRdaCmd.getExitvalue() == 0) {
          logger.info(DiagAssistMsgID.INFO, new Object[] { "RdaApplicaitonImpl() SUCCESS running rda.cmd "
              + request + ", " + "Exit value: " + runRdaCmd.getExitvalue() });

          if (isFileListOutput) {
            return (viewExistingOutput(fileList, request));
          } else if (doCollection) {

            Debug("runOutputDir is: " + runOutputDir.toString());
            DaAdminUtils daAdminUtils = new DaAdminUtils();
            File theZipFile = null;
            
            if ("P".equals(packageFlag)) {
                // Log the file
              daAdminUtils.logCollectedFiles("rda", "file", "" + runOutputDir.toString() + File.separatorChar + this.getRdaZipFilename(runOutputDir), "rda_000", request, request, stopWatch.stop().getElapsedSecondsString());
              
              return runRdaCmd.getStdOut() + "\n" + "DA_FILE_COLLECTED=" + runOutputDir.toString() + File.separatorChar + this.getRdaZipFilename(runOutputDir);
            } else {
              // Log the file
              daAdminUtils.logCollectedFiles("rda", "dir", "" + runOutputDir.toString() + File.separatorChar + this.getRdaZipFilename(runOutputDir), "rda_000", request, request, stopWatch.stop().getElapsedSecondsString());
            
              return runRdaCmd.getStdOut() + "\n" + "DA_DIR_COLLECTED=" + runOutputDir.toString() + File.separatorChar + this.getRdaZipFilename(runOutputDir);  
            }
          
          } else {
            if ((runRdaCmd.getStdOut().indexOf("Result file:")) >= 0) {
              String[] cmdOutput;
              cmdOutput = OsUtils.SplitData(runRdaCmd.getStdOut(), "Result file:");
              return runRdaCmd.getStdOut() + "\n" + "DA_FILE_COLLECTED=" + cmdOutput[1].replaceAll("\n", "").trim();
            } else {
              return runRdaCmd.getStdOut();
            }
          }
        // This section is specific for HCVE commands
        } else if ((runRdaCmd.getExitvalue() == 1) && (isHcve != 0)) {
            
            if ((runRdaCmd.getStdOut().indexOf("Result file:")) >= 0) {
              String[] cmdOutput1;
              cmdOutput1 = OsUtils.SplitData(runRdaCmd.getStdOut(), "Result file:");
              return runRdaCmd.getStdOut() + "\n" +
                     "NOTE: Some of the tests have failed. Please check the Results column." + "\n" + "\n" +
                     "DA_FILE_COLLECTED=" + cmdOutput1[1].replaceAll("\n", "").trim();
              
            } else {
              return runRdaCmd.getStdOut();
            }
                     
        } else if (runRdaCmd.getExitvalue() == -1) {
          logger.warn(DiagAssistMsgID.WARN, new Object[] {
              "WARNING: Timeout waiting on command: " + StringUtils.nullDereference(request)+"" });
          return "WARNING: Timeout waiting on command: " + StringUtils.nullDereference(request);
        } else {

          // There was an error...
          StringBuffer bufStringError = new StringBuffer("ERROR: RdaApplicaitonImpl STD.ERROR:\n");

          bufStringError.append(runRdaCmd.getErrorMsg());
          bufStringError.append("\nSTD.OUT:\n");
          bufStringError.append(runRdaCmd.getStdOut());
          bufStringError.append("\nEXIT.CODE:\n");
          bufStringError.append(runRdaCmd.getExitvalue());

          logger.error(DiagAssistMsgID.ERROR, new Object[] { bufStringError.toString() });

          return "ERROR running " + request + ",\nStd.error: " + runRdaCmd.getErrorMsg() + "\nStd.out:\n" + runRdaCmd.getStdOut();
        }
      } else {
          return "ERROR: Invalid command: " + request;
      }
    } else
    {
      return "ERROR: Invalid command: " + request;
    }
  }

  /******************************************************************
   *
   * Method: getHelp()
   *
   * Runs the RDA standard help (-h).
   * 
   * 
   * @return  String containing command stdout or error message (stderr)
   *
  *****************************************************************/
  public String getHelp()
  {
    if( !validateRequirements() )
    {
      return "WARNING: Could not run because rda_home ("+rdaHome+") did not have rda execution program.";
    }

    OsUtils osUtils = new OsUtils();
    String[] oraEnv = null;
    osUtils.setWaitBreak(6000);
    String cmdTest = null;
    RunOSCommandObj runRdaCmd = null;
    String request = "rda_help";
  
    if (isWindows) 
    {
      osUtils.setUseShell(false); // no longer using shell input to execute
      if (request.equals("rda_help")) {
        Debug("\nRunning: " + rdaHome + "\\rda.cmd -h");
        cmdTest = rdaHome + "\\rda.cmd -h";
        String[] cmd = { cmdTest };
        try {
          runRdaCmd = osUtils.runOSCommand(cmd, oraEnv, rdaHome);
        } catch (IOException E) {
          logger.error(DiagAssistMsgID.ERROR, new Object[] { "IOException running command: "
              + StringUtils.nullDereference(cmdTest) + ", " + "Exception: " + E });
          return "WARNING: Problem running command: " + StringUtils.nullDereference(cmdTest) + ", verify system is available.";
        }
      }
    } else {
          oraEnv = new String[] { "ORACLE_HOME=" + oracleHome }; // set all the env variables to max precision
          String currDir = rdaHome;
          osUtils.setUseShell(true); // using shell input to execute

          // The following commands are treated as a general help
          if (request.equals("rda_help")) {
            Debug("\nRunning: " + rdaHome + "/rda.sh -h");
            cmdTest = rdaHome + "/rda.sh -h";
            String[] cmd = { cmdTest };
            try {
              runRdaCmd = osUtils.runOSCommand(cmd, oraEnv, currDir);
            } catch (IOException E) {
              logger.error(DiagAssistMsgID.ERROR, new Object[] { "IOException running command: "
                  + StringUtils.nullDereference(cmd[0])+ ", " + "Exception: " + E });
              return "WARNING: Problem running command: " + StringUtils.nullDereference(cmdTest) + ", verify system is available.";
            }
          }
    }

    // if we have an exit code of zero and stdout is not null is a success, else is a failure.
    if (runRdaCmd.getStdOut() != null && runRdaCmd.getExitvalue() == 0) {
      logger.info(DiagAssistMsgID.INFO, new Object[] { "RdaApplicaitonImpl() SUCCESS running rda.cmd "
          + StringUtils.nullDereference(cmdTest) + ", " + "Exit value: " + runRdaCmd.getExitvalue() });
      return runRdaCmd.getStdOut();
    } else if (runRdaCmd.getExitvalue() == -1) {
      logger.warn(DiagAssistMsgID.WARN, new Object[] {
          "WARNING: Timeout waiting on command: " + StringUtils.nullDereference(cmdTest)+"" });
      return "WARNING: Timeout waiting on command: " + StringUtils.nullDereference(cmdTest);
    } else {

      // There was an error...
      StringBuffer bufStringError = new StringBuffer("ERROR: RdaApplicaitonImpl STD.ERROR:\n");

      bufStringError.append(runRdaCmd.getErrorMsg());
      bufStringError.append("\nSTD.OUT:\n");
      bufStringError.append(runRdaCmd.getStdOut());
      bufStringError.append("\nEXIT.CODE:\n");
      bufStringError.append(runRdaCmd.getExitvalue());

      logger.error(DiagAssistMsgID.ERROR, new Object[] { bufStringError.toString() });

      return "ERROR running rda help\n Std.error: " + runRdaCmd.getErrorMsg()+"\nStd.out: "+runRdaCmd.getStdOut();
    }
  }

  /******************************************************************
   *
   * Method: getExtendedHelp(String request)
   *
   * Runs the RDA help for one or more modules (-M <module>).
   * 
   * 
   * @return  String containing command stdout or error message (stderr)
   *
  *****************************************************************/
  public String getExtendedHelp(String request)
  {
    if( !validateRequirements() )
    {
      return "WARNING: Could not run because rda_home ("+rdaHome+") did not have rda execution program.";
    }

    OsUtils osUtils = new OsUtils();
    String[] oraEnv = null;
    osUtils.setWaitBreak(6000);
    String cmdTest = null;
    RunOSCommandObj runRdaCmd = null;
    String request1 = "rda_extended_help";

    if (isWindows) 
    {
      osUtils.setUseShell(false); // no longer using shell input to execute
	  if (request1.equals("rda_extended_help")) {
        Debug("\nRunning Extended Help: " + rdaHome + "\\rda.cmd -M " + request);
        cmdTest = rdaHome + "\\rda.cmd -M " + request;
        String[] cmd = { cmdTest };
        try {
          runRdaCmd = osUtils.runOSCommand(cmd, oraEnv, rdaHome + "\\" );
        } catch (IOException E) {
          logger.error(DiagAssistMsgID.ERROR, new Object[] { "IOException running command: "
              + StringUtils.nullDereference(cmdTest) + ", " + "Exception: " + E });
          return "WARNING: Problem running command: " + StringUtils.nullDereference(cmdTest) + ", verify system is available.";
        }
      }
    // Platform is some form of UNIX including Linux
	} else {
		  oraEnv = new String[] { "ORACLE_HOME=" + oracleHome }; // set all the env variables to max precision
		  String currDir = oracleHome;
		  osUtils.setUseShell(true); // using shell input to execute

		  // The following commands is additional help for one or more modules
		  if (request1.equals("rda_extended_help")) {
			Debug("\nRunning Extended Help: " + rdaHome + "/rda.sh -M "
				+ request);
			cmdTest = rdaHome + "/rda.sh -M " + request;
			String[] cmd = { cmdTest };
			try {
			  runRdaCmd = osUtils.runOSCommand(cmd, oraEnv, currDir);
			} catch (IOException E) {
			  logger.error(DiagAssistMsgID.ERROR, new Object[] { "IOException running command: "
				  + StringUtils.nullDereference(cmd[0])+ ", " + "Exception: " + E });
			  return "WARNING: Problem running command: " + StringUtils.nullDereference(cmdTest) + ", verify system is available.";
			}
		  }
	  }

    // if we have an exit code of zero and stdout is not null is a success, else is a failure.
    if (runRdaCmd.getStdOut() != null && runRdaCmd.getExitvalue() == 0) {
      logger.info(DiagAssistMsgID.INFO, new Object[] { "RdaApplicaitonImpl() SUCCESS running rda.cmd "
          + StringUtils.nullDereference(cmdTest) + ", " + "Exit value: " + runRdaCmd.getExitvalue() });
      return runRdaCmd.getStdOut();
    } else if (runRdaCmd.getExitvalue() == -1) {
      logger.warn(DiagAssistMsgID.WARN, new Object[] {
          "WARNING: Timeout waiting on command: " + StringUtils.nullDereference(cmdTest)+"" });
      return "WARNING: Timeout waiting on command: " + StringUtils.nullDereference(cmdTest);
    } else {

      // There was an error...
      StringBuffer bufStringError = new StringBuffer("ERROR: RdaApplicaitonImpl STD.ERROR:\n");

      bufStringError.append(runRdaCmd.getErrorMsg());
      bufStringError.append("\nSTD.OUT:\n");
      bufStringError.append(runRdaCmd.getStdOut());
      bufStringError.append("\nEXIT.CODE:\n");
      bufStringError.append(runRdaCmd.getExitvalue());

      logger.error(DiagAssistMsgID.ERROR, new Object[] { bufStringError.toString() });

      return "ERROR running rda help\n Std.error: " + runRdaCmd.getErrorMsg()+"\nStd.out: "+runRdaCmd.getStdOut();
    }
  }

  public String getDocumentation(String request) 
  {
    return null;
  }

  /**
   * Checks the output directory to see if the directory exists.
   *
   * @param theDirName Directory name to be searched for.
   * @return boolean
   */   
  public boolean fileExists(String theDirName) {
    File dirCheck = new File(outputBaseDir + File.separatorChar + theDirName);
    if (dirCheck.exists())
      return true;
    else
      return false;
  }
  
  /**
   * Runs the RDA setup check (-cv).
   *
   * @return String with the validity of the installation.
   */ 
  public String getSetupStatus() {
    if( !validateRequirements() )
    {
      return "WARNING: Unable to locate the rda executable. Please verify that\nRDA is installed properly and has proper permissions.";
    }

    OsUtils osUtils = new OsUtils();
    String[] oraEnv = null;
    osUtils.setWaitBreak(6000);
    String cmdTest = null;
    RunOSCommandObj runRdaCmd = null;

    osUtils.setUseShell(false); // no longer using shell input to execute
    int rdaStatus = 0;
    File rdaCheckDir = new File(rdaHome);
    if (rdaCheckDir.canRead() && rdaCheckDir.isDirectory())
      rdaStatus = 1;
    if (rdaStatus == 0) {
      return "WARNING: Cannot get RDA status, not found where expected: "
          + rdaCheckDir.getAbsolutePath();
    }

    if (isWindows) {
      Debug("\nCheck RDA Setup: " + rdaHome + "\\rda.cmd -cv");
      cmdTest = rdaHome + "\\rda.cmd -cv";
      String[] cmd3 = { cmdTest };
      try {
        runRdaCmd = osUtils.runOSCommand(cmd3, oraEnv, rdaHome);
      } catch (IOException E) {
        logger.error(DiagAssistMsgID.ERROR, new Object[] {
              "ERROR: IOException running command: getSetupStatus () , Exception: " + E });
      }
    } else {
      osUtils.setUseShell(true); // using shell input to execute
      Debug("\nCheck RDA Setup: " + rdaHome + "/rda.sh -cv");
      cmdTest = rdaHome + "/rda.sh -cv";
      String[] cmd3 = { cmdTest };
    }
    try {
      runRdaCmd = osUtils.runOSCommand(new String[] { cmdTest }, oraEnv,
          rdaHome + File.separatorChar);
    } catch (IOException E) {
      logger.error(DiagAssistMsgID.ERROR, new Object[] {
            "ERROR: IOException running command: getSetupStatus () , Exception: " + E });
    }

    if (runRdaCmd.getExitvalue() > 0) {
      return runRdaCmd.getStdOut() + "\n: WARNING: " + runRdaCmd.getErrorMsg();
    }

    // if stdout is not null is a success, else is a failure.
    if (runRdaCmd.getStdOut() != null) {
      logger.info(DiagAssistMsgID.INFO, new Object[] { "SUCCESS running setup status command. Exit value: " + runRdaCmd.getExitvalue() });
      Debug("SUCCESS STD.ERR: " + runRdaCmd.getErrorMsg() + "");
      Debug("SUCCESS STD.OUT: " + runRdaCmd.getStdOut() + "");
      return "RDA Setup: \n" + runRdaCmd.getStdOut();
    } else if (runRdaCmd.getExitvalue() == -1) {
      logger.warn(DiagAssistMsgID.WARN, new Object[] {
          "WARNING: Timeout waiting on command: " + cmdTest.toString() + "" });
      return "WARNING: Timeout waiting on command: " + cmdTest.toString();
    } else {
      // There was an error...
      StringBuffer bufStringError = new StringBuffer("ERROR: RdaApplicaitonImpl STD.ERROR:\n");

      bufStringError.append(runRdaCmd.getErrorMsg());
      bufStringError.append("\nSTD.OUT:\n");
      bufStringError.append(runRdaCmd.getStdOut());
      bufStringError.append("\nEXIT.CODE:\n");
      bufStringError.append(runRdaCmd.getExitvalue());

      logger.error(DiagAssistMsgID.ERROR, new Object[] { bufStringError.toString() });

    if(verbose)
      System.out.println("##### STD.ERROR: "+runRdaCmd.getErrorMsg());

    return "WARNING: Issue running rda status Note: If std.error is null with not output, Std.error: " + runRdaCmd.getErrorMsg()+"\n Std.out: "+runRdaCmd.getStdOut();
    }
  }

  /**
   * Method: setupApplication(HashMap map)
   *
   * No setup is performed for RDA.
   *
   * 
   * @return  boolean, always false.
   *
  */
  public boolean setupApplication(HashMap map)
  {
    boolean setupStatus = false;

    return setupStatus;
  }

  /**
   * Retrieves the current error details ArrayList<>
   * @return  ErrorDetailsList ArrayList
   */
  public ArrayList getErrorDetailsList()
  {
    if( errorDetails== null )
    {
      errorDetails = new ArrayList();
    }
    return errorDetails;
  }

  public static String help()
  {
    return "RDA Application Interface \n\nUsage: java RdaApplicationImpl.runApplication(Args) \n" +
           "         getHelp\n"+
           "         getSummary [detail]\n"+
           "         run_profile=<profile> [-collect_ocm] [file_output=< file name>\n" +
           "           [,][file name][,][file name]... [view_existing_output=true]\n" +
           "         run_module=<module>[,][module][,][module]... [-collect_ocm]\n" +
           "           [file_output=< file name>[,][file name][,][file name]...\n" +
           "           [view_existing_output=true]\n" +
           "         get_profile_list\n" +
           "         get__module_list\n" +
           "         get_tool_list\n\n" +
           "Examples:\n"+
           "  java RdaApplicationImpl.runApplication( get_profile_list )\n"+
           "  java RdaApplicationImpl.runApplication( run_module=OS,LOG,RAC )";
  }

  /**
   * Traces log messages (used for detailed log tracing)
   *
   * @param msg Message
   */
  public void log( String msg ) 
  {
    if (logger.isDebugEnabled())
      if (Logger.isLoggingConfigured())
        logger.debug(msg);
  }

  public void setCollectOcm(boolean theSetCollectOcm)  
  {
    collectOcm = theSetCollectOcm;
    if (collectOcm)  
    {
      ocmOption = "";
    } else {
      ocmOption = "NO_OCM=1,";
    }
  }
  
  // Adds the RDA package option (P) to collection commands.
  public void setPackageRda(boolean theSetPackaging)  
  {
    packageRda = theSetPackaging;
    if (packageRda)  
    {
      packageFlag = "P";
    } else {
      packageFlag = "";
    }
  }
  
  public boolean isPackageRda() 
  {
    return packageRda;
  }
  
  public boolean isCollectOcm() 
  {
    return collectOcm;
  }
 
  public void setVerbose(boolean theSetVerbose) 
  {
    verbose = theSetVerbose;
    if (verbose)  
    {
      verboseFlag = "v";
    } else {
      verboseFlag = "";
    }
  }
  
  private String buildHcveCommand(String request) 
  {
    String commandToRun = null;
    String tmpCmd = null;
    String hcveXmlFile = "";
    tmpCmd = getCommand(request);

    if (isWindows)  
    {
      hcveXmlFile = tmpCmd + "_win";
    } else if (isAix)  
    {
      hcveXmlFile = tmpCmd + "_aix";
    } else if (isHpUx)    
    {
      hcveXmlFile = tmpCmd + "_hp";
    } else if (isIrix)   
    {
      hcveXmlFile = tmpCmd + "_win";
    } else if (isLinux)    // Is a Linux derivative, and determine which version
    {
        OsUtils Test = new OsUtils();
        String getPlatform = OsUtils.runCommand("uname -a|cut -d\" \" -f 14|cut -f 1");

        if (getPlatform.indexOf("x86_64") != -1)  // 64-bit Linux
        {
          hcveXmlFile = tmpCmd + "_lnx";
        } else if (getPlatform.indexOf("amd64") != -1)  // Linux on AMD64
        {
          hcveXmlFile = tmpCmd + "_lna";
        } else if (getPlatform.indexOf("ia64") != -1)  // Linux on ia64
        {
          hcveXmlFile = tmpCmd + "_lni";
        } else if (getPlatform.indexOf("i386") != -1)    // 32-bit Linux
        {
          hcveXmlFile = tmpCmd + "_lnx";
        } else {
          hcveXmlFile = tmpCmd + "_lin";  // last resort-use Linux generic
        }
    } else if (isMac) 
    {
      hcveXmlFile = tmpCmd + "_mac";
    } else if (isMacX)
    {
      hcveXmlFile = tmpCmd + "_mac";
    } else if (isSolaris)     
    {
        hcveXmlFile = tmpCmd + "_sol";
    } else if (isSunOs)    // use Solaris
    {
      hcveXmlFile = tmpCmd + "_sol";
    } else if (isTru64)   
    {
      hcveXmlFile = tmpCmd + "_osf";     // set assumed name
    }  else {
      hcveXmlFile = tmpCmd + "_gen";  // last resort-use generic
    }

    File hcveXmlFileCheck = new File(rdaHome + File.separatorChar + "hcve" + File.separatorChar + hcveXmlFile + ".xml");
    Debug("HCVE File is: " + hcveXmlFileCheck);
    if (hcveXmlFileCheck.exists()) {
      commandToRun = "-e '" + buildCommandOptions(request) + "' -yT hcve:" + hcveXmlFile;
      return commandToRun;
    } else if (this.isLinux && !hcveXmlFileCheck.exists()) {  // fall back to the Linux generic file
      hcveXmlFile = tmpCmd + "_lin";  // use linux generic
      commandToRun = "-e '" + buildCommandOptions(request) + "' -yT hcve:" + hcveXmlFile;
      return commandToRun;
    } else {
       return "ERROR: Requested HCVE command is NOT available for your platform";
    }
  }

  private String buildProfileCommand(String request)
  {
    String profileName = null;
    profileName = getCommand(request);
    String commandToRun;
    // check to see if the profile directory has been created.
    File runDir = null;
    File rDir = null;
    File rDir2 = new File(outputBaseDir+File.separatorChar+profileName);
 
    if (!rDir2.exists()) {
      if (!rDir2.mkdir()) {
        try {
          throw new IOException ("Cannot create the directory '" + rDir2 + "'.");
        } catch (IOException E) {
          logger.error(DiagAssistMsgID.ERROR, new Object[] { "Cannot create the directory " + rDir2 + "in buildProfileCmd (), Exception: " + E });
        }
      }
    }

    // Point to the output directory containing collected data
    runOutputDir = new File(outputBaseDir+File.separatorChar+profileName+File.separatorChar+"output");
    commandToRun = "-i" + verboseFlag + "SCR" + packageFlag + " -e '" + buildCommandOptions(request) + "' -s " +
    outputBaseDir+File.separatorChar+profileName+File.separatorChar+profileName + " -p " + profileName;
    Debug("buildProfileCmd is: " + commandToRun);
    return commandToRun;
  }

  private String buildModuleCommand(String request)
  {
    String moduleName = null;
    String orgModuleName = null;
    String commandToRun = "";
    String outputDirName = "";
    int start_idx = 0;
    int end_idx = 0;
    moduleName = getCommand(request);
    // if there is a comma (,) in the moduleName then multiple modules are specified.
    // check and replace the comma with a space. Then create an outputDir name replacing
    // any white space with the '_'.

    // store original request for building output dir.
    orgModuleName = moduleName;
    moduleName = orgModuleName.replaceAll(",", " ");
    outputDirName = moduleName.replaceAll(" ", "_");

    if (request.indexOf("file_output=") >= 0) {
    }
    
    // check to see if the module directory has been created.
    File rDir2 = new File(outputBaseDir+File.separatorChar+outputDirName);
    if (!rDir2.exists()) {
      Debug("No module output directory found...creating");
      if (!rDir2.mkdir()) {
        try {
          throw new IOException ("Cannot create the directory '" + rDir2 + "'.");
        } catch (IOException E) {
          logger.error(DiagAssistMsgID.ERROR, new Object[] { "Cannot create the directory " + rDir2 + "in buildModuleCmd (), Exception: " + E });
        }
      } 
    }
      runOutputDir = new File(outputBaseDir +File.separatorChar+ outputDirName + File.separatorChar + "output");
      
      commandToRun = "-i" + verboseFlag +"SCR" + packageFlag + " -s " + outputBaseDir + 
        File.separatorChar + outputDirName + File.separatorChar + outputDirName 
        + " " +  "-e '" + buildCommandOptions(request) + "' " + 
        moduleName;
      Debug("buildModuleCmd is: " + commandToRun);
    return commandToRun;
  }

  /**
   * This method is used when 'view_existing_output' is true to locate the desired txt file results.  This
   * send back the names of the requested files.
   * 
   * @param cmdOptResult complete command string
   * @return String Array with the names of the listed files
   */
    private String[] parseFileOutputNames(String cmdOptResult) {
  
      String convertNameValueToken[];
      String commandType = null;
      String argumentsFromUser = null;
  
      convertNameValueToken = OsUtils.SplitData(cmdOptResult, " ");
  
      for (int k = 0; k < convertNameValueToken.length; k++) {
        // string could report file_output=file1[,file2]...
        if (convertNameValueToken[k].startsWith("file_output=")) {
          commandType = convertNameValueToken[k];
          // Break out after the first occurrence
          break;
        }
      }
  
      convertNameValueToken = OsUtils.SplitData(commandType, "=");
      argumentsFromUser = convertNameValueToken[1]; //File names are the second part
  
      convertNameValueToken = OsUtils.SplitData(argumentsFromUser, ",");
      if (convertNameValueToken[0] != null) {
        return (convertNameValueToken);
      } else {
        return (null);
      }
    }
  
  /**
   * Checks for the existence of the rda executable (rda.cmd or rda.pl).
   *    
   * @return boolean pass/fail for requirements
   */   
  public boolean validateRequirements()  
  {
    boolean ret = false;

    oracleHome = propertiesManager.getOracle_home();
    if(StringUtils.isEmpty(oracleHome)) 
    {
      logger.debug("RDA missing ORACLE_HOME from PM");
    }

    oracleHome = OsUtils.trimEndingPathChar( oracleHome );
 
    oracleSid = propertiesManager.getORACLE_SID();

    // Look on the filesystem to define the output directory of collected data
    outputBaseDir = propertiesManager.getOutputDirectory() + File.separatorChar +"rda";

    rdaHome = propertiesManager.getRDA_HOME();
	
    String groupRdaDir =  rdaHome+File.separator;
    String rdaCheck = "";
    
    // Check the kernel os to determine the rda executable to use
    if (isWindows) 
    {
      rdaCheck = groupRdaDir + "rda.cmd";
    }
    else 
    {
      rdaCheck = groupRdaDir + "rda.pl";
    }

    File chk = null;
    chk = new File(rdaCheck);
  
    if (chk.exists())
    {
      ret = true;
    }
    else
    {
      logger.debug("RDA executable missing: "+rdaCheck);
    }

    return ret;
  }

  /**
   * Builds the option string passed to rda with -e.
   *      
   * @return String
    */
   private String buildCommandOptions(String action)  
   {
    commandOptions = reportGroupOption + "ORACLE_HOME=" +oracleHome+","+ocmOption+"SQL_SYSDBA=1,SQL_LOGIN=/,DATABASE_LOCAL=1";

     // Append Oracle SID if available.
     if (oracleSid != null && oracleSid.length() > 0) 
     {
       commandOptions += ",ORACLE_SID=" + oracleSid;
     }

    // Disable RMAN for DB_Assessment.
    if (action.indexOf("DB_Assessment") > 0) 
    {
        commandOptions += ",RMAN_IN_USE=0,RMAN_FILES=0";
    }
    Debug("action is:" + action);
    // For DB Profile, include CELL_NODE specification
    if (action.indexOf("CELL_NODE=") > 0) 
    {
      String theCells = null;

      theCells = getCommand(action, "CELL_NODE");

      if (theCells != null && theCells.length() > 0 && !theCells.equals("ALL")) 
      {
        commandOptions += "," + "EXA_CELLS=" + theCells;
      }
    }

    // For Exadata_Compute profile, include EXL_NODES specification
    if (action.indexOf("EXL_NODES=") > 0) 
    {
      commandOptions += "," + "EXL_LOGIN=root";
      String EXLnodes = null;

      EXLnodes = getCommand(action, "EXL_NODE");

      if (EXLnodes != null && EXLnodes.length() > 0 && !EXLnodes.equals("ALL")) 
      {
        commandOptions += "," + "EXL_NODES=" + EXLnodes;
      }
    }

    if (action.indexOf("WLS_TYPE=") > 0) 
    {
        String wlsOptStr = buildWlsOptions(action);
        if(wlsOptStr != null && wlsOptStr.length() > 0 )
        {
          commandOptions += "," + wlsOptStr;
        }
    }

    // Append any options from the DA properties
    String daOptions = buildDaProperties(action);

    if(daOptions != null && daOptions.length() > 0 ) 
    {
      commandOptions += "," + daOptions ;
      return commandOptions;
    } 
    else 
    {
      return commandOptions;
    }
  }

  private String buildWlsOptions(String request)
  {
    String wlsTypeOption = null;
    String wlsDomainRoot = propertiesManager.getMwHome() + File.separatorChar + "user_projects" + File.separatorChar + "domains";
  
   // Log a debug message if the domain root directory is not found.
   if(! new File(wlsDomainRoot).canRead()) 
    {
      logger.debug("Unable to determine the WLS_DOMAIN_ROOT.");
      wlsDomainRoot = "";
    }
    
    // Check for OFF/ON, otherwise assume ON and domain to use below.
    if ("OFF".equals(getCommand(request, "WLS_TYPE"))) 
    {
      wlsTypeOption = "WLS_TYPE=OFF" + ","+ "WLS_DOMAIN_ROOT="+ wlsDomainRoot;
    } 
    else 
    {
      wlsTypeOption = "WLS_TYPE=ONE" + "," + "WLS_DOMAINS=1" + ","+ "WLS_DOMAIN_ROOT="+ wlsDomainRoot ;
      String domain = null;
      String server = null;
      domain = getCommand(request, "DOMAIN");

      if (domain != null && domain.length() > 0) 
      {
        wlsTypeOption = wlsTypeOption + "," + "WLS_DOM1_REQ_DOMAIN=" + wlsDomainRoot+ File.separatorChar + domain;
      }

      server = getCommand(request, "SERVERS");
      if (server != null && server.length() > 0 ) 
      {
        wlsTypeOption = wlsTypeOption + "," + "WLS_DOM1_WLS_SERVERS="+ server;
      }
    }
    return wlsTypeOption;
  }

  /*******************************************************************************
   * Scan the rda properties file for properties related to the command invoked
   *  
   * @param option Module name 
   * @return Option string with properties
   */
   private String buildDaProperties( String option )
   {
     Hashtable op = propertiesManager.getCommandProperties( "rda", option );

     if(op.isEmpty())
     {
       return "";
     }

     String rawString = null;
     Hashtable rdaCommandHash = new Hashtable();

     Enumeration enumerate = op.keys();
     while(enumerate.hasMoreElements())
    {
      String key = (String)enumerate.nextElement();
      String value = (String)op.get(key);
      Debug("-e "+key+" : "+op.get(key));
      if(!key.startsWith("stream"))
      {
        Debug(key+" : "+op.get(key)+"x");
        if("Y".equals(value.toUpperCase().trim()))
          rdaCommandHash.put(key,"1");
        else if("N".equals(value.toUpperCase().trim()))
          rdaCommandHash.put(key,"0");
        else
          rdaCommandHash.put(key,value);
      }

    }
    rawString = CollectionUtils.getHashTable( rdaCommandHash );
    Debug("RDA#lookupDaProperties() final string is "+rawString );
    return rawString.trim().replaceAll(" ",",");
  }

  private String buildStreamInput(String option)
  {
    if(option.indexOf("WLS_TYPE=ONE")>0)
    {
      String domain = null;
      String userid = null;
      String pass = null;

      domain = getCommand(option, "DOMAIN");
      userid = getCommand(option, "USER");
      pass = getCommand(option, "PASS");

      StringBuffer sb = new StringBuffer();
      if (domain != null && domain.length() > 0) 
      {
        if (userid != null && userid.length() > 0 ) 
        {
          sb.append("DBI_USER_DA001"+ "=" + "'" +userid+"@wls@"+domain + "'"+"\n"+
                    "DBI_PASS_DA001"+ "=" + "'" +StringUtils.StrUUencoder(pass, "") + "'"+"\n"+
                    "#EOF");
          return sb.toString();
        }
        else
          return "#EOF";
      }
      else
        return "#EOF";
    }
    else 
    {
      // Check the dependencies for this category
      Hashtable rdaStreamProps = propertiesManager.getWalletProperties( "rda", option );

      StringBuffer sb = new StringBuffer();
      StringBuffer sb2 = new StringBuffer();

      if(rdaStreamProps.isEmpty())
      {
        return "#EOF";
      }

      Enumeration enumerate = rdaStreamProps.keys();
      int count = 0;
      while(enumerate.hasMoreElements())
      {
        String key = (String)enumerate.nextElement();
        String val = StringUtils.StrUUencoder((String)rdaStreamProps.get(key), "");

        if ( key.endsWith("@SID") )
        {

          sb2.setLength(0);
          sb2.append( key.substring( 0, key.indexOf( "@SID" ) ) );
          sb2.append( "@" + propertiesManager.getORACLE_SID() );

          count++;
          sb.append( "DBI_USER_DA00"+count+"=" + "'" +sb2.toString() + "'"+"\n"+
                     "DBI_PASS_DA00"+count+"=" + "'" +val + "'"+"\n" );
        }
        else if(key.endsWith("@IP"))
        {
          // Use compute nodes for EXL_NODES requests, otherwise cell nodes.
          ArrayList ipAddrList = new ArrayList();
          
          if ( option.indexOf("EXL_NODES=") > 0 )
          {
            ipAddrList = propertiesManager.getExadataHosts("COMPUTE_NODE","");	  
          } else {          
            ipAddrList = propertiesManager.getExadataHosts("CELL_NODE","");
          }
          
          if ( ipAddrList != null && ipAddrList.size() > 0 ) 
          {  
            for ( int i=0; i < ipAddrList.size(); i++ ) {
              // Need to zero length the string buffer or it gets appended each time through.
              sb2.setLength(0);
              sb2.append( key.substring( 0, key.indexOf( "@IP" ) ) );
              sb2.append( "@" + (String)ipAddrList.get(i) );
              count++;
              sb.append( "DBI_USER_DA00"+count+"=" + "'" +sb2.toString() + "'"+"\n"+
              "DBI_PASS_DA00"+count+"=" + "'" +val + "'"+"\n" );
            }
          }
        }
      }

      // Add a terminating #EOF
      sb.append("#EOF");
      // The stream holds passwords, so only the number of entries is logged.
      Debug("## getDaStreamProperties built with " + count + " entries");

      return sb.toString();
    }
  }

  /**
   * Extracts the command element from a command string.
   *
   * @param cmdOptResult complete command string
   * @return String command type
     ====================================================== 
   */
   public String getCommand(String cmdOptResult)  
   {
    String convertNameValueToken[];
    String commandType = null;
    String argumentsFromUser = null;

    convertNameValueToken = OsUtils.SplitData(cmdOptResult, " ");

    //get the command type and its arguments
    commandType = convertNameValueToken[0];

    convertNameValueToken = OsUtils.SplitData(commandType, "=");
    
    Debug("FOUND: "+convertNameValueToken[1]+"X");
    if (convertNameValueToken[1] != null)
    {
      argumentsFromUser = convertNameValueToken[1];
    }
    else
    {
      return null;
    }
    
    return argumentsFromUser;
  }
 
   /**
   * Extracts the first value of the named option from a command string.
   *
   * @param cmdOptResult complete command string
   * @param option option name to look for
   * @return String option value
     ======================================================
   */
   public String getCommand(String cmdOptResult, String option)  
   {
    String convertNameValueToken[];
    String commandType = null;
    String argumentsFromUser = null;

    convertNameValueToken = OsUtils.SplitData(cmdOptResult, " ");

    for ( int k=0; k < convertNameValueToken.length; k++ )
    {
      if (convertNameValueToken[k].startsWith(option)) 
      {
        commandType = convertNameValueToken[k];
        break;
      }
    }

    convertNameValueToken = OsUtils.SplitData(commandType, "=");
    argumentsFromUser = convertNameValueToken[1];  // First part is the command, second part is the option

    convertNameValueToken = OsUtils.SplitData(argumentsFromUser, ",");
    if(convertNameValueToken[0] != null)
    {
      return convertNameValueToken[0];
    }
    else
    {
      return null;
    }
}
  
  /**
   * Returns the appropriate module output directory name..
   *  
   * @param cmdRequest command request as input by the user
   * @return String name
     ====================================================== 
   */
   public String getOutputDirName(String cmdRequest)  
   {
     String theOutputDir = null;
     String moduleName = null;
     String orgModuleName = null;
  
     // cmdRequest could look like is: 'run_profile=Exadata_Compute'
     if (cmdRequest.indexOf("run_module") >= 0) {
       moduleName = getCommand(cmdRequest);
       // There can be one or more modules. Use the list replacing any commas with spaces.
         orgModuleName = moduleName.replaceAll(",", " ");
         theOutputDir = orgModuleName.replaceAll(" ", "_");
     } else {
       theOutputDir = getCommand(cmdRequest);
     }
 
     return theOutputDir;
   }
   
   /**
   * Finds the zip file and returns the name from the RDA collection directory.
   *
   * @param theOutputDir RDA collected data location
   * @return String where the zip is found.
     ====================================================== 
   */
     public String getRdaZipFilename(File theOutputDir) 
     {
       String rdaZipFilename = null;
       // get the Zip file name from the rda directory listing...
       String[] rdaFiles;
        
       // Getting all files...
       rdaFiles = theOutputDir.list();
       rdaZipFilename = "";
       for (int i=0; rdaFiles != null && i < rdaFiles.length; i++) {
         if (rdaFiles[i].endsWith(".zip") && rdaFiles[i].startsWith("RDA")) {
           rdaZipFilename = rdaFiles[i];
           break;
         }
       }

       return rdaZipFilename;
     }
  
     /**
      * Runs the RDA setup check (-cv) and returns its output.
      *      
      * @return String with results of the run request.
      */   
     public String xgetSummary(String cmdOptResult)  {

     // Check to make sure the RDA home directory exists before attempting to 
     // display a collection summary.
     if( !validateRequirements() )
     {
       return "WARNING: Unable to locate the rda executable. Please verify that\nRDA is installed properly and has proper permissions.";
     }
       OsUtils osUtils = new OsUtils();
       String[] oraEnv = null;
       osUtils.setWaitBreak(6000);
       String cmdTest = null;
       RunOSCommandObj runRdaCmd = null;
       osUtils.setUseShell(false); // no longer using shell input to execute
       int rdaStatus = 0;
       File rdaCheckDir = new File(rdaHome);
       if (rdaCheckDir.canRead() && rdaCheckDir.isDirectory()) 
         rdaStatus = 1;
       if (rdaStatus == 0) {
         return "WARNING: Cannot get RDA status, not found where expected: " + rdaCheckDir.getAbsolutePath();
       }
 
       String[] cmdtest2;
       if (isWindows) {
         Debug("\nCheck RDA Setup: " + rdaHome + "\\rda.cmd -cv");
         cmdTest = rdaHome + "\\rda.cmd -cv";
         cmdtest2 = new String[] {cmdTest}; 
         try {
          runRdaCmd = osUtils.runOSCommand(cmdtest2, oraEnv, rdaHome);
         } catch (IOException E) {
           logger.error(DiagAssistMsgID.ERROR, new Object[] {"ERROR: IOException running command: " + StringUtils.nullDereference(cmdtest2[0]) + ", Exception: " + E});
         }
       } else {
            osUtils.setUseShell(true); // using shell input to execute  
            Debug("\nCheck RDA Setup: " + rdaHome + "/rda.sh -cv");
            cmdTest = rdaHome + "/rda.sh -cv";
            cmdtest2 = new String[] {cmdTest};
          }
          try {
           runRdaCmd = osUtils.runOSCommand(cmdtest2, oraEnv, rdaHome+File.separatorChar);
          } catch (IOException E) {
            logger.error(DiagAssistMsgID.ERROR, new Object[] {"ERROR: IOException running command: " + StringUtils.nullDereference(cmdtest2[0]) + ", Exception: " + E});
          }
 
     if (runRdaCmd.getExitvalue() > 0) {
       return runRdaCmd.getStdOut() + "\n: WARNING: " + runRdaCmd.getErrorMsg();
     }

     // if stdout is not null is a success, else is a failure.
       
     if (runRdaCmd.getStdOut() != null) {
       logger.info(DiagAssistMsgID.INFO, new Object[] {"RdaApplicaitonImpl() SUCCESS running rda.cmd " + StringUtils.nullDereference(cmdtest2[0]) + ", Exit value: " + runRdaCmd.getExitvalue()});
       Debug("SUCCESS STD.ERR: " + runRdaCmd.getErrorMsg() + "");
       Debug("SUCCESS STD.OUT: " + runRdaCmd.getStdOut() + "");
       return "RDA Setup: \n" + runRdaCmd.getStdOut();
     } else if (runRdaCmd.getExitvalue() == - 1) {
       logger.warn(DiagAssistMsgID.WARN, new Object[] {"WARNING: Timeout waiting on command: " + StringUtils.nullDereference(cmdtest2[0]) + ""});
       return "WARNING: Timeout waiting on command: " + cmdtest2[0].toString();
     } else {
   
       // There was an error...
       StringBuffer bufStringError = new StringBuffer("ERROR: RdaApplicaitonImpl STD.ERROR:\n");
   
       bufStringError.append(runRdaCmd.getErrorMsg());
       bufStringError.append("\nSTD.OUT:\n");
       bufStringError.append(runRdaCmd.getStdOut());
       bufStringError.append("\nEXIT.CODE:\n");
       bufStringError.append(runRdaCmd.getExitvalue());
 
       logger.error(DiagAssistMsgID.ERROR, new Object[] { bufStringError.toString() });
       if (verbose) {
         System.out.println("##### STD.ERROR: " + runRdaCmd.getErrorMsg());
       }
       return "WARNING: Issue running rda getSummary Note: If std.error is null with not output, Std.error: " + runRdaCmd.getErrorMsg() + "\n Std.out: " + runRdaCmd.getStdOut();
     }
   } 
     
 /*************************************************************
 *   
 * Execute the getVersion command.
 * 
 *****************************************************************/   
public String getVersion() 
 {
   if( !validateRequirements() )
   {
     return "WARNING: Unable to locate the rda executable. Please verify that\nRDA is installed properly and has proper permissions.";
   }

   OsUtils osUtils = new OsUtils();
   String[] oraEnv = null;
   osUtils.setWaitBreak(6000);
   String cmdTest = null;
   RunOSCommandObj runRdaCmd = null;
   
   osUtils.setUseShell(false); // no longer using shell input to execute
   int rdaStatus = 0;
   File rdaCheckDir = new File(rdaHome);
   if (rdaCheckDir.canRead() && rdaCheckDir.isDirectory()) 
     rdaStatus = 1;
   if (rdaStatus == 0) {
     return "WARNING: Cannot get RDA status, not found where expected: " + rdaCheckDir.getAbsolutePath();
   }

   String[] cmdtest2;
   if (isWindows) {
     Debug("\nCheck RDA Setup: " + rdaHome + "\\rda.cmd -V");
     cmdTest = rdaHome + "\\rda.cmd -V";
     cmdtest2 = new String[] {cmdTest}; 
     try {
      runRdaCmd = osUtils.runOSCommand(cmdtest2, oraEnv, rdaHome);
     } catch (IOException E) {
       logger.error(DiagAssistMsgID.ERROR, new Object[] {"ERROR: IOException running command: " + StringUtils.nullDereference(cmdtest2[0]) + ", Exception: " + E});
     }
   } else {
        osUtils.setUseShell(true); // using shell input to execute  
        Debug("\nCheck RDA Setup: " + rdaHome + "/rda.sh -V");
        cmdTest = rdaHome + "/rda.sh -V";
        cmdtest2 = new String[] {cmdTest};
      try {
       runRdaCmd = osUtils.runOSCommand(cmdtest2, oraEnv, rdaHome+File.separatorChar);
      } catch (IOException E) {
        logger.error(DiagAssistMsgID.ERROR, new Object[] {"ERROR: IOException running command: " + StringUtils.nullDereference(cmdtest2[0]) + ", Exception: " + E});
      }
   }

// if stdout is not null is a success, else is a failure.
  
if (runRdaCmd.getExitvalue() > 0 ) {
  return runRdaCmd.getStdOut() + "\n: WARNING: " + runRdaCmd.getErrorMsg();
}

if (runRdaCmd.getStdOut() != null) {
  logger.info(DiagAssistMsgID.INFO, new Object[] {"RdaApplicationImpl() SUCCESS running rda.cmd  Exit value: " + runRdaCmd.getExitvalue()});
  Debug("SUCCESS STD.ERR: " + runRdaCmd.getErrorMsg() + "");
  Debug("SUCCESS STD.OUT: " + runRdaCmd.getStdOut() + "");
  String[] cmdRdaVersion = OsUtils.SplitData(runRdaCmd.getStdOut(), "\n");
  String[] cmdRdaVersionNumber = OsUtils.SplitData(cmdRdaVersion[0], " ");
  return cmdRdaVersionNumber[1];
} else if (runRdaCmd.getExitvalue() == - 1) {
  logger.warn(DiagAssistMsgID.WARN, new Object[] {"WARNING: Timeout waiting on command: " + cmdtest2[0].toString()});
  return "WARNING: Timeout waiting on command: " + cmdtest2[0].toString();
} else {

  // There was an error...
  StringBuffer bufStringError = new StringBuffer("ERROR: RdaApplicaitonImpl STD.ERROR:\n");

  bufStringError.append(runRdaCmd.getErrorMsg());
  bufStringError.append("\nSTD.OUT:\n");
  bufStringError.append(runRdaCmd.getStdOut());
  bufStringError.append("\nEXIT.CODE:\n");
  bufStringError.append(runRdaCmd.getExitvalue());

  logger.error(DiagAssistMsgID.ERROR, new Object[] { bufStringError.toString() });
  if (verbose) {
    System.out.println("##### STD.ERROR: " + runRdaCmd.getErrorMsg());
  }
  return "WARNING: Issue running rda getVersion Note: If std.error is null with not output, Std.error: " + runRdaCmd.getErrorMsg() + "\n Std.out: " + runRdaCmd.getStdOut();
} 
} 
  /**
* Executes the command string supplied 
* 
* @param cmdToRun The command following rda.cmd to be executed
* @param request Used for error reporting
* @param streamInput Standard in stream properties for this command
* @return RunOSCommandObj with stdout/stderr and return code.
*/
  public RunOSCommandObj runCommand(String cmdToRun, String request, String streamInput) throws IOException {
    OsUtils osUtils = new OsUtils();
    osUtils.setWaitBreak(6000);
    osUtils.setUseShell(true);
    String[] oraEnv = null;
    String cmdTest = null;
    String[] cmd = null;
    String currDir = rdaHome;
    
    RunOSCommandObj runRdaCmd = null;
    
    if (isWindows) {
      Debug("\nRunning: " + rdaHome + File.separatorChar + "rda.cmd " + cmdToRun);
      cmdTest = rdaHome + File.separatorChar + "rda.cmd " + cmdToRun;
      cmd = new String[] { cmdTest };
    } else {
      // All settings for oraEnv needed
      oraEnv = new String[] { "ORACLE_HOME=" + oracleHome };
      cmdTest = rdaHome + File.separatorChar + "rda.sh " + cmdToRun;
      cmd = new String[] { cmdTest };
    } 

    if (streamInput == null) {
      // ---------------------
      // === Execute command ===
      // ---------------------
      Debug("\nRunning: runOSCommand");
      Debug("cmdTest is: " + StringUtils.nullDereference(cmd[0]));
      try {
        runRdaCmd = osUtils.runOSCommand(cmd, oraEnv, currDir);
      } catch (IOException e) {
        logger.error(DiagAssistMsgID.ERROR, new Object[] {"ERROR: IOException running command: "+ StringUtils.nullDereference(cmd[0])+ ", Exception: "+e});
        throw e;
      }
    } else {
      try {
        runRdaCmd = osUtils.runStreamOneOSCommand(cmd, oraEnv, currDir, streamInput);
      } catch (IOException e) {
        logger.error(DiagAssistMsgID.ERROR, new Object[] {"ERROR: IOException running command: "+ StringUtils.nullDereference(cmd[0])+", with stream inputs. "+"Exception: " + e});
        throw e;
      }
    }
    
    return runRdaCmd;
  }  

  public String getSummary(String summaryType) {
    Debug( "summaryType is: " + summaryType );
    
    StringBuffer sb = new StringBuffer();
    
    String modCollCmd = "";
    // daOutputRda: the base path for accessing collected module output
    String daOutputRda = propertiesManager.getOutputDirectory() + File.separator + "rda";
    
    // Get L list of all the profile collection directories
    // Use file filter *__index.txt to find all unique Oracle modules
    ArrayList rdaCollList = OsUtils.getFileList(daOutputRda, ".*__index.txt", true, false, true, true);
    
    sb.append("\n\nRda File Collection Summary: "+"\n");
    
    String rdaProfName = "RDA";
    int collectionCount = 0;
    for(int i=0;i<rdaCollList.size();i++) {
      collectionCount = collectionCount + 1;
  
      Debug( "for each *__index.txt file: " + (String)rdaCollList.get(i) );
  
      File theIndexFile = new File((String)rdaCollList.get(i));
      
      // Date.toString() will be presented to the user
      Date theIndexDate = new Date(theIndexFile.lastModified());
      
      String dirName = theIndexFile.getParent();
      Debug( "dir is: " + dirName );
      
      // dirName has the complete path of the collection directory
      File retOutputDir = new File(dirName);
      
      sb.append("\n\nLast Collection(" + collectionCount + ") for: " + rdaProfName + "           " + "\nDate: " + theIndexDate.toString() + "\n");
          
      sb.append("Output Directory: " + dirName);
      
      // Summarize the collection index file.
      String fileListOutput = OsUtils.getRdaIndexFileSummary((String)rdaCollList.get(i));
      
      sb.append("\nCOLLECTION SUMMARY: \n" + fileListOutput);
      
      if(summaryType.equals("detail")) {
        String[] dirFiles = retOutputDir.list();
        StringBuffer fileList = new StringBuffer("");
        for (int j=0;j<dirFiles.length;j++){
          fileList.append(dirFiles[j]);
          fileList.append("\n");
        }
        sb.append("\nFILE LIST: \n"+fileList.toString());
      }
    }
    
    if(collectionCount==0) {
      sb.append("\n  No RDA collection found in the DA OUTPUT directory!");
      sb.append("\n  Output Dir: "+daOutputRda+"\n");
    }
    return sb.toString();
  }

}
