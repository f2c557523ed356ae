/*
 * Turns menu command tables (Hashtables keyed by command_type, command_args, command_title and
 * similar) into executed commands and their output text. tokenReplacements copies a table, asks
 * any command_promptN questions through resolvePrompts, substitutes %%name%% tokens from the
 * answers and from user.properties, and stores the platform-specific command as platform_cmd.
 * runCommand or runMetric then dispatch on command_type: to runOsCommand, which hands SSH lines to
 * runSshCommand, to runApp for collector types, or to DaSystem for System commands. Results can be
 * narrowed by runMatchFilter, shown through DaCli and written to the spool directory by
 * SaveOutput. The stopwatch field is shared: runCommand, runMetric and runOsCommand restart it,
 * while collected-file logging and SaveOutput stop it, so saving needs one of those runs first.
 */
package oracle.sysman.da.common;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.sysman.da.apps.AdrApplicationImpl;
import oracle.sysman.da.apps.DiagassistApps;
import oracle.sysman.da.apps.FileApplicationImpl;
import oracle.sysman.da.apps.OcmApplicationImpl;
import oracle.sysman.da.apps.RdaApplicationImpl;
import oracle.sysman.da.apps.SqlApplicationImpl;
import oracle.sysman.da.apps.SqlplusApplicationImpl;
import oracle.sysman.da.apps.WlsApplicationImpl;
import oracle.sysman.da.cli.DaCli;
import oracle.sysman.da.model.DaCliMenuObj;
import oracle.sysman.da.model.PropertiesManager;
import oracle.sysman.da.model.RunOSCommandObj;
import oracle.sysman.da.security.DaSSH;
import oracle.sysman.da.security.SshException;
import oracle.sysman.da.utils.CollectionUtils;
import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.Stopwatch;
import oracle.sysman.da.utils.StringUtils;
import oracle.sysman.da.utils.XmlUtils;
import oracle.sysman.da.utils.ZipUtils;

/**
* Runs menu commands (OS and SSH commands, collector applications and DA system commands)
* and returns their output.
*/

public class ExecutionEngine extends Constants {

   private static String logLevel     = System.getProperty("LOG_LEVEL");

    private static final Logger    logger    = Logger.getInstance(ExecutionEngine.class);
    /**
     * Filled once per class load from the ORACLE_HOME system property. Because it is static, the
     * constructor's fallback to propertiesManager.getOracle_home() changes it for every instance
     * and for the static clearOsCommand. runOsCommand passes it as the third argument of
     * OsUtils.runOSCommand, and also as the sole environment entry when no environment table is
     * available.
     */
    private static String          oracleHome = System.getProperty("ORACLE_HOME");

    /**
     * Debug, getSplitPrereq and the table dumps in runCommand and runSshCommand print only when
     * this equals "on" exactly, case included. New instances, such as the ones runMatchFilter
     * creates, start with "off".
     */
    private String                 debugSetting      = "off";

    /**
     * When true, runOsCommand echoes each command and its standard output to the console before
     * returning the output.
     */
    private boolean                verbose           = false;

    /**
     * Shared helper used by resolvePrompts for console prompts and by runSshCommand for logging
     * collected files. Several other methods create a local DaAdminUtils of the same name instead,
     * so replacing this field does not affect them.
     */
    private DaAdminUtils           adminUtils        = null;
    /**
     * When non-empty, SaveOutput and SaveCliOutput append every result to this one file instead of
     * writing a separate file per command under the spool directory.
     */
    private String                 spoolFilePath      = "";
    /**
     * Timer shared across calls. runCommand, runMetric and runOsCommand replace it with a started
     * Stopwatch, and each logCollectedFiles call stops it to record elapsed seconds. It starts as
     * null, so the saving and SSH logging paths depend on one of those methods having run first on
     * this instance.
     */
    private Stopwatch              stopwatch         = null;

    /**
     * Public result of the last disk_usage System command, refreshed by
     * getDaOutputDiskUsage(true). DaSystem reads its DA_OUTPUT_DIR_BYTES_USED,
     * DA_OUTPUT_FREE_SPACE and DA_PERCENT_USED_SPACE entries.
     */
    public Hashtable diskUsage     = null;

    public ExecutionEngine()
    {
      // Assigns the inherited propertiesManager field. Every other method reads settings,
      // properties and the UI type through it, so an instance must be constructed before any call.
      propertiesManager    = PropertiesManager.getInstance();
      adminUtils            = new DaAdminUtils();
      // A value shorter than three characters, such as an empty string or "/u", is treated as
      // unset and replaced from the properties manager.
      if ((oracleHome == null) || (oracleHome.length() < 3))
        oracleHome = propertiesManager.getOracle_home();

      // Runs on every construction, including the short-lived instances runMatchFilter creates,
      // and always with the single static logger.
      setupLogger(logger);
    }

    /**
     * Writes to standard output, not to the logger, and only when debugSetting is exactly "on".
     * Callers still build the message string every time.
     */
    public void Debug(String msg) {

      if (debugSetting.equals("on"))
        System.out.println("DEBUG> "+msg);
    }


    public void setSpoolFilePath(String filePath)
    {
        this.spoolFilePath=filePath;
    }

    public String getSpoolFilePath()
    {
        return spoolFilePath;
    }

    /**
     * Surrounds the text with the ANSI bold sequence ESC[1m and the reset sequence ESC[0m.
     * runCommand applies it only when isUnix is true, so other consoles never get the raw escape
     * characters from it.
     */
    public static String toBold(String data) {

      String outData = (char)27+"[1m"+data+(char)27+"[0m";
      return outData;
    }

    /**
     * The ANSI attributes 1;33;44 give bold yellow text on a blue background, ended by the reset
     * ESC[0m. Both match filters use it on non-Windows systems to highlight the colour pattern
     * inside matched lines; on Windows they surround the pattern with asterisks instead.
     */
    public static String toYellowBlue(String data) {

      String outData = (char)27+"[1;33;44m"+data+(char)27+"[0m";
      return outData;
    }
    /**
     * The ANSI attributes 1;31;44 give bold red on blue. runOsCommand wraps its Standard Error
     * heading in this only on Unix.
     */
    public static String toError(String data) {

      String outData = (char)27+"[1;31;44m"+data+(char)27+"[0m";
      return outData;
    }

    /**
     * Builds the command_args for an rda collect command. It settles on one target type from the
     * configured targets, reads that target's entries from menus/da_collection_map.xml through an
     * XPath query, and picks the toolArgs whose version fits the installed one. It returns an
     * empty string when the file cannot be read or nothing fits, and tokenReplacements stores that
     * empty text as command_args all the same.
     */
    public String lookupTargetCollection()
    {
        String result  = "";

        String target      = "host";

        // When isExaData() is true, neither the target list nor the mapping file is consulted;
        // this fixed profile argument is returned directly.
        if ((propertiesManager.isExaData()))
        {
          return "run_profile=Exadata_Assessment";
        }


        List targetsList = propertiesManager.getTargetsList();
        Debug("Total targets arrayList: "+ targetsList.size());
        // Later list entries override earlier ones, since each recognised entry simply overwrites
        // target: for [host, oracle_database, j2ee_application] the loop ends with
        // j2ee_application. Entries not named in either condition leave the current value
        // unchanged.
        for (int tCount =0; tCount < targetsList.size(); tCount++)
        {
          Debug("TARGET: "+ targetsList.get(tCount));
          if (targetsList.get(tCount).equals("oracle_database")  || targetsList.get(tCount).equals("oracle_listener"))
          {
            target="oracle_database";
            Debug("MATCHED TARGET: "+ target);
          }
          else  if (targetsList.get(tCount).equals("j2ee_application") ||
                    targetsList.get(tCount).equals("oracle_apache")  ||
                    targetsList.get(tCount).equals("oracle_psft_websrv") ||
                    targetsList.get(tCount).equals("oracle_ebs") )
          {
            target = (String) targetsList.get(tCount);
          }

        }
        // The product family chooses a default only when no listed target was recognised:
        // PF_DATABASE gives oracle_database and PF_APPLICATION_SERVER gives weblogic_j2eeserver.
        // Otherwise target stays host.
        if ("host".equals(target) && PF_DATABASE == propertiesManager.getProductFamily())
        {
           target = "oracle_database"; // try a database if target is empty and db space
        }
        else  if ("host".equals(target) && PF_APPLICATION_SERVER == propertiesManager.getProductFamily())
        {
           target = "weblogic_j2eeserver"; // try weblogic if target is empty and weblogic space
        }


        // The union selects, anywhere below the root element, each target element whose text
        // equals the chosen target. It also selects the version, tool and toolArgs elements that
        // sit beside such a target under the same parent.
        String toolArgsPath = "/*" +"//target[text() = \""+ target+"\"]|"+
                                    "/*" +"//version[../target/text() = \""+ target+"\"]|"+
                                    "/*" +"//tool[../target/text() = \""+ target+"\"]|"+
                                    "/*" +"//toolArgs[../target/text() = \""+ target+"\"]";

        // Only the oracle_database target asks SqlplusApplicationImpl for the installed version;
        // every other target is compared against this default text.
        String version = "11.x";

        if (target.equals("oracle_database"))
        {
            SqlplusApplicationImpl sqlAppObj = new SqlplusApplicationImpl();
            version = sqlAppObj.getVersion();
        }

        try {

          String path = "./menus/da_collection_map.xml";
          // The matches come back under numbered keys such as version1 and toolArgs1, one number
          // per matching entry. Exactly four values mean a single entry with its four elements, so
          // toolArgs1 is taken without any version comparison. Fewer than four values, or a null
          // map, leave the result empty.
          Map dataMap = XmlUtils.getXpathMapKey(path, toolArgsPath, 4);
          if (dataMap != null && dataMap.size()==4)
          {
            result   = (String) dataMap.get("toolArgs1");
          } else if (dataMap != null && dataMap.size()>4)
          {
              for (String key : (Set<String>) dataMap.keySet()) {
                 String value = (String) dataMap.get(key);
                 if (key.equals("version1") && version.startsWith(value)) {
                    result  = (String) dataMap.get("toolArgs1");
                 }
                 else if (key.equals("version2") && version.startsWith(value)) {
                    result  = (String) dataMap.get("toolArgs2");
                 }
                 else if (key.equals("version3") && version.startsWith(value)) {
                    result  = (String) dataMap.get("toolArgs3");
                 }
              }
          }
        } catch (IOException ioe) {
          // Read and parse failures are logged and the method still returns, with result left as
          // the empty string.
          logger.error(DiagAssistMsgID.ERROR, new Object[]{"Error with IO file: ./menus/da_collection_map.xml " + ioe.getMessage()});

        } catch (Exception e) {
          logger.error(DiagAssistMsgID.ERROR, new Object[]{"Error with file: ./menus/da_collection_map.xml " + e.getMessage()});
        }

        return result;
    }

    /**
     * Method to resolve any %%xxx%% tokens in the commandText
     */

    public Hashtable tokenReplacements(Hashtable h)
    {
        // Without a menu file no prompts are asked; only the rda collect lookup, the
        // user.properties tokens and the platform choice apply.
        return tokenReplacements(h,"");
    }


    public Hashtable tokenReplacements(Hashtable h, String menuFile)
    {
         DaCliMenuObj tmpMenu=null;

         // A null or empty name leaves tmpMenu null, and the next overload then skips
         // resolvePrompts entirely.
         if (StringUtils.notEmpty(menuFile))
            tmpMenu=new DaCliMenuObj(menuFile);

         return tokenReplacements(h,tmpMenu);
    }

    /**
     * Returns a copy of the command table with every substitution done and the final command text
     * stored under platform_cmd; the caller's table is left as it was. The order of steps matters.
     * Prompts are resolved before user properties, so a %%token%% already answered by the user is
     * gone when a user property of the same name is applied. The platform choice comes last
     * because it reads the fully substituted per-platform fields.
     */
    public Hashtable tokenReplacements(Hashtable h, DaCliMenuObj tmpMenu)
    {
        String cmdArgs       = "";
        String cmdType       = "";

        Hashtable commandHash = null;

        cmdType  = (String) h.get("command_type");
        cmdArgs  = (String) h.get("command_args");

        Debug("tokenReplacements().STARTING WITH: "+cmdArgs);

        // Need a new hash before updating the command_args but dont actually store

        commandHash = new Hashtable(h);

        // The test ignores case, so Rda collect and RDA COLLECT both get the looked-up profile.
        // Both command_type and command_args must be present in the table, since they are
        // lower-cased here.
        if (cmdType.toLowerCase().equals("rda") && cmdArgs.toLowerCase().equals("collect"))
        {
                String tmpCol =lookupTargetCollection();
                commandHash.put("command_args", tmpCol);
        }

        // resolvePrompts may wait for console input, and may run prerequisite commands through
        // runCommand, before it returns the updated copy.
        if (tmpMenu !=null)
            commandHash = resolvePrompts(commandHash,tmpMenu);

        // Add others tokens from user.properties (ie show: %%whatever%%
        commandHash = applyUserProperties(commandHash);

        // Replacements are complete, not call method to get appropriate platform command and add value of new hash
        String platformCommand = getPlatformCommandArgs(commandHash);
        // replaceToken and getPlatformCommandArgs both prefer the current platform's
        // command_args_<os> field over plain command_args, so the substitutions above land in the
        // text picked here. runCommand, runApp and runOsCommand read platform_cmd before
        // command_args.
        commandHash.put("platform_cmd", platformCommand);

        Debug("tokenReplacements().ENDING WITH: "+platformCommand);

        return commandHash;

    }

    /**
     * Same pipeline as tokenReplacements but without the prompt step, so it never waits for
     * console input. After the platform command is chosen, key/value pairs from the session wallet
     * are substituted into that text with CollectionUtils.replaceKeyValue. Those values appear
     * only in platform_cmd; command_args and the per-platform fields keep what user properties
     * produced.
     */
    public Hashtable webTokenReplacements(Hashtable h)
    {
        String cmdArgs       = "";
        String cmdType       = "";

        Hashtable commandHash = null;

        cmdType  = (String) h.get("command_type");
        cmdArgs  = (String) h.get("command_args");

        Debug("tokenReplacements().STARTING WITH: "+cmdArgs);

        // Need a new hash before updating the command_args but dont actually store

        commandHash = new Hashtable(h);

        if (cmdType.toLowerCase().equals("rda") && cmdArgs.toLowerCase().equals("collect"))
        {
                String tmpCol =lookupTargetCollection();
                commandHash.put("command_args", tmpCol);
        }

        commandHash = applyUserProperties(commandHash);

        // Replacements are complete, not call method to get appropriate platform command and add value of new hash
        String platformCommand = getPlatformCommandArgs(commandHash);

        platformCommand = CollectionUtils.replaceKeyValue(platformCommand, propertiesManager.getSessionWallet());

        commandHash.put("platform_cmd", platformCommand);

        return commandHash;

    }


    /**
     * Build a DaCliMenuObj from a hashtable command
     */

    public DaCliMenuObj getPostTokenizedTmpMenuObj(Hashtable tokenizedCmdHash) {
        // Wraps one command table, already passed through tokenReplacements, as the only command
        // of an otherwise empty DaCliMenuObj. This lets code that works on menu objects handle a
        // single resolved command. The table itself goes into the list, not a copy of it.
        DaCliMenuObj tmpMenu = new DaCliMenuObj();

        ArrayList tmpCommandList = new ArrayList();
        tmpCommandList.add(tokenizedCmdHash);
        tmpMenu.setCommands(tmpCommandList);

        return tmpMenu;
    }


    /**
     * This is a topLevel runProgram for DaApplication.  It will run the command specified by the Hash table.
     * The events that this method determines is as follows:
     *   A. Command-type = OS (including SSH commands)
     *   B. Command-type = Rda, Adr, Ocm, File, Sql, Sqlplus, Wls
     *   C. Command-type = System
     */

