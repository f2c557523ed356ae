/*
 * Turns one query-descriptor definition into a single metric collection. The XML constructor reads
 * the fetchlet id, the Property children and the ValidIf children; isElementValid uses the ValidIf
 * list to decide whether the descriptor applies to a target. collect() fetches the fetchlet named
 * by the id and fills one Properties object in a fixed order: the type display name, the
 * "ENV"-prefixed environment entries, PERL5LIB, and then the descriptor's own properties. Each
 * descriptor property is resolved by its scope id, and %name% references in it are expanded
 * against what has been gathered so far. The shared static regular expressions are only used
 * inside synchronized blocks.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.fetchlets.Fetchlet;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.fetchlets.FetchletManager;
import oracle.sysman.ccr.collector.fetchlets.MetricResult;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.PluginsMetadata;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QueryDescriptor implements ValiditySelectorEnabled
{

    /**
     * Caches the Class object for the logger below; it is filled lazily through loadClass on first
     * use.
     */
    static Class        classQueryDescriptor;

    /**
     * The logger is created during class initialization, and loadClass turns a failed lookup into
     * a NoClassDefFoundError.
     */
    static Logger       s_log =
            Logger.getInstance(
                    /* full package name of the class to produce in the log */
                    (classQueryDescriptor != null) ? classQueryDescriptor : (classQueryDescriptor =
                            QueryDescriptor
                                    .loadClass("oracle.sysman.ccr.collector.targets.metadata.QueryDescriptor")));

    static MessageBundle s_bundle       =
            MessageBundle
                                                .getInstance(
"oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata"
                                                );


    static final String TAGNAME         = "QueryDescriptor";

    private static final String ATTR_FETCHLETID = "FETCHLET_ID";

    /**
     * Names the fetchlet that FetchletManager hands out in getFetchletInstance; the XML
     * constructor rejects a missing or empty value.
     */
    private String              m_fetchletId    = null;

    /**
     * Holds Property objects in document order, and getProperties resolves them in that order. The
     * two-argument constructor keeps the caller's Vector itself, so addProperty appends to that
     * same Vector.
     */
    private Vector              m_properties    = null;

    private Element             m_elementQD = null;

    /**
     * Stays empty for descriptors built from a fetchlet id and a Vector, because only the XML
     * constructor fills it.
     */
    private ValiditySelectorList m_ValidIfList = new ValiditySelectorList();

    /**
     * Splits a "NAME=value" string at its first '=', because group 1 cannot contain '='. For
     * example, "A=b=c" gives the name "A" and the value "b=c".
     */
    private static RE           s_propMatch = null;

    /**
     * Captures the name inside a %name% reference. Group 0 is the whole reference including both
     * '%' signs.
     */
    private static RE           m_varExpression = null;
    
    /**
     * RE objects keep the state of their last match, so both of these shared instances are used
     * only while holding their lock.
     */
    static
    {
        try
        {
            s_propMatch = new RE("^([^=]*)=(.*)$");
            m_varExpression = new RE("%([^%]+)%");
        }
        catch (RESyntaxException e)
        {
            // The patterns are fixed, so this runs only if a pattern cannot be compiled, and the
            // RuntimeException then fails class initialization.
            throw new RuntimeException("Error with creating regular expression - " + e.getMessage());
        }
    }


    /**
     * Prepended directly to a variable name with no separator, so LD_PRELOAD is stored under the
     * key "ENVLD_PRELOAD".
     */
    static final String ENV_PREFIX = "ENV";

    static final String ENV_LD_PRELOAD = "LD_PRELOAD";

    static final String ENV_PROP_PERL5LIB = "PERL5LIB";

    static final String ENV_PROP_EMDROOT = "EMDROOT";

    static final String ENV_PROP_ORACLE_HOME = "ORACLE_HOME";

    static final String ENV_PROP_CCR_CONFIG_HOME = "CCR_CONFIG_HOME";

    //perl should dump its traces into our internal logging area
    static final String ENV_EMAGENT_PERL_TRACE_DIR = "EMAGENT_PERL_TRACE_DIR";

    static final String ENV_EMAGENT_PERL_TRACE_LEVEL = "EMAGENT_PERL_TRACE_LEVEL";

    //home for the EM agent
    static final String ENV_AGENT_HOME = "AGENT_HOME";

    static final String ENV_EMSTATE = "EMSTATE";

    static final String TNS_ADMIN = "TNS_ADMIN";

    static final String ENV_CCR_HOME = "CCR_HOME";

    static final String ENV_CCR_JAVA_HOME = "CCR_JAVA_HOME";

    static final String ENV_CRS_HOME = "CRS_HOME";

    static final String ENV_USER_ORACLE_HOME = "USER_ORACLE_HOME";
    
    static final String ENV_COMSPEC = "COMSPEC";

    static final String ENV_SYSTEMROOT = "SYSTEMROOT";

    static final String ENV_TZ = "TZ";
    
    static final String ENV_AGENTPROXYHOME = "AGENTPROXYHOME";

    static final String ENV_JDBC_OCI_SWITCH = "JDBC_OCI_SWITCH";

    private final String ENV_WL_HOME = "WL_HOME";

    private final String ENV_BEA_HOME = "BEA_HOME";
    
    private final String ENV_ORACLE_INSTANCE = "ORACLE_INSTANCE";

    static final String ENV_JAVA_HOME = "JAVA_HOME";

    public QueryDescriptor(String fetchletId, Vector properties)
    {
        m_fetchletId = fetchletId;
        m_properties = properties;
    }

    /**
     * Either returns with the id, properties and ValidIfs all loaded, or throws SAXException when
     * FETCHLET_ID is absent or empty.
     */
    public QueryDescriptor(Element ele) throws SAXException
    {
        m_properties = new Vector();
        m_elementQD = ele;
        // A missing attribute makes getNamedItem return null, and that case falls through to the
        // exception below.
        Attr attr = (Attr) (m_elementQD.getAttributes().getNamedItem(ATTR_FETCHLETID));
        if (attr != null)
        {
            m_fetchletId = attr.getValue();
            if (m_fetchletId != null && !m_fetchletId.equals(""))
            {
                addProperties();
                addValidIfs();
                return;
            }
        }
        throw new SAXException("Invalid value for " + ATTR_FETCHLETID + " in " + TAGNAME);
    }

    private void addProperties() throws SAXException
    {
        // getElementsByTagName returns every descendant named Property at any depth, in document
        // order, not only direct children.
        NodeList list = m_elementQD.getElementsByTagName("Property");
        Node node = null;
        for (int i = 0; i < list.getLength(); i++)
        {
            node = list.item(i);
            // Only element nodes are wrapped in a Property; any other node is skipped and, when
            // DEBUG logging is on, logged.
            if (node.getNodeType() == Node.ELEMENT_NODE)
                addProperty(new Property((Element) node));
            else if (s_log.isEnabledFor(Logger.DEBUG))
                s_log.debug("Encountered a non-element Property node");
        }
    }


    public void addProperty(Property property)
    {
        m_properties.add(property);
    }


    private void addValidIfs() throws SAXException
    {
    // Look for the ValidIf elements. Those decide whether this descriptor applies to a target
        NodeList elementList = m_elementQD.getElementsByTagName("ValidIf");

        Node node = null;
        for (int i = 0; i < elementList.getLength(); i++)
        {
            node = elementList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                m_ValidIfList.add(new ValidIf((Element) node));
            }
        }
    }


    /**
     * Wraps Class.forName and rethrows a ClassNotFoundException as the unchecked
     * NoClassDefFoundError, so it can be used inside a field initializer.
     */
    static Class loadClass(String className)
    {
        try
        {
            return (Class.forName(className));
        }
        catch (ClassNotFoundException e)
        {
            throw (new NoClassDefFoundError(e.getMessage()));
        }
    }


    public MetricResult collect(Target target) throws FetchletException
    {
    	// Same as collect(target, true), so the default and environment entries are always
    	// included.
    	return collect(target, true);
    }

    /**
     * Returns null when a required property cannot be resolved; otherwise it returns what the
     * fetchlet produces from the assembled Properties. The fetchlet is looked up before any
     * properties are gathered, so a registry failure throws before the target is examined.
     */
    public MetricResult collect(Target target, boolean includeDefaultProperties) throws FetchletException
    {
        Fetchlet fetchlet = getFetchletInstance();

        Properties queryDescProps = new Properties();

        // With false, only the descriptor's own properties are passed, so %name% references can no
        // longer resolve to the TYPE_DISPLAY_NAME or ENV entries.
        if (includeDefaultProperties)
        {
    		getDefaultProperties(queryDescProps, target);

    		// we pass these environment variables list
    		getDefaultEnvProperties(target, queryDescProps);
    		//now, set the custom env vars
    		getCustomEnvProperties(queryDescProps, target);
        }

		// Oracle Configuration Manager-specific properties
		if (getProperties(queryDescProps, target) == false)
		{
			return (null);
		}
		else
		{
			return fetchlet.getMetric(queryDescProps);
		}
    }

    /**
     * Builds PERL5LIB by appending plugin directories under the CCR root to the PERL5LIB system
     * property. For plugin "x" with ":" as the separator, the result is
     * existing:defaultDiscover:defaultScripts:xScripts. For "ocm" only that plugin's discover and
     * scripts directories are appended, and for "default" only the default plugin's.
     */
    private void getCustomEnvProperties(Properties queryDescProps, Target target)
            throws FetchletException
    {
        String perl5lib = null;
        String pluginId = null;

        try
        {
            // A RuntimeException from the plugin metadata lookup is rethrown as a
            // FetchletException that names the target type.
            pluginId = PluginsMetadata.getPluginId(target.getTargetType());
        } catch (RuntimeException e)
        {
            throw new FetchletException("Error reading plugins metadata for type "
                    + "\"" + target.getTargetType() + "\". " + e.getMessage(), e);
        }

        //get the existing perl5lib
        perl5lib = System.getProperty(ENV_PROP_PERL5LIB);

        String entryDiscoverDir = FileSpec.catfile(new String[] { Collector.getCCRRoot(),
                UplinkPath.getDiscoverPath(pluginId)
        });

        String entryScriptsDir = FileSpec.catfile(new String[] { Collector.getCCRRoot(),
                UplinkPath.getScriptsPath(pluginId)
        });

        String defaultDiscoverDir = FileSpec.catfile(new String[] { Collector.getCCRRoot(),
                UplinkPath.getDiscoverPath("default")
        });

        String defaultScriptsDir = FileSpec.catfile(new String[] { Collector.getCCRRoot(),
                UplinkPath.getScriptsPath("default")
        });

        // The platform path separator, for example ':' on Unix and ';' on Windows.
        String psep = System.getProperty("path.separator");

        if (pluginId.equals("ocm"))
        {
            perl5lib = perl5lib + psep + entryDiscoverDir + psep + entryScriptsDir;
        }
        else if (pluginId.equals("default"))
        {
            perl5lib = perl5lib + psep + defaultDiscoverDir + psep + defaultScriptsDir;
        }
        else
        {
            // the plugin specific scripts directory is appended after the default plugin libraries
            perl5lib = perl5lib + psep + defaultDiscoverDir + psep + defaultScriptsDir
                    + psep + entryScriptsDir;
        }

        if (perl5lib != null)
        {
            queryDescProps.put(QueryDescriptor.ENV_PREFIX + ENV_PROP_PERL5LIB, perl5lib);
        }
    }

    /**
     * Copies system properties, fixed CCR locations and per-target home values into ENV-prefixed
     * keys. Most entries are put only when their source is non-null. CCR_HOME, EMDROOT,
     * CCR_CONFIG_HOME, the perl trace directory and AGENT_HOME are always put.
     */
    private void getDefaultEnvProperties(Target target, Properties queryDescProps)
    {
        String ldPreload = null;

        ldPreload = System.getProperty(ENV_LD_PRELOAD);

        if (ldPreload != null)
        {
            queryDescProps.put(QueryDescriptor.ENV_PREFIX + ENV_LD_PRELOAD, ldPreload);
        }

        String javaHome = null;

        javaHome = System.getProperty(ENV_CCR_JAVA_HOME);

        if (javaHome != null)
        {
            queryDescProps.put(QueryDescriptor.ENV_PREFIX + ENV_CCR_JAVA_HOME, javaHome);
        }

        // CCR_HOME and EMDROOT below both point to the live-link path under the CCR root.
        queryDescProps.put(QueryDescriptor.ENV_PREFIX + ENV_CCR_HOME, FileSpec.catfile(new String[] {
                Collector.getCCRRoot(), UplinkPath.LIVE_LINK_PATH
        }));

        // SHLIB_VAR holds a "NAME=value" pair taken from the system properties
        String shlibVar = System.getProperty("SHLIB_VAR");

        // Locked because s_propMatch is a static RE shared by all instances, and getParen reads
        // the state left by match.
        synchronized (s_propMatch)
        {
        if (shlibVar != null && s_propMatch.match(shlibVar))
        {
            // The name part becomes the key, so "LD_LIBRARY_PATH=/lib" is stored as
            // ENVLD_LIBRARY_PATH with the value "/lib". A value without '=' does not match and is
            // ignored.
            queryDescProps.put(QueryDescriptor.ENV_PREFIX + s_propMatch.getParen(1), s_propMatch
                    .getParen(2));
        }
        }

        queryDescProps.put(QueryDescriptor.ENV_PREFIX + ENV_PROP_CCR_CONFIG_HOME, Collector
                .getCCRConfigHome());

        queryDescProps.put(QueryDescriptor.ENV_PREFIX + ENV_PROP_EMDROOT, FileSpec.catfile(new String[] {
                Collector.getCCRRoot(), UplinkPath.LIVE_LINK_PATH
        }));

        // The trace directory is the log path under the agent's root state directory.
        queryDescProps.put(QueryDescriptor.ENV_PREFIX + ENV_EMAGENT_PERL_TRACE_DIR,
                FileSpec.catfile(new String[] {
                        AgentConfig.getRootStateDir(),
                        UplinkPath.LOG_PATH
                }));

        String perlTraceLevel = null;
        perlTraceLevel = System.getProperty(ENV_EMAGENT_PERL_TRACE_LEVEL);
        if (perlTraceLevel != null)
            queryDescProps.put(QueryDescriptor.ENV_PREFIX + ENV_EMAGENT_PERL_TRACE_LEVEL,
                    perlTraceLevel);

        String system_root = null;
        system_root = System.getProperty(ENV_SYSTEMROOT);
        if ( system_root != null)
        {
        	queryDescProps.put(QueryDescriptor.ENV_PREFIX + ENV_SYSTEMROOT, system_root);
        }
        
        // Here, we need to read these environment variables from the targets configuration
        this.setTargetInstanceSpecificEnvVar(target, queryDescProps, TNS_ADMIN);
        // Each of these prefers the target's home-specific value over the same-named system
        // property, and is left unset when neither exists.
        this.setTargetInstanceSpecificEnvVar(target, queryDescProps, ENV_CRS_HOME);
        this.setTargetInstanceSpecificEnvVar(target, queryDescProps, ENV_PROP_ORACLE_HOME);
        this.setTargetInstanceSpecificEnvVar(target, queryDescProps, ENV_USER_ORACLE_HOME);  
        this.setTargetInstanceSpecificEnvVar(target, queryDescProps, ENV_COMSPEC);  
        this.setTargetInstanceSpecificEnvVar(target, queryDescProps, ENV_EMSTATE);
        this.setTargetInstanceSpecificEnvVar(target, queryDescProps, ENV_TZ);
        this.setTargetInstanceSpecificEnvVar(target, queryDescProps, ENV_WL_HOME);
        this.setTargetInstanceSpecificEnvVar(target, queryDescProps, ENV_BEA_HOME);        
		this.setTargetInstanceSpecificEnvVar(target, queryDescProps, ENV_ORACLE_INSTANCE);
        this.setTargetInstanceSpecificEnvVar(target, queryDescProps,
                        "CCR_DESIGNATED_COLLECTOR_IS_COLLECTING_OTHER_HOMES");
        this.setTargetInstanceSpecificEnvVar(target, queryDescProps,
                        "CCR_CENTRAL_PROPERTIES_CCH_FOR_COLLECTOR_IN_OH");

        // Only whether the system property is present matters; its value is ignored, and "true" is
        // always passed.
        if(System.getProperty("CCR_I_AM_CENTRAL_COLLECTOR") != null)
        	queryDescProps.put(QueryDescriptor.ENV_PREFIX + "CCR_I_AM_CENTRAL_COLLECTOR", "true");
                        
        // AGENT_HOME is always set to the literal "0" and is never taken from the target or from
        // system properties.
        queryDescProps.put(QueryDescriptor.ENV_PREFIX + ENV_AGENT_HOME, "0");
        String agentProxyHome = null;
        agentProxyHome = System.getProperty(ENV_AGENTPROXYHOME);
        if( agentProxyHome != null)
        {
	        queryDescProps.put(QueryDescriptor.ENV_PREFIX + ENV_AGENTPROXYHOME, agentProxyHome);
        }
        
        String ociSwitch = null;
        ociSwitch = System.getProperty(ENV_JDBC_OCI_SWITCH);
        if( ociSwitch != null)
        {
	        queryDescProps.put(QueryDescriptor.ENV_PREFIX + ENV_JDBC_OCI_SWITCH, ociSwitch);
        }
    }

    /**
     * Stores the display name that TargetManager returns for the target's type under
     * TYPE_DISPLAY_NAME.
     */
    private void getDefaultProperties(Properties queryDescProps, Target target)
    {
        String targetTypeDisplayName = TargetManager.getInstance().getTargetTypeDisplayName(
                target.getTargetType());
        queryDescProps.put("TYPE_DISPLAY_NAME", targetTypeDisplayName);
    }


    public String getFetchletId()
    {
        return m_fetchletId;
    }


    /**
     * The catch for FileNotFoundException must come before the one for IOException because it is a
     * subclass; the two give different messages.
     */
    private Fetchlet getFetchletInstance() throws FetchletException
    {
        FetchletManager fetchletManager = null;
        try
        {
            fetchletManager = FetchletManager.getInstance();
        }
        catch (FileNotFoundException e)
        {
            throw new FetchletException("Unable to load fetchlets registry", e);
        }
        catch (IOException e)
        {
            throw new FetchletException("Error in reading fetchlet registry", e);
        }
        // The fetchlet comes from the registry by this descriptor's id.
        return fetchletManager.getFetchlet(getFetchletId());
    }


    /**
     * This method translates the properties into the name-value pairs as known by the
     * fetchlet
     *
     * @param queryDescProps
     *            out parameter to contain the Properties as required by fetchlet
     * @param target
     *            required for resolving properties whose scope is TARGET or HOST
     * @return false if the properties required for collection are not available or
     *         could not be obtained for any reason.
     */
    private boolean getProperties(Properties queryDescProps, Target target)
            throws FetchletException
    {
        String scriptsDir = null;
        //for the given targetType, this method returns its identifier
        String pluginId = null;

        try
        {
            // The plugin id picks the scripts directory that the "scriptsDir" fallback for scope 3
            // exposes.
            pluginId = PluginsMetadata.getPluginId(target.getTargetType());
        } catch (RuntimeException e)
        {
            throw new FetchletException("Error reading plugins metadata for type "
                    + "\"" + target.getTargetType() + "\". " + e.getMessage(), e);
        }

        scriptsDir = FileSpec.catfile(new String[] { Collector.getCCRRoot(),
                UplinkPath.getScriptsPath(pluginId)
        });

        Config config = null;

        // The only fallback for scope-3 lookups that the home configuration cannot answer; it
        // holds "scriptsDir" and nothing else.
        HashMap systemMap = new HashMap();
        systemMap.put("scriptsDir", scriptsDir);
        config = UplinkHomeConfig.getInstance();

        Property property = null;


        for (int i = 0; i < m_properties.size(); i++)
        {
            property = (Property) m_properties.get(i);

            String unscopedKey = property.getName();
            String unscopedValue = property.getContents();
            // Checked before this property is put, so it warns when an earlier property or a
            // default entry already used the key.
            logDuplicateEncountered(queryDescProps, unscopedKey);

            //make sure that the propertyValue is reset, before finding it for each key
            String propertyValue = null;

            // Scope ids 0 and 7 use the contents as they are, 1 reads a target property, 3 reads a
            // home configuration value, and 4 reads a property of the host target. Any other id
            // throws.
            switch (property.getScopeId())
            {
            case 0:
            case 7:
            {
                // the contents are the value itself
                propertyValue = unscopedValue;
                break;
            }
            case 1:
            {
                propertyValue = target.getTargetProperty(unscopedValue);
                break;
            }
            case 3:
            {
                propertyValue =
                        config.getProperty(unscopedValue);
                // When the home configuration lacks the name, "scriptsDir" is the only name that
                // can still resolve; anything else throws, even for an optional property.
                if(propertyValue == null)
                	propertyValue = (String) systemMap.get(unscopedValue);
                if (propertyValue == null)
                {
                    throw (new FetchletException(
                            "Unable to locate Oracle Configuration Manager SYSTEMGLOBAL property "
                                    + unscopedValue));
                }
                break;
            }
            case 4:
            {
                
                Target hostTarget = null;
                TargetManager targetManager = TargetManager.getInstance();

                // Finds the first host-type target whose name equals this target's host name. If
                // none matches, the property cannot be resolved and an exception is thrown.
                Target[] hostTargets = targetManager.getTargetInstances("host");
                for (int j = 0; j < hostTargets.length; j++)
                {

                    if (target.getTargetHost().equals(hostTargets[j].getTargetName()))
                    {
                        hostTarget = hostTargets[j];
                        break;
                    }
                }
                if (hostTarget == null)
                {
                    throw (new FetchletException(
                            "Unable to locate Oracle Configuration Manager HOST scope property "
                                    + unscopedValue + " for target " + target.getTargetName()));
                }

                propertyValue = hostTarget.getTargetProperty(unscopedValue);
                break;
            }
            default:
            {
                throw (new FetchletException(
                        "Unsupported QueryDescriptor (" + property.getScopeId() + ") encountered"));
            }
            }

            // Only resolved values go through %name% substitution. An optional property that is
            // missing is stored as an empty string without substitution.
            if (propertyValue != null)
            {
                queryDescProps.put(unscopedKey, replaceVariables(propertyValue, queryDescProps,
                        target));
            }
            if (propertyValue == null)
            {
                if (property.isOptional())
                {
                    queryDescProps.put(unscopedKey, "");
                }
                else
                {
                    // Stops at the first required property that is missing, so the properties
                    // after it are not resolved. collect then returns null.
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * Looks in three places in order: the properties gathered so far, then the target's
     * properties, then the home configuration. Because gathered entries come first, a name like
     * ENVORACLE_HOME or an earlier descriptor property wins over a target property with the same
     * name.
     */
    private String getReplacementForProperty(String propertyName, Properties queryDescProps,
            Target target)
    {
        // TODO: later on, add mapping of predefined names
        String tmpPropertyValue = null;

        // Properties.get is used rather than getProperty, so only entries put directly into this
        // object are seen.
        tmpPropertyValue = (String) queryDescProps.get(propertyName);
        if (tmpPropertyValue == null)
        {
            //TODO: Make this case senstive
            tmpPropertyValue = target.getTargetProperty(propertyName);
            if (tmpPropertyValue == null)
            {
                tmpPropertyValue =
                       UplinkHomeConfig.getInstance()
                                .getProperty(propertyName);
            }
        }

        return tmpPropertyValue;
    }

    /**
     * Delegates entirely to the ValidIf list parsed from the XML.
     */
    public boolean isElementValid(Target target) throws SAXException
    {
        return m_ValidIfList.isValid(target);
    }

    private void logDuplicateEncountered(Properties queryDescProps, String tmpPropertyKey)
    {
        // Only logs; it does not stop the later put from replacing the earlier value.
        if (queryDescProps.containsKey(tmpPropertyKey)
                && s_log.isEnabledFor(Logger.WARN))
        {
            s_log.warn(TargetsMetadataMsgID.DUPLICATE_QUERY_DESCRIPTOR,
                    new String[] { tmpPropertyKey });
        }
    }

    /**
     * Repeatedly finds the next %name% at or after pos. If the name resolves, every occurrence of
     * that exact reference anywhere in the string is replaced. If it does not resolve, the
     * reference is left in place and skipped.
     */
    private String replaceVariables(String originalPropertyValue, Properties queryDescProps,
            Target target) throws FetchletException
    {
        String propertyValue = originalPropertyValue;
        String tmpPropertyValue = null;
        String variable = null;
        int pos = 0;
        // Locked because the shared static RE holds the match positions that are read inside the
        // loop.
        synchronized(m_varExpression)
        {
        // replace each %name% reference whose value can be resolved
        while (m_varExpression.match(propertyValue, pos))
        {
            variable = m_varExpression.getParen(0);
            String variableName = m_varExpression.getParen(1);
            tmpPropertyValue = getReplacementForProperty(variableName, queryDescProps, target);
            if (tmpPropertyValue != null)
            {
            	RE re = null;
                try
                {
                    // The whole reference, such as "%HOME%", is compiled as a pattern, so a name
                    // containing regular-expression syntax can fail here and is reported as a
                    // FetchletException.
                    re = new RE(variable);
                    propertyValue = re.subst(propertyValue, tmpPropertyValue);
                }
                catch (RESyntaxException e)
                {
                    throw new FetchletException("Invalid variable name encountered in the variable substitution (" + 
                            variable + ")");
                }
                // Resumes right after the inserted text, so the inserted value is not scanned for
                // references. For example, "%A%/bin" with A="/u01" becomes "/u01/bin" and the
                // search resumes at 0+4=4.
                pos = m_varExpression.getParenStart(0) + tmpPropertyValue.length();
            }
            else
            {
                // An unresolved reference is left as it is, and the search resumes after its
                // closing '%'.
                pos = m_varExpression.getParenEnd(0);
            }
        }
        }
        return propertyValue;
    }


    // uses the target home specific value if there is one, otherwise the system property;
    // if neither is set, nothing is put
    private void setTargetInstanceSpecificEnvVar(Target target, Properties queryDescProps,
            String envVarName)
    {
        // The target's home-specific value wins over the JVM system property of the same name.
        String envValueString = target.getTargetHomeSpecificPropterty(envVarName);
        if (envValueString == null)
            envValueString = System.getProperty(envVarName);
        if (envValueString != null)
        {
            queryDescProps.put(QueryDescriptor.ENV_PREFIX + envVarName, envValueString);
        }
    }
}
