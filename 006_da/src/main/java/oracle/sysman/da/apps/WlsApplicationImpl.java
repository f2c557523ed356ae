/*
 * Runs WebLogic Scripting Tool (WLST) requests for a diagnostic tool, either inside this JVM
 * through a Jython WLSTInterpreter or by launching wlst.cmd or wlst.sh as an OS process.
 * runApplication checks the ORACLE_HOME, WLS_HOME and MW_HOME settings from PropertiesManager and
 * parses the command into requestParams. executeRequest then calls setRequestDetails to set the
 * "action" key and hands the request to the status, validation, wls_cmds, wls_find or wls_file
 * handling. Disconnected scripts first read the default base_domain under MW_HOME, while connected
 * scripts run connect() in the same shared interpreter, so that session carries over into later
 * exec calls. Failures are collected as ErrorObj entries in errorDetails and turned into text by
 * formatErrorList; main maps command-line flags onto these calls.
 */
package oracle.sysman.da.apps;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.DiagAssistMsgID;
import oracle.sysman.da.common.Logger;
import oracle.sysman.da.model.ErrorObj;
import oracle.sysman.da.model.PropertiesManager;
import oracle.sysman.da.model.RunOSCommandObj;
import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.Stopwatch;
import oracle.sysman.da.utils.StringUtils;
import oracle.sysman.da.utils.XmlViewer;

import org.python.util.InteractiveInterpreter;

import weblogic.management.scripting.utils.WLSTInterpreter;

public class WlsApplicationImpl extends Constants implements DiagassistApps
{
    private static final Logger logger = Logger.getInstance(WlsApplicationImpl.class);

    /**
     * validateRequirements fills oracleHome, wlsHome and mwHome from PropertiesManager, and they
     * stay empty until it has run; every base_domain path in this class is built from mwHome.
     */
    private String oracleHome = "";

    private String wlsHome = "";

    private String mwHome = "";

    /**
     * Path of the setWLSEnv script, set only when validateRequirements finds that file; getWlsEnv
     * runs the validation again while this is still empty.
     */
    private String wlsEnvPath = "";

    /**
     * Static, so setVerbose on any instance and the -v flag in main change it for every instance;
     * runScript takes its own verbose parameter instead of reading this field.
     */
    private static boolean verbose = false;

    /**
     * Replaced on each runApplication call by the parsed command line; setRequestDetails and
     * executeRequest read and write keys such as action, baseDomain, wls_file_path and
     * other_lines, so it must be set before executeRequest runs.
     */
    private HashMap requestParams;

    /**
     * executeRequest and runWlst start a fresh list, while validateRequirements and connect2
     * replace it with their own list through setErrorDetailsList, so only the errors from the
     * latest such step are kept.
     */
    private ArrayList errorDetails; // arraylist of ErrorObj

    /**
     * Shared by runScript, execScript and connect2; a connection opened by connect2 stays in this
     * interpreter, so later execScript calls run inside that session.
     */
    private InteractiveInterpreter interpreter = null;

    public WlsApplicationImpl ()
    {
        // propertiesManager is inherited rather than declared here, and it must be assigned before
        // validateRequirements reads the home paths from it.
        propertiesManager = PropertiesManager.getInstance();
        setupLogger (logger);
        // Each instance creates its own WLSTInterpreter here, even when only runWlst's
        // external-process path is used later.
        interpreter = new WLSTInterpreter();

    }