    public String runCommand(Hashtable h, String menuFile)
    {
        // Callers normally pass the table returned by tokenReplacements, so platform_cmd is
        // already set. Besides dispatching, this method prints a header in the command_line UI,
        // applies command_output_match, shows the output through DaCli, saves it with SaveOutput
        // depending on the UI type, and returns the possibly filtered text. When resolvePrompts
        // runs a prerequisite through here, that returned text becomes its list of choices. The
        // stopwatch restarts so the logging below and SaveOutput time this command alone.
        stopwatch = new Stopwatch().start();
        String fileExecuted     = "";
        String dirExecuted      = "";
        String outputString     = "";
        String commandArgs      = "";
        String commandType      = "";
        String commandTitle     = "";
        String commandMenu      = "";
        String commandOutputMatch = "";
        String platformCommand    = "";
        int showFilter           = 0;
        String tmpOut = null;

        commandTitle     = (String) h.get("command_title");
        commandMenu      = (String) h.get("command_menu");
        commandType      = (String) h.get("command_type");
        commandOutputMatch   = (String) h.get("command_output_match");

        commandArgs      = (String) h.get("command_args");

        if (debugSetting.equals("on")) {
           Debug("Top of runCommand: dump hash");
           XmlUtils.dumpHashTable(h);
        }

        // platform_cmd wins over command_args. It is ignored when it is absent or holds the text
        // "null".
        platformCommand    = (String) h.get("platform_cmd");
        if (platformCommand == null || "null".equals(platformCommand))
        {
            platformCommand = commandArgs;
        }

        if (commandTitle==null || commandTitle.length() == 0 || "null".equals(commandTitle))
           commandTitle="";

        // show_command_args set to true, in any letter case, makes the header show the command
        // text instead of the title.
        String displayOption = propertiesManager.getProperty("show_command_args");

        if (StringUtils.notEmpty(displayOption) && displayOption.toLowerCase().equals("true"))
        {
           showFilter=1;
        }

        // The header names the kind of command; for example, a command_type of Wls gives "WLS
        // collector running: ". command_type is required in the table here.
        String Msg;
        if (commandType.equals("OS"))
           Msg = "\nOs command execution: ";
        else if (commandType.equals("System"))
           Msg = "\nDA System Command: ";
        else
           Msg = "\n"+commandType.toUpperCase()+" collector running: ";

        if (isUnix)
          Msg             = toBold(Msg);

        // Headers appear only in the command_line UI. Runs under command_cli, em_swb or batch
        // start without one.
        if (propertiesManager.getUI_TYPE().equals("command_line")) {
           if (showFilter != 0)
           { // show the argument
              // For SSH commands the second space-separated word is blanked before display.
              // parseOptions reads that word as the password of a plain SSH command.
              String shownCmd = platformCommand.startsWith("SSH ") ? StringUtils.replaceArgNumber(platformCommand, "[\\s]", 1, "") : platformCommand;
              // Texts under 30 characters are shown whole. A 45-character command shows its first
              // 30 characters followed by a note saying so.
              if (shownCmd.length() < 30) // chop and hopefully still show meaningful output
              {
                 Msg = Msg+shownCmd+"\n";
                 System.out.println(Msg);
              }
              else
              {
                 Msg = Msg+shownCmd.substring(0,30)+" (only first 30 chars) \n";
                 System.out.println(Msg);
              }
           }
           else
           {
             // Without show_command_args only the title is printed, with an extra blank line for
             // every type except OS.
             if (commandType.equals("OS"))
                System.out.println(Msg+commandTitle);
             else
                System.out.println(Msg+commandTitle+"\n");
           }
        }


        if (commandType.equals("OS"))
        {
          // This local helper shadows the adminUtils field for the rest of the OS branch.
          DaAdminUtils adminUtils = new DaAdminUtils();

          // runOsCommand restarts the stopwatch, so the elapsed times logged below start at the
          // command run.
          outputString=runOsCommand(h);
          // Lines of the form DA_FILE_COLLECTED=<path> in the command's own output register
          // collected files. Each path goes through OsUtils.getNewestFile and, when that gives a
          // non-empty name, is logged with logCollectedFiles. DA_DIR_COLLECTED= lines are examined
          // only inside this block, so a directory marker is logged only when the output also
          // holds a file marker.
          if (outputString.indexOf("DA_FILE_COLLECTED=") >= 0) {
              String tmpOutput[]=OsUtils.linesToArray(outputString);
              for ( int cnt = 0; cnt < tmpOutput.length; cnt++) {
                if (tmpOutput[cnt].startsWith("DA_FILE_COLLECTED=")) {
                   String fileName=tmpOutput[cnt].replaceAll("DA_FILE_COLLECTED=","");
                   fileName = OsUtils.getNewestFile(fileName);
                   if (!"".equals(fileName))
                   {
                      adminUtils.logCollectedFiles("os", "file", fileName, commandMenu, commandTitle, "os_command", stopwatch.stop().getElapsedSecondsString());
                   }
                   else
                   {
                      logger.error(DiagAssistMsgID.ERROR, new Object[]{"Error: Could not get DA_FILE_COLLECTETD= extracted  from line: "+tmpOutput[cnt]});
                   }
                }
                if (tmpOutput[cnt].startsWith("DA_DIR_COLLECTED=")) {
                   String dirName=tmpOutput[cnt].replaceAll("DA_DIR_COLLECTED=","");
                   if (!"".equals(dirName))
                   {
                      adminUtils.logCollectedFiles("os", "dir", dirName, commandMenu, commandTitle, "os_command", stopwatch.stop().getElapsedSecondsString());
                   }
                   else
                   {
                      logger.error(DiagAssistMsgID.ERROR, new Object[]{"Error: Could not get DA_DIR_COLLECTETD= extracted  from line: "+tmpOutput[cnt]});
                   }
                }
              }
          }

          // resolvePrompts stores DA_FILE_COLLECTED or DA_DIR_COLLECTED in the table when a prompt
          // token names them. The value is appended as a marker line, so the shown and saved
          // output records it, and it is then logged.
          if ((( tmpOut = (String) h.get("DA_FILE_COLLECTED")) != null)) {
              {
                 outputString += "\nDA_FILE_COLLECTED="+tmpOut;
                 adminUtils.logCollectedFiles("os", "file", tmpOut, commandMenu, commandTitle, "os_command", stopwatch.stop().getElapsedSecondsString());
              }
          }
          if ((( tmpOut = (String) h.get("DA_DIR_COLLECTED")) != null)) {
              {
                 outputString += "\nDA_DIR_COLLECTED="+tmpOut;
                 adminUtils.logCollectedFiles("os", "dir", tmpOut, commandMenu, commandTitle, "os_command", stopwatch.stop().getElapsedSecondsString());
              }
          }
          Debug("### ExecutionEngine else if ( command_type.equals="+commandType);

        } else if (commandType.equals("Rda")  ||
                   commandType.equals("Adr")  ||
                   commandType.equals("Ocm")  || commandType.equals("File") ||
                   commandType.equals("Sql")  || commandType.equals("Wls") || commandType.equals("Sqlplus"))
        {
          // Type names are compared with exact case, so rda matches none of these branches. An
          // unmatched type leaves outputString as the empty string rather than null, and that
          // empty text is still shown and saved below.
          Debug("### ExecutionEngine Command FILE ="+menuFile);
          outputString = runApp(h,menuFile);

        }  else if  (commandType.equals("System"))
        {
          outputString = DaSystem(h);
        }

        Debug("Command output from type: "+ h.get("command_type") + " args: "+ platformCommand);

        if (outputString != null)
        {
           // A command_output_match of five characters or fewer is ignored. runMatchFilter expects
           // a type|operator|pattern|display text such as basic|contains|error|match_only.
           if ((commandOutputMatch) != null  && commandOutputMatch.length() > 5) {
              outputString=runMatchFilter(h,outputString);
            }

          DaCli g = new DaCli();

          // Output is shown and saved only in the command_line and command_cli UIs, and em_swb
          // saves it without showing it. Any other UI type, such as the batch mode resolvePrompts
          // sets for prerequisites, just returns the text. System output is never saved.
          if (propertiesManager.getUI_TYPE().equals("command_line") || propertiesManager.getUI_TYPE().equals("command_cli")) {
            g.viewOutput(outputString,"");
            if (!commandType.equals("System")) // System output is shown but not saved
                SaveOutput(h, outputString, menuFile);
            else
                System.out.println("\n");

          } else {
            if  (propertiesManager.getUI_TYPE().equals("em_swb") && !commandType.equals("System"))
               SaveOutput(h, outputString, menuFile);
          }


        } else {
          // A null result, for example from a collector method that returned null, is replaced
          // with a fixed message. That message is shown and saved whatever the UI type.
          outputString = "... no output from command ran.";
          DaCli g = new DaCli();
          g.viewOutput(outputString,"");

          SaveOutput(h, outputString, menuFile);
          System.out.println("... no output from command ran.");
        }
        return outputString;

    }

    /**
     * Runs one collector action in-process through a DiagassistApps implementation named by
     * configuration, unlike the fixed mapping in createObject. command_args chooses the action:
     * exactly help or version in any case, text starting with summary, text starting with
     * validate, or else a normal run with the platform command. The result goes back to
     * runCommand, runMetric or DaSystem. When no implementation loads, an error text is returned
     * instead of null.
     */
    public String runApp(Hashtable h, String menuFileName)
    {

        boolean validReqs = false;
        String temp = "";
        int isHelp = 0;
        int isVersion = 0;
        int isSummary = 0;
        int isDetail = 0;
        int isValidateReqs = 0;


        DiagassistApps impl = null;
        // The type is lower-cased to form the property key, so Sqlplus is looked up as
        // collector.sqlplus.
        String commandType = (String) h.get("command_type");
        String commandArgs = (String) h.get("command_args");
        // Same fallback as runCommand: platform_cmd is used unless it is absent or holds the text
        // "null".
        String platformCommand = (String) h.get("platform_cmd");
        if (platformCommand == null || "null".equals(platformCommand))
        {
            platformCommand = commandArgs;
        }
        try {

            // The collector implementation class is configured as collector.<command_type>
            String subImplClass = propertiesManager.getProperty("collector."+commandType.toLowerCase());
            // When the configured value is empty, the default configuration is read instead. The
            // class must implement DiagassistApps and have a public no-argument constructor. If
            // loading fails, the errors are logged and runApp returns an error text.
            if (StringUtils.isEmpty(subImplClass))
            {
                 subImplClass = propertiesManager.getProperty("collector."+commandType.toLowerCase(),true);  // need to check default
            }
            Debug("#### ABOUT TO RUN appType: "+subImplClass);
            Debug("#### ABOUT TO RUN command_type: "+commandType);
            impl = (DiagassistApps) Class.forName(subImplClass).newInstance();

        } catch (ClassNotFoundException cnfe)
        {
            logger.error(DiagAssistMsgID.ERROR, new Object[]{"ClassNotFoundException Issue for impl:" + commandType+" "+cnfe});
        } catch (InstantiationException ie)
        {
            logger.error(DiagAssistMsgID.ERROR, new Object[]{"InstantiationException Issue for impl:" + commandType+" "+ie});
        }  catch (IllegalAccessException iae)
        {
            logger.error(DiagAssistMsgID.ERROR, new Object[]{"IllegalAccessException Issue for impl:" + commandType+" "+iae});
        }

        // Returning text here means runCommand shows and saves this message as the command's
        // output.
        if (impl == null)
        {
            return "ERROR: Unable to load collector for command type: "+commandType;
        }

        // The flags are checked in the order help, version, summary, validate, so when more than
        // one is set the earliest wins. Only help and version need the whole argument to match.
        if (commandArgs.toLowerCase().equals("help"))
            isHelp=1;

        if (commandArgs.toLowerCase().equals("version"))
            isVersion=1;

        if (commandArgs.toLowerCase().startsWith("summary"))
        {
           isSummary=1;
           // For "summary detail", the word detail is found at index 8, which is above 0, so
           // getSummary("detail") runs. "summary" alone gives getSummary("").
           if (commandArgs.toLowerCase().indexOf("detail") >0)
           {
             isDetail=1;
           }
        }
        if (commandArgs.toLowerCase().startsWith("validate"))
        {
           isValidateReqs=1;

        }

        if (isHelp != 0)
        {
            temp = impl.getHelp();
        } else if (isVersion != 0)
        {
           temp = impl.getVersion();
        } else if (isSummary != 0)
        {
           if (isDetail != 0)
              temp = impl.getSummary("detail");
           else
              temp = impl.getSummary("");

        } else if (isValidateReqs != 0)
        {
           // The boolean is turned into the text true or false, which becomes the command output.
           validReqs=impl.validateRequirements();
           temp=""+validReqs;
        }
        else
        {
           // runApplication receives the platform command rather than raw command_args, so prompt
           // answers, user properties and per-platform text all apply.
           temp = impl.runApplication(platformCommand);

        }

        return temp;

    }

