/*
 * Carries a user-facing error as an unchecked exception holding a numeric id, an error code, a
 * message, a suggested solution and a help link, each with its own setter and getter. The
 * superclass is built without a message, so Throwable's getMessage() gives null and the text lives
 * only in errorMessage. main builds two entries and prints them from a list. The first has literal
 * text, and the second takes its message from PropertiesManager after the language is switched to
 * French.
 */
package oracle.sysman.da.model;

import java.util.ArrayList;

/********************************************************************
*  ErrorObj
 *******************************************************************/  
public class ErrorObj  extends RuntimeException
{
    private static final long serialVersionUID = 1;
    
    private int errorId;  
    private String errorCode;  
    private String errorMessage;  
    private String errorSolution;  
    private String errorHelpLink; 
    
    public ErrorObj()
    {
        super();
     }
    
     /**
      * Fills the fields through the setters, so a subclass that overrides a setter changes what
      * construction stores.
      */
     public ErrorObj(  int id,  
                    String errorCode,  
                    String errorMessage,  
                    String errorSolution,  
                    String errorHelpLink  
                )
     {
         super(); 
         
        setId(id);
        setErrorCode(errorCode);  
        setErrorMessage(errorMessage);  
        setErrorSolution(errorSolution);  
        setErrorHelpLink(errorHelpLink);
     }
     
    public void setId(int id)
    {
        errorId  = id; 
    }  
    
    public int getId()
    {
        return errorId;
    }  
     
    public void setErrorCode(String aErrorCode)
    {
        errorCode  = aErrorCode; 
    }  
    
    public String getErrorCode()
    {
        return errorCode;
    }  
    
    public void setErrorMessage(String aErrorString)
    {
        errorMessage  = aErrorString; 
    }  
    
    public String getErrorMessage()
    {
        return errorMessage;
    }
    
    public void setErrorSolution(String aErrorSolution)
    {
        errorSolution  = aErrorSolution; 
    }  
    
    public String getErrorSolution()
    {
        return errorSolution;
    }
    
    public void setErrorHelpLink(String aErrorHelpLink)
    {
        errorHelpLink  = aErrorHelpLink; 
    }  
    
    public String getErrorHelpLink()
    {
        return errorHelpLink;
    }    
    
    /**
     * Replaces Throwable's class-name-and-message form with all five fields in brackets; null
     * fields print as "null".
     */
    public String toString()  
    {  
        StringBuffer sb = new StringBuffer("");  
        sb.append("[id=").append(getId());  
        sb.append(" errorCode=").append(getErrorCode());  
        sb.append(" errorMessage=").append(getErrorMessage());  
        sb.append(" errorSolution=").append(getErrorSolution());  
        sb.append(" errorHelpLink=").append(getErrorHelpLink());  
        sb.append("]");  
        return sb.toString();  
    }  
 
    
    public static void main (String[] args)
    {
        ArrayList ErrorList = new ArrayList();

        ErrorObj errorObj = new ErrorObj();
                 errorObj.setId(1);
                 errorObj.setErrorCode("ORA-1");
                 errorObj.setErrorMessage("1 Table of view does not exist or wrong grants");
                 errorObj.setErrorHelpLink("/ui/help.html#942"); 
                 System.out.println(errorObj.toString()); 
                 ErrorList.add(errorObj);

        PropertiesManager pm = null;
                          pm = PropertiesManager.getInstance( );
                          pm.setLanguage("fr", "FR" );
        
        errorObj = new ErrorObj();
        errorObj.setId(2);
        errorObj.setErrorCode("DA_SQL-00001"); 
        // The message is looked up by error code in the language set just above.
        errorObj.setErrorMessage( pm.getTranslatedError(errorObj.getErrorCode()) ); 
        System.out.println(errorObj.toString()); 
        ErrorList.add(errorObj);
        for (int i = 0; i < ErrorList.size(); i++) 
        { 
            errorObj = new ErrorObj();
            System.out.println("GETTING: " + i );
            errorObj = (ErrorObj)ErrorList.get(i);
            System.out.println( errorObj.getErrorCode() + ":  " + errorObj.getErrorMessage() + " url: " + errorObj.getErrorHelpLink() ); 
            
          }
                 
         
        }
     
   }
