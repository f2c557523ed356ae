/*
 * Models one configuration collector under a DsfTargetHome, paired with one CCR_CONFIG_HOME
 * directory. createCollectors finds the config homes with getCCR_CONFIG_HOMEs and builds one
 * OCMCollector per home. When the configuration cannot be determined, it builds a single
 * OCMCollector with a null home instead. The private constructor loads the ccr config, collector
 * config and central properties for its home, and the status queries read those loaded objects.
 * testConnection and shutdown run the collector's emCCR script with CCR_CONFIG_HOME in the
 * environment. Static helpers test for emocmdsf.jar (pre-DSF), emCCR.jar (setup) and the config,
 * state and log subdirectories of a home.
 */
package oracle.sysman.ccr.dsf;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import oracle.sysman.ccr.util.FileSpec;

public class OCMCollector
{
  private static final String FS = File.separator;

  private final DsfTargetHome mDsfTargetHome;
  private final String mCCR_CONFIG_HOME;
  private OCMCcrConfigFile mCcrConfig;
  private OCMCollectorConfigFile mCollectorConfig;
  private CentralProps mCentralProps;
  /**
   * Holds the IOException raised while loading in the constructor; when set, isUnauthenticated and
   * isDisconnected throw instead of returning their default of false.
   */
  private IOException mLoadError;

  private OCMCollector(final DsfTargetHome dsfTargetHome, final String CCR_CONFIG_HOME){
    mDsfTargetHome = dsfTargetHome;
    mCCR_CONFIG_HOME = CCR_CONFIG_HOME;
    // When the configuration cannot be determined nothing is loaded, so all three configs and
    // mLoadError stay null and the status queries return false.
    if (dsfTargetHome.canCollectorConfigurationBeDetermined()){
      OCMCcrConfigFile tempCcrConfig = null;
      OCMCollectorConfigFile tempCollectorConfig = null;
      CentralProps tempCentralProps = null;
      try{
        tempCcrConfig = new OCMCcrConfigFile(mDsfTargetHome.getLocation(), CCR_CONFIG_HOME);
        tempCollectorConfig = new OCMCollectorConfigFile(mDsfTargetHome.getLocation(), CCR_CONFIG_HOME);
        tempCentralProps = new CentralProps(dsfTargetHome.getDsf(),CentralProps.getCentralPropsFilePath(dsfTargetHome.getLocation()));
      }
      catch (IOException ioe){
        mLoadError = ioe;
      }
      // The temporaries are copied to the fields after the try, so configs loaded before an
      // IOException are kept; e.g. if the collector config fails, mCcrConfig is set while
      // mCollectorConfig and mCentralProps stay null.
      mCcrConfig = tempCcrConfig;
      mCollectorConfig = tempCollectorConfig;
      mCentralProps = tempCentralProps;
    }
  }

  /**
   * Constructs all the collectors associated with the specified DsfTargetHome,
   * one for each valid CCR_CONFIG_HOME.
   */
  public static List createCollectors(final DsfTargetHome dsfTargetHome){
    final List ret = new ArrayList();
    // If the configuration can be determined but no valid config home is found, the returned list
    // is empty rather than holding a null-home collector.
    if (dsfTargetHome.canCollectorConfigurationBeDetermined()){
      final Iterator iter = getCCR_CONFIG_HOMEs(dsfTargetHome).iterator();
      while(iter.hasNext()){
        // Each home File is turned into its absolute path string, which is what equals compares
        // and what emCCR later receives as CCR_CONFIG_HOME.
        ret.add(new OCMCollector(dsfTargetHome, ((File)iter.next()).getAbsolutePath()));
      }
    }
    else{ //add just one collector without a config home
      ret.add(new OCMCollector(dsfTargetHome, null));
    }
    return ret;
  }

  public String getLocation(){
    return mDsfTargetHome.getLocation();
  }

  public boolean isUnauthenticated() throws DsfConfigHomeNotFoundException{
    // A config that cannot be determined reads as authenticated; a config that failed to load throws.
    if (mCcrConfig != null){
      return mCcrConfig.isUnauthenticated();
    }
    else if (mLoadError != null){
      throw new DsfConfigHomeNotFoundException("Collector configuration could not be loaded: " + mLoadError.getMessage());
    }
    else{
      return false;
    }
  }