    /**
     * Metric counterpart of runCommand. It runs the same kinds of commands but prints no header;
     * instead it returns header, output and collected-file markers together in one StringBuffer.
     * It saves output only when the command returned null. System commands get no header text at
     * all, since preDisplayOutput stays empty for them.
     */
    public StringBuffer runMetric(Hashtable h, String menuFile)
    {
        StringBuffer strResult = new StringBuffer();

        String fileExecuted     = "";
        String dirExecuted      = "";
        String preDisplayOutput     = "";
        // Restarted here as in runCommand; the OS branch restarts it again inside runOsCommand.
        stopwatch       = new Stopwatch().start();
        String outputString     = "";
        String commandArgs      = "";
        String commandType      = "";
        String commandTitle     = "";
        String commandMenu      = "";
        String commandOutputMatch = "";
        String platformCommand    = "";
        int showFilter           = 0;
        String tmpOut = null;

        commandMenu      = (String) h.get("command_menu");
        commandTitle     = (String) h.get("command_title");
        commandType      = (String) h.get("command_type");
        commandArgs      = (String) h.get("command_args");
        commandOutputMatch   = (String) h.get("command_output_match");

        String displayOption = propertiesManager.getProperty("show_command_args");

        if (StringUtils.notEmpty(displayOption) && displayOption.toLowerCase().equals("true"))
        {
           showFilter=1;
        }

        if (commandTitle==null || commandTitle.length() == 0 || "null".equals(commandTitle))
              commandTitle="";

        Debug("runCommand: MENU: "+commandMenu+" command_args: "+commandArgs +" command_output_match: "+commandOutputMatch);

        platformCommand    = (String) h.get("platform_cmd");
        if (platformCommand == null || "null".equals(platformCommand))
        {
            platformCommand = commandArgs;
        }


        if (commandType.equals("OS"))
        {
          DaAdminUtils adminUtils = new DaAdminUtils();

          String prefixOsCmdTitle      = "\nOs command execution: ";

          if (showFilter != 0)
          { // show the argument
             // Same display rules as runCommand: an SSH command loses its second word, and text of
             // 30 characters or more is cut to 30. A command shown whole gets no trailing newline
             // here.
             String shownCmd = platformCommand.startsWith("SSH ") ? StringUtils.replaceArgNumber(platformCommand, "[\\s]", 1, "") : platformCommand;
             if (shownCmd.length() < 30) // chop and hopefully still show meaningful output
             {
                preDisplayOutput = prefixOsCmdTitle+shownCmd;
             }
             else
             {
                preDisplayOutput = prefixOsCmdTitle+shownCmd.substring(0,30)+" (only first 30 chars) \n";
             }
          }
           else
           {
              preDisplayOutput = prefixOsCmdTitle+commandTitle+"\n";
           }

          // Marker handling matches runCommand. In addition, fileExecuted and dirExecuted keep the
          // last logged path for the markers appended at the end.
          outputString=runOsCommand(h);
          if (outputString.indexOf("DA_FILE_COLLECTED=") >= 0) {
              String tmpOutput[]=OsUtils.linesToArray(outputString);
              for ( int cnt = 0; cnt < tmpOutput.length; cnt++) {

                if (tmpOutput[cnt].startsWith("DA_FILE_COLLECTED=")) {
                   String fileName=tmpOutput[cnt].replaceAll("DA_FILE_COLLECTED=","");

                   fileName = OsUtils.getNewestFile(fileName);

                   if (!"".equals(fileName))
                   {
                      adminUtils.logCollectedFiles("os", "file", fileName, commandMenu, commandTitle, "os_command", stopwatch.stop().getElapsedSecondsString());
                      fileExecuted=fileName;
                   }
                   else
                   {
                      logger.error(DiagAssistMsgID.ERROR, new Object[]{"Error: Could not get DA_FILE_COLLECTETD= extracted  from line: "+tmpOutput[cnt]});
                   }
                }
                if (tmpOutput[cnt].startsWith("DA_DIR_COLLECTED=")) {
                   String dirName=tmpOutput[cnt].replaceAll("DA_DIR_COLLECTED=","");
                   if (!"".equals(dirName))
                   {
                      adminUtils.logCollectedFiles("os", "dir", dirName, commandMenu, commandTitle, "os_command", stopwatch.stop().getElapsedSecondsString());
                      dirExecuted=dirName;
                   }
                   else
                   {
                      logger.error(DiagAssistMsgID.ERROR, new Object[]{"Error: Could not get DA_DIR_COLLECTETD= extracted  from line: "+tmpOutput[cnt]});
                   }
                }
              }
          }

          // A path held in the table replaces any path found in the output for the final markers.
          if ((( tmpOut = (String) h.get("DA_FILE_COLLECTED")) != null)) {
              {
                 outputString += "\nDA_FILE_COLLECTED="+tmpOut;
                 adminUtils.logCollectedFiles("os", "file", tmpOut, commandMenu, commandTitle, "os_command", stopwatch.stop().getElapsedSecondsString());
                 fileExecuted=tmpOut;
              }
          }
          if ((( tmpOut = (String) h.get("DA_DIR_COLLECTED")) != null)) {
              {
                 outputString += "\nDA_DIR_COLLECTED="+tmpOut;
                 adminUtils.logCollectedFiles("os", "dir", tmpOut, commandMenu, commandTitle, "os_command", stopwatch.stop().getElapsedSecondsString());
                 dirExecuted=tmpOut;
              }

          }

        } else if (commandType.equals("Rda") || commandType.equals("Adr")  || commandType.equals("Ocm")  || commandType.equals("File") || commandType.equals("Sqlplus") || commandType.equals("Sql") || commandType.equals("Wls"))
        {
          // The header uses the type in capitals; for example, Sqlplus becomes "SQLPLUS collector
          // running: ".
          String prefixAppTitle      =  "\n"+commandType.toUpperCase()+" collector running: ";
          if (showFilter != 0)
          { // show the argument
            preDisplayOutput += prefixAppTitle+platformCommand+"\n";
          }
          else
          {
            preDisplayOutput += prefixAppTitle+commandTitle+"\n";
          }


          outputString = runApp(h,menuFile);
        }  else if  (commandType.equals("System"))
        {
          Debug("OK, SYSTEM calling DaSystem(hashtable) ");
          outputString = DaSystem(h);
        }

        Debug("Command output from type: "+ h.get("command_type") + " args: "+ platformCommand);


        // The header goes first, then the output or the no-output message, then the markers.
        strResult.append(preDisplayOutput);


        if (outputString != null)
        {
          if ((commandOutputMatch) != null  && commandOutputMatch.length() > 5) {
            outputString=runMatchFilter(h,outputString);
          }
          strResult.append(outputString);
        } else {
          // Only this null case saves anything from runMetric. A normal result is returned without
          // being written to the spool directory.
          outputString = " ... no output from command ran.";
          strResult.append(outputString);
          SaveOutput(h, outputString, menuFile);
        }


        // Marker lines are added after the output only when a path was recorded: one line for a
        // file and one for a directory.
        if        (fileExecuted.length() > 0) strResult.append("\nDA_FILE_COLLECTED="+fileExecuted);
        if        (dirExecuted.length() > 0) strResult.append("\nDA_DIR_COLLECTED="+dirExecuted);

        return strResult;

}


    /**
     * Maps a lower-case command type straight to its collector class: rda, adr, ocm, file,
     * sqlplus, sql or wls. Any other text returns null, including capitalised names such as Rda
     * that runApp receives. The choice depends only on the exact name.
     */
    public DiagassistApps createObject(String command_type) {

        DiagassistApps  registrationObject = null;
        String appName = propertiesManager.getProperty("collector."+command_type.toLowerCase());

        if (command_type.equals("rda")) {
            registrationObject = new RdaApplicationImpl();
        } else if (command_type.equals("adr")) {
            registrationObject = new AdrApplicationImpl();
        } else if (command_type.equals("ocm")) {
            registrationObject = new OcmApplicationImpl();
        } else if (command_type.equals("file")) {
            registrationObject = new FileApplicationImpl();
        } else if (command_type.equals("sqlplus")) {
            registrationObject = new SqlplusApplicationImpl();
        } else if (command_type.equals("sql")) {
            registrationObject = new SqlApplicationImpl();
        } else if (command_type.equals("wls")) {
            registrationObject = new WlsApplicationImpl();
        }

        return registrationObject;

    }


   /**
    * Runs the DA system command named by command_args and returns its output.
    */

