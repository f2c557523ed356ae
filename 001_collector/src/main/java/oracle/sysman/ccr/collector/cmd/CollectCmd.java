package oracle.sysman.ccr.collector.cmd;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.ocmSDK.component.Component;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

public class CollectCmd extends CollectorCmd
{
	static Class collectCmdClass;
	/**
	 * The Class is resolved once and cached in collectCmdClass. A missing class surfaces as
	 * NoClassDefFoundError.
	 */
	static Logger s_log = Logger.getInstance(collectCmdClass != null ? collectCmdClass : (collectCmdClass = loadClass("oracle.sysman.ccr.collector.cmd.CollectCmd")));

	static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
	private static final String DEFAULT_DISCONNECTED_CONFIG_JAR = "ocmconfig.jar";
	
	public static final String COMMAND = "collect";
	public static final String ANNOTATION_QUALIFIER = "annotation";
	public static final String PATH_QUALIFIER = "jarfile";
	
    public CollectCmd()
    {
    }

    public CollectCmd(boolean bExplicitlyRequested)
    {
        super(bExplicitlyRequested);
    }


    public int processRequest() throws CommandException
    {
    	// General pre-processing checks
        try
        {
            preProcessRequest();
        }
        catch(AuthenticationFailure af)
        {
            throw new CollectCommandException("Unable to perform a configuration collection.", af);
        }
        
        //  
        //  - process targets and target metadata
        //  - collect all configuration data
        //  - create the config jar if in disconnected mode
        //
        TargetManager targetManager = TargetManager.getInstance();
        CollectionMgr collectionMgr = CollectionMgr.getInstance();
        
        // Clear out upload and review files from the last time
        // collect was run.
        collectionMgr.clearCollectionUpload();
        // Upload and review files from an earlier run are cleared first so they are not mixed into
        // this collection or the jar.
        collectionMgr.clearCollectionReviewFiles();
        
        
        File jarFile = null;
        String jarFilePath = null;
        
        // Perform disconnected initialization
        if(Collector.isDisconnected())
        {
        	// Clear out the collection state map 
        	collectionMgr.clearCollectionState();
        	
        	// Check to see if an alternate file name was used
       		if (Collector.qualifierSpecified(CollectCmd.PATH_QUALIFIER)) 
       		{
       			// The jarfile qualifier requires a value; without one the command fails before
       			// anything is collected.
       			jarFilePath = Collector.getQualifier(CollectCmd.PATH_QUALIFIER).getQualifierValue();
       			if(jarFilePath == null)
       			{
       				// Bail out since the jarfile qualifier is supposed to
       				// be used with a value but one wasn't specified.
       				String msg = s_msgBundle.getMessage(CollectorCmdMsgID.FILE_NOT_SPECIFIED, false);
       				throw new CollectCommandException(msg);
       			}
       			
       			jarFile = new File(jarFilePath);
       		}
       		else 
       		{
       			// Use the default file name
	       		String dir = FileSpec.catfile(new String[] {Collector.getCCRConfigHome(), UplinkPath.STATE_UPLOAD_PATH});
	    		// Default location is ocmconfig.jar in the upload directory under the config home.
	    		jarFile = new File(dir, DEFAULT_DISCONNECTED_CONFIG_JAR);
	    		jarFilePath = jarFile.getPath();
       		}
       		
       		
 	  		// A directory at the jar path is rejected. An existing file is deleted so the jar is
 	  		// written fresh.
 	  		if (jarFile.exists())
 	  		{
 	  			if (jarFile.isDirectory())
 	  			{
 	  				String msg = s_msgBundle.getMessage(CollectorCmdMsgID.DISCONNECTED_CONFIG_ISDIR, false, new Object[]{jarFilePath});
 	  				throw new CollectCommandException(msg);
 	  			}
 	  			jarFile.delete();
       		}
        }

        // Process targets and their metadata
        targetManager.processTargets();
        // Targets and their metadata must be processed before collections, which depend on them.
        targetManager.processTargetMetadata();
        
        // Process the impacted collections
        collectionMgr.processCollections();

        // Collect all of the metric data for config collections
        collectionMgr.collectConfigMetricData();
        
        if(Collector.isDisconnected())
        {       	
        	// Pack up the xml files of the upload directory as a jar
        	FileOutputStream configJar = null;
        	
        	try {
	        	// Opening the stream creates or truncates the file. FileNotFoundException means it
	        	// could not be created.
	        	configJar = new FileOutputStream(jarFile);
	        	createConfigJar(configJar, jarFilePath);
        	} catch(SecurityException se) {
        		// Directory may be locked down so clean up the config files
        		collectionMgr.clearCollectionUpload();
        		String msg = s_msgBundle.getMessage(CollectorCmdMsgID.UPLOAD_DIR_ACCESS, false, new Object[]{jarFilePath});
        		throw new CommandException(msg, se);
        	} catch(FileNotFoundException fe) {
        		// Directory may be locked down so clean up the config files
        		collectionMgr.clearCollectionUpload();
        		String msg = s_msgBundle.getMessage(CollectorCmdMsgID.JARFILE_NOT_FOUND, false, new Object[]{jarFilePath});
        		throw new CommandException(msg, fe);
        	} finally {
    			// An exception thrown from this finally block replaces any exception already
    			// propagating from the try block.
    			try {
    				if(configJar != null)
    					configJar.close();
    			} catch (IOException ioe) {
    				// Directory may be locked down so clean up the config files
    				collectionMgr.clearCollectionUpload();
    				String msg = s_msgBundle.getMessage(CollectorCmdMsgID.IO_ERR_CLOSING_JAR, false, new Object[]{jarFilePath});
            		throw new CommandException(msg, ioe);
    			}
    		}
        	
        	// All done with this command. Clean up the temporary
        	// collection state
        	targetManager.clearTemporaryCollectionState();
        }
        
        // 0 signals success.
        return CCR_SUCC;
    }
    
