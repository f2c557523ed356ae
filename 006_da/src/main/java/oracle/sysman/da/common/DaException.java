package oracle.sysman.da.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Vector;

/**
 * Class DaException extends RuntimeException
 * Used to pass other Exceptions in
 */
public class DaException extends RuntimeException {
    private static final long serialVersionUID = 7L;
     
    /**
     * getCause returns this field, which stays null for the message-only and no-argument
     * constructors.
     */
    private Throwable cause = null;
      
    /**
     * <p>
     * Throwable based DaException constructor
     * </p>
     *
     * @param cause The Throwable that will be encapsulated
     */

    public DaException(Throwable cause) {
        // super(cause) also makes the message cause.toString(), or null when cause is null.
        super(cause);
        this.cause = cause;
    }
    
    /**
     * DaException constructor
     *
     * @param s           the exception message
     * @param cause       the exception that caused this exception
     */
    public DaException(String s, Throwable cause) {
        super(s);
        this.cause = cause;
    }
    
    /**
     * DaException constructor
     *
     * @param s           the exception message
     */
    public DaException(String s) {
        super(s);
    }
    
    /**
     * DaException constructor
     *
     */
    public DaException() {
    }
    
    /**
     * <p>
     * Return the Exception that caused this DaException
     * </p>
     *
     * @return the cause
     */
    public Throwable getCause() {
        return cause;
    }
    
    /**
     * Collect the messages of this exception and its chain of causes.
     *
     * @return the messages, outermost first
     */
    public Vector formatExceptionChain()
    {
        Vector msgs = new Vector();
        Throwable ex = this;
        // The chain is followed only through DaException links. The first cause of another type
        // contributes its message, then the walk stops. Null messages are kept as entries.
        while (ex != null) {
            msgs.add(ex.getMessage());
            if (ex instanceof DaException)
            {
                ex = ((DaException) ex).getCause();
            } else
            {
                ex = null;
            }
        }
        return msgs;
    }
    
    
    public String formatExceptionChainToString() {
        Vector msgs = formatExceptionChain();
        Iterator it = msgs.iterator();
        StringBuffer buff = new StringBuffer();
        
        while( it.hasNext() ) {
        	buff.append(((String) it.next()));
        	// Messages are joined with single newlines and no trailing newline. A null message
        	// appears as "null".
        	if( it.hasNext() ) buff.append("\n");
        }
        return buff.toString();
    }
    
    /**
     * <p>
     * Get a stack trace as a string.
     * </p>
     *
     * @param throwable the Throwable to trace
     * @return The StackTrace representation of the Throwable
     */
    public String getStackTrace(Throwable throwable) {
        // This is an overload taking any Throwable, not an override of Throwable.getStackTrace().
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

} /* end DaException */
