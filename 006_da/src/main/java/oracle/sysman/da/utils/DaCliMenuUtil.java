package oracle.sysman.da.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XSLException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DaCliMenuUtil {
	   public  static final String OS_VERSION = System.getProperty("os.version");	   
	   public  static final String OS_NAME = System.getProperty("os.name").toLowerCase();
	   /**
	    * True whenever os.name contains "win", which includes "windows 7"; isWindows7 also
	    * requires version "6.1".
	    */
	   public  static final boolean isWindowsXP = OS_NAME.indexOf("win") >= 0;
	   public  static final boolean isLinux = (OS_NAME.indexOf("nix") >= 0 ||  OS_NAME.indexOf("linux") >= 0);
			                                 
	   public  static final boolean isWindows7 = ("windows 7" .equals(OS_NAME) && ("6.1".equals(OS_VERSION)));
	   public  static final boolean isWindows = isWindowsXP || isWindows7;
	   public static Document xmlDocument     = null;
	   


	public DaCliMenuUtil() {
	}

	public  static void showArray (ArrayList domElements){
		Hashtable hashData = null;
		for (int i = 0; i < domElements.size(); i++){
			hashData = (Hashtable) domElements.get(i);
			System.out.println("MENU_NAME: " + hashData.get("menu_name"));
		}
	}

	private URL toUrl(String location) throws Exception
	{
	  	URL url = null;
	  	try {
	    		  url = new URL(location);
	  	} catch (MalformedURLException urlExc) {

	    	  File sData = new File(location);
	    	  try {
	    		   String sFileName = sData.getAbsolutePath();
	    		   String fileSep = System.getProperty("file.separator");
	
	    		   if (fileSep.length() == 1 && DaCliMenuUtil.isWindows ){
	    			   if (fileSep.equals("/")== false){
	    				   sFileName =  sFileName.replaceAll("\\\\","/");;
	    			   }
	      	    	   String sBuff = "file:///" + sFileName;
	     	           url = new URL(sBuff);	      		  
	    	   		 }else{
	    	   			 String sBuff = "file://" + sData.getAbsolutePath();
	    	   		     url = new URL(sBuff);	    		   
	       	    	 }
	    	  }catch(MalformedURLException exc){
			           throw new Exception(urlExc);
	    	  }
	    }
	    return url;
	  }

	  /**
	   * Any URL or parse failure is rethrown wrapped in a plain Exception.
	   */
	  public Document getDomDocument(String xmlUrl) throws Exception 
	  {
	    	DOMParser domParser = null;
			try{
				  	domParser = new DOMParser();
			        domParser.parse(this.toUrl(xmlUrl));
					return domParser.getDocument();
			    }catch (Exception exc){
			           throw new Exception(exc);
		    }
	
	  }

	  /**
	   * Parses XML text held in memory, and wraps failures the same way as getDomDocument.
	   */
	  public Document getDomDocumentFromStringXml(String sInputXml) throws Exception 
	  {
		   
		  DOMParser domParser = null;
		    
			try{
				domParser = new DOMParser();
		        domParser.parse(new InputSource(new StringReader(sInputXml)));
		        return domParser.getDocument();
		    }catch (Exception exc){
			           throw new Exception(exc);
		    }
	
	  }

	  /**
	   * Returns null when the path is not a readable local file or when parsing fails, because
	   * exceptions are swallowed here. A remote URL never reaches the parser, since File.canRead
	   * is checked first.
	   */
	  public  ArrayList getElements(String xmlUrl, String xpath){
		File xmlFile = new File(xmlUrl);
		if (xmlFile.canRead()){
			try{
				if (xpath.equals("/menus/menu/*")){
					return getMenuElements(getDomDocument(xmlUrl),xpath);
				}else{
					return getElements(getDomDocument(xmlUrl),xpath);
				}
				
			}catch(Exception exc1){		
			}
		}
		return null;
	  }
	  /**
	   * The first node's name marks the start of a record, so each later node with that name
	   * closes the current Hashtable and opens a new one. Nodes name, desc, name, desc give
	   * [{name, desc}, {name, desc}]. A value is the text of the node's first child, or "" when it
	   * has none, and a name repeated within one record overwrites its earlier value.
	   */
	  public  ArrayList getElements(Document domDoc, String xpath) {
	        NodeList nodes = null;
	        XMLElement xmlElement = null;
	        
	        ArrayList arrayList = new ArrayList();
	        Map hashData = new Hashtable();
	        String firstNodeName = "";
	        
	        xmlElement = (XMLElement) domDoc.getDocumentElement();
	        try {
			       nodes = xmlElement.selectNodes(xpath, xmlElement);
			} catch (XSLException toss) {
	  	    }
		      for (int ii = 0; ii < nodes.getLength(); ii++) {
			  	         
			            String nodeName  = nodes.item(ii).getNodeName();
		        		if (ii == 0){
		        		    firstNodeName  = nodeName;
		        		}
		        		
		        		String val = "";
		        		if (nodes.item(ii).getChildNodes().item(0) != null && nodes.item(ii).getChildNodes().item(0).getNodeValue() != null){
		        			val = nodes.item(ii).getChildNodes().item(0).getNodeValue();
		        		}
		        		if (ii > 0 && firstNodeName.equals(nodeName)   && hashData != null){
		        			arrayList.add((Hashtable)hashData);
		        			hashData = new Hashtable();
		        		}
		        		
				        if (nodeName != null && val != null){
				    		hashData.put(nodeName,val);
				        }
		   }//End-for
		   // No later start node closes the last record, so it is added here if it is non-empty.
		   if (hashData != null && hashData.size() > 0){
			   arrayList.add((Hashtable)hashData);   
		   }
		   return arrayList;
	  }

	  /**
	   * Flattens the selected nodes into one ordered map. Each "id" attribute raises a counter and
	   * is stored under that counter. Each node's text is stored under "<id>.<nodeName>", using
	   * the latest id seen, so the id carries over to later nodes that have none. A title node
	   * with id="net" and text "Network" gives "1"->"net" and "net.title"->"Network". Nodes before
	   * any id get keys that start with ".", and category nodes are not stored.
	   */
	  public  Map getAllElements(Document domDoc, String xpath) {
	        NodeList nodes = null;
	        XMLElement xmlElement = null;
	        String node_id = "";
	        
	        ArrayList arrayList = new ArrayList();
	        Map hashData = new LinkedHashMap();
	        String firstNodeName = "";
	        
	        xmlElement = (XMLElement) domDoc.getDocumentElement();
	        try {
			       nodes = xmlElement.selectNodes(xpath, xmlElement);
			} catch (XSLException toss) {
	  	    }
		      int i_ID = 0;  
		      for (int ii = 0; ii < nodes.getLength(); ii++) {
			  	         
			            String nodeName  = nodes.item(ii).getNodeName();
		        		if (ii == 0){
		        		    firstNodeName  = nodeName;
		        		}
		        		
		        		String val = "";
		        		if (nodes.item(ii).getChildNodes().item(0) != null && nodes.item(ii).getChildNodes().item(0).getNodeValue() != null){
		        			val = nodes.item(ii).getChildNodes().item(0).getNodeValue();
		        		}
			            NamedNodeMap aList = nodes.item(ii).getAttributes();
			            Node aNode  = null;
			            for (int aa = 0; aa < aList .getLength(); aa++) {			            	
			            	aNode = null;
			            	aNode = aList.item(aa);
			            	if (aNode.getNodeName() != null && aNode.getNodeName().equals("id")){
			            		i_ID++;
			            		node_id = aNode.getNodeValue();
			            		hashData.put("" + i_ID, node_id);
			            	}
			            }  
				        if (nodeName != null && val != null){
				    		if (nodeName.equals("category")){
				    			;
				    		}else{
				    			hashData.put(node_id + "." + nodeName,val);
				    		}
				        }
		   }//End-for

		   return hashData;
	  }
	  
	   /**
	    * Splits with the given regular expression, or with "[-/%$ ]" when the delimiter is empty;
	    * the array length is whatever split returns.
	    */
	   public String[] SplitData(String sLine, String sDelimit) {
		    String[] sNo = new String[2];
		    String sDel = "";
		    if(sDelimit.equals("")){
		    	sDel = "[-/%$ ]";
		    }else{
		    	sDel = sDelimit;
		    }
		    sNo = sLine.split(sDel);
		    return sNo;
	   }	
	  
	  /**
	   * Groups nodes into records like getElements, with two differences: a null document returns
	   * null, and a menu_map value "A:b:c" is stored as key "a" with value "b:c". A menu_map value
	   * with any other number of parts is dropped.
	   */
	  public  ArrayList getMenuElements(Document domDoc, String xpath) {
	        NodeList nodes = null;
	        XMLElement xmlElement = null;
	        
	        ArrayList arrayList = new ArrayList();
	        Map hashData = new Hashtable();
	        String firstNodeName = "";
	        String nodeName = "";
	        
	        if (domDoc == null ){
	        	return null;
	        }
	        xmlElement = (XMLElement) domDoc.getDocumentElement();
	        try {
			       nodes = xmlElement.selectNodes(xpath, xmlElement);
			} catch (XSLException toss) {
	  	    }
		      for (int ii = 0; ii < nodes.getLength(); ii++) {
		    	try{  
		    	  String node_val = "";
		    	  nodeName  = nodes.item(ii).getNodeName();
		        		if (ii == 0){
		        		    firstNodeName  = nodeName;
		        		}
		    		    //get the first value for the given node only
		    		    node_val  = nodes.item(ii).getChildNodes().item(0).getNodeValue();
		        		
	
				        if (ii > 0 && firstNodeName.equals(nodeName)  && hashData != null){
				        			arrayList.add((Hashtable)hashData);
				        			hashData = new Hashtable();
				        }
		    		    
				        if (nodeName != null && node_val != null){
				        	if (nodeName.equals("menu_map")){
				        		String[] sMapNodes = this.SplitData(node_val, "[:]");
				        		if (sMapNodes.length == 3){
				        			hashData.put(sMapNodes[0].toLowerCase(), sMapNodes[1] + ":" + sMapNodes[2]);
				        		}else{
				        				//just continue.
				        		}
				        	}else{
				        		hashData.put(nodeName,node_val);
				        	}
				        }
		      	  }catch(NullPointerException nullExc){
		      		  ;
		      	  }
		      }//End-for
			   if (hashData != null && hashData.size() > 0){
				   arrayList.add((Hashtable)hashData);   
			   }		   
			   return arrayList;
	    }
	  
	  /**
	   * Splits on "\n" when present, otherwise on "\r"; text with neither gives an empty map.
	   * Navigation lines such as (M)ain or (Q)uit are skipped. For the other lines, the text
	   * between the first "(" and the first ")" is the key and the trimmed rest is the value, so
	   * "(3) Show logs" gives "3"->"Show logs". A "()" line is ignored, and trim removes the "\r"
	   * that "\r\n" line endings leave.
	   */
	  public static Map getLinesFromString(String oriString){
      	ArrayList arrayList = new ArrayList();
      	String[] sLine = new String[0];
      	boolean isN = false;
      	if (oriString.indexOf("\n") >=0 ){
			isN  = true;
      		sLine  = oriString.split("[\n]");
      		
      	}
      	if (isN == false && oriString.indexOf("\r") >=0 ){
      		boolean isR = true;
      		sLine  = oriString.split("[\r]");
      	}
      	
      	int sCnt = 0;
      	String sKey = "";
      	String sVal = "";
      	int iKey = 0;
      	int iVal = 0;
          Map hashData = new LinkedHashMap();      	
      	for (int ii = 0; ii< sLine.length; ii++){
      		String sMenuOption = sLine[ii];
       		if (sMenuOption.indexOf("(M)ain") >= 0 || sMenuOption.indexOf("(B)ack") >= 0 || sMenuOption.indexOf("(H)elp") >= 0 || sMenuOption.indexOf("(Q)uit") >= 0 || sMenuOption.indexOf("(E)xit") >= 0){
      			continue;
      		}
      		iKey = sMenuOption.indexOf("(");
      		iVal = sMenuOption.indexOf(")");
      		sKey = "";
      		sVal = "";
      		if (iKey >= 0 && iVal > (iKey + 1)){
      			sCnt++;
      			hashData.put(sLine[ii].substring(iKey + 1, iVal), sLine[ii].substring(iVal + 1).trim());
      		}
      	}
          return hashData;
      
      }
      
      public void showArrayElement (ArrayList domElements,String sElmtName){
    		Hashtable hashData = null;
    		for (int i = 0; i < domElements.size(); i++){
    			hashData = (Hashtable) domElements.get(i);
    			System.out.println(sElmtName + ": " + hashData.get(sElmtName));
            }
          }
	 /**
	  * Appends each line with the platform line separator. Read errors are ignored and the text
	  * read so far is returned, so a missing file gives "".
	  */
	 public static String readFile(String sFileName) {
	     String sLn ="";
	     String sLine = "";
	     StringBuffer stringBuffer = new StringBuffer("");
	     String sen = System.getProperty("line.separator");
	     RandomAccessFile inf = null;
	    try {
	       	 inf = new RandomAccessFile(sFileName, "r");
	         while (( sLine = inf.readLine() ) != null) {
	              sLn = sLine;
	              stringBuffer.append(sLine + sen);
	         }
	       }catch (FileNotFoundException exc) {  // Catch application errors
	  	     ;	    	  
		  }catch (IOException ioExc) {
		     ;
		  }finally{
			try{if (inf != null)inf.close();}catch (IOException ioExc){;}
		    }
	  	
		  return stringBuffer.toString();
	 }      
	   
	   
	   /**
	    * Prints only the list size; the loop casts each element to Hashtable without printing it.
	    */
	   public void showAllCommands(ArrayList aList){
	   		Hashtable hashData  = new Hashtable();
	   		System.out.println("FINDING command_menu: size: " + aList.size());
	   		for (int i = 0; i < aList .size(); i++) {
	   			hashData = (Hashtable)aList.get(i);
	   		}
	    }
	   /**
	    * The count equals aList.size(), and each element is cast to Hashtable, so an element of
	    * another type throws ClassCastException.
	    */
	   public int getCommandCount(ArrayList aList){
	   		int nCnt = 0;
	   		Hashtable hashData  = new Hashtable();
	   		for (int i = 0; i < aList .size(); i++) {
	   			nCnt++;
	   			hashData = (Hashtable)aList.get(i);
	   		}
	   		return nCnt;
	   }
	   public static void main(String args[]) {
		   DaCliMenuUtil ophMenuUtil = new DaCliMenuUtil();   
	   }

}
