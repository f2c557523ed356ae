/*
 * Keeps an in-memory list of recorded commands, each a Hashtable keyed by command_menu,
 * command_type, command_args and command_output_match. It replays them in list order through
 * ExecutionEngine and writes them out as a menus/commands XML file. Commands arrive either one at
 * a time through addToRecording or all at once from a file: playRecordedFile parses the file with
 * DaCliMenuObj and replaces the list through setCommand_history before replaying. Extending
 * Constants gives the class the UI type constants that main uses.
 */
package oracle.sysman.da.common;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import oracle.sysman.da.model.DaCliMenuObj;
import oracle.sysman.da.model.PropertiesManager;
import oracle.sysman.da.utils.OsUtils;

/**
 * This class provides access to:
 * 		- Recording
 * 		- Playing 
 * 		- Saving 
 * 		- Retrieving Commands and files for records.
 * 
 * 
 */

public class DaRecordPlayer extends Constants{

	/**
	 * Only stored and reported here; addToRecording appends whether or not this flag is set.
	 */
	private boolean recordOn = false;
	private ArrayList commandHistory = null;
	
	/**
	 * This instance field hides the static propertiesManager inherited from Constants, and main
	 * reads this one.
	 */
	PropertiesManager propertiesManager = null;
	
	public DaRecordPlayer() {
		super();
		propertiesManager = PropertiesManager.getInstance();
		commandHistory = new ArrayList();
	}
	  
	/**
	  * If recording is on, we trace all commands
	  * @param recordOn	boolean
	  */
	public void setRecordOn(boolean recordOn) {
		
		this.recordOn = recordOn;

	} // end setRecordOn(boolean recordOn)
	

	
	/**
	 * @return the recordOn
	 */
	public boolean isRecordOn() {
		return recordOn;
	}

	/**
	 * @param command_history the command_history to set
	 */
	public void setCommand_history(ArrayList command_history) {
		// The list is kept by reference, so later addToRecording calls append to the caller's
		// list. Passing null makes showRecording, playRecording and saveRecording throw
		// NullPointerException when they call size().
		this.commandHistory = command_history;
	}

	/**
	 * @return the command_history
	 */
	public ArrayList getCommand_history() {
		return commandHistory;
	}

	
	public void addToRecording(Hashtable row) {
		commandHistory.add(row);
	}
	
	public void showRecording() {
		ArrayList history = getCommand_history();

		System.out.println("History: "+commandHistory.size());

		for(int i=0; i<history.size(); i++){
			Hashtable command = (Hashtable) history.get(i);
			String menu = (String) command.get("command_menu");
			String cmd_type = (String) command.get("command_type");
			String cmd_args = (String) command.get("command_args");
			String cmd_output = (String) command.get("command_output_match");
			
			System.out.println("\n"+i+") command_menu="+menu+", command_type="+cmd_type);
			System.out.println("command_args="+cmd_args);
		}
		
		return;
		
	}

	
	
	
	public void playRecording(String menu_that_matches) {
		System.out.println("### in playRecording: before getCommand_history");

		ArrayList history = getCommand_history();

		// to execute command
		ExecutionEngine execEngine = new ExecutionEngine();

		// If no menu is given, every command is run,
		// otherwise only those whose menu matches
		boolean run_all = false;
		// A null or empty menu selects every command; otherwise an entry runs only when its
		// command_menu equals the argument. For example, "db" runs an entry whose menu is "db" but
		// skips one whose menu is null.
		if( menu_that_matches == null || "".equals(menu_that_matches) ) {
			run_all = true;
		} 
		
		for(int i=0; i<history.size(); i++){
			Hashtable command = (Hashtable) history.get(i);
			String menu = (String) command.get("command_menu");
			String cmd_type = (String) command.get("command_type");
			String cmd_args = (String) command.get("command_args");
			String cmd_output = (String) command.get("command_output_match");
			
			// If this is a run_all, or if the menus match,
			// then we will execute.
			if( run_all ) {
				System.out.println("\n"+i+") Running: "+i+" command_menu="+menu+", command_type="+cmd_type);
				execEngine.runCommand(command, "");
			} else if( menu_that_matches.equals(menu) ) {
				
				System.out.println("\n"+i+") Running: "+i+" command_menu="+menu+", command_type="+cmd_type);
				execEngine.runCommand(command, "");
			}
			
		} // end for history

		
		return;
		
	} // end playRecording(String menu_that_matches)
	
