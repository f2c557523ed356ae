/*
 * Tracks the Oracle homes this collector may collect for, and whether this collector is designated
 * as central or anonymous. createTargetHomeManager opens a Dsf session, and
 * DestroyTargetHomeManager ends it. populateTargetHomes fills the home list and the designation
 * flags; most later calls need it to have run first. processOtherTargetHomesToBeDiscovered walks
 * that list and hands selected homes to a caller's visitor, passing context through JVM system
 * properties that are set around each visit and removed afterwards. Designation changes go to
 * TargetCollectorManager only while the Dsf session is operational.
 */
package oracle.sysman.ccr.collector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.dsf.CentralProps;
import oracle.sysman.ccr.dsf.Dsf;
import oracle.sysman.ccr.dsf.DsfConfigHomeNotFoundException;
import oracle.sysman.ccr.dsf.DsfInitializationException;
import oracle.sysman.ccr.dsf.OCMCollector;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

public class TargetHomeManager
{
  /**
   * Names of the system properties that are captured, cleared and restored around a visit to a
   * target home. When captured, LL_ORACLE_HOME takes its value from the ORACLE_HOME property, not
   * from a property of its own name.
   */
  public static final String[] mTargetHomeEnvVars = new String[]{ "CLUSTER_NAME",
                                       "CRS_HOME",
                                       "LD_PRELOAD",
                                       "TZ",
                                       "ORACLE_HOME",
                                       "LL_ORACLE_HOME",
                                       "ORACLE_CONFIG_HOME",
                                       "ORAINST_LOC",
                                       "TNS_ADMIN",
                                       "IAS_CONFIG_HOME",
                                       "WL_HOME",
                                       "BEA_HOME",
                                       "ORACLE_INSTANCE" 
                                     };
  public static final String cchAttribute = "CCR_CONFIG_HOME";
  public static final String locationAttribute = "LOCATION";
  public static final String targetHomesBeginTag = "<TargetHomes>";
  public static final String targetHomesEndTag = "</TargetHomes>";
  public static final String targetHomeTag = "TargetHome";
  public static final String targetHomeEndTag = "</TargetHome>";
  /**
   * Property set to "true" only while processOtherTargetHomesToBeDiscovered runs, so that
   * getTargetHomeSystemProps can tell a visit is in progress.
   */
  public static final String ccrDesignatedCollectorIsCollectingOtherHomes = 
    "CCR_DESIGNATED_COLLECTOR_IS_COLLECTING_OTHER_HOMES";
  /**
   * Property holding the config home of the home or collector being visited; it is removed again
   * in the finally block of processOtherTargetHomesToBeDiscovered.
   */
  public static final String ccrCentralPropertiesCCHForCollectorInOH = 
    "CCR_CENTRAL_PROPERTIES_CCH_FOR_COLLECTOR_IN_OH";
  /**
   * Set to "TRUE" by determineCentralDesignations when this collector is central, so other code
   * can read it as a system property.
   */
  public static final String CCR_I_AM_CENTRAL_COLLECTOR = "CCR_I_AM_CENTRAL_COLLECTOR";
  private Dsf mDsf;
  /**
   * List of TargetHome objects; it stays null until populateTargetHomes runs, so getTargetHome and
   * the home-walking methods need that call first.
   */
  private List mTargetHomes;
  private TargetCollectorManager mTargetCollectorMan;
  /**
   * Map from a home's plain location, without the "ccr" suffix, to its TargetHome; it is built by
   * prepareForCollection.
   */
  private HashMap mTargetLocationToTargetHome;
  /**
   * Both designation flags are set only by determineCentralDesignations and stay false in GC mode.
   */
  private boolean mIsAnonymousCollector;
  private boolean mIsCentralCollector;
  private static MessageBundle mMessageBundle = 
    MessageBundle.getInstance("oracle.sysman.ccr.collector.Collector");
  private static final String FS = File.separator;
  /**
   * The Class passed to the logger is cached in targetHomeManagerClass and is loaded through
   * loadClass the first time.
   */
  private static Logger mLog = Logger.getInstance(
      TargetHomeManager.targetHomeManagerClass == null
      ? (TargetHomeManager.targetHomeManagerClass = 
           loadClass("oracle.sysman.ccr.collector.TargetHomeManager"))
      : TargetHomeManager.targetHomeManagerClass);
  public static String ccrtest_do_not_silence_anonymous_central_collector = 
    "ccrtest_do_not_silence_anonymous_central_collector";