    /**
     * Setup request such as which action, wls_file, wls_cmds or wls_find from the request params.
     *
     * @param args not used, the request params field is used
     * @return false if the request could not be set up
     */
    public boolean setRequestDetails (HashMap args)
    {
        // Only the null-params check sets this to false; the other failures return false directly.
        boolean returnBool = true;
        String action = (String) requestParams.get ("action");
        String wlsFile = (String) requestParams.get ("wls_file");
        String wlsCmds = (String) requestParams.get ("wls_cmds");
        String wlsFind = (String) requestParams.get ("wls_find");

        // getWlsEnv may call validateRequirements, which also fills mwHome, and the baseDomain
        // path below is built from mwHome.
        String wlsEnv = getWlsEnv();

        // An unreadable env file only records CODE-1 and lets the request go on; the no-action
        // case further down records the same code.
        if (!(new File (wlsEnv)).canRead ())
        {
            System.out.println ("WARNING: setRequestDetails cant read: " + wlsEnv);
            ErrorObj errObj = new ErrorObj (1, "CODE-1", "Cannot read env file.", "", "");
            errorDetails.add (errObj);
            setErrorDetailsList (errorDetails);
        }
        if (requestParams == null)
        {
            returnBool = false;
            ErrorObj errObj = new ErrorObj (1, "CODE-2", "Cannot run until setupRequest with params are setup. Params is null.", "", "");
            errorDetails.add (errObj);
            setErrorDetailsList (errorDetails);
        }

        //Derive baseDomain
        String baseDomain = mwHome + FS + "user_projects" + FS + "domains" + FS + "base_domain" + FS;
        // The literal path segments make this string non-empty even when mwHome is empty; with
        // mwHome "/mw" and FS "/" it becomes "/mw/user_projects/domains/base_domain/".
        if (StringUtils.notEmpty (baseDomain))
        {
            requestParams.put ("baseDomain", baseDomain);
        }

        // Determine what you are going to run and setup requestParams accordingly.
        // Actions to run based on action command line parm, for example: status or custom
        if (action != null && (((action.toLowerCase()).equals ("status")) || (action.toLowerCase()).startsWith ("custom")))
        {
            String lAction = action.toLowerCase();
            requestParams.put ("action", lAction);
        }
        else if (wlsFile != null)
        // check Jython for wls file
        {
            // get the WLS Python File from the args map
            String wlsfilepath = (String) requestParams.get ("script_path");

            // If its windows do the following...
            if (isWindows)
            {
                // flip "\" to "/", for example: \tmp\file\path
                if ((new File (wlsfilepath)).canRead ())
                {
                    // The backslash swap happens only when the file is readable; for example
                    // "C:\tmp\a.py" becomes "C:/tmp/a.py". In the regex "\\\\", each pair stands
                    // for one backslash.
                    if (wlsfilepath.indexOf ("\\") >= 0)
                    {
                        wlsfilepath = wlsfilepath.replaceAll ("\\\\", "/");
                    }
                }
                else
                {
                    System.out.println ("ERROR: Cannot read before regex ... change " + wlsfilepath);
                }
            }
            // executeRequest later copies wls_file_path into action, and runWlst passes action to
            // the wlst script as its argument.
            requestParams.put ("wls_file_path", wlsfilepath);

            // The path is checked again after the swap; an unreadable script records CODE-99 and
            // returns false, so executeRequest reports the error instead of running it.
            if (!(new File (wlsfilepath)).canRead ())
            {
                System.out.println ("ERROR: COULD NOT READ PYTHON WLS_FILE_PATH: " + wlsfilepath);
                ErrorObj errObj = new ErrorObj (1, "CODE-99", "Cannot read script_path in setupRequest!", "", "");
                errorDetails.add (errObj);
                setErrorDetailsList (errorDetails);
                return false;
            }
        }
        else if (wlsCmds != null)
        {
            // Any wls_cmds request sets action to the fixed value "wls_cmds", whatever was passed
            // as action before.
            String lAction = "wls_cmds";
            requestParams.put ("action", lAction);
        }
        else if (wlsFind != null)
        {
            // The raw action text is kept because executeRequest removes "wls_find " and spaces
            // from it to get the name to search for.
            String lAction = action;
            requestParams.put ("action", lAction);
        }
        else if (action != null && action.toLowerCase().startsWith ("custom"))
        {
            String cmdToRun = action.substring(6);
            String lAction = cmdToRun;
            requestParams.put ("action", lAction);
        }
        else
        {
            // None of the expected keys were found, so an error is recorded and false tells
            // executeRequest to return only the error text.
            ErrorObj errObj = new ErrorObj (1, "CODE-1", "Cannot run until setupRequest with params has been run.", "", "");
            errorDetails.add (errObj);
            setErrorDetailsList (errorDetails);
            return false;
        }

        return returnBool;

    }

    /**
     * Provides summary report for data gathered by collection api.
     *
     * @return String of data high level data collected
     */
    public String getSummary (String reportSummary)
    {
        // Builds the report from registry.xml and domain-registry.xml under mwHome, followed by
        // the files under base_domain.
        StringBuffer returnBuf = new StringBuffer();
        StringBuffer currBuf = new StringBuffer();

        XmlViewer xmlViewer = new XmlViewer();

        returnBuf.append ("\n\nWls Collection Summary: \n");

        returnBuf.append ("\nWls Summary: \n");
        // A failed validation only adds a warning; the report still runs with whatever mwHome
        // holds.
        if (!validateRequirements())
        {
            returnBuf.append ("\nError: Basic requirements such as wsl_home, not setup\n");
            returnBuf.append ("\nThe following results will be limited based on missing setup values.\n");
        }

        String baseDomain = mwHome + FS + "user_projects" + FS + "domains" + FS + "base_domain" + FS;

        boolean reportDetails = false;

         // reportSummary must not be null; "detail", in any letter case, turns on full rendering
         // of the XML files found below.
         if ("detail".equals (reportSummary.toLowerCase()))
        {
            reportDetails = true;
        }

        String reportArea = "wls";
        String outFile = propertiesManager.getOutputDirectory() + File.separator + reportArea;
        if ((new File (mwHome + FS + "registry.xml")).canRead())
        {
            returnBuf.append ("\n\n## Registry Xml to Text ############################################\n");
            // XmlViewer renders the XML file in "text" mode, and the result is appended as one
            // block.
            currBuf = xmlViewer.getTextView(mwHome + FS + "registry.xml" , "text");
            returnBuf.append (currBuf + "\n");
        }
        else
        {
            returnBuf.append ("\nERROR: Could not read domain-registry.xml file in " + mwHome);
        }



        if ((new File (mwHome + FS + "domain-registry.xml")).canRead ())
        {
            returnBuf.append("\n\n## Domain Registry Xml to Text ############################################\n");
            currBuf = xmlViewer.getTextView (mwHome + FS + "domain-registry.xml" , "text");
            returnBuf.append (currBuf + "\n");
        }
        else
        {
            returnBuf.append ("\nERROR: Could not read domain-registry.xml file in " + mwHome);
        }

        returnBuf.append ("\nFile Collection Summary: \n");
        // Lists the files under the base domain that match ".*.*"; each entry is a path string
        // that is opened as a File to read its modification time.
        ArrayList fileList = OsUtils.getFileList (baseDomain, ".*.*", true, false, true, true);
        for (int idx = 0; idx < fileList.size(); idx++)
        {
            String currFile = (String) fileList.get (idx);
            File tempFile = new File (currFile);
            Date fileModDate = new Date (tempFile.lastModified());
            // In detail mode each XML file is printed in full with a header and its date; every
            // other file, and every file in summary mode, gets one line with its date and name.
            boolean isXml = currFile.endsWith (".xml");
            // XML Output
            if (reportDetails && isXml)
            {
                returnBuf.append ("\n\n## Xml File to Text ############################################\n");
                returnBuf.append ("\nFile: " + currFile + "\nDate: " + fileModDate.toString());
                returnBuf.append ("\n\n## Xml File to Text ############################################\n");
                currBuf = xmlViewer.getTextView (currFile, "text");
                returnBuf.append (currBuf + "\n");
            }
            // Non-tabular ouput
            else
            {
                returnBuf.append ("\n  " + fileModDate.toString() + "  " + tempFile.getName());
            }

        }
        return returnBuf.toString();
    }

