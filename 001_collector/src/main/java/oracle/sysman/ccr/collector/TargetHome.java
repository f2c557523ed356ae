/*
 * Wraps a DsfTargetHome together with the TargetHomeManager that created it, and passes most
 * queries straight to the wrapped home. The static populateTargetHomes builds the working list of
 * homes. It starts from the owned homes that carry an OCM component, drops Fusion Middleware homes
 * that lack their own collector, adds one "utils" home per Middleware parent directory, and adds
 * the CCR root as a standalone home when it was not found. setemCCRenvSystemProps rewrites the
 * process-wide system properties for one home and returns the values it replaced. It loads keys
 * from a collector's emCCRenv file, sets ORACLE_HOME and LL_ORACLE_HOME, and derives BEA_HOME and
 * WL_HOME from the Middleware layout.
 */
package oracle.sysman.ccr.collector;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.dsf.Dsf;
import oracle.sysman.ccr.dsf.DsfInitializationException;
import oracle.sysman.ccr.dsf.DsfTargetHome;
import oracle.sysman.ccr.dsf.OCMCollector;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

public class TargetHome
{
  private static final String FS = File.separator;
  private TargetHomeManager mTargetHomeMan;
  private DsfTargetHome mDsfTargetHome;
  
  private static final String BEA_HOME_ENV_VAR = "BEA_HOME";
  private static final String WL_HOME_ENV_VAR = "WL_HOME";
  
  /**
   * Relative path inventory/ContentsXML/comps.xml, resolved under each stack home when searching
   * for a WebLogic Server install.
   */
  private static final String COMPS_FILE = new StringBuffer("inventory").append(FS).append("ContentsXML").append(FS).append("comps.xml").toString();

  private static Logger mLog = Logger.getInstance(TargetHome.class);
  
  /**
   * populateTargetHomes wraps each DsfTargetHome it keeps through this constructor.
   */
  TargetHome(DsfTargetHome targetHome, TargetHomeManager targetHomeMan)
  {
    mDsfTargetHome = targetHome;
    mTargetHomeMan = targetHomeMan;
  }

  public boolean canCollectorConfigurationBeDetermined()
  {
    return mDsfTargetHome.canCollectorConfigurationBeDetermined();
  }

  public File determineIfFMWDir()
    throws DsfInitializationException
  {
    return mDsfTargetHome.determineIfFMWDir();
  }
  
  /**
   * Elements must be TargetHome instances, scanned in list order. The location match is an exact
   * String.equals, with no path normalisation. Returns the first non-null collector found for cch,
   * or null when no home matches.
   */
  public static OCMCollector getCollectorByRootAndCch(List targetHomes, String rootHome, String cch)
  {
    OCMCollector collector = null;
    for (int i = 0; i < targetHomes.size(); i++)
    {
      DsfTargetHome targetHome = ((TargetHome)targetHomes.get(i)).getDsfTargetHome();
      if ((targetHome.canCollectorConfigurationBeDetermined()) && (targetHome.getLocation().equals(rootHome)))
      {
        collector = targetHome.getCollectorWithConfigHome(cch);
        if (collector != null) {
          return collector;
        }
      }
    }
    return collector;
  }
  
  public OCMCollector getCollectorWithConfigHome(String ora_cch)
  {
    return mDsfTargetHome.getCollectorWithConfigHome(ora_cch);
  }

  public List getCollectors()
  {
    return mDsfTargetHome.getCollectors();
  }

  public static List getDisconnectedCollectors(List targetHomes)
  {
    List dsfTargetHomes = new ArrayList();
    TargetHome targetHome;
    // The loop's update clause runs after each next(), so every wrapper is unwrapped in order; an
    // empty input passes an empty list on.
    for (Iterator i = targetHomes.iterator(); i.hasNext(); dsfTargetHomes.add(targetHome.getDsfTargetHome())) {
      targetHome = (TargetHome)i.next();
    }
    return DsfTargetHome.getDisconnectedCollectors(dsfTargetHomes);
  }
  
