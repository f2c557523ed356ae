package oracle.sysman.da.security;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.DaException;

/**
 * Runs one remote command over an SSH exec channel. sshExecMode returns the output as a String;
 * runRemoteCommand writes it to the output file or stdout. Connection settings come from
 * SshSession, while command, timeouts and output are per instance.
 */
public class DaSSH extends SshSession {

  private final static String lineSeparator =
          System.getProperty("line.separator"); // Returns line separator for client's operating system
  /**
   * Static, like agentForwarding and verbose, so parseOptions on any instance switches these for
   * every DaSSH in the JVM. runRemoteCommand applies them; sshExecMode never reads them.
   */
  private static boolean ptyEnabled         = false; // Remote Pseudo Terminal Enabled
  private static boolean agentForwarding    = false; // Remote Agent Forwarding Enabled
  private String command                    = null;  // Command to execute remotely
  /**
   * In milliseconds: 62 * 60 * 1000 = 3,720,000. It is cast to int for the session read timeout,
   * so a value above Integer.MAX_VALUE (about 24.8 days) wraps when cast.
   */
  private long timeout                      = 62 * 60 * 1000; // 62 minutes
  private Thread worker                     = null;  // Declare Worker Thread
  private String keyPath                    = null;  // Path to ssh key source
  private File output                       = null;  // External output file
  private boolean unusedFlag                = false;
  private boolean shellMode                 = false; // Execute command(s) via shell
  /**
   * Milliseconds allowed for the channel to connect; 10000 is 10 seconds.
   */
  private int maxWaitTimeout                = 10000; // Max 10 seconds
  private static boolean verbose            = false; // Verbose Output Flag
  String mode                               = "off";
  public long getMaxWaitTimeout() {
    return maxWaitTimeout;
  }

  public void setMaxWaitTimeout(int maxWaitTimeout) {
    this.maxWaitTimeout = maxWaitTimeout;
  }

