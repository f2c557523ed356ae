/*
 * Runs one diagnostic-assistant command non-interactively. main parses flags, reads KEY=VALUE
 * lines from standard input into the session wallet of the shared PropertiesManager, then executes
 * or validates the named command from a menu XML file under the relative menus directory. After an
 * execute, packageSteps can zip the output files, purge the remaining outputs and subdirectories,
 * and register the zip with the current ADR incident. The wallet must be loaded first, because the
 * mode, menu file, command, ADR base and home, and incident ID all come from it. Directory
 * deletion counts through the deletedCount field, which recursive calls share.
 */
package oracle.sysman.da.cli;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import oracle.sysman.da.apps.AdrApplicationImpl;
import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.DaAdminUtils;
import oracle.sysman.da.common.DiagAssistMsgID;
import oracle.sysman.da.common.ExecutionEngine;
import oracle.sysman.da.common.Logger;
import oracle.sysman.da.model.DaCliMenuObj;
import oracle.sysman.da.model.PropertiesManager;
import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.StringUtils;
import oracle.sysman.da.utils.ZipUtils;

/**
 * 
 * Use as CLI: java oracle.sysman.da.cli.EmBatchCli -? 
 * 
 *  Runs DA commands non-interactively
 */
public class EmBatchCli extends Constants 
{
  boolean debugEnabled = false;   // Set to false in production builds!!!
	private static final Logger logger = Logger.getInstance( EmBatchCli.class);
	private ArrayList itemList = null;
  private DateFormat timestampFormat = new SimpleDateFormat("MM-dd-yy HH:mm:ss");
  /**
   * Incident that adrRegisterFile targets and packageSteps reports. It is filled by setIncidentId,
   * including from an INCIDENT_ID line read from stdin, and stays empty otherwise.
   */
  private String incidentId = ""; 
  /**
   * Root for the zip path in packageSteps and for purging and directory deletion. It comes from
   * PropertiesManager unless the second constructor supplies it, and test replaces it with fixed
   * paths.
   */
  String outputDirectory = "";

  public EmBatchCli()
  {
     // propertiesManager is not declared in this class, and main reads it without an instance, so
     // it is a static field shared by every EmBatchCli.
     propertiesManager  = PropertiesManager.getInstance();
     outputDirectory    = propertiesManager.getOutputDirectory();
     setupLogger(logger);
     itemList = new ArrayList();
  } 
  /**
   * Same setup as the no-argument constructor, except the output directory comes from the caller
   * instead of the properties.
   */
  public EmBatchCli(String outDir)
  {
     propertiesManager  = PropertiesManager.getInstance();
     outputDirectory    = outDir;
     setupLogger(logger);
     itemList = new ArrayList();
  } 

  /**
   * Simple function for printing debug info (if set to true).
   *
   * @param message Message to print.
   */
  public void Debug(String message)
  {
    if ( debugEnabled)
      System.out.println("DEBUG> " + message);
  }

   
  /**
   *   Sets the incident ID for subsequent actions.
   */
  public void setIncidentId(String incidentId)
  {
     this.incidentId = incidentId;
  } 

  /**
   *  Returns the incident ID.
   */
  public String getIncidentId()
  {
     return this.incidentId;
  } 


  /**
   * Utility for appending DEBUG info.
   */
  public StringBuffer addLog(boolean debug, StringBuffer response, String msg)
  {
     // Appends only when debug is true and returns the same buffer, so calls can be chained; a
     // false flag leaves response untouched.
     if ( debug )
        response.append( msg );
     return response;

  } // end of addLog

