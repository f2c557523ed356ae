/*
 * Runs the interactive and command-line front end. main parses options and starts one of these: a
 * free-form command prompt (runCli), a numbered list of menu files (runMenuOfMenus), a single menu
 * file (startMenu), a pattern search over menu commands (runCommandMenu), playback of a recorded
 * session, or a draft-SR, upload or download request. Menus and commands come from XML files
 * loaded into DaCliMenuObj. A chosen command hash goes through promptRequiredValues,
 * ExecutionEngine.tokenReplacements, a second promptRequiredValues on the tokenized menu object,
 * and then ExecutionEngine.runCommand. Shared state includes the inherited static
 * propertiesManager, whose UI type is switched between command_line, command_cli and batch, the
 * static PAGE_SIZE and separatorLine, and current_menu, which promptRequiredValues reads when no
 * tokenized menu is passed. ANSI colors are used only when isUnix is set; otherwise hash banners
 * and blank-line screen clearing are used.
 */
package oracle.sysman.da.cli;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.DaAdminUtils;
import oracle.sysman.da.common.DaRecordPlayer;
import oracle.sysman.da.common.DiagAssistMsgID;
import oracle.sysman.da.common.ExecutionEngine;
import oracle.sysman.da.common.Logger;
import oracle.sysman.da.model.DaCliMenuObj;
import oracle.sysman.da.model.PropertiesManager;
import oracle.sysman.da.model.PropertiesObj;
import oracle.sysman.da.security.DaWallet;
import oracle.sysman.da.utils.CollectionUtils;
import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.StringUtils;

/**
 * Several inherited members used here are static: propertiesManager (read from static main),
 * isUnix, PAGE_SIZE and WINDOWS_CLEAR_PAGE_SIZE. The constructor and setPAGE_SIZE assign some of
 * them, so all instances share those values.
 */
public class DaCli extends Constants {

    private static final Logger logger = Logger.getInstance(DaCli.class);
    
    //create a static String for oracle_home
    private static String oracle_home         = "";
    /**
     * Static flag set by -v; within this class only main reads it, to echo each parsed argument
     * and the menu path it starts.
     */
    private static boolean verbose             = false;

    /**
     * Set by spool on and cleared by spool off in runCli; the spool file path itself goes to
     * executionEngine separately.
     */
    private boolean spool_on = false;
    /**
     * Static banner printed under every menu title. The constructor reassigns it: on Unix it wraps
     * the blank line in yellow-on-blue, elsewhere it becomes a row of hash characters.
     */
    private static String separatorLine = "                                                                              ";
    /**
     * Session name=value store for the CLI set, get, show, save and load commands; entries are
     * kept exactly as storeSetting cut them, untrimmed.
     */
    Hashtable settings = new Hashtable();
    /**
     * Currently loaded menu. startMenu and the host and load menu CLI commands replace it, and
     * promptRequiredValues reads it when no tokenized menu object is supplied.
     */
    private DaCliMenuObj current_menu = null;
    /**
     * Name of the menu element opened first whenever a menu file is started.
     */
    private final String MAIN_MENU_NAME = "main";
    /**
     * Path of the loaded menu file, passed along to executionEngine.runCommand and SaveCliOutput.
     */
    private String current_menu_file = "";
    /**
     * Copied from runCli's local cliCounter, which is bumped before each host and tool command.
     */
    private int cli_unique_counter = 0;
    private ExecutionEngine executionEngine = null;
    /**
     * Shared helper for keyboard input (getInput, readPassword, getCliInput).
     */
    private DaAdminUtils adminUtils  = null;
    /**
     * Receives every command run from startMenu, for the history, play_recording and save_history
     * commands.
     */
    private DaRecordPlayer historyPlayer = null;
    /**
     * Receives commands only while recording is switched on by the record command.
     */
    private DaRecordPlayer recordPlayer = null;
    
   	/**
	 * Constructor
	 */
	public DaCli(){
		super();
        // propertiesManager is the inherited static field. Setting it here is what makes it usable
        // from static main, which builds its instance before doing anything else.
        propertiesManager = PropertiesManager.getInstance();
        executionEngine = new   ExecutionEngine();
        adminUtils  = new DaAdminUtils();
        historyPlayer = new  DaRecordPlayer();
        recordPlayer = new DaRecordPlayer();
        // oracle_home is static; main reads it to decide whether the ORACLE_HOME-dependent options
        // may run.
        DaCli.oracle_home = propertiesManager.getOracle_home();
        
        setupLogger(logger);
        
        // On Unix the separator is colored and the page size comes from DA.page_screen_lines,
        // falling back to the current PAGE_SIZE. Otherwise, DA.windows_clear_screen_lines may
        // override the clear-screen line count, and the page size falls back to WINDOWS_PAGE_SIZE.
        if(DaCli.isUnix) {
            DaCli.separatorLine = toYellowBlue(DaCli.separatorLine);
            this.setPAGE_SIZE(DaCli.PAGE_SIZE, "DA.page_screen_lines");
        }else {
            if ( propertiesManager.getProperty("DA.windows_clear_screen_lines") != null) {
                String windows_clear_screen_lines =propertiesManager.getProperty("DA.windows_clear_screen_lines");
                try {
                    // A non-numeric value such as "25x" is ignored, and the existing
                    // WINDOWS_CLEAR_PAGE_SIZE stays.
                    DaCli.WINDOWS_CLEAR_PAGE_SIZE = Integer.parseInt(windows_clear_screen_lines.trim());
                }catch (NumberFormatException ignored) {
                }
            }                
           this.setPAGE_SIZE(DaCli.WINDOWS_PAGE_SIZE,"DA.page_screen_lines");
           DaCli.separatorLine = "##############################################################################";
        }
	}// end dacli()
        
        public void setCli_unique_counter(int cli_unique_counter) {
            this.cli_unique_counter = cli_unique_counter;
        }
        
        public int getCli_unique_counter() {
            return cli_unique_counter;
        }
        
        public void setCurrent_menu_file(String menu_file) {
            this.current_menu_file = menu_file;
        }
        
        public String getCurrent_menu_file() {
            return current_menu_file;
        }
        
        /**
         * setPAGE_SIZE( int daDefault, String daPropertyName); 
         * will set the PAGE_SIZE setup for custom environments (daPropertyName) or put if back to DaHome Defaults
        *
        */
        public void setPAGE_SIZE(int daDefault, String daPropertyName) {
            // Example: " 30 " is trimmed and parsed to 30. "abc" throws NumberFormatException and
            // yields daDefault, as does any value StringUtils.notEmpty rejects.
            String daPropStringValue = propertiesManager.getProperty(daPropertyName);
            Debug("### setPAGE_SIZE daPropStringValue ="+daPropStringValue);
            if (StringUtils.notEmpty(daPropStringValue)) {
                try {
                  this.setPAGE_SIZE(Integer.parseInt(daPropStringValue.trim()));
                }catch (NumberFormatException ignored) {
                    this.setPAGE_SIZE(daDefault);
                }
            }else {
                this.setPAGE_SIZE(daDefault);
            }
        
        }
        
        /**
         * setPAGE_SIZE( int daDefault); 
         * will set the PAGE_SIZE default for custom environments to this number
        *
        */
        public void setPAGE_SIZE(int daDefault) {
            // PAGE_SIZE is static, so this changes the prompt interval of viewOutput for every
            // instance.
            DaCli.PAGE_SIZE = daDefault;
        }
        
        public int getPAGE_SIZE() {
            return DaCli.PAGE_SIZE ;
        }        
        
	/**
	 * setVerbose
	 */
	public static void setVerbose( boolean in_verbose) {
		DaCli.verbose = in_verbose;
	}
	
	/**
	 * isVerbose
	 */
	public static boolean isVerbose() {
		return DaCli.verbose;
	}
	
	/**
	 * get Debug
	 */
	public String getDEBUG() {
		return (this.DEBUG);
	}
	
        public void setSpool_on(boolean spool_on) {
                this.spool_on = spool_on;
        }
        public boolean isSpool_on() {
                return this.spool_on;
        }
	
	/**
	 * Debug lines go straight to standard output, not to logger, and only when the inherited DEBUG
	 * value is exactly "on", matched case-sensitively.
	 */
	public void Debug(String str){
                //For now while using the CLI, still print to screen
	   if( (this.getDEBUG()).equals("on") ){
		   	    System.out.println("DEBUG> " + str);
		}
	}		
        
        
	/**
	 * help- start print a usage message
	 */
	public static void help() {
	  // Static usage text. main prints it for -h, -? or -help, and again with a warning when no
	  // runnable option combination was given.
	  System.out.println(
	    "Diagnostic Assistance Collector \n" + 
		"\nUsage: java -DORACLE_HOME=path DaCli [-?|-h|-v] \n" +
	    "         -start_menus  \n" + 
		"         -mos_menus mos_note_number - download and run mos att. note\n" + 
                "         -menu starting_menu.xml  \n" + 
                "         -play recorded.xml  \n" + 
                "         -run rda  \n" + 
                " Other Non-required Options: \n" +
                "         -?|-help - this programs help\n" + 
		"         -v - verbose mode shows more details\n" +
		"\nExamples:\n"+
                "  java DaCli -menu starting_menu.xml \n" + 
		"  java DaCli -mos_menus 1179138.1 \n" + 
		"  java DaCli -help"
	    );
	}
	
	
	/**
	 * help- start print a dacli command usage
	 */
	public void clihelp(String cmd) {
            // The screen is cleared first, so the listing starts at the top on Unix or after a
            // block of blank lines elsewhere.
            this.clearScreen();        
	  System.out.println(
	    "Diagnostic Assistance Collector \n" + 
		"\ndacli> help {additional args} \n" +
		"      Initial Commands:  \n"+ 
		"        start menu starting_menu.xml  \n" + 
		"        spool on - starts capturing all output \n" + 
                "        spool file - writes output to file  \n" + 
		"        host cmd - runs os command cmd \n" + 
		"      Collection Tools:   \n"+ 
		"        rda command  [help|details{optional}] \n" + 
		"        adr {option} \n" + 
                "        ocm {option} \n" + 
                "        file {option} \n" + 
		"      Settings: set|set|save  name=value pairs\n"+ 
		"        set ORACLE_HOME=/u1x/path\n"+ 
		"        set ADR_BASE=/u1x/path\n"+ 
		"        set RDA_HOME=/u1x/path - defaults $ORACLE_HOME/rda \n"+ 
		"        set RDA_BASE=/u1x/path - defaults $ORACLE_HOME/rda/da\n"+ 
		"        get ORACLE_HOME - shows current value\n"+ 
		"        get spool - shows current spool value\n"+ 
		"        show settings - shows all the current settings\n"+ 
		"        save settings {properties.file} - defaults session.properties \n" +
                "        load settings {properties.file} \n" + 
		"\nExamples:\n"+ 
		"        set ORACLE_HOME=D:\\oraclexe\\product\\"
	    );
	}
	
	
  /**
   * showMenu(Hashtable menu, String menuname)
   * takes the menu and prints the pretty bits to screen
   */
  public void showMenu( Hashtable menu, String menuname){
  	   String extra_items = "";
       Date now = new Date();
       SimpleDateFormat simpDate;
	    simpDate = new SimpleDateFormat("MM-dd HH:mm:ss");
	   String timestamp = simpDate.format(now);
      // menu_text is the body printed under the title. A missing value, or the literal text
      // "null", prints a problem notice and returns before the screen is cleared.
      String str = (String)menu.get("menu_text");
	  String str_title = (String)menu.get("menu_title");
	  int menu_title_len = str_title.length();
	  // Centers the title in a 60-column header. A 20-character title gives (60-20)/2 = 20, and a
	  // 21-character one 19 by integer division; that width is handed to padWith for the text
	  // placed on both sides.
	  int header_len = (60-menu_title_len)/2;
      String menu_title = this.executionEngine.padWith("",header_len);
      
      if( str == null  || "null".equals(str) ) {
          System.out.println("        "+str_title+"        "+timestamp);
          System.out.println(DaCli.separatorLine);
          System.out.println(" MENU PROBLEM: no data found for this menu xml found.");
          System.out.println(DaCli.separatorLine);
          return;      
      } 
      
      this.clearScreen();        
      // The title is colored only after its length was measured, so the escape sequences do not
      // disturb the centering.
      if (DaCli.isUnix) {
        str_title = this.toYellowBlue(" "+str_title+" "); 
      }
	  
      System.out.println(menu_title+str_title+menu_title+timestamp); 
      System.out.println(DaCli.separatorLine);
      // unixMenu highlights the (n) option keys in the body; other platforms print the text as is.
      if(DaCli.isUnix) {
         System.out.println(""+this.unixMenu(str));
      }else {
          System.out.println(""+str);
      }
      //need to find out diskspace
      String diskspaceinfo = "";
      int disk_usage_permegs = 0;
      // With update_disk_usage set to "true", the boolean overload getDaOutputDiskUsage(true) is
      // called on every redraw; any other value uses the no-argument form.
      String updateDiskUsage = propertiesManager.getProperty("update_disk_usage");
      Hashtable hash_disk = null;
      if ("true".equals(updateDiskUsage)) {
          hash_disk = propertiesManager.getDaOutputDiskUsage(true);
      }else {
          hash_disk = propertiesManager.getDaOutputDiskUsage();
      }
      
      if (DaCli.isUnix) {
         // Unix footer: padded to width 78 before coloring, so the colored background also covers
         // the padding.
         diskspaceinfo = "             [ DA Output Usage: "+hash_disk.get("DA_OUTPUT_DIR_BYTES_USED")+", Free: "+hash_disk.get("DA_OUTPUT_FREE_SPACE")+", %Disk Used: "+ hash_disk.get("DA_PERCENT_USED_SPACE")+" ]"; 
         diskspaceinfo = this.executionEngine.padWith(diskspaceinfo, 78);
         diskspaceinfo = this.toYellowBlue(diskspaceinfo);
      }else {
         diskspaceinfo = "DA Output Usage: "+hash_disk.get("DA_OUTPUT_DIR_BYTES_USED")+", Free: "+hash_disk.get("DA_OUTPUT_FREE_SPACE"); 
         // Windows footer: usage_len is measured before the prefix is added. The substring takes
         // 62-usage_len characters of the literal that begins with " ] ", so a 40-character usage
         // text gets " ] " plus 19 hashes. menuOfMenus reaches the same result another way.
         int usage_len = diskspaceinfo.length();
         diskspaceinfo = "############# [ "+diskspaceinfo;
         diskspaceinfo = diskspaceinfo+" ] #######################################################################".substring(0,(64-usage_len-2)); 
      }
      System.out.println(diskspaceinfo); 
  }//end showMenu  
 
