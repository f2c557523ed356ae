/*
 * Gathers the files recorded for a collection session, packages them into a zip together with
 * generated metadata, manifest and HTML index files, and adds command-line, browser, wallet and
 * service-request helpers around that. The logCollectedFiles methods append comma-separated
 * records to the collection log, and processDaCollectionLog reads them back filtered by session
 * key. createDaZipByKey merges those records with a pattern scan of the output directory, writes
 * metadata.xml, manifest.xml, spool/filelist.html and index.html, and zips the resulting list.
 * upload can call createDaZipByKey to build its package before sending it, and downloadKmFiles
 * fetches note attachments, optionally unzipping and running an installer. The ORACLE_HOME and
 * ORACLE_SID fields are refreshed by populateOracleEnv, which both XML builders call before
 * reading them.
 */
package oracle.sysman.da.common;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JOptionPane;

import oracle.sysman.da.model.PropertiesManager;
import oracle.sysman.da.mos.CreateDraftServiceRequest;
import oracle.sysman.da.mos.DaDownload;
import oracle.sysman.da.mos.DiagPkgUpload;
import oracle.sysman.da.security.DaWallet;
import oracle.sysman.da.utils.EraserThread;
import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.StringUtils;
import oracle.sysman.da.utils.ZipUtils;

/**
 * Relies on members inherited from Constants: propertiesManager, isWindows, setupLogger and Debug
 * are used throughout but are not declared in this class.
 */
public class DaAdminUtils extends Constants {
  /**
   * Both fields start empty and are overwritten by populateOracleEnv; the manifest and metadata
   * builders read oracleSid to choose the ADR home.
   */
  private String oracleHome = "";
  private String oracleSid = "";

  /**
   * Static so that the static prompt and input helpers at the end of the class can log too.
   */
  private static final Logger logger = Logger.getInstance(DaAdminUtils.class);

  public DaAdminUtils() {
    // Binds the shared PropertiesManager before any other method reads it, so every method that
    // calls propertiesManager depends on this constructor having run.
    this.propertiesManager = PropertiesManager.getInstance();

     setupLogger(logger);
  }

  /**
   * Get and Set the ORACLE_HOME and ORACLE_SID
   */
  public void populateOracleEnv() {

    // The field is assigned before the check, so an empty or "null" value is still stored; the
    // check only adds a debug line, and the setter in the else branch writes back the same value.
    oracleHome = propertiesManager.getOracle_home();
    if ("".equals(oracleHome) || "null".equals(oracleHome)) {
      logger.debug("### Missing ENV ORACLE_HOME value ");
    }
    else
      this.setOracle_home(oracleHome);

    // Same pattern as ORACLE_HOME: the value is stored whatever it is, and an empty or "null" SID
    // later makes the XML builders use NOT_FOUND or the literal text as the ADR home key.
    oracleSid = propertiesManager.getORACLE_SID();

    if ("".equals(oracleSid) || "null".equals(oracleSid)) {
      logger.debug("### Missing ENV ORACLE_SID value ");
    }
    else
      this.setOracle_sid(oracleSid);
  }

  public void setOracle_home(final String oracleHome) {
    this.oracleHome = oracleHome;
  }

  public String getOracle_home() {
    return this.oracleHome;
  }

  public void setOracle_sid(final String oracleSid) {
    this.oracleSid = oracleSid;
  }

  public String getOracle_sid() {
    return this.oracleSid;
  }
  
  /**
   *  getFirstFileMatch:  find and return first match for wild card match in string path and files
   *
   * @param String path
   * @param String wc
   * @param boolean searchSubs
   *
   */
  public String getFirstFileMatch(final String path, final String wc,
                                  final boolean searchSubs) {
    // Returns the first name in the order ZipUtils.getFileList yields them, or the empty string
    // when nothing matches; the index stays at zero, so at most one element is read.
    String result = "";
    ZipUtils z = new ZipUtils();
    List mcl = z.getFileList(path, wc, searchSubs);

    int i = 0;
    if (i < mcl.size()) {
      result = (String)mcl.get(i);
    }
    return result;
  }

  /**
   *  createDaZipByKey_Orig:  Create zip file in default location
   *
   * @param String k  session key used to match the files
   * @return returns the result of ZipUtils.createZipFile
   */
  public int createDaZipByKey_Orig(final String k) {

    // Both the zip name and the scanned folder are relative to the working directory, e.g. a
    // session key date KEY gives output/DA_KEY.zip.
    String zipFileName =
        "output" + File.separator + "DA_" + propertiesManager.getSESSION_KEY_DATE() +
        ".zip";

    // Read as a regular expression, this accepts names that contain k and end in a dot followed
    // only by lowercase letters, e.g. "run_abc.log" for k = "abc".
    String filePattern = ".*" + k + ".*\\." + "[a-z]*";

    String path = "output";

    boolean searchSubs = true;
    boolean overwrite = true;

    // Runs a separate scan only for this debug line; the zip call below scans the folder again.
    Debug("Check Match First One: " +
          this.getFirstFileMatch("output", filePattern, true));

    // The value from ZipUtils.createZipFile is returned unchanged.
    int filesFound = ZipUtils.createZipFile(zipFileName, path, filePattern,
                                            searchSubs, overwrite);

    return filesFound;
  }
  
  
  //method used by createDaZipByKey(String k)
  public String createHtmlFrame(){
      
    // Builds a two-column frameset whose left frame loads spool/filelist.html, the tree that
    // createDaZipByKey writes under the output directory next to this index page; tree links
    // target the right frame named main.
    final StringBuilder sb = new StringBuilder();     
     
   sb.append("<html>\n");
   sb.append("<FRAMESET cols=\"20%,80%\" title=\"\">\n");
   sb.append("<FRAME src=\"./spool/filelist.html\" name=\"tree\" title=\"File dollected\">\n");
   sb.append("<FRAME src=\"\" name=\"main\" title=\"Collection details\" scrolling=\"yes\">\n");
   sb.append("<NOFRAMES>\n");
   sb.append("<H2>Frame Alert</H2><P>\n");
   sb.append("This document is designed to be viewed using the frames feature. If you see this message, you are using a non-frame-capable web client.<BR>\n");
   sb.append("</NOFRAMES>\n");
   sb.append("</FRAMESET>\n");
   sb.append("</html>");
   
    return sb.toString();
  }
  