    /**
     * Packs the .xml files of the upload directory into a jar whose manifest lists each deployed
     * component's version and the host environment.
     */
    private static void createConfigJar(FileOutputStream jar, String jarFilePath) throws CommandException
    {
    	String uploadDirPath = FileSpec.catfile(new String[] {Collector.getCCRConfigHome(), UplinkPath.STATE_UPLOAD_PATH});
    	
    	// Look through the upload directory to get a list of xml and ser files
   		FilenameFilter serFilenameFilter = new FilenameFilter() 
   		{
   			public boolean accept(File parent, String fileName) 
   			{
   				return (fileName.endsWith(".ser"));
   			}
   		};

   		FilenameFilter xmlFilenameFilter = new FilenameFilter() 
   		{
   			public boolean accept(File parent, String fileName) 
   			{
   				return (fileName.endsWith(".xml"));
   			}
   		};

   		// Get the environment attributes for use in the manifest
   		Component[] components = SoftwareMgr.getInstance().getDeployedComponents();
   		// The manifest must begin with Manifest-Version, and every attribute line must end in a
   		// newline or Manifest will not read it.
   		StringBuffer manifestSb = new StringBuffer("Manifest-Version: 1.0\n");

   		for(int i = 0; i < components.length; i++)
   		{
   			manifestSb.append(components[i].getComponentName()).append("-version: ").append(components[i].getComponentVersion()).append("\n");
   		}

   		String platformName = System.getProperty("os.name");
   		// Every Windows variant of os.name is reported simply as "Windows".
   		if (platformName.startsWith("Windows"))
   		{
   			platformName = "Windows";
   		}
   		
   		// StringBuffer appends an unset property as the text "null".
   		manifestSb.append("OracleHome: ").append(System.getProperty("ORACLE_HOME")).append("\n").
   										    append("HostName: ").append(Hostname.getHostname()).append("\n").
   										    append("OracleConfigHome: ").append(Collector.getConfigHome()).append("\n").
   										    append("platform: ").append(platformName).append("\n").
   										    append("platform-version: ").append(System.getProperty("os.version")).append("\n").
   										    append("platform-arch: ").append(System.getProperty("os.arch")).append("\n").
   										    append("java-version: ").append(System.getProperty("java.version")).append("\n");

   		// Create a stream to be used for the manifest
   		ByteArrayInputStream manifestBais = new ByteArrayInputStream(manifestSb.toString().getBytes());

		try
		{
			File uploadDir = new File(uploadDirPath);
			// listFiles returns null if the directory is missing or unreadable. The resulting
			// exception is reported by the last catch as CREATE_CONFIG_ERR.
			File[] xmlFiles = uploadDir.listFiles(xmlFilenameFilter);
			File[] serFiles = uploadDir.listFiles(serFilenameFilter);

			byte[] buf = new byte[512];
			int bytesRead;

			JarOutputStream jos = new JarOutputStream(jar, new Manifest(manifestBais));

			// Only .xml files become jar entries; .ser files are only scheduled for deletion.
			for (int i = 0; i < xmlFiles.length; i++)
			{
				ZipEntry ze = new JarEntry(xmlFiles[i].getName());
				ze.setTime(xmlFiles[i].lastModified());
				jos.putNextEntry(ze);
				FileInputStream fis = new FileInputStream(xmlFiles[i]);
				while ((bytesRead = fis.read(buf)) > 0)
				{
					jos.write(buf, 0, bytesRead);
				}

				fis.close();

				// Make a best effort to remove these files but it is not critical if
				// they don't get deleted.
				xmlFiles[i].deleteOnExit();
			}
			for (int i = 0; i < serFiles.length; i++)
			{
				serFiles[i].deleteOnExit();
			}

			// Closing the jar stream also closes the FileOutputStream; the caller's second close
			// has no effect.
			jos.close();
		}
		catch (ZipException ze)
		{
			String msg = s_msgBundle.getMessage(CollectorCmdMsgID.ERR_CREATING_JAR, false, new Object[]{jarFilePath});
			throw new CommandException(msg, ze);
		}
		catch (IOException ioe)
		{
			String msg = s_msgBundle.getMessage(CollectorCmdMsgID.IO_ERR_CREATING_JAR, false, new Object[]{jarFilePath});
			throw new CommandException(msg, ioe);
		} 
		catch (Exception e)
		{
			String msg = s_msgBundle.getMessage(CollectorCmdMsgID.CREATE_CONFIG_ERR, false, new Object[]{jarFilePath});
			throw new CommandException(msg, e);
		}
   }

    
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * The command name doubles as the string form.
	 */
	public String toString()
	{
	    return COMMAND;
	}   
}