  public StringBuffer menuOfMenus( Map menulist ){
       // Builds, but does not print, the top-level menu text; runMenuOfMenus prints it after
       // clearing the screen.
       StringBuffer sb = new StringBuffer();
       String title = "Diagnostic Assistant Target Menus";
       String extra_items = "";
       Object key = "";
       String menu_item = "";
       int menuCount = 0;
       Date now = new Date();
       SimpleDateFormat simpDate;
	   simpDate = new SimpleDateFormat("MM-dd HH:mm:ss");
	   String timestamp = simpDate.format(now);
	   int menu_title_len = title.length();
	   // The title is 33 characters, so header_len is (60-33)/2 = 13.
	   int header_len = (60-menu_title_len)/2;
           String menu_title = this.executionEngine.padWith("",header_len);
           
           // A null map prints the problem notice directly and returns an empty buffer, so the
           // caller's own print adds only a blank line.
           if( menulist == null  ) {
               System.out.println("        "+title+"        "+timestamp);
               System.out.println(DaCli.separatorLine);
               System.out.println(" MENU PROBLEM: no data found for this menu xml found.");
               System.out.println(DaCli.separatorLine);
               return sb;  //blank
           }
           
           if (DaCli.isUnix) {
    	      title = this.toYellowBlue(" "+title+" "); 
           }
           sb.append(menu_title+title+menu_title+timestamp+"\n");
           sb.append(DaCli.separatorLine+"\n\n");
	       // Entries are numbered from 1 in the map's iteration order. runMenuOfMenus turns a
	       // typed number back into a menu path by counting the keys of a getActiveMenuList map in
	       // the same way, so both rely on that map keeping a stable order.
	       Iterator keys = menulist.keySet().iterator();
	       while( keys.hasNext() )
	       {
	           menu_item = "";
	           menuCount++;
               key = keys.next();
	           Object value = menulist.get(key);
               if (DaCli.isUnix) {
                  menu_item = this.unixMenu("   ("+menuCount+") "+value+"\n");
	              }else {
	                 menu_item = "   ("+menuCount+") "+value+"\n";
	              }
               
               sb.append(menu_item);
	       }
	       
	       // The H and Q keys shown here are handled by runMenuOfMenus; unixMenu highlights them
	       // like the numbered items.
	       menu_item = "\n   (H)elp    (Q)uit\n";
               if (DaCli.isUnix) {
                    sb.append(""+this.unixMenu(menu_item)+"\n");
	          }else {
                      sb.append(menu_item+"\n");
	          }
	        
	       String diskspaceinfo = "";
               int disk_usage_permegs = 0;
               String updateDiskUsage = propertiesManager.getProperty("update_disk_usage");
               Hashtable hash_disk = null;
               if ("true".equals(updateDiskUsage)) {
                    hash_disk = propertiesManager.getDaOutputDiskUsage(true);
               }else {
                    hash_disk = propertiesManager.getDaOutputDiskUsage();
               }
      
               if (DaCli.isUnix) {
                    diskspaceinfo = "             [ DA Output Usage: "+hash_disk.get("DA_OUTPUT_DIR_BYTES_USED")+", Free: "+hash_disk.get("DA_OUTPUT_FREE_SPACE")+", %Disk Used: "+ hash_disk.get("DA_PERCENT_USED_SPACE")+" ]"; 
                    diskspaceinfo = this.executionEngine.padWith(diskspaceinfo, 78);
                    diskspaceinfo = this.toYellowBlue(diskspaceinfo);
               }else {
                    diskspaceinfo = "DA Output Usage: "+hash_disk.get("DA_OUTPUT_DIR_BYTES_USED")+", Free: "+hash_disk.get("DA_OUTPUT_FREE_SPACE"); 
                    int usage_len = diskspaceinfo.length();
                    // Same trim as in showMenu: " ] " is appended to the text first, then
                    // 59-usage_len hashes follow, e.g. 19 hashes for a 40-character usage text.
                    diskspaceinfo = "############# [ "+diskspaceinfo+" ] ";
                    diskspaceinfo = diskspaceinfo+"#######################################################################".substring(0,(64-usage_len-5));
                    } 
               sb.append(diskspaceinfo+"\n");
	   
	  return sb;
  }//end ofMenuOfmenus  
  
	
	/**
	 * blanklines
	 */
	public static void blankLines(int page_size) {
		// Each println("\n") emits two line breaks, so a page_size of 25 prints 50 empty lines;
		// clearScreen relies on this on non-Unix platforms.
		for (int i = 0; i < page_size; i++) {
			System.out.println("\n");
		}
	}	
	
      /** clearScreen()
         This will clear the screen on windows or unix
      */
      public void clearScreen() {
          if (DaCli.isUnix) {  
             // ANSI erase-display (2J) followed by cursor-home (H).
             System.out.print("\033[2J\033[H");
          }else {
             blankLines(DaCli.WINDOWS_CLEAR_PAGE_SIZE);
          }//if(DaCli.isUnix) 
      }//end clearScreen()   
      
	/**
	 * viewOutput( content )
	 */
	public void viewOutput( String content, String string_limit){
	      int i = 0;
	      String prompt = "";

	      int page_size = 0;
              boolean is_string_limit = false;
              boolean in_command_mode = false;
	      String find_string = "";
              
              // Paging through adminUtils prompts happens only in command_line or command_cli
              // mode, and only when content has more lines than PAGE_SIZE; otherwise content is
              // printed in one go. A non-empty string_limit prints only lines containing it.
              String[] arr_content = OsUtils.linesToArray(content);
              page_size = arr_content.length;
	      prompt = "\n (N)ext Page (P)rev Page (F)ind (S)ave (Q)uit [N] ";

	      
              if (string_limit != null && string_limit.length()>0) {
  	         is_string_limit = true;
               }
	      
              // startMenu sets command_line and runCli sets command_cli, so paging is active in
              // both interactive front ends but not in batch playback.
              if( ("command_line").equals(propertiesManager.getUI_TYPE()) || ("command_cli").equals(propertiesManager.getUI_TYPE()) ) {
	         in_command_mode = true;
               }
	      
               if ( page_size > DaCli.PAGE_SIZE  && in_command_mode) {
  	         
                 if( DaCli.isUnix ) {
                   prompt = this.unixMenu(prompt);
                       }
		      for( i = 0; i < page_size; i++){
                   try {
                                    Debug("LINE["+i+"] "+arr_content[i]);
                         if ( is_string_limit) {
                            if (arr_content[i].indexOf(string_limit) >= 0) {
                          	  System.out.println(""+arr_content[i]);    
                               }
		         }else  {
                              System.out.println(""+arr_content[i]);    
		         }//if ( is_string_limit) {
		      // The prompt appears after the line at each nonzero multiple of PAGE_SIZE. With
		      // PAGE_SIZE 20, the first stop follows indexes 0 through 20, that is 21 lines.
		      // Counting uses the unfiltered index, so with a string_limit fewer lines may show
		      // between stops.
		      if( (i % PAGE_SIZE == 0) && i > 0 ){
                   String line = adminUtils.getInput(prompt);
			          // Q ends paging, and the remaining lines are not printed.
			          if( line.toLowerCase().equals("q") ) {
				        break;
			           }
			           if( (line.toLowerCase().equals("p")) && ( i > (i-( 2 * PAGE_SIZE )) ) ) {
		   	 	         // P moves the index back two pages, and the loop increment then moves one
		   	 	         // line past that. Landing inside the first page sets it to -1, so at index
		   	 	         // 40 with PAGE_SIZE 20 the view restarts at index 0, and at 60 at index 21.
		   	 	         i = i-( 2 * PAGE_SIZE );
				         if ( i < PAGE_SIZE ) {
					        i = -1;
				            }
			  }

			  // S writes the whole content, not only the shown page, to the path typed, defaulting
			  // to spool/save.out under the output directory; paging then continues.
			  if( line.toLowerCase().equals("s") ) {
						String input = "";
                                                input = adminUtils.getInput("Save file to: ", propertiesManager.getOutputDirectory()+File.separator+"spool"+File.separator+"save.out");
						OsUtils.writeFile( input, content);
						System.out.println("  ... Saved file to: "+ input);
					}

			  // F stops this pass. The check after the loop then calls viewOutput again with the
			  // entered text as the filter; an empty entry just ends the viewer.
			  if( line.toLowerCase().equals("f") ) {
			         find_string = adminUtils.getInput("\nEnter a word/string to limit output lines to: "); 
		       	         break;
			  }
		      }//end if
		}catch( ArrayIndexOutOfBoundsException e0 ){
		      // A bad index or any other failure is logged, and the loop moves on to the next line
		      // instead of ending the viewer.
		      logger.error(DiagAssistMsgID.ERROR, new Object[]{ "Error: viewer, array out of bounds:  Exception: " + e0.toString() });
	            }catch (Exception e) {
                      logger.error(DiagAssistMsgID.ERROR, new Object[]{ "Error: viewer, unknown exception:  Exception: " + e.toString() });
	            }
		   }//end for

	        // The recursive call re-reads the full content, so paging restarts from the first
	        // matching line.
	        if ( find_string.length() > 0) {
		     viewOutput(content, find_string ); 
		       }
		       
		}else {
	           System.out.println(content);
		}
                
	}//end viewOutput 
        