	public void playRecordedFile(String file, String menu_matches) {
		DaCliMenuObj commands_xml = null;

		System.out.println("Trying to play: "+file);

		/*
		 * This should fail softly, and warn that there isn't anything
		 * to play.
		 */
		File f = new File(file);
		// A missing or unreadable file only prints a warning and returns, leaving the current
		// history unchanged.
		if( ! f.canRead() ) {
			System.out.println("Warning: Could not read file to play: "+file);
			return;
		}

		
		try {
			commands_xml = new DaCliMenuObj();
			commands_xml.setupCommandXml(file);
			
			// commands_xml is never null after construction, so only a null command list stops
			// here, again before the history is replaced.
			if( commands_xml == null || commands_xml.getCommands() == null ) {
				System.out.println("ERROR: DA Commands are NULL");
				return;
			}
			
			setCommand_history(commands_xml.getCommands());
			
		} catch (Exception e) {
			// Any exception thrown while parsing prints the parser's collected errors and the
			// stack trace, then returns without replaying.
			System.out.println("ERROR:" + commands_xml.getXmlFileErrors());
			e.printStackTrace();
			return;
		}

		// playRecording() delegates to playRecording(""), so both branches apply the same rule: an
		// empty selection runs everything.
		if( menu_matches == null || "".equals(menu_matches) ) {
			playRecording();
		} else {
			playRecording(menu_matches);
		}

	}
	

	public void playRecording() {
		playRecording("");

		return;		
	}
		
		
	public void saveRecording(String fileName) {

		
		ArrayList history = getCommand_history();
		
		StringBuffer xml = new StringBuffer();

		xml.append("<?xml version=\"1.0\" encoding=\"windows-1252\" ?>\n");
		xml.append("<menus>\n");
		xml.append("  <commands>");


		for(int i=0; i<history.size(); i++){
			Hashtable command = (Hashtable) history.get(i);
			String menu = (String) command.get("command_menu");
			String cmd_type = (String) command.get("command_type");
			String cmd_args = (String) command.get("command_args");
			String cmd_output = (String) command.get("command_output_match");
			
			System.out.println("\n"+i+") Saved: "+i+" command_menu="+menu+", command_type="+cmd_type);
			// The literal text "null" counts as no output match, the same as a null value.
			String output_match = "null";

			// Entries with a real output match get a command_output_match element; the rest are
			// written with only menu, type and args.
			if( cmd_output != null && ! output_match.equals(cmd_output) ) {
				xml.append("\n    <command>");
				xml.append("\n      <command_menu >"+escapeXml(menu)+"</command_menu>");
				xml.append("\n      <command_type>"+escapeXml(cmd_type)+"</command_type>");
				xml.append("\n      <command_args>"+escapeXml(cmd_args)+"</command_args>");
				xml.append("\n      <command_output_match>"+escapeXml(cmd_output)+"</command_output_match>");
				xml.append("\n    </command>");
			} else {
				xml.append("\n    <command>");
				xml.append("\n      <command_menu >"+escapeXml(menu)+"</command_menu>");
				xml.append("\n      <command_type>"+escapeXml(cmd_type)+"</command_type>");
				xml.append("\n      <command_args>"+escapeXml(cmd_args)+"</command_args>");
				xml.append("\n    </command>");
				
			}
		}
		
		xml.append("\n  </commands>\n");
		xml.append("</menus>");

		// Write the File
		OsUtils.writeFile(fileName, xml.toString());

	}

	/**
	 * Escapes only '&' and '<', which is enough for text inside elements. A null input is returned
	 * as-is, and the string concatenation in saveRecording then writes it as the text "null".
	 */
	private static String escapeXml(String s) {
		if( s == null ) {
			return s;
		}
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<s.length(); i++){
			char c = s.charAt(i);
			if( c == '&' ) {
				sb.append("&amp;");
			} else if( c == '<' ) {
				sb.append("&lt;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	public static void main(String count[]) {
		DaRecordPlayer dr = new DaRecordPlayer();

		// The path is relative to the working directory.
		// a recording holds commands only, so it is read as playRecordedFile reads it
		DaCliMenuObj cmd_xml = new DaCliMenuObj();
		// Reads the recording as a command file, the same way playRecordedFile does, but with no
		// check for a missing or unreadable file.
		cmd_xml.setupCommandXml("./output/recorded.xml");
		dr.setCommand_history(cmd_xml.getCommands());

		PropertiesManager  propertiesManager = dr.propertiesManager;		
		// Sets the UI type to batch on the shared PropertiesManager before replay, so executed
		// commands see batch mode.
		propertiesManager.setUI_TYPE(dr.UI_TYPE_BATCH);

		dr.playRecording();
		
	}

}
