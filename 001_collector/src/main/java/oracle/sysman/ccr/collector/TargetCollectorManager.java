/*
 * Keeps the records that say which collector is central or anonymous for the current input source,
 * stored through CentralProps. Reads and writes pass the shared Dsf and usually the ID from
 * mDsf.getInputSourcesID(). Callers pass collector roots that end in the ccr directory; stripCcr
 * cuts that suffix before storing, and the isXxxCollector checks add it back before comparing.
 * Failures of Dsf setup mostly become CCRException with a DESIGNATION_ERROR message.
 */
package oracle.sysman.ccr.collector;

import java.io.File;
import java.util.List;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.dsf.CentralProps;
import oracle.sysman.ccr.dsf.Dsf;
import oracle.sysman.ccr.dsf.DsfConfigHomeNotFoundException;
import oracle.sysman.ccr.dsf.DsfInitializationException;
import oracle.sysman.ccr.dsf.OCMCollector;

class TargetCollectorManager {

  /**
   * Set only when the Dsf was operational at construction; designateAsCentralCollector checks
   * isOperational before it writes through this.
   */
  private CentralProps mCentralProps;
  private Dsf mDsf;

  private static MessageBundle mMessageBundle = MessageBundle
      .getInstance("oracle.sysman.ccr.collector.Collector");
  /**
   * Platform separator used both to strip and to rebuild the ccr suffix, so stored and compared
   * paths agree.
   */
  private static final String FS = File.separator;
  
  /*
   * Create an instance to mentain a "global" view of target's
   * collector status.
   */
  TargetCollectorManager(Dsf dsf, TargetHomeManager targetHomeMgr) {
    mDsf = dsf;

    // central props are only loaded when the Dsf is operational
    if (mDsf.isOperational()) {

      mCentralProps = new CentralProps(dsf, CentralProps.getMyCentralPropsFile().getAbsolutePath());
    }
  }

  
  private boolean centralCollectorAlreadyDesignated() throws DsfInitializationException {
    boolean desingated = false;
    String curInputSourcesID = mDsf.getInputSourcesID();

    // A null root means nothing is recorded for this input source, so the default placeholder
    // source is tried next; a root under either ID counts as designated.
    String ccrRoot = mCentralProps.getCentralColCCR_ROOT(mDsf, curInputSourcesID);

    if (ccrRoot == null) {
      String defaultInputSourcesID = mDsf.getDefaultPlaceholderInputSourceID();
      ccrRoot = mCentralProps.getCentralColCCR_ROOT(mDsf, defaultInputSourcesID);
    }

    if (ccrRoot != null)
      desingated = true;
    return desingated;
  }

  boolean designateAsAnonymousCollector(List targetHomes, TargetHome firstRegisteredTH, String ccrRoot,
      String cch) throws CCRException, DsfInitializationException {

    boolean bDesignated = false;
    OCMCollector col = null;

    /*
     * Designate only when the input source is not a placeholder and no central or
     * working anonymous collector exists yet.
     */
    if (!(mDsf.inputSourcesIDIsPlaceholder()) && 
        !(centralCollectorAlreadyDesignated()) && 
        findWorkingAnonymousCollector(targetHomes) == null) {

      // If this collector's configuration can't be determined, the whole call fails rather than
      // returning false.
      if (firstRegisteredTH.canCollectorConfigurationBeDetermined()) {
        col = firstRegisteredTH.getCollectorWithConfigHome(cch);
      } else
        throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.COLLECTOR_NOT_SETUP_ERROR, false));

