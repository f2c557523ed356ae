/*
 * Formats, sorts, converts, prints and saves Hashtable and Map contents, and tests lists for
 * emptiness. saveHashTable writes key=value lines, and loadHashTable reads that format back while
 * skipping lines that start with '#', so a table can pass through a file and return. The sort
 * methods return LinkedHashMap copies whose iteration order keeps the sorted order. The get
 * methods return strings, and the dump methods print to standard output.
 */
package oracle.sysman.da.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.DiagAssistMsgID;
import oracle.sysman.da.common.Logger;

public class CollectionUtils extends Constants {
	//set logger
	private static final Logger logger = Logger.getInstance(CollectionUtils.class);
	public CollectionUtils() {
		super();
		setupLogger(logger);
	}
	
    /**
     * Joins every pair as " key=value" in the Hashtable's own enumeration order, which is
     * unspecified. nSize is the table size and the loop only runs when there are keys, so every
     * pair takes the leading-space branch: {a=1} gives " a=1", and an empty table gives "".
     */
    public static String getHashTable(Hashtable hashTable){
        StringBuffer buff = new StringBuffer("");
        String key = "";
        int ncnt = 0;    	
        int nSize = hashTable.size();
       	  Enumeration enumeration = hashTable.keys();
           while ( enumeration.hasMoreElements() ) {
                key = (String) enumeration.nextElement();
           		if (nSize > 0){
           			buff.append(" " + key + "=" + hashTable.get(key));
           		}else{
           			buff.append(key + "=" + hashTable.get(key));           			
           		}
           		ncnt++;
           }
       	return buff.toString();
    }
    
    
    /**
     * Copies the entries into a list, sorts them by the natural order of their values, then puts
     * them back into a LinkedHashMap that keeps that order, so {x=3, y=1} becomes {y=1, x=3}.
     * Values must be mutually Comparable or the sort throws ClassCastException. Collections.sort
     * is stable, so equal values keep the input map's order.
     */
    @SuppressWarnings("unchecked")
	public static Map sortByValue(Map map) {
    	List list = new LinkedList(map.entrySet());
    	Collections.sort(list, new Comparator() {
    		public int compare(Object o1, Object o2) {
    			return ((Comparable) ((Map.Entry) (o1)).getValue()).compareTo(((Map.Entry) (o2)).getValue());
    		}
    	});    	
    	Map result = new LinkedHashMap();
    	for (Iterator it = list.iterator(); it.hasNext();) {
    		Map.Entry entry = (Map.Entry) it.next();
    		result.put(entry.getKey(), entry.getValue());
    	}    	
    	return result;
    }
    
    /**
     * Uses the same copy, sort and reinsert steps as sortByValue but orders by key, so keys must
     * be mutually Comparable; the input map is not modified.
     */
    @SuppressWarnings("unchecked")
	public static Map sortByKey(Map map) {
    	List list = new LinkedList(map.entrySet());
    	Collections.sort(list, new Comparator() {
    		public int compare(Object o1, Object o2) {
    			return ((Comparable) ((Map.Entry) (o1)).getKey()).compareTo(((Map.Entry) (o2)).getKey());
    		}
    	});    	
    	Map result = new LinkedHashMap();
    	for (Iterator it = list.iterator(); it.hasNext();) {
    		Map.Entry entry = (Map.Entry) it.next();
    		result.put(entry.getKey(), entry.getValue());
    	}    	
    	return result;
    }
    /**
     * Fills %%key%% placeholders with table values; each key is also read as part of a regular
     * expression. String.replaceAll treats a backslash in the replacement as an escape, so
     * backslashes in both the text and the value are swapped for the marker first. With
     * HOME=D:\app, "%%HOME%%\bin" becomes "D:\app\bin".
     */
    public static String replaceKeyValue(String oriString, Hashtable hashTable){
        String key = "";
        int ncnt = 0;    
    	boolean k=false;
    	String marker = "@@@"; 
        int nSize = hashTable.size();
       	  Enumeration enumeration = hashTable.keys();
           while ( enumeration.hasMoreElements() ) {
                key = (String) enumeration.nextElement();
           		if (oriString.indexOf("%%" + key + "%%")>=0){
           			String  valx =  oriString.replaceAll("\\\\",marker);
           			String  valy =  ((String)hashTable.get(key)).replaceAll("\\\\",marker);
           			oriString =  valx.replaceAll("%%" + key+ "%%" , valy);
           			k= true;
           		}
           }
           // Backslashes were swapped out only if some placeholder was replaced, so the restore
           // runs only in that case.
           if (k){
        	   oriString = oriString.replaceAll(marker,"\\\\");
           }
       	return oriString;
    }
    /**
     * Splits each entry at its first '=', so "a=b=c" maps a to "b=c". A later duplicate key
     * overwrites an earlier one, and an entry with no '=' makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static Hashtable arrayToHashtable (String [] sData){
   	 Hashtable hashData = new Hashtable();
   	 for (int kk= 0; kk < sData.length; kk++){
   		 int nSignIndx = sData[kk].indexOf("=");
   		 hashData.put(sData[kk].substring(0,nSignIndx),sData[kk].substring(nSignIndx + 1));
   	 }
   	 return hashData;
    }
    
    public static void dumpHashTable(Hashtable hashTable){
    	int ncnt = 0;    	
    	int nSize = hashTable.size();
    	System.out.println("Total Count: " + nSize);
    	
    	  Enumeration enumeration = hashTable.keys();
          String key = "";
          while ( enumeration.hasMoreElements() ) {
               key = (String) enumeration.nextElement();
               System.out.println("KEY: " + key + "=" + hashTable.get(key));
               ncnt++;
          }    
    }
    /**
     * Both branches append the same text, so every entry, the first included, starts with a
     * newline: an ordered map {a=1, b=2} gives "\na=1\nb=2".
     */
    public static String getLinkedMap(Map hm){
    	StringBuffer buff = new StringBuffer("");

    	int ncnt = 0;
    	int nSize = hm.size();
    	Object aKey;
    	Object aVal;
    	Iterator it = hm.keySet().iterator();

    	while (it.hasNext()) {
    		aKey = it.next();
    		aVal = hm.get(aKey);
      		if (nSize > 0){
       			buff.append("\n" + aKey + "=" + aVal);
       		}else{
       			buff.append("\n" + aKey + "=" + aVal);           			
       		}
       		ncnt++;	
    	}
    	return buff.toString();
    }
    public static void dumpLinkedMap(Map hm){
    	int ncnt = 0;    	
    	int nSize = hm.size();
    	System.out.println("Total Count: " + nSize);
        Object aKey;
        Object aVal;
    	Iterator it = hm.keySet().iterator();
    	while (it.hasNext()){
          aKey = it.next();
          aVal = hm.get(aKey);
          System.out.println("KEY: " + aKey + "=" + aVal);
          ncnt++;
    	}
    }
    
