package oracle.sysman.da.rda.jsch;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Facilitate the collect phase for Jsch based transport.
 *
 * The design is to operate as an interactive client. Commands are sent via the collector. Command
 * output is captured from the channel InputStream object. Command completion prompts are defined by
 * regular expressions.
 *
 * Commands are sent via the PrintStream associated to the channel OutputStream.
 *
 **/
public class RdaCollector
{

//
// Private data
//

private com.jcraft.jsch.ChannelShell channel = null;
private String disconnectCommand = null;

// Login credentials
private String password;
private String user;

// Activity timeouts
private long timeout = 30;
private int retries = 2;

// Logging
private String prefix = "JSCH";
private String logName = "RdaCollector";
private byte logLevel = 0x00;

// Static prompt data
private static Vector inputPrompts = new Vector();
private static Vector loginPrompts = new Vector();
private static Vector passwordPrompts = new Vector();

static
{
	// Prompts configuration for stage "input", "login" and "password".
	inputPrompts.add("(?i)input[: ]*$");
	loginPrompts.add("(?i)login[: ]*$");
	loginPrompts.add("(?i)username[: ]*$");
	passwordPrompts.add("(?i)password[: ]*$");
}


//
// Constructor
//

public RdaCollector(String user, String password, String prefix, byte logLevel)
{
	this.user = user;
	this.password = password;
	this.prefix = prefix;
	this.logLevel = logLevel;
}


//
// Public functions
//

/**
 * Close the channel previously opened and disable disconnect if not yet done.
 */
public void end()
{
	// Both channel and disconnectCommand are cleared, so a second call does nothing.
	if(channel != null)
	{
		// Execute the disconnect command if still pending
		if(disconnectCommand != null)
		{
			logMessage((byte) 16, "Send the disconnection command");
			try
			{
				java.io.OutputStream outputStream = channel.getOutputStream();
				java.io.PrintStream commandOut = new java.io.PrintStream(outputStream, true);
				commandOut.println(disconnectCommand);
				// Closing the PrintStream also closes the channel output stream; the channel is
				// disconnected right after.
				commandOut.close();
			}
			catch(Exception e)
			{
				// A failed send is only logged; the channel is still disconnected below.
				logMessage((byte) 16, "Issue in collector end():"+e.getMessage());
			}
			disconnectCommand = null;
		}

		// Always try to close the channel
		logMessage((byte) 16, "Close the collect channel");
		channel.disconnect();
		channel = null;
	}
}

/**
 * Issue the choose and prepare for collect.
 */
public void choose(
			com.jcraft.jsch.Session session,
			java.io.PrintStream out,
			java.io.PrintStream hitOut,
			Hashtable hashtable)
 throws Exception
{
	// Here the first wait passes the input prompts in the login slot, so "log" means an input
	// prompt: INP (default "0") is answered, then the access password, until a command prompt.
	boolean eolFlag;
	int retry;
	long alarm = 0;
	long timeout = this.timeout;
	int retries = this.retries;
	String banner = "";
	String disconnect = "";
	String input;
	String pass;
	String prompt;
	StringBuffer buffer = null;
	StringBuffer hitBuffer = null;
	Vector cmdPrompts = new Vector();
	Integer digitWrap;


	// Handle the PAT/PAT# attributes
	if(hashtable.containsKey("PAT"))
	{
		// There is a unique PAT record.
		cmdPrompts.add((String)hashtable.get("PAT"));
	}
	else
	if(hashtable.containsKey("PAT#"))
	{
		// There is several PAT records.
		digitWrap = new Integer((String)hashtable.get("PAT#"));
		for(retry = 1; retry <= digitWrap.intValue(); retry++)
		{
			try
			{
				cmdPrompts.add((String)hashtable.get("PAT"+retry));
			}
			catch(Exception e)
			{
				throw new Exception("Cannot set PAT"+retry);
			}
		}
	}
	else
	{
		// take a somehow universal one
		cmdPrompts.add("[\\$%#>] *$");
	}

	// Check for a banner check string
	if(hashtable.containsKey("CHK"))
	{
		banner = (String)hashtable.get("CHK");
	}

	// Check for a disconnect string
	if(hashtable.containsKey("DIS"))
	{
		disconnect = (String)hashtable.get("DIS");
	}

	// Collect the hit data when requested
	if(hashtable.containsKey("HIT") && hashtable.containsKey("STA"))
	{
		// We do have the stanza buffer to be populated
		hitBuffer = new StringBuffer();
	}

	// Check for a timeout
	if(hashtable.containsKey("LIM"))
	{
		timeout = new Integer((String)hashtable.get("LIM")).longValue();
	}

	// PLF flag data once
	eolFlag = hashtable.containsKey("PLF");

	// Maximum number of retries once
	if(hashtable.containsKey("TRY"))
	{
		retries = new Integer((String)hashtable.get("TRY"));
	}

	// Input value, defaults to 0
	if(hashtable.containsKey("INP"))
	{
		input = (String)hashtable.get("INP");
	}
	else
	{
		input = "0";
	}

	// Access password eventually
	if(hashtable.containsKey("PWD"))
	{
		pass = (String)hashtable.get("PWD");
	}
	else
	{
		pass = password;
	}

	logMessage((byte) 16, "Perform the selection");
	logMessage((byte) 16, " - Input: "+input);
	if(pass.length() > 0)
	{
		logMessage((byte) 16, " - Password: ***");
	}

	// Determine the alarm trigger
	if(timeout > 0)
	{
		alarm = System.currentTimeMillis() + (1000*timeout);
	}

	// Get a trace buffer if flag or a banner check
	if(hashtable.containsKey("FLG") || banner.length() > 0)
	{
		// Each wait clears this buffer on entry, so the banner check sees only the complete lines
		// received during the last wait.
		buffer = new StringBuffer();
	}

	// Open a ChannelShell object, reusing the session object
	logMessage((byte) 16, "Create new ChannelShell");
	channel = (com.jcraft.jsch.ChannelShell)session.openChannel("shell");
	// A pseudo-terminal makes the remote side run an interactive shell that shows prompts, which
	// all the prompt matching here relies on.
	channel.setPty(true);
	channel.setPtyType("xterm");
	// Connect timeout of 10000 ms, independent of LIM.
	java.io.InputStream inputStream = channel.getInputStream();
	channel.connect(10000);

	// Create IO streams for the conversation
	java.io.OutputStream outputStream = channel.getOutputStream();
	java.io.PrintStream cmdOut = new java.io.PrintStream(outputStream, true);

	// Give the system a chance to populate the channel before issuing commands
	Thread.sleep(250);

	// Wait for the initial prompt
	logMessage((byte) 16, "Wait for an initial prompt");
	prompt = waitForPrompt(
			inputStream,
			alarm,
			inputPrompts,
			passwordPrompts,
			cmdPrompts,
			buffer,
			hitBuffer,
			eolFlag);
	if("".equals(prompt))
	{
		if(hashtable.containsKey("FLG"))
		{
			out.print(buffer);
		}
		throw new Exception("Cannot choose");
	}

	// Answer the input prompts
	retry = retries;
	// Each answer consumes one retry: TRY 2 allows two answers and the third prompt throws; TRY 0
	// throws at the first.
	while("log".equals(prompt))
	{
		// Continue the conversation
		if(retry-- <= 0)
		{
			throw new Exception("Bad input");
		}

		// Push the input value for the input prompt
		logMessage((byte) 16, "Send the input value");
		Thread.sleep(10);
		// The input value is sent without a line feed; any terminator must be part of INP.
		cmdOut.print(logOutgoing((byte) 32, "> ", input));
		cmdOut.flush();
		Thread.sleep(100);

		logMessage((byte) 16, "Wait for a prompt");
		prompt = waitForPrompt(
				inputStream,
				alarm,
				inputPrompts,
				passwordPrompts,
				cmdPrompts,
				buffer,
				hitBuffer,
				eolFlag);
		if("".equals(prompt))
		{
			if(hashtable.containsKey("FLG"))
			{
				out.print(buffer);
			}
			throw new Exception("Cannot choose");
		}
	}

	// Answer the password prompts until a command prompt shows up
	retry = retries;
	while("pwd".equals(prompt))
	{
		if(retry-- <= 0)
		{
			throw new Exception("Bad password");
		}

		// Push the access password
		logMessage((byte) 16, "Send the access password");
		Thread.sleep(10);
		// The password bypasses logOutgoing so it never appears in the hex trace.
		cmdOut.print(pass+"\n");
		Thread.sleep(100);

		// Wait for the command prompt or another password prompt
		logMessage((byte) 16, "Wait for a command prompt");
		// Input prompts are excluded, so only another password prompt or a command prompt ends
		// this wait.
		prompt = waitForPrompt(
				inputStream,
				alarm,
				null,
				passwordPrompts,
				cmdPrompts,
				buffer,
				hitBuffer,
				eolFlag);
		if("".equals(prompt))
		{
			if(hashtable.containsKey("FLG"))
			{
				out.print(buffer);
			}
			throw new Exception("Cannot choose");
		}
	}

	// Validate the banner against the received data
	if(banner.length() > 0)
	{
		if(!matches(banner, buffer))
		{
			throw new Exception("Banner validation error");
		}
	}

	// Keep anyway the disconnect command
	logMessage((byte) 16, "Got command prompt");
	// Without DIS this is an empty string, which end() still sends as a bare line.
	disconnectCommand = disconnect;

	// Eventually push out the hit buffer
	if(hitBuffer != null)
	{
		// The hit data is the hex of the command prompt bytes.
		hitOut.println("Hit:"+hitBuffer);
	}

}	// End public Choose

/**
 * Issue the collect and handle the TYP/SVC stanza.
 * Both handled in the same way anyway.
 */
public void collect(
			java.io.PrintStream out,
			java.io.PrintStream hitOut,
			Hashtable hashtable)
 throws Exception
{

	// retry is reused first as the PAT#/NXT# counter and later as the matched continuation index.
	int retry = 0;
	int i, limit;
	int shift = 0;
	long alarm = 0;
	long timeout = this.timeout;
	int bufferSize = 32768;
	byte[] bytes = new byte[bufferSize+1];	// 32K buffer
	boolean cleanFlag = false;
	// With CLN other than "0", strips a leading carriage return followed by a NUL and one or more
	// '0' characters.
	Pattern zeroCRPattern = Pattern.compile("^\\r\\x000+");
	Pattern commandEchoPattern = Pattern.compile("^(\\r\\s*\\r|0x010+\\s+0x010+)");
	String command = "";
	String skipCount = "0";
	StringBuffer hitBuffer = null;
	StringBuffer buffer = new StringBuffer();
	Vector continuePrompts = new Vector();
	Vector continueAcks = new Vector();
	Vector cmdPrompts = new Vector();

	// Got to be fully operational
	if(channel == null)
	{
		throw new Exception("No channel available");
	}

	// Create IO streams for the conversation
	logMessage((byte) 16, "Open the communication streams");
	java.io.InputStream inputStream = channel.getInputStream();
	java.io.OutputStream outputStream = channel.getOutputStream();
	java.io.PrintStream cmdOut = new java.io.PrintStream(outputStream, true);

	// Handle the PAT/PAT# attributes
	if(hashtable.containsKey("PAT"))
	{
		// There is a unique PAT record.
		cmdPrompts.add((String)hashtable.get("PAT"));
	}
	else
	if(hashtable.containsKey("PAT#"))
	{
		// There is several PAT records.
		Integer digitWrap = new Integer((String)hashtable.get("PAT#"));
		// Unlike login and choose there is no default prompt here: without PAT or PAT#, collect
		// ends only at end of stream or timeout.
		for(retry = 1; retry <= digitWrap.intValue(); retry++)
		{
			try
			{
				cmdPrompts.add((String)hashtable.get("PAT"+retry));
			}
			catch(Exception e)
			{
				throw new Exception("Cannot handle PAT"+retry);
			}
		}
	}

	// Extracts the NXT prompts if any
	if(hashtable.containsKey("NXT"))
	{
		// ACK holds four-character octal codes, e.g. "0012" becomes a line feed; an absent or
		// empty ACK falls back to "\n".
		continuePrompts.add((String)hashtable.get("NXT"));

		// Store the associated acknowledge string by simplicity
		if(hashtable.containsKey("ACK") && ((String)hashtable.get("ACK")).length() > 0)
		{
			// Got one: convert from octal
			continueAcks.add(decodeOctal((String)hashtable.get("ACK")).toString());
		}
		else
		{
			// Default to a line feed
			continueAcks.add("\n");
		}
	}
	else
	if(hashtable.containsKey("NXT#"))
	{
		Integer digitWrap = new Integer((String)hashtable.get("NXT#"));
		// NXT# gives a count n; NXT1..NXTn are read, each paired with the ACK of the same number.
		for(retry = 1; retry <= digitWrap.intValue(); retry++)
		{
			try
			{
				// Store the NXT prompt anyway
				continuePrompts.add((String)hashtable.get("NXT"+retry));

				// Store the associated acknowledge string by simplicity
				if(hashtable.containsKey("ACK"+retry) && ((String)hashtable.get("ACK"+retry)).length() > 0)
				{
					// Got one: convert from octal
					continueAcks.add(decodeOctal((String)hashtable.get("ACK"+retry)).toString());
				}
				else
				{
					// Default to a line feed
					continueAcks.add("\n");
				}
			}
			catch(Exception e)
			{
				throw new Exception("Cannot handle NXT"+retry);
			}
		}
	}

	// Handling the remaining CMD, CLN, HIT, LIM and SKP attributes is easy

	if(hashtable.containsKey("CMD"))
	{
		// With FIX the command is sent as is, without the trailing line feed.
		command = (String)hashtable.get("CMD");
	}

	if(hashtable.containsKey("CLN"))
	{
		// Strip the zero carriage return sequences unless set to 0
		cleanFlag = ( ! "0".equals((String)hashtable.get("CLN")));
	}

	if(hashtable.containsKey("HIT") && hashtable.containsKey("STA"))
	{
		// We do have the stanza buffer to be populated
		hitBuffer = new StringBuffer();
	}

	if(hashtable.containsKey("LIM"))
	{
		timeout = new Integer((String)hashtable.get("LIM")).longValue();
	}

	if(hashtable.containsKey("SKP"))
	{
		skipCount = (String)hashtable.get("SKP");
	}

	// Determine the alarm trigger
	if(timeout > 0)
	{
		// LIM is in seconds and 0 disables the alarm, e.g. 30 puts it 30000 ms ahead.
		alarm = System.currentTimeMillis() + (1000*timeout);
	}

	// Now send the command
	cmdOut.print(logOutgoing(
			(byte) 32, "> ",
			hashtable.containsKey("FIX") ? command : command+"\n"));

	// Must give a chance for the command to be processed
	Thread.sleep(100);

	// Adjust the skip number: 0 means no skip
	if(!skipCount.equals("0"))
	{
		shift = 1;
	}

	// Ok, reset the buffer and go
	buffer.setLength(0);

	// Each round prints the complete lines to out, keeps the tail in buffer as the partial line,
	// then tests it against continuation prompts and then command prompts.
	for(;;)
	{
		// Keep on cycling until done; at end of stream, read returns what is left, then -1
		if((limit = inputStream.available()) > 0 || channel.isEOF())
		{
			limit = inputStream.read(bytes, 0, bufferSize);
		}

		// Did we receive anything somehow ?
		if(limit > 0)
		{
			logMessage((byte) 16, "Data ("+limit+" bytes) received");

			// Show what we have in hex for debugging
			dumpHex((byte) 32, "< ", bytes, limit);

			// Look for the first line break

			i = appendLine(buffer, bytes, 0, limit);
			if(i > 0)
			{
				// shift > 0 drops the first complete line after the command, taken as its echo.
				// Only "0" versus anything else matters in SKP, so at most one line is dropped.
				if(shift > 0)
				{
					// Reset and ignore any shift request
					shift = 0;
				}
				else
				{
					// Output the buffer if no requested shift
					if(shift < 0)
					{
						// Reset and strip the echo of the acknowledge
						shift = 0;
						// After an acknowledge the echo pattern is stripped from the first line
						// instead of dropping the line.
						command = commandEchoPattern.matcher(buffer).replaceAll("");
					}
					else
					{
						// unmangled command echo output
						command = buffer.toString();
					}

					// Remove the zero carriage returns when requested
					if(cleanFlag)
					{
						out.print(zeroCRPattern.matcher(command).replaceAll(""));
					}
					else
					{
						// Just the output as is
						out.print(command);
					}
				}

				// There is still a chance that we have another on line on board.
				do
				{

					// Flush, extract the new line from the buffer and output it

					buffer.setLength(0);
					i = appendLine(buffer, bytes, i, limit);

					// No more line feeds: what appendLine just added stays in buffer as the next
					// partial line, so it must not be cleared after this loop.
					if(i == 0)
					{
						break;
					}

					// Remove the zero carriage returns when requested
					if(cleanFlag)
					{
						out.print(zeroCRPattern.matcher(buffer).replaceAll(""));
					}
					else
					{
						// Just the unmonkeyed buffer
						out.print(buffer.toString());
					}

				} while(true);

			}

			// We should still have the partial line in the buffer

			// Check for a continuation prompt in the partial line
			retry = indexOfMatch(continuePrompts, buffer);
			// retry is reused as the matched index, selecting the acknowledge at the same index in
			// continueAcks. The continue skips the alarm check and the pause for that round.
			if(retry >= 0)
			{
				// Reset the buffer
				buffer.setLength(0);

				logMessage((byte) 16, "Continuation prompt matched ("+retry+")");

				// Issue the corresponding acknowledge and prepare to skip the echo
				cmdOut.print(logOutgoing(
						(byte) 32, "> ",
						(String)continueAcks.elementAt(retry)
						));

				// Strip the echo from the next line
				shift = -1;

				// Carry on anyway
				continue;
			}

			// Check one last time for the command prompt before saying goodbye
			// Example:    REFSID> _
			if(indexOfMatch(cmdPrompts, buffer) >= 0)
			{
				// We are done
				logMessage((byte) 16, "Command prompt detected:("+buffer+")");
				// The final prompt line is never printed to out; it only goes to the hit output,
				// in quotes.
				if(hitBuffer != null)
				{
					hitOut.println("Hit:'"+buffer+"'");
				}
				// Having reached the final prompt
				out.flush();
				// out is closed on every exit of collect, end of stream and timeout included, so
				// the caller can't write to it afterwards.
				out.close();
				logMessage((byte) 16, "COLLECT Completed");
				return;
			}
		}
		else
		if(limit < 0)
		{
			// End of stream: finish with the data received so far, the last line included
			// when it has no line break
			out.print(cleanFlag ? zeroCRPattern.matcher(buffer).replaceAll("") : buffer.toString());
			out.flush();
			out.close();
			logMessage((byte) 16, "COLLECT Completed");
			return;
		}

		// Was the alarm set and passed !

		if(alarm > 0 && System.currentTimeMillis() > alarm)
		{
			out.flush();
			out.close();
			throw new Exception("Collect timeout");
		}

		// Let the other thread the time to produce some data
		Thread.sleep(250);
	}

}	// End public collect


/**
 * Open a shell channel and log in with the user and password.
 */
public void login(
			com.jcraft.jsch.Session session,
			java.io.PrintStream out,
			java.io.PrintStream hitOut,
			Hashtable hashtable)
 throws Exception
{
	// The first prompt may be login, password or command. A command prompt ends at once; otherwise
	// up to TRY rounds of user name and password are sent until a command prompt shows.
	boolean eolFlag;
	int retry;
	long alarm = 0;
	long timeout = this.timeout;
	int retries = this.retries;
	String banner = "";
	String input;
	String disconnect = "";
	String pass;
	String userName;
	StringBuffer buffer = null;
	StringBuffer hitBuffer = null;
	// When both CHK and FLG are set, the banner shares the FLG buffer.
	StringBuffer bannerBuffer = null;
	Vector cmdPrompts = new Vector();
	Integer digitWrap;


	// Handle the PAT/PAT# attributes
	if(hashtable.containsKey("PAT"))
	{
		// There is a unique PAT record.
		cmdPrompts.add((String)hashtable.get("PAT"));
	}
	else
	if(hashtable.containsKey("PAT#"))
	{
		// There is several PAT records.
		digitWrap = new Integer((String)hashtable.get("PAT#"));
		for(retry = 1; retry <= digitWrap.intValue(); retry++)
		{
			try
			{
				cmdPrompts.add((String)hashtable.get("PAT"+retry));
			}
			catch(Exception e)
			{
				throw new Exception("Cannot set PAT"+retry);
			}
		}
	}
	else
	{
		// take a somehow universal one
		cmdPrompts.add("[\\$%#>] *$");
	}

	// Check for a banner check string
	if(hashtable.containsKey("CHK"))
	{
		banner = (String)hashtable.get("CHK");
	}

	// Check for a disconnect string
	if(hashtable.containsKey("DIS"))
	{
		disconnect = (String)hashtable.get("DIS");
	}

	// Keep a copy of the received data when flagged
	if(hashtable.containsKey("FLG"))
	{
		buffer = new StringBuffer();
	}

	// Collect the hit data when requested
	if(hashtable.containsKey("HIT") && hashtable.containsKey("STA"))
	{
		// We do have the stanza buffer to be populated
		hitBuffer = new StringBuffer();
	}

	// Check for a timeout
	if(hashtable.containsKey("LIM"))
	{
		timeout = new Integer((String)hashtable.get("LIM")).longValue();
	}

	// PLF flag data once
	eolFlag = hashtable.containsKey("PLF");

	// Maximum number of retries once
	if(hashtable.containsKey("TRY"))
	{
		retries = new Integer((String)hashtable.get("TRY"));
	}

	// Access password eventually
	if(hashtable.containsKey("PWD"))
	{
		pass = (String)hashtable.get("PWD");
	}
	else
	{
		pass = password;
	}

	// Access user eventually
	if(hashtable.containsKey("USR"))
	{
		userName = (String)hashtable.get("USR");
	}
	else
	{
		userName = user;
	}

	logMessage((byte) 16, "Perform the login");
	logMessage((byte) 16, " - User: "+userName);
	if(pass.length() > 0)
	{
		logMessage((byte) 16, " - Password: ***");
	}

	// Get a banner buffer if nedded
	if(banner.length() > 0)
	{
		// If flag, already adequate buffer
		bannerBuffer = (buffer != null) ? buffer : new StringBuffer();
	}

	// Determine the alarm trigger
	if(timeout > 0)
	{
		alarm = System.currentTimeMillis() + (1000*timeout);
	}

	// Open a ChannelShell object, reusing the session object
	logMessage((byte) 16, "Create new ChannelShell");
	channel = (com.jcraft.jsch.ChannelShell)session.openChannel("shell");
	channel.setPty(true);
	channel.setPtyType("xterm");
	java.io.InputStream inputStream = channel.getInputStream();
	channel.connect(10000);

	// Create IO streams for the conversation
	java.io.OutputStream outputStream = channel.getOutputStream();
	java.io.PrintStream cmdOut = new java.io.PrintStream(outputStream, true);

	// Give the system a chance to populate the channel before issuing commands
	Thread.sleep(250);

	// Wait for the login prompt
	logMessage((byte) 16, "Wait for an initial prompt");
	// Only this first wait fills bannerBuffer, so the banner is checked against the data received
	// before the first prompt.
	input = waitForPrompt(
			inputStream,
			alarm,
			loginPrompts,
			passwordPrompts,
			cmdPrompts,
			(bannerBuffer != null) ? bannerBuffer : buffer,
			hitBuffer,
			eolFlag);
	if("".equals(input))
	{
		if(buffer != null)
		{
			out.print(buffer);
		}
		throw new Exception("Cannot login");
	}

	// Validate the banner against the received data
	if(bannerBuffer != null)
	{
		if( ! matches(banner, bannerBuffer))
		{
			throw new Exception("Banner validation error");
		}
	}

	if("cmd".equals(input))
	{
		// Keep the disconnect command if any
		logMessage((byte) 16, "Got command prompt");
		disconnectCommand = disconnect;

		// Eventually push out the hit buffer
		if(hitBuffer != null)
		{
			hitOut.println("Hit:"+hitBuffer);
		}
		return;
	}

	// Should come to the password prompt quite soon...
	for(retry = retries; retry > 0; retry--)
	{
		// Continue the conversation
		logMessage((byte) 16, "Treat the prompt");
		// When the previous prompt was a password prompt the user name is skipped and the password
		// sent directly.
		if("log".equals(input))
		{
			// Push the user name for the login prompt
			logMessage((byte) 16, "Send the user name");
			Thread.sleep(10);
			cmdOut.print(logOutgoing((byte) 32, "> ", userName+"\n"));
			Thread.sleep(100);

			// Wait for the password prompt
			logMessage((byte) 16, "Wait for the password prompt");
			// Login prompts are excluded, so this wait ends only on a password or a command
			// prompt.
			input = waitForPrompt(
					inputStream,
					alarm,
					null,
					passwordPrompts,
					cmdPrompts,
					buffer,
					hitBuffer,
					eolFlag);
			if("".equals(input))
			{
				if(buffer != null)
				{
					out.print(buffer);
				}
				throw new Exception("Cannot login");
			}

			// Any other prompt ends the login
			if( ! "pwd".equals(input))
			{
				// We got a command prompt, were done
				disconnectCommand = disconnect;

				// Eventually push out the hit buffer
				if(hitBuffer != null)
				{
					hitOut.println("Hit:"+hitBuffer);
				}
				return;
			}
		}

		// Push the user password for the password prompt
		logMessage((byte) 16, "Send the user password");
		Thread.sleep(10);
		cmdOut.print(pass+"\n");
		Thread.sleep(100);

		// Wait another login prompt or a command prompt
		logMessage((byte) 16, "Wait for command prompt or another login prompt");
		// Password prompts are excluded: only a new login prompt, which starts another round, or a
		// command prompt ends this wait.
		input = waitForPrompt(
				inputStream,
				alarm,
				loginPrompts,
				null,
				cmdPrompts,
				buffer,
				hitBuffer,
				eolFlag);
		if("".equals(input))
		{
			if(buffer != null)
			{
				out.print(buffer);
			}
			throw new Exception("Cannot login");
		}

		// Jump out from the loop when command prompt
		if("cmd".equals(input))
		{
			// We got a command prompt, were done
			logMessage((byte) 16, "Got command prompt");
			disconnectCommand = disconnect;

			// Eventually push out the hit buffer
			if(hitBuffer != null)
			{
				hitOut.println("Hit:"+hitBuffer);
			}
			return;
		}

		// Else, go through another loop cycle
	}

	// A problem occured
	logMessage((byte) 16, "Invalid user and password combination");
	// Reached when all rounds ran out, or at once with TRY 0 unless the first prompt was a command
	// prompt.
	throw new Exception("Invalid user and password combination");

}	// End public login

public void setLevel(byte level)
{
	logLevel = level;
}

public void setPrefix(String prefix)
{
	this.prefix = prefix;
}


//
// Private functions
//

/*
 * Full hexdump of the bytes
 */
private void dumpHex(
			byte level,
			String prefix,
			byte[] bytes,
			int count)
{

	// Check for the level
	if((logLevel & level) == level)
	{
		int offset, k, w;

		for(offset = 0; count > 0; count -= 16)
		{

			StringBuffer buffer = new StringBuffer();

			String msg = "     "+Integer.toHexString(offset)+" ";
			// e.g. offset 0x20 gives "     20 ", of which the last six characters "   20 " are
			// kept.
			buffer.append(prefix).append(msg.substring(msg.length()-6));

			w = (count > 16) ? 16 : count;

			msg = new String(bytes, offset, w);
			// Anything outside space..tilde is shown as '.'.
			msg = msg.replaceAll("[^ -~]", ".");

			for(k = 0; k < w; k++)
			{
				buffer
					.append("0123456789ABCDEF".charAt((bytes[offset] & 0xF0) >> 4))
					.append("0123456789ABCDEF".charAt((bytes[offset++] & 0xF)) )
					.append(" ")
					;
			}
			// Pads a short last line with three spaces per missing byte so the text column lines
			// up.
			for(k = w; k++ < 16; )
			{
				buffer.append("   ");
			}

			System.out.println(buffer.append(msg));

		}	// End for all lines

		System.out.println();

	}

}

/**
 * Unconditionally callable function that dumps the message string when the output type is compatible.
 * Its return value is the item the caller was about to output
 **/
private String logOutgoing(
			byte type,
			String prefix,
			String data)
{
	// Returns data unchanged so the call can wrap the value being sent.
	dumpHex(type, prefix, data.getBytes(), data.length());
	return data;
}

/*
 * Just hexadecimal dump all buffer content from offset+1 to end-1
 */
private void appendHex(
			StringBuffer buffer,
			byte[] bytes,
			int offset,
			int end)
{
	// The pre-increment excludes offset itself; passing -1 starts at byte 0.
	while(++offset < end)
	{
		buffer
			.append("0123456789ABCDEF".charAt((bytes[offset] & 0xF0) >> 4))
			.append("0123456789ABCDEF".charAt((bytes[offset] & 0xF)));
	}
}

/*
 * Read the channel until the last partial line matches a login, password or
 * command prompt and return "log", "pwd" or "cmd". Returns an empty string
 * on end of stream, timeout or error.
 */
private String waitForPrompt(
			java.io.InputStream inputStream,
			long alarm,
			Vector loginPrompts,
			Vector passwordPrompts,
			Vector cmdPrompts,
			StringBuffer buffer,
			StringBuffer hitBuffer,
			boolean eolFlag)
 throws Exception
{

	int limit;
	int bufferSize = 32768;
	byte[] bytes = new byte[bufferSize+1];
	StringBuffer assembler = new StringBuffer();

	try	// Any exception leads to an empty string
	{
		// buffer gets only complete lines of this wait, up to and including the last line feed,
		// and is cleared on entry.
		if(buffer != null) buffer.setLength(0);

		for(;;)
		{
			// read() is entered only with data waiting or at end of stream; otherwise limit stays
			// 0 and only the alarm is checked before the pause.
			if((limit = inputStream.available()) > 0 || channel.isEOF())
			{
				limit = inputStream.read(bytes, 0, bufferSize);
			}

			if(limit > 0)
			{

				// Allways dump for trace
				dumpHex((byte) 32, "< ", bytes, limit);

				// Find the last line feed, ignoring the final byte with the PLF flag
				int buflen = limit; if(eolFlag) buflen--;
				// Scan back for the last line feed; buflen ends on its index, or on -1 when this
				// read holds none. With PLF the final byte is skipped, so for "Password:\n" the
				// whole text, line feed included, stays in the partial line and is still matched.
				do
				{
					if(buflen-- <= 0) break;
				} while(bytes[buflen] != '\n');
				if(buflen >= 0)
				{
					// The partial line is reset only when this read holds a line feed; otherwise
					// bytes keep accumulating, so a prompt split across reads is still matched
					// whole.
					assembler.setLength(0);
					if(buffer != null)
					{
						for(int j = 0; j <= buflen; j++)
						{
							buffer.append((char)bytes[j]);
						}
					}
				}

				// Then build the assembler buffer with the current set of bytes past the eol
				// as they might be continued in the next round.
				int k = buflen;
				while( ++k < limit)
				{
					assembler.append((char)bytes[k]);
				}

				// Now analyze the assembler buffer if not null
				if(assembler.length() > 0)
				{
					logMessage((byte) 16, "Check prompt in '"+assembler+"'");

					// Order decides ties: login, then password, then command prompts. A null list
					// skips that kind, which is how callers exclude a prompt kind from a wait.
					if(loginPrompts != null)
					{
						logMessage((byte) 16, "Check login prompts");
						if(indexOfMatch(loginPrompts, assembler) >= 0)
						{
							return "log";
						}
					}

					if(passwordPrompts != null)
					{
						logMessage((byte) 16, "Check password prompts");
						if(indexOfMatch(passwordPrompts, assembler) >= 0)
						{
							return "pwd";
						}
					}

					if(cmdPrompts != null)
					{
						logMessage((byte) 16, "Check command prompts");
						if(indexOfMatch(cmdPrompts, assembler) >= 0)
						{
							// The hit buffer only when want to
							if(hitBuffer != null)
							{
								// Hex of the bytes after the last line feed of this read only,
								// e.g. "$ " gives "2420".
								appendHex(hitBuffer, bytes, buflen, limit);
							}
							return "cmd";
						}
					}

					// unfound, just contnue
				}

			}
			else
			if(limit < 0)
			{
				// Got EOF with no prompt to be found
				return "";
			}

			// Check if time has ticked-off
			if(alarm > 0 && System.currentTimeMillis() > alarm)
			{
				// We waited too long
				throw new Exception("Login timeout");
			}

			// Let the other thread the time to produce some data
			Thread.sleep(100);

		}	// End for all buffered inputstream data
	}
	catch(Exception e)
	{
		// Timeout, end of stream and any read or pattern error all end here with "", which every
		// caller treats as failure.
		logMessage((byte) 16, "COLLECT exception: "+e.toString());
		// return final empty string
	}

	return "";

}

/*
 * Append a part of a partial data buffer into a line buffer and stop at the
 * very end of the line detected with a linefeed.
 * The position following the linefeed is then returned.
 * Otherwise, zero is returned and the next line will be detected as soon as
 * the rest of it is received later on
 */
private int appendLine(
			StringBuffer buffer,
			byte[] bytes,
			int offset,
			int limit)
{
	while(offset < limit)
	{
		buffer.append((char)bytes[offset]);
		if(bytes[offset++] == '\n')
		{
			return offset;
		}
	}

	// 0 means no line feed was found; a found one always returns at least 1, so 0 can't be
	// mistaken for a position. The bytes already appended stay in buffer as the partial line.
	return 0;
}

/*
 * Search the buffer for the pattern in multiline and dotall mode
 */
private boolean matches(
			String pattern,
			StringBuffer buffer)
{
	// MULTILINE lets $ match at any line end, so a prompt pattern also matches before a trailing
	// line feed; DOTALL lets a banner pattern span lines.
	Matcher matcher = Pattern.compile(pattern, Pattern.MULTILINE | Pattern.DOTALL).matcher(buffer);
	return matcher.find();
}

/*
 * Use of matches on the Vector entries none empty buffer.
 * Return -1 if none matced, else the index.
 */
private int indexOfMatch(Vector vector, StringBuffer buffer)
{
	int i;

	// The first matching index is returned, so list order decides which prompt wins.
	for(i = 0; i < vector.size(); i++)
	{
		if(matches((String)vector.elementAt(i), buffer))
		{
			return i;
		}
	}

	return -1;

}

/*
 * Decode a string made of four-character numeric codes (such as 0012) into characters
 */
private static StringBuffer decodeOctal(String oct)
throws Exception
{
	StringBuffer decoded = new StringBuffer();
	StringBuffer pending = new StringBuffer();

	pending.append(oct);
	char val;

	// The length must be a multiple of four; each group gives one character, e.g. "00120015" gives
	// line feed then carriage return.
	if(oct.length() % 4 > 0 ) throw new Exception("Input <"+oct+" > has incorrect lenght.");

	while(pending.length() >= 4)
	{
		try
		{
			// Integer.decode reads a leading 0 as octal, so "0012" is 10.
			val = (char)(java.lang.Integer.decode(pending.substring(0,4)).intValue());
			if(val < 0 || val > 0xFF) throw new Exception("Octal number gives invalid ASCII 0..255");
		}
		catch(Exception ignore)
		{
			throw new Exception("Error decoding <"+pending.substring(0,4)+"> as an octal value");
		}
		decoded.append(val);
		pending.delete(0,4);
	}

	return decoded;
}

/**
 * Prints only when every bit of level is set in logLevel: 16 drives messages, 32 the hex dumps, so
 * 0x30 shows both.
 */
private void logMessage(byte level, String message)
{
	if((logLevel & level) == level)
	{
		System.out.println(prefix+"/"+logName+"["+level+"]: "+message);
	}
}


}
