/*
 * Fetches MOS knowledge-base note pages and their attachments over HTTPS and saves them under a
 * download directory. Host, credentials, proxy and output directory come from getters that fall
 * back to PropertiesManager settings, and createConnection builds an EMHTTPConnection from them.
 * getKmNote saves a note page as noteId.html. getKmNoteAttachment can then grep that saved page
 * for attachment links and fetch each one through downloadFile, so the page must be saved first.
 * The mosUrl field is shared state: a 404 or 501 from the default host switches it to the
 * alternate host, which changes the URL shapes getKmNoteUrl builds from then on.
 */
package oracle.sysman.da.mos;

import HTTPClient.ProtocolNotSuppException;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.DiagAssistMsgID;
import oracle.sysman.da.common.Logger;
import oracle.sysman.da.model.PropertiesManager;
import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.StringUtils;
import oracle.sysman.emSDK.util.http.ChangePasswordException;
import oracle.sysman.emSDK.util.http.EMHTTPConnection;
import oracle.sysman.emSDK.util.http.EMHTTPException;
import oracle.sysman.emSDK.util.http.LoginFailureException;

public class DaDownload extends Constants
{	   

	/**
	 * Registered with the shared logging setup in the constructor through setupLogger.
	 */
	protected final Logger logger = Logger.getInstance(getClass());
	private static String allFilter = "ALL";
	private boolean enabled = false;
	private String mosUrl = "";
	/**
	 * Both flags start true and are cleared when an empty ID or password is set or read; no shown
	 * code sets them back to true.
	 */
	private boolean metalinkIdValid=true;
	private boolean metalinkPwValid=true;
	private String metalinkId="";
	private String metalinkPw="";
	private String kmNoteUrl="";
	private String proxyHost="";
	private String proxyPort="";
	private String daOutputDir="";
	/**
	 * Collects missing-ID messages across calls on this instance; getKmNote declares a local
	 * StringBuffer with the same name, so its login and connection messages do not land here.
	 */
	private StringBuffer  errorMsg =  new StringBuffer();		 
	/**
	 * @return the errorMsg
	 */
	public StringBuffer getErrorMsg() {
		return errorMsg;
	}

	/**
	 * @param url the mosUrl to set
	 */
	public void setMosUrl(String url) {
		this.mosUrl = url;
	}

	/**
	 * @return the mosUrl
	 */
	public String getMosUrl() {
		String url = "";
		// a server chosen at runtime takes precedence over the configured one
		if(!StringUtils.isEmpty(this.mosUrl)){
			return this.mosUrl;
		}
		// Used only when no host was set at runtime; an empty mos.url property falls through to
		// the default host, which is also the only host getKmNote switches away from.
		url = propertiesManager.getProperty("mos.url");
		Debug("Got MOS URL from da.properties: " + url);
		if(StringUtils.isEmpty(url)){
			url = "support.oracle.com";
		}		  
		return url;
	}

	/**
	 * @param daOutputDir the daOutputDir to set
	 */
	public void setDaOutputDir(String daOutputDir) {
		this.daOutputDir = daOutputDir;
	}

	/**
	 * @return the daOutputDir
	 */
	public String getDaOutputDir() {
		// Computed once from the configured output directory plus a "downloads" subfolder and then
		// kept in the field, so later calls reuse it unless setDaOutputDir replaces it.
		if(StringUtils.isEmpty(this.daOutputDir)){
			this.daOutputDir = propertiesManager.getOutputDirectory()+File.separator+"downloads";
		}
		Debug("DaOutputDir set to: " + daOutputDir );
		return daOutputDir;
	}

	/**
	 * @param proxyHost the proxyHost to set
	 */
	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	/**
	 * @return the proxyHost
	 */
	public String getProxyHost() {
		// Reads http.proxyHost from the properties on every call and stores it in the field; the
		// OCM CCR value is consulted only when that is empty and OCM is set up.
		this.proxyHost = propertiesManager.getProperty("http.proxyHost");
		if(StringUtils.isEmpty(this.proxyHost) && propertiesManager.getIsOcmSetup()){
			this.proxyHost = propertiesManager.lookupOcmCcrProperty("http.proxyHost");
		}
		return this.proxyHost;
	}

	/**
	 * @param proxyPort the proxyPort to set
	 */
	public void setProxyPort(String proxyPort) {
		this.proxyPort = proxyPort;
	}

