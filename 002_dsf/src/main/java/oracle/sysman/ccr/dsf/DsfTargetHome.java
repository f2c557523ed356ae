/*
 * Wraps one installed home and the collectors found in it, and offers static filters over lists of
 * such homes. A home built from the inventory keeps its IDsfInputSource so component checks can go
 * back to it; one built with the four-argument constructor has none, and its component checks
 * return false. mCollectors stays null until establishCollectors runs, so getCollectors, toString
 * and the collector filters see no collectors before then. OCMCollector decides from the home
 * location and its CCR_CONFIG_HOMEs whether a home counts as set up and whether its configuration
 * is known.
 */
package oracle.sysman.ccr.dsf;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents target homes.
 */
public class DsfTargetHome {

	/**
	 * Returns target homes whose collector is not set up.
	 */
	public static List getTargetHomesNotSetup (List targetHomes) {
		List goodTargets = new ArrayList();

		// Every element must be a DsfTargetHome, or the cast throws ClassCastException.
		for (Iterator it = targetHomes.iterator(); it.hasNext(); ) {
			DsfTargetHome target = (DsfTargetHome) it.next();
			if (!target.isCollectorSetup())
				goodTargets.add(target);
		}
		
		return goodTargets;		
	}
	
	
	/**
	 * Callback used by processCollectors. It receives each collector of a home whose configuration
	 * can be determined, and may add that collector to the shared result list.
	 */
	interface ICollectorVisitor {
		public void processCollector(OCMCollector collector, List problemCollectors);
	}

	/**
	 * Returns the list of collectors that are unauthenticated.
	 */
	public static List getUnauthenticatedCollectors(List targetHomes) {

			// A DsfConfigHomeNotFoundException from any collector is rethrown unchecked, so it
			// aborts the whole scan instead of skipping that collector.
			return processCollectors(targetHomes, new ICollectorVisitor() {
				public void processCollector(OCMCollector collector, List unauthCollectors) {
					try {
						if (collector.isUnauthenticated())
							unauthCollectors.add(collector);
					} catch (DsfConfigHomeNotFoundException e) {
						throw new DsfInternalErrorException(DsfUtil.getMessageBundle().getMessage(DsfMsgID.DSF_INTERNAL_ERROR, false, new String[] {e.getMessage()}));
					}
				}
			});
	}
	
	/**
	 * Returns the target homes whose collector is set up but has no known
	 * CCR_CONFIG_HOME.
	 */
	public static List getTargetHomesWithUnknownCollectors(List targetHomes) {
		List collectors = new ArrayList();

		for (Iterator it = targetHomes.iterator(); it.hasNext(); ) {
			DsfTargetHome target = (DsfTargetHome) it.next();
			// These are exactly the homes processCollectors skips: set up, but with an empty
			// CCR_CONFIG_HOME list.
			if (target.isCollectorConfigurationUnknown()) 
				collectors.add(target);
		}
		
		return collectors;
	}

	/**
	 * Uses the same traversal as getUnauthenticatedCollectors, but keeps the collectors that
	 * report themselves disconnected.
	 */
	public static List getDisconnectedCollectors(List targetHomes) {

		return processCollectors(targetHomes, new ICollectorVisitor() {
			public void processCollector(OCMCollector collector, List disconnectCollectors) {
				try {
					if (collector.isDisconnected())
						disconnectCollectors.add(collector);
				} catch (DsfConfigHomeNotFoundException e) {
					throw new DsfInternalErrorException(DsfUtil.getMessageBundle().getMessage(DsfMsgID.DSF_INTERNAL_ERROR, false, new String[] {e.getMessage()}));
				}
			}
		});
	}
	
	/**
	 * Linear search by exact location string that returns the first match, or null if nothing
	 * matches. targetHome must not be null.
	 */
	public static DsfTargetHome getDsfTargetHome(String targetHome, List dsfTargetHomes) {

		for (Iterator it = dsfTargetHomes.iterator(); it.hasNext();	) {
			DsfTargetHome dhome = (DsfTargetHome) it.next();
			if (targetHome.equals(dhome.getLocation()))
				return dhome;
		}

		return null;
	}

	private Dsf mDsf;
	private final DsfHomeInfo mDsfHomeInfo;
	/**
	 * Null until establishCollectors is called.
	 */
	private List mCollectors;
	/**
	 * Null for homes made with the four-argument constructor.
	 */
	private IDsfInputSource mInputSource;
	
	private static final String FS = File.separator;

	DsfTargetHome(Dsf dsf, DsfHomeInfo dhInfo, IDsfInputSource inputSource) {
        mDsf = dsf;
        mInputSource = inputSource;
        mDsfHomeInfo = dhInfo;
	}
	
	/**
	 * No input source is set, so isComponentOfThisName always returns false for homes built this
	 * way.
	 */
	DsfTargetHome(Dsf dsf, String location, String cInvPath, String name) {
        mDsf = dsf;
        mDsfHomeInfo = new DsfHomeInfo(location, name, cInvPath);
	}
    