  public boolean isDisconnected() throws DsfConfigHomeNotFoundException{
    // A config that cannot be determined reads as connected; a config that failed to load throws.
    if (mCollectorConfig != null){
      return mCollectorConfig.isDisconnected();
    }
    else if (mLoadError != null){
      throw new DsfConfigHomeNotFoundException("Collector configuration could not be loaded: " + mLoadError.getMessage());
    }
    else{
      return false;
    }
  }

  /**
   * Obtain status from the collector.
   * Implicitly requires that the collector config is determinable.
   * returns true only if the collector acknowledges that it is running (i.e. return code of 0 = success).
   * returns false if the return code is non-0 or an exception is thrown
   */
  public boolean testConnection(){
    final String [] emCCRCommand = new String []{FileSpec.catfile(new String[]{mDsfTargetHome.getLocation(), "ccr", "bin", "emCCR"}), "status"};
    final StringBuffer result = new StringBuffer();
    try{
      // The environment array holds only CCR_CONFIG_HOME; with a null home, string concatenation
      // yields the text "CCR_CONFIG_HOME=null".
      final oracle.sysman.ccr.util.Process emCCRProcess = oracle.sysman.ccr.util.Process.exec(emCCRCommand, new String[]{"CCR_CONFIG_HOME="+mCCR_CONFIG_HOME}, null, "15");
      // Only the exit code decides the answer; an interrupt or IOException falls through to the
      // final return false.
      final int ret= emCCRProcess.waitFor(result);
      if (ret == 0){
        return true;
      }
    }
    catch(InterruptedException ie){
    }
    catch(IOException ioe){
      ioe.printStackTrace();
    }
    return false;
  }

  public boolean equals(final Object obj){
    final OCMCollector toBeCompared = (OCMCollector)obj;
    // Two collectors are equal when their target locations match and their config home strings are
    // both null or equal; e.g. two null-home collectors at the same location compare equal.
    if (toBeCompared.mDsfTargetHome.getLocation().equals(mDsfTargetHome.getLocation())){
     if (((toBeCompared.mCCR_CONFIG_HOME == null ) && (mCCR_CONFIG_HOME == null)) ||
         ((toBeCompared.mCCR_CONFIG_HOME != null ) && (mCCR_CONFIG_HOME != null) && (toBeCompared.mCCR_CONFIG_HOME.equals(mCCR_CONFIG_HOME)))){
       return true;
     }
    }
    return false;
  }

  public String toString(){
    // The message grows in steps, e.g. "Collector at /opt/x is setup. CCR_CONFIG_HOME is:
    // /opt/x/ccr." for a determinable, set-up collector.
    String ret = "Collector at " + mDsfTargetHome.getLocation();
    if (mDsfTargetHome.isCollectorSetup()){
      ret += " is setup.";
      if (mDsfTargetHome.canCollectorConfigurationBeDetermined()){
        ret += (" CCR_CONFIG_HOME is: " + mCCR_CONFIG_HOME + ".");
      }
      else{
        ret += " Configuration cannot be determined.";
      }
    }
    else{
      ret += " is not setup.";
    }
    return ret;
  }

  /**
(may be null only if the collector is not in a valid configuration)
  */
  public String getConfigHome(){
    return mCCR_CONFIG_HOME;
  }

  public DsfTargetHome getTargetHome(){
    return mDsfTargetHome;
  }

  public String getName(){
    return mDsfTargetHome.getName();
  }