    /**
     * Get Version of WLS product being bug matched.
     *
     * @return output of the version script
     */
    public String getVersion ()
    {
        String stdOut = "";

        // When validation fails, the method returns the error text with the formatted error list
        // and does not start the interpreter.
        if (!validateRequirements())
        {
            String errFormatted = formatErrorList().toString();
            return "ERROR: wls_home (" + wlsHome + ") or validateRequirements failed in getVersion(): \n" + errFormatted;
        }

        String cmd = "print version\n";

        // Return default version returned by interactive mode via the default domain
        String baseDomain = mwHome + FS + "user_projects" + FS + "domains" + FS + "base_domain" + FS;
        if ((new File (baseDomain)).canRead ())
        {
            // Backslashes become forward slashes because the path is placed inside a Jython string
            // literal in readDomain('...'), where a backslash would start an escape sequence.
            baseDomain = baseDomain.replaceAll ("\\\\", "/");
            System.out.println ("Using default baseDomain: " + baseDomain);
            // runScript puts readDomain on this path before "print version"; if the domain cannot
            // be read, the method returns an empty string.
            stdOut = runScript (baseDomain, cmd, true);
        }
        else
        {
            System.out.println ("ERROR: Could not read default baseDomain: " + baseDomain);
        }

        System.out.println ("OUTPUT: \n" + stdOut);

        return stdOut;
    }

    /**
     * Setup and execute collection and check commands
     *
     * @return String terminal style with errors and outs.
     */
    public StringBuffer executeRequest ()
    {
        StringBuffer returnBuff = new StringBuffer();
        // A fresh list for each request, so errors from earlier runs do not show up in this
        // request's output.
        errorDetails = new ArrayList();
        // setRequestDetails reads the requestParams field, not its argument, and sets the action
        // key that is read below.
        boolean requestOK = setRequestDetails (requestParams);

        final String action = (String) requestParams.get ("action");

        // Make sure the proper WLS command options are set for all requests
        if (!requestOK)
        {
            System.out.println ("ERROR: Setup issue... setRequestDetails() params");
            returnBuff.append ("WARNING: Problem running command: " + action);

            // formatErrorList reads the errorDetails that setRequestDetails has just filled.
            returnBuff.append ("Formated errors: " + formatErrorList());

            return returnBuff;
        }

        // Otherwise there has been a successful call to setRequestDetails
        String wlsCmds = (String) requestParams.get ("wls_cmds");
        String otherLines = (String) requestParams.get ("other_lines");
        String validateRequirements = (String) requestParams.get ("validate_requirements");
        String wlsFind = (String) requestParams.get ("wls_find");
        String wlsPyJython = (String) requestParams.get ("wls_file");

        String collect = (String) requestParams.get ("collect");

        //--- Options to run based on action command line parm, for example: STATUS and VALIDATE_REQUIREMENTS)
        if (action.startsWith ("status"))
        {
            return returnBuff.append (getSetupStatus());
        }
        else if (StringUtils.notEmpty (validateRequirements))
        {
            // validateRequirements returns a boolean, so the buffer receives "true" or "false".
            returnBuff.append(validateRequirements());
            return returnBuff;
        }

        //--- Option to run WLST commands, connected when user, pass and uri are given
        else if (StringUtils.notEmpty (wlsCmds))
        {
            String commandOut = "";
            System.out.println ("About to run wls_cmds script text: " + otherLines);

            // baseDomain was stored by setRequestDetails; the slash swap keeps it usable inside a
            // Jython string literal.
            String baseDomain = (String) requestParams.get ("baseDomain");
            baseDomain = baseDomain.replaceAll ("\\\\", "/");
            System.out.println ("Using default baseDomain: " + baseDomain);

            String user = (String) requestParams.get ("user");
            String pass = (String) requestParams.get ("pass");
            String uri = (String) requestParams.get ("uri");

            // Connected mode needs all three of user, pass and uri; if any is missing, the lines
            // run disconnected against the base domain.
            if (StringUtils.notEmpty (user) && StringUtils.notEmpty (pass) && StringUtils.notEmpty (uri))
            {
                // On success, otherLines run through execScript in the same interpreter session
                // that connect2 has just connected, after two leading blank lines.
                boolean success = connect2 (user, pass, uri);

                if (success)
                {
                    commandOut = execScript (new StringBuffer ("\n\n" + otherLines));
                }
                else
                {
                    // On failure, connect2 has already replaced errorDetails with a DA_WLS-00002
                    // entry, but only this short message goes into the output.
                    returnBuff.append ("ERROR: Problem connecting to: " + uri + " with user: " + user);
                    commandOut = "";
                }
            }
            else
            // Just use disconnected mode ...
            {
                // If otherLines is empty, runScript falls back to its built-in listing script
                // after readDomain.
                commandOut = runScript (baseDomain, otherLines, true);
            }
            returnBuff.append("\n" + action + ": " + commandOut );

        }

        //--- Option to find a name in the default domain
        else if (StringUtils.notEmpty (wlsFind))
        {
            System.out.println ("About to run wls_find script text: " + otherLines);

            String baseDomain = (String) requestParams.get ("baseDomain");
            baseDomain = baseDomain.replaceAll ("\\\\", "/");
            System.out.println ("Using default baseDomain: " + baseDomain);

            // For example, "wls_find Listen" gives "Listen" and the script find('Listen'); all
            // spaces are removed, so "wls_find Listen Port" would search for "ListenPort".
            String wlsFindName = action.replaceAll ("wls_find ", "");
            wlsFindName = wlsFindName.replaceAll (" ", "");

            String wlsFindScript = "find('" + wlsFindName + "')\n";
            System.out.println ("About to find with script:  " + wlsFindScript);
            String commandOut = runScript (baseDomain, wlsFindScript, true);
            returnBuff.append ("OUT:  " + wlsFindName + ": " + commandOut);

        }

        //--- Option execute Jython script file
        else if (StringUtils.notEmpty (wlsPyJython))
        {
            // The script path replaces action because runWlst passes action to the wlst script as
            // its single argument, and runWlst's buffer is returned as it is.
            String wlsPyScript = (String) requestParams.get ("wls_file_path");
            requestParams.put ("action", wlsPyScript);
            System.out.println ("ABOUT TO RUN: wls_file=" + wlsPyScript);
            return runWlst();
        }

        return returnBuff;
    }

