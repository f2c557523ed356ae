/*
 * Creates and extracts zip archives with java.util.zip and reports progress, sizes and timing on
 * standard output. The extraction methods (Unzip, unZipIntoDirectory, UnzipCheckSums) pass every
 * entry's target through checkedDestination before writing it. The creation side lists files with
 * getFileList or its own directory walk, then streams them into a ZipOutputStream; ZipDirectory
 * chains getFileList into zipFileList, and ZipCheckSums and UnzipCheckSums also print an Adler-32
 * checksum of the archive bytes. The static timing and size fields are shared by every call, and
 * each timed method resets them at entry. OsZipDirectory hands the work to an external zip command
 * through OsUtils.runOSCommand.
 */
package oracle.sysman.da.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.DiagAssistMsgID;
import oracle.sysman.da.common.Logger;
import oracle.sysman.da.model.RunOSCommandObj;

/**
 * <b>Description: Provides a set of Zip Utilities for creating zip files, zip from list, etc</b>.
 **/

public class ZipUtils
{
   /**
    * One static logger serves both instance and static methods; only the constructor runs
    * Constants.setupLogger on it.
    */
   private static final Logger logger = Logger.getLogger(ZipUtils.class.getName());

   //Variables
   public static String path_sep = System.getProperty("file.separator");
   /**
    * Read once when the class loads; none of the methods shown here read os_version or os_name.
    */
   public static String os_version    = System.getProperty("os.version");
   public static String os_name = System.getProperty("os.name");
   /**
    * startTime and stopTime are static, so every timed method (getFileList, getDirList,
    * zipFileList, listZipEntries and reportElapsed) resets or reads the same pair, and calls that
    * overlap change each other's reported elapsed time.
    */
   public static long stopTime = 0;
   public static long startTime = 0;
   public static long infileSize=0;
   /**
    * Unzip resets compressedfileSize and totalfileSize to zero and then adds to them entry by
    * entry; UnzipCheckSums adds to totalfileSize without resetting it, so that total keeps growing
    * across calls until the next Unzip.
    */
   public static long compressedfileSize=0;
   public static long totalfileSize=0;
   /**
    * fileSize and outfileSize belong to the instance and are filled only by the setters, usually
    * through setFile_Sizes.
    */
   public long fileSize=0;
   public long outfileSize=0;
   /**
    * Static switch that turns on the System.out tracing in every method; logger output does not
    * depend on it.
    */
   public static boolean DEBUG = false;
   
   
   /**
    * ZipUtils - Constructor
    */

   public ZipUtils() 
   {
      // Runs on each construction, so creating several instances repeats the setup call on the
      // shared static logger.
      Constants.setupLogger(logger);
   }
   
   /**
    * setFileSize
    * Set fileSize instance variable
    * param fileSize - size of a file
    */
   
   public void setFileSize(long fileSize)
   {
      this.fileSize = fileSize;
   }
   
   
   /**
    * getFileSize
    * 
    * @return fileSize - size of last seen file
    */
   
   public long getFileSize()
   {
      return fileSize;
   }
   
   /**
    * setOutfileSize
    * Set outfileSize instance variable
    * param outfileSize - size of a file
    */
   
   public void setOutfileSize(long outfileSize)
   {
      this.outfileSize = outfileSize;
   }
   
   /**
    * getOutfileSize
    * returns outfile size, typically of a output zip file
    * @return outfileSize - size of last seen file
    */
   
   public long getOutfileSize()
   {
      return outfileSize;
   }
   
   /**
    * setFile_Sizes
    * given two files, set the file sizes so you can get them from object later
    * param fromFile - file name of input file.
    * param toFile - file name of output/new file.
    * params fromFile, toFile - files names
    */
   
   public void setFile_Sizes(String fromFile, String toFile)
   {
      // File.length gives 0 for a path that does not exist, so a missing file shows up as size 0
      // rather than as an error.
      setFileSize(new File(fromFile).length());
      setOutfileSize(new File(toFile).length());
   }
   
   /**
    * debugLog() - Utility method for logging DEBUG messages to stdout
    * @param s String - text to log.
    */

   static void debugLog(String s) 
   {
      // The message carries its own "\n" and println adds another, so each debug line is followed
      // by a blank line.
      if (DEBUG) 
      {
         System.out.println("DEBUG:> " + s + "\n");
      }
   }

   /**
    * Unzip()
    * <b>Unzip a file that contains one or more zipped files</b>.
    * This method will unzip the contents of the given zip file and will create
    * necessary directories as they are needed in the specified target directory.
    * @param fromFile   The name of the zip file to unzip
    * @param toDir      The directory into which the contents of the zip file will
    *                   be unzipped.
    * @return Returns true on successfull unzipping. False otherwise.
    */
   public static boolean Unzip (String fromFile, String toDir) 
   {
      // Entries are copied in 4096-byte chunks, and dest uses the same buffer size.
      int BUFFER = 4096;
      BufferedOutputStream dest = null;
      BufferedInputStream is = null;
      ZipEntry entry = null; 
      ZipFile zipfile = null;
      // statusOk turns true only after a non-directory entry has been written, so an archive
      // holding only directories, or nothing, returns false.
      boolean statusOk = false;

      try 
      {
         // A path that is not a readable zip makes this constructor throw (ZipException is an
         // IOException), which lands in the first catch and returns false.
         zipfile = new ZipFile (fromFile);
         Enumeration e = zipfile.entries();
         // Both totals are static and are zeroed here so that the summary covers only this
         // archive.
         totalfileSize=0;
         compressedfileSize=0;
         while (e.hasMoreElements()) 
         {
            entry = (ZipEntry) e.nextElement();
            if (DEBUG) System.out.println("Extracting: " + entry + " Compressed Size: " + entry.getCompressedSize());
            // The input stream is opened before the directory test, which is why the directory
            // branch must close is before it continues.
            compressedfileSize+=entry.getCompressedSize();
            is = new BufferedInputStream (zipfile.getInputStream(entry));
            int count;
            byte data[] = new byte[BUFFER];
            // An entry whose canonical path falls outside toDir makes checkedDestination throw an
            // IOException, which ends the whole extraction with false, even when earlier entries
            // were already written.
            File destFile = checkedDestination(new File(toDir), new File (toDir, entry.getName()));
            if (entry.isDirectory())
            {
               destFile.mkdirs();
               is.close();
               continue;
            }
            // Creates any missing parent folders, because entries can list a file before, or
            // without, its directory entry.
            destFile.getParentFile().mkdirs();
            dest = new BufferedOutputStream(new FileOutputStream(destFile), BUFFER);
            while ((count = is.read(data, 0, BUFFER)) != -1) 
            {
               dest.write(data, 0, count);
               // totalfileSize counts uncompressed bytes actually written, and that figure is the
               // denominator of the summary ratio.
               totalfileSize+=count;
            }
            dest.flush();
            dest.close();
            is.close();
            statusOk = true;
         }
         // Space saved as a percentage of the uncompressed size: compressed 250 and total 1000
         // give (750*100.0)/1000 = 75.0. With nothing extracted, 0*100.0/0 is NaN and that text is
         // printed.
         String ratio = Double.toString(
               ((totalfileSize - compressedfileSize) * 100.0) / 
               totalfileSize);
         // The substring keeps at most five characters of the ratio, so 33.3333… prints as "33.33"
         // and 75.0 stays "75.0".
         System.out.println("#### SUMMARY: #### "+ compressedfileSize + "(compressedfileSize)/" +
               totalfileSize + "(totalfileSize)="+
               ratio.substring(0,Math.min(5, ratio.length())) + 
               " % ");
      } 
      catch(IOException e) {
         statusOk = false;
         logger.error(DiagAssistMsgID.ERROR, "IOException during Unzip:" + e);
      } 
      catch (Exception e) {
         statusOk = false;
         logger.error(DiagAssistMsgID.ERROR, "Exception during Unzip:" + e);
      } finally 
      {
         // Only the last dest and is are closed here; streams from earlier entries were already
         // closed inside the loop.
         try 
         {
            if (zipfile != null)
             zipfile.close();
            if (dest != null)
             dest.close();
            if (is != null)
             is.close();
         } catch (IOException e) {
              logger.error(DiagAssistMsgID.ERROR, "Exception during Unzip: " + e);
         }
      }
      
      return(statusOk);
   }

