/*
 * Handles remote-access requests over one SSH connection built with JSch. Each do method takes an
 * option table keyed by short codes and performs one request. When STA is present with a status
 * stream, it prints "Exit:<code>" or "Error:<text>" there. getSession and createSession share the
 * session, connected and errorMessage fields: the session is reused while user, host and port are
 * unchanged, and it is connected on demand. DEFAULT stores fallbacks; OPEN also builds the
 * collector that LOGIN, CHOOSE and COLLECT use and that CLOSE or LOGOUT end. EXEC runs commands,
 * GET and PUT copy files over SFTP, and end releases everything.
 */
package oracle.sysman.da.rda.jsch;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds at most one session and one collector at a time; each new session or collector replaces
 * the previous one held in the field.
 */
public class RdaInstance
{
  private RdaAgent     agent         = null;  // Authentication agent
  private RdaCollector collector     = null;  // RDA collector to use
  private Session      session       = null;  // Current session if any
  private String       errorMessage  = null;  // Error message, if needed
  private boolean      connected     = false; // Is there a live connection
  private boolean      legacyJsch    = false; // Is it the legacy JSCH library
  /**
   * Given to the agent and collector when they are created, and pushed to them again by setPrefix,
   * so all their trace lines carry the same prefix.
   */
  private String       prefix        = "JSCH"; // Used to forward messages
  private String       traceName     = "RdaInstance"; // For traces
  /**
   * Used as a bit mask by traceln. 0x01 traces EXEC input and output, 0x02 traces request steps,
   * 0x08 traces the reflective setter call, and 0x80 enables the JSch internal log.
   */
  private byte         traceLevel    = 0; // Trace level
  private String       defaultHost   = "localhost"; // Host if missing
  /**
   * Used for every session; a request cannot override it, only a DEFAULT request with PRT changes
   * it.
   */
  private int          port          = 22; // Default port
  /**
   * The passphrase, password and user name fields below are the fallbacks getSession uses when a
   * request carries no PPH, PWD or USR.
   */
  private String       passphrase    = ""; // Key passphrase
  private String       password      = ""; // User password
  private String       command       = "/bin/sh"; // Default command
  private String       userName      = System.getProperty("user.name");
  
  // Forwards the JSCH log messages to the trace
  public final Logger  log = new Logger() {
                                    // Reports every level as enabled so that JSch hands over all
                                    // its messages; the filtering is left to traceln.
                                    public boolean isEnabled(int level)
                                    {
                                      return true;
                                    }

                                    public void    log(int level,
                                                       String message)
                                    {
                                      // Traced at level 0x80, so JSch messages are printed only
                                      // when that bit is set in traceLevel.
                                      traceln((byte)0x80,
                                              "LOG:" + message);
                                    }
                                  };
     
  /**
   * Creates an instance without an agent, so createSession always takes the plain session path.
   */
  public RdaInstance()
  {
    super();
  }
    
  /**
   * When withAgent is true, the agent is created here with the prefix and trace level current at
   * construction; later changes reach it through setPrefix and setLevel.
   */
  public RdaInstance(boolean withAgent)
  {
    super();
        
    if (withAgent)
    {
      traceln((byte)0x02,
              "Authentication agent in use");
      agent = new RdaAgent(prefix, traceLevel);
    }
  }
    