  /**
   * Private, so instances come only from createTargetHomeManager, which also sets mDsf and
   * mTargetCollectorMan.
   */
  private TargetHomeManager()
  {
  };

  /**
   * Ends the Dsf session that createTargetHomeManager began; thm must not be null.
   */
  public static void DestroyTargetHomeManager( TargetHomeManager thm ) 
    throws DsfInitializationException
  {
    thm.mDsf.endSession();
  };

  /**
   * Unless bQuick is set, applies the home's environment properties for the visit. The map
   * returned by setemCCRenvSystemProps is then written back through resetemCCRenvSystemProps. The
   * reset sits in finally, so an exception from the visitor still restores the properties. In
   * quick mode no properties are touched.
   */
  private void callCollectionVisitor(TargetHomeManager.ITargetHomeCollectionVisitor visitor, TargetHome th, 
                                     OCMCollector defC, boolean bQuick) 
    throws CCRException
  {
    HashMap envVars = null;
    if (!bQuick)
    {
      envVars = th.setemCCRenvSystemProps(defC);
    };
    try
    {
      visitor.processTargetHomeDiscovery(th, 
                                         defC);
    }
    finally
    {
      if (!bQuick)
      {
        resetemCCRenvSystemProps(envVars);
      };
    };
  };

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the static logger
   * initializer needs no try block.
   */
  static Class loadClass(String className)
  {
    Class clazz = null;
    try
    {
      clazz = Class.forName(className);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new NoClassDefFoundError(cnfe.getMessage());
    };
    return clazz;
  };

  /**
   * Removes every property named in mTargetHomeEnvVars, including LL_ORACLE_HOME.
   */
  public static void clearemCCRenvSystemProps()
  {
    for (int inx = 0; inx < mTargetHomeEnvVars.length; inx++)
    {
      System.getProperties().remove(mTargetHomeEnvVars[inx]);
    };
  };

  // Creates <location>/ccr/state through a helper script so that it gets the owner of its parent.
  private void createStateDir(String location)
  {
    File ccrState = 
        new File(location + FS + "ccr" + FS + "state");
    // An existing state directory is left as it is, and no script runs.
    if (ccrState.exists())
    {
      return;
    };
    String makeDirSameOwner = System.getProperty("os.name").startsWith("Windows") 
                       ? "makeDirSameOwner.vbs"
                       : "makeDirSameOwner.sh";
    // The helper script is run as <CCR_HOME>/bin/<script> <location>/ccr state, so it creates
    // "state" inside the home's ccr directory.
    String[] cmd = 
    { 
      FileSpec.catfile(new String[]{ System.getProperty("CCR_HOME"), 
                                     "bin", 
                                     makeDirSameOwner}), 
      ( ccrState.getParentFile()).getAbsolutePath(), 
      "state"
    };
    StringBuffer stderr = new StringBuffer();
    try
    {
      oracle.sysman.ccr.util.Process p = oracle.sysman.ccr.util.Process.exec(cmd, null, null, "10");
      int exitValue = p.waitFor(stderr);
      // Only exit value 0 counts as success; otherwise the script's stderr is logged, wrapped in
      // an IOException.
      if (exitValue == 0)
      {
        return;
      };
      mLog.error( CollectorMsgID.DB_INSTRUMENTATION_DIR_CREATION_ERROR, 
                  new IOException(stderr.toString()));
    }
    catch (InterruptedException ie)
    {
      mLog.error( CollectorMsgID.DB_INSTRUMENTATION_DIR_CREATION_ERROR, 
                  ie);
    }
    catch (IOException ioe)
    {
      mLog.error( CollectorMsgID.DB_INSTRUMENTATION_DIR_CREATION_ERROR, 
                  ioe);
    };
  };