    public String toString() {
    	// Example with two established collectors: "Target home h at /x has collector(s): 2
    	// collector(s):" followed by one indented line per collector. Before establishCollectors,
    	// the text ends with "No collectors!".
    	String theString = "Target home " + getName() + " at " + getLocation() + " has collector(s): ";
    	String collectors = "No collectors!\n";
    	if (mCollectors != null) {
    	    collectors = mCollectors.size() + " collector(s):";
    	    for (Iterator it = mCollectors.iterator(); it.hasNext();) 
    	    	collectors += "\n    " + it.next();
    	}
		return theString + collectors;
    }

    public Dsf getDsf() {
        return mDsf;
    }

    public String getLocation() {
        return mDsfHomeInfo.getLocation();
    }

    public List getCollectors() {
        return mCollectors;
    }
    
    /**
     * This and isCollectorConfigurationUnknown both require isCollectorSetup and then split on
     * whether the config-home list is empty. For a home that is set up, exactly one of them is
     * true, provided getCCR_CONFIG_HOMEs returns the same answer each time; otherwise both are
     * false.
     */
    public boolean canCollectorConfigurationBeDetermined () {
    	if (isCollectorSetup())
            return !OCMCollector.getCCR_CONFIG_HOMEs(this).isEmpty();
        
    	return false;
    }

    /*
     * True when the collector is set up but no CCR_CONFIG_HOME is known for it.
     */
    public boolean isCollectorConfigurationUnknown() {
    	if (isCollectorSetup())
    		return OCMCollector.getCCR_CONFIG_HOMEs(this).isEmpty();
    	
    	return false;
    }

    /**
     * Always returns false.
     */
    public boolean isFmwComponentWithItsOwnCollector() {
    	return false;
   }


    /**
     * If the parent of this target home is a FMW root dir, return the home dir, else return null. 
     */
    public File determineIfFMWDir() throws DsfInitializationException {
    	File fmwHome = null;
    	// When mDsf.parentIsFMWRootDir accepts this home's info, the home's own location is
    	// returned as a File; otherwise the result is null.
    	if (mDsf.parentIsFMWRootDir(mDsfHomeInfo))
    		fmwHome = new File(mDsfHomeInfo.getLocation());
    	
    	return fmwHome;
    }

    /**
     * Returns whether or not the target home contains the component with the given name.
     */
    public boolean isComponentOfThisName(String name) {
    	if (mInputSource != null && mInputSource.isComponentOfThisName(mDsf, mDsfHomeInfo, name))
        	return true;
        
		return false;
    }
    
    public OCMCollector getCollectorWithConfigHome(String configHomeToMatch) {
    	// Iterates mCollectors directly, so establishCollectors must have run first. Collectors
    	// with a null config home never match.
    	for (Iterator it = mCollectors.iterator(); it.hasNext(); ) {
    		OCMCollector collector = (OCMCollector) it.next();
    		String configHome = collector.getConfigHome();
    		if (configHome != null && configHome.equals(configHomeToMatch))
    				return collector;
    	}
    	return null;
    }

    public boolean isCollectorSetup() {
        // Three outcomes: not set up at this location gives false; set up with at least one
        // CCR_CONFIG_HOME gives true; set up with none gives true only for a pre-DSF collector.
        if (!OCMCollector.isCollectorSetup(getLocation()))
        	return false;
        
        if (OCMCollector.getCCR_CONFIG_HOMEs(this).isEmpty()) {
        	// without any config home, only a pre-DSF collector counts as set up
        	if (OCMCollector.isCollectorPreDsf(getLocation()))
        		return true;
        	
        	return false;
        }
        
        return true;
    }
    
    void establishCollectors() {
    	mCollectors = OCMCollector.createCollectors(this);
    }
   
    public String getName() {
    	return mDsfHomeInfo.getName(); 
    }
    
	static String getClientRoot(){
		// Parent directory of the path in the CCR_HOME system property; for example, /opt/app/ccr
		// gives /opt/app. beginSession uses it to look for the inventory pointer file.
		return (new File(System.getProperty(DsfUtil.DSF_CLIENT_HOME))).getParent();
	}
	
	private static List processCollectors(List targetHomes, ICollectorVisitor collectorVisitor) {
		List collectors = new ArrayList();
					
		for (Iterator itTargetHome = targetHomes.iterator(); itTargetHome.hasNext(); ) {
			DsfTargetHome targetHome = (DsfTargetHome) itTargetHome.next();
			// Homes whose configuration is unknown or not set up are skipped, and so are homes
			// whose collectors were never established.
			if (!targetHome.canCollectorConfigurationBeDetermined ())
				continue;
				
			List targetCollectors = targetHome.getCollectors();
			if (targetCollectors == null)
				continue;
				
			for (Iterator itCollector = targetCollectors.iterator(); itCollector.hasNext();) {
				OCMCollector collector = (OCMCollector) itCollector.next();
				collectorVisitor.processCollector(collector, collectors);
			}
		}
			
		return collectors;
	}

}