  //method used by createDaZipByKey(String k)
  public StringBuffer createHtmlFileTree(String sessionKey, ArrayList fileList){
      
    // The tree is built from the records returned by processDaCollectionLog with an empty filter,
    // each one [facility, start time, end time, ../relative path], rather than from the fileList
    // argument.
    final StringBuffer treeBuff = new StringBuffer();     
    StringBuffer sb = new StringBuffer();   
    
    SimpleDateFormat df = null;
    // The pattern gives a 12-hour clock with an AM/PM marker and the zone name.
    df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa zzz");
    String createDate = df.format(new Date());
    
    
   String headString = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n" + 
   "    <html xml:lang=\"en\" xmlns=\"http://www.w3.org/1999/xhtml\"><head>\n" + 
   "    <title>DA File Collection Tree</title>\n" + 
   "    <link rel=\"Stylesheet\" href=\"da.css\" title=\"Default\" type=\"text/css\"></link>\n" + 
   "    </head><body>\n"; 
   String footerString = "</body>\n" + 
    "</html>"; 
    StringBuffer adrOut = new StringBuffer();
    StringBuffer ocmOut = new StringBuffer();
    StringBuffer rdaOut = new StringBuffer();
    StringBuffer osOut = new StringBuffer();
    StringBuffer sshOut = new StringBuffer();
    StringBuffer sqlplusOut = new StringBuffer();
    
    String filesStart = "\n<FILES>";
    String filesFinish = "\n</FILES>";
      
      MessageFormat formatter = new MessageFormat("\n  <FILE>\n" +
                                                  "    <FILE_NAME>{0}</FILE_NAME>\n" +
                                                  "    <LOCATION>{1}</LOCATION>\n" +
                                                  "    <SIZE>{2}</SIZE>\n" +
                                                  "    <FILE_TIME>{3}</FILE_TIME>");
                ArrayList recordList = processDaCollectionLog(sessionKey, "");
                String startDate = createDate.toString();
                sb.append("<h4>Date [" + startDate + "]</h4>");
                sb.append("<h3>DA File Listing</h3>");
                sb.append("<ul class=\"collectionTree\">\n");
                String [] rec = null;
            // Every section opener after the first begins with </ul> to close the previous
            // section's list, so these buffers must be appended in exactly this order further
            // down.
            adrOut.append("\n<li>Adr <ul>");
            ocmOut.append("\n</ul><li>Ocm <ul>");
            rdaOut.append("\n</ul><li>Rda <ul>");
            osOut.append("\n</ul><li>Os <ul>");
            sqlplusOut.append("\n</ul><li>Sqlplus <ul>");
            sshOut.append("\n</ul><li>Ssh <ul>");

                // Facilities are stored lower-case by logCollectedFiles, and each test uses > 0,
                // so the name must appear after the first character, as it does after the space
                // the log writer puts after each comma; the first matching facility wins, and a
                // record that matches none is left out of the tree.
                for(int a=0; a< recordList.size(); a++){
                    rec = (String [] )recordList.get(a);
                    //adr, ocm, rda, os, sqlplus, ssh
                    if(rec[0].indexOf("adr") > 0)
                        adrOut.append("\n<li><a href=\"" + rec[3] + "\" target=\"main\">" + rec[1] + "-" +rec[2] + "</a>");
                    else if(rec[0].indexOf("ocm") > 0)
                        ocmOut.append("\n<li><a href=\"" + rec[3] + "\" target=\"main\">" + rec[1] + "-" +rec[2] + "</a>");
                    else if(rec[0].indexOf("rda") > 0){
                        // When the second field contains rda_000, the link points to
                        // RDA__start.htm inside that directory and opens in a new window; the
                        // label is the segment after "rda" plus one character, e.g.
                        // "../x/rda/run1/sub" gives start 9, end 13 and label "run1".
                        if(rec[1].indexOf("rda_000") > 0){
                          int start = rec[3].indexOf("rda") + 4;
                          int len = rec[3].indexOf(File.separator,start);
                          String link = rec[3].substring(start,len);
                          rdaOut.append("\n<li><a href=\"" + rec[3] + File.separator + "RDA__start.htm" + "\" target=\"_blank\">"
                          + "RDA-" + link + "</a>");
                        
                        
                        }else{
                            rdaOut.append("\n<li><a href=\"" + rec[3] + "\" target=\"main\">" + rec[1] + "-" +rec[2] + "</a>");
                        
                        }
                    }else if(rec[0].indexOf("os") > 0)
                        osOut.append("\n<li><a href=\"" + rec[3] + "\" target=\"main\">" + rec[1] + "-" +rec[2] + "</a>");
                    else if(rec[0].indexOf("sqlplus") > 0)
                        sqlplusOut.append("\n<li><a href=\"" + rec[3] + "\" target=\"main\">" + rec[1] + "-" +rec[2] + "</a>");
                    else if(rec[0].indexOf("sshFiles") > 0)
                        sshOut.append("\n<li><a href=\"" + rec[3] + "\" target=\"main\">" + rec[1] + "-" +rec[2] + "</a>");
                    
                }     
                // Groups always appear in the order adr, ocm, rda, os, sqlplus, ssh, including
                // empty groups, which show only their heading.
                sb.append(adrOut);
                sb.append(ocmOut);
                sb.append(rdaOut);
                sb.append(osOut);
                sb.append(sqlplusOut);
                sb.append(sshOut);
                sb.append("</ul>\n");

   // Header, list body and footer are joined into a complete XHTML page, which the caller writes
   // to spool/filelist.html.
   treeBuff.append(headString);
   treeBuff.append(sb);
    treeBuff.append(footerString);
    return treeBuff;
  }
  
  //method used by createDaZipByKey(String k)
  public StringBuffer createManifestXml(ArrayList fileList){
    // Produces the package manifest XML, with one FILE element for each full path in fileList,
    // preceded by package and ADR details.
    final StringBuffer daOut = new StringBuffer(); 
      
    // Refreshes oracleSid so the ADR home lookup below uses the current property value.
    populateOracleEnv();
    
    
    DateFormat df = null;
    df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa zzz");
    String createDate = df.format(new Date());
    String adr_base = "";
    // With no SID the literal NOT_FOUND is used, which splits into a single segment and so leaves
    // TARGET and INSTANCE empty.
    String adr_home="";
      
    //Record 1 (our only record)
    if (oracleSid != null && oracleSid.length() >= 1)
      adr_home = propertiesManager.getAdrHomes(oracleSid);
    else
      adr_home = "NOT_FOUND";

    daOut.append("<?xml version=\"1.0\" encoding=\"US-ASCII\"?>\n");
    // The session key date serves as the package id, in the attribute, the title and PACKAGE_ID
    // alike.
    daOut.append("<MANIFEST PACKAGE_ID=\"" + propertiesManager.getSESSION_KEY_DATE() + "\">");
    daOut.append("\n  <TITLE>Manifest for DA package " + propertiesManager.getSESSION_KEY_DATE() + "</TITLE>");
    daOut.append("\n  <PACKAGE_DETAILS>");
    daOut.append("\n    <PACKAGE_ID>" + propertiesManager.getSESSION_KEY_DATE() + "</PACKAGE_ID>");
    daOut.append("\n    <CREATION_TIME>" + createDate + "</CREATION_TIME>");
    daOut.append("\n    <ARCHIVE_TIME>" + createDate + "</ARCHIVE_TIME>");
    daOut.append("\n    <SEQUENCE>1</SEQUENCE>");
    daOut.append("\n    <PACKAGE_MODE>Complete</PACKAGE_MODE>");
    daOut.append("\n    <PACKAGE_STATUS>Generating</PACKAGE_STATUS>");
    daOut.append("\n  </PACKAGE_DETAILS>");
    daOut.append("\n  <CONTENTS_SUMMARY>");
    daOut.append("\n    <MAIN_PROBLEMS></MAIN_PROBLEMS>");
    daOut.append("\n  </CONTENTS_SUMMARY>");
    daOut.append("\n  <ADR_DETAILS>");
    daOut.append("\n    <PRODUCT>rdbms</PRODUCT>");
    // Splits on either slash or backslash; with at least four segments the last two become target
    // and instance, e.g. "a/b/c/d" gives target c and instance d, and shorter homes give empty
    // values.
    String [] tmpHome = OsUtils.SplitData (adr_home, "[/\\\\]");
    String target = tmpHome.length >= 4 ? tmpHome[tmpHome.length - 2] : "";
    String instance = tmpHome.length >= 4 ? tmpHome[tmpHome.length - 1] : "";
    daOut.append("\n    <TARGET>" + target + "</TARGET>");
    daOut.append("\n    <INSTANCE>" + instance + "</INSTANCE>");
    daOut.append("\n    <ADR_BASE>" + propertiesManager.getAdrBase() + "</ADR_BASE>");
    daOut.append("\n    <ADR_HOME>" + adr_home + "</ADR_HOME>");
    daOut.append("\n    <OCM_GUID></OCM_GUID>");
    daOut.append("\n  </ADR_DETAILS>");

    String daFooter = "\n</MANIFEST>";
    
    StringBuffer daSb = new StringBuffer();
    String filesStart = "\n<FILES>";
    String filesFinish = "\n</FILES>";
    String s5 = "";
    String s6 = "";
      
      // Placeholders {0} to {3} take the name, parent directory, size in bytes and formatted
      // modification time; the fifth array element passed below has no placeholder, so
      // MessageFormat ignores it.
      MessageFormat formatter = new MessageFormat("\n  <FILE>\n" +
                                                  "    <FILE_NAME>{0}</FILE_NAME>\n" +
                                                  "    <LOCATION>{1}</LOCATION>\n" +
                                                  "    <SIZE>{2}</SIZE>\n" +
                                                  "    <FILE_TIME>{3}</FILE_TIME>\n" + 
                                                  "    <INCIDENT_ID/> \n" +
                                                  "  </FILE>");
                daSb.append(filesStart);
                // Entries are written in list order, so the manifest lists files exactly as
                // createDaZipByKey collected them.
                for(int a=0; a< fileList.size(); a++){
                    s5 = "";
                    s6 = "";
                    String xfullFilePath = "";
                    String xfileName = "";
                    String xpath = "";
                    String xfileSize = "";
                    String xmodDate = "";
                    String xincId  = "";
                    String fullFilePath = (String)fileList.get(a); 
                    File fileRef = new File(fullFilePath);
                    xfileName = fileRef.getName();
                    xpath = fileRef.getParent();
                    // java.io.File returns 0 for the length and modification time of a missing
                    // path, so such an entry is still listed, with size 0 and the epoch time in
                    // the local zone.
                    xfileSize = fileRef.length() + "";
                    xmodDate = df.format(new Date(fileRef.lastModified()));
                    daSb.append(formatter.format(new Object[]{ 
                               xfileName ,
                               xpath,
                               xfileSize,
                               xmodDate,
                               xincId 
                              }));
              }
              daSb.append(filesFinish);
   daOut.append(daSb);
    daOut.append(daFooter);
    return daOut;
  }
  