  /**
   * Begins the Dsf session and gives it, together with this manager, to a new
   * TargetCollectorManager; the home list is still unset at this point.
   */
  public static TargetHomeManager createTargetHomeManager()
  {
    TargetHomeManager newTHM = new TargetHomeManager();
    newTHM.mDsf = Dsf.beginSession();
    newTHM.mTargetCollectorMan = new TargetCollectorManager(newTHM.mDsf, 
                                                            newTHM);
    return newTHM;
  };

  /**
   * Returns false without acting when Dsf is not operational. Otherwise it passes the full home
   * list and the home that getTargetHome finds for location; that home is null unless location
   * ends in the separator followed by "ccr".
   */
  public boolean designateAsAnonymousCollector(String location, String configHome) 
    throws CCRException, 
           DsfInitializationException
  {
    if (!mDsf.isOperational())
    {
      return false;
    };
    return mTargetCollectorMan.designateAsAnonymousCollector(mTargetHomes, 
                                                             getTargetHome(location), 
                                                             location, 
                                                             configHome);
  };

  public void designateAsCentralCollector(String location, String configHome) 
    throws CCRException, 
           DsfInitializationException
  {
    // Unlike the other designation calls, this one throws instead of returning quietly when Dsf is
    // not operational.
    if (!mDsf.isOperational())
    {
      throw new CCRException( mMessageBundle.getMessage(CollectorMsgID.CENTRAL_COLLECTOR_DESIGNATION_NOT_POSSIBLE, 
                                                                  false));
    };
    mTargetCollectorMan.designateAsCentralCollector(location, 
                                                    configHome);
  };

  private void determineCentralDesignations()
  {
    // In GC mode both flags keep their default of false.
    if( UplinkPath.isGCMode() )
    {
      return;
    };
    String loc = System.getProperty("CCR_HOME");
    String cch = System.getProperty("CCR_CONFIG_HOME");
    // Both checks use the CCR_HOME and CCR_CONFIG_HOME properties, and each returns false if Dsf
    // is not operational.
    mIsAnonymousCollector = isAnonymousCollector(loc, cch);
    mIsCentralCollector = isCentralCollector(loc, cch);
    if (mIsCentralCollector)
    {
      System.setProperty("CCR_I_AM_CENTRAL_COLLECTOR", "TRUE");
    };
  };

  public void forceAsAnonymousCollector(String location, String configHome) 
    throws CCRException, 
           DsfInitializationException
  {
    if (!mDsf.isOperational())
    {
      return;
    };
    mTargetCollectorMan.forceAsAnonymousCollector(location, 
                                                  configHome);
  };

  public List getDisconnectedCollectors()
  {
    return TargetHome.getDisconnectedCollectors(mTargetHomes);
  };

  public String getInputSourcesID()
  {
    return mDsf.getInputSourcesID();
  };

  /**
   * Linear search over the home list. A home matches when location equals its location followed by
   * the separator and "ccr"; for example "/oh/ccr" matches a home at "/oh". Returns null if
   * nothing matches.
   */
  public TargetHome getTargetHome(String location)
  {
    Iterator inxTargetHomes = mTargetHomes.iterator();
    while (inxTargetHomes.hasNext())
    {
      TargetHome nextTarget = (TargetHome)inxTargetHomes.next();
      if( location.equals( nextTarget.getLocation() + 
                           FS + 
                           "ccr" ) )
      {
        return nextTarget;
      };
    };
    return null;
  };