   /* Returns destFile if it lies within baseDir, otherwise throws an IOException */
   private static File checkedDestination(File baseDir, File destFile) throws IOException
   {
      // Canonical paths resolve "..", "." and symbolic links, so an entry named "../x" under /out
      // resolves to a sibling of /out and is rejected.
      String base = baseDir.getCanonicalPath();
      String dest = destFile.getCanonicalPath();
      // The trailing separator keeps a sibling with a longer name from passing: with base /out the
      // prefix is "/out/", so /out2/f fails while /out/f passes.
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      // A destination equal to the base itself is allowed, which covers entries that resolve to
      // toDir, such as a "./" directory entry.
      if (!dest.equals(base) && !dest.startsWith(prefix))
      {
         throw new IOException("Zip entry is outside of the target directory: " + destFile);
      }
      return destFile;
   }

   /**
    * ZipDirectory()
    * <b>This method will Zip the contents of the given directory into given zip file</b>.
    * @param fromDir   Input directory path that contains one or more files to zip
    * @param toFile      The name of the newly-created zip file
    * @return true - if successful, false otherwise.
    */
   public boolean ZipDirectory(String fromDir, String toFile)
   {
      // Instead of true, better if we can determine number of files from returned counter ...
      int BUFFER = 2048;
      // The list returned by getFileList holds full paths, which zipFileList later shortens by
      // removing fromDir.
      List fileList=null;
      boolean ok = true;

      System.out.println("\n## ZipDirectory to:  " + toFile + " from " + fromDir);
      try
      {
         // The pattern "*" becomes ".*" inside getFileList, so every regular file under fromDir,
         // in all subdirectories, is picked up.
         fileList = getFileList(fromDir, "*", true);
         if (fileList != null)
         {
            
            // ok is whatever zipFileList returns; the info message below is logged even when that
            // result is false.
            ok = zipFileList(toFile, fileList, true, fromDir);
            logger.info(DiagAssistMsgID.INFO, "Successfully zipped: " + toFile);
         } else { 
            logger.error(DiagAssistMsgID.ERROR, "NOTE: Could not run zipFileList zip because of null returned from getFileList" +
                  " - meaning bad directory or cant read directory");
            ok = false;
         }
      } catch (Exception e)
      {
         logger.error(DiagAssistMsgID.ERROR, "Exception during ZipDirectory:" + e);
         ok = false;
      }
      return(ok);
   }
  
   
   /**
    * unZipIntoDirectory()
    * <b>unZipIntoDirectory - utility function to unzip a zip into a directory</b>.
    * @param zipPath   The name of the zip file to unzip
    * @param outDir      The directory into which the contents of the zip file will
    *                   be unzipped.
    * @param matchRegex  Will match this string if not blank
    * @return  true if no exception, false otherwise.
    */
   
   public static boolean unZipIntoDirectory (String zipPath, String outDir, String matchRegex) 
   {
      // matchRegex must not be null, because its equals call runs before the try block.
      debugLog("ZipFile:" + zipPath);
      debugLog("Output To:" + outDir);
      
      // statusOK starts true and turns false only on an exception or when a nested unzip fails.
      int     BUFFER = 2048;
      boolean statusOK = true;
      ZipFile zipfile = null;
      String  match="";
      
      // Blank or ALL matches every entry; otherwise * and ? are treated as wildcards
      if((matchRegex.equals(""))||(matchRegex.toUpperCase().equals("ALL"))) match=".*";
      else match= "^\\Q"+matchRegex.replace("*","\\E.*\\Q").replace("?","\\E.\\Q") +"\\E$";
      debugLog("Match Pattern:" + match);
      
      try 
      {
         File f = new File(zipPath);
         // A missing zip returns false without logging, except through debugLog.
         if(!f.exists()) 
         {
            debugLog("Can't find ZipFile:" + zipPath);
            return(false);
         }
         zipfile = new ZipFile(f);
         File dir = new File(outDir);
         // mkdir creates only the last path component; deeper folders are created per entry by the
         // mkdirs call below.
         dir.mkdir();
         
         for (Enumeration e = zipfile.entries() ; e.hasMoreElements() ; ) 
         {
            ZipEntry entry = (ZipEntry) e.nextElement();
            String n = entry.getName();
            debugLog("ZIP Entry::" + n);
            // Zip entry names use "/" as their separator whatever the platform, so the filter must
            // be written with "/".
            if(n.matches(match))
            {
               String newPath=matchRegex.replace("*","").replace("?",""); // * is a start match approximately
               String currentEntry = n.replace(newPath,"");
               // The target is validated against the output directory after the prefix is removed,
               // so a stripped name that climbs out of outDir raises an IOException and ends the
               // run with false.
               File destFile = checkedDestination(dir, new File(outDir, currentEntry));
               File destinationParent = destFile.getParentFile();
               debugLog("->newPath:" + newPath);
               debugLog("->currentEntry:" + currentEntry);
               debugLog("->destFile:" + destFile.toString());

             // create the parent directory structure if needed
               destinationParent.mkdirs();
               // Directory entries only get their parent folders made above; the destination
               // folder itself is not created here.
               if (!entry.isDirectory())
               {
                  BufferedInputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
                  try
                  {
                     int currentByte;
                     // establish buffer for writing file
                     byte data[] = new byte[BUFFER];

                     // write the current file to disk
                     FileOutputStream fos   = new FileOutputStream(destFile);
                     // The nested finally blocks close both streams for each entry even when a
                     // read or write fails, since this loop does not track them for the outer
                     // finally.
                     BufferedOutputStream dest = new BufferedOutputStream(fos,BUFFER);
                     try
                     {
                        // read and write until last byte is encountered
                        while ((currentByte = is.read(data, 0, BUFFER)) != -1)  dest.write(data, 0, currentByte);
                        dest.flush();
                     } finally {
                        dest.close();
                     }
                  } finally {
                     is.close();
                  }
               }
               // An extracted .zip is opened in turn and unpacked into the same outDir with the
               // same filter, so nested archives are flattened into one tree. statusOK takes the
               // result of the most recent nested call.
               if (currentEntry.endsWith(".zip"))
               {
                  // found a zip file, try to open
                  statusOK = unZipIntoDirectory(destFile.getAbsolutePath(),outDir,matchRegex);
               }
            }
         }
      } catch(IOException ioe) {
         logger.error(DiagAssistMsgID.ERROR, "IOException during unZipDirectory:" + ioe);
         statusOK = false;
      } catch(Exception ex) {
           logger.error(DiagAssistMsgID.ERROR, "Exception during unZipDirectory:" + ex);
           statusOK = false;
      } finally 
      {
         try {
            if (zipfile!=null)
            {
               // Any failure while closing also turns the result to false.
               zipfile.close();
            }
         } catch (Exception y) { statusOK = false; }
      }
      return(statusOK);
   }
   
