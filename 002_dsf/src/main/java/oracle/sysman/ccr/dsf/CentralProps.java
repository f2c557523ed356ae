package oracle.sysman.ccr.dsf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.ccr.util.FileSpec;

/**
Reads and writes 'central.properties' file.
<p>
An instance of this class is to be created in one of two cases:<br>
(1) When a CCR needs to be executed (can be done more than once in DSF's life)<br>
(2) When the central collector needs to be modified (can be done more than once in DSF's life)<br>
<p>
When platformSupportsCentralProperties returns true, the constructor opens and reads the central.properties file. The instance of CentralProps contains the in-memory
image of that file. Information can be retrieved from the image. Information can be entered into the image which is persisted to the disk file when a write method is called.
Each write is guarded by a lock file ('locked') that is created for the duration of the write.<p>
When platformSupportsCentralProperties returns false, the file is not read and the in-memory image starts out empty.
**/
public  class CentralProps
{
  /**
  File separator string.
  **/
  private static String FS = File.separator;

  /**
  The directory name to be used under the user's home directory. Under this directory central.properties is kept.
  **/
  private static String CENTRAL_PROPERTY_DIR = ".ocm";

  //instance attributes
  private Properties mProp;

  /**
   * Read failures never throw. A missing file, an open failure or an IOException leaves the image
   * empty or partly loaded. On Windows nothing is read. A null pDsf skips the placeholder
   * transition.
   */
  public CentralProps(Dsf pDsf, String pCentralPropertiesFilePath)
  {
    FileInputStream fis = null;
    try
    {
      mProp = new Properties();
      if ( platformSupportsCentralProperties() )
      {
        File f = new File(pCentralPropertiesFilePath);
        if (f.exists())
        {

          try
          {
            fis = new FileInputStream(f);
          }
          catch (FileNotFoundException ex)
          {
            // leave the in-memory image empty
          }
          if (fis != null)
          {
            // The file is loaded before the transitions because they rewrite keys in mProp. Each
            // transition that fires calls store, so merely constructing an instance can rewrite
            // this process's central.properties.
            mProp.load(fis);
            // do transition from place holder DataSetID, only when the file read is this process's own file
            if ( (pDsf != null) && pDsf.isOperational()
                 && f.getAbsoluteFile().equals(getMyCentralPropsFile().getAbsoluteFile()) )
            {
              transitionFromPlaceholderInputSourcesID(mProp, pDsf, "central_collector");
              // Each collector type is transitioned and stored on its own.
              transitionFromPlaceholderInputSourcesID(mProp, pDsf, "anonymous_collector");
            }
          }
        }
      }
    }
    catch (FileNotFoundException fnfex) // shouldn't happen!
    {
    }
    catch (IOException ioex)
    {
    }
    finally
    {
      try
      {
        if (fis != null)
        {
          fis.close();
        }
      }
      catch (IOException ex) // shouldn't happen
      {
      }
    }
  }

  ////////////////////////////////////////////////////////////////////
  // transitionFromPlaceholderInputSourcesID() -
  //Determine if we need to transition from place holder DataSetID
  //  to the real DataSetID
  ////////////////////////////////////////////////////////////////////
  private static void transitionFromPlaceholderInputSourcesID(Properties pProps, Dsf pDsf, String pDesCollectorType)
  {
    // With no operational Dsf the entries stay under the placeholder ID.
    if ( (pDsf==null) || (pDsf.isOperational()==false) )
    {
      return; // cannot transition if Dsf is not operational
    }
    String hostName = getHostName();

    // Same key layout as makeDesignatedColPropKey: "<type>*<shortHost>*<id>", for example
    // "central_collector*hostA*X" with placeholder ID X.
    String oldKey = pDesCollectorType + "*" + hostName + "*" + pDsf.getDefaultPlaceholderInputSourceID();
    if ( pProps.getProperty(oldKey) != null)
    { // do transition
      String inputSourcesID = pDsf.getInputSourcesID();
      // The entry moves to the new key only when the current ID is a default one; otherwise the
      // placeholder entry stays as it is.
      if (pDsf.isDefaultInputSourceID(inputSourcesID))
      {
        String value = pProps.getProperty(oldKey);
        pProps.remove(oldKey);
        String newKey = pDesCollectorType + "*" + hostName + "*" + inputSourcesID;
        pProps.setProperty(newKey, value);
        try
        {
          // A failed store is swallowed, but the image already holds the new key, so the next
          // successful store persists it.
          store(pProps); // This also removes the oldKey from the file
        }
        catch (DsfInitializationException dsfie)
          {}
      }

    }
  }