  public boolean useShellMode() {
      return shellMode;
  }
  public void setShellMode(boolean shellMode) {
      this.shellMode = shellMode;
  }
  public void setCommand(String command) {
    this.command = command;
  }
  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }
  public void setOutput(File output) {
    this.output = output;
  }
  // Apply Environment Generically
  private void applyEnvironment(ChannelExec channel, String envVars[]) {
    // Each entry is split at its first '='. "A=b=c" sets A to "b=c". "A=" sets A to a single
    // space, because an empty value is never passed to setEnv. Entries with no '=' or a leading
    // '=' ("=x") are skipped. Callers must keep nulls out of the array and its elements.
    String envVarName  =  "";
    String envVarValue  = "";
    int pos = 0;
    for(int i=0; i < envVars.length; i++) {
      envVarName = "";
      pos = envVars[i].indexOf("=");
      if( pos >= 1 )
         envVarName = envVars[i].substring(0, pos);
      // pos + 1 is the first value character, so the entry is longer than that only when something
      // follows the '='.
      if( envVarName.length() > 0 && envVars[i].length() > (pos + 1) ) {
         envVarValue = envVars[i].substring(pos + 1);
         if(envVarName != null && envVarValue != null && envVarName.length() > 0 && envVarValue.length() > 0) {
            channel.setEnv(envVarName,envVarValue);
         }
         else
            Constants.slog("##### setRemoteEnv.envVarName issue is NULL.... ");
      } else {
          if( envVarName.length() > 0 )
            channel.setEnv(envVarName," "); // Empty Variable
      }
    } // for
  } // applyEnvironment

  public DaSSH () {
  }

  // a) User login
  // b) Password login
  // c) Host
  public DaSSH ( String u, String pw, String h ) {
      setUsername ( u );
      setPassword ( pw );
      setHost ( h );
  }

  // a) User login
  // b) Password login
  // c) Host
  // d) Port
  public DaSSH ( String u, String pw, int prt, String h ) {
      setUsername ( u );
      setPassword ( pw );
      setHost ( h );
      setPort ( prt);
  }

  // Constructor provides minimum working set of SSH parameters only
  public DaSSH ( String u, String pw, String h, String c ) {
      // Enough for execute(): host, user, password and command.
      setUsername ( u );
      setPassword ( pw );
      setHost ( h );
      setCommand ( c );
  }

  // Safely close a stream, ignoring close errors
  public static void safeClose(Closeable is) {
        // Only IOException from close is swallowed; other exceptions still propagate.
        try {
            if (is != null) {
               is.close();
            }
        } catch (IOException e) { /* Ignore close error */ }
  }

  // Validate input prior to SSH open
  public void execute()
    throws DaException, SshException, IOException {

      // Validate minimum parameters
      if ( getHost() == null ) { 
          // Checked in this order and the first missing value is reported. Either a key file or a
          // password is enough.
          throw new DaException ( "Host is required." );
      } else if ( getUsername() == null ) { 
          throw new DaException ( "Username is required." );
      } else if ( ( getPrivateKeyFile() == null ) && ( getPassword() == null ) ) { 
          throw new DaException ( "Password or Keyfile is required." );
      } else if ( command == null ) { 
          throw new DaException ( "Command or commandResource is required." );
      }
      // Run the command directly unless shell mode is set
      if (!shellMode) {
        // In shell mode execute only validates and nothing is run. The null name keeps whatever
        // file setOutput set.
        runRemoteCommand(null, null);
      }
    }
    /** 
     * Execute Command with SSH ExecuteMode as the underlaying protocol 
     * @param envVars  Environment variables (NAME=VALUE), may be null
     * @return Command output as String
     * @throws SshException
     */
    public String sshExecMode(String[] envVars) throws SshException {
      Session           sshSession       = null;
      ChannelExec       execChannel      = null;
      BufferedReader    in               = null;
      StringBuilder     sb               = null;
      try {
          sshSession = openSession();
          // Read timeout for the whole session, in milliseconds, taken from the timeout field.
          sshSession.setTimeout((int)timeout);
          execChannel = (ChannelExec)sshSession.openChannel("exec");
          execChannel.setCommand(command);
          // Nothing is sent to the command's standard input.
          execChannel.setInputStream(null);
          // Remote stderr goes straight to this process's stderr and is not part of the returned
          // string. The channel must not close System.err when it ends.
          execChannel.setErrStream(System.err, true);
          execChannel.setPtyType("vt102");
          // apply cmd environment variables if any
          if(envVars != null)
            applyEnvironment(execChannel,envVars);
          in = new BufferedReader(new InputStreamReader(execChannel.getInputStream()));
          sb = new StringBuilder();
          // The input stream was taken before connecting, so output produced right after the
          // command starts is not lost.
          execChannel.connect(maxWaitTimeout);
          String line;
          // readLine blocks until a line or end of stream, so the loop reads all the output and
          // ends at the channel's EOF. Every line is rebuilt with "\n" whatever the remote line
          // ending, including after the last one.
          while( (line = in.readLine()) != null ) {
                 sb.append(line).append("\n");
          } //while
      } catch ( JSchException je) {
          StringBuffer cbuf = new StringBuffer();
          cbuf.append("Problem Creating SSH Channel: ");
          cbuf.append(je.getMessage());
          cbuf.append(" with stack: ").append(je.getStackTrace()[0].getMethodName());
          throw new SshException(cbuf.toString());
        } catch (IOException e) {
          StringBuffer cbuf = new StringBuffer();
          cbuf.append("Problem writing ssh output: ");
          cbuf.append(e.getMessage());
          cbuf.append(" with stack: ").append(e.getStackTrace()[0].getMethodName());
          throw new SshException(cbuf.toString());
        } catch (Exception e) {
          StringBuffer cbuf = new StringBuffer();
          cbuf.append("Unknow Exception writing ssh output: ");
          cbuf.append(e.getMessage());
          cbuf.append(" with stack: ").append(e.getStackTrace()[0].getMethodName());
          throw new SshException(cbuf.toString());
        } finally {
          // Reader first, then channel, then session. Close errors are dropped so they cannot
          // replace the exception already being thrown.
          try {
            if(in != null)
              in.close();
            if(execChannel != null)
              execChannel.disconnect();
            if(sshSession != null && sshSession.isConnected())
              sshSession.disconnect();
          } catch (Exception e) {}
        }
        // Reached only when no exception was thrown, so sb has been created.
        return sb.toString();
      }
    /** 
     * Run Single <b>Remote Command</b> using SSH Protocol
     * @param fname   Output File Name (ignored if null)
     * @param cmdEnv  Environment variables (NAME=VALUE), may be null
     * @return boolean always true
     * @throws SshException
     */
    private boolean runRemoteCommand(String fname, String [] cmdEnv)
        throws SshException {
      Session           sshSession       = null;
      ChannelExec       execChannel      = null;
      InputStream       stmreadOut       = null;
      InputStream       stmreadErr       = null;
      int               chnlAvailBytes   = 0;
      int               chnlStatus       = 0;
      try {
        // A non-null name replaces the output field for this call and for all later ones.
        if ( fname != null )
          setOutput(new File(fname));
        sshSession =  openSession();
        sshSession.setTimeout ((int) timeout);
        // Open the SSH channel
        try {
          execChannel   = (ChannelExec)sshSession.openChannel("exec");
          execChannel.setCommand(command);
          stmreadOut    = execChannel.getInputStream();
          stmreadErr    = execChannel.getErrStream();
          execChannel.setPtyType("vt102");
          // Apply Extended Environment
          if( cmdEnv != null && cmdEnv.length > 0 ) {
            applyEnvironment(execChannel,cmdEnv);
          }
          // Pseudo Terminal Enabled
          if(ptyEnabled == true)
              execChannel.setPty(ptyEnabled);
          // Agent Forwarding
          if(agentForwarding == true)
              execChannel.setAgentForwarding(agentForwarding);
          // Connect to the SSH session
          execChannel.connect(maxWaitTimeout);
          // Blocks until the channel is closed and at EOF; the exit status is read only after
          // that.
          pumpStreams(execChannel,stmreadOut,stmreadErr);
        } catch ( JSchException je) {
          StringBuffer cbuf = new StringBuffer();
          cbuf.append("SSH Session is down: ");
          cbuf.append(je.getMessage());
          cbuf.append(" with stack: ").append(je.getStackTrace()[0].getMethodName());
          throw new SshException(cbuf.toString());
        } finally {
          // Streams are closed before the channel, and the channel before the session.
          try {
              if(stmreadOut != null)
                stmreadOut.close();
              if(stmreadErr != null)
                stmreadErr.close();
             if(execChannel != null)
                execChannel.disconnect();
             if(sshSession != null && sshSession.isConnected())
                sshSession.disconnect();
          } catch (IOException ignore) {}
        }
      } catch (Exception e) {
        StringBuffer cbuf = new StringBuffer();
        cbuf.append("Unknown SSH Exception: ");
        cbuf.append(e.getMessage());
        cbuf.append(" with stack: ").append(e.getStackTrace()[0].getMethodName());
        throw new SshException(cbuf.toString());
      }
      boolean bRetVal = true;
      // JSch reports -1 when no exit status arrived. The status is only logged, and the method
      // returns true regardless, so a failing command shows only in the log or its output.
      Constants.slog(Integer.toString(execChannel.getExitStatus()));
      return bRetVal;
    } //runRemoteCommand
  /**
   * Writes the channel stdout and stderr to the output file
   * @param execChannel     SSH Channel
   * @param stmreadOut      Standard Output Stream
   * @param stmreadErr      Standard Error Stream
   * @throws SshException
   */
  private void pumpStreams(ChannelExec execChannel, InputStream stmreadOut, InputStream stmreadErr) throws SshException {
      byte tmp[]  =  new byte[1024];
      byte errtmp[] =  new byte[1024];
      int  bytesRead = 0;
      OutputStream fos = null;
      try {
        if(output == null) {
          // No external output file: send output to the screen
          Constants.slog("About to Write Output to STDOUT");
          fos = System.out;
          execChannel.setOutputStream(fos, true);
        } else {
          Constants.slog(new StringBuffer().append("About to Write Output to:").append(output).toString());
          // An existing file at this path is truncated. The channel must not close it when it
          // ends: the remote stderr is still written to it below.
          fos = new FileOutputStream(output);
          execChannel.setOutputStream(fos, true);
        }
        // Now pump the StdOut and StdErr streams.. Write stdout/stderr to file (or System.out) (if any)
        while (true) {
          if((stmreadOut.available() >  0) && ((bytesRead = stmreadOut.read(tmp)) >= 0) ){
            if (tmp != null) {
              fos.write(tmp, 0, bytesRead);
            }
            // Keep reading stdout without waiting
            continue;
          } else {
            while (stmreadErr.available() >  0 && ((bytesRead = stmreadErr.read(errtmp)) >= 0) ) {
              if(errtmp != null) {
                fos.write(errtmp, 0, bytesRead);
              }
            } //while
            if(execChannel.isClosed() == true && execChannel.isEOF() == true)
             break;
          } //else
          sleepOneSecond();
      }
    } catch (NullPointerException npe) {
       StringBuffer cbuf = new StringBuffer();
       cbuf.append("Null File Pointer: ");
       cbuf.append(npe.getMessage());
       cbuf.append(" with stack: ").append(npe.getStackTrace()[0].getMethodName());
       throw new SshException(cbuf.toString());
    } catch (IOException e) {
       StringBuffer cbuf = new StringBuffer();
       cbuf.append("Problem writing ssh output: ");
       cbuf.append(e.getMessage());
       cbuf.append(" with stack: ").append(e.getStackTrace()[0].getMethodName());
       throw new SshException(cbuf.toString());
    } finally {
     // close the output file
        try {
         if(fos != null && fos != System.out)
             fos.close();
        } catch (Exception e) {}
    } //finally
  } // pumpStreams

  /**
   * Sleep Method to help ease checking SSH channel open
   */
  private void sleepOneSecond() {
    try {
      // The interrupt is logged and not restored, so a polling caller keeps waiting.
      Thread.sleep(1000);
    } catch (InterruptedException e) {
      Constants.slog("ERROR: Interrupt caught and ignored in waitForSec() ");
    }
  } //sleepOneSecond
  /**
   * Execute remote SSH Command
   * @param fhost   not used
   * @param cmd
   * @param fname   The output file containing standard output of main request
   * @return
   * @throws SshException
   */
  public boolean executeSshCommand(String fhost, String cmd, String fname)
      throws SshException, IOException {
    int envCtr = 0;
    // fhost is never read. The command stays set on this instance after the call.
    setCommand ( cmd );
    return runRemoteCommand ( fname, null );
  }
  /**
   * Allows execution of SSH Command line in string format based on
   * userid, password, host and commnd input parameters
   * @param user
   * @param pw
   * @param host
   * @param cmd
   * @return
   * @throws SshException
   */
  public String executeCMD(String user, String pw, String host, String cmd )
      throws SshException, IOException {
    String[] cmdEnv = null;
    // Overwrites this instance's credentials and command, which stay in effect for later calls.
    // Output comes back as a String instead of going to the output file.
    setUsername(user);
    setPassword(pw);
    setHost(host);
    setCommand ( cmd );
    //Execute the command
    return sshExecMode(cmdEnv);
  }
  /**
   * Main Print Help Menu Function
   */
  public static void printHelp() {
    System.out.println("Usage: " + DaSSH.class.getCanonicalName() +
      " [options] [-?|-v]");
    System.out.println("");
    System.out.println("    -l|-user  Your login User Id");
    System.out.println("    -pw|-pass  Your login Password OR");
    System.out.println("    -k|-key    File path to SSH private key.");
    System.out.println("    -h|-host   Remote host name or ip address");
    System.out.println("    -a|-auth   Process Authorization Token.");
    System.out.println("    -c|-cmd    OS command to execute");
    System.out.println("  Other Non-required Options: ");
    System.out.println("    -?, -help  Show this help message.");
    System.out.println("    -p|-port   Alternative Remote SSH Port.");
    System.out.println("    -t|-pty    Enable remote pty terminal session.");
    System.out.println("    -f|-agent  Enable remote agent forwarding.");
    System.out.println("    -v|-verbose  Verbose Mode, show progress output");
    System.out.println("\nExamples:");
    System.out.println("  java DaSSH -id root -pw password -h hostname -c \"ls -l\" ");
    System.out.println("");
    System.out.println("  java DaSSH -help");
  } //printHelp()

  /**
   * Parse Parameter options and perform requested validations
   *
   * @param args
   */
  public void parseOptions( String[] args) {
    // Options match by prefix and the first matching branch wins, so branch order matters. -help
    // must come before -host/-h, and -pass/-pw before -port/-p, or those arguments would be taken
    // as the shorter option.
    int argsCtr                     = 0; // Control Argument Parsing Loop
    String userParam                =  "";
    String paramDelims              = "-? -help -l -user -pw -pass -k -key -h -host -p -port -c -cmd -v -verbose";
    // Parse command line args
    while (argsCtr < args.length) {
      // Invoke Help Menu
      // -?|-help
      if (args[argsCtr].startsWith("-?") || args[argsCtr].startsWith("-help")) {
        argsCtr++;
        printHelp();
        System.exit(0);
      } else if ( args[argsCtr].startsWith("-user") || args[argsCtr].startsWith("-l") ) {
        /**
         * -id|-user required parameter
         * Identify user identity  */
        userParam = args[++argsCtr];
        // Exit if parameter not found
        if ( userParam.length() < 1 ) {
            System.err.println ("-id|user requires parameters");
            System.exit(0);
        }
        setUsername ( userParam );
        // -pass|pw password param
      } else if ( args[argsCtr].startsWith("-pass") || args[argsCtr].startsWith("-pw") ) {
        userParam = args[++argsCtr];
        setPassword ( userParam );
      } else if ( args[argsCtr].startsWith("-key") || args[argsCtr].startsWith("-k") ) {
        userParam = args[++argsCtr];
        // Exit if parameter not found
        if ( userParam.length() < 1 ) {
            System.err.println ("-k|key requires parameters");
            System.exit(0);
        }
        setPrivateKeyFile ( userParam );
      } else if ( args[argsCtr].startsWith("-host") || args[argsCtr].startsWith("-h") ) {
        /** 
         * -h|-host  The remote host to connect to
         */
        userParam = args[++argsCtr];
        // Exit if parameter not found
        if ( userParam.length() < 1 ) {
            System.err.println ("-h|host requires parameters");
            System.exit(0);
        }
        if (verbose == true) 
            System.out.println("user = " + userParam);
        setHost ( userParam );
      } else if ( args[argsCtr].startsWith("-auth") || (args[argsCtr].startsWith("-a") && !args[argsCtr].startsWith("-agent")) ) {
        /**
         * -id|-auth required parameter
         * Process authorization cookie */
        userParam = args[++argsCtr];
        // Set External Process Auth Key
        setExternalProcessAuthorizedKey ( userParam );
      } else if ( args[argsCtr].startsWith("-port") || (args[argsCtr].startsWith("-p") && !args[argsCtr].startsWith("-pty")) ) {
        /** 
         * -p|-port  Optional: The remote ssh port to use
         */
        userParam = args[++argsCtr];
        // Exit if parameter not found
        if ( userParam.length() < 1 ) {
            System.err.println ("-p|port requires parameters");
            System.exit(0);
        }
        if (verbose == true)
            System.out.println("user = " + userParam);
        // A non-numeric port throws NumberFormatException.
        setPort ( Integer.parseInt( userParam ) );
      } else if ( args[argsCtr].startsWith("-pty") || args[argsCtr].startsWith("-t") ) {
        /**
         * -pty   Optional: Enable Remote Pseudo terminal
         */
        ptyEnabled = true;
      } else if ( args[argsCtr].startsWith("-agent") || args[argsCtr].startsWith("-f") ) {
        /**
         * -agent  Optional: Enable Remote Agent Forwarding
         */
        agentForwarding = true;
      } else if ( args[argsCtr].startsWith("-cmd") || args[argsCtr].startsWith("-c") ) {
        /** 
         * -c cmd the Remote OS command to execute
         */
        userParam = "";
        String tempUserParam    =  "";         // Used to reconstruct the SSH command with parameters
        argsCtr++;
        // Process next command line parameter
        while ( argsCtr < args.length ) {
          // Check if next parameter is an OPT
          if (args[argsCtr].indexOf(paramDelims) >= 0) {
            // Step back so the outer loop resumes at this option
            argsCtr--;
            break;  // Command parsed
          }
          // Rebuild parameters if any
          userParam = args[argsCtr++];
          // Each word gets a leading space, so {"-c", "ls -al /etc"} gives " ls -al /etc".
          tempUserParam = tempUserParam + " " + userParam;
        } //while
        setCommand ( tempUserParam );
        // Exit if parameter not found
        if ( tempUserParam.length() < 1 ) {
          System.err.println ( "-id|user requires parameters" );
          System.exit(0);
        }
        if ( verbose )
          System.out.println("cmd = " + tempUserParam);
      } else if ( args[argsCtr].startsWith("-verbose") || args[argsCtr].startsWith("-v") ) {
        /**
         * -verbose option
         */
        verbose = true;
      } else {
        System.err.println ( "Invalid parameter(s) provided: " + args[argsCtr]);
        printHelp();
        System.exit(0);
      }
      argsCtr++;
    } //while
    if (argsCtr < args.length) {
      // INVALID PARAMETERS
      System.err.println ( "Invalid parameter(s) provided: " + args[argsCtr] );
      printHelp();
      System.exit(0);
    }
  } //parseOptions

  /**
   * Executable entry point, used for development testing
   * @param args
   * @throws IOException
   */
  public static void main(String[] args) throws IOException {
  //----- development testing settings
    String user   = "root";
    String pw     = "<password>";
    String host   = "devhost01.example";
    String keyF   = "c:\\temp\\.shh.key";
    String cmd    = "ls -al rda";
    int mode      = 0;
    DaSSH sshi = new DaSSH();
  //----- Single command run ..
    if(mode != 0) {
       String[] cmdReq = { "-l", user, "-pw", pw, "-k", keyF, "-h", host, "-c", "ls \"-x\" ", "-al", " rda" };
       String[] cmdReqA = { "-l", user, "-pw", pw, "-h", host, "-c", "ls -al /etc" };
       String[] OKcmdReqA = { "-l", user, "-pw", pw, "-h", host, "-c", "lsX -al /etc" };

       String cmdfile = "#!/bin/sh\n";
       cmdfile += "date;\npwd;\nenv;\ncat /etc/passwd | grep oracle\n";
       cmd = cmdfile;
       String[] cmdReqFileInclude = { "-l", user, "-pw", pw, "-h", host, "-c", cmdfile };

       // Send External Process Auth Key
       String[] cmdReqAuthKey = { "-l", user, "-pw", pw, "-h", host, "-a",
                                  "DAKEY=<auth-key>", "-c", cmdfile };
       String[] cmdReq2gen = { "-l", user, "-pw", pw, "-h", host, "-c", cmdfile };
  //----- Local testting only
        for (int t2 = 0; t2 < cmdReq2gen.length; t2++) {
          System.out.println("Argument " + t2 + " is : " + cmdReq2gen[t2]);
        }
        // parse agent parameters
        sshi.parseOptions(cmdReq2gen);
    } else {
          // check for valid parameters ...
          if(args.length == 0) {
              printHelp();
              System.exit(0);
          } else {
              sshi.parseOptions(args);
          }
      }
      /**
       *  option 1
       *  DaSSH = Single (one) Command Usage Execution
       */
      try {
        String result = sshi.executeCMD(sshi.getUsername(), sshi.getPassword(), sshi.getHost(), sshi.command);
        System.out.println("\n--- Run Completed Method 1---\n");
        System.out.println(result);
      } catch (SshException e) {
        System.err.println("ERROR: Exception: " + e.getMessage() + " with stack: " + e.getStackTrace()[0].getMethodName());
      } catch (IOException e) {
        System.err.println("ERROR: Exception: " + e.getMessage() + " with stack: " + e.getStackTrace()[0].getMethodName());
      }
  } //main ()

}
