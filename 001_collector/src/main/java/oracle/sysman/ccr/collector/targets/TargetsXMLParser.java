package oracle.sysman.ccr.collector.targets;

import java.util.HashMap;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.TargetHome;
import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the targets.xml file.
 */
class TargetsXMLParser extends DefaultHandler
{
  private static Logger s_log = Logger.getInstance(TargetsXMLParser.class);
  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.Targets");

  // The loaded target
  private Target m_targetLastFound = null;
  
  // The target home inside which we are processing its XML sub-elements
  // This should be null outside of a TargetHome tag-pair.
  private TargetHome m_targetHomeBeingProcessed;
  // The environment variables found in this process's environment
  // which are specific to the target-home we are processing in the targets.xml file.
  // This should be null outside of a TargetHome tag-pair.
  private HashMap m_existingEnvVarsForTargetHomeBeingProcessed;

  static final String TARGET = "TARGET";
  static final String PROPERTY = "PROPERTY";
  static final String ASSOC_TARGET_INSTANCE = "AssocTargetInstance";
  
  private TargetManager mTargetManager;
  
  /**
   * Creates a target. If the designated collector is running and is not
   * collecting for itself then the home information for this target in the
   * targets list is stored inside the target object itself, together with
   * the home specific environment settings.
   * 
   * @param attrs Attributes parsed from the Xml element for this target
   * @return Target
   * @throws SAXException
   */
  private Target createTarget(Attributes attrs)
      throws SAXException
  {
    // In designated-collector mode a TARGET must sit inside a TargetHome, because the home being
    // processed is dereferenced below.
    Target newT = new Target(attrs);
    if(mTargetManager.getTargetHomeManager().isDesignatedCollector())
    {
      String thisHome = m_targetHomeBeingProcessed.getLocation();
      if (!thisHome.equals(Collector.getCCRRoot()))  
      {
        // An explicit hostname system property takes precedence over the host lookup.
        String hostName = System.getProperty("oracle.sysman.ccr.hostname");
        if(hostName == null)
        {
          hostName = Hostname.getHostname();
        }
        newT.markAsBeingCollectedByDesignatedCollector(mTargetManager.getTargetHomeManager(), 
            hostName, thisHome);
        HashMap map = new HashMap();
        // This snapshots the current settings, including the two flags set when the TargetHome
        // started. The target keeps them after endElement restores the environment.
        TargetHomeManager.getemCCRenvSystemProps(map);
        map.put("CCR_DESIGNATED_COLLECTOR_IS_COLLECTING_OTHER_HOMES", 
            System.getProperty("CCR_DESIGNATED_COLLECTOR_IS_COLLECTING_OTHER_HOMES"));
        map.put("CCR_CENTRAL_PROPERTIES_CCH_FOR_COLLECTOR_IN_OH", 
            System.getProperty("CCR_CENTRAL_PROPERTIES_CCH_FOR_COLLECTOR_IN_OH"));
        newT.saveTargetHomeSpecificEnvVars(map);
      }
    }
    return newT;
  }

  /**
   * Overide to handle the end of the document.
   */
  @Override
  public void endDocument() throws SAXException
  {
    if (s_log.isEnabledFor(Logger.INFO))
    {
      s_log.info(TargetsMsgID.ENDING_PARSE_OF_TARGETS);
    }
  }

