package oracle.sysman.ccr.collector.targets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.collector.cmd.DiscoveryCommandException;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/** <p>   Class to discover targets. </p>
 *
 */
public class DiscoveryEngine 
{
  /*
   * Constants
   */

  static class DiscoveryScriptsFilter
  {
    /**
     * Selects which discover.lst entries getDiscoveryScripts returns. PER_HOST keeps only HOST and
     * LIVELINK entries, and PER_HOME keeps all the others.
     */
    static final DiscoveryScriptsFilter PER_HOME= new DiscoveryScriptsFilter(1);
    static final DiscoveryScriptsFilter PER_HOST= new DiscoveryScriptsFilter(2);
    private int mId;
    private DiscoveryScriptsFilter() { mId = 0; }
    private DiscoveryScriptsFilter(int pId) { mId = pId; }
    /**
     * Instances compare by id only, consistent with hashCode.
     */
    public boolean equals(Object obj)
    {
      if (obj instanceof DiscoveryScriptsFilter)
      {
        return ((DiscoveryScriptsFilter) obj).mId == mId; 
      } else
      {
        return false;
      }
    }
    public int hashCode() { return mId; }
  }

  /*
   * Static fields
   */
  private static Logger           s_log = Logger.getInstance( DiscoveryEngine.discoveryEngineClass != null ?
													                        DiscoveryEngine.discoveryEngineClass :
													                        (discoveryEngineClass = classForName("oracle.sysman.ccr.collector.targets.DiscoveryEngine")));

  private static final String[] m_collector_env_vars = new String[]{
        "CCR_HOME", 
        "CCR_JAVA_HOME",
        "CCR_CONFIG_HOME"
  };
  private static RE m_discoverLstPattern;
  static {
    try {
      // Matches "scope|file|command" with an optional "|pluginId". Group 1 is the scope, 2 the
      // script, 3 the command and 5 the plugin id; group 4 wraps the optional part. For example,
      // "HOST|h.pl|cmd|oracle.sysman.db" gives id "oracle.sysman.db". "HOME|h.pl|cmd" gives a null
      // group 5, and "a|b|c|d|e" gives group 5 "d|e".
      m_discoverLstPattern = new RE("^(.*?)\\|(.*?)\\|(.*?)(\\|(.*?))?$");
    }   
    catch (RESyntaxException re) {
       // A bad pattern fails class initialisation instead of every later parse.
       throw new RuntimeException("Invalid pattern\n" + re.getMessage());
    }
  }

  // instance
  private static DiscoveryEngine m_instance = null;

  // user.home property
  private static final String JAVA_HOME_PROP = "user.home";
  // HOME environment variable
  private static final String ENV_HOME = "HOME";

  // list file of discovery scripts located in the discover directory
  private static final String DISCOVERY_LST = "discover.lst";

  //////////////////Environment variables used by the perl scripts///////////////////////////////////////  
  private final String ENV_CCR_HOME = "CCR_HOME";

  private final String ENV_CCR_JAVA_HOME = "CCR_JAVA_HOME";

  private final String ENV_EMAGENT_PERL_TRACE_DIR = "EMAGENT_PERL_TRACE_DIR";

  private final String ENV_EMAGENT_PERL_TRACE_LEVEL = "EMAGENT_PERL_TRACE_LEVEL";

  private final String ENV_PERL5LIB = "PERL5LIB";

  private final String ENV_SYSTEMROOT = "SYSTEMROOT";

  private final String ENV_USER_ORACLE_HOME = "USER_ORACLE_HOME";

  private final String ENV_AGENT_HOME = "AGENT_HOME";

  private final String ENV_DISCOVERYROOT = "DISC_ROOT";

  private final String ENV_AGENTPROXYHOME = "AGENTPROXYHOME";

  private final String ENV_JDBC_OCI_SWITCH = "JDBC_OCI_SWITCH";

  private final String ENV_ORACLE_HOME = "ORACLE_HOME";  

  private final String ENV_JAVA_HOME = "JAVA_HOME";

  // variables for determining what mode the agent is running as
  private final String ENV_AGENT_MODE = "AGENT_MODE";

  private final String VALUE_AGENT_MODE_OCM = "OCM";

  private final String PERL_EXE = "perl";

  /**
   * Read once at class load. The static block below turns a blank value into null, so Process.exec
   * sees a blank setting the same as an unset one.
   */
  private static String s_strTimeoutValue = UplinkHomeConfig.getInstance().getProperty("ccr.process.timeout");
  private final String EXE_EXT = ".exe";  