	/**
	 * @return the proxyPort
	 */
	public String getProxyPort() {
		// Unlike the host lookup, the port falls back to the OCM CCR property whenever it is null
		// or empty, without checking whether OCM is set up.
		this.proxyPort = propertiesManager.getProperty("http.proxyPort");
		if(this.proxyPort == null || "".equals(this.proxyPort)){
			this.proxyPort = propertiesManager.lookupOcmCcrProperty("http.proxyPort");
		}
		return proxyPort;
	}

	/**
	 * @param id the metalinkId to set
	 */
	public void setMetalinkID(String id) {
		// An empty ID still gets stored, but it adds an error line and clears metalinkIdValid.
		if(StringUtils.isEmpty(id)){
			errorMsg.append("ERROR: Missing MOS Login ID "	+ "\n");
			metalinkIdValid = false;
		}
		this.metalinkId  = id;
	}

	/**
	 * @return the metalink_id
	 */
	public String getMetalink_id() {
		// Every read of an empty ID appends another error line, and createConnection reads it on
		// each connection, so the message can repeat in errorMsg.
		if(StringUtils.isEmpty(this.metalinkId)){
			errorMsg.append("ERROR: Missing MOS Login ID "	+ "\n");
			metalinkIdValid = false;
		}

		Debug("In getMetalink_id=" + this.metalinkId);
		return this.metalinkId;
	}

	/**
	 * @param pw the metalink_pw to set
	 */
	public void setMetalink_pw(String pw) {
		// An empty password only clears the flag; unlike the ID, no error text is recorded.
		if(StringUtils.isEmpty(pw)){
			metalinkPwValid = false;
		}
		this.metalinkPw  = pw;
	}

	/**
	 * @return the metalink_pw
	 */
	public String getMetalink_pw() {
		if(StringUtils.isEmpty(this.metalinkPw)){
			metalinkPwValid = false;
		}

		// Only whether a password exists is logged, never its value.
		Debug("In getMetalink_pw=" + (StringUtils.isEmpty(this.metalinkPw) ? "" : "********"));
		return this.metalinkPw;
	}

	/**
	 * Picks the URL shape from the current host and stores it in kmNoteUrl; getKmNoteUrl(String)
	 * builds its own URL and does not read this field.
	 */
	public void setKmNoteUrl(String noteId) {
		String url ="";
		if("supporthtml.oracle.com".equals(getMosUrl())){
			url = "/epmos/downloadattachmentprocessor?attachid="+noteId+"&docType=DIAGNOSTIC%20TOOLS";	 
		}else{
			url = "/CSP/main/article?cmd=show&type=NOT&id="+noteId ;
		}
		this.kmNoteUrl = url;
	}

	/**
	 * A ':' in the ID marks an attachment ID, so four URL shapes are possible. For example,
	 * "123.1" on the default host gives
	 * "/CSP/main/article?cmd=show&type=NOT&id=123.1&_afrWindowMode=0", and "45675.1:987665435678"
	 * gives a type=ATT URL. A null ID fails at indexOf.
	 */
	public String getKmNoteUrl(String noteId) {
		String url ="";
		int idGiven = noteId.indexOf(':');
		Debug("getKmNoteUrl idGiven="+idGiven);
		if(idGiven == -1){	  
			//Normal Km Notes ID XYM123
			if("supporthtml.oracle.com".equals(getMosUrl())){
				url = "/epmos/faces/ui/km/DocumentDisplay.jspx?id="+noteId;	 
			}else{
				url = "/CSP/main/article?cmd=show&type=NOT&id="+noteId +"&_afrWindowMode=0";
			}
		}else{
			//Att ID 45675.1:987665435678
			if("supporthtml.oracle.com".equals(getMosUrl())){
				url = "/epmos/downloadattachmentprocessor?attachid="+noteId+"&action=download";	 
			}else{
				url = "/CSP/main/article?cmd=show&type=ATT&id="+noteId ;
			}
		}
		Debug("getKmNoteUrl Given KM Note ID:"+noteId);
		Debug("getKmNoteUrl Generated KM URL:"+url);
		return url;
	}

	public DaDownload() {	   
		// The inherited propertiesManager must be set before any getter runs, because the host,
		// output directory and proxy getters all read it.
		this.propertiesManager = PropertiesManager.getInstance();
		setupLogger(logger);	 
	}

