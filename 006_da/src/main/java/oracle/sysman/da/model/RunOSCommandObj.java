/*
 * Holds the outcome of one operating-system command as plain fields: exit value, error message,
 * captured standard output, and the sizes of standard output and standard error. The fields are
 * set and read through accessors, with no checks and no derived values.
 */
package oracle.sysman.da.model;

/********************************************************************
*  RunOSCommandObj
 *******************************************************************/  

public class RunOSCommandObj {
    
        private int exitValue;
        private String errorMsg;
        private String stdOut;
        /**
         * Stored separately from stdOut, so nothing here keeps it equal to stdOut's length;
         * standard error is kept only as this size.
         */
        private int stdOutSize;
        private int stdErrSize;
    
         
    public RunOSCommandObj()
    {
        super();        
    }

    public void setExitvalue(int aExitValue)
    {
        exitValue = aExitValue; 
    }  
    
    public int getExitvalue()
    {
        return exitValue;
    }

    public void setErrorMsg(String aErrorMsg)
    {
        errorMsg = aErrorMsg; 
    }  
    
    public String getErrorMsg()
    {
        return errorMsg;
    }
    
    public void setStdOut(String aStdOut)
    {
        stdOut = aStdOut; 
    }  
    
    public String getStdOut()
    {
        return stdOut;
    } 
  
    public void setStdOutSize(int aSize)
    {
        stdOutSize = aSize; 
    }  
    
    public int getStdOutSize()
    {
        return stdOutSize;
    }
    
    public void setStdErrSize(int aSize )
    {
        stdErrSize = aSize; 
    }  
    
    public int getStdErrSize()
    {
        return stdErrSize;
    } 
    
} // End Class RunOSCommandObj