  /**
  This is how anyone gets to central props file. Components should call this method
  instead of getCentralPropsFilePath.
  **/
  public static File getMyCentralPropsFile()
  {
    // root on a non-Windows system uses the base /var/ocm, giving
    // /var/ocm/.ocm/central.properties. This matches getCentralPropsFilePath for owner "root". All
    // other users get <user.home>/.ocm.
    String centralPropsDirPath = System.getProperty("user.home");
    if ( "root".equals(System.getProperty("user.name")) && !System.getProperty("os.name").startsWith("Windows") )
    {
      //put the .ocm directory in /var
      centralPropsDirPath = "/var/ocm";
      File centralPropsDir = new File(centralPropsDirPath);
      if (!centralPropsDir.exists())
      {
         // The mkdir result is not checked. Permissions are changed only when the directory did
         // not exist before, so an existing directory keeps its mode.
         centralPropsDir.mkdir();
        //Could be running as Oracle. Give read perm so Oracle can read.
        chmodFileGroupAndOthersReadExecutable(centralPropsDir);
      }
    }
    String CENTRAL_PROPERTY_DIR_FULL = centralPropsDirPath + FS + CENTRAL_PROPERTY_DIR;
    File centralPropsDir = new File(CENTRAL_PROPERTY_DIR_FULL);
    if (!centralPropsDir.exists())
    {
      centralPropsDir.mkdir();
      //Could be running as Oracle. Give read perm so Oracle can read.
      chmodFileGroupAndOthersReadExecutable(centralPropsDir);
    }

    File centralPropsFile = new File(CENTRAL_PROPERTY_DIR_FULL + FS + "central.properties");
    if (!centralPropsFile.exists())
    {
      try
      {
        centralPropsFile.createNewFile();
      //Could be running as Oracle. Give read perm so Oracle can read.
      chmodFileGroupAndOthersReadExecutable(centralPropsFile);
      }
      catch(IOException ioe)
      {
        // Unchecked, so it passes out of store and the constructor transitions without being
        // wrapped.
        throw new RuntimeException("Could not create central props file: " + ioe);
      }
    }
    return centralPropsFile;
  }

  /**
  Returns the path to the central properties file that must be used by the user.
  The base directory and owner are obtained from the getUsersCentralPropsLocAndOwner script.
  If the owner is root the path is /var/ocm/.ocm/central.properties,
  otherwise it is &lt;base&gt;/.ocm/central.properties.
  <br>
  If the platform doesn't support central properties <code>null</code> is returned.
  <br>
  WARNING: Other components besides CCR could have started the process within which this
                call is being made so the values of "user.home" and "user.name" very likely be WRONG.
  @param pOSUser The operating system user that we want to get the central properties file for. This may or may not be the same as the currently executing user, a.k.a. user.name.
  **/
  public static String getCentralPropsFilePath(String pOSUser)
  {
    // On Windows returns null without running the script.
    if ( !platformSupportsCentralProperties() )
    {
      return null;
    }

    // The script must print "base,owner". For "/home/u,u" the result is
    // "/home/u/.ocm/central.properties"; for owner "root" the base becomes /var/ocm. Output with
    // no comma makes substring(0, -1) throw StringIndexOutOfBoundsException.
    String rawCentralPropertyPath = getCentralPropsLocationBaseCommaOwner(pOSUser);
    int commaIndex = rawCentralPropertyPath.indexOf(",");
    String base = rawCentralPropertyPath.substring(0, commaIndex);
    String owner = rawCentralPropertyPath.substring(commaIndex + 1, rawCentralPropertyPath.length());
    if ("root".equals(owner))
    {
      base = "/var/ocm";
    }
    String CENTRAL_PROPERTY_DIR_FULL = base + FS + CENTRAL_PROPERTY_DIR;
    return CENTRAL_PROPERTY_DIR_FULL + FS + "central.properties";
  }

