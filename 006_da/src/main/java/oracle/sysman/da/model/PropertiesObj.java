/*
 * Describes one property that a tool command needs, and parses a pipe-delimited text table into a
 * list of such descriptions filtered by application and command. readFile loads the table as UTF-8
 * and getLinesFromString splits it into lines. getRequiredProperties then turns each ten-field
 * line into a new PropertiesObj and keeps those that match. The instance that runs the search
 * keeps a status in emErrorCode, which ends as the number of matches.
 */
package oracle.sysman.da.model;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/********************************************************************
*  PropertiesObj
 *******************************************************************/  

public class PropertiesObj {
    
    private String applicationName;
    private String commandMatch;
    private String emPropertyName;
    private String propertyName;
    private String daPropertyName;
    private String promptType;
    private String userPrompt;
    private String propertyDefault;
    private String storageType;
    private String emVersion;
    
    /**
     * Status of the last getRequiredProperties call on this instance; 0 before any call.
     */
    private int emErrorCode = 0;
         
    public PropertiesObj()
    {
        super();        
    }
    
    /**
     * Arguments are stored in the same order as the ten table columns read by
     * getRequiredProperties.
     */
    public PropertiesObj( String aApplicationName,
                          String aCommandMatch,
                          String aEmPropertyName,
                          String aPropertyName,
                          String aDaPropertyName,
                          String aPromptType,
                          String aUserPrompt,
                          String aPropertyDefault,
                          String aStorageType,
                          String aEmVersion
        )
    {
        this.applicationName = aApplicationName;
        this.commandMatch    = aCommandMatch;
        this.emPropertyName  = aEmPropertyName;
        this.propertyName    = aPropertyName;
        this.daPropertyName  = aDaPropertyName; 
        this.promptType      = aPromptType;
        this.userPrompt      = aUserPrompt;
        this.propertyDefault = aPropertyDefault;
        this.storageType     = aStorageType;
        this.emVersion       = aEmVersion;
    }

    public void setApplicationName(String aApplicationName)
    {
        applicationName  = aApplicationName; 
    }  
    
    public String getApplicationName()
    {
        return applicationName;
    }

    public void setCommandMatch(String aCommandMatch)
    {
        commandMatch  = aCommandMatch; 
    }  
    
    public String getCommandMatch()
    {
        return commandMatch;
    }
    
    public void setPropertyName(String aPropertyName)
    {
        propertyName  = aPropertyName; 
    }  
    
    public String getPropertyName()
    {
        return propertyName;
    }
 
    public void setDaPropertyName(String aDaPropertyName)
    {
        daPropertyName  = aDaPropertyName; 
    }  
    
    public String getDaPropertyName()
    {
        return daPropertyName;
    }  
 
    public void setUserPrompt(String aUserPrompt)
    {
        userPrompt = aUserPrompt;
    }

    public String getEmPropertyName()
    {
        return emPropertyName;
    }
    
    public void setEmPropertyName( String aEmPropertyName)
    {
        emPropertyName  = aEmPropertyName; 
    }
    
    public String getEmVersion()
    {
        return emVersion;
    }
    
    public void setEmVersion( String aEmVersion)
    {
        emVersion  = aEmVersion; 
    }  
    
    public String getPromptType()
    {
        return promptType;
    }

    public void setPromptType(String aPromptType)
    {
        promptType= aPromptType;
    }
        
    /**
     * Turns each ~CR~ marker into a newline and writes the result back into the field, so the
     * conversion happens once and later calls return the converted text.
     */
    public String getUserPrompt()
    {
        if(userPrompt != null){
            if( userPrompt.indexOf("~CR~") >= 0 ) {
                userPrompt = userPrompt.replaceAll("~CR~", "\n");
            }
        }
        return userPrompt;
    }
    
    
    public void setPropertyDefault(String aPropertyDefault)
    {
        propertyDefault = aPropertyDefault;
    }

    public String getPropertyDefault()
    {
        return propertyDefault;
    }
    
    public void setStorageType(String aStorageType)
    {
        storageType = aStorageType;
    }
    
    public String getStorageType()
    {
        return storageType;
    }
       
    /**
     * emVersion is not included in this text.
     */
    public String toString()  
    {  
        StringBuffer sb = new StringBuffer("");  
        sb.append("[applicationName=").append(applicationName);  
        sb.append(" commandMatch=").append(commandMatch);  
        sb.append(" propertyName=").append(propertyName); 
        sb.append(" EM propertyName=").append(emPropertyName); 
        sb.append(" daPropertyName=").append(daPropertyName); 
        sb.append(" promptType=").append(promptType); 
        sb.append(" userPrompt=").append(userPrompt);
        sb.append(" propertyDefault=").append(propertyDefault); 
        sb.append(" storageType=").append(storageType); 
        sb.append("]");  
        return sb.toString();  
    } 
 
    public void setEm_error_code(int errCode)
    {
        emErrorCode = errCode;
    }
    
    public int getEm_error_code()
    {
        return emErrorCode;
    }
    
