package oracle.sysman.da.model;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.sysman.da.utils.DaCliMenuUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This Class is used to access the CLI menu and commands from 
 * an XML file.  
 * Methods can be specified to get Menus and Commands based on 
 * certain requests.
 * 
 */

public class DaCliMenuObj {

	private ArrayList menus = null;
	private ArrayList commands = null;
	/**
	 * Replaced by the maps that getCategoryKeys and getAllCategories load.
	 */
	private Map categories = new LinkedHashMap();
	private ArrayList commandHistory = null;
	private String lastCommand = "";
	private String lastMenu = "";
	private File currentFile;
	private boolean validMenuFile = false;
	private String xmlFileErrors = "";
	/**
	 * Shared by getCommandPrompts; every setup method replaces it.
	 */
	private Document document = null;
	private DaCliMenuUtil util = null;
	
	public DaCliMenuObj() {
		this.util = new DaCliMenuUtil();
	} // end constructor
	
	public DaCliMenuObj(String xmlFilePath) {
		this.util = new DaCliMenuUtil();
		setupMenuFile(xmlFilePath);
	} // end constructor
	
	/*
	 * This method creates a Menu object
	 */
	public Menu createMenuObj() {
		return new Menu();
	} // end method
	
	/*
	 * This method creates a Menu object based on the hashtable passed.
	 */
	public Menu createMenuObj(Hashtable menuHashOfValues) {
		return new Menu(menuHashOfValues);
	} // end method
	
	/*
	 * This method creates an empty command object
	 */
	public Command createCommandObj() {
		return new Command();
	} // end method
	
	/*
	 * This method creates a command object based on the hashtable passed.
	 */
	public Command createCommandObj(Hashtable cmdHash) {
		return new Command(cmdHash);
	} // end method
	
	/*
	 * This method creates an empty Prompt object
	 */
	public Prompt createPromptObj() {
		return new Prompt();
	} // end method
	
	/*
	 * This method sets up the xml, menu arrays and commands from an input file
	 * See: The definition of setupMenuArrays(Document) to see what arrays
	 * are populated and from what values they are derived.
	 */
	public boolean setupMenuFile(String xmlFilePath) {
		boolean isCanRead = false;
		File fileObj = new File(xmlFilePath);
		
		isCanRead = fileObj.canRead();
		if (isCanRead) {
			setCurrentFile(fileObj);
			try {
				this.document = this.util.getDomDocument(xmlFilePath);
			}  catch (Exception e) {
				this.validMenuFile = false;
				setXmlFileErrors("Invalid parsing xml file: " + xmlFilePath);
				return this.validMenuFile;
			}
			// The menus are read from the document that was just parsed.
			this.validMenuFile = setupMenuArrays(this.document);
		} else {
			this.validMenuFile = false;
			setXmlFileErrors("Could not read xml file: " + xmlFilePath);
		}
		return this.validMenuFile;
	} // end method
	
	/*
	 * This method sets up the following arrays:
	 * 1) menus [these are all the direct relationship entity menus.]
	 * 2) commands [this is the list of all commands from the xml file.]
	 */
	public boolean setupMenuArrays(Document menuDocument) {
		try {
			this.menus = this.util.getMenuElements(menuDocument, "/menus/menu/*");
			this.validMenuFile = true;
		} catch (NullPointerException npe) {
			this.validMenuFile = false;
			setXmlFileErrors("Invalid parsing of menus in xml file: " + (getCurrentFile() == null ? "" : getCurrentFile().getName()));
		} catch (Exception e) {
			this.validMenuFile = false;
			setXmlFileErrors("Unknown Error Parsing Menu: " + (getCurrentFile() == null ? "" : getCurrentFile().getName()));
		}
		// Menus are mandatory: a null or empty menu list makes the whole setup fail. Commands are
		// optional, because an empty or null command list below leaves the flag true, and only a
		// NullPointerException clears it.
		if (!this.validMenuFile || this.menus == null || this.menus.size() < 1) {
			setXmlFileErrors("Menus are empty: " + (getCurrentFile() == null ? "" : getCurrentFile().getName()));
			return false;
		}
		
		try {
			this.commands = this.util.getElements(menuDocument, "/menus/commands/command/*");;
			if (this.validMenuFile && this.commands != null && this.commands.size() > 0) {
				 this.validMenuFile = true;
			 }
		} catch (NullPointerException npe) {
			this.validMenuFile = false;
			setXmlFileErrors("Invalid parsing of commands in xml file: " + getCurrentFile().getName());
		} 
		
		return this.validMenuFile;
	} // end method
	
	/*
	 * This method allows the user to pass a String representing Xml.
	 */
	public boolean setupMenuXml(String xmlContents) {
		try {
			this.document = this.util.getDomDocumentFromStringXml(xmlContents);
			this.validMenuFile = true;
		} catch (Exception e) {
			this.validMenuFile = false;
			// On a parse failure the method returns before menus or commands are touched. The
			// message gives the length of the string.
			setXmlFileErrors("Invalid parsing of commands from xml string size: " + " " + xmlContents.length());
			return this.validMenuFile;
		}
		this.validMenuFile = setupMenuArrays(document);
		return this.validMenuFile;
	} // end method
	