	/**
	 * An empty host means the current getMosUrl() value. Credentials are re-read through the
	 * getters, so the validity flags and error messages update on each connection. If
	 * ProtocolNotSuppException occurs, it is logged and null is returned, and the caller's own
	 * catch then handles the failed call on the null connection.
	 */
	private EMHTTPConnection createConnection(String host){
		EMHTTPConnection con = null;	 
		if(StringUtils.isEmpty(host)){
			host = getMosUrl();
		}
		this.metalinkId = getMetalink_id();
		this.metalinkPw = getMetalink_pw();	

		Debug("Using mosUserId=" + this.metalinkId);
		Debug("Using mosPassword=" + (StringUtils.isEmpty(this.metalinkPw) ? "" : "********"));

		try {
			con = new EMHTTPConnection("https", host, 443,
			    this.metalinkId, this.metalinkPw.toCharArray(), new Object());
			// The proxy is applied only when a host is configured. The port goes through
			// Integer.parseInt, so a non-numeric port throws NumberFormatException, which is not
			// caught here and reaches the caller.
			if(!(StringUtils.isEmpty(getProxyHost()))){
				con.setCurrentProxy(getProxyHost(),Integer.parseInt(getProxyPort()));
			}
		} catch (ProtocolNotSuppException e) {
			logger.error(DiagAssistMsgID.ERROR, new Object[]{"ERROR: ProtocolNotSuppException: " + e.getMessage() + " with stack: "+ e.getStackTrace()[0].getMethodName()});
		}

		return con;
	}

	/**
	 * Stores the given credentials and delegates to the two-argument overload.
	 */
	public boolean getKmNote(String id,String  pw,String  noteId,String  fileName) {	
		setMetalinkID(id);
		setMetalink_pw(pw);
		return getKmNote(noteId,fileName);
	}

	/**
	 *  Saves the KM note page to fileName in the download directory,
	 *  or to noteId.html when no file name is given.
	 **/
	public boolean getKmNote(String noteId, String fileName) {
		// Starts true and is cleared by any of the catch blocks below.
		boolean wroteFile = true;
		long size=0;
		byte respBytes[] = null;
		EMHTTPConnection con =null;
		StringBuffer errorMsg = new StringBuffer();
		String msg="";
		String daOutputDir = getDaOutputDir();
		String url = getKmNoteUrl(noteId);		
		Debug("NOTE URL:" + url);
		String fName = "";
		// With no file name, note "123.1" is saved as <downloads>/123.1.html, which is the path
		// getKmNoteAttachment later greps for attachment links.
		if(StringUtils.isEmpty(fileName)){
			fName = daOutputDir+File.separator+noteId+".html";
		}else{
			fName = daOutputDir+File.separator+fileName;
		}
		Debug("About to get note:"+ noteId + "from"
		    + getMosUrl() + " to save to file: " + fName);
		try {           
			con = createConnection("");	  
			respBytes = con.doGet(url);
			// The whole response body is written as returned; only an exception marks the download
			// as failed.
			OsUtils.writeFile(fName,respBytes);
		 
		} catch (ChangePasswordException e) {
			wroteFile = false;
			errorMsg.append("ERROR: Login Failure to Oracle Support (MOS).\n");			
			logger.error(DiagAssistMsgID.ERROR, new Object[]{"ERROR: Exception: " + e.getMessage() + " with stack: "+ e.getStackTrace()[0].getMethodName()});
		} catch (LoginFailureException e) {
			wroteFile = false;
			errorMsg.append("ERROR: Login Failure to Oracle Support (MOS).\n");			
			logger.error(DiagAssistMsgID.ERROR, new Object[]{"ERROR: Exception: " + e.getMessage() + " with stack: "+ e.getStackTrace()[0].getMethodName()});
		} catch (EMHTTPException e) {
			// Retries once on the alternate host. The retry only happens while the host is the
			// default one, so a second 404 or 501 there does not recurse again. mosUrl stays
			// switched for later calls on this instance.
			if((e.getStatusCode() == 404 || e.getStatusCode() == 501) && "support.oracle.com".equals(getMosUrl())){				
				Debug("WARNING: ERROR CODE:"+e.getStatusCode());	
				Debug("WARNING: Switched Servers to: supporthtml.oracle.com");
				setMosUrl("supporthtml.oracle.com");		
				//recursive call
				return getKmNote(noteId,fileName);
			}
			wroteFile = false;
			errorMsg.append("ERROR: Problem Connecting to Oracle Support (MOS).\n" 
			    + "Please check your proxy setting in config/da.properties " + "\n");           			
			logger.error(DiagAssistMsgID.ERROR, new Object[]{"ERROR: Exception: "
			    + e.getMessage() + " Server Response: " + e.getStatusCode()
			    + " : MSG:" + e.getReason() + " with stack: "
			    + e.getStackTrace()[0].getMethodName()});          
		} catch (Exception e) {
			wroteFile = false;
			errorMsg.append("UNKNOWN ERROR");
			logger.error(DiagAssistMsgID.ERROR, new Object[]{"ERROR: Exception: " + e.getMessage() + " with stack: "+ e.getStackTrace()[0].getMethodName()});
		} finally {
			if (con != null) {
				con = null;				 
			}
		}		
		
		// Failures are reported on the console, and the caller receives only false.
		if(!wroteFile){
			System.out.println(errorMsg.toString());
			System.out.println("Please try to manually verify KM note_id="+noteId +" is accessible by logging into: http://"+getMosUrl()) ;
		}
		return wroteFile;
	}