  //method used by createDaZipByKey(String k)
  public String createMetadataXml(){
    // Refreshes oracleSid first, as createManifestXml does, so both documents describe the same
    // ADR home.
    populateOracleEnv();
    
    SimpleDateFormat df = null;
    df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa zzz");
    String createDate = df.format(new Date());
    String adr_base = "";
    String adr_home="";
    
    if (oracleSid != null && oracleSid.length() >= 1)
      adr_home = propertiesManager.getAdrHomes(oracleSid);
    else
      adr_home = "NOT_FOUND";

    String prodProduct = "";
    String target = "";
    String Instance = "";
    String [] tmpHome = null;
    tmpHome = OsUtils.SplitData (adr_home, "[/\\\\]");
    
    // Both branches take the last three segments: length 4 uses indexes 1 to 3 and longer homes
    // count back from the end, e.g. "x/a/b/c/d" gives product b, target c and instance d; fewer
    // than four segments, including NOT_FOUND, leave all three empty.
    if (tmpHome.length == 4){
      prodProduct = tmpHome[1];
      target = tmpHome[2];
      Instance = tmpHome[3];
    }else if (tmpHome.length >4){
         prodProduct = tmpHome[tmpHome.length - 3];
         target = tmpHome[tmpHome.length - 2];
         Instance = tmpHome[tmpHome.length - 1];
    }
    

    StringBuffer metaSb = new StringBuffer();
    metaSb.append("<?xml version=\"1.0\" encoding=\"US-ASCII\"?>");
    metaSb.append("\n   <PACKAGE>");
    // The package id is the session key date, and the package name prefixes it with DA_.
    metaSb.append("\n   <PACKAGE_ID>" + propertiesManager.getSESSION_KEY_DATE() + "</PACKAGE_ID>");
    metaSb.append("\n   <PACKAGE_NAME>DA_" + propertiesManager.getSESSION_KEY_DATE() + "</PACKAGE_NAME>");
    metaSb.append("\n   <MODE>Complete</MODE>");
    metaSb.append("\n   <SEQUENCE>1</SEQUENCE>");
    metaSb.append("\n   <LAST_COMPLETE>1</LAST_COMPLETE>");
    metaSb.append("\n   <DATE>" + createDate + "</DATE>");
    metaSb.append("\n   <ADR_BASE>" + propertiesManager.getAdrBase() + "</ADR_BASE>");
    metaSb.append("\n   <ADR_HOME>" + adr_home + "</ADR_HOME>");
    metaSb.append("\n   <PROD_NAME>" + prodProduct + "</PROD_NAME>");
    metaSb.append("\n   <PROD_ID>" + target + "</PROD_ID>");
    metaSb.append("\n   <INST_ID>" + Instance + "</INST_ID>");
    metaSb.append("\n   <OCM_GUID></OCM_GUID>");
    metaSb.append("\n   <FINALIZED>1</FINALIZED>");
    metaSb.append("\n</PACKAGE>");
  
    return  metaSb.toString();
  }
  
  
 /**
  * Read log to determine files and dir for zipping.
   * processDaCollectionLog:  Read collection log and determine files dir to zip. push into array
   *
   * @param String sKey       session key
   * @param String fileType   filter pattern; when empty, records for the file tree are returned
  * @return list of files collected in this session, or records describing them when fileType is empty.
  */
  ArrayList processDaCollectionLog(final String sKey, final String fileType) {
    // Each log line is split on commas into write time, session key, facility, FILE= or DIR= path,
    // start, end, last modified and optional origin, the layout the seven-argument
    // logCollectedFiles writes; lines with fewer than five fields, such as those from the
    // two-argument form, are skipped.
    String tmpFile = "";
    String tmpDir = "";

    String recFile = "";
    String rec[] = null;
    ArrayList recArray = new ArrayList(); 
    ArrayList fArray = new ArrayList(); 
    // A single scratch array is reused for every tree record, and each add stores a clone; without
    // the clone all entries in fArray would be the same array holding the last record's values.
    String [] fArray2 = new String [4];
    
    String outDir = propertiesManager.getOutputDirectory();
    String tmpOutDir = "";
    
    tmpOutDir = outDir;
    
    // The output directory is later used as a regular expression in replaceAll, so on Windows each
    // backslash is doubled to match literally, e.g. C:\da\out becomes the pattern C:\\da\\out.
    if(this.isWindows){
        tmpOutDir = StringUtils.replace(tmpOutDir, "\\", "\\\\");
    }


    // The whole collection log is read at once, and lines are processed in file order, which sets
    // the order of both result lists.
    ArrayList daLog = OsUtils.readFileLines(Constants.DA_COLLECTION_LOG);
    boolean matchSession = false;
    boolean notFiltered = false;

    int recordNum = 0;
      for (int d = 0; d < daLog.size(); d++) {
        //lastDate|  sessionKey| facility|  FILE= fullFileName  |  created|  modified| origin  
          rec = OsUtils.SplitData((String)daLog.get(d),",");
          if (rec.length > 4){
             tmpFile = rec[3];
             // With a filter, entries whose raw path field, including its FILE= or DIR= prefix,
             // matches the filter are excluded; with no filter every entry passes.
             if(StringUtils.notEmpty(fileType) && tmpFile.matches(fileType)){
                notFiltered = false;  
              }else{
                notFiltered = true;
              }
           String tmpFileName = rec[1];
          // The session match is a substring test, so any session-key field containing sKey is
          // accepted.
          if(tmpFileName.indexOf(sKey) >=0 ){ matchSession = true; } else{ matchSession = false;}
          // The > 0 test needs FILE= after the field's first character, as with the leading space
          // the writer leaves after the comma.
          if(matchSession   && notFiltered && (rec[3].indexOf("FILE=")> 0)){
            tmpFile = tmpFile.replaceAll("FILE=","");
            tmpFile = tmpFile.trim();
             tmpFile = tmpFile.trim();
            // A * after the first character marks a wildcard path, which OsUtils.getNewestFile
            // resolves to a single file.
            if(tmpFile.indexOf("*") > 0)
              tmpFile = OsUtils.getNewestFile(tmpFile);
            Debug("### processDaCollectionLog Adding FILE: "+tmpFile);
            //Files
            File testFile = new File(tmpFile); 
            // Paths that are unreadable or not regular files are reported on standard output and
            // added to neither list.
            if(testFile.canRead() && testFile.isFile()){
                recordNum++;
                recArray.add(tmpFile);
                // Tree records are built only when no filter is given; the relative path is the
                // file path with the output directory removed and ../ prefixed, so it resolves
                // from the spool folder that holds filelist.html.
                if(StringUtils.isEmpty(fileType)){
                    String relPathString = tmpFile.replaceAll(tmpOutDir,"");
                    relPathString = relPathString.trim();
                  fArray2[0] = rec[2];
                  fArray2[1] = rec[4];
                  fArray2[2] = rec[5];
                  fArray2[3] =".." + File.separator + relPathString;
                  fArray.add(fArray2.clone());
                }
            }else{
              System.out.println("Warning: Could no longer read or find file: "+ tmpFile);
            }
          }else if(matchSession && notFiltered && (rec[3].indexOf("DIR=")> 0)){ //Dirs
            tmpDir = rec[3];
            tmpDir = tmpDir.replaceAll("DIR=","");
              tmpDir = tmpDir.trim();
            tmpDir = tmpDir.trim();
              File testDir = new File(tmpDir);
            // A readable directory contributes one tree record for itself but adds every file
            // found recursively beneath it to the path list.
            if(testDir.canRead() && testDir.isDirectory() ){
              ArrayList daList = new ArrayList();
              daList = (ArrayList)ZipUtils.getFileList(tmpDir,"*",true);
              if(StringUtils.isEmpty(fileType)){
                  String relPathString = tmpDir.replaceAll(tmpOutDir,"");
                  relPathString = relPathString.trim();
                fArray2[0] = rec[2];
                fArray2[1] = rec[4];
                fArray2[2] = rec[5];
                fArray2[3] =".." + File.separator + relPathString;
                fArray.add(fArray2.clone());
              }
                
              if(daList.size() > 0){
                for(int dl=0; dl< daList.size(); dl++){
                  recFile = (String)daList.get(dl);
                  Debug("### processDaCollectionLog Adding DIR FILE: "+dl+": "+recFile);
                  recArray.add(recFile);
                  recordNum++;
                }
              }
              
            }else{
              // Unreadable directories are only logged at debug level, unlike unreadable files,
              // which are printed.
              logger.debug("ERROR: Could not read provided path as a directory: "+ tmpDir);    
            }
            tmpFile="";
          }else { //UNKNOWN entries are ignored
            tmpFile="";
          }
        }
        
    }//end for
    // The filter decides the element type: empty gives String[4] tree records, non-empty gives
    // plain path strings.
    if(StringUtils.isEmpty(fileType)){
      return fArray;
    }else{
      return recArray;
    }
    
  }