  /**
   * Builds an unconnected session for user, host and port and resets connected, leaving the
   * connection to getSession. The parameter session shadows the field, so callers must store the
   * result themselves. It picks the JSch factory and, with an agent, installs an identity cache. A
   * JSchException ends the agent and terminates the process with status 1. Any other exception is
   * traced and yields null.
   */
  public Session    createSession(String user,
                                  String host, 
                                  int port)
  {
    Session    session = null;
    
    try
    {
      // Get both JSCH and RDA versions
      JSch       jsch = new JSch();
      // The RDA variant is created in every case, because it is needed both for libraries lacking
      // VERSION and for the static fallback below.
      RdaJsch    rdaJsch = new RdaJsch(prefix, traceLevel);
      JSch       nJsch = null;
      // For example, user.home /home/oracle gives /home/oracle/.ssh/known_hosts on Unix.
      String     knownHosts = System.getProperty("user.home") + File.separator + ".ssh"
                              + File.separator + "known_hosts";

      // Host keys are checked against the user's known_hosts, as RdaUser answers
      jsch.setKnownHosts(knownHosts);
      // Both factories get the file because either one may end up creating the session.
      rdaJsch.setKnownHosts(knownHosts);
      
      traceln((byte)0x02,
              "Create a new JSCH session");

      // Treat VERSION or return to default version
      traceln((byte)0x02,
              "Check the Jsch version");
      try
      {
        // getDeclaredField throws NoSuchFieldException instead of returning null, so the catch
        // block is what detects an old library; the null test passes whenever no exception occurs.
        if (jsch.getClass().getDeclaredField("VERSION") != null)
        {
          nJsch = jsch;
        }
      }
      catch (Exception fieldReflectionException)
      {
        traceln((byte)0x02,
                "No VERSION detected => assuming pre 0.1.46");
        nJsch = rdaJsch;
        // Nothing resets this flag, so once set it stays true for later sessions of this instance.
        legacyJsch = true;
      }

      // Activate the internal JSCH trace
      if ((traceLevel & 0x80) == 0x80)
      {
        // setLogger is static, so the logger applies to every JSch object in the JVM, not only to
        // this session.
        JSch.setLogger(log);
      }

      // Treat the agent
      if (agent == null)
      {
        // Create a simple session if no agent
        traceln((byte)0x02,
                "Create a session (no authentication agent)");
        // Without an agent no identity repository is installed; authentication then relies on the
        // RdaUser set in getSession.
        session = nJsch.getSession(user, host, port);
      }
      else if (legacyJsch)
      {
        traceln((byte)0x02,
                "Create a session (old JSCH version)");
        // Each session gets a new cache that wraps the same agent.
        RdaIdentityCache cache = new RdaIdentityCache(agent);
        // Legacy cache setting
        ((RdaJsch)nJsch).setIdentityRepository(cache);

        session = ((RdaJsch)nJsch).getSession(user, host, port);
      }
      else
      {
        try
        {
          // Try the dynamic approach first
          traceln((byte)0x02,
                  "Create a session (dynamic approach)");
          RdaIdentityCache cache = new RdaIdentityCache(agent);
          // getDeclaredMethods returns only methods declared by the class itself, not inherited
          // ones. Every method named setIdentityRepository is invoked with the cache. If none is
          // found, the session is created without the agent identities. A mismatched parameter
          // type makes invoke throw, which switches to the static approach below.
          Method           method[] = nJsch.getClass().getDeclaredMethods();

          for (int i=0; i<method.length; i++)
          {
            if (method[i].getName().compareTo("setIdentityRepository") == 0)
            {
              traceln((byte)0x08,
                      "Setter found, dynamic invoke ....");
              Object[]  param = new Object[1];
              
              param[0] = cache;
              method[i].invoke(nJsch, param);
            }
          }
          
          // Reached only when every reflective call succeeded or no matching method existed.
          session = nJsch.getSession(user, host, port);
        }
        catch (Exception exception)
        {
          traceln((byte)0x02,
                  "Create a session (static approach)");
          // When using the RDAJsch library
          RdaIdentityCache cache = new RdaIdentityCache(agent);

          // This fallback always uses the RDA factory, whatever nJsch was set to above.
          rdaJsch.setIdentityRepository(cache);
          session = rdaJsch.getSession(user, host, port);
        }
      }
    }
    catch (JSchException jschException)
    {
      // Report exception
      traceln((byte)0x02,
              "JSCH exception when establishing session: " + jschException.getMessage());
      // Terminate agent if any
      if (agent != null) agent.end();
      // And we just go away
      System.exit(1);
    }
    catch (Exception exception)
    {
      // Covers reflection and cast failures; the method then returns null, which getSession stores
      // as the session.
      traceln((byte)0x02,
              "Exception when establishing session: " + exception.getMessage());
    }
    finally
    {
      // No connection yet !
      connected = false;
    }
    
    return session;
  }
  
  /**
   * Same as the two-argument form but leaves the current collector untouched.
   */
  public Session    getSession(Hashtable options)
  {
    return getSession(options, false);
  }
    