  public DsfTargetHome getDsfTargetHome()
  {
    return mDsfTargetHome;
  }

  public String getLocation()
  {
    return mDsfTargetHome.getLocation();
  }

  public String getName(){
    return mDsfTargetHome.getName();
  }
  public static List getUnauthenticatedCollectors(List targetHomes)
  {
    List dsfTargetHomes = new ArrayList();
    TargetHome targetHome;
    for (Iterator i = targetHomes.iterator(); i.hasNext(); dsfTargetHomes.add(targetHome.getDsfTargetHome())) {
      targetHome = (TargetHome)i.next();
    }
    return DsfTargetHome.getUnauthenticatedCollectors(dsfTargetHomes);
  }

  /**
   * Reuses the list-based static query by wrapping this single home in a one-element list; the two
   * methods below do the same.
   */
  public boolean hasDisconnectedCollector()
  {
    List targetHomes = new ArrayList();
    targetHomes.add(mDsfTargetHome);
    return !DsfTargetHome.getDisconnectedCollectors(targetHomes).isEmpty();
  }

  public boolean hasUnauthenticatedCollector()
  {
    List targetHomes = new ArrayList();
    targetHomes.add(mDsfTargetHome);
    return !DsfTargetHome.getUnauthenticatedCollectors(targetHomes).isEmpty();
  }

  public boolean hasUnknownCollector()
  {
    List targetHomes = new ArrayList();
    targetHomes.add(mDsfTargetHome);
    return !DsfTargetHome.getTargetHomesWithUnknownCollectors(targetHomes).isEmpty();
  }

  public boolean isCollectorSetup()
  {
    return mDsfTargetHome.isCollectorSetup();
  }

  public boolean isComponentOfThisName(String compName)
  {
    return mDsfTargetHome.isComponentOfThisName(compName);
  }
  
  /**
   * In GC mode this returns an empty list. Otherwise the result is never empty, because the CCR
   * root is added when no home matches it.
   */
  public static List populateTargetHomes(Dsf dsf, TargetHomeManager targetHomeMan)
    throws DsfInitializationException, IOException, CCRException
  {
   
    if(UplinkPath.isGCMode())
      return new ArrayList();

    List targetHomes = null;

      // A non-central collector that is forced not to be an anonymous central collector starts
      // from an empty list. The scan then finds nothing, and the result holds only the CCR root as
      // "Standalone Collector".
      if ((!targetHomeMan.isCentralCollector()) && (targetHomeMan.isForcedNotToBeAnonymousCentralCollector())) {
        targetHomes = new ArrayList();
      } else {
        targetHomes = dsf.getOwnedTargetHomesWithOCMComponent();
      }
      
      String ccrRoot = Collector.getCCRRoot();
      // The CCR root's parent is registered up front, so a Middleware home whose parent is that
      // same directory adds no extra utils home. For example, with a root of /a/b/ccr, any FMW
      // directory under /a/b is skipped.
      File rootParent = new File(ccrRoot).getParentFile();
      
      boolean ccrRootIdentified = false;
      HashMap fmwTargets = new HashMap();
      List detectedFmwHomes = new ArrayList();
      List discardedTargetHomes = new ArrayList();
      if (rootParent != null) {
        fmwTargets.put(rootParent.getAbsolutePath(), rootParent);
      }
      for (Iterator i = targetHomes.iterator(); i.hasNext(); ) {
        DsfTargetHome targetHome = (DsfTargetHome)i.next();
       
            File fmwHome = targetHome.determineIfFMWDir();
            if (fmwHome != null)
            {
                  // Removal is deferred to after the loop, because removing through the list while
                  // iterating it would break the iterator.
                  if ((!targetHome.isFmwComponentWithItsOwnCollector()) && (!ccrRoot.equals(targetHome.getLocation()))) 
                 discardedTargetHomes.add(targetHome);
             
                File parentHome = fmwHome.getParentFile();
                
              // Keys are absolute parent paths, so each parent directory yields at most one utils
              // home even when several homes share it.
              if ((parentHome != null) && (!fmwTargets.containsKey(parentHome.getAbsolutePath()))) {
                  File utilsDir = new File(parentHome.getAbsolutePath() + FS + "utils");
                 
                // When utils is missing, the parent is only logged and not recorded, so each later
                // home with the same parent logs the error again.
                if (utilsDir.exists())
                   {
                    DsfTargetHome fmw = dsf.createTargetHome(utilsDir.getAbsolutePath(),"Fusion Middleware Home");
                   detectedFmwHomes.add(fmw);
                    fmwTargets.put(parentHome.getAbsolutePath(), parentHome);
                   }
                  else
                    mLog.error(CollectorMsgID.FMW_HOME_COLLECTOR_NOT_FOUND);
                }
            }
            // Exact string comparison against the CCR root path, as in the discard check above.
            if (ccrRoot.equals(targetHome.getLocation()))
              ccrRootIdentified = true;
          }

      if (!ccrRootIdentified) {
        targetHomes.add(dsf.createTargetHome(ccrRoot, "Standalone Collector"));
      }
      
      // Discarded homes are removed only after the detected utils homes have been appended.
      targetHomes.addAll(detectedFmwHomes);//treat the homes detected as the utils directory as part of the targethome list
      
      targetHomes.removeAll(discardedTargetHomes);
      List retList = new ArrayList();
      for (Iterator ittargetHomes = targetHomes.iterator(); ittargetHomes.hasNext(); ) {
        DsfTargetHome targetHome = (DsfTargetHome)ittargetHomes.next();
        retList.add(new TargetHome(targetHome, targetHomeMan));
    }

    return retList;
  }