   /**
    * ZipCheckSums()
    * <b>This method will Zip the matching files of the given directory into given zip file, generating Adler 32 Chekcums</b>.
    * @param zipPath      The name of the zip file to create
    * @param sourceDir    The directory whose matching files are zipped
    * @param matchRegex   Case-insensitive regular expression for the file names
    */
   
   public void ZipCheckSums( String zipPath, String sourceDir, String matchRegex)
   {
      // Output chain: ZipOutputStream → BufferedOutputStream → CheckedOutputStream → file, so the
      // Adler-32 value covers the compressed archive bytes exactly as they are written to zipPath.
      int BUFFER = 2048;
      BufferedInputStream origin = null;
      FileOutputStream    out = null;
      CheckedOutputStream cout = null;
      ZipOutputStream     zipout = null;
      FileInputStream     in = null;

      System.out.println("\n## ZipCheckSums to:  " + zipPath + " from " + sourceDir);
      try {
         out     = new FileOutputStream(zipPath);
         cout    = new CheckedOutputStream(out, new Adler32());
         zipout  = new ZipOutputStream(new BufferedOutputStream(cout));
         byte[] buf = new byte[BUFFER];
         File d = new File(sourceDir);
         // Names come back without a directory, so sourceDir has to end with a separator for
         // sourceDir+files[i] to form a valid path. If the directory cannot be listed, File.list
         // gives null, the length access throws, and the catch logs it.
         String[] files = listMatchingFiles(sourceDir,matchRegex);
         for (int i = 0; i < files.length; i++)
         {
            // Only regular files are added; matching subdirectory names are skipped and never
            // descended into.
            File f = new File(sourceDir+files[i]);
            if(!f.isDirectory())
            {
               in     = new FileInputStream(sourceDir+files[i]);
               origin = new BufferedInputStream(in, BUFFER);
               // The entry name is the bare file name, so the archive is flat.
               ZipEntry newentry = new ZipEntry(files[i]);
               zipout.putNextEntry(newentry);
               int count;
               while ((count = origin.read(buf, 0, BUFFER)) != -1)
               {
                  zipout.write(buf, 0, count);
               }
               origin.close();
            }
         }
         if (origin != null) origin.close();
         if (in != null) in.close();
         // zipout must be closed first: that writes the zip's central directory through cout, and
         // only after that does the checksum printed below cover the whole file.
         zipout.close();
         out.close();
         cout.close();
         // CheckedOutputStream keeps its Checksum object after close, so the value can still be
         // read here.
         System.out.println("checksum: " + cout.getChecksum().getValue());
      } catch(Exception e)
      {
         logger.error(DiagAssistMsgID.ERROR, "Exception during ZipCheckSums:" + e);
      } finally {
         try {
            if (origin != null) origin.close();
            if (out    != null) out.close();
            if (in     != null) in.close();
            if (zipout != null) zipout.close();
            if (cout != null) cout.close();
         } catch (IOException ioe) {
              logger.error(DiagAssistMsgID.ERROR, "Exception during Unzip: " + ioe);
         }
      }
      return;
   }