    /**
     * Runs WLST with python using setWlsEnv([setWLSEnv.sh|setWLSEnv.cmd]) across both platforms.
     * The action request param is passed to wlst.cmd or wlst.sh.
     *
     * @return info collected for this app
     */
    public StringBuffer runWlst ()
    {

        StringBuffer stdRet = new StringBuffer();
        // Starts a new error list; runWlst itself reports its problems only in the returned text.
        errorDetails = new ArrayList();
        OsUtils os = new OsUtils();
        String [] wlsEnvStr = null;

        String command = "";
        os.setWaitBreak (6000);
        RunOSCommandObj roc = null;
        final String action = (String) requestParams.get ("action");
        final String wlsEnvFile = getWlsEnv();

        // On Windows, the env script and wlst.cmd are joined with " & " into one shell line, so
        // cmd runs both in the same shell, one after the other.
        if (isWindows)
        {
            os.setUseShell (true);
            stdRet.append ("\n ### Running WLS: " + wlsEnvFile + " & " + action);

            // quoteShellArg turns the action, usually the script path, into one quoted word, so
            // spaces in it do not split the argument.
            command = wlsHome + "\\common\\bin\\wlst.cmd " + quoteShellArg (action, true);

            if (wlsEnvFile != "")
            {
                // If no env script path was found, only wlst.cmd runs.
                wlsEnvStr = new String[] {wlsEnvFile + " & " + command};
            }
            else
            {
                wlsEnvStr = new String[] {command};
            }

            try
            {
                // The Windows call passes no extra environment and uses wlsHome with a trailing
                // backslash as the working directory.
                roc = OsUtils.runOSCommand (wlsEnvStr, null, wlsHome + "\\");
            }
            catch (IOException e)
            {
                logger.error (DiagAssistMsgID.ERROR, new Object[] {"IOException running command: " + command + ", " + "Exception: " + e});
                stdRet.append("WARNING: Problem running command: " + command + ", may need to start OCM if not running.");
                return stdRet;
            }

        }
        else
        // unixes
        {
            // On Unix, WLS_HOME is passed as an environment entry, and the env script and wlst.sh
            // are separated by a newline inside one shell command string.
            String [] wlsEnvP1 = {"WLS_HOME=" + wlsHome};
            String wlsEnvDir = wlsHome;

            os.setUseShell (true);
            command = wlsHome + "/common/bin/wlst.sh " + quoteShellArg (action, false);
            stdRet.append ("\nRunning WLS: " + wlsEnvFile + "\n" + command);
            wlsEnvStr = new String[] {wlsEnvFile + "\n" + command};
            try
            {
                roc = os.runOSCommand (wlsEnvStr, wlsEnvP1, wlsEnvDir);
            }
            catch (IOException e)
            {
                logger.error (DiagAssistMsgID.ERROR, new Object[] {"IOException running command: " + command + ", " + "Exception: " + e});
                stdRet.append("WARNING: Problem running command: " + command + ", may need to start OCM if not running.");
                return stdRet;
            }
        }

        // roc is a string stdout not array of strings.
        if (roc != null && roc.getStdOut() != null && roc.getExitvalue() == 0)
        {
            stdRet.append(roc.getStdOut());


            log ("WlsApplicaitonImpl() SUCCESS running " + command + ", Exit value: " + roc.getExitvalue());
        }
        else if (roc != null && roc.getExitvalue() == -1)
        {
            logger.error (DiagAssistMsgID.ERROR, new Object[] {"WARNING: Timeout waiting on command: " + wlsEnvStr[0].toString()});

            stdRet.append("WARNING: Timeout waiting on command: " + wlsEnvStr[0].toString());

        }
        else if (roc != null)
        {

            logger.error (DiagAssistMsgID.ERROR, new Object[] {"STD.ERROR: " + roc.getErrorMsg() + "\nSTD.OUT: " + roc.getStdOut () + "\nRunning: " + wlsEnvStr[0].toString()});

            if (command.equals ("start"))
            {

                stdRet.append("WARNING: Issue running emCCR start\n" +
                        " Note: If std.error is null with not output, Ocm may already be running, Check: emCCR status\n" +
                        " Std.error: " + roc.getErrorMsg() + "\n Std.out: " + roc.getStdOut());
            }
            else
            {

                stdRet.append("ERROR running " + command + ",\n Std.error: "
                        + roc.getErrorMsg()
                        + "\nStd.out: " + roc.getStdOut());
            }

        }
        else
        {
            stdRet.append("ERROR running " + command + ": No output, WLS could be down or connection issue.");
        }

        return stdRet;
    }