      try {
        // A disconnected collector is never recorded; the method then returns false without an
        // error.
        if (col != null && !col.isDisconnected()) {

          // Stores the collector's location and config home, not the ccrRoot argument.
          mCentralProps.setAnonymousCol(mDsf, col.getLocation(), col.getConfigHome());

          bDesignated = true;

        }

      } catch (DsfInitializationException e) {
        throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.DESIGNATION_ERROR, false), e);
      } catch (DsfConfigHomeNotFoundException e) {
        throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.DESIGNATION_ERROR, false), e);
      }
    }
    return bDesignated;
  }

  void designateAsCentralCollector(String ccrHome, String cch) throws CCRException, DsfInitializationException {

    if (!mDsf.isOperational())
      throw new CCRException(mMessageBundle.getMessage(
          CollectorMsgID.CENTRAL_COLLECTOR_DESIGNATION_NOT_POSSIBLE, false));

    try {

      // Cuts at the last separator plus "ccr": "/u01/oh/ccr" becomes "/u01/oh". Without it in the
      // path, substring throws.
      String oracleHome = stripCcr(ccrHome);

      mCentralProps.setCentralCol(mDsf, mDsf.getInputSourcesID(), oracleHome, cch);

      /*
       * Remove from anonymous collector record, if this is the designated anonymous. Central
       * collector takes precedence in any case.
       */
      mCentralProps.removeAnonymousColForInputSourcesID(mDsf);

    } catch (DsfInitializationException e) {
      throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.DESIGNATION_ERROR, false), e);
    }
  }

  private OCMCollector findWorkingAnonymousCollector(List targetHomes) throws DsfInitializationException {

    String inputSourcesID = mDsf.getInputSourcesID();

    String ccrRoot = mCentralProps.getAnonymousColCCR_ROOT(mDsf, inputSourcesID);
    String cch = mCentralProps.getAnonymousColCCR_CONFIG_HOME(mDsf, inputSourcesID);

    return findWorkingDesignatedCollector(targetHomes, cch, ccrRoot);
  }

  private OCMCollector findWorkingDesignatedCollector(List targetHomes, String cch, String ccrRoot) {

    // With no recorded config home there is nothing to look up, so no collector counts as working.
    if (cch == null)
      return null;

    OCMCollector col = getCollectorByRootAndCch(targetHomes, ccrRoot, cch);

    if (col == null) {

      try {
        // When the recorded collector is not among the known target homes, one is built from the
        // recorded root as a "Standalone" home; a Dsf setup failure there leaves col null.
        oracle.sysman.ccr.dsf.DsfTargetHome anonTargetHome = mDsf.createTargetHome(ccrRoot, "Standalone");

        col = anonTargetHome.getCollectorWithConfigHome(cch);
      } catch (DsfInitializationException e) {
        // no collector found; col stays null
      }

    }

    try {
      // A collector counts as working only if it is found, connected and passes testConnection; a
      // missing config home gives null as well.
      if (col != null && !col.isDisconnected() && col.testConnection())
        return col;

    } catch (DsfConfigHomeNotFoundException e) {
      // treated as no working collector
    }

    return null;

  }

  void forceAsAnonymousCollector(String ccrRoot, String cch) throws CCRException {

    try {
      // Unlike designateAsAnonymousCollector, this stores the record without checking for an
      // existing central or working anonymous collector.
      mCentralProps.setAnonymousCol(mDsf, stripCcr(ccrRoot) , cch);
    } catch (DsfInitializationException e) {
      throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.DESIGNATION_ERROR, false), e);
    }

  }

  private OCMCollector getCollectorByRootAndCch(List targetHomes, String ccrRoot, String cch) {
    return TargetHome.getCollectorByRootAndCch(targetHomes, ccrRoot, cch);
  }

  private static String stripCcr(String ccrRoot) {
    // The platform separator is tried first and "/ccr" second; on Windows "C:\oh\ccr" is cut at
    // "\ccr" to give "C:\oh".
    int idx = ccrRoot.lastIndexOf(FS + "ccr");
    if (idx < 0)
      idx = ccrRoot.lastIndexOf("/ccr");
    return ccrRoot.substring(0, idx);
  }

  boolean isAnonymousCollector(String ccrRoot, String cch) {

    String inputSourcesID;
    try {
      inputSourcesID = mDsf.getInputSourcesID();
      // Stored roots lack the ccr directory, so it is added back: a stored "/u01/oh" matches a
      // ccrRoot of "/u01/oh/ccr". Both root and config home must match.
      return ccrRoot.equals(mCentralProps.getAnonymousColCCR_ROOT(mDsf, inputSourcesID) + FS+ "ccr")
          && cch.equals(mCentralProps.getAnonymousColCCR_CONFIG_HOME(mDsf, inputSourcesID));
    } catch (DsfInitializationException e) {
      // An uninitialized Dsf is reported as not anonymous instead of raising an error.
      return false;
    }

  }

  boolean isCentralCollector(String ccrRoot, String cch) {

    String inputSourcesID;
    try {
      inputSourcesID = mDsf.getInputSourcesID();
      return ccrRoot.equals(mCentralProps.getCentralColCCR_ROOT(mDsf, inputSourcesID)  + FS+ "ccr")
          && cch.equals(mCentralProps.getCentralColCCR_CONFIG_HOME(mDsf, inputSourcesID));
    } catch (DsfInitializationException e) {
      return false;
    }
  }

  static boolean isThisTheRunningCollector(OCMCollector collector) {
    // The running collector is the one whose config home equals the CCR_CONFIG_HOME system
    // property; null gives false.
    return (collector != null && collector.getConfigHome().equals(System.getProperty("CCR_CONFIG_HOME")));
  }

  void relinquishCollectorDesignation(String ccrRoot, String cch) throws CCRException {

    try {
      // Matches the platform separator plus "ccr"; the other methods in this class also accept the
      // literal "/ccr".
      String oracleHome = ccrRoot.substring(0, ccrRoot.lastIndexOf(FS+"ccr"));
      // Both the central and the anonymous record are cleared for the same home and config home,
      // so the collector keeps neither role.
      mCentralProps.removeCentralCol(mDsf, oracleHome, cch);
      mCentralProps.removeAnonymousCol(mDsf, oracleHome, cch);
    } catch (DsfInitializationException e) {
      throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.DESIGNATION_ERROR, false), e);
    }
  }

  boolean removeAsAnonymousCollector(String ccrRoot, String cch) {
    try {
      mCentralProps.removeAnonymousCol(mDsf, stripCcr(ccrRoot), cch);
      return true;
    } catch (DsfInitializationException e) {
      // Unlike the other writers, this reports a Dsf setup failure through the return value
      // instead of throwing.
      return false;
    }

  }

  void removeFromCentralProps(String ccrRoot, String cch) throws CCRException {

    try {
      mCentralProps.removeFromCentralProps(mDsf, stripCcr(ccrRoot), cch);
    } catch (DsfInitializationException e) {
      throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.DESIGNATION_ERROR, false), e);
    }

  }
  
  static void syncCentralProperty() throws CCRException {
    // Built without a Dsf; it writes only this collector's CCR root and CCR_CONFIG_HOME into its
    // own central props file.
    CentralProps centralProperty = new CentralProps(null, CentralProps.getMyCentralPropsFile().getAbsolutePath());
    try {
      centralProperty.setCCR_CONFIG_HOME(Collector.getCCRRoot(), System.getProperty("CCR_CONFIG_HOME"));
    } catch (DsfInitializationException e) {
      throw new CCRException(mMessageBundle.getMessage(CollectorMsgID.COLLECTOR_NOT_SETUP_ERROR, false));
    }

  }
  /*
   * Returns false when the governing collector's central props file is owned by
   * the current OS user; otherwise returns true when it has the same central
   * collector as this one.
   */
  boolean yieldToOtherCollectors(TargetHome governingCollectorTH) throws CCRException{
    
    // Path of the governing collector's central props file; it serves as the input source ID
    // passed to hasSameCentralCollectorAsMe.
    String inputResourceID =  CentralProps.getCentralPropsFilePath(governingCollectorTH.getLocation());
    
    String cprFileOwner = CentralProps.getCentralPropsOwner(governingCollectorTH.getLocation());
    String currentUser = System.getProperty("user.name");
    
    // The owner of that file is compared with the JVM's user.name property.
    if (cprFileOwner.equals(currentUser)) {
      return false;
    }
    
    try {
      if (mCentralProps.hasSameCentralCollectorAsMe(mDsf, mDsf.getInputSourcesID(), inputResourceID)) {
        return true;
      }
    } catch (DsfInitializationException e) {
      throw new CCRException("Could not initialize Dsf. ", e);
    }
    return false;
  }
  
}