  /**
  Get owner of the central props file.
  **/
  public static String getCentralPropsOwner(String pOSUser)
  {
    String rawCentralPropertyPath = getCentralPropsLocationBaseCommaOwner(pOSUser);
    int commaIndex = rawCentralPropertyPath.indexOf(",");
    // With no comma indexOf gives -1, so the whole output is returned as the owner. Unlike
    // getCentralPropsFilePath, the script runs even on Windows.
    return rawCentralPropertyPath.substring(commaIndex + 1, rawCentralPropertyPath.length());
  }

  //////////////////////////////////////////////////////////////////
  // setAnonymousCol() - Set a user as being the anonymous collector
  //                     for a subscription/input data set, and save
  //                     the in-memory image to central.properties.
  /////////////////////////////////////////////////////////////////
  public void setAnonymousCol(Dsf pDsf, String pOracleHome, String pOracleUser) throws DsfInitializationException
  {
    // The anonymous key always uses the Dsf's current input sources ID, whereas setCentralCol
    // takes the ID as an argument.
    String key = makeAnonymousColPropKey(pDsf, pDsf.getInputSourcesID());
    String value = pOracleHome + "*" + pOracleUser;
    mProp.setProperty(key, value);
    store(mProp);
  }
  //////////////////////////////////////////////////////////////////
  // setCentralCol() - Set a user as being the central collector
  //                     for a subscription/input data set, and save
  //                     the in-memory image to central.properties.
  /////////////////////////////////////////////////////////////////
  public void setCentralCol(Dsf pDsf, String dataSetID, String pOracleHome, String pOracleUser) throws DsfInitializationException
  {
    String key = makeCentralColPropKey(pDsf, dataSetID);
    String value = pOracleHome + "*" + pOracleUser;
    mProp.setProperty(key, value);
    store(mProp);
  }
  
  //////////////////////////////////////////////////////////////////
  // removeCentralCol() - Removes the designated (i.e. central)
  //                      collector
  //                      Only removes it if the designated collector
  //                      is currently that user.
  /////////////////////////////////////////////////////////////////
  public void removeCentralCol(Dsf pDsf, String pOracleHome, String pOracleUser) throws DsfInitializationException
  {
    String key = makeCentralColPropKey(pDsf, pDsf.getInputSourcesID());
    String value = mProp.getProperty(key);
    if (value != null)
    {
      String user = pOracleHome + "*" + pOracleUser;
      // Exact match on both home and user. Another user's designation is left in place and nothing
      // is stored.
      if (value.equals(user))
      {
        mProp.remove(key);
        store(mProp);
      }
    }
  }
  //////////////////////////////////////////////////////////////////
  // removeAnonymousCol() - Removes the anonymous
  //                      collector
  //                      Only removes it if the anonymous collector
  //                      is currently that user.
  /////////////////////////////////////////////////////////////////
  public void removeAnonymousCol(Dsf pDsf, String pOracleHome, String pOracleUser) throws DsfInitializationException
  {
    String key = makeAnonymousColPropKey(pDsf, pDsf.getInputSourcesID());
    String value = mProp.getProperty(key);
    if (value != null)
    {
      String user = pOracleHome + "*" + pOracleUser;
      if (value.equals(user))
      {
        mProp.remove(key);
        store(mProp);
      }
    }
  }
  
