/*
 * Reads the installer's central inventory entirely through reflection and presents it as an
 * IDsfInputSource. beginSession points the installer at an inventory pointer file, then creates
 * one inventory session, keeps it in mOuiInvSession and initializes it.
 * getOwnedTargetHomesWithOCMComponent, isComponentOfThisName and getInputSourceID all reach the
 * inventory through that session via getInstallInventory, so beginSession has to run before them;
 * endSession closes the session. Reflection failures become unchecked DsfInternalErrorException,
 * while exceptions thrown inside installer calls are mostly logged and answered with false, null
 * or an empty result.
 */
package oracle.sysman.ccr.dsf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * This class implements the IDsfInputSource interface for interfacing with the
 * OUI central inventory.
 */
class DsfInventoryManager implements IDsfInputSource {

	/**
	 * Created once by beginSession and reused by later calls; it stays null until then, and
	 * getInstallInventory and endSession reach the installer only through it.
	 */
	private Object mOuiInvSession;
	
	private static final String FS = File.separator;

	/* (non-Javadoc)
	 * @see oracle.sysman.ccr.dsf.IDsfInputSource#isComponentOfThisName(oracle.sysman.ccr.dsf.Dsf, oracle.sysman.ccr.dsf.DsfHomeInfo, java.lang.String)
	 */
	public boolean isComponentOfThisName(Dsf dsf, DsfHomeInfo dhInfo, String targetComponent) {
		
		// A null inventory means the installer call that supplies it threw and was logged, so the
		// answer is simply false.
		Object iInv = getInstallInventory(dsf);
		if (iInv == null)
			return false;
	  
		try {
		  Class classOfOiiiVersion = Class.forName("oracle.sysman.oii.oiii.OiiiVersion");

		  // Looks up getInstalledInvEntry by exact parameter types: a String name, two version
		  // bounds, a boolean and a String location. getDeclaredMethod only finds methods declared
		  // on the runtime class itself, not inherited ones.
		  Method inventoryEntryMethod = iInv.getClass().getDeclaredMethod("getInstalledInvEntry",
			new Class[] { classForName("java.lang.String"), classOfOiiiVersion, classOfOiiiVersion, boolean.class, classForName("java.lang.String") });
		  
		  // Both version bounds are null and the flag is false, so the lookup is by component name
		  // within the home at dhInfo's location. Any non-null entry counts as the component being
		  // present there.
		  return inventoryEntryMethod.invoke(iInv, new Object[] { targetComponent, null, null, new Boolean(false), dhInfo.getLocation() }) != null;
		} catch (ClassNotFoundException e) {
		  e.printStackTrace();
		} catch (SecurityException e) {
		  e.printStackTrace();
		} catch (NoSuchMethodException e) {
		  e.printStackTrace();
		} catch (IllegalArgumentException e) {
		  e.printStackTrace();
		} catch (IllegalAccessException e) {
		  e.printStackTrace();
		} catch (InvocationTargetException e) {
		  // Exceptions raised inside the installer are logged at debug level only and fall through
		  // to false. The reflection failures above only print a stack trace and also end in
		  // false.
		  DsfUtil.log_it(dsf, "oui threw exception in isDbHome: " + e.getMessage(),false);
		}
	  
		return false;		
	  }
	