    /*********************************************************************
     * getRequiredProperties
     *********************************************************************/

    public ArrayList getRequiredProperties( String toSearch, String wantAppl, String wantComm )
    { 
      // Each line must split on | into exactly ten fields, in this order: application, command
      // match, EM property, property, DA property, prompt type, prompt, default, storage type, EM
      // version. String.split drops trailing empty strings, so a line whose last fields are empty
      // yields fewer than ten and is treated as malformed.
      String[] linesArray = new String[0];
      ArrayList OutputArray = new ArrayList(); 
     
      PropertiesObj pObj  = null;
      String[] cells = null;
      PropertiesManager pm = null;
      String inLine = "";

       
      // Split to lines
      linesArray =  getLinesFromString( toSearch );
      
      try{
            for( int c = 0; c < linesArray.length; c++ )
            {
              inLine = linesArray[c];
           
              pObj = new PropertiesObj();
              
              cells = inLine.split("[|]");
              
              if(cells.length==10){
                  
                pObj.setApplicationName(cells[0]);
                pObj.setCommandMatch(cells[1]);
                pObj.setEmPropertyName(cells[2]);
                pObj.setPropertyName(cells[3]);
                pObj.setDaPropertyName(cells[4]);
                pObj.setPromptType(cells[5]); 
                pObj.setUserPrompt(cells[6]);
                pObj.setPropertyDefault(cells[7]);
                pObj.setStorageType(cells[8]);
                pObj.setEmVersion(cells[9]);
                
                String wantMon = cells[1].replaceAll("run_module=", "");                
     
                // For rda rows whose command cell starts with run_module=, the module name after
                // that prefix only has to appear somewhere in wantComm; run_module=DB matches any
                // wantComm containing DB. All other rows need exact equality on both application
                // and command.
                if( "rda".equals(cells[0]) == true ) {
                // items can match Logical MON or EM_ID
                 if(cells[1].startsWith("run_module=") ) {
                    if( wantComm.indexOf(wantMon) >= 0 ) {
                       OutputArray.add(pObj); 
                    }
                             
                 } else {
                      if( wantAppl.equals(cells[0] ) == true && wantComm.equals(cells[1] ) == true ) {
                          OutputArray.add(pObj);
                      }
                 }
                     
                 }else{
                 
                  if( wantAppl.equals(cells[0] ) == true && wantComm.equals(cells[1] ) == true ) {
                      OutputArray.add(pObj);
                    }
                 }    
               
              } else {
                // Line was not correct format (best endeaver if String start with "#"  or "
                 if(inLine != null ) {
                     int valLen = inLine.length();
                     if(valLen > 1 ) {
                        // Lines of zero or one character are skipped silently; longer malformed
                        // ones set -1.
                        setEm_error_code(-1);
                     } // Skip empty char string
                 }    
              }
           
            }
        } catch (Exception e) {
           // Any exception stops the scan and keeps the matches found so far.
           setEm_error_code(-99);        
        }
        // Return Array for empty as Response for List
        setEm_error_code(OutputArray.size());
        return OutputArray;
    } 
  
    
 /****************************************************************
   getLinesFromString
 *****************************************************************/  

    public static String[] getLinesFromString( String toSearch )
    { 
      // Starts as a one-element array holding the whole text, which is the result when there is no
      // line break. Text containing \n is split on \r?\n, so "a\r\nb" gives a and b. Text with
      // only \r is split on \r.
      String[] linesArray = new String[] { toSearch };
      boolean splitByNewline = false;
       
      // Split to lines
      if( toSearch.indexOf("\n") >= 0 ) {
            splitByNewline = true;
            linesArray =  toSearch.split("\r?\n");
      }
         
      if( !splitByNewline && toSearch.indexOf("\r") >= 0 ) {
            linesArray =  toSearch.split("[\r]");
      }    
    
      return linesArray ;  
        
    } 

   /**********************************************************************
     * readFile
     *********************************************************************/ 

     public static String readFile( String sFile ) 
    {
        // Decodes the file as UTF-8 and ends every line, the last included, with the platform line
        // separator. A missing or unreadable file is rethrown as an unchecked RuntimeException
        // naming the path, whereas EmSwbUtils.readFile records an id and returns.
        StringBuffer data =  new StringBuffer("");
        String line=null;
        String s = System.getProperty("line.separator");
        BufferedReader thefile = null;

  	try {
            thefile = new BufferedReader(new InputStreamReader(new FileInputStream(sFile), "UTF-8"));
            while ((line = thefile.readLine ()) != null) {
                    data.append(line + s);
           }
	} catch (FileNotFoundException e) {
         throw new RuntimeException("File not found: " + sFile, e);
	} catch (IOException e) {
            throw new RuntimeException("Cannot read file: " + sFile, e);
	}finally {
            try{
                 if(thefile != null){thefile.close();} 
               }catch(IOException e){thefile = null;}
            }

            return data.toString();
        }  
     
    
}// End Class PropertiesObj