    public static void dumpArrayList(ArrayList arrayList){
   	 for (int kk= 0; kk < arrayList.size(); kk++){
   		 System.out.println(kk + "=" + arrayList.get(kk)); 
   	 }
    }
    
    /**
     * Writes the file only when the table has entries. The returned string reports which case
     * happened, and no failure is raised.
     */
    public static String saveHashTable(Hashtable hashTable, String sfileName){
        StringBuffer buff = new StringBuffer();
        String key = "";
        int ncnt = 0;    	
        int nSize = hashTable.size();
       	  Enumeration enumeration = hashTable.keys();
           while ( enumeration.hasMoreElements() ) {
                key = (String) enumeration.nextElement();
           		buff.append(key + "=" + hashTable.get(key) + "\n");
           }
           if (nSize > 0){
        	   OsUtils.writeFile(sfileName,buff.toString());
        	   return "WROTE TO FILE: " + sfileName + " STRING:\n" +buff.toString();
           }else{
        	   return "saveHashTable() - no Hashtable values to save to file.";
           }
    }
    /**
     * When oldHashTable is given, the lines are merged into that same table, which is modified and
     * returned; otherwise a new table is filled. Only lines that split into exactly two pieces are
     * stored, and a later line overwrites an earlier key.
     */
    public static Hashtable loadHashTable(Hashtable oldHashTable,String sFileName){
        int ncnt = 0;    	
    	String sLine = "";
    	Hashtable hashData = null;
    	if (oldHashTable != null){
    		hashData = oldHashTable;
    	}else{
    		hashData = new Hashtable();
    	}
    	RandomAccessFile inf = null;
    	int sCnt    = hashData.size();
    	try {
    		 inf = new RandomAccessFile(sFileName, "r");
    		 while (( sLine = inf.readLine() ) != null) {
    			 if (sLine.startsWith("#")){
    				 continue;
    			 }
    			 String[] sval = OsUtils.SplitData(sLine,"[=]");
    			 if (sval.length == 2){
    				 hashData.put(sval[0],sval[1]);
    			 }
    			 ncnt++;
    		 }
    	}catch (FileNotFoundException exc) {
		     // A missing or unreadable file is logged, and whatever was loaded before the failure
		     // is returned.
		     logger.error(DiagAssistMsgID.DIAGASSISTS_ERR_FILE_IO,new Object[]{"file: not found " + sFileName});
	         return (hashData);
	    }catch (IOException ioExc) {
		     logger.error(DiagAssistMsgID.DIAGASSISTS_ERR_FILE_IO,new Object[]{"file: io " + sFileName});
		     return (hashData);
		}finally{
			try{if (inf != null)inf.close();}catch (IOException ioExc){;}
	    }
    	return (hashData);
    }
   
    /**
  	 * Helper subroutine to check if a list is empty or not.
  	 * 
  	 * It checks if a passed in List is not null AND has none zero size
  	 * 
  	 * @param mList
  	 *            -
  	 * @return A boolean result that indicates if the passed in list has none
  	 *         zero values
  	 */
    @SuppressWarnings("unchecked")
    public static boolean notEmpty(List mList) 
    {
  		if (mList != null && (mList.size() > 0))
  			return true;
  		else
  			return false;

  	}
    /**
     * Checks that the list holds at least one non-null element.
     * @param mList
     * @param nullCheck not used
     * @return
     */
    
    public static boolean notEmpty(List mList,boolean nullCheck)
      {
           // Returns true at the first non-null element, so [null, null] gives false and [null, x]
           // gives true.
           if (mList != null && mList.size() > 0) {
                   for (int i = 0; i < mList.size(); i++) {
                   Object listObject = mList.get(i);
                   if (listObject != null) {
                       return true;
                   } 
               } 
              return false;
          } 
         return false;
      }
	
}
