/*
 * Resolves named configuration values at run time by turning a property name into a call to a
 * matching get<NAME>(PropertiesManager) method found by reflection, with each result kept in a
 * per-instance cache. getDynamicProperty is the entry point: it checks the cache, and on a miss it
 * invokes the getter and stores what it returns. The getters inspect the host by running srvctl,
 * ps or lsnrctl through OsUtils. Several of them also check and fill the same cache themselves, so
 * a repeated call skips the command. reflectionCall is a separate static helper that invokes a
 * declared method, private ones included, on an object or a named class.
 */
package oracle.sysman.da.model;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Hashtable;
import java.util.regex.Matcher;

import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.DaException;
import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.StringUtils;

public class DynamicProperties extends Constants
{
   /**
    * Maps property names to resolved string values for this instance only; as a Hashtable it
    * rejects null keys and values, and an empty string stored here is treated as absent by
    * getDynamicProperty.
    */
   private Hashtable propertyCache = new Hashtable( ); 
   final String errorPrefix = "Error Occured accessing class:";
   
   public DynamicProperties()
   {
      super( );
   }
   
   /**
    * Returns a fresh instance whose cache starts empty.
    */
   public Object newInstance( )
   {
      return new DynamicProperties();    
   }
   
   /**
    * Fallback returned by getDynamicProperty when lookup or invocation fails; empty here.
    */
   public String getDefault( )
   {
      return "";   
   }

   /**
    * Uses the broker's runtime class when a broker is given, otherwise loads className, then
    * invokes the method on broker; with a null broker only a static method can be invoked.
    * getDeclaredMethod finds only methods declared directly on that class, not inherited ones.
    * Every reflection failure, including an exception thrown by the target itself, is rethrown as
    * a DaException naming the class and method.
    */
   public static Object reflectionCall( Object broker, String className, String methodName, Class[] formalParms, Object[] actualParms ) throws DaException
    {
        Object result = null;
       
        Class clz = null;
        
        try
        {
            if(broker == null)
            {   clz = Class.forName( className ); }
                else
            {   clz = broker.getClass(); }
            
            final Method method = clz.getDeclaredMethod( methodName, formalParms);  
            
            // execute method even if it is declared private
            AccessController.doPrivileged(
                    new PrivilegedAction()
                    {
                        public Object run()
                        {
                            // Lifts the Java access check so private or protected targets can be
                            // invoked, done inside doPrivileged so it runs with this class's own
                            // permissions.
                            method.setAccessible( true );
                            return null;
                        }
                    }
                );
            
            result = method.invoke( broker, actualParms );
        } catch (ClassNotFoundException ce)
        {  throw new DaException( "Error Occured accessing class:" + className + " Method:" + methodName, ce );
        } catch (SecurityException se )
        {  throw new DaException( "Error Occured accessing class:" + className + " Method:" + methodName, se );   
        } catch (NoSuchMethodException nm)
        { throw new DaException( "Error Occured accessing class:" + className + " Method:" + methodName, nm );   
        } catch (IllegalArgumentException ia)
        { throw new DaException( "Error Occured accessing class:" + className + " Method:" + methodName, ia );   
        } catch (IllegalAccessException ie)
        { throw new DaException( "Error Occured accessing class:" + className + " Method:" + methodName, ie );   
        } catch (InvocationTargetException it)
        { throw new DaException( "Error Occured accessing class:" + className + " Method:" + methodName, it );   
        }
        
        return result;
    } 

   /**
    * Builds the getter name by prefixing "get", so "DB_VERSION" calls getDB_VERSION(p), searching
    * only methods declared directly on this object's runtime class. A cached non-empty value is
    * returned without a call, while an empty cached value makes the getter run again. Any failure
    * ends in getDefault(): no matching method, a non-String result, or a null result that the
    * Hashtable refuses to store.
    */
   public String getDynamicProperty(oracle.sysman.da.model.PropertiesManager p, String propName)
   {
      String retVal = "";
      
      retVal = (String)propertyCache.get(propName);
      
      if( StringUtils.isEmpty(retVal) ) {
      try{
           Class clazz = Class.forName( this .getClass().getName() );
            
            Class[] formalArgs= new Class[1];
                    formalArgs[0]= PropertiesManager.class;
            Method method = clazz.getDeclaredMethod(  "get" + propName , formalArgs );
            Debug( "Found Method:" + method.getName() );
               
             if( method != null) {
                Object[] argList = new Object[1];
                          argList[0] = p;
                // The getter may already have cached its own value; this put stores the result
                // again under the requested name.
                retVal = (String) method.invoke( this , argList );
                propertyCache.put(propName,retVal);
                Debug( "getDynamicProperty returns:" + retVal );                        
               
             } else {
                Debug( "Meth Null");
                    retVal = getDefault(); 
             }
         }catch(Exception e){
            retVal = getDefault(); 
         }
      }
      return retVal;   
   }

   /*=========================================================== 
    *         Dynamic   P R O P E R T I E S 
    ============================================================*/

    protected   String getTEST( PropertiesManager p  ) 
    {
       // Builds the relative path <sep>bin<sep>srvctl without prefixing any home and caches it
       // under the key ASM_HOME; getDynamicProperty then also stores it under TEST.
       String retVal  = "";
       String buffer = "";
      
       System.out.println("CHECKING: " +  retVal );  
       System.out.println(" FINDING ASM_HOME FROM: " +  p.getOracle_home());
       buffer += File.separator + "bin"  + File.separator;
       buffer += "srvctl"; 
       retVal = buffer;
       propertyCache.put("ASM_HOME",retVal);
       return retVal;
    }