        public static String toBold(String content) {
            // Each to* helper wraps content in an ANSI SGR start sequence and the reset ESC[0m,
            // built here from (char) 27; code 1 is bold.
            String bold="\033[1m";
            String reset= (char) 27+"[0m";           
            return bold+content+reset;
        }
        
        public static String toUnderline(String content) {
            // SGR 4 is underline.
            String underline_on="\033[4m";
            String reset= (char) 27+"[0m";
            return underline_on+content+reset;
        }
        
        public static String toGrey(String content) {
            String grey_on="\033[5m";
            String reset= (char) 27+"[0m";
            
            return grey_on+content+reset;
        }
        
        public static String toInverse(String content) {
            // SGR 7 swaps foreground and background; used for the help headers.
            String reverse_on="\033[7m";
            String reset= (char) 27+"[0m";
            return reverse_on+content+reset;
        }
        
        public static String toYellowBlue(String content) {
           // 1;33;44 selects bold yellow text on a blue background, used for titles, the separator
           // and the disk usage footer.
           String yellowblue="\033[1;33;44m";
           String reset= (char) 27+"[0m";         //reset
           return yellowblue+content+reset;
        }

        public static String toError(String content ){
           // 1;31;44 is bold red on blue.
           String error="\033[1;31;44m";
           String reset= (char) 27+"[0m";
           return error+content+reset;
       }
       
        public static String toMenuKey(String content ){
           // 1;4;33;44 is bold underlined yellow on blue, applied by unixMenu to option keys.
           String menukey="\033[1;4;33;44m";
           String reset= (char) 27+"[0m";
           return menukey+content+reset;
       }
    
  
  /*
   * getMenuDefaultValue
   * requires: menu_default value and default_menu
   **/

  public static String getMenuDefaultValue(String value, String default_menu) {
      // A colon must sit at index 2 or later, and splitting on colons must give exactly three
      // parts, for the first part to replace default_menu. Example: "sub:2:x" gives "sub". "a:b:c"
      // (colon at index 1) and "sub:2" (two parts) both return default_menu unchanged, as does
      // null.
      if (value != null && value.indexOf(":") > 1)  {
          String[] menu_nums = null;
          menu_nums = OsUtils.SplitData( value, "[:]");
      
          if (menu_nums.length == 3) {
              default_menu = menu_nums[0];  
          }
      }
      return default_menu;
  }
  /**
   * Builds the list of readable menu files shown in the menu of menus.
   * @return map of menu file path to menu description
   */
    public Map getActiveMenuList(){
		String menu_path;
                Map menusList = null;
                // Each target name maps both to a menus/<name>.xml file and to a <name>.xml key in
                // target_menus.ini.
                ArrayList targetsList = propertiesManager.getTargetsList();
                //Added flags for turning on/off 
                boolean exadata_menu = propertiesManager.isExaData();
                boolean exalogic_menu = propertiesManager.isExaLogic();
                boolean analytics_menu = propertiesManager.isHyperionSystem();
                // using_targets is only reported in the debug output.
                boolean using_targets = targetsList.size()>0;
                if ( this.DEBUG.equals("on") ){  //DEBUG-START
                    System.out.println("startMenuOfMenus: ");
                    System.out.println("    exadata_menu: "+exadata_menu);
                    System.out.println("   exalogic_menu: "+exalogic_menu);
                    System.out.println("     OCM Targets: "+using_targets);
                    System.out.println("Based On OCM Targets: "+using_targets+" SIZE: "+targetsList.size());
                }
                // target_menus.ini is read into a map from menu file name to description. This
                // file and every menu path checked below are relative to the working directory.
                menusList = OsUtils.readFileLinesToMap("config"+File.separator+"target_menus.ini");   //ALL
                String menuInfo = "";
                // LinkedHashMap keeps insertion order, which is the order menuOfMenus numbers
                // entries. Putting an existing key again replaces its description but keeps its
                // original position.
                Map active_menu_list = new LinkedHashMap();
                int target_found = 0;
	        for (int j = 0; j < targetsList.size(); j++) {
                    File menu_file = null;
                   menu_path = "menus"+File.separator+targetsList.get(j)+".xml";
                   menu_file = new File(menu_path);
                   menuInfo = (String)menusList.get(targetsList.get(j)+".xml");
                   // A target is listed only when its menu file is readable and target_menus.ini
                   // has a description for it.
                   if (menu_file.canRead() && menuInfo != null) {
                      target_found++;
                      //LAST ADD WINS
                      active_menu_list.put(menu_path,menusList.get(targetsList.get(j)+".xml"));
                      Debug("CHECKING: menu_path readable: "+menu_path+ " for text: "+menusList.get(targetsList.get(j)+".xml"));
                    }
                }  //end for j

                menu_path = "menus"+File.separator+"host.xml";
                Debug("Checking null from menusList.get( "+menu_path);
                File menu_file = new File(menu_path);                   
                // host.xml is added whenever it is readable and not already listed by the target
                // loop, whatever the targets are.
                if (active_menu_list.get(menu_path) == null && menu_file.canRead() ) {
                    active_menu_list.put(menu_path,menusList.get("host.xml"));
                    Debug("DaCli: NULL, hard coding ... menus\\host.xml value: "+menusList.get("host.xml"));
                 }
                 
                 
                 menu_path = "menus"+File.separator+"oracle_database.xml";
                 menu_file = new File(menu_path);
                 // The database menu is offered only when the product family is PF_DATABASE.
                 if (active_menu_list.get(menu_path) == null && menu_file.canRead()  
                         && ((propertiesManager.getProductFamily()) == PF_DATABASE)) {
                     active_menu_list.put(menu_path,menusList.get("oracle_database.xml"));
                     Debug("DaCli: NULL, ADDING menus\\oracle_database.xml value: "+menusList.get("oracle_database.xml"));
                 }// if
                 
                 menu_path = "menus"+File.separator+"weblogic_j2eeserver.xml";
                 menu_file = new File(menu_path);
                 // The application server menu needs PF_APPLICATION_SERVER. The analytics menu is
                 // checked only inside this branch, so it needs that family as well as the
                 // analytics_menu flag.
                 if (active_menu_list.get(menu_path) == null && menu_file.canRead()  
                         && ((propertiesManager.getProductFamily()) == PF_APPLICATION_SERVER)) {
                     active_menu_list.put(menu_path,menusList.get("weblogic_j2eeserver.xml"));
                     Debug("DaCli: NULL, ADDING menus\\weblogic_j2eeserver.xml value: "+menusList.get("weblogic_j2eeserver.xml"));
                     menu_path = "menus"+File.separator+"oracle_analytics.xml";
                     menu_file = new File(menu_path);
                     if (active_menu_list.get(menu_path) == null && menu_file.canRead() && analytics_menu) {
                         active_menu_list.put(menu_path,menusList.get("oracle_analytics.xml"));
                         Debug("DaCli: NULL, ADDING menus\\oracle_analytics.xml value: "+menusList.get("oracle_analytics.xml"));
                     }// if
                  }// if

                String custom_menu_file = "config"+File.separator+"custom_menus.ini";
                Map customMenusList = OsUtils.readFileLinesToMap(custom_menu_file);
                int menulistsize = 0;
                if ( customMenusList != null ) {
                   int mapsize = customMenusList.size();
                   Set menuKeys = customMenusList.keySet();    
                   String nextKey = "";
                   String menuValue = "";
                   File menu_key_file, menuPathFile;
                   mapsize= customMenusList.size();
                   Iterator keys = menuKeys.iterator();
                   while (keys.hasNext()) {
       	              nextKey = (String)keys.next();
                      menuValue = (String)customMenusList.get(nextKey);
                      // Each custom_menus.ini key is tried first as a file name under menus, then
                      // as a path taken as is. The first readable regular file is stored under the
                      // path that worked, with the ini value as its description.
                      menu_path = "menus"+File.separator+nextKey;
                      menuPathFile = new File(menu_path);
                      // a key may also be a path outside the menus directory
                      menu_key_file = new File(nextKey);

                   if (menuPathFile.canRead() && menuPathFile.isFile() ) {
                         active_menu_list.put(menu_path,menuValue);
                         menulistsize++;
                      }else if (menu_key_file.canRead() && menu_key_file.isFile() ) {
                           active_menu_list.put(nextKey,menuValue);
                           menulistsize++;
                      }
                   }//end while
                    
                }else {
                  // When readFileLinesToMap returns null, this is only logged; the list still
                  // holds the menus found above.
                  logger.info(DiagAssistMsgID.INFO, new Object[]{"hash "+menulistsize+", no data added from: "+custom_menu_file});
		}
                // These menus are appended last using forward-slash paths, so they follow every
                // other entry unless an earlier entry used the very same key string.
                if(exadata_menu && new File("menus/exadata.xml").canRead()){
                    active_menu_list.put("menus/exadata.xml",menusList.get("exadata.xml"));         
                }              
                if(exalogic_menu && new File("menus/exalogic.xml").canRead()){
                    active_menu_list.put("menus/exalogic.xml",menusList.get("exalogic.xml"));                    
                }
                if(new File("menus/core_admin.xml").canRead()){
                      active_menu_list.put("menus/core_admin.xml",menusList.get("core_admin.xml"));                    
                }  
                if(new File("menus/core_other.xml").canRead()){
                      active_menu_list.put("menus/core_other.xml",menusList.get("core_other.xml"));                    
                }                                                             
                
		return active_menu_list;
	}