  /**
   * Methods to examine output from running command and see
   *   if it appears to be an error message.
   */
  public String checkOutputForErrors(String output)
  {
     // The checks below run in order and each match overwrites the previous one, so the last
     // matching marker decides. For example, output containing "DIA-49431" first matches "DIA-"
     // (EXECUTION) and ends as the no-such-incident message. An empty string means no marker
     // matched.
     String error = "";

     // Null, empty or one-character output is reported as NO_OUTPUT, which adrRegisterFile treats
     // as success, just like output that shows only the ADR base banner.
     if (output != null && output.length() > 1)
     {
        if (output.indexOf("ADR base =") >= 0)
          error =  "NO_OUTPUT";
        if (output.indexOf("ERROR:") >= 0)
          error = "DA_SYNTAX";
        if (output.indexOf("DIA-") >= 0)
          error = "EXECUTION";
        if (output.indexOf("DIA-49431") >= 0)
          error = "DIA-49431: No such incident: ";
        if (output.indexOf("DIA-48415") >= 0) 
        {
           String fileName = OsUtils.extractNextWord(output, "FILE");
           error = "DIA-48415: File not found: " + fileName;
        }
        if (output.indexOf("DIA-49404") >= 0) 
        {
           String packName = OsUtils.extractNextWord(output, "package");
           error = "DIA-49404: No such package: " + packName;
        }
        if (output.indexOf("DIA-48415") >= 0) 
        {
           String packName = OsUtils.extractNextWord(output, "package");
           error = "DIA-48415: Missing incident_id or path to file: " + packName;
        }
     } else
     {
        // If this is the result we are good - assume run okay.
        error = "NO_OUTPUT";
     }
     return error;
  }

  /**
   *
   * Add a file to ADR and register it with the current incident.
   *  
   * @param filePath - Path of the file to register.
   * @return  returns OK or error message.
   */
  public String adrRegisterFile(String filePath)
  {
    // This local copy shadows the field; an empty incident ID still builds the command, with
    // nothing after "incident_id=".
    String incidentId = this.getIncidentId();
    AdrApplicationImpl myApp = new AdrApplicationImpl();
    // ADR prerequisites are checked before the file is touched; a failure returns an ERROR string
    // rather than throwing.
    boolean okay      = myApp.validateRequirements();
    String retVal     = "";
    String response   = "";
    // Success strings begin with "OK", which packageSteps checks with startsWith to count a
    // registration.
    String msgOK      = "OK: {1} file added to incident " + incidentId;

    if ( !okay )
    {
       response = "ERROR: Failed ADR setup steps, executable or adr_home or base.";
     return response;
    }

    File file    = new File(filePath);
    String ip    = file.getName();

    // An unreadable or missing path, such as a zip that packageSteps never created, returns this
    // ERROR without calling ADR.
    if (!file.canRead() ) {
       response = "ERROR: Could not read file: " + filePath;
       return response;
    }
    String path      = file.getParent();

    //register incident file pathname=<dir> filename=<name> incident_id=<id>
    String addFile = "register incident file " +
                           "pathname=" + path +
                           " filename=" + ip + 
                           " incident_id=" + incidentId + "\n";

    Debug("\nA) Testing command - ips_add_file " + incidentId);
    String ip2Out = myApp.executeAdrCmd(addFile, true);
    // Only NO_OUTPUT counts as success. Any other classification, including the empty string
    // returned for unrecognized output, becomes an ERROR that names the classification followed by
    // the incident ID.
    String cmdErrors = checkOutputForErrors(ip2Out);
    if (cmdErrors.equals("NO_OUTPUT"))
    {
       retVal = msgOK + " Added file: " + filePath + " to package: " + 
                  incidentId;
       logger.info(DiagAssistMsgID.INFO, new Object[] { "adrAddFile returning: " + retVal});
    } else
    {
       Debug("register file failed with error: " + cmdErrors);
       retVal = "ERROR: register file failed with error: " + cmdErrors + 
                   incidentId;
    }
    return retVal;
  } 
  
  /**
   * Purges all DA generated output files.
   *
   * Operating on the current working set of output files only.  Excludes any zips.
   *
   * @param prefix - All files matching given prefix pattern will be purged.
   * @param zipFile - Files whose path contains this name are kept.
   * @return Count of files purged plus count of directories deleted
   * 
   */
  