    /* (non-Javadoc)
     * @see oracle.sysman.ccr.dsf.IDsfInputSource#beginSession(oracle.sysman.ccr.dsf.Dsf)
     */
    public boolean beginSession(Dsf dsf) throws DsfInitializationException, DsfInputSourceInputIsLockedException
    {       
		try
		{
            // setOuiLocation throws DsfInitializationException when the client root is null or
            // empty, and otherwise returns true, so the branch below runs whenever no exception is
            // thrown.
            boolean isSetOraInstLoc = setOuiLocation(DsfTargetHome.getClientRoot());

            if(isSetOraInstLoc)
            {
                Class classOfOiicOracleInvSession = Class.forName("oracle.sysman.oii.oiic.OiicStandardInventorySession");
                
                // The session is created only when none exists, so a second beginSession, even
                // after endSession, reuses the same object and runs initSession on it again.
                if(mOuiInvSession == null) {

                       Constructor invSessionConstructor =
                         classOfOiicOracleInvSession.getDeclaredConstructor(new Class[] { classForName("java.lang.String"), classForName("java.lang.String") });

                       // The String[] is taken by newInstance as its Object[] argument list,
                       // matching the two-String constructor found above.
                       mOuiInvSession = invSessionConstructor.newInstance(new String[] { "dsf", "10.3.7" });
                }
    
                Method initSessionMethod = classOfOiicOracleInvSession.getDeclaredMethod("initSession", new Class[] { int.class });
    
                // the lock mode is hard coded to 0
                Integer[] intArg = { new Integer(0) };
    
                initSessionMethod.invoke(mOuiInvSession, intArg);
            }
		} catch (SecurityException e) {
		  DsfUtil.log_it(dsf, "oui reflection issue in beginSession: " + e.getMessage(),true);
		  e.printStackTrace();
		  // Each reflection failure is logged as an error, printed and rethrown as an unchecked
		  // DsfInternalErrorException, so beginSession never returns normally after one.
		  throwOuiReflectionErrors(e);
		} catch (NoSuchMethodException e) {
		  DsfUtil.log_it(dsf, "oui reflection issue in beginSession: " + e.getMessage(),true);
		  e.printStackTrace();
		  throwOuiReflectionErrors(e);
		} catch (ClassNotFoundException e) {
		  DsfUtil.log_it(dsf, "oui reflection issue in beginSession: " + e.getMessage(),true);
		  e.printStackTrace();
		  throwOuiReflectionErrors(e);
		} catch (IllegalArgumentException e) {
		  DsfUtil.log_it(dsf, "oui reflection issue in beginSession: " + e.getMessage(),true);
		  e.printStackTrace();
		  throwOuiReflectionErrors(e);
		} catch (InstantiationException e) {
		  DsfUtil.log_it(dsf, "oui reflection issue in beginSession: " + e.getMessage(),true);
		  e.printStackTrace();
		  throwOuiReflectionErrors(e);
		} catch (IllegalAccessException e) {
		  DsfUtil.log_it(dsf, "oui reflection issue in beginSession: " + e.getMessage(),true);
		  e.printStackTrace();
		  throwOuiReflectionErrors(e);
		} catch (InvocationTargetException e) {
            // Installer exceptions are told apart by the exact runtime class name of the wrapped
            // exception. A subclass of either class would not match and would fall to the generic
            // branch.
            if(e.getTargetException().getClass().getName().equals("oracle.sysman.oii.oiii.OiiiInventoryDoesNotExistException"))
            {
                // no inventory exists yet, this is valid
                return false;
            }
            else if(e.getTargetException().getClass().getName().equals("oracle.sysman.oii.oiit.OiitTargetLockNotAvailableException"))
            {
                // the inventory is already locked
                throw new DsfInputSourceInputIsLockedException(DsfUtil.getMessageBundle().getMessage(DsfMsgID.DSF_INPUT_SOURCE_INPUT_IS_LOCKED, false));
            }
            else
            {    
                DsfUtil.log_it(dsf, "oui invocation error in beginSession: " + e.getMessage() + " : " + e.getTargetException().getMessage(),true);
                e.printStackTrace();

                // Any other installer exception becomes a checked DsfInitializationException
                // carrying the wrapper's class name and message.
                throwOuiInvocationErrors(e);
            }
		}
        
        // Reached after a successful initSession. The missing-inventory case returns false
        // instead, so callers can tell "no inventory yet" apart from an open session.
        return true;
    }
    
    /* (non-Javadoc)
     * @see oracle.sysman.ccr.dsf.IDsfInputSource#endSession()
     */
    public void endSession()
    {
        // There is nothing to close if no session was ever created. The field is not cleared
        // afterwards, so a later beginSession reuses the same object.
        if(mOuiInvSession != null)
        {
            try {
                // A null argument array works for this no-argument method, both for
                // getDeclaredMethod and for invoke.
                mOuiInvSession.getClass().getDeclaredMethod("endSession", null).invoke(mOuiInvSession, null);
            } catch (SecurityException e) {
                throwOuiReflectionErrors(e);
            } catch (NoSuchMethodException e) {
                throwOuiReflectionErrors(e);
            } catch (IllegalArgumentException e) {
                throwOuiReflectionErrors(e);
            } catch (IllegalAccessException e) {
                throwOuiReflectionErrors(e);
            } catch (InvocationTargetException e) {
                // ignored when ending the session
            }
        }

    }