   private void runMenuOfMenus(String dynamic) {
	String key="";
        
	String selection = "";
	StringBuffer info = null;
	// This map is built once and used to translate numbers, while the display is rebuilt from a
	// fresh getActiveMenuList call on each pass.
	Map active_menu_list = this.getActiveMenuList();

	do {
	     int option = 0;
             info = this.menuOfMenus(this.getActiveMenuList());
 	     this.clearScreen();
	     System.out.println(""+info.toString());
             key = adminUtils.getInput("Make Selection ");
             // Anything that is not an integer, including H and Q, is logged as invalid input and
             // treated as option 0.
             try {
                 option = Integer.parseInt(key);
             }catch (NumberFormatException ne) {              
             option = 0;
             logger.error(DiagAssistMsgID.ERROR, new Object[]{  "Invalid input received: "+key+" = "+ne.toString() });
             }  
               
             // The number is matched against 1-based key positions. A number beyond the last entry
             // leaves selection at its previous value, which is empty on the first pass. After
             // startMenu returns, the loop redraws this menu.
             if (option > 0 ) {
                 Iterator keys = active_menu_list.keySet().iterator();
                 int key_counter=0;
                 String tmp_xml_name= "";
                 while( keys.hasNext() ){
                   key_counter++;
                   tmp_xml_name = (String)keys.next();
                   active_menu_list.get(tmp_xml_name);

                   if ( option == key_counter ) {
                        selection = tmp_xml_name;
                   }
                 }//end keys
                 //start at the 'main' menu by default
                 this.startMenu(selection, this.MAIN_MENU_NAME);
             }else  if (key.toUpperCase().startsWith("H") ) {
                 // Help text comes from menus/main_menu_help.txt. The reply to the continue prompt
                 // becomes the new key, so typing q there ends the loop.
                 String str = OsUtils.readFile("menus"+File.separator+"main_menu_help.txt");
                 String header = "########################## HELP ########################";
                 if (isUnix) {
                     header = this.toInverse(header.replaceAll("#"," "));
                 } 
                 System.out.println(header+"\n"+str);
                 key = adminUtils.getInput("Please hit return to continue ");
             }                 
	}while( isQuitCommand(key) != true );

        // Quitting ends the whole process with exit status 1 instead of returning to main.
        if( isQuitCommand(key) == true ){
            System.exit(1);
        }
   }//end method runMenuOfMenus
		
   boolean isQuitCommand(String key) {
       boolean true_quit = false;
       // Case-insensitive match on exactly q, quit, e or exit; anything else, including "quit "
       // with a trailing space, is not a quit.
       if ( key.toLowerCase().equals("q") ||  key.toLowerCase().equals("quit") ) {
          true_quit = true;
       }else {
           if ( key.toLowerCase().equals("e") ||  key.toLowerCase().equals("exit") ) {
               true_quit = true;
           }
       }
       return true_quit;
   }
        
        /**
         * createDraftSr
         * @return creates a draft sr with defaults, if args creates sr specific to problem
        
         */
    private StringBuffer createDraftSr(String description){
	// Builds a one-off command hash with the keys menu XML commands carry, so it goes through the
	// same required-value prompts and token replacement as menu commands.
	Hashtable tmpHash = new Hashtable();
	
	tmpHash.put("command_menu", "sys_670" );   //Menu description
	tmpHash.put("command_title", "Create Draft SR" );   //Menu description
	tmpHash.put("command_descr", "This command will create a draft SR for customers using OCM in Connected mode"  );   //Menu description
	tmpHash.put("command_type", "System");  // os, menu, 
        tmpHash.put("command_args", "create_draft_sr description="+description);
        // With null, promptRequiredValues looks up sys_670 in current_menu if one is loaded. The
        // second pass uses the menu object built from the tokenized hash, so the tokenized
        // command's requirements are prompted as well.
        promptRequiredValues((String)tmpHash.get("command_menu"), null);
        Hashtable postTokenTmpHash = executionEngine.tokenReplacements(tmpHash);
	Debug("DaCli().mosDraftSR after tmpHash ee.tokenReplacements() command_arg: "+ postTokenTmpHash.get("platform_cmd"));
        DaCliMenuObj postPostTokenTmpMenuObj = executionEngine.getPostTokenizedTmpMenuObj(postTokenTmpHash);
        promptRequiredValues((String)tmpHash.get("command_menu"), postPostTokenTmpMenuObj);
        
        // The empty check runs only after both prompt passes. main passes the joined -draft_sr
        // words, each followed by a space, e.g. "disk full ".
        if (StringUtils.isEmpty(description)){
            return new StringBuffer("ERROR: Missing SR Problem Summary argument!");
        }
        // The draft SR is created by a fresh DaAdminUtils rather than the adminUtils field.
        DaAdminUtils adminUtil = new DaAdminUtils();
        return adminUtil.create_draft_sr(description);
    }//end CreateDraftSr
    
    
        /**
         * uploadToSr
         * @return the upload status of the file package sent to the given SR
         */
    private StringBuffer uploadToSr(String srNumber, String filename){
	Hashtable tmpHash = new Hashtable();
	
	tmpHash.put("command_menu", "sys_678" );   //Menu description
	tmpHash.put("command_title", "Upload File Package To SR" );   //Menu description
	tmpHash.put("command_descr", "This command will upload the specified file to the given SR."  );   //Menu description
	tmpHash.put("command_type", "System");  // os, menu, 
        // Same pattern as createDraftSr with the sys_678 command. srNumber and filename are
        // embedded in command_args before they are checked.
        tmpHash.put("command_args", "upload srNumber="+srNumber+" uploadFile="+filename);
        promptRequiredValues((String)tmpHash.get("command_menu"), null);
        Hashtable postTokenTmpHash = executionEngine.tokenReplacements(tmpHash);
	Debug("DaCli().startKmMenu after tmpHash ee.tokenReplacements() command_arg: "+ postTokenTmpHash.get("platform_cmd"));
        DaCliMenuObj postPostTokenTmpMenuObj = executionEngine.getPostTokenizedTmpMenuObj(postTokenTmpHash);
        promptRequiredValues((String)tmpHash.get("command_menu"), postPostTokenTmpMenuObj);
        
        if (StringUtils.isEmpty(srNumber)){
            return new StringBuffer("ERROR: Missing SR Number argument!");
        }
        // A missing file name falls back to the literal "default" for DaAdminUtils.upload.
        if (StringUtils.isEmpty(filename)){
            filename = "default";
        }
        DaAdminUtils adminUtil = new DaAdminUtils();
        // The upload is scoped by a session time filter for "day", and "day" is also passed as the
        // last argument.
        StringBuffer status = adminUtil.upload(srNumber, filename, adminUtil.makeSessionTimeFilter("day"), "day");
        System.out.println("SR Status: "+status);
        return status;
    }//end uploadToSr    
    
    
    private StringBuffer downloadMosMenu(String keyId){
	Hashtable tmpHash = new Hashtable();
	
	// Command 541 serves only the required-value prompts and token replacement; the download
	// itself is the direct downloadKmFiles call below.
	tmpHash.put("command_menu", "541" );   //Menu description
	tmpHash.put("command_title", "Download and Run Attached MOS Note as DA Menu" );   //Menu description
	tmpHash.put("command_descr", "Download MOS KM Note attachments"  );   //Menu description
	tmpHash.put("command_type", "System");  // os, menu, 
        tmpHash.put("command_args", "mos_download note_id="+keyId+" options=menu_file");
        promptRequiredValues((String)tmpHash.get("command_menu"), null);
        Hashtable postTokenTmpHash = executionEngine.tokenReplacements(tmpHash);
	Debug("DaCli().startKmMenu after tmpHash ee.tokenReplacements() command_arg: "+ postTokenTmpHash.get("platform_cmd"));
        DaCliMenuObj postPostTokenTmpMenuObj = executionEngine.getPostTokenizedTmpMenuObj(postTokenTmpHash);
        promptRequiredValues((String)tmpHash.get("command_menu"), postPostTokenTmpMenuObj);
     
        String da_output_dir = propertiesManager.getOutputDirectory();
        String downloads_dir = da_output_dir+File.separator+"downloads";
        StringBuffer sb = new StringBuffer();
        boolean menuxml_present = false;
        String menuxml = keyId+"_menus.xml";
          // Success needs both a result text starting with "true" and a readable
          // <output>/downloads/<keyId>_menus.xml. main rebuilds that same path to start the menu,
          // and treats a returned text beginning with ERROR as failure.
          if (new DaAdminUtils().downloadKmFiles(keyId, "menu_file").toString().startsWith("true")) {
             menuxml_present = true;
          }
	
        String menu_path = downloads_dir+File.separator+menuxml;
        File menuf = new File(menu_path);
    	if (menuxml_present &&  menuf.canRead() ) {
           sb.append("SUCCESS: Downloaded and running DA menu from: "+menu_path+"\n"); 
        }else {
            File cwd=new File(".");
            sb.append("ERROR: Failed to Download DA Menu from KM Article:"+keyId+" or menu file may be corrupt"+"\n"); 
            sb.append("ERROR: Could not read and run menu file: "+menu_path+" from: "+cwd.getAbsolutePath()); 
        }
        return sb;
    }//end downloadMosMenu
        
	
    /*
     * startMenu(String menu_path, String menu_selection)
     * loads the menu xml file and runs the interactive menu loop
     */
	private void startMenu(String menu_path, String menu_selection){
	   String header = "";
	   String input = "";
	   String last_menu = "";
           String menu_default = "";
       	   int page_size = 0;
           boolean showed_help = false;
           boolean run_command_pending = false;
	   Hashtable tmpHash = new Hashtable();

           // command_line mode turns on paging in viewOutput for long command output.
           propertiesManager.setUI_TYPE("command_line");
	   
		logger.info(DiagAssistMsgID.INFO, new Object[]{ "startMenu(xml="+menu_path+")" });

                // Set before the file is validated, so it holds this path even when loading fails
                // below.
                this.setCurrent_menu_file(menu_path);

		//set selection to 'main'
		if ( menu_selection == null  || "".equals(menu_selection) ) {
           		menu_selection = MAIN_MENU_NAME;
	                }
            
		File menu_file = new File(menu_path);
		//file exists then lets do the work
		if( menu_file.canRead() ){
			this.current_menu = new DaCliMenuObj();  
	                // A file that setupMenuFile rejects shows its XML errors and returns after a
	                // keypress.
	                if (!current_menu.setupMenuFile(menu_path)) {
		   	     System.out.println("\n  ERROR: "+this.current_menu.getXmlFileErrors()+"\n");
                             logger.warn(DiagAssistMsgID.DIAGASSISTS_ERR_FILE_IO, new Object[]{ "file: "+ menu_path+" Details: "+this.current_menu.getXmlFileErrors() });
	                     input = adminUtils.getInput("Please hit return to continue ");
                             return;
		        }
			    // getMenu returns the named element as a hash with menu_text, menu_title,
			    // menu_help, an optional menu_default, and one entry per option key whose value
			    // begins with command: or menu:.
			    Hashtable menu_element = current_menu.getMenu(menu_selection);
                            
                            //if it is not a null then go on and show the menu
			    if(menu_element.get("menu_text") != null) { 
			    	Hashtable hash = menu_element;
                                    // menu_default yields a prompt default only in the three-part
                                    // colon form that getMenuDefaultValue accepts; otherwise the
                                    // prompt has no default.
                                    if ( menu_element.get("menu_default") != null ) {
                                        String str_menu_default = (String)menu_element.get("menu_default");                                       
                                        menu_default = getMenuDefaultValue(str_menu_default, "");
                                 }
                                 
                                 last_menu = menu_selection;
                                 showMenu(hash, menu_selection);
                                    
			         boolean show_menu = false;
                                 boolean run_command = false;
                                 // Each pass reads one entry and then takes one branch of the
                                 // display chain below. showed_help and run_command_pending
                                 // outlive the pass, so the next pass pauses before redrawing.
                                 do {
                                  show_menu = false;
                                  run_command = false;
		                  try  {
                                       Debug("LAST SHOWED HELP: "+showed_help+" menu_default="+menu_default);
                                       // After help or a command, the next pass waits for return
                                       // and then forces input to "\n". That input goes through
                                       // the ENTER branch and redraws last_menu.
                                       if (showed_help || run_command_pending) {
                                         input = adminUtils.getInput("Please hit return to continue ");
                                         show_menu = true;
                                         showed_help = false;
                                         run_command_pending = false;
                                         input = "\n";    
                                       }else {
                                           // The menu's default is passed as getInput's default
                                           // value.
                                           if ( !("".equals(menu_default)) ) {
                                                input = adminUtils.getInput("Make Selection ", menu_default);
                                                
                                            }else {
                                                input = adminUtils.getInput("Make Selection ");
                                            }
                                       }//if (showed_help)
                                       if ( input !=  null ){
                                          Debug("KEY: "+input+" LAST_MENU: "+last_menu+" MENU_DEFAULT: "+menu_default);
                                      
                                          // Quitting returns from startMenu to its caller: the
                                          // CLI, the menu of menus, or main.
                                          if( isQuitCommand(input) ) {
                                                return;
                                          }
                                       
                                          // Plain ENTER reloads last_menu and its default, so the
                                          // redraw shows the current submenu rather than the
                                          // starting one.
                                          if ( "\n".equals(input) ) { //new ENTER  
                                             Debug("ENTER... does nothing yet..... gets last_menu:  "+last_menu);
	   	                             menu_element = current_menu.getMenu(last_menu);
                                             menu_default = getMenuDefaultValue((String)menu_element.get("menu_default"), "");
                                             show_menu = true;
                                          } else if("history".equals(input.toLowerCase()) 
                                                  || "play_recording".equals(input.toLowerCase())
                                                  || "save_history".equals(input.toLowerCase())       
                                                  || "record".equals(input.toLowerCase())       
                                                  || "pause".equals(input.toLowerCase())
                                                  || "stop".equals(input.toLowerCase())
                                                  || input.toLowerCase().startsWith("show_record")
                                                  || input.toLowerCase().startsWith("save_record")
                                                  || input.toLowerCase().startsWith("play_record")

                                              ) { 
                                                   //DO Recording Commands 
                                                  
                                                  this.handleRecordingCommand(input); 
                                                    
                                          }else if( "H".equals(input.toUpperCase()) ){
                                              // H sets showed_help; the chain below prints
                                              // menu_help, and the next pass waits before
                                              // redrawing. Recording commands set no flag, so they
                                              // end in the final redraw branch.
                                              showed_help = true;
                                          }   else if( menu_element.get(input.toLowerCase()) != null ) {
                                              // Option keys are looked up in lower case. A
                                              // command:123 value drops every "command:"
                                              // occurrence and runs the remaining id. A menu:sub
                                              // value switches last_menu, menu_element and the
                                              // default to that submenu.
                                              String str = (String)menu_element.get(input.toLowerCase());
                                              
                                              if (str.startsWith("command")) {
                                                  run_command = true;
                                                  run_command_pending = true;  
                                                  input = str.replaceAll("command:", "");
                                                }else if (str.startsWith("menu")){
                                                  show_menu = true;
                                                  input = str.replaceAll("menu:", "");
                                                  last_menu = input;
                                                  menu_element = current_menu.getMenu(input);
                                                  menu_default = getMenuDefaultValue((String)menu_element.get("menu_default"), "");
                                                  
                                               }// else (str.startsWith("command"))
                                                  

                                          }else if( current_menu.getCommand(input) != null ) {
		                                 // A command id typed directly also runs if the file
		                                 // defines it, even when it is not an option key of this
		                                 // menu.
		                                 run_command = true;  
		                                 run_command_pending = true;
                                         }//end else
                                         
                                         else if( menu_element.get("menu_text") != null ) {
                                            // Any other text just redraws the current menu.
                                            showed_help = false;
                                            run_command = false;
                                            show_menu = true;
                                   }
                                  } else {
                                     // A null reply falls back to the element the file was started
                                     // with, not the one for last_menu.
                                     menu_element = current_menu.getMenu(menu_selection);
                                     menu_default = getMenuDefaultValue((String)menu_element.get("menu_default"), "");
                                     show_menu = true;
                                  }
                        
		  			   //now need to process the input we may have to update the default back or some such
                                           if (show_menu) { 
                                               Debug("#### BEFORE SHOW MENU ####"+last_menu);
      						  showMenu(menu_element, last_menu);
                                               Debug("#### AFTER SHOW MENU ####"+last_menu);
                                           } else if (showed_help) {
                                              // menu_help of the current element is printed under
                                              // a header that becomes inverted spaces on Unix.
                                              String str = (String)menu_element.get("menu_help");
                                              String help_header = "########################## HELP ########################";
                                              if (isUnix) {
                                                  help_header = this.toInverse(help_header.replaceAll("#"," "));
                                              } 
                                              System.out.println(help_header+"\n"+str);
                                          }  else if( run_command )  { 
                                             Debug("... TOP OF #### RUN COMMAND #### else with input: "+input);
	                                         // input now holds the command id. menu_default is
	                                         // cleared until the ENTER branch of the next pass
	                                         // reloads it.
	                                         menu_element = this.current_menu.getCommand(input);
                                                 menu_default = "";
		  		             tmpHash = menu_element;
                                              
                                             // Only a hash with command_menu is run. The steps
                                             // are: prompt for required values against
                                             // current_menu, tokenize against it, prompt again for
                                             // the tokenized object, run with the current file,
                                             // then add the command to the history and, while
                                             // recording is on, to recordPlayer.
                                             if (tmpHash.get("command_menu") != null ) {
                                       	        Debug("### Checking requirements COMMAND: "+(String)tmpHash.get("command_menu"));
		  			        promptRequiredValues((String)tmpHash.get("command_menu"), null);
                                                Hashtable postTokenTmpHash = executionEngine.tokenReplacements(menu_element, this.current_menu);
                                                Debug("### DaCli().run_command after tmpHash ee.tokenReplacements() command_arg: "+postTokenTmpHash.get("platform_cmd"));
                                                DaCliMenuObj postPostTokenTmpMenuObj = executionEngine.getPostTokenizedTmpMenuObj(postTokenTmpHash);
                                                promptRequiredValues((String)menu_element.get("command_menu"), postPostTokenTmpMenuObj);
					  
					   	        executionEngine.runCommand(postTokenTmpHash, this.getCurrent_menu_file());
                                                historyPlayer.addToRecording(menu_element);
                                                if (recordPlayer.isRecordOn()) {
                                                  recordPlayer.addToRecording(menu_element);
                                                }
                                             
				                Debug(".... AFTER calling runCommand with last_menu="+last_menu+" menu_default="+menu_default);
                                             }else if ("".equals(last_menu) ) {
                                                 this.showMenu(menu_element, menu_selection);
                                             }else {
                           		         menu_element = current_menu.getMenu(last_menu);
                     			         this.showMenu(menu_element, last_menu);
                                             }

                                           }else {
                             			   this.showMenu(menu_element, last_menu);
	  		                   }
 			        }catch (NullPointerException npe ) {
 			            logger.error(DiagAssistMsgID.ERROR, new Object[]{  "Error: issue in menu cli getting input: "+input+" = "+npe.toString() });
		     	            System.out.println("Command returned no output, please recheck inputs and try again for command: "+ input);
		                   }catch (Exception e ) {
 			                 logger.error(DiagAssistMsgID.ERROR, new Object[]{  "Error: problem in menu cli getting input: "+input+" = "+e.toString() });
			                 System.out.println( "Menu Info, using input: "+input+", returned no output, or menu xml file or command issue."  );
		                   }          
			   }while( (isQuitCommand(input)) != true );
		  	 } else {
		               // A file without the requested menu element only warns and returns, without
		               // waiting for a keypress.
		               logger.warn(DiagAssistMsgID.WARN, new Object[]{  "Warning, not menu_name="+menu_selection+" in file: "+ menu_path });
		   	       System.out.println("Warning, not menu_name="+menu_selection+" in file: "+ menu_path);
		       }
		} else {
		          // An unreadable file warns and waits for return before handing control back.
		          logger.warn(DiagAssistMsgID.DIAGASSISTS_ERR_FILE_IO, new Object[]{ "file: "+ menu_path });
			  System.out.println("\n  ERROR: Could not read menu xml file: "+menu_path+"\n");
		  	  input = adminUtils.getInput("Please hit return to continue ");
		}//end if (menu_file.canRead() == false)
	   	return;
	}// end startMenu() 