	/**
	 * Loads only the commands and leaves menus untouched. The flag is never set to true here, so
	 * the result carries over what an earlier setup left unless parsing or command extraction
	 * fails.
	 */
	public boolean setupCommandXml(String xmlFilePath)  {
		try {
			this.document = this.util.getDomDocument(xmlFilePath);
		} catch (Exception e) {
			this.validMenuFile = false;
			setXmlFileErrors("Invalid parsing xml file: " + xmlFilePath);
		}
		try {
			this.commands = this.util.getElements(document, "/menus/commands/command/*");;
			if (this.validMenuFile && this.commands != null && this.commands.size() > 0) {
				 this.validMenuFile = true;
			 }
		} catch (NullPointerException npe) {
			this.validMenuFile = false;
			setXmlFileErrors("Invalid parsing of commands in xml file: " + getCurrentFile().getName());
		} 
		return this.validMenuFile;
	} // end method setupCommandXml(String)
	
	/*
	 * This method checks the xml for the menu_name = "menuNameToFind".
	 */
	public Hashtable getMenu(String menuNameToFind) {
		setLastMenu(menuNameToFind);
		
		Hashtable  currMenu = new Hashtable();
		String key = "";

		/*
		 * This menus array is setup in the setupMenuArrays method.
		 */
		Hashtable h = null;
		if (this.menus != null) {
			for (int i=0; i < this.menus.size(); i++) {
				h = (Hashtable) this.menus.get(i);
				// The match ignores case, and every menu table must hold a menu_name entry. The
				// first match wins.
				if (((String) h.get("menu_name")).toUpperCase().equals(menuNameToFind.toUpperCase()) ) {
					currMenu = h;
					return currMenu;
					} // end if
			} // end for
		} // end if
		return new Hashtable();
	} // end method
	
	/*
	 * This method gets a Hashtable based on the "menuNameToFind" requested.
	 * this.commands is created in the method setupMenuArrays()
	 */
	
	public Hashtable getCommand(String menuNameToFind) {
		Hashtable currCommand = null;
		setLastCommand(menuNameToFind);
		Hashtable hCommand = null;
		if (commands != null) {
			for (int i=0; i < commands.size(); i++) { 
				hCommand = (Hashtable) commands.get(i);
				if (null != hCommand) {
					// Unlike getMenu, this match is exact and case-sensitive, and each command
					// table must hold command_menu. Returns an empty Hashtable, never null, when
					// nothing matches.
					if (hCommand.get("command_menu").equals(menuNameToFind)) {
						currCommand = hCommand;
						return currCommand;
					} // end if
				} // end if
			} // end for
		} // end if
		return new Hashtable();
	} // end method
	
	/*
	 * Setter and getter methods for this class .....
	 */
	public void setCommand_history(ArrayList l) { 
		this.commandHistory = l; 
	} // end method

	public ArrayList getCommand_history() {    
		return this.commandHistory; 
	} // end method
	
	public void setCommands(ArrayList commands) { 
		this.commands = commands; 
	} // end method
	
	public ArrayList getCommands() {
		return commands; 
	}// end method
	
	public void setMenus(ArrayList menus) {
		this.menus = menus;
	} // end method
	
	public ArrayList getMenus() {
		return menus;
	} // end method
  
	public void setLastCommand(String lastCommand) {
		this.lastCommand = lastCommand;
	} // end method
	
	public String getLastCommand() {
		return lastCommand; 
	} // end method
	
	public void setLastMenu(String lastMenu) { 
		this.lastMenu = lastMenu;
	} // end method
	
	public String getLastMenu() {
		return lastMenu; 
	} // end method
	
	public void setCurrentFile(File currentFile) {
		this.currentFile = currentFile;
	} // end method
	
	public File getCurrentFile() {
		return this.currentFile;
	} // end method
	
	public void setValidMenuFile(boolean validMenuFile) {
		this.validMenuFile = validMenuFile;
	}// end method
	
	public boolean isValidMenuFile() {
		return this.validMenuFile;
	} // end method
	
	public void setXmlFileErrors(String xmlFileErrors) {
		this.xmlFileErrors = xmlFileErrors;
	} // end method
	
	public String getXmlFileErrors() {
		return this.xmlFileErrors;
	} // end method
	