  //////////////////////////////////////////////////////////////////
  // removeAnonymousColForInputSourcesID() - Removes the anonymous collector
  //                      for passed InputSource.
  //
  /////////////////////////////////////////////////////////////////
  public void removeAnonymousColForInputSourcesID(Dsf pDsf) throws DsfInitializationException
  {
    String key = makeAnonymousColPropKey(pDsf, pDsf.getInputSourcesID());
    // Removes the entry unconditionally and stores even when the key was absent.
    mProp.remove(key);
    store(mProp);
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Called by a user of this CentralProps reference when user wants to remove him from central.properties.
  // Removes user from the in-memory image and persists the changes.
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public void removeFromCentralProps(Dsf pDsf, String pOracleHome, String pOracleUser) throws DsfInitializationException
  {
    removeCentralCol(pDsf, pOracleHome, pOracleUser);
    removeAnonymousCol( pDsf, pOracleHome, pOracleUser );
    // Drops pOracleUser from this home's cchs list and rewrites it only when an entry was removed.
    List l = getCCR_CONFIG_HOMEs(pOracleHome);
    boolean removed = false;
    for (int i = 0; i < l.size(); i++)
    {
      if (pOracleUser.equals(l.get(i)))
      {
        l.remove(i);
        removed = true;
      }
    }
    if (removed == true)
    {
      setcchs(pOracleHome,l);
    }
  }

  ////////////////////////////////////////////////////////////////////////
  // Called by a CCRs (or DSF client) to determine if anonymous collection
  // is disabled.
  ///////////////////////////////////////////////////////////////////////
  public boolean isAnonymousCentralCollectorDisabled()
  {
    // Presence alone disables anonymous collection; any value, even an empty one, counts.
    String s = getProperty("AnonymousCentralCollectionIsDisabled");
    if (s == null)
    {
      return false;
    }
    return true;
  }

  ////////////////////////////////////////////////////////////////////////////
  // getAnonymousColCCR_CONFIG_HOME() - Returns the ccrConfigHome for a subscription/input data set.
  ////////////////////////////////////////////////////////////////////////////
  public String getAnonymousColCCR_CONFIG_HOME(Dsf pDsf, String pInputSourcesID) throws DsfInitializationException
  {
    String ret = null;
    String s = getProperty(makeAnonymousColPropKey(pDsf, pInputSourcesID));
    if (s == null) return ret;
    // If the value has no '*', index is -1 and the whole value is returned.
    int index = s.indexOf("*");
    ret = s.substring(index+1);
    return ret;
  }
  
  ////////////////////////////////////////////////////////////////////////////
  // getAnonymousColCCR_ROOT() - Returns the ccr_root for a subscription/input data set.
  ////////////////////////////////////////////////////////////////////////////
  public String getAnonymousColCCR_ROOT(Dsf pDsf, String pInputSourcesID) throws DsfInitializationException
  {
    String ret = null;
    String s = getProperty(makeAnonymousColPropKey(pDsf, pInputSourcesID));
    if (s == null) return ret;
    int index = s.indexOf("*");
    // If the value has no '*', substring(0, -1) throws StringIndexOutOfBoundsException.
    ret = s.substring(0,index);
    return ret;
  }
  
  ////////////////////////////////////////////////////////////////////////////
  // getCentralColCCR_CONFIG_HOME() - Returns the ccrConfigHome for a subscription/input data set.
  ////////////////////////////////////////////////////////////////////////////
  public String getCentralColCCR_CONFIG_HOME(Dsf pDsf, String pInputSourcesID) throws DsfInitializationException
  {
    String ret = null;
    String s = getProperty(makeCentralColPropKey(pDsf, pInputSourcesID));
    if (s == null) return ret;
    int index = s.indexOf("*");
    ret = s.substring(index+1);
    return ret;
  }

  ////////////////////////////////////////////////////////////////////////////
  // getCentralColCCR_ROOT() - Returns the ccr_root for a subscription/input data set.
  ////////////////////////////////////////////////////////////////////////////
  public String getCentralColCCR_ROOT(Dsf pDsf, String pInputSourcesID) throws DsfInitializationException
  {
    String ret = null;
    String s = getProperty(makeCentralColPropKey(pDsf, pInputSourcesID));
    if (s == null) return ret;
    int index = s.indexOf("*");
    ret = s.substring(0,index);
    return ret;
  }

  ////////////////////////////////////////////////////////////////////////////
  // setCCR_CONFIG_HOME() - Called for the OHome of a CCR_CONFIG_HOME
  //
  // For each CCR_ROOT - maintains list of CCR_CONFIG_HOMEs
  ////////////////////////////////////////////////////////////////
  public void setCCR_CONFIG_HOME(String pOracleHome, String pOracleUser) throws DsfInitializationException
  {
    // A user already in the list is not added again, and nothing is stored in that case.
    List l = getCCR_CONFIG_HOMEs(pOracleHome);
    for (int i = 0; i < l.size(); i++)
    {
      if (pOracleUser.equals(l.get(i))) return;
    }
    l.add(pOracleUser);
    setcchs(pOracleHome,l);
  }

  ///////////////////////////////////////////////////////
  // hasSameCentralCollectorAsMe() - For "both" subscribe
  //
  ///////////////////////////////////////////////////////
  public boolean hasSameCentralCollectorAsMe(Dsf pDsf,
                                             String pInputSourcesID,
                                             String pCentralPropsFilePath) throws DsfInitializationException
  {
    boolean ret = false;
    // Reads a fresh image from the given path, which may run the placeholder transition and store.
    // The result only says whether that file has any central collector entry for pInputSourcesID.
    CentralProps cp = new CentralProps(pDsf, pCentralPropsFilePath);
    String centralColCCR_ROOT = cp.getCentralColCCR_ROOT(pDsf, pInputSourcesID);
    if (centralColCCR_ROOT != null) ret = true;
    return ret;
  }

  /**
  Parse the "cchs" line out of central.properties.
  <p>
  The key of the cchs line is "cchs*" + &lt;the file system path to the top directory of the Oracle Home whose subscription is being examined&gt; + "*" + &lt;short host name&gt;.<p>
  It returns a list of CCR_CONFIG_HOMEs (Strings) taken from the comma separated value of that line.
  An empty list is returned if there is no such line.
  @param pOracleHome The file system path to the top directory of the Oracle Home whose subscription is being examined.
  **/
  List getCCR_CONFIG_HOMEs(String pOracleHome)
  {
    List<String> result = new ArrayList<String>();

    String s = getProperty(makeCCR_CONFIG_HOMEPropKey(pOracleHome));
    if (s != null)
    {
      // StringTokenizer skips empty tokens, so "a,,b" yields [a, b]. setcchs joins with single
      // commas and no trailing comma.
      StringTokenizer st = new StringTokenizer(s, ",");
      while (st.hasMoreTokens())
      {
        String token = st.nextToken();
        result.add(token);
      }
    }
    return result;
  }

  public static boolean platformSupportsCentralProperties()
  {
    if ( System.getProperty("os.name").startsWith("Windows") )
    {
      return false;
    } else {
      return true;
    }
  }

  private static String getCentralPropsLocationBaseCommaOwner(String pForOSUser)
  {
    StringBuffer buf = new StringBuffer();
    // Runs the helper script from $CCR_HOME/bin, chosen by OS; its output is collected into buf. A
    // nonzero exit, an interrupt, an IOException or empty output all become RuntimeException.
    String centralPropsMgr = FileSpec.catfile( new String[] {System.getProperty("CCR_HOME"), "bin",
      System.getProperty("os.name").startsWith("Windows") ?
        "getUsersCentralPropsLocAndOwner.vbs" : "getUsersCentralPropsLocAndOwner.sh"});
    String[] cmdargs = new String[] { centralPropsMgr, pForOSUser };
    oracle.sysman.ccr.util.Process p = null;
    int exitValue;
    try
    {
        p = oracle.sysman.ccr.util.Process.exec( cmdargs, null, null, "10" );
        exitValue = p.waitFor(buf);
        if ( exitValue != 0 )
        {
          throw new RuntimeException("Invoking getUsersCentralPropsPath returned:" + Integer.toString(exitValue));
        }
    }
    catch (InterruptedException e)
    {
        throw new RuntimeException("Invoking getUsersCentralPropsPath caused:" + e.getMessage());
    }
    catch (IOException e)
    {
      throw new RuntimeException("Invoking getUsersCentralPropsPath caused:" + e.getMessage());
    }

    String result;
    result = buf.toString();

    if (result.length() == 0)
    {
      throw new RuntimeException("Inoking getUsersCentralPropsPath returned empty string!");
    }
    return result;
  }

  ////////////////////////////////////////////////////////////////
  // setcchs() - Called by public routines to set CCR_CONFIG_HOME value
  //
  ////////////////////////////////////////////////////////////////
  private void setcchs(String pOracleHome, List l) throws DsfInitializationException
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < l.size(); i++)
    {
      String val = (String) l.get(i);
      buffer.append(val);
      if ((i+1) != l.size()) buffer.append(",");
    }
    // An empty list removes the key instead of writing an empty value.
    if (buffer.length() > 0)
    {
      mProp.setProperty(makeCCR_CONFIG_HOMEPropKey(pOracleHome), buffer.toString());
    }
    else
    {
      mProp.remove(makeCCR_CONFIG_HOMEPropKey(pOracleHome));
    }
    store(mProp);
  }
  ////////////////////////////////////////////////
  // store() - Write the properties to central.properties,
  //           synchronizing access through a lock file
  ////////////////////////////////////////////////
  private static void store(Properties pProp) throws DsfInitializationException
  {
    // Writes always go to this process's own file from getMyCentralPropsFile, whatever path the
    // image was read from, and the whole map replaces the file's contents. A RuntimeException from
    // creating that file or setting its permissions escapes here unwrapped, not as
    // DsfInitializationException.
    File cpropsf = getMyCentralPropsFile();
    File lock = new File(cpropsf.getParent()+FS+"locked");
    boolean ret = false;
    try
    {
      // createNewFile is atomic, so the 'locked' file next to central.properties serves as the
      // lock. If it already exists, there is one retry after 3 seconds, and then
      // DsfInitializationException. An interrupt during the sleep is ignored and the retry happens
      // at once.
      ret = lock.createNewFile();
      if (ret == false)
      {
        try
        {
          Thread.sleep(3000); //sleep 3 seconds then try one more time
        }
        catch(InterruptedException ie) {}
        // try again
        ret = lock.createNewFile();
        if (ret == false)
        {
          throw new DsfInitializationException(DsfUtil.getMessageBundle().getMessage(DsfMsgID.DSF_FAILED_TO_INITIALIZE,false /*DSF not operational yet*/,
                                        new String[] {"central.properties file is locked!"}));
        }
      }
      // deleteOnExit covers a process that exits during the write; on normal paths the finally
      // block deletes the lock.
      lock.deleteOnExit();
      try (FileOutputStream fos = new FileOutputStream(cpropsf))
      {
        pProp.store(fos, null);
      }
    }
    catch(FileNotFoundException fnfex) // shouldn't happen
    {
      throw new DsfInitializationException(DsfUtil.getMessageBundle().getMessage(DsfMsgID.DSF_FAILED_TO_INITIALIZE,false /*DSF not operational yet*/,
                                            new String[] {fnfex.getClass().getName() + " - " + fnfex.getMessage()}));
    }
    catch(IOException ioex)
    {
      throw new DsfInitializationException(DsfUtil.getMessageBundle().getMessage(DsfMsgID.DSF_FAILED_TO_INITIALIZE,false /*DSF not operational yet*/,
                                            new String[] {ioex.getClass().getName() + " - " + ioex.getMessage()}));
    }
    finally
    {
      if (ret)
      {
        lock.delete();
      }
    }
  }

  ////////////////////////////////////////////////
  // getProperty() - Get a property from the mProp map
  //
  ////////////////////////////////////////////////
  private String getProperty(String pKey)
  {
    if (mProp != null)
    {
      return mProp.getProperty(pKey);
    }
    return null;
  }

  ////////////////////////////////////////////////
  // makeCentralColPropKey() - Make central collector property key
  //
  ////////////////////////////////////////////////
  private String makeCentralColPropKey(Dsf pDsf, String pInputSourcesID) throws DsfInitializationException
  {
    return makeDesignatedColPropKey(pDsf, pInputSourcesID, "central_collector");
  }
  ////////////////////////////////////////////////
  // makeAnonymousColPropKey() - Make anonymous collector property key
  //
  ////////////////////////////////////////////////
  private String makeAnonymousColPropKey(Dsf pDsf, String pInputSourcesID) throws DsfInitializationException
  {
    return makeDesignatedColPropKey(pDsf, pInputSourcesID, "anonymous_collector");
  }

  ////////////////////////////////////////////////
  // makeDesignatedColPropKey() - Make designated collector property key
  //
  ////////////////////////////////////////////////
  private String makeDesignatedColPropKey(Dsf pDsf, String pInputSourcesID, String pDesignatedCollectorType) throws DsfInitializationException
  {
    // The key is "<type>*<shortHost>*<id>". If the host lookup fails the host part is empty, for
    // example "central_collector**X".
    String hostName = getHostName();
    StringBuffer key = new StringBuffer();
    key.append(pDesignatedCollectorType);
    key.append("*");
    key.append(hostName);
    key.append("*");
    key.append(pInputSourcesID);
    return key.toString();
  }

  private String makeCCR_CONFIG_HOMEPropKey(String pOracleHome)
  {
    // Field order here is home before host: "cchs*<oracleHome>*<shortHost>".
    String hostName = getHostName();
    StringBuffer key = new StringBuffer();
    key.append("cchs");
    key.append("*");
    key.append(pOracleHome);
    key.append("*");
    key.append(hostName);
    return key.toString();
  }

  /**
   * Runs chmodFile.sh on the absolute path (the .vbs script on Windows). A nonzero exit or a
   * failure throws RuntimeException, which ends getMyCentralPropsFile.
   */
  private static void chmodFileGroupAndOthersReadExecutable(File pFile)
  {
    StringBuffer buf = new StringBuffer();
    String centralPropsMgr = FileSpec.catfile( new String[] {System.getProperty("CCR_HOME"), "bin",
    System.getProperty("os.name").startsWith("Windows") ?
      "getUsersCentralPropsLocAndOwner.vbs" : "chmodFile.sh"});
    String[] cmdargs = new String[] { centralPropsMgr, pFile.getAbsolutePath() };
    oracle.sysman.ccr.util.Process p = null;
    int exitValue;
    try
    {
        p = oracle.sysman.ccr.util.Process.exec( cmdargs, null, null, "10" );
        exitValue = p.waitFor(buf);
        if ( exitValue != 0 )
        {
          throw new RuntimeException("Invoking chmodFile.sh returned:" + Integer.toString(exitValue));
        }
    }
    catch (InterruptedException e)
    {
        throw new RuntimeException("Invoking chmodFile.sh caused:" + e.getMessage());
    }
    catch (IOException e)
    {
      throw new RuntimeException("Invoking chmodFile.sh caused:" + e.getMessage());
    }
  }

  /**
  Get the name used by the system for TCP communications. Strip off the domain.
  */
  private static String getHostName()
  {
    // Stays empty on UnknownHostException, so keys then carry an empty host segment.
    String localHostName = "";
    try
    {
      localHostName = InetAddress.getLocalHost().getHostName();
    }
    catch ( UnknownHostException e )
      {}
    // Keeps only the part before the first dot: "a.b.c" gives "a".
    int dotIndex = localHostName.indexOf(".");
    String shortHostName = localHostName;
    if (dotIndex != -1)
    {
      shortHostName = localHostName.substring(0, dotIndex);
    }

    return shortHostName;
  }
}