    // Quotes a single argument so the shell passes it through as one literal word
    private static String quoteShellArg (String arg, boolean windows)
    {
        // A null argument becomes an empty quoted word, so the command still gets exactly one
        // argument.
        if (arg == null)
        {
            return windows ? "\"\"" : "''";
        }
        if (windows)
        {
            // For Windows, double quotes are removed and the argument is wrapped in double quotes,
            // so a"b becomes "ab".
            return "\"" + arg.replace ("\"", "") + "\"";
        }
        // For POSIX shells, the argument is wrapped in single quotes and each ' inside it becomes
        // '\'' (close quote, escaped quote, reopen), so it's becomes 'it'\''s'.
        return "'" + arg.replace ("'", "'\\''") + "'";
    }

    /**
     * Validate requirements have been met via setup for ORACLE_HOME, WLS_HOME and MW_HOME.
     * Sets the WLS environment to the setWLSEnv([.cmd|.sh]) file when it exists.
     *
     * @return true if setup process is complete or false if not.
     */


    public boolean validateRequirements ()
    {
        // The three homes are read in order, and the method stops at the first missing one; each
        // failure replaces errorDetails with a one-entry list using code DA_WLS-00001.
        String errMsg = "";
        ArrayList errors = new ArrayList();
        ErrorObj errObj = new ErrorObj();

        oracleHome = propertiesManager.getOracle_home();

        logger.debug ("ORACLE_HOME=" + oracleHome);
        if (StringUtils.isEmpty (oracleHome))
        {
            errMsg = ("### Missing ORACLE_HOME from PM");
            logger.debug (errMsg);
            errObj.setId (1);
            errObj.setErrorCode ("DA_WLS-00001");
            errObj.setErrorMessage ("ORACLE_HOME NOT SET FROM PM ... ");
            errors.add (errObj);
            setErrorDetailsList (errors);
            return false;
        }

        wlsHome = propertiesManager.getWlHome();

        logger.debug ("WLS_HOME=" + wlsHome);
        if (StringUtils.isEmpty (wlsHome))
        {
            errMsg = ("### Missing WLS_HOME from PMs getWlHome()");
            logger.debug (errMsg);
            errObj.setId (1);
            errObj.setErrorCode ("DA_WLS-00001");
            errObj.setErrorMessage ("WLS_HOME NOT SET FROM PM ... ");
            errors.add (errObj);
            setErrorDetailsList (errors);
            return false;
        }

        mwHome = propertiesManager.getMwHome();
        logger.debug ("MW_HOME=" + mwHome);
        if (StringUtils.isEmpty (mwHome))
        {
            errMsg = ("### Missing MW_HOME from PMs getMwHome()");
            logger.debug (errMsg);
            errObj.setId (1);
            errObj.setErrorCode ("DA_WLS-00001");
            errObj.setErrorMessage ("MW_HOME NOT SET FROM PM ... ");
            errors.add (errObj);
            setErrorDetailsList (errors);
            return false;
        }

        // For example, wlsHome "/opt/wls" on Unix gives "/opt/wls/server/bin/setWLSEnv.sh"; on
        // Windows the file is setWLSEnv.cmd.
        String localFsWlsEnv = wlsHome + FS + "server" + FS + "bin" + FS;
        String wlEnvFile = "";

        // Setup environment for these tests
        if (isWindows)
        {
            wlEnvFile = localFsWlsEnv + "setWLSEnv.cmd";
        }
        else
        {
            wlEnvFile = localFsWlsEnv + "setWLSEnv.sh";
        }

        File wlsEnv = new File (wlEnvFile);

        // If the env script is missing, the method still returns true but leaves wlsEnvPath
        // unchanged, so it stays empty if it was never set.
        if (wlsEnv.exists())
        {
            logger.debug ("OK: setWLSEnv.sh|setWLSEnv.cmd path exists: " + wlsEnv.getAbsolutePath());
            setWlsEnv (wlEnvFile);
            return true;
        }
        // Allow pass for now
        else
        {
            return true;
        }
    }

    /**
     * Formats list of errors for display which have been stored on the errorDetailsList variable via StringBuffer.
     *
     * @return err.getErrorCode + ": " + Error
     */
    public StringBuffer formatErrorList ()
    {
        // Writes one line per ErrorObj as "code:  message" (two spaces); an empty list gives an
        // empty buffer, and getErrorDetailsList creates the list if it is null.
        StringBuffer sBuf = new StringBuffer();
        ArrayList errorList = getErrorDetailsList();
        ErrorObj errObj = null;

        for (int idx = 0; idx < errorList.size(); idx++)
        {
            errObj = (ErrorObj) errorList.get (idx);
            sBuf.append (errObj.getErrorCode() + ":  " + errObj.getErrorMessage() + "\n");
        }

        return sBuf;
    }