  /**
   * Captures the environment properties and, only while processOtherTargetHomesToBeDiscovered is
   * running, also its two visit properties.
   */
  public static void getTargetHomeSystemProps(HashMap envVars)
  {
    getemCCRenvSystemProps(envVars);
    if (System.getProperty( "CCR_DESIGNATED_COLLECTOR_IS_COLLECTING_OTHER_HOMES" ) != 
        null)
    {
      envVars.put( "CCR_DESIGNATED_COLLECTOR_IS_COLLECTING_OTHER_HOMES", 
                   "true");
      envVars.put( "CCR_CENTRAL_PROPERTIES_CCH_FOR_COLLECTOR_IN_OH", 
                   System.getProperty( "CCR_CENTRAL_PROPERTIES_CCH_FOR_COLLECTOR_IN_OH" ) );
    };
  };

  public List getTargetHomes()
  {
    return mTargetHomes;
  };

  /**
   * Always returns a new, empty list.
   */
  public List getTargetHomesNotSetup()
  {
    return new ArrayList();
  };

  public List getUnauthenticatedCollectors()
  {
    return TargetHome.getUnauthenticatedCollectors(mTargetHomes);
  };

  /**
   * Adds each listed property that is set; unset ones are left out of the map instead of being
   * stored as null.
   */
  public static void getemCCRenvSystemProps(HashMap envVars)
  {
    for (int inx = 0; inx < mTargetHomeEnvVars.length; ++inx)
    {
      String envVar = mTargetHomeEnvVars[inx];
      String value = 
          envVar.equals("LL_ORACLE_HOME") ? 
          System.getProperty("ORACLE_HOME") : System.getProperty(envVar);
      if (value != null)
      {
        envVars.put(envVar, value);
      };
    };
  };

  /**
   * Returns the flag cached by determineCentralDesignations, while the two-argument form asks
   * TargetCollectorManager again.
   */
  public boolean isAnonymousCollector()
  {
    if (!mDsf.isOperational())
    {
      return false;
    };
    return mIsAnonymousCollector;
  };

  public boolean isAnonymousCollector(String location, String configHome)
  {
    if (!mDsf.isOperational())
    {
      return false;
    };
    return mTargetCollectorMan.isAnonymousCollector(location, 
                                                    configHome);
  };

  public boolean isCentralCollector()
  {
    if (!mDsf.isOperational())
    {
      return false;
    };
    return mIsCentralCollector;
  };

  public boolean isCentralCollector(String location, String configHome)
  {
    if (!mDsf.isOperational())
    {
      return false;
    };
    return mTargetCollectorMan.isCentralCollector(location, 
                                                  configHome);
  };

  /**
   * True only if location differs from the CCR_HOME property and this collector is anonymous;
   * CCR_HOME must be set.
   */
  public boolean isCollectingThisHomeAsAnonymousCollector(String location)
  {
    if (!System.getProperty( "CCR_HOME" ).equals(location) && mIsAnonymousCollector)
    {
      return true;
    };
    return false;
  };

  /**
   * Unlike isAnonymousCollector() and isCentralCollector(), this does not check whether Dsf is
   * operational.
   */
  public boolean isDesignatedCollector()
  {
    return mIsAnonymousCollector || mIsCentralCollector;
  };

  /**
   * True when the platform has no central properties, when the test property is set, or when this
   * collector's central properties file disables the anonymous central collector. The file is read
   * on every call.
   */
  public boolean isForcedNotToBeAnonymousCentralCollector()
  {
    if (!CentralProps.platformSupportsCentralProperties())
    {
      return true;
    };
    CentralProps centralProps = 
        new CentralProps( null, 
                          CentralProps.getMyCentralPropsFile().getAbsolutePath());
    return System.getProperty("ccrtest_do_not_designate_as_central_anonymous_collector") != 
           null || 
           centralProps.isAnonymousCentralCollectorDisabled();
  };

  public static boolean isThisTheRunningCollector(OCMCollector collector)
  {
    return TargetCollectorManager.isThisTheRunningCollector(collector);
  };

  /**
   * Needs prepareForCollection to have run; the key is the plain home location.
   */
  public TargetHome locationToTargetHome(String location)
  {
    return (TargetHome)mTargetLocationToTargetHome.get(location);
  };