  public int purgeDaOutputByKey(String prefix, String zipFile) 
  {
     int retVal = 0;
     // The prefix is embedded in a regex that ZipUtils.getFileList uses to pick candidate files
     // under the output directory. packageSteps passes an empty prefix, so any name ending in a
     // dot and lowercase letters qualifies.
     String filesRegex  = ".*" + prefix + ".*\\.[a-z]*|";
     // These files are kept whatever the prefix: zips whose path starts with the output directory
     // text, and diagnostic_assistant.log. The directory string is used raw as regex text.
     String retainRegex = this.outputDirectory + ".*\\.zip|.*diagnostic_assistant.log";
     ArrayList fileList = new ArrayList();
     fileList = (ArrayList) ZipUtils.getFileList( this.outputDirectory, filesRegex, true); 

     ArrayList remainder = new ArrayList();
     for (int index=0; index < fileList.size(); index++) 
     {
        String fileName = (String) fileList.get(index);
        // A file survives if its path contains zipFile (the archive just created) or matches
        // retainRegex; every other candidate is deleted.
        if (fileName.indexOf(zipFile) >= 0 || fileName.matches(retainRegex) )
           continue;
        else
        {
           // The count is taken before the delete is tried, so a file that fails to delete still
           // adds to the returned total.
           retVal++;
           try 
           {
              OsUtils.deleteFile((String) fileList.get(index));
           } catch (Exception ex) 
           {
              System.out.println("ERROR: purgeDaOutputByKey Cant delete:  " + (String) fileList.get(index) );
           }
           remainder.remove(fileList.get(index));
        }
     }

     // deleteDir returns the instance field deletedCount, so it is reset first and only the
     // directories deleted by this purge are added.
     deletedCount = 0;
     // Runs after the files are removed so that emptied subdirectories can be deleted; the added
     // value covers only this purge because the counter was just reset.
     retVal += deleteDir(this.outputDirectory, true);
     System.out.println("INFO: purgeDaOutputByKey.deleteDir deleted dirs: " + this.deletedCount + " from: " + this.outputDirectory);
     return retVal;
  }  // end of purgeDaOutputByKey
  
  /**
   * Shared across recursive deleteDir calls so that nested deletions add to one total; a caller
   * must reset it to zero before a run to get a per-run count.
   */
  private int deletedCount = 0;

  /**
   * Deletes a directory and its subdirectories (recursing when recurseFlag is set).
   *
   * @return running count of deleted directories.
   */
  public int deleteDir(String dir, boolean recurseFlag) {
     String dirListing = "";
     File dirF = new File(dir);
     // Deleting the directory itself succeeds only if it is already empty. Because this attempt
     // comes before its children are removed, the top directory survives whenever anything is
     // under it.
     if (dirF.isDirectory() && dirF.canWrite() && dirF.delete())
        deletedCount++;
     ArrayList dirs = new ArrayList();

     // Worked case: an output directory holding one empty subdirectory fails the delete above,
     // then the loop deletes the subdirectory, leaving a count of 1 and the top directory in
     // place.
     dirs = (ArrayList) ZipUtils.getDirList( dir, "*", true); 
     int failedToDelete = 0;

     for (int index=0; index < dirs.size(); index++) 
     {
        String thisDir  = (String) dirs.get(index);
        boolean deletableDir = false;
        System.out.println(index + ") about to purge directory: " + thisDir);
        dirF = new File(thisDir);
        if (dirF.isDirectory() && dirF.canWrite() )
        {
           // With recursion, a non-empty subdirectory first has its own subdirectories deleted.
           // The recursive return value is ignored because the shared counter already holds those
           // additions.
           if ( recurseFlag )
           {
              String list[] = dirF.list();
              if ((list.length) > 0)
              {
                 deleteDir(thisDir, true);
                 deletableDir = true;
              } else 
              {
                 deletableDir = true;
              }
           } else
           {
              deletableDir = true;
           }
        } else if (dirF.isDirectory() && dirF.canWrite() )
        {
           deletableDir = true;
        } else 
        {
           System.out.println("... Warning no write or delete on dir: " + thisDir);
        }
        // The delete is attempted even when the directory was not writable, but only a directory
        // flagged deletable whose delete returned true is counted.
        boolean status = dirF.delete();
        if (deletableDir && status )
        {
           System.out.println(index + " ... deleted directory: " + thisDir + " STATUS: " + status);
           deletedCount++;
        } else
        {
           System.out.println("ERROR: Could not delete: " + thisDir + " STATUS: " + status);
        }
     }
     // This is the running total since deletedCount was last reset, not only the number deleted by this call.
     return deletedCount;
  }