	/*
	 * Creates a String data based on values from Xml Document
	 * 
	 */
	public String getTreeXml() {
		StringBuffer sBuffer = new StringBuffer();
		String menuId;
		String menuTitle;
		String parentId;
		String menuText;
		
		int menu_counter = 0;
		Hashtable h = null;
		int hSize = 0;
		String menuNameText = null;
	 
		 /*
		  	 The generated items follow this layout:
			 <item id="1"><content><name>Main Menu</name></content></item>
			   <item id="2" parent_id="1">
			     <content><name>(S)ystem</name></content>
			   </item>

		  */
		MessageFormat mf = new MessageFormat("\"<item id=^{0}^>\"+\n\"  <content><name>{1}</name></content>\"+\n\"</item>\"+");
		// A caret stands in for the single quote because MessageFormat treats single quotes as
		// literal delimiters; the carets are turned into quotes at the end. Each item is emitted
		// as double-quoted pieces joined by "+".
		MessageFormat mf2 = new MessageFormat("\"  <item id=^{0}^ parent_id=^{1}^>\"+\n" +
				"\"    <content><name>{2}</name></content>\"+\n" +
				"\"  </item>\"+");

		String[] itemFormatted;
		String[] menuNameValue;
		String values;
		Enumeration e;
		String key;
		String nameValue;
		String itemRaw;
		String menuDefault;
		String menuDefaultText;
		for (int i = 0; i < this.menus.size(); i++) {
			h = (Hashtable) this.menus.get(i);
			hSize = h.size();
			e = h.keys();
			// Hashtable enumeration order is unspecified, so a menu's own item and its child items
			// come out in hash order rather than in XML order.
			while (e.hasMoreElements()) {
				key = (String) e.nextElement();
				if (key.equals("menu_name")) {
					parentId = (String) h.get(key);
					menuTitle = (String) h.get("menu_title");
					values = mf.format(new Object[] { parentId, menuTitle});
					sBuffer.append("\n" + values);
					menu_counter++;					
				} else {
					if (key.equals("menu_title")) {continue;} // do nothing
					if (key.equals("menu_help")) {continue;} // do nothing
					if (key.equals("menu_text")) {continue;} // do nothing
					if (key.equals("menu_default")) {continue;} // do nothing
					parentId = (String) h.get("menu_name");
					menuId = (String) h.get(key);
					// menuId is the whole raw value, while the split below requires a colon in it.
					// Example: key "S" with value "menu:System" gives id 'menu:System', part
					// "menu" and name "(S): System".
					itemRaw = (String) h.get(key);
					// todo: check to see if there is : to separate items
					itemFormatted = ((String) h.get(key)).split(":");
					
					/*
					 * The following if statement checks to see if the 
					 * menu item is a menu or a command.  
					 * TODO:  A better way to  handle this would be to see if 
					 * the key wrapping the value is 'menu' or 'command'
					 * 
					 * itemFormatted[0] will return 'menu' or 'command'
					 * itemFormatted[1] will return the corresponding Xml info
					 */

					nameValue = itemFormatted[1];
					itemRaw = itemFormatted[0].trim();
					nameValue = "(" + key + "): " + nameValue;
					values = mf2.format(new Object[] {menuId, parentId, nameValue});
					sBuffer.append("\n" + values);				
					if (itemRaw.equals("command")) { // if it is a command, let's get the commands
						String menuName = itemFormatted[1];
						Hashtable hTmp = getCommand(menuName);
					} // end if
				} // end inner if
			} // end while
		} // end for
		// The caret is escaped because it is a regex anchor in replaceAll.
		String menuReturn = sBuffer.toString().replaceAll("\\^", "\\'");
		
		return menuReturn;
	} // end method
	
	/*
	 * Creates a String data based on values from Xml Document
	 * 
	 */
	public String getMapData() {
		// Builds the same text as getTreeXml from this.menus, which must already be set up or the
		// loop throws a NullPointerException.
		StringBuffer sBuffer = new StringBuffer();
		String menuId;
		String menuTitle;
		String parentId;
		String menuText;
		
		int menu_counter = 0;
		Hashtable h = null;
		int hSize = 0;
		String menuNameText = null;
	 
		 /*
		  	 The generated items follow this layout:
			 <item id="1"><content><name>Main Menu</name></content></item>
			   <item id="2" parent_id="1">
			     <content><name>(S)ystem</name></content>
			   </item>

		  */
		MessageFormat mf = new MessageFormat("\"<item id=^{0}^>\"+\n\"  <content><name>{1}</name></content>\"+\n\"</item>\"+");
		MessageFormat mf2 = new MessageFormat("\"  <item id=^{0}^ parent_id=^{1}^>\"+\n" +
				"\"    <content><name>{2}</name></content>\"+\n" +
				"\"  </item>\"+");

		String[] itemFormatted;
		String[] menuNameValue;
		String values;
		Enumeration e;
		String key;
		String nameValue;
		String itemRaw;
		String menuDefault;
		String menuDefaultText;
		for (int i = 0; i < this.menus.size(); i++) {
			h = (Hashtable) this.menus.get(i);
			hSize = h.size();
			e = h.keys();
			while (e.hasMoreElements()) {
				key = (String) e.nextElement();
				if (key.equals("menu_name")) {
					parentId = (String) h.get(key);
					menuTitle = (String) h.get("menu_title");
					values = mf.format(new Object[] { parentId, menuTitle});
					sBuffer.append("\n" + values);
					menu_counter++;					
				} else {
					if (key.equals("menu_title")) {continue;} // do nothing
					if (key.equals("menu_help")) {continue;} // do nothing
					if (key.equals("menu_text")) {continue;} // do nothing
					if (key.equals("menu_default")) {continue;} // do nothing
					parentId = (String) h.get("menu_name");
					menuId = (String) h.get(key);
					// The same colon rule as in getTreeXml applies: a value such as "command:EBF
					// Analysis" splits into the kind and the name shown after "(key): ".
					itemRaw = (String) h.get(key);
					// todo: check to see if there is : to separate items
					itemFormatted = ((String) h.get(key)).split(":");
					
					/*
					 * The following if statement checks to see if the 
					 * menu item is a menu or a command.  
					 * TODO:  A better way to  handle this would be to see if 
					 * the key wrapping the value is 'menu' or 'command'
					 * 
					 * itemFormatted[0] will return 'menu' or 'command'
					 * itemFormatted[1] will return the corresponding Xml info
					 */

					nameValue = itemFormatted[1];
					itemRaw = itemFormatted[0].trim();
					nameValue = "(" + key + "): " + nameValue;
					values = mf2.format(new Object[] {menuId, parentId, nameValue});
					sBuffer.append("\n" + values);				
					if (itemRaw.equals("command")) { // if it is a command, let's get the commands
						String menuName = itemFormatted[1];
						Hashtable hTmp = getCommand(menuName);
					} // end if
				} // end inner if
			} // end while
		} // end for
		String menuReturn = sBuffer.toString().replaceAll("\\^", "\\'");
		
		return menuReturn;
	} // end method
	