  /**
   * Resolves the connection values from the request or the stored defaults. It reuses, replaces or
   * creates the session and connects it if needed. For example, options {HST=db1} with userName
   * oracle and port 22 reuse a session only if it is oracle@db1:22. Returns the session field,
   * which is null after a failed connect. With createCollector it also replaces the collector.
   */
  public Session    getSession(Hashtable options,
                               boolean  createCollector)
  {
    // The values are cast to String, so a non-String value in the table throws ClassCastException
    // to the caller.
    String host = (String)(options.containsKey("HST") ? options.get("HST") : defaultHost);
    String pPhrase = (String)(options.containsKey("PPH") ? options.get("PPH") : passphrase);
    String pwd = (String)(options.containsKey("PWD") ? options.get("PWD") : password);
    String user = (String)(options.containsKey("USR") ? options.get("USR") : userName);
    
    traceln((byte)0x02,
            " - Host: " + host);
    traceln((byte)0x02,
            " - Port: " + port);
    traceln((byte)0x02,
            " - User: " + user);
    // Only the presence of secrets is traced; their values are masked.
    if (pwd.length() > 0)
      traceln((byte)0x02,
              " - Password: ***");
    if (pPhrase.length() > 0)
      traceln((byte)0x02,
              " - Passphrase: ***");

    if (session == null)
    {
      session = createSession(user, host, port);
    }
    else
    {
      // The session is reused only when user, host and port match the request. Otherwise the
      // collector, which belongs to the previous session, is ended first. The old session is
      // disconnected only if it had actually connected.
      if (!user.equals(session.getUserName()) || !host.equals(session.getHost())
          || port != session.getPort())
      {
        if (collector != null)
        {
          collector.end();
          collector = null;
        }
        // disconnect is skipped for a session that was created but never connected.
        if (connected) session.disconnect();
        session = createSession(user, host, port);
      }
    }

    // Connect when not connected yet
    if (!connected)
    {
      try
      {
        traceln((byte)0x02,
                "Set the user information and connect");
        // Setup the safe user properties
        RdaUser theUser = new RdaUser();

        // Empty strings mean "not supplied", so RdaUser only receives credentials that are
        // present.
        if (pwd.length() > 0)
        {
          theUser.setPassword(pwd);
        }
        if (pPhrase.length() > 0)
        {
          theUser.setPassphrase(pPhrase);
        }

        // Connect new user
        session.setUserInfo(theUser);

        // And try to connect, with a potential timeout
        session.connect(30000);
        // Set only after a successful connect, so a failed attempt is retried on the next request.
        connected = true;
      }
      catch (Exception exception)
      {
        // Kept for the callers, which print it as the connection error after seeing a null
        // session.
        errorMessage = exception.getMessage();
        // Clearing the field makes the next request build a fresh session instead of reusing the
        // failed one.
        session = null;
        traceln((byte)0x02,
                "Could not open ssh channel:" + errorMessage);
      }
    }

    // (re)create the collector if needed
    if (createCollector)
    {
      // The old collector is ended before it is replaced. This block runs whether or not the
      // connection succeeded.
      if (collector != null) collector.end();

      // The collector gets the user and password resolved for this request, not the stored
      // defaults.
      collector = new RdaCollector(user, pwd, prefix, traceLevel);
    }
    
    return session;
  }
  
  /**
   * Delegates the CHOOSE request to the collector. Like most request handlers here, it returns
   * true only when an exception was caught and no status stream could report it. A missing
   * collector is reported but still returns false.
   */
  public boolean    doChoose(PrintStream  out,
                             PrintStream  status,
                             Hashtable    options)
  {
    // Status lines are written only when the request asks with STA and a stream exists; otherwise
    // failures go to the trace.
    boolean withStatus = options.containsKey("STA") && (status != null);
    
    // And try to use the collector
    try
    {
      traceln((byte)0x02,
              "Treat a CHOOSE request");
      if (collector == null)
      {
        traceln((byte)0x02,
                "Missing collector");
        if (withStatus) status.println("Error: Missing collector");
      }
      else
      {
        // Passes the current session field, which is null if no OPEN succeeded.
        collector.choose(session, out, status, options);
        if (withStatus) status.println("Exit:0");
      }
    }
    catch (Exception exception)
    {
      // Report the error
      if (withStatus)
      {
        status.println("Error:" + exception.toString());
      }
      else
      {
        traceln((byte)0x02,
                "CHOOSE exception: " + exception.toString());
        return true;
      }
    }

    return false;
  }
  

  /**
   * Ends the collector but keeps the SSH session open for further requests.
   */
  public boolean    doClose(PrintStream  out,
                            PrintStream  status,
                            Hashtable    options)
  {
    boolean withStatus = options.containsKey("STA") && (status != null);
    
    try
    {
      traceln((byte)0x02,
              "Treat a CLOSE request");
      if (collector != null)
      {
        collector.end();
        collector = null;
      }

      if (withStatus) status.println("Exit:0");
    }
    catch (Exception exception)
    {
      if (withStatus)
      {
        status.println("Error:" + exception.getMessage());
      }
      else
      {
        traceln((byte)0x02,
                "CLOSE exception: " + exception.toString());
        return true;
      }
    }

    return false;
  }