	/* (non-Javadoc)
	 * @see oracle.sysman.ccr.dsf.IDsfInputSource#getOwnedTargetHomesWithOCMComponent(oracle.sysman.ccr.dsf.Dsf)
	 */
	public List getOwnedTargetHomesWithOCMComponent(Dsf dsf) throws IOException {
		
		// Returned as it is, possibly empty, when no inventory is available or an installer call
		// fails partway; homes added before the failure stay in it.
		ArrayList targetHomes = new ArrayList();
		
		try {
			Object iInv = getInstallInventory(dsf);
			if (iInv == null)
				return targetHomes;
			
			// Resolved once and shared by every DsfHomeInfo built below; it is null if the
			// installer call inside it threw.
			String cInvPath = getCentralInventoryPath(dsf, iInv);
			List targets = (List) iInv.getClass().getDeclaredMethod("getHomes", null).invoke(iInv, null);
							
			Class classOfAreaInventory = Class.forName("oracle.sysman.oii.oiii.OiiiAreaInventory");
			Class classOfOracleHomeInfo = Class.forName("oracle.sysman.oii.oiii.OiiiOracleHomeInfo");

			// Method objects are looked up once before the loop and then invoked for each home;
			// exact parameter types must match or NoSuchMethodException ends the scan as an
			// internal error.
			Method getIndexMethod = classOfOracleHomeInfo.getDeclaredMethod("getIndex", null);
			Method getLocationMethod = classOfOracleHomeInfo.getDeclaredMethod("getLocation", null);
			Method findCompInRange = classOfAreaInventory.getDeclaredMethod("findCompInRange", new Class[] {int.class, classForName("java.lang.String"), classForName("java.lang.String"), classForName("java.lang.String")});
			Method getTopLevelComps = classOfAreaInventory.getDeclaredMethod("getTopLevelComps", new Class[] {int.class});
			Method getNameMethod = classOfOracleHomeInfo.getDeclaredMethod("getName", null);
	
			// Each element in the targets List is an OiiiOracleHomeInfo object
			for (int i = 0; i < targets.size(); i++) {
				Object oracleHome = targets.get(i);
				
				// The index keys both component lookups for this home, and -1 is rejected by the
				// test below.
				int index = ((Integer) getIndexMethod.invoke(oracleHome, null)).intValue();
				String targetHomeLocation = (String) getLocationMethod.invoke(oracleHome, null);
				
				// find installed components within the CCR namespace
				Object invEntry = findCompInRange.invoke(iInv, new Object[] {new Integer(index), "oracle.sysman.ccr", null, null});
				Vector topLevel = (Vector) getTopLevelComps.invoke(iInv, new Object[] {new Integer(index)});
				
				// A home qualifies only if all four hold: the ownership script says the running
				// user owns its directory, its index is not -1, a component in that namespace was
				// found, and it has at least one top-level component. iOwn is tested first, so its
				// IOException leaves this method.
				if(DsfUtil.iOwn(new File(targetHomeLocation)) && index != -1 && invEntry != null && topLevel.size() != 0)
				{	
						String name = (String) getNameMethod.invoke(oracleHome, null); 
						DsfHomeInfo dhInfo = new DsfHomeInfo(targetHomeLocation, name, cInvPath);
						// Each accepted home gets this manager as its input source, so its later
						// component queries come back to isComponentOfThisName.
						targetHomes.add(new DsfTargetHome(dsf, dhInfo, this));
				}
			}
			
		} catch (SecurityException e) {
			throwOuiReflectionErrors(e);
		} catch (NoSuchMethodException e) {
			throwOuiReflectionErrors(e);
		} catch (IllegalArgumentException e) {
			throwOuiReflectionErrors(e);
		} catch (IllegalAccessException e) {
			throwOuiReflectionErrors(e);
		} catch (InvocationTargetException e) {
			// An exception inside any installer call ends the scan. It is logged at debug level
			// only, and the homes found so far are returned.
			DsfUtil.log_it(dsf, "oui call in getOwnedTargetHomesWithOCMComponent threw an exception " + e.getMessage(),false);
		} catch (ClassNotFoundException e) {
			throwOuiReflectionErrors(e);
		}
	
		return targetHomes;
	}

    /* (non-Javadoc)
     * @see oracle.sysman.ccr.dsf.IDsfInputSource#getInputSourceID(oracle.sysman.ccr.dsf.Dsf)
     */
    public String getInputSourceID(Dsf dsf)
    {
        // The inventory root path identifies this source. It is an empty string when no inventory
        // is available, and null when reading the root path itself threw.
        return getCentralInventoryRoot(dsf);
    }