    protected   String getTEST2( PropertiesManager p  ) 
    {
       String retVal  = "";
       String buffer  = "";

       System.out.println(" FINDING ORACLE_HOME FROM: " +  p.getOracle_home());
       // Returns a fixed value after printing the Oracle home it was given.
       retVal = "TEST2_VALUE";
       propertyCache.put("TEST2",retVal);
       return retVal;
    }

    
    /**
     * Runs the lookup only for the database product family or for Exadata, and returns ""
     * otherwise or when no home is found. The command is <oracle_home>/bin/srvctl, with .exe added
     * on Windows, followed by "config asm".
     */
    protected   String getASM_ORACLE_HOME( PropertiesManager p  ) 
    {
       String retVal  = "";
       String buffer = "";
      
       buffer = p.getOracle_home() + File.separator + "bin"+ File.separator + "srvctl"; 
                                               
       if( PropertiesManager.isWindows){
           buffer += ".exe";
      }
       
       if( PF_DATABASE == p.productFamily ||
            p.isExaData()
        ) {

            OsUtils u       = new OsUtils();
            String  sCmd    = buffer;
                    sCmd    +=  " config asm" ;
            String  srvAnsw =  u.runCommand(sCmd);

            // srvctl output differs between versions; normalize it so that
            // the ASM home can always be read as asmhome=<path>
            Debug("srvctlOut:" + srvAnsw );
            
            // Example: a line "ASM home: /u01/grid" becomes "asmhome=/u01/grid" after both
            // replacements; neither pattern holds regex metacharacters, so replaceAll matches them
            // literally.
            srvAnsw = srvAnsw.replaceAll("ASM ", "asm");
            srvAnsw = srvAnsw.replaceAll(": ", "=");           
            Debug("srvctlOut rewrite:" + srvAnsw );
            
            String ora_home= StringUtils.getArgsMatch( srvAnsw, "asmhome=" );
            Debug("srvctlOut asmhome=:" + ora_home );
            
            if( ora_home.length() > 0 ) {
                Debug("FOUND ASM_ORACLE_HOME:" + ora_home );
                retVal = ora_home;
                // add to property cache so only processed once  
                propertyCache.put("ASM_ORACLE_HOME",retVal);
            }         
         
        }
       return retVal;
    }

    /**
     * Returns the cached SID if one was stored. Otherwise, for the database family or Exadata, it
     * finds the ASM pmon process and caches the trimmed name suffix. Returns "" when no such
     * process shows up.
     */
    protected   String getASM_ORACLE_SID( PropertiesManager p  ) 
    { 
       String retVal  = "";
       
       // add to property cache so only processed once  
       String asmsid = (String)propertyCache.get("ASM_ORACLE_SID");
      
       if( asmsid != null ) {
       Debug("ALREADY IN HASH! ");
       asmsid = (String)propertyCache.get("ASM_ORACLE_SID");
       retVal = asmsid; 
       return retVal;
       } 
      
        if( PF_DATABASE == p.productFamily ||
            p.isExaData()
        ) {
            OsUtils u = new OsUtils();
            // Lists all processes and keeps the asm_pmon lines other than the grep itself. It then
            // keeps the text from character 50 onward and takes the third "_"-separated field; for
            // a process named asm_pmon_+ASM1 that field is +ASM1.
            String sCmd  =  "ps -ef | grep \"asm_pmon\"|grep -v \"grep\"|cut -c50-|cut -d\"_\" -f3";
            String sidOut = u.runCommand(sCmd);
            // only the length of the output is checked
            if( sidOut.length() > 0 ) {
            Debug("FOUND ASM_ORACLE_SID:" + sidOut );
            retVal = sidOut.trim();
            // addin Cache to only process once  
            propertyCache.put("ASM_ORACLE_SID",retVal);
            }
        }
       return retVal;
    }

    /**
     * Same cache-first pattern as the SID getter, but it runs only for the database family, not
     * for Exadata alone.
     */
    protected   String getDB_VERSION( PropertiesManager p  ) 
    {
       String retVal   = "";
      
       // add to property cache so only processed once  
       String dbver = (String)propertyCache.get("DB_VERSION");
      
       if( dbver != null ) {
          Debug("ALREADY IN HASH! ");
          dbver = (String)propertyCache.get("DB_VERSION");
          retVal = dbver; 
          return retVal;
       } 
      
      
       if( PF_DATABASE == p.productFamily ) {
          
           // read the version from the output of "lsnrctl version"
           OsUtils u = new OsUtils();   
           // Called before the listener path is built; its return value is not used here.
           p.getOsEnvVariables();
           String dCmd = p.getOracle_home() + File.separator + "bin"+ File.separator + "lsnrctl";
           if( isWindows){
               dCmd += ".exe";
           }  
           dCmd   += " version"; 
           String dbverOut = u.runCommand(dCmd);
                  // group(0) is the whole first match of the version pattern in the lsnrctl
                  // output; with no match nothing is cached and "" is returned.
                  Matcher  myMatcher = Constants.ORACLE_VERSION_INLONGTEXT_PATTERN.matcher( dbverOut );
          
          if( myMatcher.find() ) {
              Debug("FOUND DATABASE_VERSION:" +  myMatcher.group(0) );
              retVal =  myMatcher.group(0);
               // addin Cache to only process once  
              propertyCache.put("DB_VERSION",retVal);
           }
        }
       return retVal;
    }
    
   
}