  /**
   * Creates a zip of this agents diagnostic assistant output files.
   * 
   * @param zipKey  - Key selecting the files to add.
   * @param zipFile - Path of the zip file to create.
   * @return count of files added to the zip.
   */
  public int createDaZipByKey(String zipKey, String zipFile) 
  {
    DaAdminUtils daAdminUtils = new DaAdminUtils( );
    // A new DaAdminUtils does the zipping; its returned count is what packageSteps reports as
    // added.
    return daAdminUtils.createDaZipByKey(zipKey, zipFile);

  } // end of createDaZipByKey

	/**
	 * Method help for the EmBatchCli. Provide the verbose details of help.
	 */
	public void help() 
	{
	  // Prints fixed usage text; main's option loop, not this text, decides which flags take
	  // effect.
	  System.out.println( "DA Menu XML File Batch Support Using csv files \n\n" + 
			      "USAGE: java EmBatchCli {OPTIONS} [-?|-h|-v] \n" +
                              "                                -s [tream_inputs] \n" + 
                              "            -c menu.xml command_name -p or -s (for inputs)\n" +
                              "\nNon-required Options: \n" +
                              "            -?|-help         - Basic help, add -v for details \n" +  
                              "            -v               - verbose mode shows more details\n" +  
                              "            -logs            - logs full results to run_csv.log \n" +  
                              "            -filter_commands [arg] - limits to matching commands\n" +  
                              "\n\n" +
                              "EXAMPLES:\n" +
                              "  java EmBatchCli -s (requires stream inputs_prompts)\n" +
                              "  java EmBatchCli -help\n");
	}

  /**
   * Read the input from stdin and load to the session wallet.
   *
   * @param verbose  - Outputs the loading steps when set to true.
   */
  public boolean readAndLoadProperties( boolean verbose)
  {
    BufferedReader  stdin    = null;
    String propValue = "";
    String cmdArgs =   "";
    int loadedCnt = 0;
    String token = "";
    try 
    {
	     // Reads lines until the first one that StringUtils.notEmpty rejects, such as an empty
	     // line; standard input is not closed here.
	     stdin = new BufferedReader(  new InputStreamReader( System.in));
         int kP = 0;
         String promptStr = "start";
         while ( true ) 
         {
            kP++;
            try          
            {
              promptStr = stdin.readLine();
            } catch (IOException e)  { }
	        // A line is parsed only if "=" appears after its second character, so the key needs at
	        // least two characters. For example, "INPUT.MODE=execute" is stored as MODE=execute.
	        if ( StringUtils.notEmpty( promptStr ) && promptStr.indexOf("=") > 1)
		       {
		         String tokens[] = OsUtils.SplitData(promptStr, "=" );
		         token = tokens[0];
			     // replaceAll takes a regex, so the dot matches any character and every occurrence
			     // of INPUT plus one character is removed, not only a leading prefix.
			     token = token.replaceAll("INPUT.", "");
                 if (token == null || tokens.length <= 1)
                 {
                     System.out.println("#### Setting MISSED: " + token + " = " + propValue);
                 } else
                 {
	               propValue = tokens[1];
		           // Only the key and tokens[1] are used as the stored pair.
		           propertiesManager.addToSessionWallet(token, propValue);
		           if (verbose)
                    System.out.println(kP + "] A) Parsed and loaded: ^" + token + "=" + propValue + "^" );
                   loadedCnt++;
                   // An INCIDENT_ID line also sets the instance incident ID from the value just
                   // stored, so later packaging targets that incident.
                   if (promptStr.startsWith("INCIDENT_ID="))
                      this.setIncidentId(propertiesManager.getSessionWallet("INCIDENT_ID"));
			     }
			  }  else if (StringUtils.notEmpty( promptStr ))
		      {
                if (verbose)
				   System.out.println(kP + " B) EMPTY OR NULL LINE, SHOULD EXIT: " + kP);
			  }

           // This is the loop's only exit: the first line that StringUtils.notEmpty rejects, after
           // that line has been handled above.
           if ( ! StringUtils.notEmpty( promptStr ) ) {
	 		break;
		  }
	    }
    } catch (NullPointerException e) 
    {
        // Any exception returns false, even if some pairs were already stored in the wallet.
        return false;
    } catch ( Exception e )
    {
      return false;
    }

  	// True when at least one pair was stored; main ignores this result.
  	return ( loadedCnt > 0 );
  }

