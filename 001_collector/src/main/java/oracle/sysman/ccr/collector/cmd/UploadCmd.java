package oracle.sysman.ccr.collector.cmd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.AuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * The <code>UploadCmd</code> class processes the 'upload' collector command.
 */
public class UploadCmd extends CollectorCmd
{
  /**
   * The name of the command.
   */
  public static final String COMMAND = "upload";

  private static final String UPLOAD_URI = "/em/upload";

  private AuthenticationKey mAuthenticationKey;
  private boolean mAnonAuthenticationKeysWereAdded;
  
  static private Logger s_log= Logger.getInstance(UploadCmd.class);
  static private MessageBundle s_bundle= MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
  
  /**
   * Accepts a name only if its text from the last dot on is exactly ".xml". "a.xml" passes;
   * "a.XML", "a.xml.bak" and "README" do not.
   */
  class XMLFileFilter implements FilenameFilter
  {
    public boolean accept(File dir, String name)
    {
      boolean accept = true;
      int index = name.lastIndexOf(".");
      if (index != -1)
          accept = name.substring(index).equals(".xml");
      else
          accept = false;
      return accept;
    }
  }
  
  /**
   * Builds state-file paths under the root state dir. With subdir null the path is
   * root/location/startid+ext; otherwise it is root/location/subdir/seqno/startid+ext, e.g.
   * root/location/external/4/123.ser.
   */
  private File createCollectionState(String location, String subdir, String startid, String seqno, String ext){
	  File collState=null;
	  if(subdir==null)
		  collState = new File(FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),location,startid+ext}));
	  else
		  collState = new File(FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),location,subdir,seqno,startid+ext}));
	  return collState;	  
  }
  
  /**
   * Renames external/<seqno>/<name>.ser in the upload area to .ser.uploading; "123.xml" with seqno
   * "4" gives external/4/123.ser.uploading. Does nothing if the .ser is absent. fileName must
   * contain ".xml".
   */
  private void createSerUploadingFile(String fileName,String seqno){
	  
	  String compfile = fileName.substring(0,fileName.lastIndexOf(".xml"));
	  File serUploading=createCollectionState(UplinkPath.STATE_UPLOAD_PATH, "external", compfile, seqno,".ser");
	  if(!serUploading.exists())
		return;
	  serUploading.renameTo(createCollectionState(UplinkPath.STATE_UPLOAD_PATH, "external", compfile, seqno,".ser.uploading"));
  }
  

  private RegistrationKeyDoc getAnonymousRegistrationKey(Target checkTarget, OCMEndPoint endPoint) throws CommandException
  {
    RegistrationKeyDoc registrationKeyDoc = null;
    try
    {
      // Get some info we will need and have it in convenient variables
      String anonKeyTargetHome = checkTarget.getTargetHome();
      String anonKeyConfigHome = checkTarget.getConfigHome();
      // A null config home is looked up and stored as "", so the cached entry and the registration
      // use the same key.
      if (anonKeyConfigHome == null)
        anonKeyConfigHome = "";
      String key;

      // Load the authentication key if not loaded yet
      if (mAuthenticationKey == null)
        mAuthenticationKey = AuthenticationKey.instantiate();

      // Use the anonymous authentication key to check and see if this is known anonymous home/config
      key = mAuthenticationKey.getAnonymousColRegInfo(anonKeyTargetHome, anonKeyConfigHome);
      // A cached entry avoids a network registration. Otherwise the new key is recorded in memory,
      // and the flag makes processRequest persist it once after all uploads.
      if (key != null)
      {
        registrationKeyDoc = new RegistrationKeyDoc();
        registrationKeyDoc.setKey(mAuthenticationKey.getAnonymousColRegKey(key));
        registrationKeyDoc.setGCID(mAuthenticationKey.getAnonymousColRegId(key));
      }
      else
      {
        try
        {
          registrationKeyDoc = endPoint.registerAnonymous(null, Hostname.getHostname(), anonKeyTargetHome, anonKeyConfigHome);
        }
        catch (NetworkException e)
        {
          throw new UploadCommandException("Registering as anonymous to upload as anonymous central collector failed", e);
        }

        // we got the registration info, add to our properties file and set the boolean flag indicating we need to write this out
        mAuthenticationKey.setAnonymousColRegInfo(anonKeyTargetHome, anonKeyConfigHome, registrationKeyDoc.getKey(), registrationKeyDoc.getGCID());
        mAnonAuthenticationKeysWereAdded = true;
      }
    }
    catch (AuthenticationFailure e)
    {
      throw new UploadCommandException("Registering as anonymous to upload as anonymous central collector failed", e);
    }

    return registrationKeyDoc;
  }
  
  private String [] getGCXMLFileNames( String num)
  {
    String [] fileList = new String[0];
    
    String externalUpDir = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),UplinkPath.STATE_UPLOAD_PATH,
    		"external", num});
    
    File externalUploadDir = new File(externalUpDir);
    // When the directory is absent an empty array is returned, so callers can loop without a
    // check.
    if (externalUploadDir.exists())
    {
      fileList = externalUploadDir.list(new XMLFileFilter());
    }
    return fileList;
  }
  

  private String [] getXMLFileNames()
  {
    
    String fileList[] = null;
    String localUpDir = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(),UplinkPath.STATE_UPLOAD_PATH});
    File uploadDir = new File(localUpDir);
    fileList = uploadDir.list(new XMLFileFilter());
    return fileList;
  }

  // Checks for the upload directory of the external collectors
  private boolean hasGCDir(){
	  boolean hasEx=false;
	  String externalUpDir = FileSpec.catfile(new String[]{AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH,"external"});
	  File st = new File(externalUpDir);
	  if(st.exists())
		  hasEx=true;
	  return hasEx;
	  
  }
  
  /*
   * Used to save collection state to the previous state directory
   * after a collection has been uploaded.
   */
  private void moveState(File from, File to)
  {
    BufferedInputStream in = null;
    BufferedOutputStream out = null;

    try
    {
      in = new BufferedInputStream(new FileInputStream(from));

      out = new BufferedOutputStream(new FileOutputStream(to));

      int size;
      byte b[] = new byte[8 * 1024];
      while ((size = in.read(b)) > 0)
        out.write(b, 0, size);

      // The input is closed before deleting, since some platforms refuse to delete a file that
      // still has an open handle.
      in.close();
      in = null;

      // If deletion fails twice, the source is left for removal at JVM exit, while the copy in
      // 'to' is kept.
      if (!from.delete())
      {
        System.gc();
        if (!from.delete())
          from.deleteOnExit();
      }
    }
    catch (FileNotFoundException e)
    {
      if (!Collector.silentMode())
      {
        System.err.println("Unable to save collection uploaded collection state");
        System.err.println(e.getMessage());
      }
    }
    catch (IOException e)
    {
      // The IOException is logged only when DEBUG is enabled; silent mode suppresses the console
      // messages in both catch blocks.
      if (s_log.isEnabledFor(Logger.DEBUG))
        s_log.error(CollectorCmdMsgID.STATE_COPY_ERR, e);

      if (!Collector.silentMode())
      {
        System.err.println("Unable to save collection upload collection state.");
        System.err.println(e.getMessage());
      }
    }
    finally
    {
      if (out != null)
        try
        {
          out.close();
        }
        catch (IOException e)
        {
        }

      if (in != null)
        try
        {
          in.close();
        }
        catch (IOException e)
        {
        }
    }
  }
  
  /**
   * Process the command.
   * 
   * 
   * @throws CommandException
   *           will be generated if the command cannot be processed.
   */
  public int processRequest() throws CommandException
  {
  	String fileList[] = null;
  	String tmpFileList[] = null;
  	try
  	{
  		preProcessRequest();
  	}
  	catch (AuthenticationFailure e1)
  	{
  		throw new UploadCommandException("Unable to upload the collected configuration information.", e1);
    	}
  	
  		fileList=getXMLFileNames();
  		
  		// Local files are uploaded first. External subdirectories are scanned even when the
  		// top-level upload directory has no xml files.
  		if(fileList.length > 0 || hasGCDir()){	
  			for (int i =0; i < fileList.length; i++)
    		{
    			File file = new File(FileSpec.catfile(new String[]
                    {AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH, fileList[i]}));
    			if (file.exists()){
    				if (uploadXMLFile(file))
    					replaceFullCollection(fileList[i],null,null);
    			}
    		}
  		
  		//hardcoded number of external collectors
  		int totalnumbers=11;
  		if(hasGCDir())
  		{	
  			// Scans external/0 through external/10; files in any other subdirectory are not
  			// uploaded.
  			for(int j=0;j<totalnumbers;j++)
  			{	
  				String num= String.valueOf(j);
  				tmpFileList=getGCXMLFileNames(num);
  				for (int i =0; i < tmpFileList.length; i++)
  				{	
  					if (s_log.isEnabledFor(Logger.INFO))
  						s_log.info(CollectorCmdMsgID.UPLOADING_FILE, new String[]
                        	{tmpFileList[i] + " (gc)"});  
  					
  					File file = new File(FileSpec.catfile(new String[]
                        {AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH,"external",num, tmpFileList[i]}));
  					if(file.exists()){
  						// Order matters: the .ser is renamed to .ser.uploading after the upload,
  						// and replaceFullCollection then moves the .ser.uploading name under
  						// "external".
  						if (uploadXMLFile(file)) {
  							createSerUploadingFile(tmpFileList[i], String.valueOf(j));
  							replaceFullCollection(tmpFileList[i],String.valueOf(j),"external");
  						}
  					}	
  					
  				}  
  			}
  		}
    	}
    		
    	// mAnonAuthenticationKeysWereAdded is set to true if any uploads were done by anonymous home/config's and new reg info
    	// was obtained for them
    	if (mAnonAuthenticationKeysWereAdded)
    	{
    		// Reached only if every upload returned normally; an exception from any upload skips
    		// persisting keys obtained earlier in this run.
    		try
    		{
    			mAuthenticationKey.persistKeyFile();
    		}
    		catch (AuthenticationFailure e)
    		{
    			throw new UploadCommandException("Unable to upload the collected configuration information.", e);
    		}
    	}

  		TargetManager.getInstance().clearTemporaryCollectionState();
  		return CCR_SUCC;

 }

  /**
   * The third parameter is used as the subdirectory and the second as the sequence number.
   * External files pass (name, seqno, "external"), giving previous/external/<seqno>/<name>.ser;
   * local files pass (name, null, null), giving previous/<name>.ser.
   */
  private void replaceFullCollection(String sersource, String seqno, String subdir ){
	  
	  String sersrc = sersource.substring(0,sersource.lastIndexOf(".xml"));
	  File to=createCollectionState(UplinkPath.STATE_PREVIOUS_PATH, subdir, sersrc, seqno, ".ser");
	  String ext=".ser";
	  // External state was renamed to .ser.uploading before its upload, so that is the name moved
	  // from.
	  if(subdir!=null){
		  ext=".ser.uploading";
	  }
	  File from=createCollectionState(UplinkPath.STATE_UPLOAD_PATH, subdir, sersrc, seqno,ext);
	  
    
    	// if the collection state exists, try to replace the old state
    	if(from.exists()){
    		// delete the old ser file (ok if it doesn't exist)
    		if(to.exists() && !to.delete())
    		{
    			// if the delete fails, try garbage collection and another try at deleting
    			System.gc();
    			// The result is ignored; moveState writes 'to' through a FileOutputStream
    			// regardless.
    			to.delete();

    			// if the delete still failed, there's nothing we can do (ok if it failed)
    			// let's just move on
    		}
    		moveState(from, to);
    	}
    
  }
  
  
  /**
   * Get the name of the command.
   * 
   * @return the name of the command.
   */
  public String toString()
  {
    return COMMAND;
  }
  
  /**
   * Create a upload command which will upload collected information to the
   * Oracle Configuration Manager content receiver.
   */
  public UploadCmd()
  {
  }

  /**
   * Create a upload command which will upload collected information to the
   * Oracle Configuration Manager content receiver.
   * 
   * @param isClientCommand
   *          true if the command represents an action the user issued
   */
  public UploadCmd(boolean isClientCommand)
  {
    super(isClientCommand);
  }

  private boolean uploadXMLFile(File file) throws CommandException
  {

  	CollectionResultList collectionList = null;
  	Target target = null;
  	boolean ser = true;
  
  	try
  	{
  		// convert the xml file name to a serialized state file name
  		// and inflate it. It contains the xml file in it's serialized
  		// state.
  		String xmlPath = file.getAbsolutePath();
  		// Swaps the trailing "xml" for "ser": ".../123.xml" becomes ".../123.ser".
  		String serPath = xmlPath.substring(0, xmlPath.length() - 3) + "ser";
  		collectionList = CollectionResultList.inflate(serPath);
  	}
  	catch (FileNotFoundException e)
  	{
  		StringBuffer buff = new StringBuffer("State file ");
  		buff.append(file.getAbsolutePath()).append(" does not exist to upload");
  		s_log.debug(buff.toString(), e);
  		// Without the .ser the file is still uploaded, using this collector's own home, config
  		// home and SecurityMgr credentials.
  		ser = false;
  	}
  	catch (IOException e)
  	{
  		StringBuffer buff = new StringBuffer("Inflating state file ");
  		buff.append(file.getAbsolutePath()).append(" failed");
  		s_log.error(buff.toString(), e);
  		// A .ser that cannot be read skips this file, and the xml and its state stay in place.
  		return false;
  	}
  	catch (ClassNotFoundException e)
  	{
  		StringBuffer buff = new StringBuffer("Inflating state file ");
  		buff.append(file.getAbsolutePath()).append(" failed");
  		s_log.error(buff.toString(), e);
  		return false;
  	}

  	String buff;
  	EndPointAddr endpoint;
  	OCMEndPoint ocmEndPoint = null;

  	// get the end point - will raise exception
  	try
  	{
  		endpoint = CollectorCmd.getEndpointAddr();
  		ocmEndPoint = new OCMEndPoint(endpoint);
  	}
  	catch (NetworkException e)
  	{
  		throw new UploadCommandException("Registering as anonymous to upload as anonymous central collector failed",e);
   		}

  	if (ser)
  		target = collectionList.getTargetInstance();

  	String key = null;
  	String gcid = null;
  	String tgtHome = null;
  	String configHome = null;

  	// check to see if this was meant to be uploaded by an anonymous central collector
  	if (ser==true && target.isCollectedByAnonymousCentralCollector())
  	{
  		buff = file.getAbsolutePath() + " will be uploaded by central anonymous collector.";
  		s_log.debug(buff);

  		// this is meant to be uploaded by an anonymous central collector, get me a key for it
  		RegistrationKeyDoc rkd = getAnonymousRegistrationKey(target, ocmEndPoint);
  		key = rkd.getKey();
  		gcid = rkd.getGCID();
  		tgtHome = target.getTargetHome();
  		configHome = target.getConfigHome();

  		buff = file.getAbsolutePath() + " uploaded by central anonymous collector: " + rkd;
  		s_log.debug(buff);
  	}
  	else
   	{
  		tgtHome = Collector.getOracleHome();
  		configHome = Collector.getConfigHome();
  		
  		SecurityMgr securityMgr = SecurityMgr.getInstance();
  		key = securityMgr.getAuthenticationKeyString();
  		gcid = securityMgr.getCustomerOrgId();
  	}

  	try
  	{
  		if (s_log.isEnabledFor(Logger.INFO))
  			s_log.info(CollectorCmdMsgID.UPLOADING_FILE, new String[]
       			{file.getName()});	
  		ocmEndPoint.sendContent(file, key, gcid, Hostname.getHostname(), tgtHome, configHome);	

  		// file uploaded OK already. File needs to be deleted.
  		if (!file.delete())
  		{
  			// If the first delete fails, it is retried after a System.gc(), and as a last resort
  			// the file is deleted at JVM exit.
  			System.gc();
  			if (!file.delete())
  				file.deleteOnExit();
  		}
  	}
  	catch (NetworkException e)
  	{
  		throw new UploadCommandException("Error encountered attempting to upload to Oracle Configuration Manager content receiver",e);
  	}
  	return true;
  }
}