 /**
  *  createDaZipByKey:  Create zip file in default location
  *
  * @param String key       session key
   * @param String outFile   zip file name
   * @return returns the result of ZipUtils.createZipFromList, 0 when no files were found
   */
  public int createDaZipByKey(final String key, String outFile) {

    // Counts only files found by the output-directory scan; log-listed files, the logs themselves
    // and generated files do not count, so with no scan hits no zip is written and 0 is returned.
    int filesFound = 0;

    // Combines two regular expressions: names containing key that end in a dot and lowercase
    // letters, or names starting with ORA that contain key and end in any character followed by
    // zip.
    String filePattern =
        ".*" + key + ".*\\." + "[a-z]*" + "|" + "ORA.*" + key + ".*.zip";
    String outDir = null;
    outDir = propertiesManager.getOutputDirectory();

    ArrayList daFiles = new ArrayList();
    ArrayList tmpFile = new ArrayList();
    ArrayList tmpRecF = new ArrayList();
    daFiles = (ArrayList)ZipUtils.getFileList(outDir, filePattern, true);

    for (int l = 0; l < daFiles.size(); l++) {
      String fname = (String)daFiles.get(l);
      // Paths containing sr_uploads after their first character are skipped, which keeps the zips
      // that upload writes there out of a new package.
      if (!(fname.indexOf("sr_uploads") > 0)) {
        filesFound++;
        tmpFile.add(daFiles.get(l));
      }

    }
    // tmpRecF and tmpFile are the same list object, so everything added from here on also lands in
    // tmpFile.
    tmpRecF = tmpFile;
    // Passing filePattern as the filter adds this session's log entries whose path field does not
    // match it, leaving pattern matches to the scan above.
    tmpRecF.addAll(processDaCollectionLog(key, filePattern));
    // The ASR log and the collection log are each added only when readable.
    String tmpP = Constants.ASR_LOG_FILE;
    File tmpChkFile = new File(tmpP);
    if (tmpChkFile.canRead()) {
      tmpRecF.add(tmpP);
    }
    tmpP = Constants.DA_COLLECTION_LOG;

    tmpChkFile = new File(tmpP);
    if (tmpChkFile.canRead()) {
      tmpRecF.add(tmpP);
    }

    boolean wroteDONE = false;
    File outXsl = new File(Constants.DA_OUTPUT_XSL);
    File outCss = new File(Constants.DA_OUTPUT_CSS);

    String OutSpoolxsl =
        outDir + File.separator + "spool" + File.separator + outXsl.getName();
    String OutSpoolCss =
        outDir + File.separator + "spool" + File.separator + outCss.getName();

    // Stylesheets are copied only when both sources are readable; wroteDONE holds the result of
    // the second copy, and when that is true both spool copies join the list.
    if (outXsl.canRead() && outCss.canRead()) {
      try {
        wroteDONE = OsUtils.copy(Constants.DA_OUTPUT_XSL, OutSpoolxsl);
        wroteDONE = OsUtils.copy(Constants.DA_OUTPUT_CSS, OutSpoolCss);
      } catch (IOException e) {
        logger.error(DiagAssistMsgID.ERROR, new Object[]{
                      "Error while cp output.xsl from menus to sr_upload: " +
                      e.getMessage()});
      };
      //add to package
      if (wroteDONE) {
        tmpRecF.add(OutSpoolxsl);
          tmpRecF.add(OutSpoolCss);
      }
    }

    // metadata.xml is written and listed before the manifest is built, so the manifest includes
    // it; manifest.xml, filelist.html and index.html are added afterwards and are not listed in
    // the manifest.
    String metadataFile = propertiesManager.getOutputDirectory() 
                           + File.separator + "metadata.xml";
    OsUtils.writeFile(metadataFile, createMetadataXml());
    tmpRecF.add(metadataFile);
    
    String manifestXml = propertiesManager.getOutputDirectory() 
                          + File.separator + "manifest.xml";
    StringBuffer myBuff = new StringBuffer();
     myBuff =  createManifestXml(tmpRecF);
    OsUtils.writeFile(manifestXml, myBuff.toString());
    tmpRecF.add(manifestXml);
    
    String tmpHtmlFileTree = propertiesManager.getOutputDirectory() 
                          + File.separator + "spool" + File.separator + "filelist.html";
    StringBuffer myFileBuff = new StringBuffer();
     // The tree is rebuilt from the collection log using key, so its contents follow the log
     // records rather than tmpRecF.
     myFileBuff =  createHtmlFileTree(key, tmpRecF);
    OsUtils.writeFile(tmpHtmlFileTree, myFileBuff.toString());    
    tmpRecF.add(tmpHtmlFileTree);
    
    String tmpIndexHtml = outDir + File.separator + "index.html";
    OsUtils.writeFile(tmpIndexHtml, createHtmlFrame());    
    tmpRecF.add(tmpIndexHtml);    
      
    int retCode = 0;
    String trimRoot = "";
    if (filesFound > 0) {
        trimRoot = propertiesManager.getOutputDirectory();
        // Cuts the last six characters, the length of "output", off the output directory to get
        // the root passed for trimming, e.g. /opt/da/output becomes /opt/da/; a directory string
        // shorter than six characters throws StringIndexOutOfBoundsException.
        int tl =  trimRoot.length() - 6;
        trimRoot = trimRoot.substring(0, tl);
        
      // Creates any missing parent folders of outFile, such as sr_uploads for the upload package,
      // before the zip is written.
      new File(outFile).getAbsoluteFile().getParentFile().mkdirs();
      retCode = ZipUtils.createZipFromList(outFile, tmpRecF, trimRoot);
    }

    return retCode;
  }