  /**
   * Unlike CHOOSE and LOGIN, the collect call receives no session.
   */
  public boolean    doCollect(PrintStream  out,
                              PrintStream  status,
                              Hashtable    options)
  {
    boolean withStatus = options.containsKey("STA") && (status != null);
    
    // And try to do it
    try
    {
      traceln((byte)0x02,
              "Treat a COLLECT request");
      // We must have a collector to do it
      if (collector == null)
      {
        traceln((byte)0x02,
                "Missing collector");
        if (withStatus) status.println("Error: Missing collector");
      }
      else
      {
        // And treat the collect request
        collector.collect(out, status, options);
        if (withStatus) status.println("Exit:0");
      }
    }
    catch (Exception exception)
    {
      // Report the error
      if (withStatus)
      {
        status.println("Error:" + exception.toString());
      }
      else
      {
        traceln((byte)0x02,
                "COLLECT exception: " + exception.toString());
        return true;
      }
    }

    return false;
  }
    
  /**
   * Stores defaults used by later requests. step names the option being processed, so a failure
   * stops processing there and is reported as "Error:<step>|<exception>". Options handled before
   * the failure keep their new values. For example, PRT=abc stops at PRT and reports
   * "Error:PRT|java.lang.NumberFormatException...". In that case the method returns false.
   */
  public boolean    doDefault(PrintStream out,
                              PrintStream status,
                              Hashtable   options)
  {
    // Current step
    String step = null;
    boolean withStatus = options.containsKey("STA") && (status != null);
    
    // Try to setup the value
    try
    { 
      traceln((byte)0x02,
              "Treat a DEFAULT request");

      step = "AGT";
      // AGT and RDA are ignored when the instance has no agent.
      if (options.containsKey("AGT") && agent != null)
      {
        agent.setTrace(new String((String)options.get("AGT")));
      }
      step = "CMD";
      if (options.containsKey("CMD"))
      {
        command = new String((String)options.get("CMD"));
      }
      step = "HST";
      if (options.containsKey("HST"))
      {
        defaultHost = new String((String)options.get("HST"));
      }
      step = "PRE";
      if (options.containsKey("PRE"))
      {
        // Goes through setPrefix so the agent and collector pick up the new prefix too.
        setPrefix(new String((String)options.get("PRE")));
      }
      step = "PRT";
      if (options.containsKey("PRT"))
      {
        // A non-numeric value makes the Integer constructor throw NumberFormatException.
        port = new Integer((String)options.get("PRT")).intValue();
      }
      step = "PPH";
      if (options.containsKey("PPH"))
      {
        passphrase = new String((String)options.get("PPH"));
      }
      step = "RDA";
      if (options.containsKey("RDA") && agent != null)
      {
        agent.setAgent(new String((String)options.get("RDA")));
      }
      step = "PWD";
      if (options.containsKey("PWD"))
      {
        password = new String((String)options.get("PWD"));
      }
      step = "TRC";
      if (options.containsKey("TRC"))
      {
        // The cast keeps only the low 8 bits. For example, TRC=130 becomes byte -126, bit pattern
        // 0x82, which enables the JSch log (0x80) and step traces (0x02).
        setLevel((byte)((new Integer((String)options.get("TRC"))).intValue()));
      }
      step = "USR";
      if (options.containsKey("USR"))
      {
        userName = new String((String)options.get("USR"));
      }

      if (withStatus) status.println("Exit:0");
    }
    catch (Exception exception)
    {
      // step is null only if the exception occurred before the first option was processed.
      if (step == null)
      {
        traceln((byte)0x02,
                "DEFAULT exception: " + exception.toString());
        return true;
      }
      else
      {
        traceln((byte)0x02,
                "Error when treating " + step + ":\n " + exception.toString());
        if (withStatus)
        {
          status.println("Error:" + step + "|" + exception.toString());
        }
      }
    }

    return false;
  }
  
