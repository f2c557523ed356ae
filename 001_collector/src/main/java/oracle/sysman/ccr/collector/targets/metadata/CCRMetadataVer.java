package oracle.sysman.ccr.collector.targets.metadata;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * This class reads and stores the metadataver and pluginver version from the ocm_midtier.ver 
 * file, or from the agent's protocol.ini
 */
public class CCRMetadataVer
{
  private static final String OMS_VER_FILE = "ocm_midtier.ver";  
  private static final String PROTOCOL_INI_FILE = "protocol.ini";

  /**
   * Filled once per JVM by whichever reader runs first and never refreshed. Null means not loaded
   * yet.
   */
  private static volatile HashMap m_versions = null;
  
  // Pre-defined names to use for version types for both omsver and plugin version
  private static final String OMS = "OMS_VERSION";
  private static final String PLUGIN = "PLUGIN_";
  
  private static final String OMSVER_QUALIFIER = "omsver";    
 
  /**
   * Reads the file if needed and gets the OMS_VERSION for this instance of
   * metadata.
   * @return 
   * @throws RuntimeException
   */
  public static String getMetadataVer() throws RuntimeException
  {   
      readVersionInfo();
      
      return (String)m_versions.get(OMS);
  }
 
  /**
   * Reads the file if needed and gets the version of the given plugin,
   * falling back to the OMS_VERSION.
   * @return 
   * @throws RuntimeException
   */
  public static String getPluginVer(String attrPluginName) throws RuntimeException
  {   
      readVersionInfo();
      
      // For example, plugin "db" is looked up as "PLUGIN_DB".
      String keyStr = PLUGIN + attrPluginName.toUpperCase();
      // get the plugin name for this instance and if it doesn't exist
      // then use the default value for OMS_VERSION
      String retPlugin = (String)m_versions.get(keyStr);
      
      // Falls back to OMS_VERSION when no entry for the plugin was loaded.
      if (retPlugin==null)
        retPlugin = (String)m_versions.get(OMS);

      return retPlugin;
  }

  /**
   * The method could throw a runtime exception indicating that the file is not
   * accessible.
   * @throws RuntimeException
   */     
  private static void readOcmMidTierVer() throws RuntimeException
  {
      // This fast path skips locking once loaded. The check is repeated under the lock so only one
      // thread reads the file.
      if (m_versions!=null)
        return;
        
    synchronized (CCRMetadataVer.class)
    {
      if (m_versions!=null)
        return;
        
      String fileName = FileSpec.catfile(new String[]{Collector.getCCRRoot(), UplinkPath.METADATA_PATH, OMS_VER_FILE});        

      FileInputStream fis = null;
      BufferedReader in = null;

      try
      {
          fis = new FileInputStream(fileName);
          in = new BufferedReader(new InputStreamReader(fis));
          String line = in.readLine();
          // Only the first line is used. An empty file stores null, so getMetadataVer returns
          // null.
          HashMap versions = new HashMap(); 
          versions.put(OMS, line); 
          m_versions = versions;
          in.close();
      }
      catch (IOException ioe)
      {
         // The map stays null on failure, so the next call tries the file again.
         throw new RuntimeException("Unable to read file: " + fileName);
      } 
      finally
      {
         if (fis != null)
         {
           try { fis.close(); } catch (IOException e) { }
         }
      }
    } // end synchronized
  }
  
  /**
   * The method could throw a runtime exception indicating that the file is not accessible.
   * @throws RuntimeException
   */     
  private static void readProtocolIni() throws RuntimeException
  {
      if (m_versions!=null)
        return;
                
    synchronized (CCRMetadataVer.class)
    {
      if (m_versions!=null)
          return;
              
      String fileName = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(), UplinkPath.AGENT_EMD_PATH, PROTOCOL_INI_FILE});        
  
      FileInputStream fis = null;
      Properties p = null;
  
      try
      {
              fis = new FileInputStream(fileName);
              p = new Properties();
              p.load(fis);
              String key = null;
              String val = null;
              m_versions = new HashMap(); 
              Enumeration e = p.propertyNames();
              
              while(e.hasMoreElements())
              {
                  key = (String)e.nextElement(); 
                  val = p.getProperty(key);
                  
                  // Keys are copied unchanged, so plugin entries must be written as
                  // PLUGIN_<UPPERCASE NAME> for getPluginVer to find them.
                  if (key!=null && val!=null)
                    m_versions.put(key,val);
              }
      }
      catch (IOException ioe)
      {
        // If the protocol file can't be read, fall back to the omsver qualifier for the version.
        CommandQualifier cq = Collector.getQualifier(OMSVER_QUALIFIER);
        
        // Without the omsver qualifier there is no version source, so the read fails.
        if(null == cq)
        {
          throw new RuntimeException("Unable to read file: " + fileName);
        }
        else
        {
          m_versions = new HashMap(); 
          m_versions.put(OMS, cq.getQualifierValue());        
        }
      } 
      finally
      {
        if (fis != null)
        {
          try { fis.close(); } catch (IOException e) { }
        }
      }
    } // end synchronized
  }
   
  /**
   * Both getters load through here, so this decides which file supplies the cached versions: the
   * agent's protocol.ini when a grid agent runs the collector (on_target), else ocm_midtier.ver.
   */
  private static void readVersionInfo() throws RuntimeException
  {
      if (Collector.isRemoteGridAgentMode())
        readProtocolIni();
      else
        readOcmMidTierVer();
  }
}