	/**
	 * Returns a map from attachment ID to file name, parsed from each line of the saved page that
	 * contains "type=ATT&id=". '&' and '<' are replaced with spaces before the ID is extracted. If
	 * a later line repeats an ID, its name overwrites the earlier one.
	 */
	public HashMap getAttachementFileNames(String fileName) {	 
		List foundIdStrings = new ArrayList();
	    HashMap fileAttNames = new HashMap();
		String strippedText = "";   
		try {	  
		    String textToFind="type=ATT&id=";
		    int idPoint = 0;
		    String text = "";
		    List matchedLines=OsUtils.grep(fileName,textToFind, false);
		    Debug("Problem foundLines.size()="+matchedLines.size());
		    for(int i = 0; i < matchedLines.size() ; i++){		    
		    	String line = (String) matchedLines.get(i);
		    	line =line.replaceAll("&", " ");
		    	line =line.replaceAll("<", " ");	    	
		    	String fileId = "id=";
		    	strippedText = StringUtils.getArgsMatch(line, fileId);
		    	System.out.println("strippedText="+strippedText);
		    	// The text is split at '>', and the character just before it is dropped. For
		    	// example, "4567:89 >diag.zip" has '>' at index 8, so the key is "4567:89" and the
		    	// value is "diag.zip". A '>' at index 0 throws, which ends the loop in the catch
		    	// and returns the entries gathered so far.
		    	idPoint = strippedText.indexOf(">");
		    	Debug("Problem i="+i);
		    	Debug("Problem loc="+ idPoint);
		        if(idPoint != -1){
		        	   String  value =  strippedText.substring(idPoint+1);		        	  
		        	   String  key =   strippedText.substring(0,idPoint-1);
					   Debug("strippedText Part 1="+key);
				   	   Debug("strippedText Part 2="+value);					
					   fileAttNames.put(key,value);
				}else{
					Debug("Problem Not Value found: stripped Text=" + strippedText);
				}
		    }	  
		} catch (Exception e) {
			 logger.error(DiagAssistMsgID.ERROR, new Object[]{"ERROR: Exception: " + e.getMessage() + " with stack: "+ e.getStackTrace()[0].getMethodName()});
		}
		return fileAttNames;
	}
	