  public void populateTargetHomes(boolean bQuick)
    throws DsfInitializationException, 
           IOException, 
           CCRException
  {
    // Designations are worked out before the home list is built, and setAnonymousDesignation runs
    // last.
    determineCentralDesignations();
    mTargetHomes = TargetHome.populateTargetHomes( mDsf, this );
    setAnonymousDesignation( bQuick );
  };

  public void prepareForCollection()
  {
    // Rebuilt from scratch on each call; if two homes share a location, the later one wins.
    mTargetLocationToTargetHome = new HashMap();
    Iterator inxTargets = mTargetHomes.iterator();
    while (inxTargets.hasNext())
    {
      TargetHome nextTarget = (TargetHome)inxTargets.next();
      mTargetLocationToTargetHome.put( nextTarget.getLocation(), 
                                       nextTarget);
    };
  };

  public void processOtherTargetHomesToBeDiscovered(TargetHomeManager.ITargetHomeCollectionVisitor visitor, 
                                                    boolean bQuick)
    throws CCRException
  {
    // Only a central or anonymous collector visits other homes.
    if (!isDesignatedCollector())
    {
      return;
    };
    System.setProperty( "CCR_DESIGNATED_COLLECTOR_IS_COLLECTING_OTHER_HOMES", 
                        "true");
    try
    {
    Iterator inxTargets = mTargetHomes.iterator();
    while (inxTargets.hasNext())
    {
      TargetHome nextTarget = (TargetHome)inxTargets.next();
      // Skips homes not collected in this release, the collector's own CCR root, and, when running
      // as root, homes that are yielded to other collectors.
      if( !shouldBeCollectedInThisRelease( nextTarget ) ||
          nextTarget.getLocation().equals(Collector.getCCRRoot()) ||
          yieldToOtherCollectors( nextTarget ) )
      {
        continue;
      };
      // The state directory is created before the next check, so the home matching CCR_HOME still
      // gets one even though it is not visited.
      createStateDir( nextTarget.getLocation() );
      if( nextTarget == 
          getTargetHome( System.getProperty("CCR_HOME") ) )
      {
        continue;
      };
      // A home with no collector set up is visited once, with a null collector, and with the
      // config home property set to <location>/ccr.
      if (!nextTarget.isCollectorSetup())
      {
        System.setProperty( "CCR_CENTRAL_PROPERTIES_CCH_FOR_COLLECTOR_IN_OH", 
                            nextTarget.getLocation() + FS + "ccr");
        callCollectionVisitor( visitor, 
                               nextTarget, 
                               null, 
                               bQuick);
      }
      else
      {
        OCMCollector defC = null;
        List listDefC = nextTarget.getCollectors();
        if( bQuick )
        {
          // In quick mode, a home with an unknown collector is visited once with a null collector
          // and gets no per-collector visits.
          if( nextTarget.hasUnknownCollector() )
          {
            callCollectionVisitor( visitor, 
                                   nextTarget, 
                                   null, 
                                   bQuick);
            continue;
          };
        };
        if( listDefC == null )
        {
          continue;
        };
        Iterator iter = listDefC.iterator();
        while( iter.hasNext() )
        {
          defC = (OCMCollector)iter.next();
          try
          {
            // Each listed collector is judged on its own, so one home can be visited several
            // times. An unauthenticated collector is visited only when this one is central, and it
            // is shut down first unless in quick mode. Otherwise only a disconnected collector is
            // visited, and the rest are skipped.
            if( mIsCentralCollector && 
                defC.isUnauthenticated() )
            {
              if( !bQuick )
              {
                defC.shutdown();
              };
              System.setProperty( TargetHomeManager.ccrCentralPropertiesCCHForCollectorInOH, 
                                  defC.getConfigHome() );
              callCollectionVisitor( visitor, 
                                     nextTarget, 
                                     defC, 
                                     bQuick);
            }
            else
            if( defC.isDisconnected() )
            {
              System.setProperty( TargetHomeManager.ccrCentralPropertiesCCHForCollectorInOH, 
                                  defC.getConfigHome() );
              callCollectionVisitor( visitor, 
                                     nextTarget, 
                                     defC, 
                                     bQuick);
            };
          }
          catch( DsfConfigHomeNotFoundException confNotFoundExcp )
          {
            // A missing config home ends the whole walk with an exception; the finally block still
            // removes both properties.
            throw new CCRException( "Internal Error", confNotFoundExcp );
          };
        };
      };
    };
    }
    finally
    {
      System.getProperties().remove( "CCR_DESIGNATED_COLLECTOR_IS_COLLECTING_OTHER_HOMES");
      System.getProperties().remove( "CCR_CENTRAL_PROPERTIES_CCH_FOR_COLLECTOR_IN_OH");
    };
  };