  /**
   * Returns quietly when there is no collector, no config home, or no emCCRenv file, and leaves
   * the properties as the caller's clearing left them.
   */
  private void readAndSetemCCRenvSystemProps(OCMCollector coll)
  {
    if ((coll == null) || (coll.getConfigHome() == null)) {
      return;
    }

    // Builds the path <configHome>/config/emCCRenv, which is read in java.util.Properties
    // key=value format.
    File envFile = new File(FileSpec.catfile(new String[] { coll.getConfigHome(), "config", "emCCRenv" }));
    if (!envFile.exists()) {
      return;
    }

    Properties p = new Properties();
    FileInputStream fis = null;
    try
    {
      fis = new FileInputStream(envFile);
      p.load(fis);

      Iterator iter = p.keySet().iterator(); while (iter.hasNext()) {
          String key = (String)iter.next();
          String value = p.getProperty(key).trim();
          // Keys whose values are blank after trimming are skipped, so they stay cleared instead
          // of being set to an empty string.
          if (!p.getProperty(key).trim().equals(""))
          {
            boolean foundKey = false;
            // Only keys listed in TargetHomeManager.mTargetHomeEnvVars become system properties;
            // any other key in the file is ignored.
            for (int i = 0; i < TargetHomeManager.mTargetHomeEnvVars.length; i++) {
              if (key.equals(TargetHomeManager.mTargetHomeEnvVars[i])) {
                foundKey = true;
              }
            }
            if (foundKey)
              System.setProperty(key, value);
          }
        }
      }
    catch (FileNotFoundException e)
    {
      // Read failures surface as unchecked exceptions, while a failure to close the stream in the
      // finally block is swallowed.
      throw new RuntimeException("Could not find emCCREnv: " + e.getMessage());
    }
    catch (IOException e)
    {
      throw new RuntimeException("Could not find emCCREnv: " + e.getMessage()); } finally {
      try { if (fis != null)
          fis.close();  }
      catch (IOException ex) {
      }
    }
  }

  /**
   * A null ora_cch means no collector, so emCCRenv is skipped, but the home-derived properties are
   * still set.
   */
  public HashMap setemCCRenvSystemProps(String orarootEnvVar, String ora_cch) throws CCRException
  {
    OCMCollector coll = null;
    if (ora_cch != null) {
      coll = getDsfTargetHome().getCollectorWithConfigHome(ora_cch);
    }

    return setemCCRenvSystemProps(coll);
  }