	/*
	 * This method extracts the (n) #) menu (letter-numbers) and text from the CLI menu 
	 * command names.  We are building a <key> <value> Map result based on this method for the Menus. 
	 * E.g.:
	 *   (1) EBF and Patch Analysis
	 *   (2) Java and Jinitiator Analysis
	 *   (3) Oracle NET Configuration Analysis
	 *   (H)elp
	 * The returned map will have:
	 *   key=1   value=EBF and Patch Analysis
	 *   key=2   value=Java and Jinitiator Analysis
	 *   key=3   value=Oracle NET Configuration Analysis
	 *   ...     and so on.
	 */
	static public Map makeMenuMap(String menuPart) {
		// With neither "\n" nor "\r" in the text the whole text is read as a single line, such
		// as "(1) Run". A null menuPart throws, so a Menu built from a table without
		// menu_text fails.
		String[] lines = new String[] { menuPart };
		boolean isFoundNewLine = false;

		// Format menuPart based on newline characters of [\n]
		if (menuPart.indexOf("\n") >= 0) {
			isFoundNewLine = true;
			lines = menuPart.split("[\n]");
		} // end if

		// Format menuPart based on return characters [\r]
		if (!isFoundNewLine && menuPart.indexOf("\r") >= 0) {
			isFoundNewLine = true;
			lines = menuPart.split("[\r]");
		} // end if

		int totalNumMenu = 0;
		String menuKey = "";
		String menuValue = "";
		String menuLine = "";
		int posLeftPar = 0;
		int posRightPar = 0;
		Map menuMap = new LinkedHashMap();
		/*
		 * The following for loop will extract the menu items represented by (n)
		 * # and return a map containing the menu #, and description
		 */
		for (int line = 0; line < lines.length; line++) {
			menuLine = lines[line];
			// do not count the default Main, Exit, Quit, Help or Back
			if (menuLine.indexOf("(M)ain") >= 0 || menuLine.indexOf("(B)ack") >= 0 || menuLine.indexOf("(H)elp") >= 0
					|| menuLine.indexOf("(Q)uit") >= 0 || menuLine.indexOf("(E)xit") >= 0) {
				continue;
			} // end if // do not count the default

			posLeftPar = menuLine.indexOf("(");
			posRightPar = menuLine.indexOf(")");
			menuKey = "";
			// The key is the text between the first "(" and the first ")" and must be at least one
			// character long. Example: "(1) EBF and Patch Analysis" gives key "1" and value "EBF
			// and Patch Analysis". A repeated key keeps its first position but takes the later
			// value.
			if (posLeftPar >= 0 && posRightPar > posLeftPar + 1) {
				totalNumMenu++;
				menuKey = lines[line].substring(posLeftPar + 1, posRightPar);
				// The trim also removes a trailing "\r" when lines ended in "\r\n" and were split
				// on "\n".
				menuValue = lines[line].substring(posRightPar + 1).trim();
				menuMap.put(menuKey, menuValue);
			} // end if
		} // end for
		return menuMap;
	} // end method
	
	/*
	 * This method is designed to extract nonMenu inputs out of Xml Document
	 * Normally, the Menu_text tag in the Xml Document represents the menu, but this item
	 * is used to extract the non-menu text that should be sent to the client.
	 * Keys beginning with 'menu' (i.e.: menu_name) are ignored.
	 */
	static public Map getMenuMapping (Map value) {
		Map result = new LinkedHashMap();
		String key = "";
		String val = "";
		int i = 0;
		i = 0;
		i = value.size();
		for (Iterator iterator = value.keySet().iterator(); iterator.hasNext();) {
			key = (String) iterator.next();
			val = (String) value.get(key);
			// Every other key is copied, including non-numeric ones, so categoryToString may find
			// gaps in the numbering.
			if (key.startsWith("menu")) {
				continue;
			} // end if menu
			result.put(key, val);
		} // end for
		return result;
	} // end method
  