	/**
	 * Streams one URL into destFilename and returns OsUtils.copy's count. The count is 0 when the
	 * copy was never reached and negative when the copy reported failure, because the negative
	 * size is still returned after the IOException.
	 */
	public long downloadFile( EMHTTPConnection con, String url, String destFilename){		
		InputStream is=null;
		OutputStream os=null;
		int size=0;
		String errorMsg="";
		boolean wroteFile = false;
		DownloadProgressThread dt = new DownloadProgressThread();
        try {
    	      is =  (InputStream) con.doGetAsInputStream(url);
    	      // The progress thread starts only after the stream opens, so a failed request never
    	      // draws the bar.
    	      dt.start();
    	      os = new FileOutputStream(destFilename);
    	      size = OsUtils.copy(is,os);
    	      if(size < 0){
    	    	Debug("Stream Copy Failure size="+size);
    	    	throw new IOException("Stream Copy Failure");
    	      }
    	      is.close();
    	      os.close();
    	      wroteFile = true;
    	      // Draws the bar at 100% and stops the progress loop after the streams are closed.
    	      dt.finish();
    	      Debug("####### WROTE FILE ####### "+ destFilename);
		}catch(NonReadableChannelException e){
			dt.running=false;
			errorMsg = "ERROR: Cannot download file(s) from Oracle Support";
			logger.error(DiagAssistMsgID.ERROR, new Object[]{"downloadFile:"+destFilename+"Channel Issue:"+e});
			Debug("NIO Url exception."+e.getMessage());
		} catch (NonWritableChannelException e) {		 	
			dt.running=false;
			errorMsg = "ERROR: Cannot create/write files being downloaded";
			logger.error(DiagAssistMsgID.ERROR, new Object[]{"downloadFile:"+destFilename+"Channel Issue:"+e});
			Debug("NIO Url exception."+e.getMessage());
		} catch(IOException e) {
			dt.running=false;
		    errorMsg = "ERROR: Cannot create/write files being downloaded";
		    logger.error(DiagAssistMsgID.ERROR, new Object[]{"downloadFile:"+destFilename+"IO Issue:"+e});
			Debug("IO exception."+e.getMessage());			 
		} catch (EMHTTPException e) {			
			dt.running=false;
			errorMsg = "ERROR: Problem Connecting to Oracle Support (MOS).\n" 
			    + "Please check your proxy setting in config/da.properties " + "\n";           			
			logger.error(DiagAssistMsgID.ERROR, new Object[]{"ERROR: Exception: "
			    + e.getMessage() + " Server Response: " + e.getStatusCode()
			    + " : MSG:" + e.getReason() + " with stack: "
			    + e.getStackTrace()[0].getMethodName()});          
		} catch (Exception e) {			
			dt.running=false;
			logger.error(DiagAssistMsgID.ERROR, new Object[]{"ERROR: Exception: " + e.getMessage() + " with stack: "+ e.getStackTrace()[0].getMethodName()});
			errorMsg = "UNKNOWN ERROR: Please check diagnostic_assistant.log for details";			
        } finally {
    	        try {
    	        	// Clears running on every path, so the progress thread's loop ends whether the
    	        	// copy succeeded or failed.
    	        	dt.running=false;
					if (is != null) is.close();
					if (os != null) os.close();					
					
				} catch (Exception e) {
					logger.error(DiagAssistMsgID.ERROR, new Object[]{"Exeption during stream close: " + e.getMessage() + " with stack: "+ e.getStackTrace()[0].getMethodName()});
				}
         }		
       
        if(!wroteFile){
        	dt.running=false;
        	System.out.println(errorMsg);        	
       }        
        return size;
	}
	
	/**
	 * Stores the given credentials and delegates to the two-argument overload.
	 */
	public boolean getKmNoteAttachment(String id,String  pw,String  noteId,String  fileName) {	
		setMetalinkID(id);
		setMetalink_pw(pw);
		return getKmNoteAttachment(noteId,fileName);
	}