  /**
   * Runs one remote command: it connects if needed, sends inData as standard input, copies each
   * output line to out and reports the exit status. Returns true when an exception occurred,
   * whatever the status setting. Returns false otherwise, including on a connection failure.
   */
  public boolean     doExec(PrintStream out,
                            PrintStream status,
                            String      inData,
                            Hashtable   options)
  {
    
    // Uses bit 0x01 of the trace mask.
    boolean traceInOut = (traceLevel & 0x01) == 1;
    String cmd;
    ChannelExec    channel = null;
    // Without STA, a non-null status stream still receives the remote standard error, as set up on
    // the channel below.
    boolean withStatus = options.containsKey("STA") && (status != null); 

    try
    {
      traceln((byte)0x02,
              "Treat an EXEC request");

      // Get the session if any
      Session lSession = getSession(options);

      // Stop here if we do not have a session
      if (lSession == null)
      {
        traceln((byte)0x02,
                "Connection error: " + errorMessage);
        if (withStatus) status.println("Error: " + errorMessage);

        return false;
      }

      // The local variable which will be the command to execute
      if (options.containsKey("CMD"))
      {
        // A per-request CMD overrides the default command for this call only. With the default
        // /bin/sh, inData is the script the shell reads.
        cmd = new String((String)options.get("CMD"));    
      }
      else
      {
        cmd = command;
      }

      if (traceInOut)
      {
        traceln((byte)0x01,
                prefix + "< Command: " + cmd + "\n" +
                prefix + "< Input:\n" +
                inData);
      }

      // Create the channel for this command
      traceln((byte)0x02,
              "Create the channel");
      // Uses the session returned above, which has already connected.
      channel = (ChannelExec)lSession.openChannel("exec");
      
      // Set the command on channel
      channel.setCommand(cmd);

      // And stream the error to the second output when needed
      if (status != null && !withStatus) channel.setErrStream(status);

      // Take the output before connecting, so that none of it is lost
      BufferedReader     reader =
        new BufferedReader(new InputStreamReader(channel.getInputStream()));

      // Connect to channel
      channel.connect();

      // Send stuff to the input
      traceln((byte)0x02,
              "Send the command input");
      OutputStream message = channel.getOutputStream();
      // An empty input writes nothing but still closes the stream.
      if (inData.length() > 0)
      {
        // getBytes uses the platform default charset for the encoding.
        message.write(inData.getBytes());
        message.flush();
      }
      // Closing standard input sends end-of-file to the remote command. Without it, a command such
      // as /bin/sh reading its input would never finish.
      message.close();

      // And get some result
      traceln((byte)0x02,
              "Read command results");
      String             line;
      // Reads until the remote side closes its output. The exit status may come after that,
      // so the channel is waited for (JSch reports -1 until the exit status has been received).
      while ( (line = reader.readLine()) != null)
      {
        // Output is copied line by line, so line endings are those of the local println.
        out.println(line);
        if (traceInOut)
        {
          traceln((byte)0x01,
                  prefix + "> " + line);
        }
      }

      // And report the result
      traceln((byte)0x02,
              "Report the execution status");
      while (!channel.isClosed()) Thread.sleep(10);
      // For example, a remote command ending with exit 3 produces "Exit:3".
      if (withStatus) status.println("Exit:" + channel.getExitStatus());

      // Disconnect the channel
      traceln((byte)0x02,
              "Disconnect the channel");
      channel.disconnect();

      // And we can stop here
      traceln((byte)0x02,
              "Terminate the EXEC request");
    }
    catch (Exception exception)
    {
      // Leave here if there is an exception
      traceln((byte)0x02,
              "EXEC exception: " + exception.toString());
      // Releases the channel on failure; the session itself stays open.
      if (channel != null) channel.disconnect();
      // Report the error
      if (withStatus) status.println("Error:" + exception.toString());
      
      return true;
    }

    return false;
  }
  
  /**
   * Downloads over SFTP into the local DST path. FIL fetches one file. DIR with PAT fetches the
   * matching entries, entering subdirectories only with FLG. DIR alone copies the whole tree.
   * Without DST it returns false and prints nothing. With neither FIL nor DIR, it connects and
   * reports Exit:0 without transferring anything.
   */
  public boolean     doGet(PrintStream out,
                           PrintStream status,
                           Hashtable   options)
  {
    boolean withStatus = options.containsKey("STA") && (status != null);
    
    ChannelSftp channel = null;
    // And try to do it
    try
    {
      // Only the presence of FLG matters; its value is ignored.
      boolean recurse = options.containsKey("FLG");
      
      // Starting to treat the request
      traceln((byte)0x02,
              "Treat a GET request");

      // Set the destination, mandatory, so stop if not set
      if (!options.containsKey("DST")) return false;
      String destination = (String)options.get("DST");
      
      // Get the session if any
      Session lSession = getSession(options);

      // Proceed only when we have a session
      if (lSession != null)
      {
        traceln((byte)0x02,
                "Create the channel");
        channel = (ChannelSftp)lSession.openChannel("sftp");
        channel.connect();

        // Is there a specific file to download ?
        if (options.containsKey("FIL"))
        {
          downloadFile(channel, destination, (String)options.get("FIL"));
        }
        else
        {
          if (options.containsKey("DIR"))
          {
            String source = (String)options.get("DIR");
            // Treat pattern or not
            if (options.containsKey("PAT"))
            {
              // mkdir creates one level only, so the parent of the destination must already exist.
              File   dir = new File(destination);
              // Create the directory if it does not exist
              if ((!dir.exists() && !dir.mkdir()) || !dir.isDirectory())
              {
                throw new SftpException(1,
                                        "Missing or invalid directory " + 
                                        destination);
              }
              
              // Set the current pattern
              String pattern = source + "/" + options.get("PAT");
              traceln((byte)0x02,
                      "Get files matching " + pattern);

              // Get the list of files
              @SuppressWarnings("unchecked")
              Vector<com.jcraft.jsch.ChannelSftp.LsEntry> filesV
                = channel.ls(pattern);

              // For further traces
              String name;
              
              // And handle each to treat the gets
              for (com.jcraft.jsch.ChannelSftp.LsEntry entry: filesV)
              {
                name = entry.getFilename();

                if (!entry.getAttrs().isDir())
                  downloadFile(channel, destination, source + "/" + name);
                else
                {
                  // Skips the . and .. entries so the recursion does not loop on the same or the
                  // parent directory.
                  if (!".".equals(name) && !"..".equals(name) && recurse)
                  {
                    downloadDirectory(channel, 
                                      destination + "/" + name,
                                      source + "/" + name);
                  }
                  else
                    traceln((byte)0x02,
                            "Skipping directory: " + source + "/" + name);
                }
              }
            }
            else
            {
              downloadDirectory(channel, destination, source);
            }
          }
        }
        // At the end disconnect the channel
        traceln((byte)0x02,
                "Disconnect the channel");
        // Reached only on success; the catch block disconnects after a failure.
        channel.disconnect();
        traceln((byte)0x02,
                "Terminate the GET request");
      }
      else
      {
        traceln((byte)0x02,
                "Connection error: " + errorMessage);
        if (withStatus) status.println("Error: " + errorMessage);

        return false;
      }
      traceln((byte)0x02,
              "Transfer complete");
      
      if (withStatus) status.println("Exit:0");
    }
    catch (Exception exception)
    {
      if (channel != null) channel.disconnect();
      // Report the error
      if (withStatus)
      {
        status.println("Error:" + exception.toString());
        // With a status stream the error is already reported, so the method returns false.
        return false;
      }
      
      traceln((byte)0x02,
              "GET exception: " + exception.toString());
      return true;
    }

    return false;
  }