    /**
     * Run the Application
     *
     * @param command command line, optionally followed by script lines
     * @return output of the request or formatted errors
     */
    public String runApplication (String command)
    {
        StringBuffer output = new StringBuffer();
        Debug ("runApplication.action=" + command);
        // StringUtils splits the command into the argument line and the script lines that follow
        // it; main builds such text by joining the flag and the remaining arguments with spaces.
        String commandLine = StringUtils.getCommandLine (command);
        String jythonScript = StringUtils.getCommandScript (command);

        // A validation failure returns this prefix and the errors before any request parameters
        // are built.
        if(!validateRequirements()) {
            return "runApplication: validateRequirements() failed checking paths.." + "\n"
                    + formatErrorList().toString();
        }

        // An empty command line returns only the formatted error list, which may be empty.
        if (!validateRequirements() || StringUtils.isEmpty (commandLine))
        {
            return formatErrorList().toString();
        }
        else
        {
            Stopwatch stopwatch = new Stopwatch();

            stopwatch.start();

            // requestParams is replaced on every call, so keys from an earlier command never carry
            // over; the script lines are stored as other_lines for the wls_cmds and wls_find
            // handling.
            requestParams = StringUtils.makeArgsHashmap (commandLine);

            if (StringUtils.notEmpty(jythonScript)) {
                requestParams.put ("other_lines", jythonScript);
            }

            output = executeRequest();

        }
         return output.toString();
    }

    /**
     * Get the help on how to use via -help
     *
     * @return String
     */
    public String getHelp ()
    {
    return "\n" + "WLS Application Interface - WlsApplicationImpl\n" +
    "\n" +
    "         help\n" +
    "         status\n" +
    "         wls_cmds wls_user=%%WLS_USER%%(default=weblogic) wls_pass=%%WLS_PASS%% [ wls_port=%%WLS_PORT%% OR uri_connect=%%WLS_URI%% or DEFAULTS: uri_connect=t3://localhost:7001 ]\n" +
    "         wls_file python.py *(WLS Python script)\n" +
    " Other Non-required Options: \n" +
    "         set verbose to true - to shows more details\n";
    }

    /**
     * Reads the given domain and runs the WLST script in it, or a default listing script when none is given.
     *
     * @return script text (if verbose), std out and std error of the run
     */
    private String runScript (String wjDomain, String wlScript, boolean verbose)
    {
        // Output and errors go to new StringWriters for this call, and that redirection stays on
        // the shared interpreter until the next call sets it again.
        StringBuffer std_out = new StringBuffer();
        StringWriter outs = new StringWriter();
        StringWriter errs = new StringWriter();
        StringBuffer returnBuffer = new StringBuffer();

        interpreter.setOut(outs);
        interpreter.setErr(errs);

        // This built-in script (readDomain, print 0 to 9, ls(), help()) is used only when wlScript
        // is empty.
        returnBuffer.append("readDomain('" + wjDomain + "')\n");

        returnBuffer.append("for x in range(10):\n");
        returnBuffer.append("  print x\n");

        returnBuffer.append("print '##  ############################################'\n");

        returnBuffer.append("output=ls()\n");
        returnBuffer.append("print output\n");

        returnBuffer.append("help()\n");
        returnBuffer.append("print 'Script ran successfully ...' \n");

        String interactiveScript = "";
        if(StringUtils.isEmpty(wlScript)) {
            interactiveScript = returnBuffer.toString();
        } else {
            // For example, domain "/mw/user_projects/domains/base_domain/" with "print version\n"
            // gives "readDomain('/mw/user_projects/domains/base_domain/')\nprint version\n".
            interactiveScript = "readDomain('" + wjDomain + "')\n" + wlScript;
        }


        interpreter.exec(interactiveScript);

        // This verbose is the parameter, not the static field; when true, the output starts with
        // the executed script text.
        if (verbose)
        {
            std_out.append ("Script Ran: \n" + interactiveScript + "\n");
            std_out.append ("###################################################################\n");

        }

        // Empty stdout adds a warning line, and stderr is appended only when it has text.
        if (outs.toString().length() > 0)
        {
            std_out.append(outs.toString());
        }
        else
        {
            std_out.append ("WARNING: No std.out from jython script command(s).\n");
        }
        if (errs.toString().length() > 0)
        {
            std_out.append ("STD.ERROR: \n" + errs.toString());
        }

        return std_out.toString();
    }

    // Connects the interpreter to a running WLS server, records an error if the connect fails
    private boolean connect2 (String username, String pwd, String uri)
    {
        boolean testConnect = false;

        StringBuffer cmd = new StringBuffer();

        ArrayList errors = new ArrayList();

        // An empty username becomes "weblogic" and an empty password becomes a fixed value before
        // the connect call is built.
        if (StringUtils.isEmpty (username)) username = "weblogic";
        if (StringUtils.isEmpty (pwd)) pwd = "<password>";

        // Without a uri, the two-argument connect(user, pwd) form is used; otherwise the uri is
        // passed as the third argument. Each value is placed inside single quotes.
        if(StringUtils.isEmpty (uri)) {
            cmd.append ("connect(" + "'" + username + "'" + ", " + "'" + pwd + "'" + ")");
        } else {
             cmd.append ("connect(" + "'" + username + "'" + ",'" + pwd + "','" + uri + "'" + " )");
        }

        try
        {
            // Success here means only that exec did not throw; the connection then lives in the
            // shared interpreter for later execScript calls.
            interpreter.exec (cmd.toString());

            System.out.println ("Done with connect with user: " + username + ", uri: " + uri);

            testConnect = true;
        }
        catch (Exception e)
        {
            testConnect = false;

            String tempStr = e.toString();

            String messageText = tempStr;

            // A failed connect records DA_WLS-00002 with the translated message containing the
            // exception text, replacing errorDetails.
            ErrorObj errObj = new ErrorObj();
            errObj.setId (1);
            errObj.setErrorCode ("DA_WLS-00002");
            errObj.setErrorMessage (propertiesManager.getTranslatedError (errObj.getErrorCode(), new Object[]{messageText}));
            errors.add (errObj);
            setErrorDetailsList (errors);
            return testConnect;
        }

        return testConnect;
         }