	/**
	 *  Without a file name, downloads every attachment listed in the saved noteId.html page;
	 *  otherwise downloads the attachment noteId (which contains ':') to fileName.
	 **/
	public boolean getKmNoteAttachment(String noteId, String fileName) {
		boolean wroteFile = false;
		EMHTTPConnection con =null;
		String msg="";
		String attachNoteId="";
		long fileSize = 0;
		String daOutputDir = getDaOutputDir();	
		// Only an ID containing ':' counts as an attachment ID; any other ID leaves attachNoteId
		// empty, and the explicit-file branch then reports invalid input.
		if(noteId.indexOf(':') != -1){
			attachNoteId = noteId;			
		}
		try {           
			con = createConnection("");
			System.out.println("Downloading...");
			// With no file name, the saved note page is used as the manifest, and one connection
			// is reused for every attachment it lists.
			if(StringUtils.isEmpty(fileName)){
				fileName = daOutputDir+File.separator+noteId+".html";			    
				//try to extract attachments from manifest
				HashMap fileAttNames = getAttachementFileNames(fileName);
   				for (Iterator it = fileAttNames.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry  = (Map.Entry) it.next();
				    String key = (String) entry.getKey();
				    String fName = daOutputDir + File.separator + (String) entry.getValue();				    
				    // A name taken from the page such as "../x.zip" resolves outside the download
				    // directory, so it is skipped rather than written.
				    if(!isInsideDir(daOutputDir, fName)){
				    	Debug("getKmNoteAttachment skipping attachment outside download directory: "+fName);
				    	continue;
				    }
				    Debug("getKmNoteAttachment attachID="+key);	
				    Debug("getKmNoteAttachment fileName="+fName);						
	                long size = downloadFile(con,getKmNoteUrl(key), fName);
	                // The result becomes true if at least one attachment produced more than 0
	                // bytes; an empty manifest leaves it false.
	                if(size > 0){	                	
	                	wroteFile = true;
	                	System.out.println("####### WROTE FILE(s) ####### "+ size + " bytes saved to file: "+ fName);
	                }
   				}				
				
			}else{			   	
				if(!StringUtils.isEmpty(attachNoteId) && !StringUtils.isEmpty(fileName)){
					fileName = daOutputDir + File.separator + fileName;							
					long size = downloadFile(con,getKmNoteUrl(attachNoteId), fileName);
					// The saved file is read back so a short error page can be told apart from
					// real content.
					String content = OsUtils.readFile(fileName);					
					File  aFile = new File(fileName);
					// Because && binds tighter than ||, this fails on a negative size, or on a
					// file that exists, is under 100 bytes and contains "error". For example, a
					// 60-byte body with "error" fails, while a 5000-byte file containing "error"
					// counts as success.
					if (size < 0 || content.indexOf("error")> -1 && aFile.exists() && aFile.length() < 100) {						
						wroteFile=false;
					}else{
		    	    	wroteFile = true;	    	          
		    	        System.out.println("SUCCESS: "+ fileName +" created with size of "+ size + " bytes. ");
		    	        Debug("getKmNoteAttachment Given KM Note ID:"+ attachNoteId);
		    	        Debug("getKmNoteAttachment Generated fileName:"+fileName);	
			        }
						        							                   					
				 }else{
					 System.out.println("ERROR: Invalid Input provided! ");					
				}
			}                              
		        
		} catch (Exception e) {
			wroteFile = false;
			logger.error(DiagAssistMsgID.ERROR, new Object[]{"ERROR: Exception: " + e.getMessage() + " with stack: "+ e.getStackTrace()[0].getMethodName()});
		}
		return wroteFile;
	}

	/**
	 * Canonical paths resolve ".." and links before the comparison. The trailing separator stops a
	 * sibling such as "/d/downloads2/x" from matching base "/d/downloads", and it also means the
	 * directory itself is not counted as inside. An IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The download thread and this thread share the volatile running flag; clearing it ends both
	 * loops in run.
	 */
	class DownloadProgressThread extends Thread 
	{
		volatile boolean running=true;
		/**
		 * The bar has 50 cells, and progress/2 of them are filled. At 37 there are 18 '=' signs, a
		 * '>' at cell 18 and 31 spaces. At 100 all 50 cells are '=' and no '>' is drawn. The
		 * leading '\r' redraws the bar on the same console line.
		 */
		private void drawProgress(int progress) {
			StringBuilder wholeBar = new StringBuilder("[");
			for (int i = 0; i < 50; i++) {
				if (i < progress / 2) {
					wholeBar.append("=");
				} else if (i == progress / 2) {
					wholeBar.append(">");
				} else {
					wholeBar.append(" ");
				}
			}
			wholeBar.append("]   " + progress + "%     ");
			System.out.print("\r" + wholeBar.toString());
		}

		public void finish(){
			drawProgress(100);
			running=false;
		}
		
		/**
		 * Cycles 0 to 99% about every 10 seconds until running is cleared, since it does not track
		 * real bytes. An interrupt draws 100% and the loop continues while running is still set.
		 */
		public void run(){			
			while(this.running){
				try {
					for (int i = 0; i < 100 && running; i++) {
						drawProgress(i);
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					drawProgress(100);
				}
			}
			System.out.println("\n");
		}
	}	