  /**
   * Delegates the LOGIN request to the collector, passing the current session field.
   */
  public boolean     doLogin(PrintStream out,
                             PrintStream status,
                             Hashtable   options)
  {
    boolean withStatus = options.containsKey("STA") && (status != null);
    
    // And try to perform the login
    try
    {
      traceln((byte)0x02,
              "Treat a LOGIN request");
      // We must have a collector to do it
      if (collector == null)
      {
        traceln((byte)0x02,
                "Missing collector");
        if (withStatus) status.println("Error: Missing collector");
      }
      else
      {
        // And treat the LOGIN request
        collector.login(session, out, status, options);
        if (withStatus) status.println("Exit:0");
      }
    }
    catch (Exception exception)
    {
      // Report the error
      if (withStatus)
      {
        status.println("Error:" + exception.getMessage());
      }
      else
      {
        traceln((byte)0x02,
                "LOGIN exception: " + exception.toString());
        return true;
      }
    }

    return false;
  }

  /**
   * Behaves exactly like doClose: it ends the collector and keeps the session.
   */
  public boolean     doLogout(PrintStream out,
                              PrintStream status,
                              Hashtable   options)
  {
    boolean withStatus = options.containsKey("STA") && (status != null);
    
    try
    {
      traceln((byte)0x02,
              "Treat a LOGOUT request");
      if (collector != null)
      {
        collector.end();
        collector = null;
      }
      if (withStatus) status.println("Exit:0");
    }
    catch(Exception exception)
    {
      if (withStatus)
      {
        status.println("Error:" + exception.getMessage());
      }
      else
      {
        traceln((byte)0x02,
                "LOGOUT exception: " + exception.toString());
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Connects and always builds a new collector, ending any previous one. This is the request that
   * LOGIN, CHOOSE and COLLECT depend on.
   */
  public boolean     doOpen(PrintStream out,
                            PrintStream status,
                            Hashtable   options)
  {
    boolean withStatus = options.containsKey("STA") && (status != null);
    
    // And try to treat the request
    try
    {
      traceln((byte)0x02,
             "Treat an OPEN request");
      
      // Make the session alive
      session = getSession(options, true);

      // Only when we have a session
      if (session == null)
      {
        traceln((byte)0x02,
                "Connection error: " + errorMessage);
        if (withStatus) status.println("Error: " + errorMessage);

        return false;
      }
      
      if (withStatus) status.println("Exit:0");
    }
    catch (Exception exception)
    {
      if (withStatus)
      {
        status.println("Error:" + exception.getMessage());
      }
      else
      {
        traceln((byte)0x02,
                "OPEN exception: " + exception.toString());
        return true;
      }
    }

    return false;
  }
  
  /**
   * Uploads over SFTP into the remote RDR directory, which is created if missing. Without RDR it
   * returns false and prints nothing. SRC sends one file, optionally stored under the RNM name.
   * Otherwise SRC# gives a count n and SRC1 to SRCn name the sources. Local directories are sent
   * only with FLG.
   */
  public boolean     doPut(PrintStream out,
                           PrintStream status,
                           Hashtable   options)
  {
    boolean withStatus = options.containsKey("STA") && (status != null);
    
    ChannelSftp channel = null;
    try
    {
      traceln((byte)0x02,
              "Treat a PUT request");

      if (!options.containsKey("RDR")) return false;

      // Get the session if any
      Session lSession = getSession(options);

      if (lSession != null)
      {
        traceln((byte)0x02,
                "Create the channel");
        
        channel = (ChannelSftp)lSession.openChannel("sftp");
        channel.connect();

        // Returns the path unchanged once it is known to be a directory, so it can be used
        // directly as the target.
        String destination = ensureRemoteDirectory(channel, 
                                                   (String)options.get("RDR"));

        if (options.containsKey("SRC"))
        {
          // For example, RDR=/tmp/x, SRC=a.txt and RNM=b.txt store /tmp/x/b.txt; without RNM the
          // target is the directory /tmp/x itself.
          uploadFile(channel,
                     options.containsKey("RNM") ? 
                         destination +"/"+(String)options.get("RNM") : destination, 
                     (String)options.get("SRC"));
        }
        else
        {
          if (options.containsKey("SRC#"))
          {
            boolean recurse = options.containsKey("FLG");
            // A non-numeric count throws NumberFormatException. A missing SRCi key makes new File
            // throw NullPointerException. Both are handled by the catch block below.
            Integer count = new Integer((String)options.get("SRC#"));
            for (int i=1; i<=count.intValue();i++)
            {
              String src = (String)options.get("SRC"+i);
              // Relative paths are resolved against the working directory by getAbsolutePath.
              File   file = new File(src);

              if (!file.isDirectory())
                uploadFile(channel,
                           destination,
                           file.getAbsolutePath());
              else
              {
                // The remote subdirectory destination/name is created before its contents are
                // uploaded into it.
                if (recurse)
                  uploadDirectory(channel,
                                  ensureRemoteDirectory(channel,
                                                        destination+"/"+
                                                        file.getName()),
                                  file.getAbsolutePath());
                else
                  traceln((byte)0x02,
                          "Skipping directory "+file.getAbsolutePath());
              }
            }
          }
        }
        // Disconnect the channel
        traceln((byte)0x02,
                "Disconnect the channel");
        channel.disconnect();
        traceln((byte)0x02,
                "Terminate the PUT request");
      }
      else
      {
        traceln((byte)0x02,
                "Connection error: " + errorMessage);
        if (withStatus) status.println("Error: " + errorMessage);

        return false;
      }
      traceln((byte)0x02,
              "Transfer complete");
      
      if (withStatus) status.println("Exit:0");
    }
    catch (Exception exception)
    {
      if (channel != null) channel.disconnect();
      // Report the error
      if (withStatus)
      {
        status.println("Error:" + exception.toString());
        return false;
      }
      
      traceln((byte)0x02,
              "PUT exception: " + exception.toString());
      return true;
    }

    return false;
  }

  /**
   * Checks only that a session can be obtained. The result goes to out rather than status, and no
   * Exit line is written. Returns true only when an exception was caught.
   */
  public boolean     doTest(PrintStream out,
                            PrintStream status,
                            Hashtable   options)
  {
    traceln((byte)0x02,
            "Treat a TEST request");

    try
    {
      // Test the elements to get a session
      Session lSession = getSession(options);

      // On error report it
      if (lSession == null)
      {
        out.println("Error: " + errorMessage);
      }
      else
      {
        out.println("OK Connect");
      }
    }
    catch (Exception exception)
    {
      traceln((byte)0x02,
              "TEST exception: " + exception.toString());
      return true;
    }
    
    return false;
  }
  
  /**
   * Disconnects the session whenever the field is set, then ends and clears the collector and the
   * agent. The session field itself is not cleared.
   */
  public void       end()
  {
    // Report the end of instance
    traceln((byte)0x02,
            "End the SSH instance");
    
    // Disconnect session if any
    if (session != null)
    {
      session.disconnect();
    }
    // Terminate collector if any
    if (collector != null)
    {
      collector.end();
      collector = null;
    }
    // Terminate agent if any
    if (agent != null)
    {
      agent.end();
      agent = null;
    }
  }

  /**
   * Propagates the new mask to the agent and collector so all components trace alike.
   */
  public void       setLevel(byte level)
  {
    this.traceLevel = level;
    
    if (agent != null)     agent.setLevel(level);
    if (collector != null) collector.setLevel(level);
  }
  
  public void       setPrefix(String prefix)
  {
    this.prefix = prefix;
    
    if (agent != null)     agent.setPrefix(prefix);
    if (collector != null) collector.setPrefix(prefix);
  }
  
  
  /**
   * Prints only when every bit of level is set in traceLevel. For example, with the default
   * prefix, level 2 prints "JSCH/RdaInstance[2]: message". Level 0x80 is the byte -128 and prints
   * as "[-128]".
   */
  public void       traceln(byte    level,
                            String  message)
  {
    if ((traceLevel & level) == level)
    {
      System.out.println(prefix + "/" +
                         traceName + 
                         "[" + level + "]: " + 
                         message);
    }
  }
    
  /**
   * The SftpException from the transfer propagates to the caller, which ends the whole request.
   */
  private void       downloadFile(ChannelSftp channel,
                                  String      dest,
                                  String      src)
    throws SftpException
  {
    traceln((byte)0x02,
            " " + src + " -> " + dest);
    channel.get(src, dest);
  }

  /**
   * Mirrors the remote directory src into the local directory dest, creating one local level per
   * call. Unlike the pattern mode of doGet, it always recurses into every subdirectory.
   */
  private void      downloadDirectory(ChannelSftp channel,
                                      String      dest,
                                      String      src)
    throws SftpException
  {
    traceln((byte)0x02,
            "Treating directory: " + src);

    File   dir = new File(dest);
    
    // Create the directory if it does not exist
    if ((!dir.exists() && !dir.mkdir()) || !dir.isDirectory())
    {
      throw new SftpException(1,
                              "Missing or invalid directory " + 
                              dest);
    }
    
    // Listing a directory path returns its contents, which can include . and .. entries; the loop
    // skips those.
    @SuppressWarnings("unchecked")
    Vector<com.jcraft.jsch.ChannelSftp.LsEntry> filesV = channel.ls(src);

    // For further traces
    String name;
    
    // And handle each to treat the gets
    for (com.jcraft.jsch.ChannelSftp.LsEntry entry: filesV)
    {
      name = entry.getFilename();

      if (!entry.getAttrs().isDir())
        downloadFile(channel, dest, src + "/" + name);
      else
      {
        if (!".".equals(name) && !"..".equals(name))
        {
          downloadDirectory(channel,
                            dest + "/" + name,
                            src + "/" + name);
        }
        else
          traceln((byte)0x02,
                  "Skipping directory: "  + src + "/" + name);
      }
    }
  }

  /**
   * Makes sure dest is a remote directory. If stat fails for any reason, the code tries mkdir, one
   * level only, and then stats again. A failing mkdir propagates its SftpException. An existing
   * non-directory at dest raises SftpException with code 1.
   */
  private String      ensureRemoteDirectory(ChannelSftp channel,
                                            String      dest)
    throws SftpException
  {
    // Has the target directory to exist
    SftpATTRS remoteDir;
    try
    {
      remoteDir = channel.stat(dest);
    }
    catch (Exception exception)
    {
      channel.mkdir(dest);
      remoteDir = channel.stat(dest);
    }
    if (remoteDir.isDir())
    {
      return dest;
    }
    else
    {
      throw new SftpException(1,
                              "Missing or invalid remote directory " +
                              dest);
    }
  }
    
  /**
   * Walks the local directory src and uploads its files to the remote dest. Each subdirectory is
   * created remotely before its own contents are sent.
   */
  private void      uploadDirectory(ChannelSftp channel,
                                    String      dest,
                                    String      src)
    throws SftpException
  {
    // The list of files and directories
    File               file = new File(src);
    // listFiles lists the directory contents without . and .. entries.
    File               fileT[] = file.listFiles();
    
    // We can treat directly the current list
    for (int i=0;i<fileT.length;i++)
    {
      file = fileT[i];
      String name = file.getName();

      // Treat files they are dumped and directories they are recursed
      if (!file.isDirectory())
        uploadFile(channel,
                   dest,
                   file.getAbsolutePath());
      else
      {
        if (!".".equals(name) && !"..".equals(name))
        {
          uploadDirectory(channel,
                          ensureRemoteDirectory(channel,
                                                dest+"/"+name),
                          file.getAbsolutePath());
        }
        else
          traceln((byte)0x02,
                  "Skipping directory: " + file.getAbsolutePath());
      }
    }
  }
  
  /**
   * When dest is a directory, as in most calls here, JSch stores the file there under its own
   * name.
   */
  private void      uploadFile(ChannelSftp channel,
                               String      dest,
                               String      src)
    throws SftpException
  {
    traceln((byte)0x02,
            " " + src + " -> " + dest);
    channel.put(src, dest);
  }  
}