    /**
     * Method execScript
     *
     * @param params script lines to run
     *
     * @return std out and std error of the run
     */
    private String execScript (StringBuffer params)
    {
        // Unlike runScript, this adds no readDomain, no script echo and no warning on empty
        // output; if both streams are empty the result is "".
        StringBuffer returnBuff = new StringBuffer();
        StringWriter outs = new StringWriter();
        StringWriter errs = new StringWriter();

        interpreter.setOut(outs);
        interpreter.setErr(errs);

        interpreter.exec(params.toString());

        // Add more output info back to the return strings.
        if (outs.toString().length() > 0)
        {
            returnBuff.append ("Std.Out: " + outs.toString());
        }
        if (errs.toString().length() > 0)
        {
            returnBuff.append ("Std.Error: " + errs.toString());
        }

        return returnBuff.toString();
    }

    /**
     * Builds a WLST script printing the state and health of each server runtime.
     *
     * @return script text
     */
    private String getServerStatusScript()
    {
        // Needs a connected session: it switches to domainRuntime and prints the name, state and
        // health state of each server runtime.
        StringBuffer returnBuff = new StringBuffer();

        // get the status
        returnBuff.append ("\ndomainRuntime()\n" +
        "cd('ServerRuntimes')\n" +
        "servers=domainRuntimeService.getServerRuntimes()\n" +
        "for server in servers:\n" +
        "        serverName=server.getName();\n" +
        "        print '-----------------------------------------------------'\n" +
        "        print  serverName\n" +
        "        print ' Server Status          :', server.getState()\n" +
        "        print ' Server Health State    :', server.getHealthState()\n" +
        "\n");
        return returnBuff.toString();
    }

    /**
     * Builds a WLST configToScript call for wjDomain with domainDir as its output location,
     * followed by a completion print.
     */
    private String buildConfigToScript(String wjDomain, String domainDir) {

        StringBuffer returnBuff = new StringBuffer();

        returnBuff.append("\nconfigToScript('" + wjDomain + "', '"+ domainDir+ "')\n"
                + "print ' Done creating config files for domain'\n"
                + "\n");
        return returnBuff.toString();
    }

    public String getExtendedHelp (String type)
    {
        return "No extended help available";
    }

    public String getDocumentation (String docParam)
    {
        return "No documentation available";
    }

    /**
     * Runs a version and listing script against the default base domain.
     *
     * @return script output or error text
     */
    public String getSetupStatus ()
    {
        // Works like getVersion but also lists the domain root with ls(); it returns an empty
        // string if the base domain cannot be read.
        String std_out = "";

        String defaultScript = "print version\n\nout=ls()\nprint out\n";

        if (!validateRequirements()) {

             String errFormatted = formatErrorList().toString();

                    return "ERROR: Could not run because wls_home (" + wlsHome +
                    " failed validateRequirements:\n" + errFormatted;
        }

        String baseDomain = mwHome + FS + "user_projects" + FS + "domains" + FS + "base_domain" + FS;
        if ((new File (baseDomain)).canRead ())
        {
            baseDomain = baseDomain.replaceAll ("\\\\", "/");

            System.out.println ("Using default baseDomain: " + baseDomain);
            std_out = runScript (baseDomain, defaultScript, true);
        }
        else
        {
            System.out.println ("ERROR: Could not read default baseDomain: " + baseDomain);
        }

        return std_out;
    }

    /**
    * Call java log method by sending tag
    *
    * @param tag
    */
    public void log (String tag)
    {
        // Messages are written only when debug logging is enabled and logging has been configured.
        if (logger.isDebugEnabled() && Logger.isLoggingConfigured())
        {
            logger.debug (tag);
        }
    }

    /**
     * Setup the Application
     *
     * @param args
     * @return always false
     */
    public boolean setupApplication (HashMap args)
    {
        // The args map is ignored, and setup is reported as not done.
        return false;
    }

    public void setErrorDetailsList (ArrayList errorDetailsP)
    {
        this.errorDetails = errorDetailsP;
    }


    public ArrayList getErrorDetailsList ()
    {
        // The list is created when first needed, so formatErrorList works even before any request
        // has run.
        if (errorDetails == null)
        {
            errorDetails = new ArrayList();
        }
        return errorDetails;
    }




    public void setVerbose (boolean verbose1)
    {
        verbose = verbose1;
    }

    public boolean isVerbose ()
    {
        return verbose;
    }

    public void setWlsEnv (String wlsEnvFile)
    {
        this.wlsEnvPath = wlsEnvFile;
    }// END: Set Env file path

    public String getWlsEnv ()
    {
        // If no env path is set yet, validateRequirements runs to find it; the result is still ""
        // when no setWLSEnv script exists.
        if (StringUtils.isEmpty (wlsEnvPath))
        {
            validateRequirements ();
        }
        return wlsEnvPath;
    }