  /**
   * Returns File objects for the candidate config homes; the layout searched depends on whether
   * the collector is pre-DSF.
   */
  public static List getCCR_CONFIG_HOMEs(final DsfTargetHome dsfTargetHome){
    final List ret = new ArrayList();

    CentralProps centralProps = null;
    File ccrDir = new File(dsfTargetHome.getLocation() + FS + "ccr");
    if (isCollectorPreDsf(dsfTargetHome.getLocation())){
      //pre DSF: the config home is ccr/hosts/<short local host name> if a hosts dir exists, otherwise ccr itself
      File hostsDir = new File(ccrDir.getAbsolutePath() + FS + "hosts");
      if (hostsDir.exists()){
        try{
          // Only the part of the host name before the first dot is used, e.g. "host1.lab" gives
          // the directory ccr/hosts/host1.
          final String localHost = InetAddress.getLocalHost().getHostName();
          final int index = localHost.indexOf(".");
          String firstPart = localHost;
          if (index != -1){
            firstPart = localHost.substring(0, index);
          }
          File hostDir = new File(hostsDir.getAbsolutePath() + FS + firstPart);
          if (isCcrValid(hostDir)){
            ret.add(hostDir);
          }
        }
        catch (UnknownHostException e) {
        }
      }
      else{
        if (isCcrValid(ccrDir)){
          ret.add(ccrDir);
        }
      }
    }
    else{//post DSF
      // With central properties, the candidates come from the central properties file for this
      // location, and isCcrValid filters out the ones without the expected subdirectories.
      if (CentralProps.platformSupportsCentralProperties()){
        centralProps = new CentralProps(dsfTargetHome.getDsf(), CentralProps.getCentralPropsFilePath(dsfTargetHome.getLocation()));
        final Iterator items = centralProps.getCCR_CONFIG_HOMEs(dsfTargetHome.getLocation()).iterator();
        while (items.hasNext()){
          File ccrHome = new File((String)items.next()) ;
          if (isCcrValid(ccrHome)){
            ret.add(ccrHome);
          }
        }
      }
      else{
        // This home comes from the CCR_CONFIG_HOME system property and is added without the
        // isCcrValid check applied in the other branches.
        ret.add(new File(System.getProperty("CCR_CONFIG_HOME")));
      }
    }
    return ret;
  }

  /**
   * A home is valid only if it exists and has config, state and log subdirectories; a null
   * argument returns false.
   */
  static boolean isCcrValid(final File testHome){
    if ((testHome != null) && testHome.exists()){
      final File configDir = new File(FileSpec.catfile(new String[]{testHome.getPath(), "config"}));//note need to have valid ccr dirs
      final File stateDir = new File(FileSpec.catfile(new String[]{testHome.getPath(), "state"}));
      final File logDir = new File(FileSpec.catfile(new String[]{testHome.getPath(), "log"}));
      if (configDir.exists() && stateDir.exists() && logDir.exists()){
        return true;
      }
    }
    return false;
  }

  /**
   * Figures out if the collector is PRE DSF, i.e. not using the DSF to do collection.
   * Only DSF collectors have a ccr/lib/emocmdsf.jar file.
   */
  static boolean isCollectorPreDsf(final String dsfCollectorHome){
    // Checks for <home>/ccr/lib/emocmdsf.jar; its absence marks the collector as pre-DSF.
    return (!(new File(dsfCollectorHome + FS + "ccr" + FS + "lib" + FS + "emocmdsf.jar").exists()));
  }

  /**
   * Returns the ccr properties of this collector's configuration, or null if the configuration is not available.
   */
  Properties getCcrProperties(){
    // Null here means either that the configuration could not be determined or that loading the
    // ccr config failed.
    if (mCcrConfig != null){
      return mCcrConfig.getProperties();
    }
    else{
      return null;
    }
  }