  /**
   * Method to run a specific EM DA command (for a particular command definition XML file). 
   * 
   */
  public StringBuffer runDaCommands( String commandDefinitionXmlFile,  String commands ) throws Exception
  {
     String inputs = "";
     StringBuffer response = new StringBuffer();
     ExecutionEngine execEngine = new ExecutionEngine();
     int k = 1;
     String commandArgs = "";
     String commandMenu = "";
     String commandType = "";
     String commandName = commands;
     Hashtable singleCommand = null;
     String title = "";
     String msg = "";
     // The path is relative, so the menu file must sit under menus in the working directory, as
     // the exception text says.
     String menuFileName = "menus" + FS + commandDefinitionXmlFile;
     File file = new File(menuFileName);
     if (! file.canRead() ) {
        msg = "Could not read file: " + menuFileName + " NOTE: Assumes run from DA_HOME"; 
        throw new Exception("Could not read file: " + menuFileName + " NOTE: Assumes run from DA_HOME");
     } 
     // When run from CLI - we set to em swb
     propertiesManager.setUI_TYPE( "em_swb" );

     try
     {
        DaCliMenuObj menu = new DaCliMenuObj( menuFileName);
        singleCommand = menu.getCommand( commandName );
        // This throw is inside the try, so the catch below rewraps it. msg is still empty at that
        // point, so the outer message is only the prefix and the detail is in the cause.
        if ( singleCommand == null )
          throw new Exception("Could not read command: " + commandName + " from file: " + file.getAbsolutePath());

        if ( singleCommand == null || singleCommand.get("command_menu") == null ){
          System.out.println("About to throw becauseo fo a null command_menu");
          msg = "Could not read command: " + commandName + " from file: " +
                      menuFileName;
          throw new Exception(msg);
        }
		
	    // Translate to session wallet properties: ht.put("command_args", "arg_types, arg_values");
        Hashtable item = execEngine.webTokenReplacements( singleCommand );
	
	    // This is one of the existing hash tags.
		if ( item.get("platform_cmd") != null )
		   item.put("command_args", item.get("platform_cmd"));

		// After token replacement, platform_cmd, when present, has replaced command_args;
		// command_args and command_type must both be present to continue.
		commandMenu = (String) item.get("command_menu");
		title = (String) item.get("command_title");
		commandType = (String) item.get("command_type");
        commandArgs = (String) item.get("command_args");
       
        if ( commandArgs == null || commandType == null ){
          msg = "Could not read command_args or command_type: " + commandName + " from file: " +
                      menuFileName;
          throw new Exception(msg);
        }

        String match_on = (String) item.get("command_output_match");
		
		if (title == null)
		    title = "";
       
        Debug("" + k + ") Running: " + k + " command_menu=" + commandMenu + ", command_type=" + commandType);
	    // The engine's output is the whole response; nothing else is added to it.
	    response.append( execEngine.runCommand( item , menuFileName) );
      } catch ( Exception e)
      {
         // The outer message carries only msg text set by the checks above; other failures are
         // visible only through the cause.
         msg = "failed in runDaCommands:: " + msg;
         throw new Exception( msg, e);
      }
      return response;
  }  // end of runDaCommands 


