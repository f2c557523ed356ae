/*
 * Reads requests from standard input, hands each one to an RdaInstance, and has the result written
 * to a work file. A request is a block of name='value' header lines. It ends in one of two ways: a
 * "#ACTION" line, then command text closed by a lone "/", or a "/ACTION" line with no command
 * text. After each request the parameters, command and action are reset. A true result ends the
 * loop, and the instance is then ended before the JVM exits.
 */
package oracle.sysman.da.rda;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;

import oracle.sysman.da.rda.jsch.RdaInstance;

public class Rda2Jsch {
	private static boolean writeApiVersion(PrintStream outFile) {
		try {
			// Writes the fixed API version line for META. It returns false so the session goes on,
			// and true only if writing throws.
			outFile.println("-api='" + "1.15" + "'");
		} catch (Exception e) {
			System.err.println("META exception: " + e.toString());
			return true;
		}
		return false;
	}

	private static boolean handleRequest(RdaInstance cmd, String action, String command, Hashtable parameters) {
		boolean stop = false;
		PrintStream err = null, out = null;
		FileOutputStream outStream = null;
		FileOutputStream errStream = null;

		// Process simple commands
		if ("QUIT".equals(action))
			return true;
		else if ("ABORT".equals(action))
			return true;

		try {
			// ERR is optional. When it is absent, err stays null and the handlers receive null.
			if (parameters.containsKey("ERR")) {
				String error = (String) parameters.get("ERR");
				File errFile = new File(error);
				errFile.createNewFile();
				err = new PrintStream(errStream = new FileOutputStream(errFile));
			}

			String temporary = (String) parameters.get("WRK");
			File outFile = new File(temporary);
			outFile.createNewFile();
			out = new PrintStream(outStream = new FileOutputStream(outFile));

			// An action matching no branch calls nothing and leaves stop false, but its empty work
			// file is still created and renamed.
			if ("CHOOSE".equals(action))
				stop = cmd.doChoose(out, err, parameters);
			else if ("CLOSE".equals(action))
				stop = cmd.doClose(out, err, parameters);
			else if ("COLLECT".equals(action))
				stop = cmd.doCollect(out, err, parameters);
			else if ("DEFAULT".equals(action))
				stop = cmd.doDefault(out, err, parameters);
			else if ("EXEC".equals(action))
				stop = cmd.doExec(out, err, command, parameters);
			else if ("GET".equals(action))
				stop = cmd.doGet(out, err, parameters);
			else if ("LOGIN".equals(action))
				stop = cmd.doLogin(out, err, parameters);
			else if ("LOGOUT".equals(action))
				stop = cmd.doLogout(out, err, parameters);
			else if ("META".equals(action))
				stop = writeApiVersion(out);
			else if ("OPEN".equals(action))
				stop = cmd.doOpen(out, err, parameters);
			else if ("PUT".equals(action))
				stop = cmd.doPut(out, err, parameters);
			else if ("TEST".equals(action))
				stop = cmd.doTest(out, err, parameters);

			// The streams are closed before renaming so all output is flushed to the file first.
			out.close();
			outStream.close();

			// Only a trailing "tmp" is replaced, so "/w/req.tmp" becomes "/w/req.txt". A name
			// without that suffix is renamed to itself.
			String finalFileName = temporary.replaceAll("tmp$", "txt");
			if (!outFile.renameTo(new File(finalFileName)))
				System.err.println("Cannot rename the work file");

			if (err != null)
				err.close();
			if (errStream != null)
				errStream.close();
		} catch (IOException e) {
			System.err.println("Request exception: " + e.toString());
			// Any I/O failure while preparing or finishing a request stops the whole session.
			return true;
		}

		return stop;
	}

	public static void main(String args[]) throws IOException {
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

		Hashtable parameters = new Hashtable();
		StringBuffer command = new StringBuffer();
		String action = "";

		boolean stop = false;
		boolean headers = true;
		boolean useJsch = false;
		
		int i;

		String arg, line;

		// Check for -a switch
		for (i = 0; i < args.length; i++) {
			arg = args[i];
			if("-a".equals(arg))
				useJsch = true;
		}

		RdaInstance instance = new RdaInstance(useJsch);
		
		while (!stop && (line = input.readLine()) != null) {
			if (headers) {
				// The requirement i > 0 means the name must be non-empty. For "HOST='db1'", i is 4
				// and becomes 6, and j is 9, so the key is "HOST" and the value is "db1".
				if ((i = line.indexOf("='")) > 0) {
					int j = line.lastIndexOf("'");
					if ((i += 2) <= j)
						parameters.put(line.substring(0, i - 2), line.substring(i, j));
					else {
						// An opening quote with no closing one starts a multi-line value. Lines
						// are appended until one containing a quote, and the text before its last
						// quote ends the value. End of input stops the loop.
						StringBuffer value = new StringBuffer();
						arg = line.substring(0, i - 2);
						value.append(line.substring(i)).append("\n");
						while ((line = input.readLine()) != null && (j = line.lastIndexOf("'")) < 0)
							value.append(line).append("\n");
						if (line != null) {
							value.append(line.substring(0, j));
							parameters.put(arg, value.toString());
						} else
							break;
					}
				} else if (line.startsWith("#")) {
					action = line.substring(1);
					headers = false;
				} else if (line.startsWith("/")) {
					// A "/ACTION" line dispatches at once, so the command text passed is empty.
					if ((stop = handleRequest(instance, line.substring(1), command.toString(), parameters)))
						break;
					else {
						// Reset data
						headers = true;
						command = new StringBuffer();
						action = "";
						parameters = new Hashtable();
					}
				}
			} else if ("/".equals(line)) {
				if ((stop = handleRequest(instance, action, command.toString(), parameters)))
					break;
				else {
					// Reset data
					headers = true;
					command = new StringBuffer();
					action = "";
					parameters = new Hashtable();
				}
			} else
				command.append(line).append("\n");
		}

		// This also runs when the input ends, so the agent interface is closed in every exit path
		// of the loop.
		instance.end();
		System.exit(0);
	}
}