    public String DaSystem(Hashtable h)
    {

        // Dispatches on command_args after trimming. Some names must match exactly, such as
        // show_properties or show_session_key; the rest only need to begin the text, so they can
        // carry words after them. Every branch appends to one buffer. Several branches read
        // console input or change stored properties.
        String outString = "";
        StringBuffer sb = new StringBuffer();

        String command_title = (String) h.get("command_title");
        String command_menu = (String) h.get("command_menu");
        String command_type = (String) h.get("command_type");
        // command_args must be present in the table. Trimming lets the exact-name branches accept
        // surrounding spaces.
        String command_args = ((String) h.get("command_args")).trim();
        String command_output_match = (String) h.get("command_output_match");
        Debug(" command_menu:"+command_menu+"XXX");
        Debug(" command_args:"+command_args+"XXX");

        Properties daProperties=null;

        if ("show_properties".equals(command_args))
        {

          // The oracle_sid system property takes precedence. The user properties file is loaded
          // for the value only when that property is absent.
          if (System.getProperty("oracle_sid") != null )
          {
            sb.append("\n ORACLE_SID="+System.getProperty("oracle_sid"));
          }
          else
          {
             sb.append("\n ORACLE_SID is null, try loading user.properties");
             try
             {
                sb.append("\n ... loading user.properties for ORACLE_SID");
                // A load failure is printed to the console and leaves daProperties null, so no
                // ORACLE_SID line follows.
                daProperties=OsUtils.LoadProperties(USER_PROPERTIES_FILE);
             }
              catch (IOException e)
              {
                System.out.println("IOException loading properties: "+e);
              }
              if (daProperties != null)
                 sb.append("\n ORACLE_SID="+daProperties.getProperty("oracle_sid"));
           }

        }
        else if (command_args.startsWith("wls_lovs"))
        {
          if (command_args.startsWith("wls_lovs domains")) {

            // The two lists are paired by index, giving lines of the form name=directory. The
            // domain names list needs at least as many entries as the directory list.
            List domainDirList = propertiesManager.getDomainDirList();
            List domainNamesList = propertiesManager.getDomainNamesList();

              for (int i = 0; i < domainDirList.size(); i++) {
                // A blank line goes to the console, not into the result, before the first entry.
                if (i==0) System.out.println();
                sb.append(domainNamesList.get(i)+"="+domainDirList.get(i)+"\n");
              }
          }

          if (command_args.startsWith("wls_lovs servers domain=")) {
            boolean appendAllOption=false;

            // A trailing select_all_option flag is cut off before the domain name is read. For
            // "wls_lovs servers domain=base select_all_option" the filter becomes base, and the
            // result lists server0=..., server1=... for each server name.
            int foundAllIdx=command_args.indexOf("select_all_option");

            if (foundAllIdx > 0)
            {
              appendAllOption=true;
              command_args=command_args.substring(0,command_args.indexOf("select_all_option"));
              Debug("updated command_args: "+command_args+" selectAll="+appendAllOption);
            }

            String domainFilter= command_args.replaceAll("wls_lovs servers domain=","").trim();
            Debug("after domainFilter="+domainFilter+"^");
            List wlsServerNamesList = propertiesManager.getWlsServerNameList(domainFilter);

            int styleCount=0;
            for (int i = 0; i < wlsServerNamesList.size(); i++) {
              if (i==0) System.out.println();
              sb.append("server"+i+"="+wlsServerNamesList.get(i)+"\n");
              styleCount++;
            }
            // The extra line is added only when at least two servers were listed. resolvePrompts
            // treats any line containing "all of the above", in any case, as the choice that
            // selects every other line.
            if (appendAllOption && styleCount > 1)
            {
              sb.append("To select all of the above.\n");
            }
          }
        }
        else if ("show_da_properties".equals(command_args))
        {
          // Reloads the da properties (the true argument) and lists them as "KEY: name=value"
          // strings. The strings are sorted as plain text and numbered from 0, for example "0)
          // KEY: a=1" before "1) KEY: b=2".
          daProperties=propertiesManager.getDaProperties(true);
          int cnt=0;
          StringBuffer tmpBuf=new StringBuffer();
          int propCount = daProperties.size();
          Enumeration em = daProperties.keys();
          ArrayList tmpArray = new ArrayList();

          while(em.hasMoreElements()) {
            String str = (String)em.nextElement();
            tmpArray.add("KEY: "+str+"="+daProperties.get(str));
          }
          Collections.sort(tmpArray);
          for (int tCount =0; tCount < tmpArray.size(); tCount++) {
             tmpBuf.append("\n"+tCount+") "+tmpArray.get(tCount));
          }
          sb.append(tmpBuf);
        }
        else if ("show_user_properties".equals(command_args))
        {
          // Same listing as show_da_properties, for the reloaded user properties.
          daProperties=propertiesManager.getUserProperties(true);
          StringBuffer tmpBuf=new StringBuffer();
          int propCount = daProperties.size();
          Enumeration em = daProperties.keys();
          ArrayList tmpArray = new ArrayList();

          while(em.hasMoreElements()) {
            String str = (String)em.nextElement();
            tmpArray.add("KEY: "+str+"="+daProperties.get(str));
          }
          Collections.sort(tmpArray);
          for (int tCount =0; tCount < tmpArray.size(); tCount++) {
             tmpBuf.append("\n"+tCount+") "+tmpArray.get(tCount));
          }
          sb.append(tmpBuf);

        }
        else if ("show_session_properties".equals(command_args))
        {
          // The session properties are appended in the Properties toString form, {key=value, ...},
          // on a single line.
          daProperties=propertiesManager.getSessionProperties();
          System.out.println("user properties count: "+daProperties.size());

          String str = daProperties.toString();

          sb.append("\n"+str);

        }
        else if ("show_session_key".equals(command_args))
        {
          // The key is printed to the console as well as placed in the message.
          System.out.println(propertiesManager.getSESSION_KEY_DATE());
          String key = propertiesManager.getSESSION_KEY_DATE();
          sb.append("\nThe session_key: "+key+" is used in the da/output/ directory to name files."+
                    "\nIt is the date \"MMddHHmm\" to the hour and can be used to filter collections.");

        }
        else if ("setup_wallet".equals(command_args))
        {
            sb.append("\nFuture: setup_wallet");
        }
        else if ("show_requirements".equals(command_args))
        {
            sb.append("\nFuture: show_requirements");
        }
        else if (command_args.startsWith("show_collected_files"))
        {
           // Lists the files in the output directory whose names fit the time prefix that
           // makeSessionTimeFilter derives from the arguments. Each file gets one line: its name
           // padded to 30 characters, its size padded to 10, and its modification time.
           File outputDir = new File(propertiesManager.getOutputDirectory());

           sb.append("\n\nDA Collection Directory: "+outputDir.getAbsolutePath());
           sb.append("\n******************************************************************************");

           DaAdminUtils daAdmin=new DaAdminUtils();

           String prefixTime=daAdmin.makeSessionTimeFilter(command_args);
           String zipPatternFilter=".*menu.*"+prefixTime+".*\\.[a-z]*|.*dacli.*"+prefixTime+".*\\.[a-z]*|ORA.*"+prefixTime+".*.zip";
           // patternFilter accepts a name that contains the prefix followed later by a dot and
           // lower-case letters, or one that fits the zip alternative.
           String patternFilter=".*"+prefixTime+".*\\.[a-z]*|ORA.*"+prefixTime+".*.zip";  // need for recursive match
           if  (outputDir.isDirectory() && outputDir.canRead())
           {
                ArrayList fileArray = (ArrayList) ZipUtils.getFileList(propertiesManager.getOutputDirectory(),patternFilter,true);
                for (int cnt = 0; cnt < fileArray.size(); cnt++)
                {
                    File tmpFile = new File((String) fileArray.get(cnt));
                    Date prtDtObj = new Date(tmpFile.lastModified());

                    // padWith adds blanks only when needed. report_1.txt, at 12 characters, gets
                    // 18 spaces, while a name longer than 30 characters is printed whole and
                    // pushes the size column to the right.
                    sb.append("\n"+padWith(tmpFile.getName(),30)+padWith(""+tmpFile.length(),10)+prtDtObj);
                }

           } else {
              sb.append("\nChecking settings: "+outputDir.getAbsolutePath()+" not a directory or not readable.");
           }

        }
      else if (command_args.startsWith("package_collected_files"))
        {
            // The archive goes to sr_uploads under the output directory, named DA_ followed by the
            // session key and .zip. createDaZipByKey returns how many files it packed.
            String zipName=propertiesManager.getOutputDirectory()+File.separator+"sr_uploads"+File.separator+"DA_"+propertiesManager.getSESSION_KEY_DATE()+".zip";

            DaAdminUtils daAdmin=new DaAdminUtils();

            String prefixTime=daAdmin.makeSessionTimeFilter(command_args);
            logger.debug("### USING TIMEKEY: "+prefixTime+" to get createDaZipByKey into zip. ");

            int count=daAdmin.createDaZipByKey(prefixTime,zipName);

            // timeFrame only labels the message and does not change what is packed. The words are
            // checked in the order session, day, month, year, all, anywhere after the start of the
            // text; hour is used when none appears.
            String timeFrame="hour";
            if (command_args.indexOf("session") >0)
               timeFrame="session";
            else if (command_args.indexOf("day") >0)
               timeFrame="day";
            else if (command_args.indexOf("month") >0)
               timeFrame="month";
            else if (command_args.indexOf("year") >0)
               timeFrame="year";
            else if (command_args.indexOf("all") >0)
               timeFrame="all";

            String countMsg="\nDa packaged "+count+" files for upload in: \n   "+zipName;

            // A count of zero reports that nothing was packed.
            if (count > 0)
                sb.append("   Files packaged for "+timeFrame+": "+prefixTime+"\n"+countMsg);
            else
                sb.append("\n   Da found 0 files to packaged for "+timeFrame+": "+prefixTime+", no upload performed.");

         }
        else if (command_args.startsWith("show_da_version"))
        {
           DaAdminUtils daAdmin=new DaAdminUtils();
           String ver=daAdmin.getDaVersion(false);
           sb.append(ver);
        }
        else if (command_args.startsWith("show_component_versions"))
        {
           DaAdminUtils daAdmin=new DaAdminUtils();
           sb.append("DA Version:      "+daAdmin.getDaVersion(true));

           // One temporary table holding only command_type and command_args is reused for each
           // collector. command_args is always version, so runApp takes its getVersion branch
           // rather than running a collection.
           Hashtable tmpAdminAppHash = new Hashtable();
           tmpAdminAppHash.put("command_type","Rda");
           tmpAdminAppHash.put("command_args","version");
           String rdaVer=runApp(tmpAdminAppHash,"admin.xml");
           sb.append("\nRDA Version:     "+rdaVer);

           tmpAdminAppHash.put("command_type","Ocm");
           tmpAdminAppHash.put("command_args","version");
           String ocmVer=runApp(tmpAdminAppHash,"admin.xml");
           sb.append("\nOCM Version:     "+ocmVer);

           tmpAdminAppHash.put("command_type","Adr");
           tmpAdminAppHash.put("command_args","version");
           String adrVer=runApp(tmpAdminAppHash,"admin.xml");
           sb.append("\nADR Version:     "+adrVer);

           // The Sqlplus version is asked for only in the PF_DATABASE product family.
           if (propertiesManager.getProductFamily() == PF_DATABASE)
           {
             tmpAdminAppHash.put("command_type","Sqlplus");
             tmpAdminAppHash.put("command_args","version");
             String sqlVer=runApp(tmpAdminAppHash,"admin.xml");
             sb.append("\nSQLPLUS Version: "+sqlVer);

           }

        }
        else if (command_args.startsWith("set_property"))
        {
               DaAdminUtils adminUtils = new DaAdminUtils();

               // The arguments are split on single spaces, and the second word is the property
               // name: "set_property use_wallet" looks up use_wallet.
               String data[] = OsUtils.SplitData(command_args, "[ ]");
               String property=null;
               String input = null;
               String value = "";
               String propertyInputType = "unknown";
               String tmpName = null ;

               if (data != null) {
                  property=data[1].trim();

                  // read required file
                  try {
                    // REQUIRED_PROPERTIES is read as pipe-separated lines. The fifth field (index
                    // 4) is the property name and the ninth (index 8) is its input type: user, da
                    // or wallet.
                    RandomAccessFile raf = new RandomAccessFile(REQUIRED_PROPERTIES, "r");
                    try {
                      String readLine;
                      // The loop stops at the first line naming the property, so the earliest
                      // definition wins.
                      while ((readLine = raf.readLine()) != null && propertyInputType.equals("unknown")) {
                         String[] items = OsUtils.SplitData(readLine, "[|]");
                         tmpName = items[4];
                         if (property.equals(tmpName)) {
                           propertyInputType = items[8];
                         }

                      }
                    } finally {
                      raf.close();
                    }
                  } catch (Exception ioe) {
                    // Any failure while reading is logged, including a line with fewer than nine
                    // fields. The type then stays whatever was found before the failure, or
                    // unknown if nothing was found.
                    logger.error(DiagAssistMsgID.ERROR, new Object[]{"Error reading values from "+REQUIRED_PROPERTIES+"."+ ioe.toString()});
                  }

                  // Both the user and da types prompt with the current value as the default, and
                  // both store the answer with addUserProperty.
                  if ("user".equals(propertyInputType) || "da".equals(propertyInputType)) {
                     value=propertiesManager.getProperty(property);
                     System.out.println("user type - prompting for input="+property);
                     if (value == null) value="";
                     input = DaAdminUtils.getInput("Provide value for: "+property+", else enter for current setting",value);
                     propertiesManager.addUserProperty(property, input);
                     sb.append("\nUpdated user properties value: "+property+" to "+input);
                  } else if ("wallet".equals(propertyInputType)) {


                    // Wallet properties are read as a password and handed to setWalletProperties.
                    // The result text gets no line for this case.
                    input = adminUtils.readPassword("\n  Please enter password for "+property.replaceAll("DA.","")+": ");

                    adminUtils.setWalletProperties(property, input);

                } else {

                    logger.error(DiagAssistMsgID.ERROR, new Object[]{"Invalid property name -- not found in "+REQUIRED_PROPERTIES});
                    sb.append("Failed to determine property type for the given property: "+property);

                 }


                  // The cached properties of the type that was written are reloaded, so later
                  // lookups see the new value.
                  if ("user".equals(propertyInputType)) {
                     propertiesManager.getUserProperties(true);
                  } else if ("da".equals(propertyInputType)) {
                     propertiesManager.getDaProperties(true);
                  }

               } else {
                   String warning="\nError: Wrong number of parameters passed to set_property. \nset_property requires the property name as a parameter.";
                   logger.warn(DiagAssistMsgID.WARN,new Object[]{warning});
                   sb.append("\nError: Wrong number of parameters passed to set_property.\nset_property requires the property name as a parameter.");
               }
        }
        else if (command_args.startsWith("reset_property"))
        {
               DaAdminUtils adminUtils = new DaAdminUtils();

               String data[] = OsUtils.SplitData(command_args, "[ ]");
               String property=null;
               String propertyInputType = "unknown";
               String tmpName = null ;

               if (data != null) {
                  property=data[1].trim();

                  // read required file
                  try {
                    // Same pipe-separated lookup as in set_property, stopping at the first line
                    // that names the property.
                    RandomAccessFile raf = new RandomAccessFile(REQUIRED_PROPERTIES, "r");
                    try {
                      String readLine;
                      while ((readLine = raf.readLine()) != null && propertyInputType.equals("unknown")) {
                         String[] items = OsUtils.SplitData(readLine, "[|]");
                         tmpName = items[4];
                         if (property.equals(tmpName)) {
                           propertyInputType = items[8];
                         }
                      }
                    } finally {
                      raf.close();
                    }
                  } catch (Exception ioe) {
                    logger.error(DiagAssistMsgID.ERROR, new Object[]{"Error reading values from "+REQUIRED_PROPERTIES+"."+ ioe.toString()});
                  }

                  // A user or da property is deleted only when getProperty currently returns a
                  // value for it. A wallet entry is deleted without that check.
                  if ("user".equals(propertyInputType)) {
                     if (propertiesManager.getProperty(property) != null) {
                       propertiesManager.deleteUserProperty(data[1]);
                       sb.append("Removed the value for user property "+data[1]);
                     } else {
                       sb.append("\nSpecified user property has no stored value.");
                     }
                  } else if ("da".equals(propertyInputType)) {
                     if (propertiesManager.getProperty(property) != null) {
                       propertiesManager.deleteDaProperty(data[1]);
                       sb.append("Removed the value for da property "+data[1]);
                     } else {
                       sb.append("\nSpecified da property has no stored value.");
                     }
                  } else if ("wallet".equals(propertyInputType)) {
                    adminUtils.deleteWalletProperty(property);
                  } else {
                    logger.error(DiagAssistMsgID.ERROR, new Object[]{"Invalid property name -- not found in "+REQUIRED_PROPERTIES});
                    sb.append("Failed to determine property type for the given property: "+property);
                 }

                  if ("user".equals(propertyInputType)) {
                     propertiesManager.getUserProperties(true);
                  } else if ("da".equals(propertyInputType)) {
                     propertiesManager.getDaProperties(true);
                  }
               } else {
                   String warning="\nError: Wrong number of parameters passed to reset_property. \nreset_property requires the property name as a parameter.";
                   logger.warn(DiagAssistMsgID.WARN,new Object[]{warning});
                   sb.append("\nError: Wrong number of parameters passed to reset_property.\nreset_property requires the property name as a parameter.");
               }
        }
        else if (command_args.startsWith("set_user_property"))
        {
               DaAdminUtils adminUtils = new DaAdminUtils();

               String data[] = OsUtils.SplitData(command_args, "[ ]");
               String input = null;
               String value = "";

               // Three words mean a name and a value: "set_user_property use_wallet true" stores
               // true. With show_before_set anywhere after the first word, the user is prompted
               // instead, with the current value as the default.
               if (data != null && data.length == 3) {
                  if (command_args.toLowerCase().indexOf("show_before_set") > 0) {
                     input = DaAdminUtils.getInput("Provide value for: "+data[1]+", else enter for current setting",propertiesManager.getProperty(data[1]));
                     propertiesManager.addUserProperty(data[1], input);
                     sb.append("\nUpdated user.properties value: "+data[1]+" to "+input);
                  } else { // right half and replace property
                     value=data[2];
                     // A value still reading %%property_value%% is stored as an empty string.
                     if (value.equals("%%property_value%%")) value="";
                     sb.append("\nUpdated user.properties value: "+data[1]+" to "+value);
                     propertiesManager.addUserProperty(data[1], value);
                  }
                  // Reloading the user properties makes the new value visible to later token
                  // replacement.
                  propertiesManager.getUserProperties(true);
               } else if (data != null && data.length == 2) {
                  // "set_user_property prompt_all" prompts for every stored property whose name
                  // starts with "DA.", and for use_wallet and browser_viewer_spawned, each with
                  // its current value as the default. Only the last two appear in the message,
                  // although every prompted value is counted.
                  if (command_args.toLowerCase().indexOf(" prompt_all") > 0) {
                     int duLen=0;
                     int propCount = 0;
                     StringBuffer tmpBuf=new StringBuffer();
                     Properties uProps=propertiesManager.getUserProperties(true);
                     propCount = uProps.size();
                     Enumeration em = uProps.keys();

                     while(em.hasMoreElements()) {
                        String str = (String)em.nextElement();
                        if (str.startsWith("DA.")) {
                             duLen++;
                          input = DaAdminUtils.getInput("Please provide value for: "+str+", else enter for current setting ",(String) uProps.get(str) );
                          propertiesManager.addUserProperty(str, input);
                        } else if ("use_wallet".equals(str)) {
                             duLen++;
                            input = DaAdminUtils.getInput("Please enter \"true or false\" for the use_wallet property. ", (String) uProps.get(str) );
                            propertiesManager.addUserProperty("use_wallet", input);
                            tmpBuf.append("\nSet "+str+" to "+input);
                        } else if ("browser_viewer_spawned".equals(str)) {
                             duLen++;
                            input = DaAdminUtils.getInput("Please enter \"true or false\" for the browser_viewer_spawned property. ", (String) uProps.get(str) );
                            propertiesManager.addUserProperty("browser_viewer_spawned", input);
                            tmpBuf.append("\nSet "+str+" to "+input);
                          }
                     }
                     if (duLen > 0) {
                          sb.append("\nSuccessfully updated: "+duLen+" values in user.properties\n "+tmpBuf.toString());
                     } else {
                          sb.append("\nError: Should have at least changed at least 1 property. ie. use_wallet=false in user.properties ");
                     }
                  }
               } else {
                    // Any other word count lands here. Two words without prompt_all append
                    // nothing, so the general no-output warning at the end of DaSystem is used for
                    // them.
                    String warning="Warn: Always need to return output, running  System command: "+command_args;
                    logger.warn(DiagAssistMsgID.WARN,new Object[]{warning});
                    sb.append("\nError, need a value for property and its value");
               }
        }
        else if (command_args.startsWith("reset_da_property"))
        {

               String data[] = OsUtils.SplitData(command_args, "[ ]");

               // Exactly two words are required: "reset_da_property name". The stored da value is
               // removed only when getProperty returns a value for the name.
               if (data != null && data.length == 2) {

                  if (propertiesManager.getProperty(data[1]) != null) {
                    propertiesManager.deleteDaProperty(data[1]);
                    sb.append("Removed the value for property "+data[1]);
                  } else {
                    sb.append("\nSpecified property has no stored value.");
                  }


               } else {
                  sb.append("\nWARNING: No property key specified.");
                  sb.append("\nExiting without taking any action.");
               }
        }

        else if (command_args.startsWith("reset_user_properties_to_defaults"))
        {

               String data[] = OsUtils.SplitData(command_args, "[ ]");
               String property = null;

               if (data != null && data.length == 2) {
                  // The reset runs only when the second word is exactly YES in capitals.
                  // Properties prefixed with "DA." are deleted, use_wallet and
                  // browser_viewer_spawned become false, and wallet.key becomes empty. Other keys
                  // are kept, and only keys already present are touched.
                  property = data[1];

                  //user properties confirmed reset with YES as the parameter to the command
                  if (property.equals("YES"))
                  {
                     int duLen=0;
                     int propCount = 0;
                     StringBuffer tmpBuf=new StringBuffer();
                     Properties uProps=propertiesManager.getUserProperties(true);
                     propCount = uProps.size();
                     Enumeration em = uProps.keys();

                     while(em.hasMoreElements()) {
                        String str = (String)em.nextElement();
                        if (str.startsWith("DA.")) {
                             duLen++;
                            propertiesManager.deleteUserProperty(str);
                            tmpBuf.append("\nDeleted: "+str+"="+uProps.get(str));
                        } else if ("use_wallet".equals(str)) {
                             duLen++;
                            propertiesManager.addUserProperty("use_wallet", "false");
                            tmpBuf.append("\nReset "+str+" to false");
                        } else if ("wallet.key".equals(str)) {
                             duLen++;
                            propertiesManager.addUserProperty("wallet.key", "");
                            tmpBuf.append("\nReset "+str+" to default with no value");
                        } else if ("browser_viewer_spawned".equals(str)) {
                             duLen++;
                            propertiesManager.addUserProperty("browser_viewer_spawned", "false");
                            tmpBuf.append("\nReset "+str+" to false");
                          }
                     }
                     if (duLen > 0) {
                          sb.append("\nSuccessfully reset: "+duLen+" values in user.properties\n "+tmpBuf.toString());
                     } else {
                          sb.append("\nError: Should have at least reset 1 property. ie. use_wallet=false in user.properties ");
                     }

                   }
                   else
                   {
                       sb.append("\nWARNING: Reset confirmation parameter NOT equal to YES.");
                       sb.append("\nExiting without resetting any parameters.");
                   }

                } else {
                   sb.append("\nWARNING: No reset confirmation parameter received.");
                   sb.append("\nA value of YES must be received in order to perform reset.");
                   sb.append("\nExiting without resetting any parameters.");
                 }
        }
        else if (command_args.startsWith("set_wallet_property"))
        {
               DaAdminUtils adminUtils = new DaAdminUtils();

               String data[] = OsUtils.SplitData(command_args, "[ ]");
               // The Completed line is added, and the password read, before the word count is
               // checked. The value is stored only for exactly two words.
               sb.append("Completed: "+command_args);

               String input = adminUtils.readPassword("\n  Please enter password for "+data[1].replaceAll("DA.","")+": ");

               if (data != null && data.length == 2) {
                  adminUtils.setWalletProperties(data[1],input);
               } else {

                  sb.append("Error, need a value for property and its value");
               }
        }
        else if (command_args.startsWith("remove_wallet_property"))
        {
               DaAdminUtils adminUtils = new DaAdminUtils();

               String data[] = OsUtils.SplitData(command_args, "[ ]");

               sb.append("Completed: "+command_args);

               // Exactly two words are required, and the Completed line above is added either way.
               if (data != null && data.length == 2) {
                  adminUtils.deleteWalletProperty(data[1]);
               } else {
                  sb.append("Error, need a value for property name");
               }

        }
        else if (command_args.startsWith("create_draft_sr "))
        {
           String tmpSrDesc = "";
           // Everything after description= becomes the description: "create_draft_sr
           // description=disk full" gives "disk full". Without description=, or with it at index 5
           // or below, an empty description is passed.
           if (command_args.indexOf("description=") > 5)
                  tmpSrDesc=command_args.substring(command_args.indexOf("description=")+12);
           DaAdminUtils daAdmin=new DaAdminUtils();
           sb.append(daAdmin.create_draft_sr(tmpSrDesc));

        }
        else if (command_args.startsWith("mos_download"))
        {
           DaAdminUtils daAdmin=new DaAdminUtils();
           // getCommandArg pulls the note_id and options values out of the argument text. An empty
           // note_id is reported and logged instead of downloading.
           String note_id = daAdmin.getCommandArg(command_args,"note_id");
           String options = daAdmin.getCommandArg(command_args,"options");

           if (StringUtils.isEmpty(note_id))
           {
             sb.append("Error: Enter a valid a value for MOS KM Note number");
             String warning="Error: Invalid value for MOS KM Note number System command: "+command_args;
             logger.error(DiagAssistMsgID.ERROR,new Object[]{warning});
           }
           else
           {
             sb.append(daAdmin.downloadKmFiles(note_id,options));
           }
        }
        else if (command_args.startsWith("BATCH "))
        {
         // nothing is run for BATCH commands
         }
        else if (command_args.startsWith("upload "))
        {
           DaAdminUtils daAdmin=new DaAdminUtils();

           // srNumber and uploadFile come from the arguments through getCommandArg. The period
           // label follows the same word order as package_collected_files and defaults to hour.
           String tmpSRNumber = daAdmin.getCommandArg(command_args,"srNumber");
           String tmpUploadType = daAdmin.getCommandArg(command_args,"uploadFile");
           String prefixTime=daAdmin.makeSessionTimeFilter(command_args);

           String period="hour";
           if (command_args.indexOf("session") >0)
              period="session";
           else if (command_args.indexOf("day") >0)
              period="day";
           else if (command_args.indexOf("month") >0)
              period="month";
           else if (command_args.indexOf("year") >0)
              period="year";
           else if (command_args.indexOf("all") >0)
              period="all";

           StringBuffer msgBuf = daAdmin.upload(tmpSRNumber, tmpUploadType, prefixTime,period);

           // When the returned message contains that code anywhere after its first character, a
           // fixed warning replaces the message. Otherwise the message is appended as returned.
           if (msgBuf.toString().indexOf("FUP-FC-04") > 0)
           {
               sb.append("\nWARNING: FUP-FC-04 error has occured because it appears you are uploading a\n duplicate file name to My Oracle Support. When you exit and restart DA, it will get a new time signature in minutes, thus avoiding this problem.");
           }
           else
              sb.append(msgBuf);


        }

        else if (command_args.startsWith("not_complete"))
        {
           // Reports the table's menu, type and arguments for menu entries that name this command.
           sb.append("\n On the menu xml, but not coded for yet: \n"+
                  "XML INFO: \n"+
                  "  \n command_menu: "+command_menu+
                  "\n command_type: "+command_type+
                  "\n command_args: "+command_args );
        }

        else if (command_args.startsWith("disk_usage"))
        {
           // Refreshes the public diskUsage field and reports three of its entries on one line.
           diskUsage=propertiesManager.getDaOutputDiskUsage(true);
           sb.append("Disk Usage: \n"+
                     " [ DA Output Usage: "+diskUsage.get("DA_OUTPUT_DIR_BYTES_USED")+", Free: "+diskUsage.get("DA_OUTPUT_FREE_SPACE")+
                     ", %Disk Used: "+diskUsage.get("DA_PERCENT_USED_SPACE")+" ]" );

        }

        else
        {
             sb.append("\nERROR: Da System Command: "+command_args+" not defined in Da Execution Engine.");
        }



        // sb is never null here. The length test catches branches that appended nothing, such as
        // BATCH commands, and replaces the empty result with a warning that is also logged.
        if (sb == null || sb.length() <  1)
        {
           String warning="ERROR: Always need to return output, running  System command: "+command_args;
           logger.error(DiagAssistMsgID.ERROR,new Object[]{warning});
           sb.append("Warning: command returned no output");
        }

        outString=sb.toString();

        return outString;
    }