  static 
  {
     if (s_strTimeoutValue != null)
     {
       if (s_strTimeoutValue.trim().length() == 0)
       {
         s_strTimeoutValue = null;
       }
     }
  }

  // Not allowed
  private DiscoveryEngine()
  {    
  }

  static Class discoveryEngineClass;

	/**
	 * forName inner method.
	 */
	static Class classForName( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch( ClassNotFoundException e )
		{
			throw new java.lang.NoClassDefFoundError( e.getMessage() );
		}
	}
	///////////////////////////////////////////////////////////
	/**
		<p> 	Execute a discovery script, and return the output
		returned.
		</p>
	*/
	private StringBuffer discover(
        String discoverPath, 
        String script, 
        String[] environment)
      throws DiscoveryCommandException 
	{
		Config        conf = UplinkHomeConfig.getInstance();
		StringBuffer  output = new StringBuffer();

		// script full path
		String scriptFullPath = FileSpec.catfile( new String[] { discoverPath, script } );

    String perlExe = PERL_EXE;

    String os = System.getProperty("os.name");
    // perlBin names the directory; on Windows the interpreter file name also needs the .exe
    // suffix.
    if ( os.startsWith("Windows") )
    {
      perlExe = PERL_EXE + EXE_EXT;
    }

    String perlPath = FileSpec.catfile( new String[] { conf.getProperty( "perlBin" ), perlExe } );

    String[] args;
    String companionAgentHomeDir = FileSpec.catfile( new String[] { Collector.getCCRRoot(), UplinkPath.LIVE_LINK_PATH } );

    // The script receives the live-link directory under the CCR root and the host name as its two
    // arguments.
    args = new String[] { perlPath, scriptFullPath, companionAgentHomeDir, Hostname.getHostname() };

		try
		{
			// log the command being executed, if DEBUG enabled
			if ( s_log.isEnabledFor( Logger.DEBUG ) ) {
				s_log.debug( "Executing discovery using cmd: " );
				String log = "";
				for( int i = 0; i < args.length; i++ ) {
					log += args[ i ] + " ";
				}
				s_log.debug( "  " + log );
			}

			oracle.sysman.ccr.util.Process       child   = null;
 

			// The child runs with only the given environment array and a null working directory,
			// using the timeout from ccr.process.timeout.
			child = oracle.sysman.ccr.util.Process.exec(args, environment, null, s_strTimeoutValue);						

      // Capture the output
      int res = child.waitFor(
          output);

      // A non-zero exit becomes a DiscoveryCommandException whose message carries whatever output
      // was captured.
      if (res != 0)
      {
        throw new DiscoveryCommandException( 

                  "Unable to perform discovery using " + script +
                  " Terminated with " + output.toString());
      }
      
		} catch( InterruptedException ie ) {
			throw new DiscoveryCommandException(  "Error in performing discovery using " + script, ie );
		} 
		catch( IOException ioe ) 
		{
			throw new DiscoveryCommandException(  "Error in performing discovery using " + script , ioe );
		} 

		return output;
	}