    /**
     * Fixed ID handed out by getDefaultPlaceholderInputSourceID in place of a real inventory root.
     */
    static final String DEFAULT_OUI_INVENTORY_PLACEHOLDER = "default-oui-inventory-placeholder";

    /* (non-Javadoc)
     * @see oracle.sysman.ccr.dsf.IDsfInputSource#getDefaultPlaceholderInputSourceID()
     */
    public String getDefaultPlaceholderInputSourceID()
    {
        return DEFAULT_OUI_INVENTORY_PLACEHOLDER;
    }

    /* (non-Javadoc)
     * @see oracle.sysman.ccr.dsf.IDsfInputSource#isDefaultInputSourceID(java.lang.String)
     */
    public boolean isDefaultInputSourceID(String anID) {
        boolean isDefault = false;
        
        boolean isSolaris = false;
        
        // os.name is compared case-insensitively with both Solaris and SunOS, and either one
        // selects /var/opt/oracle; every other system uses /etc/oraInst.loc.
        if (System.getProperty("os.name").equalsIgnoreCase("Solaris") || 
                System.getProperty("os.name").equalsIgnoreCase("SunOS"))
        {
            isSolaris = true;
        }
        
        // get the default inventory location
        String oraInstLoc = "/etc/oraInst.loc";
        if (isSolaris)
           oraInstLoc = "/var/opt/oracle/oraInst.loc";


        File ptrLocFile = new File(oraInstLoc);
        // With no pointer file, no ID counts as the default.
        if (ptrLocFile.exists()) {
            FileInputStream in = null;
            try { 
                // create a properties object to load with the pointer file
                Properties iPtrLoc = new Properties();

                // open an input stream for the oraInst.loc (pointer file)
                in = new FileInputStream(ptrLocFile);

                // The pointer file is read as a Java properties file, so a line
                // inventory_loc=/u01/inv yields the key inventory_loc with the value /u01/inv.
                iPtrLoc.load(in);   

                String defaultInventory = iPtrLoc.getProperty("inventory_loc");
                
                // An exact, case-sensitive string match: a path spelled differently, for example
                // with a trailing separator, is not the default. A missing inventory_loc key gives
                // null, which never matches.
                if(anID.equals(defaultInventory)) {
                    isDefault = true;
                }
                
            } catch(FileNotFoundException f) {
              // can ignore, if there's no file then we're not default
            } catch(IOException ioe) {
                // something went wrong reading the file
            } finally {
                // Closing in finally releases the stream both after a successful read and after a
                // read failure.
                try {
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    // cannot do anything about a failure to close this stream here
                }
            }
        }
        
        return isDefault;
    }

    /* (non-Javadoc)
     * @see oracle.sysman.ccr.dsf.IDsfInputSource#isPlaceholder()
     */
    public boolean isPlaceholder()
    {
        // Instances of this class always stand for a real inventory, never a placeholder.
        return false;
    }
    
	/**
	 * Walks from the session to its install-area control, and from there to the install inventory,
	 * looking up each method on the runtime class. Installer exceptions are logged at debug level
	 * and give null, which callers treat as no inventory; reflection failures throw
	 * DsfInternalErrorException.
	 */
	private Object getInstallInventory(Dsf dsf) {
		try {
		  Method areaCntlMethod = mOuiInvSession.getClass().getDeclaredMethod("getInstallAreaControl", null);
		  Object iAreaCntl = areaCntlMethod.invoke(mOuiInvSession, null);
		  
		  Method installInvMethod = iAreaCntl.getClass().getDeclaredMethod("getInstallInventory", null);
		  return installInvMethod.invoke(iAreaCntl, null);
		} catch (SecurityException e) {
		  DsfUtil.log_it(dsf, "oui reflection issue in getInstallInventory: " + e.getMessage(),true);
		  e.printStackTrace();
		  throwOuiReflectionErrors(e);
		} catch (NoSuchMethodException e) {
		  DsfUtil.log_it(dsf, "oui reflection issue in getInstallInventory: " + e.getMessage(),true);
		  e.printStackTrace();
		  throwOuiReflectionErrors(e);
		} catch (IllegalArgumentException e) {
		  DsfUtil.log_it(dsf, "oui reflection issue in getInstallInventory: " + e.getMessage(),true);
		  e.printStackTrace();
		  throwOuiReflectionErrors(e);
		} catch (IllegalAccessException e) {
		  DsfUtil.log_it(dsf, "oui reflection issue in getInstallInventory: " + e.getMessage(),true);
		  e.printStackTrace();
		  throwOuiReflectionErrors(e);
		} catch (InvocationTargetException e) {
		  DsfUtil.log_it(dsf, "getInstallInventory threw an exception " + e.getMessage(),false);
		} 
		
		return null;
	}
	