    /**
     * Appends blanks so the result is exactly length characters: getPaddedField("ab", 5) gives
     * "ab" plus three spaces. For substring to succeed, the string must be no longer than length
     * and the gap no larger than the blank constant.
     */
    public static String getPaddedField(String s,int length)
    {
      String blanks  = "                                                         ";

      int remain= length-s.length();

      String result=s+blanks.substring(0,remain);
      return  result;
    }

    /**
     * Pads with blanks up to length and returns longer strings unchanged. padWith("abc", 6) gives
     * "abc" plus three spaces, while a 40-character string with length 30 comes back as is. The
     * gap must not exceed the size of the blank constant.
     */
    public static String padWith(String s,int length)
    {
      String blanks  = "                                                                                                                ";

      int remain= length-s.length();
      String result = s;
      if (remain > 0)  {
        result=s+blanks.substring(0,remain);
      }
      return  result;
    }


    /**
     * Method will prompt the user based on the prompt provided and update the hash variable for its token
     */

    private Hashtable resolvePrompts(Hashtable h, DaCliMenuObj tmpMenu)
    {
         // Asks the questions in command_prompt0 to command_prompt9 and writes each answer into h
         // with replaceToken, changing and returning the same table. A prompt is pipe-separated.
         // With two fields, the whole text goes to getUserPromptInput. A third field of the form
         // PREREQ_<command>:<name|value|all> first runs that command from the same menu file and
         // offers its non-empty output lines as numbered choices. Prerequisite choices are kept in
         // preHash under the prerequisite's name and substituted as %%name%% into later prompts.
         String hashValue       = "";
         String prompts[]       = null;

         Map preHash = new HashMap();
         preHash.clear();

         Hashtable tResults = null;
         int chosenIdx=0;

         // All numbers from 0 to 9 are tried, so a gap such as an absent command_prompt3 does not
         // stop later prompts from being asked.
         for (int cnt=0; cnt < 10; cnt++) {

            if (h.get("command_prompt"+cnt) != null) {

               String tmpPrompt=(String) h.get("command_prompt"+cnt);

               String tmpPromptData[]=OsUtils.SplitData(tmpPrompt, "[|]");

               // a prompt with three parts may name a prerequisite command as PREREQ_<command>:<returnType>
               String prereqData = "";
               String dataReturned = "all";

               boolean isPrereq       = false;

               if (tmpPromptData != null && tmpPromptData.length == 3)
               {
                     prereqData  = tmpPromptData[2];
                     isPrereq    = true;
               }


               if (isPrereq && prereqData.startsWith("PREREQ_")) {

                  // The third field must contain a colon. For PREREQ_list_sids:name, the command
                  // run is PREREQ_list_sids and the part kept from the chosen line is the name;
                  // the second field is the text shown to the user.
                  String prereqCommand  = prereqData.substring(0,tmpPromptData[2].indexOf(":"));
                  String outFile          = tmpPromptData[1];
                  dataReturned     = prereqData.substring(tmpPromptData[2].indexOf(":")+1);

                  Debug(" ...      COMMAND: "+prereqCommand+" TYPE: "+dataReturned);

                  // Take current menu file, run the command in prereq found, and depending
                  // on the user's choice set the command
                  DaCliMenuObj tmpMenu3rd = new DaCliMenuObj(tmpMenu.getCurrentFile().getAbsolutePath());
                  tResults = tmpMenu3rd.getCommand(prereqCommand);

                  // On Windows the substitution works on command_args_windows when that has at
                  // least two characters, otherwise on command_args, and writes the result to both
                  // keys; elsewhere only command_args is edited. The same earlier choices are also
                  // put into the prompt text shown to the user.
                  if (isWindows && preHash.size() > 0) // so can replace the %%InstanceName%% token
                  {
                      for (String key : (Set<String>) preHash.keySet()) {
                        String value = (String) preHash.get(key);
                        String tmpArgs=(String) tResults.get("command_args_windows");
                        if (tmpArgs == null || tmpArgs.length() < 2)
                           tmpArgs=(String) tResults.get("command_args");

                        tResults.put("command_args",tmpArgs.replaceAll("%%"+key+"%%",value));
                        tResults.put("command_args_windows",tmpArgs.replaceAll("%%"+key+"%%",value));

                        tmpPrompt = tmpPrompt.replaceAll("%%"+key+"%%",value);
                        outFile = outFile.replaceAll("%%"+key+"%%",value);
                      }
                      Debug("DEBUG: ... command_args_windows: "+tResults.get("command_args_windows"));
                  }
                  else
                   if (preHash.size() > 0) // so can replace the %%InstanceName%% token
                   {
                      for (String key : (Set<String>) preHash.keySet()) {
                        String value = (String) preHash.get(key);

                        tResults.put("command_args",((String) tResults.get("command_args")).replaceAll("%%"+key+"%%",value));

                        tmpPrompt = tmpPrompt.replaceAll("%%"+key+"%%",value);
                        outFile = outFile.replaceAll("%%"+key+"%%",value);
                      }
                      Debug("DEBUG: ... command_args: "+tResults.get("command_args"));

                   }

                  // run the prerequisite in batch mode on the command line, then restore the UI type
                  int useHeader=0;
                  // batch makes runCommand skip its header and neither show nor save the
                  // prerequisite's output, so only the choice list below reaches the console. The
                  // command_line type is put back afterwards.
                  if(propertiesManager.getUI_TYPE().equals("command_line"))
                  {
                      propertiesManager.setUI_TYPE("batch");
                      useHeader=1;
                  }
                  String tmpPrereqString=runCommand(tResults, prereqCommand); // runs output



                  if(useHeader==1)
                  {
                     propertiesManager.setUI_TYPE("command_line");
                  }

                  // Choices are numbered from 1, and printed only when there are at least two
                  // lines. Lines containing "all of the above", in any case, are not counted as
                  // real choices, and the index of the last such line is remembered.
                  String infoLines[]=StringUtils.getNonEmptyLinesFromString(tmpPrereqString);
                  boolean isOneOfThem=false;
                  int foundMatchAllIdx=0;
                  int menuSizeCounter=0;
                  for ( int cnt2 = 0; cnt2 < infoLines.length; cnt2++) {
                        if (infoLines.length > 1) {
                           System.out.println("    "+(cnt2+1)+") "+infoLines[cnt2]);
                        }
                        if (infoLines[cnt2].toLowerCase().indexOf("all of the above") >= 0) {
                           isOneOfThem = true;
                           foundMatchAllIdx = cnt2;
                        } else {
                           menuSizeCounter++;
                        }
                  }

                  String userPrompt=outFile;
                  userPrompt="  "+StringUtils.rtrim(userPrompt);
                  String returnLine="";

                  // With exactly one real choice, the first line is taken without asking, even
                  // when an "all of the above" line follows it. In that case the token is the
                  // prerequisite command's name.
                  if (menuSizeCounter==1)
                  {
                    prompts=new String[2];
                    prompts[0]=prereqCommand;
                    prompts[1]="1";
                    chosenIdx=1;
                    System.out.println("  "+userPrompt+"==>\n    Note: only one choice, auto-selected");
                  }
                  else
                  {
                     boolean blankChoice = true;
                     int cnt4=0;
                     // The user gets up to ten attempts. An entry is accepted when it parses as an
                     // integer from 1 to the number of listed lines. After ten rejected entries the
                     // remaining prompts are left unresolved.
                     while (blankChoice && cnt4 < 10) {
                        cnt4++;
                        // getUserPromptInput gets the prerequisite name as the token and the
                        // trimmed prompt text. The second element of its result is taken as the
                        // chosen number.
                        prompts =adminUtils.getUserPromptInput(prereqCommand+"|"+userPrompt+"|");
                        try {
                          chosenIdx = Integer.parseInt(prompts[1]);
                          blankChoice=false;
                        } catch (Exception e) {
                           blankChoice = true;
                        }
                        // The upper bound counts all listed lines, including an "all of the above"
                        // line, so that line can be chosen by its number. With no output lines
                        // every entry fails, and after ten tries the table is returned as it
                        // stands.
                        if (chosenIdx < 1 || chosenIdx > infoLines.length)
                           blankChoice = true;

                        if (propertiesManager.getUI_TYPE()=="command_line" && blankChoice)
                           System.out.println("Please make a valid selection!");
                     }
                     if (blankChoice)
                        return h;
                  }

                  // The choice becomes a zero-based index into the listed lines.
                  chosenIdx--;
                  returnLine=infoLines[chosenIdx];

                  if (isOneOfThem == true && chosenIdx == foundMatchAllIdx )
                  {
                    // "all of the above" joins every choice into a comma separated value
                    for ( int cnt2 = 0; cnt2 < infoLines.length-1; cnt2++) {

                      // Every line except the last is included, so the "all of the above" line is
                      // expected to be the last one. With lines orcl=/u01 and test=/u02 followed
                      // by the "all" line, and a name type, the joined value is orcl,test.
                      String prereqOptionSplitted = getSplitPrereq(tmpPrompt,dataReturned,infoLines[cnt2],prereqCommand);

                      if (preHash.size() > 0 && cnt2 > 0)
                      {
                         Debug(" adding to preHash: "+prereqOptionSplitted+" and last: "+preHash.get(prereqCommand));
                         preHash.put(prereqCommand,preHash.get(prereqCommand)+","+prereqOptionSplitted);
                      }
                      else
                      {
                          Debug(" adding to preHash: "+prereqOptionSplitted);
                          preHash.put(prereqCommand,prereqOptionSplitted);
                      }

                    } // next loop

                    Debug("FINAL preHashValues: "+preHash.get(prereqCommand));
                    // The joined list becomes the answer substituted for the token.
                    prompts[1]=(String) preHash.get(prereqCommand);

                  } else {
                     // A single choice is reduced to its name, its value or the whole line, and
                     // kept in preHash for later prompts.
                     String prereqOptionSplitted = getSplitPrereq(tmpPrompt,dataReturned,returnLine,prereqCommand);
                     preHash.put(prereqCommand,prereqOptionSplitted);
                     prompts[1]=prereqOptionSplitted;
                  }

               } // if prereq
               else
               {
                  // preHash holds entries only after a prerequisite has run, so tResults then
                  // holds that prerequisite's table. Earlier choices are put into this prompt's
                  // text before it is asked.
                  if (preHash.size() > 0) // so can replace the %%InstanceName%% token
                  {
                      for (String key : (Set<String>) preHash.keySet()) {
                        String value = (String) preHash.get(key);

                        tResults.put("command_args",((String)tResults.get("command_args")).replaceAll("%%"+key+"%%",value));
                        tmpPrompt = tmpPrompt.replaceAll("%%"+key+"%%",value);
                        hashValue = hashValue.replaceAll("%%"+key+"%%",value);
                      }
                      System.out.println("DEBUG: ... command_args: "+tResults.get("command_args"));

                  }


                  // The whole raw prompt text is passed on, and the first and second elements of
                  // the result are used as token and answer.
                  prompts = adminUtils.getUserPromptInput(tmpPrompt);
               }


               // A token containing DA_FILE_COLLECTED or DA_DIR_COLLECTED also records the answer
               // under that fixed key, which runCommand and runMetric read to log the collected
               // path. Empty tokens or answers are skipped.
               if (!"".equals(prompts[0])  &&  !"".equals(prompts[1])  &&  prompts[0].indexOf("DA_FILE_COLLECTED") >= 0)
               {
                  h.put("DA_FILE_COLLECTED",prompts[1]);
               }
               if (!"".equals(prompts[0])  &&  !"".equals(prompts[1])  &&  prompts[0].indexOf("DA_DIR_COLLECTED") >= 0)
               {
                  h.put("DA_DIR_COLLECTED",prompts[1]);
               }

               if (!"".equals(prompts[0])  &&  !"".equals(prompts[1])) {
                    // replaceToken edits h in place. Here h is the copy made by tokenReplacements,
                    // so the caller's original table keeps its tokens.
                    h=replaceToken(h,prompts[0],prompts[1]);
               }
            }
         }

         Debug("ABOUT TO RETURN h.command_args: "+h.get("command_args"));
         Debug("ABOUT TO RETURN h.command_args_windows: "+h.get("command_args_windows"));

         return h;
    }

    /**
     * Returns the part of a chosen line that a prerequisite asked for. name gives the text before
     * the first equals sign and value the text between the first and second, so orcl=/u01/app
     * gives orcl or /u01/app. all gives the whole line, and any other type gives an empty string.
     * A value request needs an equals sign in the line.
     */
    public String getSplitPrereq(String commandArgs, String dataReturned, String returnLine, String prereqCommand) {


       if (debugSetting.equals("on"))
       {
           System.out.println("\ngetSplitPrereq(): ");
           System.out.println("                  p: "+commandArgs);
           System.out.println("   prereqReturnType: "+dataReturned);
           System.out.println(" prereqSelectedLine: "+returnLine);
           System.out.println("      prereqCommand: "+prereqCommand);
       }

       String result = "";

       String pre[];
       if ( "name".equals(dataReturned)) {
            pre = returnLine.split("=");
            commandArgs.replaceAll(prereqCommand+":name",pre[0]);
            result=pre[0];
       } else if ( "value".equals(dataReturned)) {
            pre = returnLine.split("=");
            commandArgs.replaceAll(prereqCommand+":value",pre[1]);
            result=pre[1];
       } else if ( "all".equals(dataReturned)) {
            commandArgs.replaceAll(prereqCommand+":all",returnLine);
            result=returnLine;
       }
        Debug("getSplitPrereq() returning: "+result);

       return result;

    }