        private String handleRecordingCommand(String input) {
            String nullLine = "";
            // history lists everything historyPlayer captured. save_history writes it to
            // recorded.xml in the output directory, which is also the name play_record and
            // playRecording fall back to.
            if("history".equals(input.toLowerCase())) {
                   historyPlayer.showRecording();
                   nullLine = adminUtils.getInput("Please hit return to continue ");
               }else if("play_recording".equals(input.toLowerCase())        ) {
                   // Playback runs with the UI type set to batch, then switches back to
                   // command_line to match startMenu's mode.
                   propertiesManager.setUI_TYPE("batch");
                   historyPlayer.playRecording();
                   propertiesManager.setUI_TYPE("command_line");
                   nullLine = adminUtils.getInput("Please hit return to continue ");
                   
               }else if("save_history".equals(input.toLowerCase())          ) {
                   historyPlayer.saveRecording(propertiesManager.getOutputDirectory()+File.separator+"recorded.xml");
                   nullLine = adminUtils.getInput("Please hit return to continue ");
                   
               }else if("record".equals(input.toLowerCase())           ) {
                   recordPlayer.setRecordOn(true);
                   nullLine = adminUtils.getInput("Please hit return to continue, pause or stop when done");
               }else if("pause".equals(input.toLowerCase())           | "stop".equals(input.toLowerCase())     ) {
                   recordPlayer.setRecordOn(false);     
                   nullLine = adminUtils.getInput("Please hit return to continue, \nuse pause, stop, save_recording when done");
               } else if(input.toLowerCase().startsWith("show_record")) {
                   // show_record, save_record and play_record match as prefixes, so show_recording
                   // or save_recording select the same actions.
                   recordPlayer.showRecording(); 
                   nullLine = adminUtils.getInput("Please hit return to continue ");
               } else if(input.toLowerCase().startsWith("save_record")) {
                   nullLine = adminUtils.getInput("Please name recorded file: ");
                   // An empty or newline reply gives recorded_<SESSION_KEY_DATE>.xml; the name is
                   // always placed under the output directory.
                   if (nullLine == null || "".equals(nullLine) || "\n".equals(nullLine)) {
                      nullLine =  "recorded_"+propertiesManager.getSESSION_KEY_DATE()+".xml";
                   }
                   recordPlayer.saveRecording(propertiesManager.getOutputDirectory()+File.separator+nullLine);
                   System.out.println("\nSaved recording in: "+propertiesManager.getOutputDirectory()+File.separator+nullLine);
                   nullLine = adminUtils.getInput("Please hit return to continue.");
                   
                } else if(input.toLowerCase().startsWith("play_record")  ) {
                   nullLine = adminUtils.getInput("Please name recorded file: ");
                   if (nullLine == null || "".equals(nullLine) || "\n".equals(nullLine)) {
                      nullLine =  "recorded.xml";
                   }
                   propertiesManager.setUI_TYPE("batch");
                   recordPlayer.playRecordedFile(propertiesManager.getOutputDirectory()+File.separator+nullLine,"");
                   propertiesManager.setUI_TYPE("command_line");
                   System.out.println("\nRunning recorded file: : "+propertiesManager.getOutputDirectory()+File.separator+nullLine);
                   nullLine = adminUtils.getInput("Please hit return to continue.");
		}
            // Returns the last reply read; startMenu does not use it.
            return nullLine;
                
        }
    
