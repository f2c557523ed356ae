package oracle.sysman.da.rda.jsch;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Talks to an authentication process that is started on first use, exchanging length-prefixed
 * frames. All requests share one RdaBuffer, so each call overwrites the previous response; read
 * results before making the next call.
 */
public class RdaAgent {
	private DataInputStream input = null;
	private DataOutputStream output = null;
	private Process process = null;

	private String agent = "perl rda.pl";
	private String prefix;
	private String tag = "RdaAgent";
	private byte level = 0;
	private String trace = "";

	private final RdaBuffer rdaBuffer = new RdaBuffer();

	public RdaAgent(String prefix, byte level) {
		this.prefix = prefix;
		this.level = level;

		traceln((byte) 8, "New agent interface created");
	}

	/**
	 * Request to add an identity.
	 * 
	 * @param identity
	 *            Identity to be added.
	 * 
	 * @return true if the operation is successful, it returns false if error.
	 */
	public boolean addIdentity(byte[] identity) {
		traceln((byte) 8, "Request to add an identity");
		// The identity is appended as is, with no length prefix, unlike in removeIdentity.
		rdaBuffer.addCommand((byte) 17);
		rdaBuffer.addByte(identity);
		rdaBuffer.addLength();

		try {
			query(rdaBuffer);
		} catch (RdaAgentException e) {
			return false;
		}

		return true;
	}

	/**
	 * Obtain the installed identities from the Remote Diagnostic Agent.
	 * 
	 * @return Composed keys.
	 */
	public RdaIdentity[] getIdentities() {
		RdaIdentity[] identities = null;

		traceln((byte) 8, "Request the available identities");

		rdaBuffer.addCommand((byte) 11);
		rdaBuffer.addLength();

		try {
			query(rdaBuffer);
		} catch (RdaAgentException e) {
			return new RdaIdentity[0];
		}

		// Get the number of identities
		if (rdaBuffer.getBuffer()[0] == 5)
			return new RdaIdentity[0];
		rdaBuffer.skipByte();
		int count = rdaBuffer.getInt();
		traceln((byte) 8, (" => " + count + " identities found"));

		// Create the RdaIdentity array
		identities = new RdaIdentity[count];
		for (int i = 0; i < count; i++)
			identities[i] = new RdaIdentity(rdaBuffer.getString(), rdaBuffer.getString());

		return identities;
	}

	/**
	 * Request to remove all identities.
	 */
	public void removeAllIdentities() {
		traceln((byte) 8, "Request to remove all identities");
		rdaBuffer.addCommand((byte) 19);
		rdaBuffer.addLength();

		try {
			query(rdaBuffer);
		} catch (RdaAgentException e) {
			// A failure is only traced; the caller gets no indication of it.
			traceln((byte) 8, "Cannot remove all identities");
		}
	}

	/**
	 * Request to remove an identity.
	 * 
	 * @param identity
	 *            Identiy to be removed.
	 * 
	 * @return true if the operation is successful, it returns false if error.
	 */
	public boolean removeIdentity(byte[] identity) {
		traceln((byte) 8, "Request to remove an identity");
		rdaBuffer.addCommand((byte) 18);
		rdaBuffer.addString(identity);
		rdaBuffer.addLength();

		try {
			query(rdaBuffer);
		} catch (RdaAgentException e) {
			return false;
		}

		return true;
	}

	/**
	 * Retrieve the signed request using the specified key.
	 * 
	 * @param key
	 *            Specified key.
	 * @param data
	 *            Data to be signed.
	 * 
	 * @return Signature, it returns an array of 1 byte if error.
	 */
	public byte[] sign(byte[] key, byte[] data) {
		traceln((byte) 8, "Request signature");
		rdaBuffer.addCommand((byte) 13);
		rdaBuffer.addString(key);
		rdaBuffer.addString(data);
		// Worked size: with a 10-byte key and 20 bytes of data, writePos ends at 47 and the length
		// prefix is 43.
		rdaBuffer.addInt(0);
		rdaBuffer.addLength();

		try {
			query(rdaBuffer);
		} catch (RdaAgentException e) {
			// A failure is returned as a one-byte array, as the method documents.
			byte[] signature = new byte[1];
			signature[0] = 5;

			return signature;
		}

		if (rdaBuffer.getBuffer()[0] == 5)
			return new byte[] { 5 };
		rdaBuffer.skipByte();
		return rdaBuffer.getString();
	}

	/**
	 * Close the Remote Diagnostic Agent interface.
	 */
	public void end() {
		traceln((byte) 8, "Close the RDA agent interface");

		// Close the communication with the Remote Diagnostic Agent
		if (output != null) {
			traceln((byte) 8, "Close the output stream");

			try {
				// Before the pipe is closed, a frame whose four-byte length is zero is sent.
				byte[] last = new byte[4];
				last[0] = last[1] = last[2] = last[3] = 0;
				output.write(last, 0, 4);
				output.flush();
				output.close();
			} catch (IOException e) {
				traceln((byte) 8, "Cannot close the output stream");
			} finally {
				// Every field is reset in finally, so a second call to end does nothing and the
				// next query starts a new process.
				output = null;
			}
		}

		if (input != null) {
			traceln((byte) 8, "Close the input stream");

			try {
				input.close();
			} catch (IOException e) {
				traceln((byte) 8, "Cannot close the input stream");
			} finally {
				input = null;
			}
		}

		// Kill the process server
		if (process != null) {
			traceln((byte) 8, "Kill the RDA authentication process");

			try {
				process.destroy();
			} finally {
				process = null;
			}
		}
	}