  public void logCollectedFiles(final String pFile, final String pDirOrFile) {
        // Writes only three comma-separated fields, time, session key and typed path, so
        // processDaCollectionLog, which needs at least five, does not pick these lines up.
        String tmpStr = "";
        Date d = new Date();
        // Month-day-two-digit-year with a 24-hour clock, the write-time field of every log record.
        SimpleDateFormat formatter =
            new SimpleDateFormat("MM-dd-yy HH:mm:ss");

        String s = formatter.format(d);

        // "file" gives FILE=, "dir" gives DIR=, and anything else gives UNKNOWN=, which
        // processDaCollectionLog ignores.
        if ("file".equals(pDirOrFile)) {
            tmpStr =
                    s + ", " + propertiesManager.getSESSION_KEY_DATE() + ", FILE=" + pFile + "\r\n";
        } else if ("dir".equals(pDirOrFile)) {
            tmpStr =
                    s + ", " + propertiesManager.getSESSION_KEY_DATE() + ", DIR=" + pFile + "\r\n";
        } else {
            tmpStr =
                    s + ", " + propertiesManager.getSESSION_KEY_DATE() + ", UNKNOWN=" + pFile + "\r\n";
        }
        // Each record ends with CRLF and is appended to the shared collection log.
        OsUtils.appendToFile(Constants.DA_COLLECTION_LOG, tmpStr);
    }

  // Logs the entry with empty end time, last modified and origin.
  public void logCollectedFiles(final String pFile, final String pDirOrFile, final String priFacility, final String pStartTime) {
        // This overload takes the path first and the facility third, and forwards them in the
        // seven-argument form's facility-first order with empty end time, last-modified time and
        // origin.
        logCollectedFiles(priFacility, pDirOrFile, pFile, pStartTime, "", "", "");
    }

  public void logCollectedFiles(final String priFacility, final String pDirOrFile, final String pFile, final String pStartTime,
                                          final String pEndTime, final String pLastMod, final String pOrigin) {
        // The facility is lower-cased so the lowercase facility tests in createHtmlFileTree match;
        // a null facility throws NullPointerException.
        String tmpStr = "";
    //lastDate|  sessionKey| facility|  FILE= fullFileName  |  created|  modified| origin  
        String lFacility = priFacility.toLowerCase();

        tmpStr = "";
        Date d = new Date();
        SimpleDateFormat formatter =
            new SimpleDateFormat("MM-dd-yy HH:mm:ss");

        String s = formatter.format(d);
        String dateWriteString = "";

        // Origin is appended as an eighth field only when non-empty, so records have seven or
        // eight fields; empty end or last-modified values still keep their positions through the
        // ", " separators.
        if(pOrigin != null && pOrigin.length() >= 1){
          dateWriteString=", " + pOrigin;
        }
        
        if ("file".equals(pDirOrFile)) {
            tmpStr =
                    s + ", " + propertiesManager.getSESSION_KEY_DATE() + ", "+ lFacility +", FILE=" + pFile + ", " + pStartTime + ", " +
                    pEndTime+ ", " +
                    pLastMod + dateWriteString + "\r\n";
        } else if ("dir".equals(pDirOrFile)) {
            tmpStr =
                    s + ", " + propertiesManager.getSESSION_KEY_DATE() + ", " + lFacility + ", DIR=" + pFile + ", " + pStartTime + ", " +
                    pEndTime+ ", " +
                    pLastMod + dateWriteString + "\r\n";
        } else {
            tmpStr =
                    s + ", " + propertiesManager.getSESSION_KEY_DATE() + ", " + lFacility + ", UNKNOWN="+ pFile + ", " + pStartTime + ", " +
                    pEndTime+ ", " +
                    pLastMod + dateWriteString + "\r\n";
        }
        OsUtils.appendToFile(Constants.DA_COLLECTION_LOG, tmpStr);
    }

   /*
    * Checks whether the named class declares a method whose signature ends with theMethod.
    *
    * @param String theClassName  fully qualified class name
    * @param String theMethod     end of the method signature to look for
    */
   public boolean classMethodExist(final String theClassName,
                                        final String theMethod) {
       // getDeclaredMethods returns the methods the class itself declares, of any access, but not
       // inherited ones.
       Class AClass = null;
       boolean foundMethod = false;
       try {
           // An unknown class name leaves AClass null, and the method returns false.
           AClass = Class.forName(theClassName);
       } catch (ClassNotFoundException e) {
       }
     if (AClass == null) {
       return foundMethod;
     }
     Method[] publicMethods = AClass.getDeclaredMethods();
     for (int a =0; a< publicMethods.length; a++) {
       String lcPublicMethodString = (publicMethods[a]).toString();
        // Compares against the end of Method.toString, e.g. "run()" or "foo(java.lang.String)"; a
        // method with a throws clause ends with that clause instead.
        if(lcPublicMethodString.endsWith(theMethod)){
         foundMethod =  true;
         break;
       } //end-if
     } //end-for
    return foundMethod;
   }
   /**
   * Reads the DA version from the manifest of lib/dacore.jar
   *
   * @return The daVersion value
   */
  public String getDaVersion(boolean shortform) {

    String daVersionResult = null;
    String daVersion = " Diagnostic Assistant Version: ";
    String implVersion = "";
    String builtOn = "";
    String createdBy = "";
    JarFile jarFile = null;
    // The jar path is relative to the working directory.
    String fileName = "lib/dacore.jar";
    Attributes attr = null;
    Manifest mf = null;
      try {
        //Get our version
         jarFile = new JarFile(fileName);
         mf= jarFile.getManifest();
         attr=mf.getMainAttributes();
         // A missing attribute yields null, which the long form prints as the text null; after a
         // read failure implVersion stays empty.
         implVersion=attr.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
         builtOn=attr.getValue("Built-Date");
         createdBy=attr.getValue("Created-By");
      }catch (IOException e){
          logger.error(DiagAssistMsgID.ERROR, new Object[]{"Error while reading version: " + e.getMessage()});
      }finally{
          if (jarFile != null) {
              try {
                  jarFile.close();
              } catch (IOException e) {
              }
          }
      }
      

      if(shortform){
        daVersionResult = implVersion;
        // Cuts at the first hyphen after position 0, e.g. "1.2.3-abc" becomes "1.2.3".
        if (daVersionResult != null && daVersionResult.indexOf("-") > 0) {
            daVersionResult = daVersionResult.substring(0, daVersionResult.indexOf("-"));
      }
      }else{
       // The long form starts with a space and ends with a newline, e.g. " Diagnostic Assistant
       // Version: 1.2.3-abc\n Built On: x\n".
       daVersionResult = daVersion + implVersion +"\n Built On: "+ builtOn +"\n";
    }
    logger.debug(" getDaVersion:" + daVersionResult);

    return daVersionResult;
  }
  
  
  /**
   * Delete saved wallet entry
   * 
   * 
   * @return The String containing status
   */
    public String deleteWalletProperty(final String remKey ) {
    final String nameRead = "Removed wallet property "; 
    String out = "";
    
      // The returned status text is the same whatever the wallet call did.
      propertiesManager.deleteDaPropFromWallet(remKey);

    out = nameRead + remKey + "\n";   
    logger.debug(" removed: da.property: "+remKey );
    
    return out;
    
  }
  
    
  /**
   * Save wallet entry
   * 
   * 
   * @return The String containing status
   */
    public String setWalletProperties(final String propKey, final String propVal) {

    final String nameRead = "Changed wallet property "; 
    String out = "";
    DaWallet w = null;
    
    w = DaWallet.getInstance();
    // Writes through the DaWallet singleton directly rather than through propertiesManager, and,
    // like the delete, reports the key regardless of outcome.
    w.setProperty(propKey, propVal);
    out = nameRead + propKey + "\n";   
    logger.debug(" changed: wallet.property: "+propKey );
    
    return out;
    
  }
  /**
  * Create a Draft Service Request based on the MOS Credentials.
  *
  * @param sr_dscrp description of the service request
  */
  public StringBuffer create_draft_sr(String sr_dscrp) {

    StringBuffer outSb = new StringBuffer();
    String response = "";
    String srNumber = "";
    String errMsg ="DA: No description provided creating draft sr";
    String mosUser = propertiesManager.getProperty("DA.mos_userid");
    String mosPass = propertiesManager.getProperty("DA.mos_password");

    // 840 is kept when ccr.country_code is empty or when the lookup of that code does not return a
    // positive value.
    int countryCode = 840; //usa
    String ocmCountry = propertiesManager.lookupOcmCcrProperty("ccr.country_code");
    if("".equals(ocmCountry)) {
      countryCode = 840;
    }else{
        if (propertiesManager.lookupOcmCountryCode(ocmCountry) > 0)
        countryCode = propertiesManager.lookupOcmCountryCode(ocmCountry);
    }
    String daDefualtCSI = "";
      // The CSI comes from ccr.support_id first and falls back to the DA.mos_csi property when
      // that is null or empty.
      daDefualtCSI =  propertiesManager.lookupOcmCcrProperty("ccr.support_id");
      if(daDefualtCSI == null || "".equals(daDefualtCSI)) {
        daDefualtCSI = propertiesManager.getProperty("DA.mos_csi");
          Debug("Using DFAULT CSI: " + daDefualtCSI + " from user.properties: DA.mos_csi");
      }

      // Nothing is sent unless the CSI, user id and password are all non-empty; otherwise only the
      // error line is returned.
      if(daDefualtCSI != null && !"".equals(daDefualtCSI) && mosUser != null && !"".equals(mosUser) && mosPass != null && !"".equals(mosPass)){
        outSb.append("\n\nCreating Draft for user: " + mosUser + "   Description: " + sr_dscrp);
         // The password is shown as asterisks in the debug output.
         Debug("\nCreating Draft for user: " + mosUser + " pass: " + "****" + " csi="+ daDefualtCSI + " country_code=" + countryCode + "\n Description: " + sr_dscrp);
        
      //Primary SR Object.
      CreateDraftServiceRequest DaSr = new CreateDraftServiceRequest(mosUser, mosPass, daDefualtCSI, countryCode, sr_dscrp);

      response = "";
      // When the request object rejects its inputs, its error message is returned and no draft is
      // made.
      if (!DaSr.validateRequirements()) {
        String ermsg = DaSr.getErrorMsg();
        outSb.append("ERROR: "+ermsg);
      }
      else {
        response = DaSr.makeDraftSR();

        // A response starting with OK carries the SR number after the "OK: " prefix, e.g. "OK:
        // 3-123" gives 3-123; any other text is shown in full as the failure details.
        if (response.startsWith("OK")) {
          srNumber = response.replaceAll("OK: ", "");
          outSb.append("\nCreated SR: " + srNumber );
            }
        else {
              outSb.append("\n\nIssue creating SR, details below: " + response);
        }
      }
    }
      else{
          outSb.append("\n\nERROR: Missing CSI in ccr.properties or DA.mos_csi (user.properties) or MOS credential." );
        }
    return outSb;
  }
  
