/*
 * Reads a target-mapping text file and picks, for a target name and a wanted version, the result
 * column of the matching row whose version does not exceed the wanted one. readFile returns the
 * file text and records failures in errorId instead of throwing. getDaTargetFromString then scans
 * that text line by line. main chains the two against em/config/target_mapping.ini, resolved
 * against the working directory.
 */
package oracle.sysman.da.model;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class EmSwbUtils {   

    private final String fileSeparator = File.separator;
    /**
     * Stays 0 until readFile fails; readFile never resets it, so a failure code remains after
     * later successful reads.
     */
    private int errorId = 0;
    
    private final int errorFileNotFound = 1;
    private final int errorIoFailure    = 2;
    
    
       
    public EmSwbUtils()
    {
    }
    
    public void setErrorId(int id) 
    {
         errorId = id;
    }  
    
    public int getErrorId()
    {
        return errorId;
    }
    
 
    /**********************************************************************
     * readFile
     *********************************************************************/ 

     public  String readFile( String sFile ) 
    {
        // Each line is followed by the platform line separator, the last line included. On failure
        // the text read so far is returned, which is empty when the file is missing.
        StringBuffer data =  new StringBuffer("");
        String line=null;
        String s = System.getProperty("line.separator");
        RandomAccessFile thefile = null;

  	try {
            thefile = new RandomAccessFile( sFile, "r");
            while ((line = thefile.readLine ()) != null) {
                    data.append(line + s);
           }
	} catch (FileNotFoundException e) {
        setErrorId(errorFileNotFound);
	} catch (IOException e) {
        setErrorId(errorIoFailure);    
	}finally {
            try{
                 if(thefile != null){thefile.close();} 
               }catch(IOException e){thefile = null;}
            }

            return data.toString();
        }  
     
   
     /****************************************************************
      getDaTargetFromString
     *****************************************************************/  

    public static String getDaTargetFromString( String fileData, String wantedTarget, String wantedVersion){
        String retVal = "";
        String[] linesArray = new String[0];
        String[] cells = null;
        String inLine  = "";
        boolean splitByNewline = false;
        
        long versionValue  = 0;
        long wantedValue   = 0; // may be cornfigured greater than supported
       
        // Split to lines
        if( fileData.indexOf("\n") >= 0 ) {
            splitByNewline = true;
            linesArray =  fileData.split("[\n]");
        }
         
        if( !splitByNewline && fileData.indexOf("\r") >= 0 ) {
            linesArray =  fileData.split("[\r]");
        }
      
        for( int c = 0; c < linesArray.length; c++ )
        {
          boolean isComment = false;
          inLine = linesArray[c];
        
          // Lines shorter than two characters or starting with # are skipped as comments.
          if(inLine.length() >=2 && !inLine.startsWith("#")) {
            // Each line: <result>,<target>,<version>
            if( inLine.indexOf(",") > 0 ) {
                cells =  inLine.split(",");
            }
          } else {
              isComment = true;
          }
         
          if( isComment == false && cells != null ) {
            if (cells != null) {
                // The target is matched by substring, so wanting "osm_cluster" matches any target
                // cell that contains it.
                if( cells[1].indexOf(wantedTarget) >= 0 ) {         
                    
                    versionValue = Integer.parseInt(cells[2].trim().replaceAll("\\.",""));

                    wantedValue  = Integer.parseInt(wantedVersion.trim().replaceAll("\\.",""));
                    if( compareVersions(wantedVersion, cells[2]) >= 0 ) {
                        // Cache result for return 
                        retVal = cells[0];
                        System.out.println(" EM GT FOUND VERSION: " + versionValue + " to: " + wantedValue + " for: " + retVal );                          
                    } 
                }
            }
          }
        }
   
        return retVal;
    }  
     
    private static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int va = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int vb = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    public static void main(String[] args )
    {
        EmSwbUtils o = new EmSwbUtils();
        String args1 =  "em" + o.fileSeparator + "config" + o.fileSeparator + "target_mapping.ini"; 
        String inFile   = o.readFile(  args1 );
        String wantTarget = "oracle_dbmachine.oracle_exa_ilom";
        String wantVersion = "12.3.0.0";
        String targetMatch =  getDaTargetFromString( inFile, wantTarget, wantVersion );
        System.out.println( "## Highest Supported Match: " + targetMatch );
        
        System.out.println( "\n\n" );
        String SS = "osm_cluster";

        String wantTarget2 = "osm_cluster.casm_diskgroup_component";
        String wantVersion2 = "12.1.0.3";
        String targetMatch2 =  getDaTargetFromString( inFile, wantTarget2, wantVersion2 );        
        System.out.println( "## Highest Supported Match: " + targetMatch2 );
    }        
}