   /**
    * may just use -play recording.xml to do this directly
    * @param runFile
    */
    private void playRecording(String runFile) {
          String nullLine = "";
          // Used by -play. Without a name the user is asked, and an empty or newline reply means
          // recorded.xml. The name is resolved relative to the output directory.
          if (runFile == null || "".equals(runFile)) {
               runFile = adminUtils.getInput("Please name recorded file: ");
          }
         
          if (runFile == null || "".equals(runFile) || "\n".equals(runFile)) {
              runFile =  "recorded.xml";
          }
          // Playback runs in batch mode.
          propertiesManager.setUI_TYPE("batch");
          String filePath = propertiesManager.getOutputDirectory()+File.separator+runFile;
          File runF = new File(filePath);
          if (runF.canRead()) {
              recordPlayer.playRecordedFile(filePath,"");
              propertiesManager.setUI_TYPE("command_line");
              System.out.println("\nRunning recorded file: : "+propertiesManager.getOutputDirectory()+File.separator+runFile);
              nullLine = adminUtils.getInput("Please hit return to continue.");
          }else {
              System.out.println("ERROR: Could not read recorded file:"+filePath);
          }
	
    }    
    
    private void storeSetting(final String settingLine) {
          String key = "";
          String value = "";
	  int indexOfEq = 0;
          // substring(4) drops the four-character command word plus its space. The rest is split
          // at the first "=" if that is at index 2 or later, otherwise at the first space.
          // Example: "set ORACLE_HOME=/u01/app" stores ORACLE_HOME with /u01/app. "set a=b" has
          // "=" at index 1 and no space, so it is rejected with a warning.
          String values = settingLine.substring(4);
          indexOfEq = values.indexOf("=");
          if (indexOfEq > 1) {
             key = values.substring(0,indexOfEq);
             value = values.substring(indexOfEq+1);
          }else if (values.indexOf(" ") > 1) {
             indexOfEq = values.indexOf(" ");
             key = values.substring(0,indexOfEq);
             value = values.substring(indexOfEq+1);
          }
          // key and value are never null here; an empty key means neither separator qualified. The
          // printed pair is trimmed but the stored pair is not, so "set X = 1" stores key "X " and
          // value " 1".
          if( key != null && value != null && key.length() > 0) {
              System.out.println("Storing Setting: "+key.trim()+"="+value.trim());
              settings.put( key,value);
          }else {
              System.out.println("Warning: To store a key, user name=value pair, not: "+key+"="+value);
          }
    }
    
    private void runCli() {
        //we know we want a cli
        String key = "";
        String menu_path = "";
        int cliCounter = 0;
        // command_cli mode enables viewOutput paging like command_line. SESSION_KEY_DATE is then
        // stored first, so show and save settings always include it.
        propertiesManager.setUI_TYPE("command_cli");
        //first setup the defaults to be stored
        this.storeSetting("set SESSION_KEY_DATE="+propertiesManager.getSESSION_KEY_DATE());
        
	do{
            try  {
                // Commands are matched by prefix in the order below, so an earlier prefix wins;
                // e.g. "setup" is handled as a set command.
                key = adminUtils.getCliInput(DA_CLI_PROMPT);
                if ( key != null && !("".equals(key)))  {
                    System.out.println("Running: "+key);

                    // Only the exact lowercase word help shows the command list.
                    if( key.equals("help") ) { //help command
                        clihelp(key);
                    }else if( key.toLowerCase().startsWith("spool on") ) { //spool-on
                        String spoolaction = "";
                        String[] spoolcmd = null;
                        spool_on = true;
                        File spoolfile = null;
                        String infile = "";
                        // "spool on" is 8 characters. Anything longer is taken as a path from
                        // index 9 with all spaces removed, e.g. "spool on /tmp/my out.txt" spools
                        // to /tmp/myout.txt. Without a path, the file is
                        // spool_dacli_<SESSION_KEY_DATE>.txt in the output directory.
                        if ( key.length() > 8 ) {
                            infile = key.substring(9).replaceAll(" ","");
                            spoolfile = new File( infile);
                         }else {
                            infile = propertiesManager.getOutputDirectory()+File.separator+"spool_dacli_"+propertiesManager.getSESSION_KEY_DATE()+".txt";
                            spoolfile = new File(infile);
                            System.out.println(" Spooling on ");
                         }
                         // The file is touched first because File.canWrite is false for a file
                         // that does not exist; the check then confirms the path before it goes to
                         // executionEngine.
                         OsUtils.touchFile(infile,"");
                         if ( spoolfile.canWrite() ) {
                             System.out.println(" Spooling on to file: "+ spoolfile.getAbsolutePath());
                             this.executionEngine.setSpoolFilePath(spoolfile.getAbsolutePath());
                         } else {
                             System.out.println(" Error: Could not write to path: "+ spoolfile.getAbsolutePath());
                         }
                    } else if( key.toLowerCase().startsWith("spool off") ) { //spool-off
                         // spool off only clears the spool_on flag.
                         spool_on = false;
                         System.out.println(" Spooling off ");
                    }  else if( key.toLowerCase().startsWith("set") ) {
                       this.storeSetting(key);
                     }else if( key.toLowerCase().startsWith("get") ) {
                       String param = "";
                       String nextValue = "";
                       // get looks up the text after "get " exactly, so it must match the key as
                       // storeSetting stored it. A missing key prints null.
                       param = key.substring(4);
                       nextValue = (String)settings.get(param);
                       System.out.println("Found Setting: "+param+"="+nextValue);
                      }else if( key.toLowerCase().startsWith("show set") ) {
                          CollectionUtils.dumpHashTable(settings);
                       }else if( key.toLowerCase().startsWith("save set") ) {
                          // Settings are saved to config/session.properties under the working
                          // directory.
                          CollectionUtils.saveHashTable(settings, "config"+File.separator+"session.properties");
                       }else if( key.toLowerCase().startsWith("load set") ) {
                          // "load settings=path" loads from the part after "="; without "=",
                          // config/session.properties is used. getUserProperties(true) is then
                          // listed to standard output.
                          String[] arr_input =  OsUtils.SplitData(key,"[=]");
                          System.out.println("arr_input size: "+arr_input.length);
                          if (arr_input.length > 1) {
                             settings = CollectionUtils.loadHashTable(settings,arr_input[1]);
                          }else {
                             settings = CollectionUtils.loadHashTable(settings,"config"+File.separator+"session.properties");                         
                          }
                         System.out.println("Loading User Properties file also to use with menus.");
                         this.propertiesManager.getUserProperties(true).list(System.out);
                       }else  if( key.toLowerCase().startsWith("host") ) {
                             String os_cmd = ""; //label
                             System.out.println("Executing Host command: ");
                             // A host command is wrapped in a single-command DaCliMenuObj under
                             // the menu id dacli. That object replaces current_menu, so
                             // promptRequiredValues and SaveCliOutput work on this command.
                             ++cliCounter;
                             this.setCli_unique_counter(cliCounter);
                             Hashtable cmdhash_menu_item = new Hashtable();
                             os_cmd= key;
                             // "host " is 5 characters, so the OS command is everything from index
                             // 5; "host" alone or "host " prints the syntax error.
                             if(key.length() > 5 ) {                             
                                 String get_cmd_return = ""; //get command
                                 cmdhash_menu_item.put( "command_menu", "dacli");
                                 cmdhash_menu_item.put( "command_type", "OS");
                                 cmdhash_menu_item.put( "command_title", os_cmd.replaceAll( "host ","" ));
                                 cmdhash_menu_item.put( "command_args", os_cmd.substring(5));
		                 current_menu = new DaCliMenuObj();
		                 ArrayList cli_commands = new ArrayList();
		                 cli_commands.add(cmdhash_menu_item);
		                 current_menu.setCommands(cli_commands);
                                   
		                 if(current_menu != null && cmdhash_menu_item.get("command_menu") != null  ){
		   	             Debug("####### command_menu VALUE: "+(String)cmdhash_menu_item.get("command_menu"));
		   	             promptRequiredValues((String)cmdhash_menu_item.get("command_menu"), null);
			         }
                   
                                 get_cmd_return = executionEngine.runOsCommand(cmdhash_menu_item);
                                 // A null result is replaced by a notice that is saved but not
                                 // printed.
                                 if (get_cmd_return != null ) {
                                    System.out.println(get_cmd_return);
                                 }else {
                                    get_cmd_return = "No output returned running command: "+os_cmd.substring(5);
                                  }
                                  executionEngine.SaveCliOutput(cmdhash_menu_item, get_cmd_return,this.getCurrent_menu_file(), this.current_menu);
                              }else {
                                 System.out.println("ERROR: host requires a command to run.");                              
                               }
                         }else if( key.toLowerCase().startsWith("load menu") ) {
                               String[] arr_input =  OsUtils.SplitData(key,"[=]");
                               System.out.println("arr_input size: "+arr_input.length);
                               if (arr_input.length > 1) {
                                  // "load menu=path" loads that file into current_menu. On success
                                  // it becomes the current menu file for later commands; on
                                  // failure the XML errors are printed and logged.
                                  menu_path = arr_input[1].trim();
                               }else {
                                  // Without a file name, menu_path is the one set by a start menu
                                  // command earlier in this session.
                                  this.settings = CollectionUtils.loadHashTable(this.settings,"dacli.properties");                         
                               }
                               this.current_menu = new DaCliMenuObj();
                               if (!current_menu.setupMenuFile(menu_path)) {
		   	             System.out.println("ERROR: "+this.current_menu.getXmlFileErrors());
                                     logger.warn(DiagAssistMsgID.DIAGASSISTS_ERR_FILE_IO, new Object[]{ "file: "+ menu_path+" Details: "+this.current_menu.getXmlFileErrors() });
                               }else {
                                     this.setCurrent_menu_file(menu_path);
		               }
                       }else if( key.toLowerCase().startsWith("start menu") ) {
                           // "start menu " is 11 characters, and at least two more are required.
                           // E.g. "start menu m.xml" opens m.xml at the main menu and returns to
                           // this prompt when that menu is quit.
                           if( key.length() > 12 ) {  //start menu
                               menu_path = key.substring(11);
                               System.out.println("FILE: "+menu_path+"XX");
                               File menu_file = new File(menu_path);
                               if( menu_file.canRead() ){
			          System.out.println("Starting Menu file: "+menu_path+" and menu: main");
                                  startMenu(menu_path, this.MAIN_MENU_NAME);
                                }else {
                                  System.out.println("Error: Could not read menu file: "+menu_file.getAbsolutePath());
			        }
                           }else {
                                System.out.println("Syntax Error: start menu ./xyz/path/file.xml ");
                           }
                       }else if(
                           key.toLowerCase().startsWith("rda")  
                           || key.toLowerCase().startsWith("adr")
                           || key.toLowerCase().startsWith("ocm")
                           || key.toLowerCase().startsWith("sqlplus")
                           || key.toLowerCase().startsWith("file")  //full cli
                           ) {
                           // Tool commands share the counter with host commands. Each word
                           // followed by a space picks the command_type and strips the word; for
                           // sqlplus, substring(7) keeps the space, which trim removes. A bare
                           // word such as "adr" matches no inner branch, so command_type stays
                           // unset and command_args is empty.
                           ++cliCounter;
                           this.setCli_unique_counter(cliCounter);
                           String command_args = ""; //get command
                           Hashtable cmdhash = new Hashtable();
                           if (key.toLowerCase().startsWith("rda ") ) {
                              cmdhash.put( "command_type", "Rda");
                              command_args = key.substring(4).trim() ;
                           }else if (key.toLowerCase().startsWith("adr ") ) {
                              cmdhash.put( "command_type", "Adr");
                              command_args = key.substring(4).trim() ;
                           }else if (key.toLowerCase().startsWith("ocm ") ) {
                              cmdhash.put( "command_type", "Ocm");
                              command_args = key.substring(4).trim() ;
                           }else if (key.toLowerCase().startsWith("file ") ) {
                              cmdhash.put( "command_type", "File");
                              command_args = key.substring(5).trim() ;
                           }else if (key.toLowerCase().startsWith("sqlplus ") ) {
                              cmdhash.put( "command_type", "Sqlplus");  
                              command_args = key.substring(7).trim() ;
                           }
                           cmdhash.put( "command_args", command_args) ;
                           cmdhash.put( "command_title", command_args);	
                           cmdhash.put( "command_menu", "dacli");				
    	                   // This is the same two-pass prompt, tokenization and runCommand
    	                   // sequence used for menu commands, with dacli as the command_menu id.
    	                   promptRequiredValues((String)cmdhash.get("command_menu"), null);
                
                           Hashtable postTokenTmpHash = executionEngine.tokenReplacements(cmdhash);
                           Debug("DaCli() ApplicationImpls after tmpHash ee.tokenReplacements() command_arg: "+postTokenTmpHash.get("platform_cmd"));
                           DaCliMenuObj postPostTokenTmpMenuObj = executionEngine.getPostTokenizedTmpMenuObj(postTokenTmpHash);
                           promptRequiredValues((String)cmdhash.get("command_menu"), postPostTokenTmpMenuObj);
                           executionEngine.runCommand(postTokenTmpHash, this.getCurrent_menu_file());

                           
                       }else if( key.toLowerCase().startsWith("system ") ) {
                           // system passes the text after "system " straight to runCommand with
                           // type System, with no required-value prompts or token replacement.
                           Hashtable sys_hash= new Hashtable();
                           if( key.length() > 5 ) {
                               sys_hash.put( "command_menu", "dacli");				
                               sys_hash.put( "command_args", key.substring(6));				
                               sys_hash.put( "command_type", "System");				
                               sys_hash.put( "command_title", key.substring(6));	
                               Debug("System Command: "+key.substring(6));
                               executionEngine.runCommand(sys_hash, this.getCurrent_menu_file());    
		           }
                        }   
                     }else {  // empty no new line
                       // An empty line resets key, so the loop condition sees no quit command.
                       key="";
                       System.out.println("INFO: Type help or E to Exit");
                   }
                }catch (NullPointerException npe ) {
 			        // Errors are caught per command, so the prompt keeps running until q, quit, e
 			        // or exit.
 			        logger.error(DiagAssistMsgID.ERROR, new Object[]{  "Error: issue in menu cli getting input: "+key+" = "+npe.toString() });
  		                System.out.println("Error, command not found for: "+ key+", confirm proper command or menu syntax or type: help"+npe.toString() );
		  }catch (Exception e ) {
 			        logger.error(DiagAssistMsgID.ERROR, new Object[]{  "Error: Unknown problem, in menu cli getting input: "+key+" = "+e.toString() });
  		                System.out.println("Error, using input: "+key+", check input for proper command or menu or type: help" );
		  }          
	 }while( (isQuitCommand(key)) != true );        
    }
    
    
	/**
	 * promptRequiredValues
	 * prompts for the system values a command requires and stores them in the wallet or the user properties
	 */
	private void promptRequiredValues(String command_menu, DaCliMenuObj postPostTokenTmpMenuObj) {
		String user_input = "";
                ArrayList arrDefaultRequired = null;
                String hashValue = "";
                int command_properties_counter = 0;        
                // wallet_loaded decides where wallet-type values go: the persistent DaWallet when
                // propertiesManager reports the wallet in use, otherwise the session-only wallet.
                boolean wallet_loaded = propertiesManager.isWalletUsed();
	   	try{
                    // The tokenized menu object takes precedence. Without it, current_menu is
                    // used, and with neither no prompting happens.
                    if (postPostTokenTmpMenuObj != null ) {
                        arrDefaultRequired = propertiesManager.getRequiredSystemValues(postPostTokenTmpMenuObj,  command_menu);
                  }else if ( this.current_menu != null ) {
                        arrDefaultRequired = propertiesManager.getRequiredSystemValues(this.current_menu, command_menu);
                  }else {
                      Debug("getRequiredProperties() WARNING: calling propertiesManager.getRequiredSystemValues tmpMenuObj IS null - CALL ONE ");
                  }
                  if (arrDefaultRequired != null ) {
                        if ( arrDefaultRequired.size() > 0  ) {
		           // The banner count is the number of entries, which the prompts number 1 to n.
		           System.out.println( "\nPlease Enter the "+arrDefaultRequired.size()+" required system value.");
			}
                        for ( int counter=0; counter<arrDefaultRequired.size(); counter++ ) {
			   hashValue = "";
                           PropertiesObj daProp = (PropertiesObj)arrDefaultRequired.get(counter);
                           String daPropertyApp = daProp.getApplicationName();
                           daPropertyApp = daPropertyApp.toLowerCase();
                           String daPropertyName = daProp.getDaPropertyName();
                           String storage_type = daProp.getStorageType();
                           String user_prompt = daProp.getUserPrompt();
                           String property_default = daProp.getPropertyDefault();
                           //now need to prompt for required and store it			                      
                           if( daPropertyName != null && "wallet".equals(storage_type)) {
			       // Wallet entries are always read as passwords. DaWallet.setProperty returning 0
			       // counts as saved; any other code is printed.
			       String input_pwd = "";
			       System.out.print("  "+(counter+1)+". "+ user_prompt+" (after asterisk):  ");
			       input_pwd = adminUtils.readPassword("");
			       if (wallet_loaded) {
                                  DaWallet oDaWallet = DaWallet.getInstance();
				  int return_code = oDaWallet.setProperty( daPropertyName, input_pwd );
				  if ( return_code == 0 ){
                                     System.out.println("     ... saved in Oracle Wallet: "+daPropertyName);
                        		  }else {
					     System.out.println("     ... Error: could not save to Wallet: "+daPropertyName+" return_code="+return_code);
					  }
                               }else {      
				  //is a session password
				  this.propertiesManager.addToSessionWallet( daPropertyName, input_pwd );
                                  System.out.println("     ... Saved in \"Session Only\" based wallet: "+daPropertyName);
                                  System.out.println("     ... FYI: Change da.properties use_wallet=true to store between sessions. ");
			       }//end if wallet_is_used
			       
                           } else if( daPropertyName != null && ("user".equals(storage_type))) {
                             String input = "";
                             // A prompt containing " password" after its first character is read
                             // hidden. "DB password" is hidden, while "Password for x" has no
                             // leading space and is read visibly with the default offered.
                             if (user_prompt.toLowerCase().indexOf(" password") > 0 ) {
                               input = adminUtils.readPassword((counter+1)+". "+ user_prompt);
                              }else {
                               input = adminUtils.getInput((counter+1)+". "+ user_prompt,property_default);
                              }                      
                              // An empty or null reply stores property_default. A lone newline
                              // stores the default only when one exists; otherwise it is stored as
                              // typed, like any other reply.
                              if(input == null || input.length() == 0  || 
                                    ( "\n".equals(input) && (property_default !=null && property_default.length() > 0) ) ) {
                                 propertiesManager.addUserProperty(daPropertyName, property_default);
                                 System.out.println("     ... saved default in user.properties: "+daPropertyName);
		               }  else{
			         propertiesManager.addUserProperty(daPropertyName, input );
                                 System.out.println("     ... saved in user.properties: "+daPropertyName);
                                }
      		           }else {  //save to user properties etc..
                              // Entries of any other storage type are prompted and stored the same
                              // way as user entries; only the message names USER_PROPERTIES_FILE.
                              String input = "";
                              if (user_prompt.toLowerCase().indexOf(" password") > 0 ) {
                                input = adminUtils.readPassword((counter+1)+". "+ user_prompt);
                               }else {
                                input = adminUtils.getInput((counter+1)+". "+ user_prompt,property_default);
                              }                         
                              if(input == null || input.length() == 0  || 
                                    ( "\n".equals(input) && (property_default !=null && property_default.length() > 0) ) ) {
                                 propertiesManager.addUserProperty(daPropertyName, property_default);
                                 System.out.println("     ... saved in "+USER_PROPERTIES_FILE+": "+daPropertyName);
		               }  else{
			         propertiesManager.addUserProperty(daPropertyName, input );
                                 System.out.println("     ... saved in "+USER_PROPERTIES_FILE+": "+daPropertyName);
                                }
                           }	
			}
		   }else {
                      logger.debug("OK, a null means nothing needed to be added from getRequiredProperties");
                   }   //if (arrDefaultRequired != null ) {
                } catch (NullPointerException npe ) {
                 // Failures are only debug-logged, and an exception leaves the loop, so the
                 // remaining entries are not prompted.
                 logger.debug("a)  getRequiredProperties Null issue IN IMPLS... ");
	   	}catch (Exception e) {
		  logger.debug("b) getRequiredProperties Exception issue IN IMPLS... ");
		}      
	}
	