	/**
	 * The methods are taken from the named inventory and area-control classes and invoked on the
	 * objects passed in. Returns the area root path, or null after an installer exception has been
	 * logged.
	 */
	private String getCentralInventoryPath(Dsf dsf, Object iInv) {
		try {
			Class classOfAreaInventory = Class.forName("oracle.sysman.oii.oiii.OiiiAreaInventory");
			
			Method areaCntlMethod = classOfAreaInventory.getDeclaredMethod("getAreaControl", null);
			Object iAreaCntl = areaCntlMethod.invoke(iInv, null);
		  
	   		Class classOfTargetAreaControl = Class.forName("oracle.sysman.oii.oiii.OiiiTargetAreaControl");
			Method areaRootMethod = classOfTargetAreaControl.getDeclaredMethod("getAreaRoot", null);
			return (String) areaRootMethod.invoke(iAreaCntl, null);
		} catch (SecurityException e) {
		  throwOuiReflectionErrors(e);
		} catch (NoSuchMethodException e) {
		  throwOuiReflectionErrors(e);
		} catch (IllegalArgumentException e) {
		  throwOuiReflectionErrors(e);
		} catch (IllegalAccessException e) {
		  throwOuiReflectionErrors(e);
		} catch (InvocationTargetException e) {
		  DsfUtil.log_it(dsf, "oui call in getCentralInventoryPath threw an exception " + e.getMessage(),false);
		} catch (ClassNotFoundException e) {
		  throwOuiReflectionErrors(e);
		}
		
		return null;
	}
	
	/**
	 * Gives an empty string when no inventory is available; otherwise it gives the area root path,
	 * which may itself be null.
	 */
	private String getCentralInventoryRoot(Dsf dsf) {
		Object iInv = getInstallInventory(dsf);
		if (iInv == null)
			return "";

		return getCentralInventoryPath(dsf, iInv);
	}
			
	/**
	 * A null or empty home fails at once. An invPtrLoc system property that is already set wins;
	 * otherwise the property is set to oraInst.loc directly under the home when that file exists,
	 * and left unset if not. Example: home /u01/app with /u01/app/oraInst.loc present sets the
	 * property to that path.
	 */
	private boolean setOuiLocation(String oracleHome) throws DsfInitializationException {
		
		if(oracleHome == null || oracleHome.equals(""))
			throw new DsfInitializationException(DsfUtil.getMessageBundle().getMessage(DsfMsgID.DSF_CCR_HOME_NOT_DEFINED, false));
			
        String ouiLoc = System.getProperty("oracle.installer.invPtrLoc");
        if(ouiLoc == null || ouiLoc.equals(""))
        {
    		// point OUI at the oraInst.loc under the given home, if present
    		File ouiLocFile = new File(oracleHome + FS + "oraInst.loc");
    		if (ouiLocFile.exists()) 
                System.setProperty("oracle.installer.invPtrLoc", ouiLocFile.getPath());
        }
        
		return true;
	}
	
    /**
     * Never returns normally: it wraps the failure's class name and message in an unchecked
     * DsfInternalErrorException.
     */
    private void throwOuiReflectionErrors(Exception e)
    {
        // reflective access to OUI failed: report as an internal error
        throw new DsfInternalErrorException(DsfUtil.getMessageBundle().getMessage(DsfMsgID.DSF_INTERNAL_ERROR, false, new String[] {"OUI threw: " + e.getClass().getName() + " - " + e.getMessage()}));        
    }
 
    /**
     * Never returns normally. The exception it throws is checked, which is why beginSession
     * declares DsfInitializationException.
     */
    private void throwOuiInvocationErrors(Exception e) throws DsfInitializationException
    {
        // an OUI call failed: report as an initialization error
        throw new DsfInitializationException(DsfUtil.getMessageBundle().getMessage(DsfMsgID.DSF_OUI_ERROR, false, new String[] {e.getClass().getName() + " - " + e.getMessage()}));        
    }

    // Looks up a class, turning ClassNotFoundException into NoClassDefFoundError
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turning the checked exception into an Error lets it be called inline while building
            // reflective parameter arrays; in this file it is only called with java.lang.String.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