  /**
   * Packaging steps after a run: optionally zips the outputs, purges the output
   *    directory and registers the zip with the current ADR incident.
   * 
   */
  public StringBuffer packageSteps( String prefix, boolean archiveFlag, boolean purgeFlag, boolean registerFlag) throws Exception
  {
     String inputs = "";
     StringBuffer response = new StringBuffer();
     response.append("SUCCESS:\n");
     String msg = "";
 
     int added = 0, purged = 0, registered = 0;
     try
     {
        String incidentId = this.getIncidentId();
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String suppliedInputList = "";
        String strDate = dateFormat.format(new Date());
	
        // The zip name is the prefix followed by a 14-digit yyyyMMddHHmmss stamp. For example,
        // from main with host_os.xml and command run, it is host_os_run_, the stamp and .zip,
        // inside the output directory.
        String zipFile = outputDirectory + File.separator + prefix + strDate + ".zip";
        response.append("Packaging for incident: " + incidentId + " is 3 steps\n" + 
                        "Steps Summary: " );
		// Z) Add results to zip
        if ( archiveFlag )
        {
           // The zip key is the first four characters of the session key date; a key date shorter
           // than four characters throws, and the catch rewraps the exception.
           added = createDaZipByKey(propertiesManager.getSESSION_KEY_DATE().substring(0, 4), zipFile );
           response.append("\n  ARCHIVE: added " + added + " to zip file: " + zipFile);
        }
        ///////////////////////////////////////////////////////////////////////////////
        // Purge output directory (everything not matching the zip file)
        if ( purgeFlag )
        {
           // Purging runs after archiving so that files are zipped before they are deleted. The
           // empty prefix selects every candidate file, and the zip survives because its path
           // contains zipFile.
           purged = purgeDaOutputByKey("", zipFile );
           response.append("\n  PURGE OUTPUTS: removed " + purged + " files from da_output directory. ");
        }
	   
        //  E) add step
        if ( registerFlag ) 
        {
           // Registration needs the zip to exist. Without the archive flag the file is missing,
           // adrRegisterFile returns an ERROR string, and registered stays 0.
           String data = adrRegisterFile( zipFile );
           String expected = "OK";
           if ( data.startsWith(expected) )
              registered = 1;

           response.append("\nSUCCESS:\n  ADR: added " + registered + " files to incident_id: " + incidentId);
        }
     } catch ( Exception e)
     {
         msg = "failed in runDaCommands:: " + msg;
         throw new Exception( msg, e);
     }
     return response;
  }  // end of packageSteps 


  /**
   * Method to validate a specific EM DA command (for a particular command definition XML file). 
   * 
   */
  public StringBuffer validateDaCommands( String commandDefinitionXmlFile,  String commands ) throws Exception
  {
     StringBuffer response = new StringBuffer();
     String msg = "";
     ExecutionEngine execEngine = new ExecutionEngine();
     int k = 1;
     String commandArgs = "";
     String commandMenu = "";
     String commandType = "";
     String commandName = commands;
     Hashtable singleCommand = null;
     String menuFileName = "menus" + FS + commandDefinitionXmlFile;
     File file = new File(menuFileName);

     if (! file.canRead() ) {
        msg = "Could not read file: " + menuFileName + " NOTE: Assumes run from DA_HOME"; 
        throw new Exception("Could not read file: " + menuFileName + " NOTE: Assumes run from DA_HOME");
     } 
     propertiesManager.setUI_TYPE( "em_swb" );

     try
     {
        DaCliMenuObj menu = new DaCliMenuObj( menuFileName);
        singleCommand = menu.getCommand( commandName );

        if ( singleCommand == null || singleCommand.get("command_menu") == null ){
          msg = "Could not read command: " + commandName + " from file: " +
                      menuFileName;
          throw new Exception(msg);
        }
	
	    // Translate to session wallet properties: ht.put("command_args", "arg_types, arg_values");
	    Hashtable item = execEngine.webTokenReplacements( singleCommand );
	
	    // This is one of the existing hash tags.
		if ( item.get("platform_cmd") != null )
		   item.put("command_args", "validate " + item.get("platform_cmd"));

		// Unlike runDaCommands, the if above prefixes platform_cmd with "validate ". Without
		// platform_cmd, command_args stays as the token replacement produced it.
		commandMenu = (String) item.get("command_menu");
		commandType = (String) item.get("command_type");
        commandArgs = (String) item.get("command_args");
       
        if ( commandArgs == null || commandType == null ){
          msg = "Could not read command_args or command_type: " + commandName + " from file: " +
                      menuFileName;
          throw new Exception(msg);
        }

       
        Debug("" + k + ") Running: " + k + " command_menu=" + commandMenu + ", command_type=" + commandType);
		
	    // OS and system commands are reported valid with "true" without running anything; other
	    // types go through runApp with the rewritten arguments.
	    if (commandType.toLowerCase().equals("os") ||
		    commandType.toLowerCase().equals("system") ) {
            response.append("true");
		   
		} 
		else {
		   response.append(execEngine.runApp( item , menuFileName) );
		}

        // Validation then removes subdirectories of the output directory. deletedCount is not
        // reset here, so it keeps growing across calls.
        deleteDir(this.outputDirectory, true);
      } catch ( Exception e)
      {
         msg = "failed in validateDaCommands: " + msg;
         throw new Exception( msg, e);
      }
      return response;
  }  // end of validateDaCommands 