  /**
   * Overide to handle the end of an XML Element.
   * {@inheritDoc}
   */
  @Override
  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException
  {
    // Element names are compared ignoring case throughout.
    if (qName.equalsIgnoreCase("TargetHome"))
    {
      if(mTargetManager.getTargetHomeManager().isDesignatedCollector())
      {
        // A TargetHome was just ended, restore the environment settings
        // that were in place before its processing began.
        TargetHomeManager.resetemCCRenvSystemProps(
            m_existingEnvVarsForTargetHomeBeingProcessed);
        // Also remove the two properties set when the home was started, so that
        // the next TargetHome starts from a clean environment.
        System.getProperties().remove("CCR_DESIGNATED_COLLECTOR_IS_COLLECTING_OTHER_HOMES");
        System.getProperties().remove("CCR_CENTRAL_PROPERTIES_CCH_FOR_COLLECTOR_IN_OH");
      }
      
      // Cleared in every mode so the next TargetHome is not reported as nested.
      m_targetHomeBeingProcessed = null;
    }
    else if (qName.equalsIgnoreCase(TARGET))
    {
      // We are at the end of a <Target> pack
      if (m_targetLastFound == null)
      {
        throw new SAXException("End TARGET element encountered without a begin TARGET");
      }

      // Additional property checks
      if (m_targetLastFound.isProxyTarget())
      {
        // A proxy target is accepted only if it carries this property.
        String tgtProp = m_targetLastFound.getTargetProperty("OcmProxyOracleHome");
        if (tgtProp == null)
        {
          throw new SAXException("Property " + "OcmProxyOracleHome not found for proxy target " 
                    + m_targetLastFound.getTargetName());
        }
      }//end if proxy target
      
      // Add the object loaded into the tree storage
        mTargetManager.addTarget(m_targetLastFound);

      // Store targets associate to this one with name-based references
        m_targetLastFound.storeAssocsByTargetKeys();
      
      // Clear the object now
      m_targetLastFound = null;
    }
  }

  @Override
  public void startDocument() throws SAXException {
    if (s_log.isEnabledFor(Logger.INFO))
    {
      s_log.info(TargetsMsgID.STARTING_PARSE_OF_TARGETS);
    }
    // Every handler uses the manager, so a document must start before any element is handled.
    mTargetManager = TargetManager.getInstance();
    if(mTargetManager == null)
    {
      throw new SAXException("TargetManager is not initialized");
    }
  }

  @Override
  public void startElement(String namespaceURI, String localName, String qName,
      Attributes atts) throws SAXException
  {
    if (qName.equalsIgnoreCase("TargetHome"))
    {
      // The home is only recorded in designated-collector mode, so nesting is only detected there.
      if(m_targetHomeBeingProcessed != null)
      {
        throw new SAXException(s_bundle.getMessage(TargetsMsgID.NESTED_TARGET_HOME_ELEMENT_ERR, false));
      }
      if(mTargetManager.getTargetHomeManager().isDesignatedCollector())
      {
        String location = atts.getValue("LOCATION");
        String cchLocation = atts.getValue("CCR_CONFIG_HOME");
        m_targetHomeBeingProcessed = mTargetManager.getTargetHomeManager().locationToTargetHome(location);
        {
          try
          {
            // The values returned here are restored when the TargetHome ends.
            m_existingEnvVarsForTargetHomeBeingProcessed = 
              m_targetHomeBeingProcessed.setemCCRenvSystemProps(location, cchLocation);
            // When the parsed home is not the collector's own home, flag that
            // other homes are being collected and record that home's config location.
            if(!location.equals(Collector.getCCRRoot()))
            {
              // These two are removed, not restored, when the TargetHome ends.
              System.setProperty("CCR_DESIGNATED_COLLECTOR_IS_COLLECTING_OTHER_HOMES","true");
              System.setProperty("CCR_CENTRAL_PROPERTIES_CCH_FOR_COLLECTOR_IN_OH", cchLocation);
            }
          }
          catch (CCRException e1)
          {
            throw new SAXException(s_bundle.getMessage(TargetsMsgID.TARGET_HOME_ELEMENT_PROCESSING_ERR, false), e1);
          }
        }
      }
    }
    else if (qName.equalsIgnoreCase(TARGET))
    {
      if (m_targetLastFound != null)
      {
        throw new SAXException(s_bundle.getMessage(TargetsMsgID.NESTED_TARGET_ELEMENT_ERR, false));
      }

      // We are starting a new Target
      m_targetLastFound = createTarget(atts);
    }
    else if (qName.equalsIgnoreCase(PROPERTY))
    {
      if (m_targetLastFound == null)
      {
        throw new SAXException("PROPERTY element encountered outside of target");
      }

      // Properties attach to the open TARGET. A PROPERTY inside a TargetHome but outside a TARGET
      // is rejected. Unrecognised elements are ignored.
      m_targetLastFound.addProperty(atts); 
    }
    else if (qName.equalsIgnoreCase(ASSOC_TARGET_INSTANCE))
    {
      if (m_targetLastFound == null)
      {
        throw new SAXException("AssocTargetInstance element encountered outside of target");
      }

      m_targetLastFound.addTargetAssoc(atts); 
    }
  }

}