	/**
	 *  Points javax.net.ssl.trustStore at the MOS key store when it can be read.
	 **/
	public static boolean getCertSetup( ) {
		String updates_ks = "D:\\java\\Java21Days\\Jdev\\MY_JAVA\\General\\src\\updates.ks";
		String mos_ks = "D:\\mos.ks";
		boolean res = false;
		if(new File(mos_ks).canRead()){
			System.out.println("a) Set system property: javax.net.ssl.trustStore="+ mos_ks);
			// This sets the JVM-wide trust store, so it affects every TLS connection opened
			// afterwards in the process, not just MOS.
			System.setProperty("javax.net.ssl.trustStore",mos_ks);
			res = true;
		}else{
			System.out.println("c) Warning could not find cert file, using http://ccr.oracle.com");
	    }
	    return res;
	}
	public static boolean getUpdatesCertSetup( ) {
		String updates_ks = "D:\\java\\Java21Days\\Jdev\\MY_JAVA\\General\\src\\updates.ks";		
		boolean res = false;
		if(new File(updates_ks).canRead()){
			System.out.println("a) Set system property: javax.net.ssl.trustStore="+ updates_ks);
			// Same JVM-wide trust store switch as getCertSetup, using the other key store file.
			System.setProperty("javax.net.ssl.trustStore",updates_ks);
			res = true;
		}else{
			System.out.println("c) Warning could not find cert file, using http://ccr.oracle.com");
	    }
	    return res;
	}
	
	public static boolean getAruFile(EMHTTPConnection con, String aru, String fName)
	{
		System.out.println("Start of aru downloader" +aru);
		boolean saved = false;
		InputStream in = null;	 
		DataOutputStream out= null;
		
		int totalIn = 0;
		int count=0;
		int result=0;		
		String  ru_process = "/ARULink/PatchDetails/process_form?aru="+aru+"&amp;patch_password=&amp;no_header=0";
				
		String  xmlapi_download = "/Orion/XMLAPI/download_patch/p8487779_11i_GENERIC.zip?aru=11270684&email=patch.user@example.com&userid=O-patch.user@example.com&patch_file=p8487779_11i_GENERIC.zip";
		String  ru_process_2 = "/ARULink/PatchDetails/process_form?aru=14352287&amp;patch_password=&amp;no_header=0";
		
		String  ru_file_2 = "/Orion/Download/process_form/p13490302_426_MSWIN-x86-64.zip?file_id=45951976&aru=14352287&userid=o-patch.user@example.com&email=patch.user@example.com&patch_password=&patch_file=p13490302_426_MSWIN-x86-64.zip";
		String  download_file_2 = "/Orion/XMLAPI/download_patch/p13490302_426_MSWIN-x86-64.zip?aru=14352287&email=patch.user@example.com&userid=O-patch.user@example.com&patch_file=p13490302_426_MSWIN-x86-64.zip";
		String  download_file = "/Orion/XMLAPI/download_patch/p8487779_11i_GENERIC.zip?aru=11270684&email=patch.user@example.com&userid=O-patch.user@example.com&patch_file=p8487779_11i_GENERIC.zip";

		 try {	  
			 String url =download_file ;
			 in = (InputStream)con.doGetAsInputStream(url);
			 BufferedInputStream data = new BufferedInputStream(in);			 
			 out = new DataOutputStream(new FileOutputStream(fName));
			 // The stream is copied in 8 KB chunks, and each chunk is flushed to disk right after
			 // it is written.
			 byte[] buf   = new byte[1024 * 8];
			 int size = 0;
			 // read returns -1 at end of stream; the loop also stops on a 0-byte read.
			 while ((size = data.read(buf)) > 0){				  
				 count++;
			     totalIn += size;				 
                out.write(buf, 0, size);	  
       		    out.flush();	    		  
		     }			 
			 // The file counts as saved only when at least one byte arrived; any exception is
			 // printed and leaves the result false.
			 if(totalIn > 0){				  
				 saved = true;
				 System.out.println("####### WROTE FILE ####### "+ totalIn + " save to file: "+ fName.toString());
			 }

		     out.flush();
		     data.close();
	         out.close();			 
		     
		} catch (Exception e) {
			System.out.println("SSO authentication exception."+e.getMessage());
		} finally {
		       try {
		    	   if (in != null) in.close();			    	   
		     } catch (IOException e) {}			    
		     try {
		    	   if (out != null) out.close();		    	 					    	   
		     } catch (IOException e) {}
		     try {
			    	   if (out != null) in.close();		    	 					    	   
			     } catch (IOException e) {}
		   }      		
		return saved;
	}
}