  /**
  * Upload a file to a service request
  *
  * @param String sr:    Service request number
  * @param String upload_file:  file for upload, or "default" to package the session files
  * @param String sessionID:    session key used when packaging
  * @param String loc:          label used in the status message
  */
  public StringBuffer upload(final String sr, final String upload_file, 
      final String sessionID, final String loc) {
    StringBuffer outSb = new StringBuffer();

    int run = 1;
    File uploadFile = null;
    String result = "";
      String defaultZipFile = "";
    String errMsg = "";
    String cleanedFilename = "";

    String mosUser = propertiesManager.getProperty("DA.mos_userid");
    String mosPass = propertiesManager.getProperty("DA.mos_password");

    // Default package path is <output>/sr_uploads/DA_<sr with hyphens replaced by
    // underscores>_<session key date>.zip, e.g. sr 3-12 and key K give DA_3_12_K.zip.
    defaultZipFile = propertiesManager.getOutputDirectory() + File.separator + "sr_uploads" + File.separator + "DA_" + sr.replaceAll("-","_") + "_" +
    propertiesManager.getSESSION_KEY_DATE() + ".zip";

    // The value "default" packages this session with createDaZipByKey; a count of 0 or less
    // returns at once and nothing is uploaded.
    if (upload_file.equals("default")) {
      cleanedFilename = defaultZipFile;
        int packaged = createDaZipByKey(sessionID, cleanedFilename);
        if(packaged <= 0){
            outSb.append("\n   Da found 0 files to packaged for "
                        + loc + ": "
                      + sessionID
                      + ", no upload performed.");
            run = 0;
            return outSb;
        }else{
           outSb.append("\n   Package "
                        + packaged + " files in: "
                        + cleanedFilename);
        }
    }else{
      cleanedFilename = upload_file;
    }

      try {
          Debug("upload_file=" + cleanedFilename);
          // The canonical path is what gets checked and uploaded, so relative names resolve
          // against the working directory.
          String canonicalPath = new File(cleanedFilename).getCanonicalPath();
          Debug("cleanedFilename=" + canonicalPath);
          uploadFile = new File(canonicalPath);
          Debug("uploadFile=" + uploadFile);
          if (uploadFile.canRead()) {
              outSb.append("\nUploading for SR: " + sr + " file: "+uploadFile);
          } else {
              outSb.append("\nUploading for SR: " + sr + ", ERROR: could not read upload file: " +
                         cleanedFilename);
              run = 0;
          }
      } catch (IOException e) {
          logger.error(DiagAssistMsgID.ERROR, new Object[]{"\nUploading for SR: " + sr +", ERROR: could not read upload file: "+
                     cleanedFilename});
      }


      Debug("#### Calling upload for user: " + mosUser + " pw: " +
                     "****" + " file: " + cleanedFilename + " SR: " + sr);

    // The SR number, user and password are each checked with StringUtils.validateString using the
    // shown character class and length bounds; any failure stops the upload and adds its reason to
    // validMsg.
    boolean srOk = StringUtils.validateString(sr, "[^a-zA-Z0-9-]", 4, 20);  //match basic SR number format.
    boolean userOk = StringUtils.validateString(mosUser, "[\\s]", 4, 60);
    boolean passOk = StringUtils.validateString(mosPass, "[\\s]", 2, 40);
    String validMsg = "";
    if(!srOk || !userOk || !passOk){
      run = 0;
      if(!srOk){
          validMsg = "Sr Number not valid: " + sr;
      }
      if(!userOk){
          validMsg = validMsg + " Mos User not valid: " + mosUser;
      }
      if(!passOk){
          validMsg = validMsg + " Mos Password not valid length ";
      }
    }

    // run is still 1 only if the file was readable and all three checks passed.
    if (run == 1) {
      DiagPkgUpload DaSr =
          new DiagPkgUpload(mosUser, mosPass, sr, uploadFile);

      if (!DaSr.validateRequirements()) {
        errMsg = DaSr.getErrorMsg();
        outSb.append("ERROR: " + errMsg);
      } else {
        result = DaSr.uploadSRFile();
      }
    }else{
      outSb.append("\nWarning: Failed to upload due to invalid inputs:\n " + validMsg);
    }
    // result stays empty when no upload was attempted, so only the messages above are shown.
    outSb.append("\n\n"+result);
    return outSb;
  }