        //function for adding color or highlights to unix menu items
        public String unixMenu(String line) {
          String novalue="";
          String new_value="";
          String[] arr_string=null;
          StringBuffer sb= new StringBuffer();
           
          // Off Unix the line is returned untouched.
          if (!this.isUnix) {
              return line;
          }
          // Splitting on "(" removes every opening parenthesis. A piece with ")" at index 1 or 2
          // has its one- or two-character key highlighted and the ")" dropped. Example: "   (1)
          // Host\n" becomes "   ", a highlighted 1 and " Host\n"; "(H)elp" highlights H before
          // "elp". Other pieces keep their text, e.g. "(abc)" becomes "abc)".
          arr_string = line.split( "[(]" );
          for( int i=0; i < arr_string.length; i++ ) {
             new_value=arr_string[i];
             if (new_value.indexOf(")") == 1) {
                 novalue = new_value.substring(0, 1);
                 sb.append(this.toMenuKey(novalue)+new_value.substring(2));
              }else if (new_value.indexOf(")") == 2) {
                 novalue = new_value.substring(0, 2);
                 sb.append(this.toMenuKey(novalue)+new_value.substring(3));   
              }else {
                 sb.append(new_value); 
              }
          }
          return sb.toString();
        }    //end unixMenu()
              
              
        /**
         * runCommandMenu
         * run the menu selected on the CLI -- cli only, not menu
         * @param String cmdArgs 
         */
        public void runCommandMenu(String cmdArgs) {
            
           // Used by -run: searches every command of every active menu file for commandName and
           // runs one match.
           String commandName = cmdArgs;  
           Map active_menu_list = this.getActiveMenuList();

           ArrayList menulist = new ArrayList(active_menu_list.keySet());
           ArrayList atacamaCommands = new ArrayList();
           ArrayList menus = new ArrayList();
           int selection = 0;
           Hashtable tmpHash = null;
           BufferedReader in = null;
           this.propertiesManager.setUI_TYPE("command_line");
           String cmdPattern;
           
           // ALL matches every command. A "|" after the first character turns each bar into ".*",
           // so "adr|log" becomes ".*adr.*log.*", which needs adr before log; otherwise the name
           // is wrapped as ".*name.*". The name is a regular expression, so characters such as "."
           // keep their regex meaning.
           if (commandName.toUpperCase().equals("ALL")){
               cmdPattern=".*";
           }else if (commandName.indexOf("|") > 0 ){
               cmdPattern = ".*"+commandName.replaceAll("\\|",".*")+".*";
           }else {
               cmdPattern = ".*"+commandName+".*";
           }
               
           for (int j = 0; j < menulist.size(); j++) {
               DaCliMenuObj current_menu = new DaCliMenuObj();
               current_menu.setupMenuFile((String)menulist.get(j));          
               Hashtable commandH = new Hashtable();
               for ( int k=0; k<current_menu.getCommands().size(); k++){
                   commandH = (Hashtable)current_menu.getCommands().get(k);
                   String cmdTitle = (String)commandH.get("command_title");
                   String cmdMenu = (String)commandH.get("command_menu");
                   String cmdDescr = (String)commandH.get("command_descr");
                   // A command matches on its command_menu id, on its title compared in upper case
                   // on both sides, or on its description. Each match is printed with its number
                   // and menu file. The lists menus and atacamaCommands are filled together, so
                   // they share indexes.
                   if (cmdMenu.matches(cmdPattern) || (cmdTitle.toUpperCase()).matches(cmdPattern.toUpperCase()) || cmdDescr.matches(cmdPattern)){
                       selection=selection+1;
                       System.out.println("("+selection+") "+commandH.get("command_menu")+" - "+commandH.get("command_title")+" ("+(String)menulist.get(j)+")");
                       menus.add(menulist.get(j));
                       atacamaCommands.add(commandH);
                   }
                }
            }


           tmpHash = new Hashtable();
           String current_menu_path = "";
           // No match exits with status 0 before anything runs.
           if ( atacamaCommands.size() < 1 ) {
                System.out.println( "No matching command was found!");
                System.exit(0);
           }else{
               // With several matches the choice is read from standard input. A non-number or
               // unreadable input leaves selection 0, which fails the range check and exits.
               if ( atacamaCommands.size() > 1) {
                   // prompt user
                   selection = 0;
                   in = new BufferedReader(new InputStreamReader(System.in));
                   System.out.print( "\nWhich collection would you like to perform: ");

                   try {
                   selection = Integer.parseInt(in.readLine());
                   } catch (NumberFormatException nfe) {
                   selection=0;
                   } catch(IOException ioerr) {
                   System.out.println("An unexpected input provided. \n Please make a valid selection.");
               }
               if ( selection < 1 || selection > atacamaCommands.size() ){
                   System.out.println("Number entered is invalid. Try again.");
                   System.exit(0);
               }
               tmpHash = (Hashtable)atacamaCommands.get(selection-1);
               current_menu_path = (String)menus.get(selection-1);  
           }else{ //atacamaCommands is length 1
                   tmpHash = (Hashtable)atacamaCommands.get(0);    
                   current_menu_path = (String)menus.get(0); 
           }
         }
           
           // The chosen menu file is loaded again so token replacement resolves against the menu
           // that defined the command.
           DaCliMenuObj current_menu = new DaCliMenuObj();
           current_menu.setupMenuFile(current_menu_path);       
           promptRequiredValues((String)tmpHash.get("command_menu"), null);
           Hashtable postTokenTmpHash = executionEngine.tokenReplacements(tmpHash, current_menu);
           Debug("### DaCli().runCommandMenu Selected hash1:"+(String)tmpHash.get("command_menu") );
           Debug("### DaCli().runCommandMenu after tmpHash ee.tokenReplacements() command_arg: "+postTokenTmpHash.get("platform_cmd"));
           DaCliMenuObj postPostTokenTmpMenuObj = executionEngine.getPostTokenizedTmpMenuObj(postTokenTmpHash);
           promptRequiredValues((String)tmpHash.get("command_menu"), postPostTokenTmpMenuObj);
           Debug("#### DaCli().runCommandMenu Dumping HASH");

           // The matched command's menu path is passed to runCommand as the menu file.
           executionEngine.runCommand(postTokenTmpHash, current_menu_path);           

        }//end runCommandMenu

        
        public static void main(String args[]){
           // The instance is built first, so the constructor sets propertiesManager and
           // oracle_home before they are read below.
           DaCli dc = new DaCli();
           
    	String str = "n";
        
	       boolean help_flag     = false;
               boolean play_flag     = false;
               String playFile = "";
               String parm_extra_args = "";
               int ORACLE_HOME  = 0;
	       int argc =0;
               boolean version = false;
               boolean menu_flag = false;
               boolean start_menu = false;
               boolean mos_menu = false;
               boolean rda_run = false;
               boolean draft_sr = false;
               boolean upload = false;
               String menu_path = "";
               String arg_context = "";
               String arg_rda_option = "";

               String arg_upload = "";
               String arg_draft_sr = "";
               String srId = "";
               
      // With no arguments the interactive CLI starts. When it returns, main ends.
      if (args.length == 0) {
          dc.clihelp(""); //help
          dc.runCli();
          return;
      }
   
            // ORACLE_HOME becomes 1 only when oracle_home is set, is not the text "null", and
            // names a readable path. Every action except help, -play and -version needs it.
            if( oracle_home != null && !("null").equals(oracle_home) ){
                if( new File(oracle_home).canRead() ){
                    ORACLE_HOME=1;	
                }
            }else {
                ORACLE_HOME=0;
            }
     
            // Options are matched with startsWith in this order, so "-menus" is read as -menu and
            // "-verbose" as -v. An option that takes a value advances argc to it, and the loop
            // increment then steps past it.
            for(argc = 0; argc < args.length; argc++) {
             if( DaCli.verbose == true ){
                 System.out.println("### main() setting args["+argc+"]: "+args[argc]);
             }
                
            // The help flags also step over the following argument.
            if ( args[argc].startsWith("-h") | args[argc].startsWith("-?")  | args[argc].startsWith("-help") ) {
                 argc++;
                 help_flag = true;
            } else if( args[argc].startsWith("-menu") ) {
                            argc++;
                            menu_path = args[argc];
                            menu_flag = true;
            } else if( args[argc].startsWith("-mos_menu") ) {
                            argc++;
                            arg_context = args[argc];
                            mos_menu = true;
            } else if( args[argc].startsWith("-start_menus") ) {
                            argc++;
                            
                            // -start_menus takes the next argument if there is one, whatever it
                            // is, and otherwise uses "dynamic"; runMenuOfMenus receives it as its
                            // parameter.
                            if ( argc < args.length && args[argc] != null ) {
                                  menu_path = args[argc];
                            }else {
                                 menu_path = "dynamic";
                            }                             
                            
                            start_menu = true;
            } else if( args[argc].startsWith("-play") ) {
                            argc++;
                            playFile = args[argc];
                            play_flag = true;
            } else if( args[argc].startsWith("-extra_args") ) {
                            argc++;
                            parm_extra_args = args[argc];
            }  else if( args[argc].startsWith("-version") ) {
                            version = true;
            } else if( args[argc].startsWith("-run") ) {
                            rda_run = true;
                            argc++;
                            arg_rda_option = args[argc];
                            
             } else if( args[argc].startsWith("-draft_sr") ) {
                            // -draft_sr joins every remaining argument, each followed by a space,
                            // into the summary; "-draft_sr disk full" gives "disk full ".
                            draft_sr = true;
                            argc++;
                            try {                                 
                                StringBuffer temp_title = new StringBuffer();
                                for (int argl=argc; argl < args.length; argl++) {
                                    temp_title.append(args[argl]);
                                    temp_title.append(" ");
                                }
                                arg_draft_sr = temp_title.toString();
                            } catch (ArrayIndexOutOfBoundsException aioob) {
                                System.out.println("Missing DraftSR Title Text!");
                                System.exit(0);
                            }
            }
             
            else if( args[argc].startsWith("-upload") ) {
                            // -upload takes an SR number and an optional file name. "-upload 123
                            // pkg.zip" sets srId 123 and arg_upload pkg.zip; "-upload 123" leaves
                            // arg_upload empty, which uploadToSr turns into "default".
                            upload = true;
                            try {
                             argc++;
                             if (argc < args.length) {
                                    srId = args[argc++];
                             }else {
                                 System.err.println("-upload requires a SR Number");
                             }
                             if (argc < args.length) {
                                 arg_upload = args[argc];
                             }else {
                                 arg_upload = "";
                              }
                            } catch (ArrayIndexOutOfBoundsException aioob) {
                                System.out.println("Missing SR Number!");
                                System.exit(0);
                            }
            } else if( args[argc].startsWith("-v") ) {    //verbose?
                            // The per-argument echo applies only to arguments after -v, since
                            // earlier ones were already parsed.
                            str = "y";
                            dc.setVerbose(true);      
            }
      
       }//end for loop

       /***************************************
       //Usage Block    
       **************************************/
      if ( help_flag ){
           // Only one action runs, in this order: help, -play, -version, then the
           // ORACLE_HOME-dependent -menu, -mos_menu, -start_menus, -run, -draft_sr and -upload.
           // Anything else prints help and a warning.
           help(); 
       }else if( play_flag) {
           dc.playRecording(playFile);
       }else if( version ) {
           DaAdminUtils utils = new DaAdminUtils();
           System.out.println(utils.getDaVersion(false));
       }else if( menu_flag == true && ORACLE_HOME == 1 ) {
            if( DaCli.verbose ){
              System.out.println("main() da.startMenu("+menu_path+")");
            }
            File menu_file = new File(menu_path);
            // An unreadable -menu path is reported together with the working directory it was
            // resolved from.
            if( menu_file.canRead() ){
              dc.startMenu(menu_path, dc.MAIN_MENU_NAME);
            }else {
                File cwd=new File(".");
                System.out.println("ERROR: Could not read menu file: "+menu_path+" from: "+cwd.getAbsolutePath());
            }
      } else if( mos_menu == true && ORACLE_HOME == 1 ) {

           // On failure the message is printed. On success the downloaded menu runs from the same
           // path downloadMosMenu checked. The process exits with status 0 either way.
           StringBuffer sb = dc.downloadMosMenu(arg_context);
           System.out.println(""+sb.toString());
           if (sb.toString().startsWith("ERROR")) {
               System.out.println(""+sb.toString());
           }else {
             String da_output_dir = propertiesManager.getOutputDirectory();
             String downloads_dir = da_output_dir+File.separator+"downloads";
             String note_id = arg_context;
             String menuxml = note_id+"_menus.xml";
             String mos_menu_path = downloads_dir+File.separator+menuxml;
             System.out.println("About to run menu ");
             dc.startMenu(mos_menu_path, dc.MAIN_MENU_NAME);
             
             System.out.println("\nINFO: "+sb.toString().replace("SUCCESS: ", ""));
           }       
           System.exit(0);
           
       }else if( start_menu == true && ORACLE_HOME == 1 ) {
           // Runs until quit, which ends the process from inside runMenuOfMenus.
           dc.runMenuOfMenus(menu_path);

       }else if( rda_run == true && ORACLE_HOME == 1 ) {
            // The -run value is the search pattern for runCommandMenu, e.g. ALL.
            dc.runCommandMenu(arg_rda_option);
         } else if( draft_sr == true && ORACLE_HOME == 1 ) {
            StringBuffer sb = dc.createDraftSr(arg_draft_sr); 
            System.out.println( ""+sb.toString());
         } else if( upload == true && ORACLE_HOME == 1 ) {
            dc.uploadToSr(srId,arg_upload);
         
         }else {
            help(); 
	    System.out.println("WARNING: Invalid Command Argument: (see help)\n");
      }
   }//end main

}//end DaCli