  public HashMap setemCCRenvSystemProps(OCMCollector coll)
    throws CCRException
  {
    // Current values must be captured before they are cleared, because the returned map is the
    // only record of what was replaced.
    HashMap oldEnv = new HashMap();
    TargetHomeManager.getemCCRenvSystemProps(oldEnv);
    TargetHomeManager.clearemCCRenvSystemProps();

    readAndSetemCCRenvSystemProps(coll);

    // Set after emCCRenv is applied, so the home's location takes precedence over any ORACLE_HOME
    // the file supplied.
    System.setProperty("ORACLE_HOME", mDsfTargetHome.getLocation());
    System.setProperty("LL_ORACLE_HOME", mDsfTargetHome.getLocation());

    // BEA_HOME is derived only when it is still unset, for example when emCCRenv did not provide
    // it; WL_HOME is then searched under it.
    if (System.getProperty(BEA_HOME_ENV_VAR) == null) {
      try
      {
        File fmwHome = mDsfTargetHome.determineIfFMWDir();
        
        if (fmwHome != null)
        { 
          // BEA_HOME is the parent of the Middleware directory. For example, /opt/mw/oracle_common
          // gives /opt/mw, and every subdirectory of /opt/mw is checked as a stack home.
          String beaHome = fmwHome.getParent();
          System.setProperty(BEA_HOME_ENV_VAR, beaHome);
          File tmpFile = new File(beaHome);
          if ((tmpFile.isDirectory()) && (tmpFile.listFiles().length > 0))
          { 
            File[] stackHomes = tmpFile.listFiles();
            BufferedReader in = null;
            // the first stack home whose inventory lists WebLogic Server becomes WL_HOME
            for (int i = 0; i < stackHomes.length; i++)
            { 
              if (stackHomes[i].isDirectory())
              {
                
                File compsFile = new File(stackHomes[i].getPath() + FS + COMPS_FILE);
                
                
                if (compsFile.exists())
                {
                  DataInputStream din = null;
                  try
                  {
                    // Any exception while reading one comps.xml is swallowed, so an unreadable
                    // inventory just moves the search on to the next stack home.
                    din = new DataInputStream(new FileInputStream(compsFile));
                    in = new BufferedReader(new InputStreamReader(din));
                    String line = null;
                    boolean foundTlList = false;
                    // Scanning stops at EOF or at the first line ending with </TL_LIST>. Only
                    // lines after a line ending with <TL_LIST> are tested for the WebLogic
                    // component.
                    while (((line = in.readLine()) != null) && (!line.endsWith("</TL_LIST>")))
                    {
                      if (!foundTlList)
                      {
                        if (line.endsWith("<TL_LIST>"))
                          foundTlList = true;
                      } else {
                        // A COMP tag anywhere on the line, including column 0, is counted.
                        if (line.indexOf("<COMP NAME=\"WebLogic Server\"") >= 0)
                        {
                          // Returns at once, and the finally block closes the stream first; the
                          // remaining stack homes are not examined.
                          System.setProperty("WL_HOME", stackHomes[i].getPath());
                          return oldEnv;
                        }
                      }
                    }
                  }
                  catch (Exception e)
                  {
                  }
                  finally
                  {
                    try
                    {
                      if (din != null)
                        din.close();  } catch (IOException ex) {
                    }
                  } } 
              }
             
            }
          } 
        }
      } 
      catch (DsfInitializationException e)
      {
        // Failures to determine the Middleware directory reach callers as a CCRException.
        throw new CCRException("Internal Error", e);
      }
    }
    
    // Reached when BEA_HOME was already set or no stack home lists WebLogic Server, so BEA_HOME
    // may be set while WL_HOME is not.
    return oldEnv;
  }
  
  public String toString() {
    // The text form is exactly that of the wrapped DsfTargetHome.
    return mDsfTargetHome.toString();
  }
}