	/*
	 * This method returns a Map containing prompt and inputs
	 */
	public Map getCommandPrompts(Map commandHashtable) {
		String validateType = "";
		String trimBlankText = "";
		NodeList nodeList = null;
		   String inputValue = "";
		   String promptText = "";
		   String inputVar = "";
		   String inputDefault = "";
		   String valueValidation = "string";
		   String valueValidationMatch = "";
		   String valueRequired = "false";
		   
		   Map result = new LinkedHashMap();
		   Prompt objPrompt = this.createPromptObj();
		   Node resultNode = null;
		   int startCount = 1;
		   // The loop bound assumes four non-prompt entries in the table and stops before size -
		   // 4. Example: command_menu, command_type, command_title, command_descr, command_args
		   // plus two prompts gives size 7, so j runs 1 and 2. Missing prompt numbers are skipped
		   // by the null check below.
		   int hSize = commandHashtable.size() - 4;
		   int hashCounter = 0;
		   int totalPromptCounter = 0;
		   String commandTitle = (String) commandHashtable.get("command_menu");
		   for (int j=startCount; j < hSize; j++) {
				inputValue = (String) commandHashtable.get("command_prompt" + j);
				if (inputValue != null) {
					XMLElement ordersElement = (XMLElement) this.document.getDocumentElement();
					
					// get the element corresponding to our query
					try {
						// todo: The following breaks into the exception
						// need to verify this works under all scenarios.
						// There is a problem parsing if there is no quotes around the ../command_menu/text()
						String exprString = "/menus/commands/command/command_prompt" + j + "[../command_menu/text() = \"" + commandTitle + "\"]";
						// commandTitle is placed between double quotes in the XPath, so a
						// command_menu value must not itself contain a double quote. Every command
						// whose command_menu text equals the title contributes a node.
						nodeList = ordersElement.selectNodes(exprString, ordersElement);
					} catch (XSLException e) {
						setXmlFileErrors("Invalid prompt query for command_prompt" + j + ": " + commandTitle);
						continue;
						
					} // end try
					// When several nodes match, each one writes into the same Prompt, so the last
					// matching node's values win.
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						String tmpNode = nodeList.item(i).getNodeName();
						if (i == 0) {
							String firstNode = tmpNode;
						} // end if
						String values = "";
						if (nodeList.item(i).getChildNodes().item(0) != null) {
							if(nodeList.item(i).getChildNodes().item(0).getNodeValue() != null) {
								values = nodeList.item(i).getChildNodes().item(0).getNodeValue();
							} // end if
						} // end if
						// The bracket keeps "|" literal, since a bare "|" is regex alternation.
						// The text must hold at least "variable|prompt text". Example:
						// "prop_value|Enter the property value" gives variable prop_value, that
						// prompt text and an empty default; a third part becomes the default.
						String[] tmpArray = values.split("[|]");
						objPrompt.setInput_variable(tmpArray[0]);
						objPrompt.setPrompt_text(tmpArray.length > 1 ? tmpArray[1] : "");
						if (tmpArray.length == 3) {
							objPrompt.setInput_default(tmpArray[2]);
						} else {
							objPrompt.setInput_default("");
						} // end if
						   String nodeVal = "";
						   String attrName = "";
						   Node nodeAttr = null;
						   
						// read the validation attributes of the node
						NamedNodeMap attributes = nodeList.item(i).getAttributes();
						for (int k = 0; k < attributes.getLength(); k++) {
							nodeAttr = attributes.item(k);
							nodeVal = nodeAttr.getNodeValue();
							// The "string" fallback applies only when a type attribute is present
							// but empty. With no type attribute the Prompt keeps its initial empty
							// validation type.
							if ("type".equals(nodeAttr.getNodeName())) {
								if (nodeVal == null || nodeVal.length() < 1) {
									objPrompt.setValidation_type(valueValidation);
								} else {
									objPrompt.setValidation_type(nodeAttr.getNodeValue());
								} // end if
							} else if ("validation_match".equals(nodeAttr.getNodeName())) {
								if (nodeVal == null || nodeVal.length() < 1) {
									objPrompt.setValidation_match(valueValidationMatch);
								} else {
									objPrompt.setValidation_match(nodeAttr.getNodeValue());
								} // end if
							} else if ("required".equals(nodeAttr.getNodeName())) {
								// Only the exact text "true" marks the prompt required; any other
								// value, including "TRUE", clears it.
								if (nodeVal.equals("true")) {  
									objPrompt.setRequired(true);
								} else {
									objPrompt.setRequired(false);
								}
							} // end if
						} // end for k
					} // end for
					totalPromptCounter++;
					result.put("" + j, objPrompt);
					// A new Prompt is created after each put so that every numbered key keeps its
					// own object.
					objPrompt = this.createPromptObj();
				} // end if
			} //end for - j
		return result;
	} // end method

	/*
	 * This method will return the command menu name based on the command_menu and command_args 
	 * that is based on the command_menu provided to call this method.  Most of the time
	 * this will just return a one element array, instead of a what the name implies.
	 */
	public String[] getDiagnosticModules(String command_menu_title) {
		String[] diagModules = {""};

		if (null == command_menu_title || command_menu_title.length() < 1 ) {
			return diagModules;
		} // end if
		
		// No match yields an empty table, not null. Its Command then has null args, so {""} is
		// returned.
		Hashtable hCommand = this.getCommand(command_menu_title);
		if (hCommand == null) {
			return diagModules;
		} else {
			Command cmd = createCommandObj(hCommand);
			
			String commandType = cmd.getType();
			String args = cmd.getArgs();
			if (args == null) {
				return diagModules;
			} // end if
			
			// Example: args "BATCH: EBS,RAC,APPS,FMWKRCO" with type "System" gives {"EBS", "RAC",
			// "APPS", "FMWKRCO"}. Any other type or args keeps a single-element array holding the
			// command's menu.
			boolean isBatchSet = args.startsWith("BATCH:");
			/*
			 * normal output: args =   BATCH: EBS,RAC,APPS,FMWKRCO
			 * type               = System
			 */
			if(commandType.equals("System") && isBatchSet) {
				args = args.replaceAll("BATCH:", "");
				// All spaces are removed, so a module name with inner spaces is joined into one
				// word.
				args = args.replaceAll(" ", "");
				diagModules = args.split(",");
			} else {
				diagModules = new String[]{cmd.getMenu()};
			} // end inner-if
		} // end if
		
		return diagModules;
	} // end method
	
	/*
	 * The following method will get the Categories defined in the xml passed.
	 * A Categories Map will be made based on the "/menus/categories/* | /menus/categories/category/* "
	 * entries of the xml.
	 * Return will consist of keys=   1,2,3,.. etc.
	 *                  value=   the entry stored under that key
	 */
	public Map getCategoryKeys(String contentArea) {
		String xpathQuery = "/menus/categories/*|/menus/categories/category/*|/menus/categories/category//category/*";
		Map headerMap = new LinkedHashMap();
		boolean isValidCategoriesXml = true;
		this.categories = null;
		try {
			DaCliMenuUtil menuUtil = new DaCliMenuUtil();
			Document categoriesDocument = menuUtil.getDomDocumentFromStringXml(contentArea);
			// If parsing fails, this.categories stays null and an empty map is returned.
			this.categories = menuUtil.getAllElements(categoriesDocument, xpathQuery);
		} catch (NullPointerException npe) {
			isValidCategoriesXml = false;
		} catch (Exception e) {
			isValidCategoriesXml = false;
		}
		
		// Categories are read as keys "1", "2", ... and reading stops at the first missing number
		// or after key 149.
		int endCategories = 150;
		if (this.categories != null) {
			Map tmpHeader = this.categories;
			for (int i = 1; i < endCategories; i++) { 
				Object value = tmpHeader.get("" + i);
				if (value == null) {
					break;
				} else {
					headerMap.put("" + i, value);
				} // end if
			} // end inner loop
		} // end outer if
		return headerMap;
	} // end method
	
	public List getAllCategories(String contentArea) {
		String xpathQuery = "/menus/categories/*|/menus/categories/category/*|/menus/categories/category//category/*";
		List categoryList = new ArrayList();
		boolean isValidCategoriesXml = true;
		this.categories = null;
		try {
			DaCliMenuUtil menuUtil = new DaCliMenuUtil();
			Document categoriesDocument = menuUtil.getDomDocumentFromStringXml(contentArea);
			this.categories = menuUtil.getAllElements(categoriesDocument, xpathQuery);
		} catch (NullPointerException npe) {
			isValidCategoriesXml = false;
		} catch (Exception e) {
			isValidCategoriesXml = false;
		}
		
		// Reading stops at the first missing number or after key 49. Each entry is
		// "key|title|description", looked up as "<key>.title" and "<key>.description", and a
		// missing part appears as the text "null". Example: key "db" with title "Database" and no
		// description gives "db|Database|null".
		int endCategories = 50;
		if (this.categories != null) {
			Map tmpHeader = this.categories;
			for (int i = 1; i < endCategories; i++) { 
				String categoryKeyName = (String) tmpHeader.get("" + i);
				if (categoryKeyName == null) {
					break;
				} else {
					StringBuffer entryString = new StringBuffer();
					entryString.append(categoryKeyName);
					entryString.append("|");
					entryString.append(tmpHeader.get(categoryKeyName + ".title"));
					entryString.append("|");
					entryString.append(tmpHeader.get(categoryKeyName + ".description"));
					categoryList.add(entryString.toString());
				} // end if
			} // end inner loop
		} // end outer if
		return categoryList;
	} // end method
	
	/*
	 * getCategoryCommands(String contentArea, String catRequested): This method loads the xml
	 * passed with setupMenuXml(String) and returns the commands whose category_id
	 * contains the category requested ("all" returns every command).
	 */
	public List getCategoryCommands(String contentArea, String catRequested) {
		List commandList = new ArrayList();
		System.out.println("\n##### Matching Category_id: " + catRequested);
		// Reloading replaces this.document, this.menus and this.commands, so the object afterwards
		// reflects contentArea.
		if (!this.setupMenuXml(contentArea) || this.commands == null) {
			return commandList;
		} // end if
		Hashtable hcommand = new Hashtable();
		int displayInt = 0;
		for (int i = 0; i < this.commands.size(); i++) {
			hcommand = (Hashtable) this.commands.get(i);
			String categoryId = (String) hcommand.get("category_id");
			if (catRequested.equals("all")) {
				displayInt++;
				System.out.println(displayInt + "] " + hcommand.get("command_title") + 
						" ( " + hcommand.get("command_menu") + ")");
				commandList.add(hcommand);				
			} else if (categoryId != null && categoryId.indexOf(catRequested) > -1) {
				displayInt++;
				commandList.add(hcommand);
				System.out.println(displayInt + "] " + hcommand.get("command_title") + 
						" ( " + hcommand.get("command_menu") + ")");
			} // end if
		} // end inner-for
		return commandList;
	} // end method
	
	/*
	 * Menu Class 
	 * This class represents a menu read from the xml.
	 */
	public class Menu {
		/**
		 * Menu is an inner class and needs an enclosing DaCliMenuObj, which createMenuObj
		 * supplies.
		 */
		private String name = "";
		private String title = "";
		private String text = "";
		private Map categoryChoices = null;
		private Map categoryAction = null;
		private String help = "";

		private final DaCliMenuObj cliMenuObj = DaCliMenuObj.this;

		public Menu() {} // end constructor

		/**
		 * All values are cast to String, and menu_text must be present for makeMenuMap.
		 */
		public Menu(Hashtable hx) {
			this.name = (String) hx.get("menu_name");
			this.title = (String) hx.get("menu_title");
			this.text = (String) hx.get("menu_text");
			this.help = (String) hx.get("menu_help");
			// Map based on menuText
			this.categoryChoices = DaCliMenuObj.makeMenuMap(this.text);
			this.categoryAction = DaCliMenuObj.getMenuMapping(hx);
		} // end constructor

		public void setName(String name) {
			this.name = name;
		} // end method
		
		public String getName() {
			return this.name;
		} // end method
		
		public void setTitle(String title) {
			this.title = title;
		} // end method
		
		public String getTitle() {
			return this.title;
		} // end method

		public void setText(String text) {
			this.text = text;
		} // end method
		
		public String getText() {
			return this.text;
		} // end method

		public void setCategory_choices(Map category_choices) {
			this.categoryChoices = category_choices;
		} // end method
		
		public Map getCategory_choices() {
			return this.categoryChoices;
		} // end method

		public void setCategory_action(Map category_action) {
			this.categoryAction = category_action;
		} // end method
		
		public Map getCategory_action() {
			return this.categoryAction;
		} // end method

		/*
		 * getter and setter methods for menu_help data.
		 */
		public void setHelp(String helpMessage) {
			this.help = helpMessage;
		} // end method
		
		public String getHelp() {
			return this.help;
		} // end method

		public String categoryToString() {
			StringBuffer buff = new StringBuffer();
			String categoryCode;
			Map hcategory = this.categoryAction;
			buff.append("{");
			// Reads keys "1" to size from categoryAction. Non-numeric keys still count toward the
			// size, so some printed slots can read "null". Example: {"1"=a, "x"=b} prints "{1=a,
			// 2=null}".
			for (int x = 1; x <= hcategory.size(); x++) {
				categoryCode = (String) hcategory.get("" + x);
				buff.append(x + "=" + categoryCode);
				if (x < hcategory.size()) {
					buff.append(", ");
				} // end if
			} // end for
			buff.append("}");
			return buff.toString();
		} // end method

	} // end inner class Menu
  
	/*
	 * Command Class:  
	 * Used to define xml tag data command tag.
	 * A command item example in the xml below:
	 * 
	 * <command>  
		  <command_menu>EBF Analysis</command_menu>  
		  <command_type>DB</command_type>  
		  <command_title>Get EBF and Patch Analysis</command_title>  
		  <command_descr>  
		  This option fetches all the EBFs applied on 
		  the Oracle RDBMS ORACLE_HOME and checks the  
		  impact of the patches on the subject database.  
		  </command_descr>  
		  <command_prompt1 type="string" required="true">prop_value|Enter the property value</command_prompt1>
		  <command_args>NONE</command_args>
	  </command>
	 * 
	 */
	public class Command {
		private String menu = "";
		private String title = "";
		private String descr = "";
		private String type = "";
		private Map promptObj = null;
		private String args = "";

		private final DaCliMenuObj cliMenuObj = DaCliMenuObj.this;
		
		public Command() {} // end constructor

		/**
		 * Reading the prompts needs this.document loaded by a setup method whenever hx holds
		 * command_prompt entries.
		 */
		public Command(Hashtable hx) {
			this.menu = (String) hx.get("command_menu");
			this.title = (String) hx.get("command_title");
			this.descr = (String) hx.get("command_descr");
			this.type = (String) hx.get("command_type");
			this.args = (String) hx.get("command_args");
			Map prMap = cliMenuObj.getCommandPrompts(hx);
			this.setPromptObj(cliMenuObj.getCommandPrompts(hx));
		} // end constructor

		public void setMenu(String menu) {
			this.menu = menu;
		} // end method
		
		public String getMenu() {
			return this.menu;
		} // end method
		
		public void setTitle(String title) {
			this.title = title;
		} // end method
		
		public String getTitle() {
			return this.title;
		} // end method
		
		public void setDescr(String dscr) { 
			this.descr = dscr; 
		} // end method
		
		public String getDescr() {
			return this.descr; 
		} // end method

		/*
		 * This method returns up to three lines of the text passed,
		 * starting at the third line and stopping at the first
		 * blank line.
		 */
		public String getCertainLinesFromString(String lineInput) {
			String[] lines = new String[0];
			boolean isFoundNewLine = false;
			String tmpDescr = "";
			// Format menuPart based on newline characters of [\n]
			if (lineInput.indexOf("\n") >= 0) {
				isFoundNewLine = true;
				lines = lineInput.split("[\n]");
			} // end if

			// Format menuPart based on return characters [\r]
			if (!isFoundNewLine && lineInput.indexOf("\r") >= 0) {
				isFoundNewLine = true;
				lines = lineInput.split("[\r]");
			} // end if
			
			String menuLine = "";
			int totalNumLines = 0;
			// Skips the first two lines and reads indices 2 to 4, stopping early at a line made
			// only of spaces. A line holding only tabs still counts as text. Reading also stops
			// after the last line of the text.
			for (int line = 2; line < 5 && line < lines.length; line++) {
				menuLine = lines[line];
				if (menuLine.replaceAll(" ", "").length() < 1) {
					break;
				} // end if
				tmpDescr = tmpDescr + "\n" + menuLine;
			} // end for
			return tmpDescr.trim();
		} // end method
		
		public String getShortDescr() {
			String result = "";
			// Descriptions of up to 80 characters are returned whole.
			if (this.descr.length() > 80) {
				result = getCertainLinesFromString(this.descr);
			} else {
				result =  this.descr; 
			} // end if
			return result;
		} // end method
		
		public void setType(String typeValue) {
			this.type = typeValue; 
		} // end method
		
		public String getType() {
			return this.type; 
		} // end method
		
		public void setPromptObj(Map prObj) { 
			this.promptObj = prObj; 
		} // end method
	    
		public Map getPromptObj() { 
			return this.promptObj; 
		} // end method
		
		public void setArgs(String argsValue) {
			this.args = argsValue; 
		}  // end method
		
		public String getArgs() {
			return this.args;
		} // end method

		public String promptsToString() {
			StringBuffer buff = new StringBuffer();
			Prompt tmpPromptObj = cliMenuObj.new Prompt();
			Map cprompt = this.promptObj;
			Prompt tmpPrompt = null;
			for (Iterator it = cprompt.keySet().iterator(); it.hasNext();) {
				String i = (String) it.next();
				tmpPrompt = (Prompt) cprompt.get(i);
				buff.append("\n[command_prompt" + i + "] " + tmpPrompt.toString() + "");
			} // end for
			return buff.toString();
		} // end method

		public String toString() {
			StringBuffer buff = new StringBuffer();
			buff.append("[command_menu=" + this.menu + "], ");
			buff.append("[command_title=" + this.title + "], ");
			buff.append("\n[command_descr=" + this.descr + "], ");
			buff.append("\n[command_type=" + this.type + "], ");
			buff.append("\n[command_args=" + this.args + "]");

			buff.append("[Prompts=" + promptsToString() + "]");

			return buff.toString();
		} // end method

	} // end inner class Command
  
	/*
	 * Prompt Class: A prompt item in the xml looks like the following: 
	 * <command_prompt2>cert_password|Enter the new password for the certificate 
	 * file|deploym</command_prompt2> 
	 * <command_prompt3 type="string" required=""></command_prompt3> 
	 * <command_prompt4 type="string" required="true">bpel_db_host|Enter the hostname
	 *  where the BPEL Database resides</command_prompt4> 
	 * <command_prompt5 type="ipaddress" required="true">bpel_db_ip|Enter the IP 
	 * address of the server where BPEL Database resides</command_prompt5> 
	 * <command_prompt6 type="int" required="true">bpel_db_port|Enter the port of the 
	 * BPEL Database you want to diagnose (e.g. 1521)</command_prompt6>
	 * <command_prompt7 type="name" required="true">bpel_db_name|Enter the Oracle SID 
	 * of the BPEL Database</command_prompt7> 
	 * <command_prompt8 type="string" required="true" validation_match="^search value simple reg exp$">bpel_db_name|Enter the Oracle SID of the BPEL Database</command_prompt8> 
	 * 
	 */
	public class Prompt {
		/**
		 * The fields are filled by getCommandPrompts from a "variable|text|default" value and the
		 * type, validation_match and required attributes.
		 */
		private String inputVariable = "";
		private String promptText = "";
		private String inputDefault = "";
		private String validationType = "";
		private String validationMatch = "";
		private boolean required = false;
		private final DaCliMenuObj cliMenuObj = DaCliMenuObj.this;

		public void setInput_variable(String inputValue) {
			this.inputVariable = inputValue;
		} // end method

		public String getInput_variable() {
			return this.inputVariable;
		} // end method

		public void setPrompt_text(String promptMessage) {
			this.promptText = promptMessage;
		} // end method

		public String getPrompt_text() {
			return this.promptText;
		} // end method

		public void setInput_default(String defaultValue) {
			this.inputDefault = defaultValue;
		} // end method

		public String getInput_default() {
			return this.inputDefault;
		} // end method

		public void setValidation_type(String regExp) {
			this.validationType = regExp;
		} // end method

		public String getValidation_type() {
			return this.validationType;
		} // end method
		
		public void setValidation_match(String matchvalue) {
			this.validationMatch = matchvalue;
		} // end method

		public String getValidation_match() {
			return this.validationMatch;
		} // end method

		public void setRequired(boolean requireInput) {
			this.required = requireInput;
		} // end method

		public boolean isRequired() {
			return this.required;
		} // end method
     
		public String toString() {
			StringBuffer buff = new StringBuffer();
			StringBuffer catChoice = new StringBuffer();
			catChoice.append(" [input_variable=" + this.inputVariable + "], ");
			catChoice.append("[prompt_text=" + this.promptText + "], ");
			catChoice.append("[input_default=" + this.inputDefault + "], ");
			catChoice.append("[validation_type=" + this.validationType + "], ");
			catChoice.append("[validation_match=" + this.validationMatch + "], ");
			catChoice.append("[required=" + this.required + "]" + buff.toString());
			return catChoice.toString();
		} // end method

	} // end inner class Prompt

} // end class Definition