    public static void main (String[] args)
    {
        // Creating the instance also starts the WLST interpreter, even for help output.
        WlsApplicationImpl test = new WlsApplicationImpl();

        boolean interactive = false;
        boolean doCommandLine = false;
        String connect = "n";
        String verboseFlag = "n";
        boolean bStatus = false;
        boolean bValidate = false;
        boolean bRunApp = false;
        String command = "";
        String connectedMode = "CONNECTED_MODE";

        String mode = "XCONNECTED_MODE";

        if("CONNECTED_MODE".equals(mode)) {

            String wls_user = "weblogic";
            String wls_pass = "<password>";
            String wls_uri_connect = "t3://localhost:7001";
            String wls_uri_connect2 = "t3://10.154.134.188:7101";
            String wls_composite456 = "<password>";
            String wls_composite789 = "t3://wls-host1.example:7001";

            boolean connect2Test = test.connect2 (wls_user, "<password>", "t3://wls-host2.example:7001");

            StringBuffer output = new StringBuffer ();
            String attribute = "";

            output.append ("ls('a')\nprint '################ domainRuntime() ####### ls all --'\nfind(name = 'JavaCompiler')\n\n");

            if(connect2Test) {
                String returnValue = test.execScript(output);
                System.out.println (returnValue);
            }
            else
            {
                System.out.println ("Please check that the WLS Server is up, correct port, and credentials!");
            }

            System.exit(0);
        }

        if("DISCONNECTED_MODE".equals(mode)) {

            String cmd = "help()\nout=ls()\nprint out\n";

            String std_out = test.runScript("D:/Oracle/Middleware/user_projects/domains/base_domain/", test.buildConfigToScript("D:/Oracle/Middleware/user_projects/domains/sample_domain", "D:/Oracle/Middleware/user_projects/domains/sample_domain/config"), true);

            System.out.println("OUTPUT: \n" +std_out);

            System.exit(0);
        }


        if (doCommandLine)
        {
            // Sample arguments, only the last one is used
            String verboseOff = "n";
            String verboseOn = "y";
            String [] helpArgs = {"-help"};
            String [] statusArgs = {"-status"};
            String [] validateArgs = {"-validate_requirements"};
            String [] cmdsArgs = {"-wls_cmds\n" + "help()\nout=ls()\nprint out\n"};
            String [] fileArgs = {"-wls_file=D:\\Oracle\\Middleware\\wlserver_10.3\\common\\templates\\scripts\\wlst\\SampleMonitor.py"};
            String [] fileArgs2 = {"-wls_file=D:\\lap\\DIAG_TEAM\\Unified_Data_Collection\\DIAG_ASSIT\\SVN\\dacore\\qa\\junit_support\\SampleMonitor.py"};
            String [] findArgs = {"-wls_find Listen"};
            String findScript = "\nfind('Listen')\n\n";
            String statusScript = test.getServerStatusScript();
            String [] statusCmdsArgs = {"-wls_cmds user=weblogic pass=<password> uri=t3://wls-host1.example:7001\n" + statusScript};
            String lsScript = "help()\nout=ls()\nprint out\n";
            String findScript2 = "\nfind('Listen')\n\n";
            args = new String[] {"-wls_cmds user=weblogic pass=<password> uri=t3://wls-host2.example:7001\nhelp()\nout=ls()\nprint out\n"};
        }
        else if (args.length == 0)
        {
            // With no arguments, main prints the help text and exits.
            System.out.println ("DA API Help: " + test.getHelp());
            System.exit(0);
        }

        // Arguments are checked by prefix in order, so any argument starting with "-h" shows help
        // and exits.
        for (int iX = 0; iX < args.length; iX ++)
        {
            if (verbose)
            {
                System.out.println ("Setting args[" + iX + "]: " + args[iX]);
            }
            if (args[iX].startsWith ("-?") || args[iX].startsWith ("-h") || args[iX].startsWith ("-help"))
            {
                System.out.println (test.getHelp());
                System.exit(0);
            }
            else if (args[iX].startsWith ("-status"))
            {
                bStatus = true;
            }
            else if (args[iX].startsWith ("-validate_requirements"))
            {
                bValidate = true;
            }
            else if (args[iX].startsWith ("-wls_file") || args[iX].startsWith ("-wls_find") || args[iX].startsWith ("-wls_cmds"))
            {
                // the rest of the arguments belong to the command
                bRunApp = true;
                // The leading dash is removed and every remaining argument is joined with spaces,
                // so ["-wls_find", "Listen"] becomes "wls_find Listen" and the loop ends.
                command = "" + args[iX].substring (1);
                iX ++;
                for (; iX < args.length; iX ++)
                {
                    command = command + " " + args[iX];
                }
            }
            else if (args[iX].startsWith ("-custom"))
            {
                bRunApp = true;
                // The dash is kept behind the "custom " prefix, so ["-custom", "x"] becomes
                // "custom -custom x", and the remaining arguments are used up in the same way.
                command = "custom " + args[iX];
                iX ++;
                for (; iX < args.length; iX ++)
                {
                    command = command + " " + args[iX];
                }
            }
            else if (args[iX].startsWith ("-v"))
            {
                verboseFlag = "y";
                // This sets the static verbose field, so only arguments after -v are echoed by the
                // loop.
                verbose = true;
            }
        }

        // If several flags are given, status wins over validation, and validation wins over
        // running a command.
        if (bStatus)
        {
            if (verbose)
            {
                System.out.println ("main() ... getSetupStatus ()");
            }
            System.out.println ("" + test.getSetupStatus());
        }
        else if (bValidate)
        {
            // Prints true or false; the collected errors are not printed here.
            System.out.println (test.validateRequirements());
        }
        else if (bRunApp)
        {
            if (verbose)
            {
                System.out.println ("main() ... file.runApplication: " + command + "");
            }
            System.out.println ("" + test.runApplication (command));
        }
        else
        {
            System.out.println ("WARNING: Invalid Command Argument: (see help)\n");
            System.out.println (test.getHelp());
        }

    }

}