    /**
     * Reloads user.properties on each call and replaces %%key%% with the value for every key. The
     * keys come in no defined order, so a value that itself contains %%other%% is substituted only
     * if other happens to come later.
     */
    private Hashtable applyUserProperties(Hashtable h)
    {
        // Add others tokens from user.properties (ie show: %%whatever%%

         Properties userProps = propertiesManager.getUserProperties(true);

         if (userProps != null)
         {
            String tmpProp = "";
            int uLen = userProps.size();
            Enumeration em = userProps.keys();
            while(em.hasMoreElements()) {
              String tmpPropKey = (String)em.nextElement();
              tmpProp = (String) userProps.get(tmpPropKey);
              h=replaceToken(h,tmpPropKey,tmpProp);
            }
         }

         return h;
    }

    /**
     * Method to replace properties that begin with %% and end with %% and replace with defined property in user.props file.
     */


    private Hashtable replaceToken(Hashtable h, String tmpPropKey, String tmpProp)
    {

             // Replaces %%key%% in exactly one field: the first command_args_<os> field that
             // exists for a true platform flag, checked from windows to sunos, or else
             // command_args. On Linux with command_args_linux present, only that field changes and
             // command_args keeps its token.
             String tmpCmd = "";

             if (isWindows && h.get("command_args_windows") != null)
             {

               tmpCmd=StringUtils.replace( (String) h.get("command_args_windows"), "%%"+tmpPropKey+"%%", tmpProp);
               h.put("command_args_windows", tmpCmd);

             } else if  (isAix && h.get("command_args_aix") != null)
             {
               tmpCmd=StringUtils.replace( (String) h.get("command_args_aix"), "%%"+tmpPropKey+"%%", tmpProp);
               h.put("command_args_aix", tmpCmd);

             } else if  (isHpUx && h.get("command_args_hpux") != null)
             {
               tmpCmd=StringUtils.replace((String) h.get("command_args_hpux"), "%%"+tmpPropKey+"%%", tmpProp);
               h.put("command_args_hpux", tmpCmd);

             } else if  (isIrix && h.get("command_args_irix") != null)
             {
               tmpCmd=StringUtils.replace( (String) h.get("command_args_irix"), "%%"+tmpPropKey+"%%", tmpProp);
               h.put("command_args_irix", tmpCmd);

             } else if  (isLinux && h.get("command_args_linux") != null)
             {
               tmpCmd=StringUtils.replace( (String) h.get("command_args_linux"), "%%"+tmpPropKey+"%%", tmpProp);
               h.put("command_args_linux", tmpCmd);

             } else if  (isMac && h.get("command_args_mac") != null)
             {
               tmpCmd=StringUtils.replace( (String) h.get("command_args_mac"), "%%"+tmpPropKey+"%%", tmpProp);
               h.put("command_args_mac", tmpCmd);

             } else if  (isMacX && h.get("command_args_macx") != null)
             {
               tmpCmd=StringUtils.replace( (String) h.get("command_args_macx"), "%%"+tmpPropKey+"%%", tmpProp);
               h.put("command_args_macx", tmpCmd);

             } else if  (isSolaris && h.get("command_args_solaris") != null)
             {
               tmpCmd=StringUtils.replace( (String) h.get("command_args_solaris"), "%%"+tmpPropKey+"%%", tmpProp);
               h.put("command_args_solaris", tmpCmd);

             } else if  (isTru64 && h.get("command_args_osf1") != null)
             {
               tmpCmd=StringUtils.replace( (String) h.get("command_args_osf1"), "%%"+tmpPropKey+"%%", tmpProp);
               h.put("command_args_osf1", tmpCmd);

             } else if  (isSunOs && h.get("command_args_sunos") != null)
             {
               tmpCmd=StringUtils.replace((String) h.get("command_args_sunos"), "%%"+tmpPropKey+"%%", tmpProp);
               h.put("command_args_sunos", tmpCmd);

             } else if (h.get("command_args") != null)
             {
               tmpCmd=StringUtils.replace((String) h.get("command_args"), "%%"+tmpPropKey+"%%", tmpProp);
               h.put("command_args", tmpCmd);
             }
             Debug("NEW command: "+tmpCmd);

             return h;
    }

  /**
   * Method returns the platform specific version of the command args
   */

  private String getPlatformCommandArgs(Hashtable h)
  {
         // Picks the command text for the current platform, falling back to command_args. Returns
         // an empty string when neither exists.
         String commandArgs="";

         if (isWindows  && h.get("command_args_windows") != null)
         {
           commandArgs=(String) h.get("command_args_windows");
         } else if (isAix  && h.get("command_args_aix") != null)
         {
           commandArgs=(String) h.get("command_args_aix");
         } else if (isHpUx  && h.get("command_args_hpux" ) != null)
         {
           commandArgs=(String) h.get("command_args_hpux");
         } else if (isIrix  && h.get("command_args_irix" ) != null)
         {
           commandArgs=(String) h.get("command_args_irix");
         } else if (isLinux  && h.get("command_args_linux") != null)
         {
           commandArgs=(String) h.get("command_args_linux");
         } else if (isMac  && h.get("command_args_mac" ) != null)
         {
           commandArgs=(String) h.get("command_args_mac");
         } else if (isMacX  && h.get("command_args_macx" ) != null)
         {
           commandArgs=(String) h.get("command_args_macx");
         } else if (isSolaris  && h.get("command_args_solaris") != null)
         {
           commandArgs=(String) h.get("command_args_solaris");
         } else if (isSunOs && h.get("command_args_sunos"  ) != null)
         {
           commandArgs=(String) h.get("command_args_sunos");
         } else if (isTru64 && h.get("command_args_osf1") != null)
         {
           commandArgs=(String) h.get("command_args_osf1");
         } else if ( h.get("command_args") != null) // last ones should still be  from command_args
         {
           commandArgs=(String)h.get("command_args");

         }

         return commandArgs;
  }


  /**
   * Runs an operating system command. On Windows the command_args_windows text is written to a
   * temporary .vbs script (when it starts with 'VBSCRIPT) or .cmd script whose redirected output
   * is returned. Commands starting with SSH are handed to runSshCommand.
    */

  public String runOsCommand(Hashtable h)
  {
     // timed here too: DaCli's host command runs it without runCommand, then logs the elapsed time
     stopwatch = new Stopwatch().start();
     String commandArgs      = "";
     String outString = "";
     String cmd[]     = null;
     int useVbSyntax = 0;
     int useCmdSyntax = 0;
     String vbsOutPath = "";
     String tmpCmdOutPath = "";
     File  fileVbs = null;
     File  fileCmd = null;
     int showFilterOs           = 0;
     String displayOption = propertiesManager.getProperty("show_command_args");
     if (StringUtils.notEmpty(displayOption) && displayOption.toLowerCase().equals("true"))
     { // show the argument
        showFilterOs=1;
     }

     // command_args must be present even when a Windows-specific text is what runs. Otherwise an
     // error text is returned without running anything.
     if (h == null || h.get("command_args") == null )
     {
        outString = "ERROR: invalid command, size must be > 0 ";

     } else {

      if ((String) h.get("command_args_windows") != null && isWindows)
      {
         commandArgs = (String) h.get("command_args_windows");

         if (commandArgs.startsWith("'VBSCRIPT"))
         {
           File tmpFileVbs = null;
           vbsOutPath = null;

           try
           {
             tmpFileVbs=File.createTempFile("vbsTmp", ".vbs");
             vbsOutPath=tmpFileVbs.getAbsolutePath();
             fileVbs = new File(vbsOutPath);

           } catch (IOException ioe)
           {
             // If the temporary file cannot be created, the error text is returned at once and
             // nothing runs.
             return "ERROR: Unable to create temp file "+vbsOutPath;
           }

           OsUtils.writeFile(vbsOutPath,commandArgs);
           // The output file name is the script path with its extension swapped: vbsTmp123.vbs
           // writes to vbsTmp123.txt. The command run is cscript on the script, with its console
           // output redirected there.
           String consoleOutFile = fileVbs.getAbsolutePath().replaceAll(".vbs",".txt");

           String vbCommandText="cscript "+vbsOutPath+" > "+consoleOutFile;

           useVbSyntax=1;
           commandArgs = vbCommandText;
           cmd = new String[]{vbCommandText};

         } else
         { // assume its commands
           File tmpFileCmd = null;

           try
           {
             tmpFileCmd=File.createTempFile("cmdTmp", ".cmd");
             tmpCmdOutPath=tmpFileCmd.getAbsolutePath();
             fileCmd = new File(tmpCmdOutPath);

           } catch (IOException ioe)
           {
             return "ERROR: Unable to create temp file "+tmpCmdOutPath;
           }

           OsUtils.writeFile(tmpCmdOutPath,commandArgs);
           String cmdOutFile = fileCmd.getAbsolutePath().replaceAll(".cmd",".txt");

           String cmdCommandText=""+tmpCmdOutPath+" > "+cmdOutFile;
           commandArgs = cmdCommandText;
           cmd = new String[]{cmdCommandText};
           useCmdSyntax=1;

         }

      }
      else if (h.get("platform_cmd") != null)
      {
         // Off Windows, or without a Windows text, platform_cmd is preferred over command_args.
         commandArgs = (String) h.get("platform_cmd");

         cmd = new String[]{commandArgs};
      }
      else
      {
         commandArgs = (String) h.get("command_args");

         cmd = new String[]{commandArgs};
      }

      String shownCmd = "";
      if (StringUtils.notEmpty(displayOption) && displayOption.toLowerCase().equals("true"))
      { // show the argument
         showFilterOs=1;
      }


      // foundIdx only affects the display; the routing test further down checks for SSH without
      // the trailing space.
      int foundIdx = 0;
      if (commandArgs != null)
      {
         foundIdx = commandArgs.startsWith("SSH ") ? 1 : 0;
      }

      if (foundIdx > 0)
      {
         // blank out the argument after the first space before displaying
         shownCmd=StringUtils.replaceArgNumber(commandArgs, "[\\s]", 1, "");
      }
      else if (commandArgs != null)
      {
            // Texts longer than 20 characters show their first 20. Shorter ones lose their last
            // character, so "ls -l" shows as "ls -".
            int trunkmentPos= 20;
            if ((commandArgs.length()) > trunkmentPos)
                shownCmd = (commandArgs.substring(0,trunkmentPos));
            else // still chop off some part
                shownCmd = (commandArgs.substring(0,(commandArgs.length()-1)));
      }

      // The RUNNING line needs show_command_args and is suppressed in the metric UI; otherwise an
      // empty line is printed.
      if (showFilterOs != 0 && shownCmd.length() > 0 && !propertiesManager.getUI_TYPE().equals("metric"))
      {
        System.out.println("RUNNING: "+shownCmd);
      }
      else
        System.out.println("");

      OsUtils os = new OsUtils();
      RunOSCommandObj ron;

      // Any text starting with SSH, including SSHCELL_AS_CELLADMIN and SSHCELL_AS_ROOT, goes to
      // runSshCommand. Everything else runs locally through the shell.
      if (commandArgs.startsWith("SSH")) {
         outString = runSshCommand(h,commandArgs);
      }
      else
      {
        try {
          os = new OsUtils();
          os.setWaitBreak(6000);
          os.setUseShell(true);

          String envHash[]=null;

          // The child process gets the environment collected by getAllEnvHash. When that is null
          // it gets only ORACLE_HOME, and the fallback is logged as an error.
          Hashtable envHashtable = propertiesManager.getAllEnvHash();

          if (envHashtable != null)
          {
             envHash=XmlUtils.hashTableToArray(envHashtable);
             logger.info(DiagAssistMsgID.INFO,new Object[]{"OK: Created env with: "+envHash.length+" size."});
          }
          else {
             envHash = new String[]{"ORACLE_HOME="+oracleHome} ;
             logger.error(DiagAssistMsgID.ERROR,new Object[]{"Error: Building ENV for runOsCommand command"});
          }

          Debug("cmd[] = "+cmd[0]);

          ron = OsUtils.runOSCommand(cmd, envHash, oracleHome);

          // A null result object returns a message naming the command instead of output.
          if (ron == null)
          {
              logger.error(DiagAssistMsgID.ERROR,new Object[]{"ERROR: Command: "+commandArgs+" roc returned null from runOSCommand."});
              return "No output, problem running command: "+cmd[0];
          }

          if (verbose) System.out.println("\nExecution output: "+cmd[0]+"\n"+ron.getStdOut());

          // Standard error is printed to the console but is not part of the returned output.
          int errLen =ron.getStdErrSize();
          if (errLen > 0)
          {
             String std_err="\nStandard Error:\n";
             if (isUnix)
             {
                std_err = toError(std_err);
             }

             System.out.println(std_err+ron.getErrorMsg()+"\n");
          }

          // For script runs, the redirected .txt file holds the output. The script and the .txt
          // file are deleted after reading, and the process's own standard output is not used.
          if (useCmdSyntax == 1)
          {
               String cmdOut = OsUtils.readFile(tmpCmdOutPath.replaceAll(".cmd",".txt"));
               fileCmd.delete();
               File tmpFileTxt=new File(tmpCmdOutPath.replaceAll(".cmd",".txt"));
               tmpFileTxt.delete();
               outString= cmdOut;

          }
          else if (useVbSyntax == 1)
          { // running command in vbsript
               String vbTxtFile = vbsOutPath.replaceAll(".vbs",".txt");

               String vbsOut = OsUtils.readFile(vbTxtFile);
               fileVbs.delete();
               File tmpFileVbs2=new File(vbsOutPath.replaceAll(".vbs",".txt"));
               tmpFileVbs2.delete();

               outString=vbsOut;

          }
          else
          {
              outString=ron.getStdOut();
          }
        } catch (NullPointerException e)
        {
          // Exceptions during the run are logged and give an empty string, which runCommand then
          // shows and saves as an empty result.
          logger.error(DiagAssistMsgID.ERROR,new Object[]{"Error: null,"+e.toString()});
          outString = "";

        } catch (IOException e)
        {
          logger.error(DiagAssistMsgID.ERROR,new Object[]{"Error: IO issue in runOsCommand cmd: "+cmd[0]+" = "+e.toString()});
          outString = "";

        } catch (Exception e)   //Catch any;
        {
          logger.error(DiagAssistMsgID.ERROR,new Object[]{"Error: issue in runOsCommand cmd: "+cmd[0]+" = "+e.toString()});
          outString = "";
        }
      }
    }
    return outString;
  }