  /**
   * A location counts as set up when ccr/lib/emCCR.jar exists under it.
   */
  public static boolean isCollectorSetup(String location){
    File emCCRJar = new File(
      FileSpec.catfile(new String[]{location, "ccr", "lib", "emCCR.jar"})
    );
    return emCCRJar.exists();
  }
  public void shutdown(){

    // As root, a helper script in CCR_HOME/bin (.vbs on Windows, .sh elsewhere) reports the
    // central properties location and owner, and emCCR stop is then run as that owner through
    // runCommandAsUser.
    if ("root".equals(System.getProperty("user.name"))){
    //as root, stop the collector as the owner of its central properties
    final StringBuffer centralPropertiesLocationAndOwner = new StringBuffer();
    final String[] cpProcess = new String []{
      FileSpec.catfile(new String[]{System.getProperty("CCR_HOME"), "bin", (System.getProperty("os.name").startsWith("Windows")?"getUsersCentralPropsLocAndOwner.vbs":"getUsersCentralPropsLocAndOwner.sh")} ),
      mDsfTargetHome.getLocation()
    };
    try{
      final oracle.sysman.ccr.util.Process figureOutUser = oracle.sysman.ccr.util.Process.exec(cpProcess, null, null, "10");
      final int ret= figureOutUser.waitFor(centralPropertiesLocationAndOwner);
      // A nonzero exit, an interrupt or an IOException from the helper all become
      // RuntimeException, so this lookup step fails loudly, unlike the stop step that follows.
      if (ret != 0){
        throw new RuntimeException("Invoking getUsersCentralPropsLocAndOwner.sh returned:" + Integer.toString(ret));
      }
    }
    catch(InterruptedException ie){
      throw new RuntimeException("Invoking getUsersCentralPropsLocAndOwner.sh caused:" + ie.getMessage());
    }
    catch(IOException ioe){
      throw new RuntimeException("Invoking getUsersCentralPropsLocAndOwner.sh caused:" + ioe.getMessage());
    }
    final String strCentralPropertiesLocationAndOwner = centralPropertiesLocationAndOwner.toString();

    if (strCentralPropertiesLocationAndOwner.length() == 0){
      throw new RuntimeException("Invoking getUsersCentralPropsLocAndOwner.sh returned empty string!");
    }
    // The helper output is split at its first comma, e.g. "/home/u/cp,u" gives the location
    // "/home/u/cp" and the owner "u".
    final int index = strCentralPropertiesLocationAndOwner.indexOf(",");
    final String centralPropertiesLocation = strCentralPropertiesLocationAndOwner.substring(0, index);
    final String centralPropertiesOwner = strCentralPropertiesLocationAndOwner.substring(index+1, strCentralPropertiesLocationAndOwner.length());
      // The stop command is passed to runCommandAsUser as one string, "<location>/ccr/bin/emCCR
      // stop", after the owner argument.
      final String command = mDsfTargetHome.getLocation() + FS + "ccr" + FS + "bin" + FS + "emCCR stop";
      final String[] command2 = new String []{
        FileSpec.catfile(new String[]{System.getProperty("CCR_HOME"), "bin", (System.getProperty("os.name").startsWith("Windows")?"runCommandAsUser.vbs":"runCommandAsUser.sh") }),
        centralPropertiesOwner,
        command,
      };


      final StringBuffer result2 = new StringBuffer();
      // A nonzero exit or an interrupt in the stop step returns silently, and an IOException only
      // prints a stack trace, because the void method has no result with which to report either.
      try{
        final oracle.sysman.ccr.util.Process emCCRProcess = oracle.sysman.ccr.util.Process.exec(command2, new String[]{"CCR_CONFIG_HOME="+mCCR_CONFIG_HOME}, null, "10");
        final int ret2 = emCCRProcess.waitFor(result2);
        if (ret2 == 0){
          return;
        }
      }
      catch(InterruptedException ie){

      }
      catch(IOException ioe1){
        ioe1.printStackTrace();
      }
    }
    else{
      // A non-root user runs emCCR stop directly under its own identity, with CCR_CONFIG_HOME set
      // as in testConnection.
      final String[] command = new String []{
        FileSpec.catfile(new String[]{mDsfTargetHome.getLocation(),"ccr","bin","emCCR"}),
        "stop",
      };
      final StringBuffer result = new StringBuffer();
      try{
        final oracle.sysman.ccr.util.Process emCCRProcess = oracle.sysman.ccr.util.Process.exec(command, new String[]{"CCR_CONFIG_HOME="+mCCR_CONFIG_HOME}, null, "10");
        final int ret = emCCRProcess.waitFor(result);
        if (ret == 0){
          return;
        }

      }
      catch(InterruptedException ie){

      }
      catch(IOException ioe){
        ioe.printStackTrace();
      }
    }
  }
}