  /**
   * Dev Test function to run purgeDaOutputByKey against a fixed incident directory.
   * 
   */
  public void test( boolean verbose )
  {
     DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
     String suppliedInputList = "";
     String strDate = dateFormat.format(new Date());
	

     // Assigning outputDirectory changes this instance, so later calls on the same object use the
     // fixed path set below; the purge runs only when verbose is true.
     outputDirectory = "/tmp/jdoe/diag/rdbms/jdoeId/jdoeInstance/incident/incdir_5";
     String strDate2 = "20130205140606";

     outputDirectory = "/net/buildhost.example/scratch/jdoe/view_storage/jdoe_em/work/user_projects/domains/EMGC_DOMAIN/servers/EMGC_OMS1/adr/diag/ofm/EMGC_DOMAIN/EMOMS/incident/incdir_19";
     // The zip name uses a fixed stamp instead of the current time; files whose path contains it
     // are kept by the purge.
     String zipFile = outputDirectory + File.separator + "host_os_test_" + strDate2 + ".zip";
     int purged = 0;
     if ( verbose ) 
     {
        purged =  purgeDaOutputByKey("", zipFile );
        System.out.println("\n  PURGE OUTPUTS: removed " + purged + " files from da_output directory. ");
      }
   } 

    public static void main(String[] args)
    {
       EmBatchCli cli = null;

       String testArgs1[] = { "-h", "-v"};
       String testArgs[] = { "-r", "./qa/qa.csv", "-p", "./qa/qa.properties"};

       // test is 0, so the built-in argument arrays are not used and the real arguments apply.
       int test = 0;
       if ( test == 1)
       {
         testArgs   = new String[] { "-v", "-r", "./qa/qa_menus.csv", "-p", "./qa/qa.properties"};
       }

       String input = ""; // first input
      
       boolean verbose= false;
       boolean help = false;
       boolean noExec = true;
       boolean inputScheme = false;
       cli = new EmBatchCli();
       String arguments = "";
 	   boolean archiveFlag   = false;
	   boolean purgeFlag   = false;
	   boolean registerFlag   = false;

       if (test == 1)
         args = testArgs;
      
       // With no arguments, the usage text is printed and the JVM exits with status 0.
       if (args.length == 0)
       {
          cli.help();
          System.exit(0);
       }

	   int k = 0;

      // Iterate over command line options and arguments.
      while (k < args.length) 
      {
        // Options are matched by prefix in this order, so "-help" hits the "-h" test and "-logs"
        // the "-log" test; anything unmatched is appended to arguments.
        input = args[k++];
        // Process arguments first to tell what 
        // we expect to see for option values.
        if (input.startsWith("-?") || 
		    input.startsWith("-h") ||
            input.startsWith("-help") ) 
        {
           help = true;
           // A help flag also skips the following argument, so in "-h -v" the -v is never
           // examined.
           k++;
        } else if (input.startsWith("-s"))
        {
          // -s selects the stdin mode; -z, -r and -a turn on archive, purge and register for the
          // packaging that follows an execute.
          inputScheme = true; 
        } else if (input.startsWith("-z"))
        {
           archiveFlag = true; 
        } else if (input.startsWith("-r"))
        {
           purgeFlag = true; 
        } else if (input.startsWith("-a"))
        {
           registerFlag = true; 
        } else if (input.startsWith("-log"))
        {
           noExec = true; 
        } else if (input.startsWith("-v"))
        {
          verbose = true;
        } else {
		   arguments += " " + input ; // default to DCS args
        }
      }
       // The stdin mode takes precedence over help, so "-s -h" still runs the command.
       if (inputScheme)
       {
          try
          {
             StringBuffer execResults  = new StringBuffer();
		     String commandDefFile = "";
		     String commandToRun = "";
             String action = "";
             // The wallet must be loaded before these reads. MODE picks execute or validate,
             // COLLECTION_XML names the menu file under menus, COMMAND names the command, and
             // ADR_BASE and ADR_HOME configure ADR for registration.
             cli.readAndLoadProperties( verbose );
			 action = propertiesManager.getSessionWallet("MODE");
		     commandDefFile = propertiesManager.getSessionWallet("COLLECTION_XML");
             commandToRun = propertiesManager.getSessionWallet("COMMAND");
             propertiesManager.setAdrBase( propertiesManager.getSessionWallet("ADR_BASE"));
             propertiesManager.setAdrHome( propertiesManager.getSessionWallet("ADR_HOME"));
             // execResults is still empty at this point, so this line only echoes the inputs.
             if ( verbose)
		         System.out.println("ACTION: " + action +
			                    " FILE: " + commandDefFile + " COMMAND:" + commandToRun + "\nRESULTS: " + execResults.toString() );
			
		     if ( action != null && "execute".equals(action) )
             {
                execResults  = cli.runDaCommands(  commandDefFile, commandToRun);
                System.out.println("ACTION: " + action +
			                   " FILE: " + commandDefFile + " COMMAND:" + commandToRun + "\nRESULTS:\n" + execResults.toString() );
                // replaceAll uses a regex in which "." matches any character. For example,
                // "host_os.xml" with command "run" gives the prefix "host_os_run_", which names
                // the zip.
                String purgePrefix   =commandDefFile.replaceAll(".xml", "") + "_" + commandToRun + "_";
 
                // packageSteps is called after every execute, but its summary is printed only when
                // at least one flag was set.
                StringBuffer packAction =  cli.packageSteps( purgePrefix, archiveFlag, purgeFlag, registerFlag);
                if ( archiveFlag || purgeFlag || registerFlag )
		            System.out.println("" + packAction.toString() );
             } 
             else if ( action != null && "validate".equals(action) )
             {
                execResults  = cli.validateDaCommands(  commandDefFile, commandToRun);
                System.out.println("ACTION: " + action +
			                    " FILE: " + commandDefFile + " COMMAND:" + commandToRun + "\nRESULTS: " + execResults.toString() );
		     } else
            {
                System.out.println("ERROR: ARGSLIST not set to execute or validate");
            }
          } catch (Throwable tr )
          {
              // Any failure, including errors, is printed with its stack trace to standard output,
              // and main then returns normally.
              System.out.println("ERROR: " + tr.getMessage());
              tr.printStackTrace(new PrintStream(System.out));
          }
       } else if (help )
       {
         cli.help();
       } else
       {
          // Arguments that include neither -s nor a help flag end here, and nothing runs.
          System.out.println("WARNING: Invalid Command Argument: (see help use: -h(elp) )\n");
       }

    } // end of main
}