   /**
    * Runs a command over SSH and returns a block for each host, starting with a banner naming it.
    * Plain SSH takes login, password, node and output path from the parsed command.
    * SSHCELL_AS_CELLADMIN and SSHCELL_AS_ROOT use the fixed logins celladmin and root, with
    * passwords from the DA.host.celladmin_password and DA.host.cellroot_password properties. An
    * -output_path file is kept and reported with a DA_FILE_COLLECTED marker. The default
    * ssh_out.txt under the output directory is deleted first and its contents returned.
    */
   public String runSshCommand(Hashtable h,String command) {

     String outString    = "";
     String password     = "";
     String outPath      = "";
     String login        = "";
     String hostname     = "";
     String tmpCommand = "";
     int useFile         = 0;
     int isAll             = 1;
     StringBuffer returnBuffer  = new StringBuffer();

     String commandMenu  = (String) h.get("command_menu");
     String commandTitle = (String) h.get("command_title");

     // setup tmp file in output and redirect to that with arguments
     String tmpFilePath=propertiesManager.getOutputDirectory()+File.separator+"ssh_out.txt";

     String commandType = "";

     Hashtable cmdOptionsHash = parseOptions( command,false);

     if (debugSetting.equals("on")) {
        XmlUtils.dumpHashTable(cmdOptionsHash, "Top runSshCommand");
     }

     commandType=(String) cmdOptionsHash.get("SSH_TYPE");
     if ("SSH".equals(commandType))
     {
        login=(String) cmdOptionsHash.get("LOGIN");
        password=(String) cmdOptionsHash.get("PASSWORD");
        outPath=(String) cmdOptionsHash.get("OUTPUT_PATH");
        hostname=(String) cmdOptionsHash.get("NODE");
        tmpCommand=(String) cmdOptionsHash.get("SSH_COMMAND");

     }
     else if ("SSHCELL_AS_CELLADMIN".equals(commandType))
     {
        login="celladmin";
        password=propertiesManager.getProperty("DA.host.celladmin_password");
        hostname=(String) cmdOptionsHash.get("NODE");
        tmpCommand=(String) cmdOptionsHash.get("SSH_COMMAND");
     }
     else if ("SSHCELL_AS_ROOT".equals(commandType))
     {
        login="root";
        password=propertiesManager.getProperty("DA.host.cellroot_password");
        hostname=(String) cmdOptionsHash.get("NODE");
        tmpCommand=(String) cmdOptionsHash.get("SSH_COMMAND");
     }

     // A given output path is always used. When the file is not writable its parent directories
     // are created, and useFile is set either way.
     if (outPath != null && !"".equals(outPath) && !"null".equals(outPath))
     {
         tmpFilePath=outPath;
         File tmpFile=new File(tmpFilePath);
         if (tmpFile.canWrite())
         {
            useFile = 1;
         } else
         {
           File tmpPath = new File(tmpFile.getParent());
           tmpPath.mkdirs();
           useFile = 1;
         }
      }
      else
      {   // into da/output
         tmpFilePath=propertiesManager.getOutputDirectory()+File.separator+"ssh_out.txt";
         File tmpFile=new File(tmpFilePath);
         tmpFile.delete();
      }

      // FIRST_NODE and ALL_NODES run on the hosts getExadataHosts returns for CELL_NODE. ALL_NODES
      // clears isAll so every host is visited, while FIRST_NODE stops after the first. Each host's
      // file is read back into the result even when an output path was given. For ALL_NODES, a
      // failing host is reported on standard error and the loop goes on.
      if ( "FIRST_NODE".equals(hostname) || "ALL_NODES".equals(hostname)) {

        if ("ALL_NODES".equals(hostname)) {
            isAll=0;
        }
        ArrayList dbNodeList=propertiesManager.getExadataHosts("CELL_NODE", null);
        for (int cnt = 0; cnt < dbNodeList.size(); cnt++) {
           hostname=(String)dbNodeList.get(cnt);
           returnBuffer.append("\n\n####################################################");
           returnBuffer.append("\n# Processing command on: "+hostname);
           returnBuffer.append("\n####################################################");
           returnBuffer.append("\n");
           try {
              DaSSH connObj = new DaSSH(login, password, hostname);
              connObj.executeSshCommand(hostname, tmpCommand, tmpFilePath);
              outString=OsUtils.readFile(tmpFilePath);
              returnBuffer.append("\n"+outString);
           } catch (SshException me) {
             System.err.println("ERROR During SSH Connect: "+me.getMessage()+" with stack: "+me.getStackTrace()[0].getMethodName());
          } catch (IOException ioe) {
             System.err.println("ERROR Writing to File: "+ioe.getMessage()+" with stack: "+ioe.getStackTrace()[0].getMethodName());
          }
          // FIRST_NODE stops after the first host
          if (isAll != 0) break;
        }
      } else {

        returnBuffer.append("\n\n####################################################");
        returnBuffer.append("\n# Processing command on: "+hostname);
        returnBuffer.append("\n####################################################");
        returnBuffer.append("\n");

        try {
          DaSSH connObj = new DaSSH(login, password, hostname);
          Debug("runSshCommand: ABOUT TO RUN CMD: "+tmpCommand+" FILE: "+tmpFilePath);
          boolean runStatus = connObj.executeSshCommand(hostname, tmpCommand, tmpFilePath);
          Debug("runSshCommand: RETURNED boolean: "+runStatus);
       } catch (SshException me) {
          returnBuffer.append("\nERROR: Problem connection to: "+hostname+" as user: "+login);
          logger.error(DiagAssistMsgID.ERROR,new Object[]{"ERROR running DaSSH Connect: "+me.getMessage()+" with stack: "+me.getStackTrace()[0].getMethodName()});
       } catch (IOException ioe) {
          returnBuffer.append("\nERROR: Problem creating output file from: "+hostname);
          logger.error(DiagAssistMsgID.ERROR,new Object[]{"ERROR Writing file after running DaSSH Connect: "+ioe.getMessage()+" with stack: "+ioe.getStackTrace()[0].getMethodName()});
       }

       // For a single host, the file contents are returned only when the default file was used.
       // With an output path, the result holds the banner and the marker line instead.
       if (useFile==0)
       {
          outString=OsUtils.readFile(tmpFilePath);
          returnBuffer.append(outString);
       }

     }

     // The marker and the log entry use the adminUtils field and the shared stopwatch, which
     // runOsCommand starts before it calls this method.
     if (useFile != 0)
     {
         returnBuffer.append("\nDA_FILE_COLLECTED="+tmpFilePath);
         adminUtils.logCollectedFiles("os","file",tmpFilePath,commandMenu,commandTitle,tmpCommand,stopwatch.stop().getElapsedSecondsString());
     }
     return returnBuffer.toString();
  }

  /**
   * Splits the command on single spaces. The first word is the type. For SSH the second word is
   * the password and the third is login@node, split at the first @ unless it is the first
   * character. For the SSHCELL types the second word is the node. Flags take the next word as
   * their value; all other words form SSH_COMMAND. "SSH p1 admin@node1 -output_path /tmp/o.txt ls
   * -l" gives login admin, node node1, output path /tmp/o.txt and command "ls -l".
   */
  public Hashtable parseOptions(String command,boolean showArguments) {

         String[] args =command.split(" ");
         String commandType="";
         String machine ="";
         String outPath="";
         String login="";
         String password="";
         String tmpCommand="";

        Hashtable cmdOptionsHash = new Hashtable();

        for (int cnt = 0; cnt < args.length; cnt++) {
           if (showArguments)
              System.out.print(" args["+cnt+"]: "+ args[cnt] );

           if (cnt==0)
           {
              commandType=args[cnt];
              cmdOptionsHash.put("SSH_TYPE",args[cnt]);
           }
           else if (cnt==1 && "SSH".equals(commandType))
           {
              password=args[cnt];
              cmdOptionsHash.put("PASSWORD",args[cnt]);
           }
           else if (cnt==2 && "SSH".equals(commandType))
           {
              machine=args[cnt];
              if (machine.indexOf("@") >0)
              {
                 cmdOptionsHash.put("LOGIN",args[cnt].substring(0,machine.indexOf("@")));
                 cmdOptionsHash.put("NODE",args[cnt].substring(machine.indexOf("@")+1));
              }
           }
           else if (cnt==1 && "SSHCELL_AS_CELLADMIN".equals(commandType))
           {
              cmdOptionsHash.put("NODE",args[cnt]);
           }
           else if (cnt==1 && "SSHCELL_AS_ROOT".equals(commandType))
           {
              cmdOptionsHash.put("NODE",args[cnt]);
           }
            // -login -password -machine -output_path otherwise all is command
           else if (args[cnt].startsWith("-machine")) {
              // The first three flags are matched as prefixes, so -machines also counts, while
              // -output_path must match exactly. Each flag consumes the following word, so it must
              // not be the last word.
              machine=args[++cnt];
              cmdOptionsHash.put("NODE",args[cnt]);
           } else if (args[cnt].startsWith("-login")) {
              login=args[++cnt];
             cmdOptionsHash.put("LOGIN",args[cnt]);
           } else if (args[cnt].startsWith("-password")) {
              password=args[++cnt];
              cmdOptionsHash.put("PASSWORD",args[cnt]);
           } else if (args[cnt].equals("-output_path")) {
              outPath=args[++cnt];
              cmdOptionsHash.put("OUTPUT_PATH",args[cnt]);
           } else {
              if ("".equals(tmpCommand))
              {
                  tmpCommand=tmpCommand+args[cnt];
              }
              else {
                  tmpCommand=tmpCommand+" "+args[cnt];
              }
           }
        }
        cmdOptionsHash.put("SSH_COMMAND",tmpCommand);
        return cmdOptionsHash;
   }



    /**
     * Applies command_output_match, a type|operator|pattern|display text of at least four fields
     * whose first | comes after index 1. basic lower-cases the operator (Contains becomes
     * contains) and uses basicMatchFilter. regex keeps the operator as the expression for
     * regexMatchFilter, and xpath yields a placeholder text. Any other type keeps the output as it
     * was. Without a suitable | the output passes through untouched; otherwise a newline is
     * appended.
     */
    public String runMatchFilter(Hashtable h, String output)
    {
            StringBuffer sb = new StringBuffer();

            String command_output_match = "";

            String out = output;

            command_output_match = (String) h.get("command_output_match");

            if (command_output_match != null && command_output_match.indexOf("|") > 1)
            {
                String dbDetails1[]   = null;
                dbDetails1 = OsUtils.SplitData(command_output_match, "[|]");

                String filterType = dbDetails1[0].toLowerCase();
                String filter="";
                if ("basic".equals(filterType))
                  filter = dbDetails1[1].toLowerCase();
                else
                  filter = dbDetails1[1];

                String matchStr = dbDetails1[2];
                String display  = dbDetails1[3];

                Debug("Using  runMatchFilter Type: "+filterType+" operator: "+filter+" pattern: "+matchStr+" display: "+display);

                // The filters run on a new ExecutionEngine, whose constructor reloads settings and
                // whose debugSetting starts as "off", so Debug calls inside the filters stay
                // silent.
                if ("basic".equals(filterType)) out=new ExecutionEngine().basicMatchFilter(h, output, filter, matchStr, display);
                else if ("regex".equals(filterType)) out=new ExecutionEngine().regexMatchFilter(h, output, filter, matchStr, display);
                else if ("xpath".equals(filterType)) out="FUTURE FEATURE ... XPATH MATCH using: "+dbDetails1[1];

                sb.append(out+"\n");

            } else {
                sb.append(output);
            }
      return sb.toString();
    }

    /**
     * Filters output lines against a regular expression. uDisplay is match_only, non_match or all,
     * optionally followed by :pattern to highlight. Without a colon the display word is
     * lower-cased; with one it is used as written. The result starts with a SUMMARY whose Action
     * is command_output_true when any line matched, and command_output_false otherwise.
     */
    public String regexMatchFilter(Hashtable h, String output, String uOperator, String uCommand, String uDisplay)
    {
            int matchCount = 0;
            String tWordArray[] = null;
            int match = 0;
            int anyMatch = 0;
            StringBuffer sb = new StringBuffer();
            String colorPattern="";
            String display="";

            if (uDisplay.indexOf(":") > 0)
            {
                colorPattern=uDisplay.substring(uDisplay.indexOf(":") + 1);
                display=uDisplay.substring(0,uDisplay.indexOf(":"));

            } else
             {
                display=uDisplay.toLowerCase();

            }


            String command_match_true = (String) h.get("command_output_true");
            String command_match_false = (String) h.get("command_output_false");

                // the operator field holds the regular expression
                sb.append("regex(" + uOperator + ")  Displays: "+display+" \n");

                sb.append("\n OUTPUT: \n");

                tWordArray=OsUtils.linesToArray(output);

                Pattern regx = Pattern.compile(uOperator);
                int endOfArray = tWordArray.length;
                for (int cnter = 0; cnter < endOfArray; cnter++) {
                    String argument = tWordArray[cnter];

                    // matches() requires the whole line to fit: ERR.* matches "ERR 42" but not "x
                    // ERR 42".
                    if (regx.matcher(argument).matches()) {
                            match = 1;
                            anyMatch = 1;

                    } else {
                            match = 0;

                    }

                    if ("".equals(colorPattern)) // no special pattern to color
                    {
                        // Without a highlight pattern, match_only lists matching lines as MATCH,
                        // all lists every line as ALL, and non_match lists the other lines as
                        // NO_MATCH. Any other display word lists nothing.
                        if (display.equals("match_only") || display.equals("all")) {

                              if (match == 1 &&  display.equals("match_only"))
                              {
                                matchCount++;
                                sb.append("\nMATCH: " + argument);

                              } else if (display.equals("all"))
                                   sb.append("\nALL: " + argument);

                        } else if (display.equals("non_match") || display.equals("all")) {

                            if (match == 0)
                                sb.append("\nNO_MATCH: " + argument);
                            else if (display.equals("all"))
                                sb.append("\nALL: " + argument);
                         }
                    } else // pattern coloring or syntax coloring
                       if (colorPattern != null && colorPattern.length() > 0)
                       { // do some replacements on coloring

                        if (display.equals("match_only") || display.equals("all")) {

                              // With a highlight pattern, the same selection is made without
                              // prefixes. In match_only, each occurrence of the pattern in a line,
                              // read as a regular expression, is wrapped in asterisks on Windows
                              // or coloured elsewhere.
                              if (match == 1 &&  display.equals("match_only"))
                              {
                                matchCount++;
                                String tmpOutput=argument;
                                String dbPattern="";


                                if (isWindows)
                                {
                                  dbPattern = "*"+colorPattern+"*";
                                } else
                                {
                                  dbPattern = toYellowBlue(colorPattern);
                                }

                                tmpOutput = tmpOutput.replaceAll(colorPattern, dbPattern);

                                sb.append("\n" + tmpOutput);

                              } else if (display.equals("all"))
                                   sb.append("\n" + argument);

                        } else if (display.equals("non_match") || display.equals("all")) {

                            if (match == 0)
                                sb.append("\n" + argument);
                            else if (display.equals("all"))
                                sb.append("\n" + argument);
                         }

                       }

                     }

           output=sb.toString();

           // anyMatch is set by any matching line whatever the display mode, so the action
           // reflects a match even when matching lines are hidden.
           if (anyMatch != 0) {
                 output=" SUMMARY:\n"+
                        "\n     Action: "+command_match_true+
                        "\n    Filters: "+output;

           } else if (! (anyMatch != 0) ) {       //not a match
                 output=       " SUMMARY:\n"+
                        "\n     Action: "+command_match_false+
                        "\n    Filters: "+output;
           }

           return output;


    }