  //Download files from MOS
  public StringBuffer downloadKmFiles(final String noteId, final String dlType ) {
    String mosUser = propertiesManager.getProperty("DA.mos_userid");
    String mosPass = propertiesManager.getProperty("DA.mos_password");
    // Attachment ids are the note id plus a suffix chosen by dlType: DAMENU for menu_file, LATEST
    // for script, and DAZIP for package and inst_package; all_attachments passes the bare note id
    // with an empty name.
    String attachId = noteId + ":DAMENU";
    String attId = noteId + ":DAZIP";
    String attIdInstaller = noteId + ":LATEST";
    String lookfor = noteId + "_" +"menus.xml";
    // Only used in messages here; unzipAndRunInstaller looks for the downloaded zip in this
    // folder.
    String dlLocation = (propertiesManager.getOutputDirectory() + File.separator + "downloads");
    StringBuffer sb = new StringBuffer();
    boolean downLoadResult   = false;
    DaDownload DownloadObj = new DaDownload();

    if(!StringUtils.isEmpty(mosUser) && !StringUtils.isEmpty(mosPass) ){
      // The note itself must download first; every dlType branch requires result to be true, and
      // an unlisted dlType with a successful note download only reports the download location.
      boolean result = DownloadObj.getKmNote(mosUser, mosPass, noteId, "");

      if(result && dlType.equals("menu_file")){
            sb.append(DownloadObj.getKmNoteAttachment (mosUser, mosPass, attachId, lookfor));
      }else if(result && dlType.equals("script")  ){
            sb.append(DownloadObj.getKmNoteAttachment (mosUser, mosPass, attIdInstaller, noteId + ".sh"));
      }else if(result && dlType.equals("package")  ){
            sb.append(DownloadObj.getKmNoteAttachment (mosUser, mosPass, attId, noteId + ".zip"));

      }else if(result && dlType.equals("inst_package")  ){
        // The unzip and install step runs whether or not this download succeeded;
        // unzipAndRunInstaller checks itself whether the zip is readable.
        boolean dl_result = DownloadObj.getKmNoteAttachment (mosUser, mosPass, attId, noteId + ".zip");
        if(dl_result){
            sb.append("\n");
        }
        sb.append(unzipAndRunInstaller(dlLocation, noteId));
      }else if(result && dlType.equals("all_attachments")  ){
        sb.append(DownloadObj.getKmNoteAttachment (mosUser, mosPass, noteId, ""));
      }else if(result ){
          //return status.
          downLoadResult = true;
          sb.append("MOS KM Note: "+ noteId + " Successfully downloaded & generated in: " + dlLocation);
      }else{
        downLoadResult = false;
        sb.append("ERROR: Attachments to Note: "+ noteId + "could not be downloaded & generated in: " + dlLocation);
      }
    } else{
      sb.append("ERROR: Missing MOS Creditionals");
      downLoadResult = false;
    }

    return sb;
  }

  /**
  * Steps: unzip:  install script
  *
  * @param String downloadDir:  download directory
  * @param String noteId:       Note id used for KM download.
  */
  StringBuffer unzipAndRunInstaller(final String downloadDir, final String noteId){

    // Expects <downloadDir>/<noteId>.zip and unzips it into <downloadDir>/<noteId>; the installer
    // step runs even when the unzip is skipped, as long as an install script already exists there.
    boolean unzipStatus = false;
    String targetUnzipFileName = "";
    String targetUnzipDir ="";
    String installRefName = "";
    String cmdResults = "";
    StringBuffer sb = new StringBuffer();

    //##.zip file in the Download directory and unzip.
    targetUnzipFileName = downloadDir + File.separator + noteId + ".zip";
    targetUnzipDir = downloadDir + File.separator + noteId;
    if(new File(targetUnzipFileName).canRead() ){
      System.out.println("Attempting to Unzip:" + targetUnzipFileName);
      if(ZipUtils.unZipIntoDirectory(targetUnzipFileName, targetUnzipDir, "")){
          sb.append("Unzipped successfully into: "+targetUnzipDir);

      }

    }
    else{
        sb.append("\nWARNING: Could not unzip downloaded file:" + targetUnzipFileName + " |Status:"+unzipStatus);
    }

    final String installScriptNameBase = targetUnzipDir + File.separator + "install";
    // install.cmd is chosen on Windows and install.sh elsewhere, both inside the unzip folder.
    if(this.isWindows){
      installRefName = installScriptNameBase + ".cmd";
    }else{
      installRefName = installScriptNameBase + ".sh";
      }

    if(new File(installRefName).canRead()){
      System.out.println("Attempting to run installer:" + installRefName);
      // the unzip does not keep the execute bit
      new File(installRefName).setExecutable(true);
      // The script's output is appended to the returned report.
      cmdResults = OsUtils.runCommand(installRefName);
      sb.append(cmdResults);
    }
    return sb;
  }

  /**
  * Build a filter from the session key for the given time frame
  *   (session, day, month, year or all).
  *
  * @param String timeFrame:    time frame to filter by
  * @return String filterFlag:  filter made
  */
  public String makeSessionTimeFilter(final String timeFrame){
        String tmpFilterFlag = "";
        String tmpSessionKey = "";

        // The session key date must be 12 or 8 characters long, e.g. "ABCDEFGHIJKL" gives
        // tmpSessionKey EFGHIJ, and "ABCDEFGH" gives ABCDEF; any other length leaves it empty, and
        // the day, month and default branches then throw StringIndexOutOfBoundsException.
        if (propertiesManager.getSESSION_KEY_DATE().length() == 12 )
            tmpSessionKey = propertiesManager.getSESSION_KEY_DATE().substring(4, 10);
        else if (propertiesManager.getSESSION_KEY_DATE().length() == 8 )
            tmpSessionKey = propertiesManager.getSESSION_KEY_DATE().substring(0, 6);
      // Branches are tested by substring in this order, so with the 12-character example session
      // gives EFGHIJKL, day EFGH, month EF, year ABCD, all the regular expression .*, and
      // unmatched text EFGHIJ.
      if (timeFrame.indexOf("session")>=0){
          tmpFilterFlag = propertiesManager.getSESSION_KEY_DATE().substring(4);
      }else if(timeFrame.indexOf("day")>=0){
          tmpFilterFlag = tmpSessionKey.substring(0, 4);
      }else if(timeFrame.indexOf("month")>=0){
          tmpFilterFlag = tmpSessionKey.substring(0, 2);
      }else if(timeFrame.indexOf("year")>=0){
          tmpFilterFlag = propertiesManager.getSESSION_KEY_DATE().substring(0, 4);
      }else if(timeFrame.indexOf("all")>=0){
         tmpFilterFlag = ".*";
      }else {
          tmpFilterFlag = tmpSessionKey.substring(0, 6);
      }
      return tmpFilterFlag;
    }



  /**
  * Get command results
  *   Input:  String cmdArgString:    command to be parserd
  *           String selector:        option flag to look for: pattern, file, path genericArgs
  *   Output: String path:            output results.
 * @param String cmdArgString
 * @param String selector
  */
  public String getCommandArg(final String cmdArgString, final String selector){
    String path ="";
    String tmpRes = "";
    //msid=pdb_diag_120309134554 pattern=*.ctl path=output/alerts/diag/rdbms/pdb/pdb
    String [] tmpSssArgArray = OsUtils.SplitData (cmdArgString, "[ ]");
    for ( int k=0; k < tmpSssArgArray.length; k++){
      if (tmpSssArgArray[k].indexOf(selector) >= 0){
        // replaceAll treats selector as a regular expression and removes every occurrence within
        // the token, then every =; the first token containing selector wins, even when it is
        // inside a longer name.
        path = tmpSssArgArray[k].replaceAll(selector,"");
        path = path.replaceAll("=","");
        break; //done
      }
    }
    return path;
  }