	/**
	 * Start the RDA authentication process, if not already running, and open the communication
	 * streams to it. The trace setting is passed to the process when defined.
	 * 
	 * @throws IOException
	 *             if the process cannot be started; failures are traced and close the interface.
	 */
	private void startProcess() throws IOException {
		// A null output means no process is running, either because none was started or because
		// end closed it.
		if (output == null) {
			traceln((byte) 8, "Start a RDA proxy to the authentication agent");

			String cmd;
			try {
				Runtime runtime = Runtime.getRuntime();

				// Runtime.exec(String) splits the command on whitespace, so the agent and trace
				// values are passed as separate words.
				if (trace.length() > 0) {
					cmd = agent + " -XRemote authenticate -t " + trace;
					process = runtime.exec(cmd);
				} else {
					cmd = agent + " -XRemote authenticate";
					process = runtime.exec(cmd);
				}
				traceln((byte) 8, ("Using: " + cmd));
				
				output = new DataOutputStream(process.getOutputStream());
				input = new DataInputStream(process.getInputStream());
			} catch (Exception e) {
				// Failures here are traced and thrown, and output stays null afterwards.
				end();
				traceln((byte) 8, ("Cannot communicate with the agent: " + e));
				throw new IOException("Cannot communicate with the agent: " + e);
			}
		}
	}

	/**
	 * Send the request to the Remote Diagnostic Agent.
	 * 
	 * @param rdaBuffer
	 *            Buffer holding the request; it receives the response.
	 * @throws RdaAgentException
	 *             if the communication with the agent fails.
	 */
	public void query(RdaBuffer rdaBuffer) throws RdaAgentException {
		traceln((byte) 8, " - Execute a query");

		try {
			// Java evaluates arguments left to right, so getBuffer resets the read position before
			// getLength runs. This makes the sent length equal to writePos.
			writeBytes(rdaBuffer.getBuffer(), 0, rdaBuffer.getLength());
			// The reply is read into the same array from offset 0: first its four-byte length,
			// then the body. The body overwrites the length, so callers read from the body's first
			// byte.
			if ((readFully(rdaBuffer.getBuffer(), 0, 4)) < 4)
				throw new IOException("4 bytes expected");
			int length = rdaBuffer.getInt();
			if (length > 0 && (readFully(rdaBuffer.getBuffer(), 0, length)) < length)
				throw new IOException(length + " bytes expected");
		} catch (IOException e) {
			// Closing here means the next request starts a fresh process.
			end();
			throw new RdaAgentException(e.toString());
		}
	}

	/**
	 * Utility method to read the required number of bytes from the input communication pipe.
	 * 
	 * @param buffer
	 *            Byte buffer, where to put the data received.
	 * @param offset
	 *            Offset from the beginning of the buffer, where to put the data received.
	 * @param length
	 *            Length of the data to be read.
	 * @return the number of bytes read, this number is never smaller than the length given,
	 *         otherwise an exception is thrown.
	 * @throws IOException
	 *             if there is a problem when reading from the input channel.
	 */
	private int readFully(byte[] buffer, int offset, int length) throws IOException {
		int i = length;

		while (i > 0) {
			traceln((byte) 8, (" - Read " + i));
			int j = input.read(buffer, offset, i);
			// read returns -1 at end of stream. Both that and 0 are treated as a broken pipe.
			if (j <= 0)
				throw new IOException("Agent stream broken");
			else if (j > 0) {
				offset += j;
				i -= j;
			}
		}

		return length;
	}

	/**
	 * Change the RDA agent command
	 * 
	 * @param agent
	 *            Command to invoke the Remote Diagnostics Agent.
	 */
	public void setAgent(String agent) {
		this.agent = agent;
	}

	/**
	 * Set the trace-level
	 * 
	 * @param newLevel
	 *            New trace level.
	 */
	public void setLevel(byte newLevel) {
		this.level = newLevel;
	}

	/**
	 * Change the trace prefix string.
	 * 
	 * @param prefix
	 *            Prefix of the trace lines.
	 */
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Change the trace setting passed to the authentication process and close the current
	 * interface.
	 * 
	 * @param trace
	 *            Trace setting for the authentication process.
	 */
	public void setTrace(String trace) {
		this.trace = trace;
		// Closing here makes the next query restart the process with the new setting.
		end();
	}

	/**
	 * Utility method to write bytes to the output communication pipe.
	 * 
	 * @param buffer
	 *            Buffer which contains the data to be stored.
	 * @param offset
	 *            Offset from the beginning of the buffer, where to start sending data.
	 * @param length
	 *            Length of the data which is being sended.
	 * @throws IOException
	 *             if there is a problem when writting to the output channel.
	 */
	private void writeBytes(byte[] buffer, int offset, int length) throws IOException {
		startProcess();

		traceln((byte) 8, (" - Write " + length));
		output.write(buffer, offset, length);
		output.flush();
	}

	/**
	 * Print debug and trace messages as a function of the trace level.
	 * 
	 * @param line
	 *            Message text.
	 */
	public void traceln(byte checkLevel, String line) {
		// The level is a bit mask. Level 12 prints traces checked against 8 and 4, while level 7
		// prints none checked against 8.
		if ((level & checkLevel) == checkLevel)
			System.out.println(prefix + "/" + tag + "[" + checkLevel + "]: " + line);
	}
}
