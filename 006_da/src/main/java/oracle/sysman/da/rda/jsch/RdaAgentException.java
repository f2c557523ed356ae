package oracle.sysman.da.rda.jsch;

/**
 * A simple exception that is thrown by the Remote Diagnostic Agent class.
 */
public class RdaAgentException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Carries the text of the I/O exception; query has already closed the interface.
	 */
	public RdaAgentException(String message) {
		super(message);
	}
}