  /**
  * Open the given file or URL in a browser.
  *
  * @param in file or URL to open.
  * @return error message, empty when the browser was started.
  */
  public static String openURL(String in ) {
    String errorMsg = "";
    // On non-Windows systems each name is checked in order with which, and the first one that
    // exits with 0 is launched with in as its sole argument, which ends the loop.
    String[] browsers = {
        "firefox", "opera", "konqueror", "epiphany", "seamonkey",
        "galeon","kazehakase", "mozilla", "netscape" };
    String browser = null;
    String os = System.getProperty("os.name");
    try {
    // Windows hands the target to rundll32's URL handler without checking for a browser.
    if (os.startsWith("Windows"))
      Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + in);
    else {

        boolean browserOk = false;
        for (int count = 0; !browserOk && count < browsers.length; count++){
            browser = browsers[count];
            browserOk = (Runtime.getRuntime().exec(new String[] {"which", browser}).waitFor() == 0);
            if(browserOk){
                Runtime.getRuntime().exec( new String[] {browser,in} );
            }
      }
        // When no browser was found, the message lists every supported name and the
        // user.properties setting that stops these launch attempts.
        if(browserOk == false){

            errorMsg =  "Could not find browser to load for your platform, supported ones: ";
            for (int count = 0; count < browsers.length; count++){
                errorMsg = errorMsg + "  " + browsers[count] ;
            }
            errorMsg = errorMsg + "\n" +
                "To remove this message, please" +
                "\nset: " +  "user.properties" +
                " " +  "browser_viewer_spawned" + "=" + "false" +
                "\n or add one of the browsers to your path. ";
        }

      }
    }catch(HeadlessException he){
        errorMsg = errorMsg +
            "\nWarning: The " +  "browser_viewer_spawned" + "=" + "true will cause this if your not using an X-Windows Display.";
    }catch(Exception ex){
      // isWindows is used from this static method, so it must be a static member of Constants; on
      // Windows launch errors appear in a dialog and are not returned.
      if(isWindows){
        JOptionPane.showMessageDialog( null, "Error attempting to launch web browser" + "\n" + ex.toString() );
      }else{
          errorMsg = errorMsg + "\nError attempting to launch web browser" + "\n" + ex.toString();
            }
    }

    return errorMsg;
  }

    /**
     * This method prompts for a sensitive input like a passwod and hides the text
     * at the prompt.
     * */
    public String readPassword (String prompt ) {

        EraserThread et = null;
        String s = "";

        // EraserThread runs on its own thread while the line is read and is stopped afterwards on
        // every path, including the exceptions caught below.
        et = new EraserThread(prompt);
        Thread mask = new Thread(et);
        mask.start();
        try{
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            s= in.readLine();
            // Non-ASCII characters are removed; at end of input readLine returns null, the
            // replaceAll throws NullPointerException, the generic catch logs it and null is
            // returned.
            s = s.replaceAll("[^\\p{ASCII}]", ""); //strip out non-ASCII characters
        }
 catch(IOException e) {
            logger.error(DiagAssistMsgID.ERROR, new Object[]{"readPassword IO Issue:" + e});
        } catch (Exception ee) {
            logger.error(DiagAssistMsgID.ERROR, new Object[]{"ERROR: Exception: " + ee.getMessage()
                         +" with stack: " + ee.getStackTrace()[0].getMethodName()});
        }
        et.stopMasking();
        return s;
    }


  /**
  * Read an attribute specified and return the value or message
  *  warning!! Remember that an Array boundry error or illegal index can occur.
  *
  * @param String userResponseString   string from user in  this format.
  *               Name of password [ |] Message[ |] optional to be shown.
   *
  * @return String[]                    returned will always have 2 components, attrName and value.
  */
  public String[] getUserPromptInput(String userResponseString) {

    String attrName = "";
    String attrValue = "";
    // Starts as two empty strings, which is what callers get when no branch replaces it or parsing
    // raises the caught exception.
    String[] prompt = {attrName, attrValue};

    String userResponse = "";
    BufferedReader in = null;

    try {
        // Splits on |; a two-field input gets an empty third field to serve as the default answer.
        String [] promptFields = OsUtils.SplitData (userResponseString, "[|]");
        if (promptFields.length == 2){
            promptFields = new String[] {promptFields[0],  promptFields[1], ""};
        }

        if (promptFields.length > 1) {
            Debug("... replace: prompt arg[0]=" + promptFields[0] +
                          " Question arg[1]" + promptFields[1] + " default arg[2]:" +promptFields[2]  );
            Debug(promptFields[1] + "," + promptFields[2]);
        }

        if (promptFields.length > 1) {
            Debug(" get input with arg[1] and arg[2] for default... ");
            // A question containing " password" after its first character is read masked; other
            // questions go through getInput with the third field as the default.
            if (promptFields[1].toLowerCase().indexOf(" password") > 0) {
                userResponse = readPassword("  " + promptFields[1] + ":  ");
            } else {
                userResponse = getInput(promptFields[1], promptFields[2]);
            }
        }
        if (userResponse.equals("\n"))
        {   // The user selected the default value
            if (promptFields.length > 2)
                prompt = new String[] {promptFields[0], promptFields[3]};
        } else
        {   // The user entered a value
            // Otherwise the returned pair is the first field, the attribute name, followed by the
            // user's response.
            if (promptFields.length > 0)
            prompt = new String[] {promptFields[0], userResponse};
        }

    } catch(ArrayIndexOutOfBoundsException aiobe){
        logger.error(DiagAssistMsgID.ERROR, new Object[]{"Error: Array boundary issue in DaCli getting prompts and parsing  e= "
               + aiobe.toString()});
    }

    return prompt;
  }

  /*
   * Prints the prompt and reads one line from the command line.
   */
  public static String getCliInput (String prompt ) {
    BufferedReader in = null;
    String s = "";
    InputStreamReader converter = null;
    Object  dummy = null;

    try {
        converter = new InputStreamReader(System.in);
        in = new BufferedReader(converter);
        // The prompt is printed as given, with no newline, and at end of input readLine returns
        // null, which is passed back.
        System.out.print("" + prompt);
        s = in.readLine();

    }
    catch (IOException e) {
        System.out.println("getInput, Command line input problem from System.in." + prompt);
    }
    return s;
  }

  /**
  * This method prompts for an input like a name and reads user's input.
  *
  * @param errmsg  is the message to display to the user.
  */
  public static String getInput (String errmsg ) {
        BufferedReader in = null;
    String s = "";
    InputStreamReader converter = null;
    Object  dummy = null;

    try {
        converter = new InputStreamReader(System.in);
        in = new BufferedReader(converter);
        // The message is indented by two spaces and followed by "==> " on the same line.
        System.out.print("  " + errmsg  + "==> ");
        s = in.readLine();

    }
    catch  (IOException e) {
        logger.error(DiagAssistMsgID.ERROR, new Object[]{"getInput IO Only Exception Issue:" + e});
    }

    return s;
  }

  /*
   * Prompts with msg and returns the user's input, or defaultAnswer when nothing was entered.
   */
  public static String getInput (String msg, String defaultAnswer) {

    BufferedReader in = null;
    Object  dummy = null;
    InputStreamReader converter = null;
    String userResponse = "";

    try {
        // A non-empty default is shown in brackets before the arrow so the user knows what
        // pressing Enter will give.
        if (defaultAnswer != null && !"".equals(defaultAnswer)) {
            System.out.print("  " + msg + " [" + defaultAnswer +
                             "] ==> ");
        } else {
            System.out.print("  " + msg + "==> ");
        }
        converter = new InputStreamReader(System.in);
        in = new BufferedReader(converter);
        userResponse = in.readLine();
        // An empty line becomes "\n" and then the default answer, so pressing Enter with default
        // "abc" returns "abc"; at end of input the null line throws NullPointerException, which
        // the Throwable catch logs, and null is returned.
        if (userResponse.length() == 0)
            userResponse = "\n";
        if (userResponse.equals("") || userResponse.equals("\n"))
            userResponse = defaultAnswer;
    }
    catch  (IOException e) {
        logger.error(DiagAssistMsgID.ERROR, new Object[]{"getInput2 Args IO Only Exception Issue:" + e});
    }
    catch(Throwable T){
        logger.error(DiagAssistMsgID.ERROR, new Object[]{"getInput, Command line input problem from System.in " +
               "Throws Issue:" + T});
    }
    return userResponse;
  }
}