    /**
     * Line filter with five operators: contains and containstring look for the text anywhere, =
     * compares trimmed lines, startswith tests the raw line and endswith tests the trimmed line.
     * Any other operator yields only the heading. In match_only or all mode, matching lines are
     * listed and counted, and all also lists the rest. In other modes, such as non_match, only
     * lines that fail the test are listed.
     */
    public String basicMatchFilter(Hashtable h, String output, String uOperator, String uCommand, String uDisplay)
    {
            int matchCount = 0;
            String tWordArray[] = null;
            int endOfArray = 0;
            int match = 0;
            StringBuffer sb = new StringBuffer();
            String colorPattern="";
            String display="";
            if (uDisplay.indexOf(":") > 0)
            {
                colorPattern=uDisplay.substring(uDisplay.indexOf(":") + 1);
                display=uDisplay.substring(0,uDisplay.indexOf(":"));

            } else
             {
                display=uDisplay.toLowerCase();

            }

            String command_match_true = (String) h.get("command_output_true");
            String command_match_false = (String) h.get("command_output_false");

                sb.append("Line " + uOperator + ": " + uCommand + "   Displays: "+display+" \n");

                sb.append("\n OUTPUT: \n");

                if ("contains".equals(uOperator)) {
                  tWordArray=OsUtils.linesToArray(output);
                  endOfArray = tWordArray.length;
                  String argument="";
                  Debug("... about to do for loop with lines: "+endOfArray);
                  for (int cnter = 0; cnter < endOfArray; cnter++) {
                        argument = tWordArray[cnter];

                        // Display modes other than match_only and all never set match, so a
                        // non_match listing always reports command_output_false with a count of 0.
                        if (!display.equals("match_only") && !display.equals("all")) {

                            if ((display.equals("non_match") || display.equals("all")) && argument.indexOf(uCommand) < 0) {
                            sb.append("\nNO_MATCH: " + argument);

                            } else if (display.equals("all")) {
                                sb.append("\nALL: " + argument);
                            }

                        } else if (argument.indexOf(uCommand) >= 0) {
                            matchCount++;
                            sb.append("\nMATCH: " + argument);
                            match = 1;
                        } else if (display.equals("all")) {
                            sb.append("\nALL: " + argument);
                        }

                  } // end loop

                } else if ("containstring".equals(uOperator)) {
                  // containstring lists lines without MATCH, ALL or NO_MATCH prefixes. When a
                  // :pattern was given, it highlights each occurrence of that pattern inside
                  // matched lines.
                  tWordArray=OsUtils.linesToArray(output);
                  endOfArray = tWordArray.length;
                  String argument="";
                  Debug("... about to do for loop with lines: "+endOfArray);
                  for (int cnter = 0; cnter < endOfArray; cnter++) {
                        argument = tWordArray[cnter];

                        if (!display.equals("match_only") && !display.equals("all")) {

                            if ((display.equals("non_match") || display.equals("all")) && argument.indexOf(uCommand) < 0) {
                            sb.append("\n" + argument);

                            } else if (display.equals("all")) {
                                sb.append("\n" + argument);
                            }

                        } else if (argument.indexOf(uCommand) >= 0) {

                            matchCount++;
                            String tmpOutput=argument;
                            String dbPattern="";
                            if (isWindows)
                            {
                              dbPattern = "*"+colorPattern+"*";
                            } else {
                              dbPattern = toYellowBlue(colorPattern);
                            }

                            if (colorPattern.length() > 0)
                               tmpOutput = tmpOutput.replaceAll(colorPattern, dbPattern);
                            sb.append("\n" + tmpOutput);

                            match = 1;
                        } else if (display.equals("all")) {
                            sb.append("\n" + argument);
                        }

                  } // end loop

                } else if ("=".equals(uOperator)) {
                      // This branch prints a trace line to standard output on every use,
                      // regardless of debugSetting. Lines are compared after trimming but shown as
                      // they were.
                      System.out.println("BASIC = or java equal(" + uCommand);
                      tWordArray=OsUtils.linesToArray(output);
                      endOfArray = tWordArray.length;
                      String argument="";
                      Debug("... about to do for loop with lines: "+endOfArray);
                      for (int cnter = 0; cnter < endOfArray; cnter++) {

                            argument = tWordArray[cnter].trim();  // compared trimmed, shown as is

                            if (!display.equals("match_only") && !display.equals("all")) {

                                if ((display.equals("non_match") || display.equals("all")) && !argument.equals(uCommand)) {
                                sb.append("\nNO_MATCH: " + tWordArray[cnter]);
                                } else if (display.equals("all")) {
                                    sb.append("\nALL: " + tWordArray[cnter]);
                                }
                            } else if (argument.equals(uCommand)) {

                                matchCount++;
                                sb.append("\nMATCH: " + tWordArray[cnter]);
                                match = 1;
                            } else if (display.equals("all")) {
                                sb.append("\nALL: " + tWordArray[cnter]);
                            }
                      } // end loop

                } else if ("startswith".equals(uOperator)) {

                  // startswith compares the untrimmed line, so leading spaces prevent a match;
                  // endswith below trims first.
                  tWordArray=OsUtils.linesToArray(output);
                  endOfArray = tWordArray.length;
                  String argument="";
                  Debug("... about to do for loop with lines: "+endOfArray);
                  for (int cnter = 0; cnter < endOfArray; cnter++) {
                        argument = tWordArray[cnter];

                        if ( !display.equals("match_only") && !display.equals("all")) {

                            if ( (display.equals("non_match") || display.equals("all")) && !argument.startsWith(uCommand)) {
                            sb.append("\nNO_MATCH: " + argument);
                            } else if (display.equals("all")) {
                                sb.append("\nALL: " + argument);
                            }
                        } else if (argument.startsWith(uCommand)) {

                            matchCount++;

                            sb.append("\nMATCH: " + tWordArray[cnter]);
                            match = 1;
                        } else if (display.equals("all")) {
                            sb.append("\nALL: " + tWordArray[cnter]);
                        }
                  } // end loop


                } else if ("endswith".equals(uOperator)) {
                  tWordArray=OsUtils.linesToArray(output);
                  endOfArray = tWordArray.length;
                  String argument="";
                  for (int cnter = 0; cnter < endOfArray; cnter++) {
                        argument = tWordArray[cnter].trim();
                        if (!display.equals("match_only") && !display.equals("all")) {
                            if ((display.equals("non_match") || display.equals("all")) && !argument.endsWith(uCommand)) {
                            sb.append("\nNO_MATCH: " + tWordArray[cnter]);
                            } else if (display.equals("all")) {
                                sb.append("\nALL: " + tWordArray[cnter]);
                            }
                        } else if (argument.endsWith(uCommand)) {
                            matchCount++;

                            sb.append("\nMATCH: " + tWordArray[cnter]);
                            match = 1;
                        } else if (display.equals("all")) {
                            sb.append("\nALL: " + tWordArray[cnter]);
                        }

                  } // end loop

                }

                output = sb.toString();

                // With two lines containing the text, the summary shows "Matched: 2" and the true
                // action above the listing.
                if (match != 0) {
                     output=" SUMMARY:\n"+
                            "\n     Action: " + command_match_true +
                            "\n    Matched: " + matchCount + "" +
                            "\n    Filters: " + output;

                } else if  (! (match != 0) ) {

                     output=
                            " SUMMARY:\n"+
                            "\n     Action: " + command_match_false +
                            "\n    Matched: " + matchCount + "" +
                            "\n    Filters: " + output;
                }

           return output;
    }


    /**
     * Runs a shell command with an environment of only two entries, ORACLE_HOME and a fixed
     * LD_LIBRARY_PATH text. It prints standard output, then standard error twice with different
     * prefixes. Only IOException is caught and logged; nothing is returned.
     */
    public static void clearOsCommand(String cmdArgs)
    {
        String params[] = new String[]{"ORACLE_HOME="+oracleHome, "LD_LIBRARY_PATH=xxx"};
        String cmd[] = new String[]{cmdArgs};
        OsUtils os=new OsUtils();
        RunOSCommandObj roc;
        try {

            os = new OsUtils();

            os.setWaitBreak(6000);
            os.setUseShell(true);

            roc = OsUtils.runOSCommand(cmd, params, oracleHome);

           if (roc.getStdOut() != null){
              System.out.print(""+roc.getStdOut());
           }
           if (roc.getErrorMsg() != null){
              System.out.print("STD.ERR: "+roc.getErrorMsg());
              System.out.println("DaCli.clearOsCommand() STD.ERR: "+roc.getErrorMsg()+"\n");
           }

       } catch (IOException ioe){
            logger.error(DiagAssistMsgID.ERROR,new Object[]{"clearOsCommand: "+ cmdArgs + " IOException: "+ioe });
       }
   }

   /**
    * Saves the command output as an HTML page in the spool directory, or appends it to the
    * spool file when one is set, and opens it in a browser when browser_viewer_spawned is true.
    */

    public void SaveOutput(Hashtable h, String outputString, String fileName)
    {

        // The page is built as an XML document describing the command and its output, then turned
        // into HTML with menus/xhtml_out.xsl. After writing, the file is logged as a collected
        // file. Only the last part of fileName is used, as the menu file name.
        String outputType = "xhtml";
        StringBuffer sb    = new StringBuffer();

        String menu_file_name = (String) h.get("command_menu");
        String command_type   = (String) h.get("command_type");
        String command_title  = (String) h.get("command_title");
        String command_args   = (String) h.get("command_args");
        String command_match_filter = (String) h.get("command_output_match");

        String outputString2 = null;
        String outPath="";
        String daPath=propertiesManager.getOutputDirectory();
        String spoolPath = daPath+File.separator+"spool";


        File inFile = new File(fileName);

        String fileOfMenu = inFile.getName();

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
        String prtDate = sdf.format(new Date());

        if (outputType.equals("xml")) {
            outputString2 = "<?xml version=\"1.0\"  encoding =  \"UTF-8\"?><?xml-stylesheet type=\"text/xsl\" href=\"output.xsl\"?><da_output>\n  <command>\n    <menu_file>" + fileOfMenu + "</menu_file>\n" + "    <command_menu>" + menu_file_name + "</command_menu>\n" + "    <command_title>" + command_title + "</command_title>\n" + "    <command_type>" + command_type + "</command_type>\n" + "    <command_args><![CDATA[\n" + command_args + "\n]]></command_args>\n" + "    <executed_time>" + prtDate + "</executed_time>\n" + "    <output><![CDATA[\n" + outputString + "\n]]></output>\n" + "  </command>\n" + "</da_output>\n";
            sb.append(outputString2);
            String spoolExt = "_"+propertiesManager.getSESSION_KEY_DATE()+".xml";

            outPath = spoolPath+File.separator+fileOfMenu.replaceAll(".xml","_")+ menu_file_name+spoolExt;

        } else if (outputType.equals("xhtml")) {

            // command_args and the output are wrapped in CDATA sections so their markup characters
            // survive; the other values are inserted as plain text.
            outputString2 = "<?xml version=\"1.0\"  encoding =  \"UTF-8\"?><?xml-stylesheet type=\"text/xsl\" href=\"output.xsl\"?><da_output>\n  <command>\n    <menu_file>" + fileOfMenu + "</menu_file>\n" + "    <command_menu>" + menu_file_name + "</command_menu>\n" + "    <command_title>" + command_title + "</command_title>\n" + "    <command_type>" + command_type + "</command_type>\n" + "    <command_args><![CDATA[\n" + command_args + "\n]]></command_args>\n" + "    <executed_time>" + prtDate + "</executed_time>\n" + "    <output><![CDATA[\n" + outputString + "\n]]></output>\n" + "  </command>\n" + "</da_output>\n";

            Debug("XML INPUT>: " +outputString2);

            String fileName2 = "";
            String xslFile = "./menus/xhtml_out.xsl";

            // the html page needs da.css next to it in the spool directory
            fileName2=spoolPath+File.separator+"da.css";
            File tmpFile=new File(fileName2);
            // da.css is copied from menus only when the spool copy cannot be read. A failed copy
            // is logged and the page is still written.
            if (!tmpFile.canRead())
            {
               File infile = new File("./menus/da.css");

               Debug("COPY TO: "+fileName2);
               try {
                   OsUtils.copy(infile,tmpFile);
               } catch (IOException ioe)
               {
                  logger.error(DiagAssistMsgID.ERROR,new Object[]{"Error while copying da.css from menus to spool directory: "+ioe.getMessage()});
               }
            }

            // The XSL result, not the XML, is what ends up in the file.
            sb.append(XmlUtils.xslStrings(outputString2, xslFile));

            String spoolExt = "_"+propertiesManager.getSESSION_KEY_DATE()+".html";

            // The name joins the menu file name with .xml turned into _, command_menu and the
            // session key: menu db.xml, command_menu health and key K give db_health_K.html in the
            // spool directory.
            outPath = spoolPath+File.separator+fileOfMenu.replaceAll(".xml","_")+ menu_file_name+spoolExt;

        } else {
            sb.append("|MENU_FILE: "+fileOfMenu+"| "+
                      "COMMAND_MENU: "+menu_file_name+"| \n"+
                      "|COMMAND_TITLE: "+command_title+"| "+
                      "EXECUTED_TIME: "+prtDate+"|\n"+
                      "|COMMAND_TYPE: "+command_type+"| "+
                      "COMMAND_MENU: "+menu_file_name+"|\n"+
                      "|COMMAND_ARGS: "+command_args+"|\n"+
                      "OUTPUT:\n"+outputString+"\n");

            String spoolExt = "_"+propertiesManager.getSESSION_KEY_DATE()+".txt";

            outPath = spoolPath+File.separator+fileOfMenu.replaceAll(".xml","_")+ menu_file_name+spoolExt;

        }

        String udS = propertiesManager.getProperty("browser_viewer_spawned",false);
        udS=udS.toLowerCase();

        if ("true".equals(udS.toLowerCase())) {

              String pathMsg = DaAdminUtils.openURL("file:///"+outPath);

              if (pathMsg.length() > 0)
              {
                System.out.println("\n"+pathMsg+"\n");

              }

          } // end if

          // A non-empty spoolFilePath collects every result in one file by appending. Otherwise
          // the per-command page is written at outPath.
          if (getSpoolFilePath()  != null && getSpoolFilePath().length() > 0)
          {
              outPath=getSpoolFilePath();
              System.out.println("\n   Spooling output to: "+outPath+"\n");
                OsUtils.appendToFile(outPath, sb.toString());
          } else
          {
            System.out.println("\n   Saving output to: "+outPath+"\n");
            OsUtils.writeFile(outPath, sb.toString());
          }

          // Stopping the shared stopwatch here needs runCommand, runMetric or runOsCommand to have
          // started it earlier on this instance.
          new DaAdminUtils().logCollectedFiles(command_type,"file",outPath,menu_file_name,command_title,command_args,stopwatch.stop().getElapsedSecondsString());



    } // end saving data




    /**
     * Saves the command output as XML in the spool directory, or appends it to the spool file when one is set.
     */

    public void SaveCliOutput(Hashtable h, String outputString, String fileName, DaCliMenuObj tmpMenu)
    {

        // Unlike SaveOutput, this opens no browser, runs no XSL transform, and puts command_args
        // into the XML without a CDATA section. tmpMenu is read only for the plain-text header.
        String outputType = "xml";
        StringBuffer sb    = new StringBuffer();

        String menu_file_name = (String) h.get("command_menu");
        String command_type   = (String) h.get("command_type");
        String command_title  = (String) h.get("command_title");
        String command_args   = (String) h.get("command_args");
        String command_match_filter = (String) h.get("command_output_match");

        String outputString2 = null;
        String outPath="";
        String daPath=propertiesManager.getOutputDirectory();
        String spoolPath = daPath+File.separator+"spool";

        File inFile = new File(fileName);

        String fileOfMenu = inFile.getName();

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
        String prtDate = sdf.format(new Date());

        if (outputType.equals("xml")) {
            outputString2 = "<?xml version=\"1.0\"  encoding =  \"UTF-8\"?><?xml-stylesheet type=\"text/xsl\" href=\"output.xsl\"?><da_output>\n  <command>\n    <menu_file>" + fileOfMenu + "</menu_file>\n" + "    <command_menu>" + menu_file_name + "</command_menu>\n" + "    <command_title>" + command_title + "</command_title>\n" + "    <command_type>" + command_type + "</command_type>\n" + "    <command_args>" + command_args + "</command_args>\n" + "    <executed_time>" + prtDate + "</executed_time>\n" + "    <output><![CDATA[" + outputString + "\n]]></output>\n" + "  </command>\n" + "</da_output>\n";
            sb.append(outputString2);
            String spoolExt = "_"+propertiesManager.getSESSION_KEY_DATE()+".xml";

            // The file name follows the SaveOutput pattern with a .xml ending: db.xml, health and
            // key K give db_health_K.xml.
            outPath = spoolPath+File.separator+fileOfMenu.replaceAll(".xml","_")+ menu_file_name+spoolExt;

        } else {

            sb.append("\n#### Menu File: "+fileName+" Menu: "+ tmpMenu.getLastMenu() + " Command: "+tmpMenu.getLastCommand()+" Type: "+command_type+" Args: "+command_args+"\n"+
                     "#### Time: "+prtDate+
                     " ##########################################\n\n"+outputString);

            String spoolExt = "_"+propertiesManager.getSESSION_KEY_DATE()+".txt";

            outPath = spoolPath+File.separator+fileOfMenu.replaceAll(".xml","_")+ menu_file_name+spoolExt;

        }


          if (getSpoolFilePath()  != null && getSpoolFilePath().length() > 0)
          {
              outPath=getSpoolFilePath();
              System.out.println("\n   Spooling output to: "+outPath+"\n");
              OsUtils.appendToFile(outPath, sb.toString());

          } else
          {
            System.out.println("\n   Saving output to: "+outPath+"\n");
            OsUtils.writeFile(outPath, sb.toString());
          }

          // The same stopwatch requirement as in SaveOutput applies: an earlier run on this
          // instance must have started it.
          new DaAdminUtils().logCollectedFiles(command_type,"file",outPath,menu_file_name,command_title,command_args,stopwatch.stop().getElapsedSecondsString());

    } // end saving data



}