  /**
   * This and the next two calls do nothing when Dsf is not operational.
   */
  public void relinquishCollectorDesignation(String location, String configHome)
    throws CCRException
  {
    if (!mDsf.isOperational())
    {
      return;
    };
    mTargetCollectorMan.relinquishCollectorDesignation(location, 
                                                       configHome);
  };

  public boolean removeAsAnonymousCollector(String location, String configHome)
    throws CCRException, 
           DsfInitializationException
  {
    if (!mDsf.isOperational())
    {
      return false;
    };
    return mTargetCollectorMan.removeAsAnonymousCollector(location, 
                                                          configHome);
  };

  public void removeFromCentralProps(String location, String configHome)
    throws CCRException
  {
    if (!mDsf.isOperational())
    {
      return;
    };
    mTargetCollectorMan.removeFromCentralProps(location, 
                                               configHome);
  };

  /**
   * Clears all listed properties, then writes back the map's entries, so a property missing from
   * the map stays removed.
   */
  public static void resetemCCRenvSystemProps(HashMap envVars)
  {
    TargetHomeManager.clearemCCRenvSystemProps();
    TargetHomeManager.setEnvVars(envVars);
  };

  private void setAnonymousDesignation(boolean bQuick)
  {
  };

  /**
   * Writes each map entry as a system property, including keys outside mTargetHomeEnvVars.
   */
  private static void setEnvVars(HashMap envVars)
  {
    Iterator keys = envVars.keySet().iterator();
    
    while (keys.hasNext())
    {
      String key = (String)keys.next();
      System.setProperty( key, 
                          (String)envVars.get( key ) );
    };
  };

  public boolean shouldBeCollectedInThisRelease(TargetHome target)
  {
    // The test property makes every home eligible.
    if( System.getProperty( "ccrtest_maxupload_support_all_targets" ) != null )
    {
      return true;
    };
    try
    {
      // For a home with an FMW directory, the result is whether that directory exists. A
      // DsfInitializationException falls through to the oracle.server check.
      File fmwDir = target.determineIfFMWDir();
      if (fmwDir != null)
      {
        return fmwDir.exists();
      };
    }
    catch (DsfInitializationException e) {}
    if (target.isComponentOfThisName("oracle.server"))
    {
      return true;
    };
    return false;
  };

  public static void syncCentralProperty()
    throws CCRException
  {
    // Does nothing on platforms without central properties.
    if (!CentralProps.platformSupportsCentralProperties())
    {
      return;
    }
    TargetCollectorManager.syncCentralProperty();
  };

  private boolean yieldToOtherCollectors(TargetHome defTH)
    throws CCRException
  {
    // Only when running as the user "root" is TargetCollectorManager asked; otherwise a home is
    // never yielded.
    if( !"root".equals( System.getProperty("user.name") ) )
    {
      return false;
    };
    return mTargetCollectorMan.yieldToOtherCollectors( defTH );
  };

  /**
   * Holds the Class used by the mLog initializer; it is filled by loadClass on first use.
   */
  static Class targetHomeManagerClass;

  /**
   * Implemented by the caller of processOtherTargetHomesToBeDiscovered. The collector argument is
   * null when the home has no collector set up, or, in quick mode, when it has an unknown one.
   */
  public interface ITargetHomeCollectionVisitor
  {
    public abstract void processTargetHomeDiscovery(TargetHome targetHome, OCMCollector defCollector) 
                              throws CCRException;
  };
}