   /* Lists the names in a directory that match regex, ignoring case */
   private static String[] listMatchingFiles(String directory, final String regex) {
      // The matcher runs on each name with a fresh case-insensitive Pattern, and matches() must
      // cover the whole name: "trace.*" accepts "TRACE.log" but not "a_trace.log".
      return new File(directory).list(
            new FilenameFilter() {
               public boolean accept(File dir, String name) 
               {
                  Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE); 
                  Matcher m = p.matcher(name);
                  if (m.matches()) 
                  {
                     // Every name is printed, matched or not, whatever the DEBUG setting.
                     System.out.println("MATCHED Pattern: " + regex + " <= [" + name + "]\"");
                     return(true);
                  } else { System.out.println("... NO MATCH on: [\"" + name + "]");  return(false); }
               }
            }
      );
   }
   
   /**
    * UnzipCheckSums()
    * <b>Unzip a file that contains one or more zipped files, computing checksum</b>.
    * This method will unzip the contents of the given zip file and will create
    * necessary directories as they are needed in the specified target directory,
    * and computing and showing checksue of checkedout filed .
    * @param fromFile   The name of the zip file to unzip
    * @param toDir      The directory into which the contents of the zip file will
    *                   be unzipped.
    */
   public static void UnzipCheckSums(String fromFile, String toDir)
   {
      // Input chain: file → CheckedInputStream → BufferedInputStream → ZipInputStream, so the
      // checksum covers the raw compressed bytes that the zip reader pulls from the file, not the
      // extracted contents.
      int BUFFER = 2048;
      System.out.println("\n## UnzipCheckSums on:  " + fromFile + " to " + toDir);
      CheckedInputStream check     = null;
      ZipEntry           entry     = null;
      FileInputStream    in        = null;
      ZipInputStream     zipin     = null;
      BufferedOutputStream out     = null;
      try {
         in    = new FileInputStream(fromFile);
         check = new CheckedInputStream(in, new Adler32());
         zipin = new ZipInputStream(new BufferedInputStream(check));
         // Entries are read in stream order from their local headers; ZipFile and its central
         // directory are not used here.
         while ((entry = zipin.getNextEntry()) != null)
         {
            if (DEBUG) System.out.println("Extracting: " + entry + " to: " + toDir );
            byte[] data = new byte[BUFFER];
            // The destination joins toDir and the entry name as plain strings, so toDir needs a
            // trailing separator: "/out/" plus "a.txt" gives /out/a.txt, whereas "/out" gives
            // /outa.txt, which checkedDestination then rejects because it is outside /out.
            File f = checkedDestination(new File(toDir), new File(toDir + entry.getName()));
            if (entry.isDirectory())
            {
               f.mkdirs();
               continue;
            }
            f.getParentFile().mkdirs();
            // out is replaced for each file entry after the previous one is closed, so the finally
            // block only ever closes the last one.
            out = new BufferedOutputStream(new FileOutputStream(f), BUFFER);
            int count;
            // Reading from zipin returns -1 at the end of the current entry, not at the end of the
            // archive, so this loop copies a single file.
            while ((count = zipin.read(data, 0, BUFFER)) != -1)
            {
               out.write(data, 0, count);
               // totalfileSize is static and is not reset here, so it adds to whatever earlier
               // calls left in it.
               totalfileSize+=count;
            }
            out.flush();
            out.close();
         }
         zipin.close();
         in.close();
         check.close();
         // The value is read after close; the CheckedInputStream still holds the Adler-32 state
         // built from every byte it passed along.
         System.out.println("## Checksum: " + check.getChecksum().getValue());
      } catch (FileNotFoundException fnfe){
         logger.error(DiagAssistMsgID.ERROR, "File Not found for: " + fnfe);
      } catch (Exception e) 
      {
         logger.error(DiagAssistMsgID.ERROR, "Exception during UnzipCheckSums: " + e);
      } finally 
      {
         try 
         {
            if (check != null) check.close();
            if (in    != null) in.close();
            if (zipin != null) zipin.close();
            if (out   != null) out.close();
         } catch (IOException e) {
           logger.error(DiagAssistMsgID.ERROR,"Exception during UnzipCheckSums: " + e);
         }
      }
      return;
   }
   
   /**
    * getFileList()
    * <b>Description: searches a directory structure recurisvely and returns a List of file names that
    * match a given regular expression regex</b>.
    * @param dir      The directory in which to start searching
    * @param regex      regular expression for the file names; null, * or all match everything.
    * @param recursive      whether to descend into subdirectories.
    * @return Returns a List with file names matching.
    */
   public static List getFileList(String dir, String regex, boolean recursive)
   {
      File root = null;
      List current = null;
      // The shared static startTime is reset here and read again at the end for the elapsed-time
      // report.
      startTime = System.currentTimeMillis();
      int fileCount=0;
      List fileList = new ArrayList();
      String s="",op=",";
      long stopElapsedTime=0L;
      String elapsed = "";
      int level=0;
      // A separator is added before the File is built, but File normalizes the path, so
      // f.getPath() below gives directories without a trailing separator.
      String baseDir = dir + path_sep;
      ArrayList dirList = new ArrayList();
      root = new File(baseDir);
      // A root that is missing, is a file or cannot be read gives an empty list rather than null,
      // with an error printed on stdout.
      if(root.isDirectory() && root.canRead())
      {
         dirList.add(baseDir);
         // Only the lowercase "all" is special here; a null regex, "*" or "all" becomes ".*".
         // Matching uses String.matches, so it is case-sensitive and must cover the whole name.
         if ((regex==null)||(regex.equals("*"))||(regex.equals("all"))) regex = ".*";
         // dirList works as a stack: the last path pushed is popped next, so the walk is
         // depth-first.
         while (dirList.size() > 0)
         {
            if (DEBUG) System.out.println("getFileList()  DIR: "+ (String)dirList.get(dirList.size() - 1) + ", SUBDIRS: " +  recursive + ", MATCH: "+regex);
            File f = new File((String)dirList.get(dirList.size() - 1));
            dirList.remove(dirList.size() - 1);
            try {
               // f.list() returns null when a directory cannot be read; the NullPointerException
               // from files.length is caught below, that directory is skipped, and the walk goes
               // on.
               if (f.isDirectory() && f.canRead())
               {
                  String[] files = f.list();
                  String base=f.getPath();
                  if (DEBUG) System.out.println("\ngetFileList() current DIR: "+ base + " with " + files.length + " files.");
                  for (int i = 0; i < files.length; i++)
                  {
                     String currFile = files[i];
                     boolean matchesRegex = currFile.matches(regex);
                     File tmpfile = new File(base + path_sep + currFile);
                     // The regex is never applied to directory names; with recursive false,
                     // subdirectories are ignored completely.
                     if(tmpfile.isDirectory())
                     {
                        if(recursive) {
                           dirList.add(base + path_sep + files[i]+ path_sep);
                           if (DEBUG) System.out.println("...Found Subdirectory: " + base + path_sep + files[i]+ path_sep);
                        }
                        else if (DEBUG) System.out.println("...Skipping Subdirectory: " + base + path_sep + files[i]+ path_sep);
                     } else if(matchesRegex &&  tmpfile.isFile()) {
                        fileCount++;
                        fileList.add(new String(base + path_sep + files[i]));
                        if(DEBUG) System.out.println("... Matched: " + fileCount + " - " + base+path_sep+files[i]);
                     } else {
                        if (DEBUG) System.out.println("...No match: " + base + path_sep + files[i]);
                     }
                     tmpfile = null;
                  }
               }
            } catch (NullPointerException e) { 
               logger.error(DiagAssistMsgID.ERROR, "getDirList(): NULL in loop directory, ignore: " + e +"INFO: canRead(): "+f.canRead()); 
                  }
         }
         if (DEBUG) {
            System.out.println("#### getFileList() - TOTAL FILES MATCHED: " + fileList.size());
            for (int i=0;i<fileList.size(); i++)  System.out.println("... matched: " + fileList.get(i));
         }
         stopTime = System.currentTimeMillis();
         stopElapsedTime = 0;
      	 elapsed = "";
      	 // A run that takes under 1 ms is treated as 1 ms, so the files/ms division never divides
      	 // by zero.
      	 if ((stopTime-startTime)>0) {
            stopElapsedTime=(stopTime-startTime);
            elapsed=Long.toString(stopTime-startTime);
      	 } else { stopElapsedTime = 1; elapsed = "< 1"; }
         if (DEBUG) System.out.println("### getFileList() Actual elapsed time: " +
               elapsed + " ms or " +
               (fileCount/stopElapsedTime) + " files/ms, total matched: " + fileCount);
         return(fileList);
      } else { System.out.println("ERROR: - " + baseDir + " either not directory or not readable" );  return(fileList); }
   }
   
   /**
    * getDirList()
    * <b>Description: searches a directory structure recurisvely and returns a List of directory names that
    * match a given regular expression regex</b>.
    * @param dir      The directory in which to start searching
    * @param regex      case-insensitive regular expression for the directory names; null, * or all match everything.
    * @param recursive      whether to descend into subdirectories.
    * @return List of directory names that match.
    */
   
   public static List getDirList(String dir, String regex, boolean recursive)
   {
      File root = null;
      List current = null;
      // The same depth-first stack walk as getFileList, except that it collects directories whose
      // names match, with a case-insensitive regex, instead of files.
      startTime = System.currentTimeMillis();
      int dirCount=0;
      List dirList = new ArrayList();
      String s="",op=",";
      long stopElapsedTime=0L;
      String elapsed = "";
      int level=0;
      ArrayList workDir = new ArrayList();
      root = new File(dir);
      // A bad root is both logged and printed, and an empty list is returned.
      if(root.isDirectory() && root.canRead())
      {
         workDir.add(dir);
         if ((regex==null)||(regex.equals("*"))||(regex.equals("all"))) regex = ".*";
         while (workDir.size() > 0)
         {
            if (DEBUG) System.out.println("getDirList()  DIR: "+ (String)workDir.get(workDir.size() - 1) + ", SUBDIRS: " +  recursive + ", MATCH: "+regex);
            File f = new File((String)workDir.get(workDir.size() - 1));
            workDir.remove(workDir.size() - 1);
            try {
               if (f.isDirectory() && f.canRead())
               {
                  String[] files = f.list();
                  String base="";
                  try {
                     // The canonical path resolves symbolic links and "..", so the returned paths
                     // may differ in spelling from dir.
                     base = f.getCanonicalPath();
                  } catch (IOException e) { 
                     logger.error(DiagAssistMsgID.ERROR, " getDirList() - IOException getting dir path for="+e+" after directory found and readable: " + f.toString());
                  }
                  if (DEBUG) System.out.println("\ngetDirList() current DIR: "+ base + " with " + files.length + " files.");
                  for (int i = 0; i < files.length; i++)
                  {
                     String currFile = files[i];
                     if (DEBUG) if (currFile.indexOf("metadata") >=0) { System.out.println("XXXXXXXX TRY TO MATCH: "+regex); }
                     Pattern p = null;
                     Matcher m = null;
                     // The pattern is compiled again for every name; matches() needs the whole
                     // name to match, so ".*metadata.*" accepts "Metadata_2" but "metadata" alone
                     // does not accept "metadata_2".
                     p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                     m = p.matcher(currFile);
                     boolean matchesRegex = m.matches();
                     File tmpEntry = new File(base + path_sep + currFile);
                     if(tmpEntry.isDirectory())
                     {
                        // A matching directory is recorded and is also pushed for descent when
                        // recursive is true, so matches nested inside matches are found as well.
                        if(matchesRegex) { dirCount++;  dirList.add(new String(base + path_sep + currFile )); }
                        if(recursive) {
                           workDir.add(base + path_sep + files[i]+ path_sep);
                           if (DEBUG) System.out.println("...Found Subdirectory: " + base + path_sep + files[i]+ path_sep);
                        }
                        else if (DEBUG) System.out.println("...Skipping Subdirectory: " + base + path_sep + files[i]+ path_sep);
                     } else {
                        if (DEBUG) System.out.println("...No match: " + base + path_sep + files[i]);
                     }
                     tmpEntry = null;
                  }
               }
            } catch (NullPointerException e) { logger.error(DiagAssistMsgID.ERROR, "getDirList(): NULL in loop directory, ignore: " + e+"INFO: canRead(): "+f.canRead()); }
         }
         if (DEBUG) {
            System.out.println("#### getFileList() - TOTAL DIRS MATCHED: " + dirList.size());
            for (int i=0;i<dirList.size(); i++)  System.out.println("... matched: " + dirList.get(i));
         }
         stopTime = System.currentTimeMillis();
         stopElapsedTime = 0;
      	 elapsed = "";
      	 if ((stopTime-startTime)>0) {
            stopElapsedTime=(stopTime-startTime);
            elapsed=Long.toString(stopTime-startTime);
      	 } else { stopElapsedTime = 1; elapsed = "< 1"; }
         if (DEBUG) System.out.println("### getFileList() Actual elapsed time: " +
               elapsed + " ms or " +
               (dirCount/stopElapsedTime) + " files/ms, total matched: " + dirCount);
         return(dirList);
      } else { logger.error(DiagAssistMsgID.ERROR, " getDirList() - permissions, msg=" + dir + " \n: either not directory or not readable "); System.out.println("ERROR: - " + dir + " either not directory or not readable" );  return(dirList); }
   }
   
   /* Prints the time since startTime and the match rate */
   private static void reportElapsed(String method, long totalMatched)
   {
      // Uses the startTime set by whichever timed method ran last; under 1 ms counts as 1 ms so
      // the rate division is defined. The rate is integer division, so 3 matches in 2 ms print as
      // 1 files/ms.
      stopTime = System.currentTimeMillis();
      long stopElapsedTime = 0;
      String elapsed = "";
      
      if ((stopTime-startTime)>0)
      {
         stopElapsedTime=(stopTime-startTime);
         elapsed=Long.toString(stopTime-startTime);
      } else {
         stopElapsedTime = 1; elapsed = "< 1";
      }
      System.out.println("### Actual elapsed time: " +
            elapsed + " ms or " +
            (totalMatched/stopElapsedTime) + " files/ms, total matched: " + totalMatched);
   }
   
   /* Zips the listed files into outFileToCreate, optionally removing baseDir from the entry names */
   private static boolean zipFileList(String outFileToCreate, List fileList, boolean stripBaseDirPathFromEntryNames, String baseDir)
   {
      // Shares the static startTime with the list methods, so the time reported covers only the
      // zipping.
      startTime = System.currentTimeMillis();
      long fileCount;
      FileInputStream fileToZip = null;
      ZipOutputStream outBuffer = null;
      byte[] bytes = new byte[4096];
      fileCount = 0;
      int length = 0;
      String path_sep = System.getProperty("file.separator");
      String status = ""; // status reporting error messages
      int errLength = 0;
      List errList = new ArrayList();
      errList.add(baseDir);
      boolean ok = true;
      
      status = ("reading zip");
      System.out.println("\n### zipFileList creating zip: " + outFileToCreate + " with: " + fileList.size() + " entries, and excludeBaseDirPath=" + stripBaseDirPathFromEntryNames);
      
      // An empty list returns false before the output file is created, so no empty zip is left
      // behind.
      if((fileList == null)||(fileList.size() < 1))
      {
         System.out.println("Cant create a zip with no files... ");
         return(false);
      }
      for (int i=0; i < fileList.size() ;i++)
      {
         if (DEBUG) System.out.println("Creating zip of FileArray=" + fileList.get(i));
      }
      
      try {
         // The archive is written to a new file; an existing outFileToCreate is overwritten.
         outBuffer = new ZipOutputStream(new FileOutputStream(outFileToCreate));
         int i = 0;
         for (i = 0; i < fileList.size(); i++)
         {
            status = ("adding file " + (String)fileList.get(i) + " to zip");
            // Any file that cannot be opened throws, which ends the whole loop through the catch
            // and leaves a partial archive. status still names the file that failed, for the log.
            fileToZip = new FileInputStream((String)fileList.get(i));
            String fileName = (String)fileList.get(i);
            if(stripBaseDirPathFromEntryNames)
            {
               String tmpBase = Pattern.quote(baseDir);
               // replaceAll with a quoted pattern removes every occurrence of baseDir, not only
               // the leading one. With baseDir /data/rda, the path /data/rda/sub/x.txt becomes the
               // entry /sub/x.txt, which keeps its leading separator.
               fileName = fileName.replaceAll(tmpBase, "");
            }
            // A repeated entry name makes putNextEntry throw a ZipException, which aborts the run
            // through the generic catch and returns false.
            outBuffer.putNextEntry(new ZipEntry(fileName));
            fileCount++;
            while ((length = fileToZip.read(bytes)) > 0) { outBuffer.write(bytes, 0, length); }
            outBuffer.closeEntry();
            fileToZip.close();
         }
         outBuffer.close();
         fileToZip.close();
      } catch (IOException ioe) {
           logger.error(DiagAssistMsgID.ERROR, "zipFileList() - IOException, msg="+status+" \nDetails: " + ioe);
           ok = false;
      } catch (Exception y) {
           logger.error(DiagAssistMsgID.ERROR, "zipFileList() - Exception, msg="+status+" \nDetails: " + y);
           ok = false;
      } finally {
         try {
            if (outBuffer != null) outBuffer.close();
            if (fileToZip != null) fileToZip.close();
         } catch (IOException ioe) {
            logger.error(DiagAssistMsgID.ERROR, "Exception during zipFileList(): " + ioe);
         }
      }
      
      stopTime = System.currentTimeMillis();
      long stopElapsedTime = 0;
      String elapsed = "";
      if ((stopTime-startTime)>0) {
         stopElapsedTime=(stopTime-startTime);
         elapsed=Long.toString(stopTime-startTime);
      } else { stopElapsedTime = 1; elapsed = "< 1"; }
      
      String rateStr = "";
      // The unit is chosen by integer division: 5000 files in 2000 ms give "2 files/ms"; 50 files
      // in 4000 ms give 50/(4000/1000) = "12 files/sec"; 10 files in 200 ms give "10 loaded in 200
      // ms".
      if (fileCount > stopElapsedTime) rateStr = ((fileCount/stopElapsedTime) + " files/ms ");
      else if (stopElapsedTime > 1000) rateStr = ((fileCount/(stopElapsedTime/1000)) + " files/sec ");
      else rateStr = (fileCount + " loaded in " + stopElapsedTime + " ms");
      System.out.println("### zipFileList() Actual elapsed time: " + elapsed + " ms or " +
            rateStr + ", total zipped: " + fileCount);
      errList = null;
      return(ok);
   }

   /* Returns the entry names of a zip file that match regex */
   private static List listZipEntries(String zipPath, String regex)
   {
      // Resets the shared startTime for the reportElapsed call at the end.
      startTime=System.currentTimeMillis();
      ZipFile zf = null;
      long matched=0L; int count=0;
      List list = new ArrayList();
      if ((regex==null)||(regex.equals("*"))||(regex.equals("all"))) {
         regex = ".*";
      }
      try {
         File f = new File(zipPath);
         System.out.println("View and optionally Extract ZIP file: " + zipPath + " match: " + regex);
         zf = new ZipFile(f, ZipFile.OPEN_READ);
         Enumeration e = zf.entries();
         while (e.hasMoreElements()) {
            count++;
            ZipEntry ze = (ZipEntry) e.nextElement();
            String s = ze.getName();
            // Any literal "D:\" text is removed from each entry name before matching, and the
            // returned names keep that change.
            s=s.replace("D:\\","");
            // The regex must match the whole name and is case-sensitive; null, "*" or "all" were
            // turned into ".*" above.
            if(s.matches(regex))
            {
               matched++;
               list.add(s);
            }
         }
         zf.close();
      } catch (IOException ie) { logger.error(DiagAssistMsgID.ERROR, "getZipList - IOException,  \nDetails: " + ie); }
      logger.info(DiagAssistMsgID.INFO, "getZipList - total matched=, " + matched + " of " + count+" checked.");
      // The method label passed is empty, and reportElapsed prints the match rate against the time
      // since startTime was reset on entry.
      reportElapsed("", matched);
      return list;
   }

   
   /* Prints the size, the last item and every item of a list */
   private static void dumpList(List list) {
      // Expects a non-empty list: on an empty one, get(check-1) throws IndexOutOfBoundsException
      // before any line is printed.
      int check = list.size();
      System.out.println("### dumpList()  Check Count: " + check + ",  Last Value: " + list.get(check-1));
      for (int i=0; i < check; i++)
      {
         System.out.println("   item[" + i + "] Value: " + list.get(i));
      }
      return;
   }
   
   
   /* Runs /usr/bin/zip through the shell from within fromDir */
   public boolean OsZipDirectory(String toFile, String fromDir, String regex) {
      boolean success=false;
      String s=null;
      // A null or empty pattern becomes "*", which selects every name in fromDir.
      if(regex==null||("".equals(regex))) regex="*";
      try {
         OsUtils ou = new OsUtils();
         Process p = null;
         // Must run from within desired directory
         System.out.println("\n###### Check /usr/bin/zip returns Type: ?");
         // The zip path, output file and pattern are joined into a single array element, so they
         // reach runOSCommand as one command line that has to be split, and any wildcard expanded,
         // by whatever runs it in fromDir. A toFile or regex containing spaces changes how that
         // line splits.
         String[] cmd = {
               "/usr/bin/zip " + toFile+" "+regex
         };
         ou.setUseShell(true);
         ou.setWaitBreak(60);
         RunOSCommandObj unziptestobj = OsUtils.runOSCommand(cmd,fromDir);
         // Success is decided only by exit value 0; on any other value stderr and stdout are
         // printed and false is returned.
         if (unziptestobj.getExitvalue() == 0 ) {
            logger.debug("main, FIND WORKED, returned: " + unziptestobj.getExitvalue());
            success=true;
         } else {
            System.out.println("##### STD.ERROR: " + unziptestobj.getErrorMsg() );
            System.out.println("#####   STD.OUT: " + unziptestobj.getStdOut() );
            logger.debug("main, FIND FAILED, returned: " + unziptestobj.getErrorMsg() );
            success=false;
         }
      } catch (IOException ie) { logger.error(DiagAssistMsgID.ERROR, "OsZipDirectory - IOException,  \nDetails: " + ie); success=false; }
      catch (Exception ie) { logger.error(DiagAssistMsgID.ERROR, "OsZipDirectory - Exception,  \nDetails: " + ie); }
      return success;
   }
      
   /* Zips the files of sourceDir matching matchPattern; returns the number of files zipped */
   public static int createZipFile(String outFileToCreate, String sourceDir, String matchPattern, boolean recursive, boolean stripBaseDirPath)
   {
      FileInputStream fileToZip = null;
      ZipOutputStream outBuffer = null;
      byte[] bytes = new byte[1024];
      String path_sep = System.getProperty("file.separator");
      // The trailing separator means that removing baseDir leaves entry names with no leading
      // separator, unlike zipFileList.
      String baseDir = sourceDir + path_sep; // another version for entrynames...
      String fileName = "";
      int fileCount = 0;
      int length = 0;
      ArrayList fileList = new ArrayList();
      ArrayList dirList = new ArrayList();
      
      dirList.add(baseDir);
      // The same full-name, case-sensitive matching as getFileList: null, "*" and "all" become
      // ".*", so "*.java" as given would be an invalid regex, while ".*.java" works.
      if ((matchPattern==null)||(matchPattern.equals("*"))||(matchPattern.equals("all"))) matchPattern=".*";
      while (dirList.size() > 0)
      {
         File f = new File((String)dirList.get(dirList.size() - 1));
         dirList.remove(dirList.size() - 1);
         if (f.isDirectory())
         {
            String[] files = f.list();
            // Unlike getFileList, directories that cannot be listed are skipped here without any
            // log.
            if (files == null) continue;
            String base=f.getPath();
            for (int i = 0; i < files.length; i++)
            {
               String currFile = files[i];
               boolean matchesRegex = currFile.matches(matchPattern);
               File tmpfile = new File(base + path_sep + currFile);
               if(tmpfile.isDirectory())
               {
                  if(recursive) dirList.add(base + path_sep + files[i]+ path_sep);
               } else if(matchesRegex &&  tmpfile.isFile()) fileList.add(new String(base + path_sep + files[i]));
               else if(matchPattern.equals("*")) fileList.add(new String(base + path_sep + files[i]));
               tmpfile = null;
            }
         }
      }
      Object[] paths = fileList.toArray();
      int i = 0;
      // The inner loop reuses i and leaves it at paths.length, so the outer increment makes i
      // exceed paths.length and the outer loop body runs only once. With an empty list it also
      // runs once, because the inner loop then leaves i at 0.
      for (i = 0; i <= paths.length; i++)
      {
         try {
            outBuffer = new ZipOutputStream(new FileOutputStream(outFileToCreate));
            for (i = 0; i < paths.length; i++)
            {
               // The file is opened before its entry is added; an open failure leaves the inner
               // loop and falls to the outer catch, which stops the zipping.
               fileToZip = new FileInputStream((String)paths[i]);
               fileName = (String)paths[i];
               if(stripBaseDirPath)
               {
                  // baseDir ends with a separator, so entry names carry none: "/src/a/b.java"
                  // under sourceDir "/src" becomes "a/b.java".
                  String tmpBase = Pattern.quote(baseDir);
                  fileName = fileName.replaceAll(tmpBase, "");
               }
               try {
                  // A ZipException, such as a duplicate entry name when stripping makes two paths
                  // the same, skips that file without counting it; the finally block still closes
                  // its input.
                  ZipEntry entry = new ZipEntry(fileName);
                  outBuffer.putNextEntry(entry);
                  while ((length = fileToZip.read(bytes)) > 0) { outBuffer.write(bytes, 0, length); }
                  outBuffer.closeEntry();
                  fileToZip.close();
                  // fileCount rises only after an entry is fully written, so the return value is
                  // the number of files actually in the archive.
                  fileCount++;
               } catch (ZipException ze) { continue; }
               catch (IOException ie) { logger.error(DiagAssistMsgID.ERROR, "createZipFromList - IOException,  \nDetails: " + ie); }
               finally { fileToZip.close(); }
            }
            outBuffer.close();
            fileToZip.close();
         } catch (IOException ie) { logger.error(DiagAssistMsgID.ERROR, "createZipFile - Exception,  \nDetails: " + ie); }
         catch (Exception ie) { logger.error(DiagAssistMsgID.ERROR, "createZipFile - Exception,  \nDetails: " + ie); }
         finally {
            try {
               if (outBuffer != null) outBuffer.close();
               if (fileToZip != null) fileToZip.close();
            } catch (IOException ie) { logger.error(DiagAssistMsgID.ERROR, "createZipFile - should never get here IOException,  \nDetails: " + ie); } // should never get here
         }
      }
      return fileCount;
   }
   
   /* Zips the listed files, removing basePath from the entry names; returns the number of files zipped */
   public static int createZipFromList(String outFileToCreate, ArrayList fileList, String basePath)
   {
      // Unlike createZipFile, this method takes the paths ready-made and does no directory walk or
      // matching.
      FileInputStream fileToZip = null;
      ZipOutputStream outBuffer = null;
      byte[] bytes = new byte[1024];
      String fileName = "";
      int fileCount = 0;
      int length = 0;
      boolean stripBaseDirPath=true;
      String baseDir = basePath;
      Object[] paths = fileList.toArray();
      int i = 0;
      try {
         outBuffer = new ZipOutputStream(new FileOutputStream(outFileToCreate));
         for (i = 0; i < paths.length; i++)
         {
            String currFile = (String)paths[i];
            fileToZip = new FileInputStream(currFile);
            // Exactly basePath.length() characters are cut off without checking that the path
            // starts with basePath: with basePath "D:\", "D:\Console\a.java" becomes
            // "Console\a.java". A path no longer than basePath keeps its full name.
            if(stripBaseDirPath&&currFile.length()>baseDir.length()) currFile=currFile.substring(baseDir.length());
            try {
               ZipEntry entry = new ZipEntry(currFile);
               outBuffer.putNextEntry(entry);
               while ((length = fileToZip.read(bytes)) > 0) { outBuffer.write(bytes, 0, length); }
               outBuffer.closeEntry();
               fileToZip.close();
               fileCount++;
            } catch (ZipException ze) { continue; }
            finally { fileToZip.close(); }
         }
      } catch (Exception ie) { logger.error(DiagAssistMsgID.ERROR, "createZipFromList - Exception,  \nDetails: " + ie); }
      finally {
         try {
            if (outBuffer != null) outBuffer.close();
            if (fileToZip != null) fileToZip.close();
         } catch (IOException ie) { logger.error(DiagAssistMsgID.ERROR, "createZipFromList - should never get here IOException,  \nDetails: " + ie);} // should never get here
      }
      // The count covers files written before any failure, so callers compare it with
      // fileList.size() to detect partial archives.
      return fileCount;
   }
   
   /**
    * A failed close is silently ignored.
    */
   public static void safeClose(ZipFile zf) { if (zf != null) { try { zf.close(); } catch (IOException ioe) { /* Should never get here */ } } }
   
   
   public static void main(String[] args) 
   {
      String runMode="ZIP_LIST";
      String dirMatchMode="ZIP_DIR_MATCH";
      String zipMode="ZIP_LIST";
      // runMode is overwritten here, so the ADR_DIR_MATCH branch always runs and ends the process
      // with System.exit(10); the later branches only run if this line is changed.
      runMode="ADR_DIR_MATCH";
      
      ZipUtils myZip = new ZipUtils();
      String option = "KBtyes/s";
      
      String tmp="D:\\temp\\";
      String ONE = "D:\\BACKUP\\";
      String userTestDir = "D:\\tmp\\tester\\";
      String userTestDir1 = "D:\\tmp\\RDA_RDA_wd2293\\";
      String NewTest = "D:\\temp\\test4.zip";
      String justISO = "D:\\tmp\\rdajjustiso\\";
      
      
      if(runMode.equals("ADR_DIR_MATCH"))
      {
         String testDir = "C:\\app\\u02\\ADR_REPOSITORY";
         String regexTestMatch = ".*metadata.*";
         List cnt=null;
         // Any argument at all makes the code read args[1], so a directory and a regex must be
         // passed together.
         if(args.length > 0) { cnt = getDirList(args[0], args[1],true); }
         else cnt = getDirList("/grdbms/64bit/app/oracle/diag/", ".*metadata.*" ,true);
         
         System.out.println("array size: " + cnt.size());
         for (int i=0; i<cnt.size(); i++) System.out.println("MATCHED: " + cnt.get(i));
         ArrayList z = new ArrayList();
         // A non-recursive walk with a case-sensitive, full-name pattern; the cast works because
         // getFileList builds an ArrayList.
         z = (ArrayList)getFileList("D:\\java",".*.java",false);
         for (int i=0; i<z.size(); i++) System.out.println("MATCHED: " + z.get(i));
         System.exit(10);
      }
      
      
      if(runMode.equals("ZIP_DIR_MATCH"))
      {
         String dir1 = "D:\\Console";
         System.out.println("### ZIP_DIR_MATCH: dir="+dir1+" match=*.java");
         // Passing false and true means only the top level of dir1 is zipped, with entry names
         // relative to it.
         int c=createZipFile("D:\\junk.zip", dir1, ".*.java", false, true);
         
         System.out.println("c="+c);
         System.exit(0);
      }
      
      if (runMode.equals("ZIP_LIST"))
      {
         System.out.println("### ZIP_LIST: ");
         
         ArrayList zipList = new ArrayList();
         zipList = (ArrayList)getFileList("D:\\Console", ".*.java", false);
         zipList.add("D:\\java.java");zipList.add("D:\\2k.txt");
         // The two extra paths sit directly under "D:\", so removing basePath leaves "java.java"
         // and "2k.txt" as entry names.
         int c=createZipFromList("D:\\junk1.jar", zipList, "D:\\");
         System.out.println("Should show count: "+c);
         System.exit(1);
      }
      
      String fromDir="/app/ADR/967377332/15367100/3-1718268726/rda/20100922195204_23443/";
      String toFile="/app/ADR/test/rda.zip";
      String toDir = "/app/ADR/test/";
      
      if ((args.length < 1)&&(false))
      {
         System.err.println("Usage: not setup for command line currently ");
         System.exit(1);
      }
      
      fromDir="D:\\tmp\\RDA";
      
      // Lists the .zip entries inside an archive, prints them with dumpList, and exits with 0, so
      // the demos after this line run only if it is removed.
      List testRList = listZipEntries("D:\\tmp\\RDA.OFAALL_host01.zip", ".*zip");dumpList(testRList);System.exit(0);
      
      System.out.println(
      "\n#### a) ZipDirectory(dir, zipFile) Demo");
      
      System.out.println(
      "#########################################################################");
      // Demo a) zips the whole tree under fromDir into toFile through getFileList and zipFileList.
      boolean status = myZip.ZipDirectory(fromDir, toFile);
      System.out.println("ZipDirectory returned: "+status);
      
      
      System.out.println(
      "\n#### b) getFileList(dir, regex, recursive), then zipFileList(list) (zip,unzipDirectory) Demo");
      System.out.println(
      "#########################################################################");
      List fileList = null;
      fileList = getFileList(fromDir, "*", true);
      if (fileList != null)
      {
         boolean zipStatus = zipFileList(toFile, fileList, true, fromDir);
         System.out.println("#### zipFileList() returned success value: " + zipStatus);
      } else { 
         System.out.println("NOTE: Could not run zipFileList zip because of null returned from getFileList - meaning bad directory or cant read directory");
      }
      // The cast relies on getFileList returning an ArrayList.
      int size = ((ArrayList)fileList).size();
      System.out.println("MATCHED: " + size);
      
      System.out.println(
      "\n#### c) Unzip(zip,unzipDirectory) Demo");
      System.out.println(
      "#########################################################################");
      // Demo c) extracts the archive from the previous demos back into toDir and prints the
      // compression summary.
      Unzip(toFile, toDir);
      
      
      System.out.println(
      "\n#### d) OsZipDirectory Demo");
      // Demo d) relies on a zip binary at /usr/bin/zip, and the "*" is resolved against the given
      // directory.
      boolean status2 =     myZip.OsZipDirectory("/tmp/zip.zip", "/app/ADR/967489065/16577659/3-1289664691/rda/20100927150814_47419/", "*");
      System.out.println("zip.OsZipDirectory(/tmp/zip.zip ...) - RETURNED:  "+status2);
      
      System.exit(0);
      
      // Reads the sizes of fromDir and toFile through File.length into this instance for the
      // percentage line below.
      myZip.setFile_Sizes(fromDir,toFile);
      long fileSize = myZip.getFileSize();
      long outfileSize = myZip.getOutfileSize();
      Double.toString(((infileSize-outfileSize)*100.0)/fileSize).substring(0,5);
   }
}