	///////////////////////////////////////////////////////////
	/**
		<p>
			Execute the discovery scripts listed in the Map.

       @param myMap the hashmap containing the Plugin Ids and 
              their corresponding discovery scripts
       @param silenceErrors whether errors encountered while discovering
              are to be silenced
       @return the output of the discovery scripts
      </p>
	 */
	public StringBuffer discover(
    HashMap myMap, boolean silenceErrors)
		throws DiscoveryCommandException 
	{
		StringBuffer data = new StringBuffer();
    
    // Create a set of the plugin ids
    Set pluginids = myMap.keySet();

    // The base variables are built once. Each plugin's DISC_ROOT and PERL5LIB are put into the
    // same map and overwrite those of the previous plugin. getCustomEnvVars always sets both keys,
    // so no plugin inherits another's values.
    HashMap enviornment_vars = new HashMap();
    enviornment_vars.putAll(getEnvironmentVars());

    // Go through the set and discover
    for (Iterator i = pluginids.iterator(); i.hasNext(); )
    {
      // Get the plugin id
      String pluginID = (String)i.next();

      // Get the vector of scripts to execute
      Vector v_Scripts = (Vector)myMap.get(pluginID);

      // Get the discoverRoot
      String discoverRoot = getDiscoverPath(pluginID);

      //Get the customVars
      enviornment_vars.putAll(getCustomEnvVars(pluginID));

      // Sized from the map just before filling it; each entry has the form "KEY=value".
      String[] environment_array = new String[enviornment_vars.size()];
      int j = 0;
      Set keys = enviornment_vars.keySet();

      for (Iterator k = keys.iterator(); k.hasNext();)
      {
        String key = (String)k.next();
        String value = (String)enviornment_vars.get(key);
        String variable = key + "=" + value;
        environment_array[j++] = variable;
      }

      if (s_log.isEnabledFor(Logger.DEBUG))
      {
        s_log.debug("Discovery environment array for Plugin Id " 
          + pluginID + " is:");
        for (int index = 0; index < environment_array.length; index++)
        {
          s_log.debug("\t" + environment_array[index]);
        }
      }
      // Go through the vector discovering
      for (int k = 0; k < v_Scripts.size(); k++)
      {
        // Each script fails on its own, so later scripts and plugins still run unless
        // Collector.failOnError makes the error rethrow. Output of successful scripts is appended
        // in order.
        try {
          data.append(discover(discoverRoot, (String)v_Scripts.get(k),
            environment_array).toString());
        } catch (DiscoveryCommandException e)
        {
          // Report the error unless we are to remain silent and are not running under ccr_test unsilenced.
          if ( (!silenceErrors) || (System.getProperty(TargetHomeManager.ccrtest_do_not_silence_anonymous_central_collector) != null))
          {
            if (Collector.failOnError())
            {
              throw e;
            } else
            {
              Collector.logExceptionChainToStderr(e);
            }
          }
        }
      }

    }
    
    return data;

	} // end of method: discover


  /**
   * Builds DISC_ROOT and PERL5LIB for one plugin, starting from the PERL5LIB system property.
   * "ocm" adds only its own discover and scripts directories, and "default" only the default ones.
   * "oracle.sysman.db" adds the defaults, then the "discover" subdirectory of its own discover
   * path. Any other plugin adds the defaults, then its own discover path. With ":" as separator,
   * plugin x gives base + ":" + defDisc + ":" + defScripts + ":" + xDisc.
   */
  private HashMap getCustomEnvVars(String pluginID)
  {

    final String CCR_AGENT = "ocm";
    final String CCR_DEFAULT = "default";
    final String CCR_DB = "oracle.sysman.db";
    final String PERL5LIB_VAR = "PERL5LIB";

    // First grab the initial value of perl5lib
    String perl5lib = System.getProperty(PERL5LIB_VAR);

    // Next grab the discoverRoot
    String discoverRoot = getDiscoverPath(pluginID);

    // Next grab the scriptRoot
    String scriptRoot = getScriptsPath(pluginID);

    // Next grab the default values of the discover and scriptroot
    String defaultDiscoverRoot = getDiscoverPath(CCR_DEFAULT);
    String defaultScriptRoot = getScriptsPath(CCR_DEFAULT);

    // Next grab the path separator
    String pathSep = System.getProperty("path.separator");

    // Append the appropriate discover and script path
    // If we have ocm, we add the plugin's discover and scripts paths
    if (pluginID.equals(CCR_AGENT))
    {
      perl5lib += pathSep + discoverRoot + pathSep + scriptRoot;
    }
    // Else, we are using the default discover and default scripts paths
    else if (pluginID.equals(CCR_DEFAULT))
    {
      perl5lib += pathSep + defaultDiscoverRoot + pathSep + defaultScriptRoot;
    }
    // But, if we are requiring DB discovery, then we should append the 
    // discover subdirectory of the plugin's discover path at the end...
    else if (pluginID.equals(CCR_DB))
    {
      String fileSep = System.getProperty("file.separator");
      perl5lib += pathSep + defaultDiscoverRoot + pathSep + defaultScriptRoot +
        pathSep + discoverRoot + fileSep + "discover";
    }
    // Else, we just have pathOfNewPlugins
    else
    {
      perl5lib += pathSep + defaultDiscoverRoot + pathSep + defaultScriptRoot +
        pathSep + discoverRoot;
    }

    // Now we add the environment variables to our hashmap
    HashMap myMap = new HashMap();

    myMap.put("DISC_ROOT", discoverRoot);
    myMap.put("PERL5LIB", perl5lib);

    return myMap;
  }

  private String getDiscoverPath(String pluginID)
  {
    return FileSpec.catfile(new String[] { Collector.getCCRRoot(),
              UplinkPath.getDiscoverPath(pluginID) });
  }

  private String getScriptsPath(String pluginID)
  {
    return FileSpec.catfile(new String[] { Collector.getCCRRoot(),
              UplinkPath.getScriptsPath(pluginID) });
  }

  /**
   * Reads discover.lst and returns a map from plugin id to a Vector of script names, kept in file
   * order. A missing file yields an empty map. Other read errors are printed, and the entries read
   * so far are returned.
   */
  HashMap getDiscoveryScripts(DiscoveryScriptsFilter pRequestType)
  {
    File lstFile = new File(
                       FileSpec.catfile( new String[] {Collector.getCCRRoot(),
                                                       UplinkPath.DISCOVER_PATH,
                                                       DISCOVERY_LST}));
    HashMap myMap = new HashMap();
    BufferedReader inputReader = null;

    try
    {
      FileReader reader = null;
      reader = new FileReader( lstFile );
      inputReader = new BufferedReader( reader );

      String line          = null;
      String scopeType     = null;
      String discoveryFile = null;
      String command       = null;
      String pluginId      = null;

      // Go through each line in the lst file.  It is to get:
      // 1) Plugin Id
      // 2) Script name
      while((line  = inputReader.readLine()) != null)
      {
        // A "#" in the first column skips the whole line. A later "#" truncates the line, so a
        // line that is only an indented comment trims to empty and is skipped.
        int commentPos  = line.indexOf  ('#');
        if (commentPos > 0)
        {
          line = line.substring(0, commentPos);
        }
        else if (commentPos == 0)
        {
          continue;
        }

        line = line.trim();

        if( line.length() == 0 )
          continue;

        // Lines without at least three "|"-separated fields are ignored without any message.
        if( m_discoverLstPattern.match(line) == false )
          continue;

        scopeType     = m_discoverLstPattern.getParen(1); 
        discoveryFile = m_discoverLstPattern.getParen(2); 
        command       = m_discoverLstPattern.getParen(3); 
        pluginId      = m_discoverLstPattern.getParen(5); 
        boolean isOCM = false;

        // HOST and LIVELINK entries are host-scoped; every other scope counts as per-home.
        if( scopeType.equals( "HOST" ) || scopeType.equals( "LIVELINK" ) )
        {
            isOCM = true;
        }
        if (((isOCM) && (pRequestType.equals(DiscoveryScriptsFilter.PER_HOME))) ||
	         (!(isOCM) && (pRequestType.equals(DiscoveryScriptsFilter.PER_HOST))))
        {
          continue;
        }

         // Figure out the plugin id
         if ((pluginId == null) || (pluginId.length() == 0))
         {
           pluginId = "ocm";
         }
         // Check if the hash map exists.  If it does, add to the existing discovery files
         if (myMap.containsKey(pluginId))
         {
           Vector v_ExisitingDiscoveries = (Vector)myMap.get(pluginId);
           v_ExisitingDiscoveries.add(discoveryFile);
         }
         // If the hash map does not exist, add the new entry to the map
         else
         {
           Vector v_ExisitingDiscoveries = new Vector();
           v_ExisitingDiscoveries.add(discoveryFile);
           myMap.put(pluginId,v_ExisitingDiscoveries);
         }

      } // end of while ((line = inputReader.readLine()) != null)

      // The reader is closed again in finally; closing a BufferedReader a second time has no
      // effect.
      inputReader.close();
   
    }catch (FileNotFoundException e)
    {
       //Ignore
    }
    catch( IOException ie )
    {
    	ie.printStackTrace();
    }
    finally
    {
    	try
    	{
	      if( inputReader != null )
	      {
          	inputReader.close();
	      }
    	}
    	catch( IOException ie )
    	{
    		ie.printStackTrace();
    	}
    }

    return myMap;
  } // end of method: getDiscoveryScripts

  private HashMap getEnvironmentVars()
  {
    HashMap myMap = new HashMap();

    // Pass on the collector environment set as System properties.
    for( int i = 0; i < m_collector_env_vars.length; i++ )
    {
      // The value is null when the property is unset; HashMap accepts null values.
      myMap.put(m_collector_env_vars[ i ], 
      System.getProperty( m_collector_env_vars[ i ] ) );
    }

    // Fills the same map with target-home properties.
    TargetHomeManager.getTargetHomeSystemProps(myMap);

    // determine what mode the agent is running in
    myMap.put(ENV_AGENT_MODE, VALUE_AGENT_MODE_OCM );

    // USER_ORACLE_HOME may not be specified
    String strTemp = null;

    strTemp = System.getProperty( ENV_USER_ORACLE_HOME );
    
    if ( strTemp != null )
    {
      myMap.put(ENV_USER_ORACLE_HOME, strTemp );
    }

    //Set to the trace dir for this agent

    myMap.put(ENV_EMAGENT_PERL_TRACE_DIR, FileSpec.catfile( new String[] {AgentConfig.getRootStateDir(), UplinkPath.LOG_PATH} ));
    
    //Pass along SYSTEMROOT if set
    strTemp = System.getProperty( ENV_SYSTEMROOT );
      
    if ( strTemp != null && strTemp.length() > 0)
    {
      myMap.put(ENV_SYSTEMROOT, strTemp);
    }          

    //Pass along HOME environment variable    
    strTemp = System.getProperty(JAVA_HOME_PROP);
    if (strTemp != null ) {
      myMap.put( ENV_HOME, strTemp );
    }

    //Pass along EMAGENT_PERL_TRACE_LEVEL
    strTemp = System.getProperty( ENV_EMAGENT_PERL_TRACE_LEVEL );
    
    if ( strTemp != null )
    {
      myMap.put( ENV_EMAGENT_PERL_TRACE_LEVEL, strTemp );
    }

    // Set the SHLIB_VAR variable
    strTemp = System.getProperty("SHLIB_VAR");
    if (strTemp != null) {
      StringTokenizer st = new StringTokenizer(strTemp, "=");
      String key = null;
      String value = null;

      if (st.countTokens() >= 2)
      {
        key = st.nextToken();
        value = st.nextToken();
      }
      myMap.put(key, value);
    }

    // Scripts always receive AGENT_HOME as "0".
    myMap.put(ENV_AGENT_HOME, "0");
    
    //Pass along ENV_AGENTPROXYHOME environment variable for scripts    
    strTemp = System.getProperty(ENV_AGENTPROXYHOME);
    if ( strTemp != null && strTemp.length() > 0)
    {
      myMap.put(ENV_AGENTPROXYHOME, strTemp);
    }
    
    //Pass along ENV_JDBC_OCI_SWITCH environment variable for scripts    
    strTemp = System.getProperty(ENV_JDBC_OCI_SWITCH);
    if ( strTemp != null && strTemp.length() > 0)
    {
      myMap.put(ENV_JDBC_OCI_SWITCH, strTemp);
    }
    
    return myMap;
  } // end of method: getEnvironmentVars

  /**
   * Method used to get the instance
   */
  public static DiscoveryEngine getInstance()
  {
    // Created lazily. Creation is locked on the DiscoveryEngine class object, and the null check
    // is repeated inside the lock so only one instance is made.
    if (m_instance == null)
    {
      // double-checked creation of the single instance
      synchronized( discoveryEngineClass != null ? 
                    discoveryEngineClass :
                    (discoveryEngineClass = classForName( "oracle.sysman.ccr.collector.targets.DiscoveryEngine")))
      {
        if (m_instance == null)
        {
          m_instance = new DiscoveryEngine();
        } // end of inner if (m_instance == null)
      } // end of synchronized block
    } // end of outer if (m_instance == null)

    return m_instance;
  } // end of method: getInstance

	///////////////////////////////////////////////////////////
	/** <p>
			Runs per-host and per-home discovery and prints the output.
			</p>
	 */
	public static final void main( String[] args )
	{
		DiscoveryEngine engine = DiscoveryEngine.getInstance();

		try
		{
			// Host-scoped scripts run first, then per-home ones. An exception thrown during the
			// host pass skips the home pass.
			HashMap myMap = engine.getDiscoveryScripts(DiscoveryScriptsFilter.PER_HOST);

			StringBuffer data = engine.discover(myMap, false);

			System.out.println( data.toString() );

  		myMap = engine.getDiscoveryScripts(DiscoveryScriptsFilter.PER_HOME);

  		data = engine.discover(myMap, false);

			System.out.println( data.toString() );

		}
		catch( DiscoveryCommandException dce )
		{
      // Prints each message in the cause chain, following causes only through CCRException links.
      Throwable cause = dce;
      while (cause != null)
      {
        System.err.println(cause.getMessage());
        if (cause instanceof CCRException)
        {  
          cause = ((CCRException) cause).getCause();
        }
        else
        {
          cause = null;
        }
      }
		}
	}
} // end of class DiscoveryEngine
