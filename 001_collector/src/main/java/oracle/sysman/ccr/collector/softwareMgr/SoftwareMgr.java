/*
 * Compares the components deployed in this Oracle home with those the OCM server offers.
 * getDeployedComponents reads name=version pairs from ccr/inventory/components.properties.
 * getComponentDownloadList asks the server for updates using the stored key and registration id,
 * and parses the reply with SAX into offered components and client actions. It stores the actions
 * for getClientActions and keeps only offered components that are not deployed or have a higher
 * version. The singleton holds the actions of the last reply that parsed.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CollectorCmd;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.ocmSDK.component.Component;
import oracle.sysman.ccr.ocmSDK.component.ComponentStateException;
import oracle.sysman.ccr.util.FileSpec;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Knows the components deployed in this home and reads the updates the OCM server offers: a list
 * of COMPONENT elements (NAME, VERSION, MANDATORY) and the client actions to run
 * (CSIRegistrationAction, DisableTargetAction).
 */
public class SoftwareMgr
{
  private static SoftwareMgr s_instance = null;
  /**
   * Empty until the first fetch, and replaced as a whole only after a reply parses.
   */
  private List m_clientActions = new ArrayList();

  private SoftwareMgr()
  {
  }

  public static synchronized SoftwareMgr getInstance()
  {
    if (s_instance == null)
    {
      s_instance = new SoftwareMgr();
    }
    return s_instance;
  }

  /**
   * @return the components deployed in this home, sorted by name; none if the list is absent
   */
  public Component[] getDeployedComponents()
  {
    Properties props = new Properties();
    InputStream in = null;
    try
    {
      // one name=version line per deployed component
      in = new FileInputStream(FileSpec.catfile(new String[] { Collector.getOracleHome(), "ccr", "inventory",
          "components.properties" }));
      props.load(in);
    }
    catch (IOException e)
    {
      // A missing or unreadable list means nothing counts as deployed, so every offered component
      // is then downloaded.
      return new Component[0];
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    List comps = new ArrayList();
    // TreeMap sorts the names; each deployed component is marked not mandatory.
    Iterator iter = new TreeMap(props).keySet().iterator();
    while (iter.hasNext())
    {
      String strName = (String) iter.next();
      // Trimmed because properties values keep trailing spaces, so "10.2 " compares as 10.2.
      comps.add(new Component(strName, props.getProperty(strName).trim(), Boolean.FALSE));
    }
    return (Component[]) comps.toArray(new Component[comps.size()]);
  }

  /**
   * Fetches the updates from the OCM server and keeps their client actions for
   * getClientActions().
   *
   * @return the offered components that are not deployed or newer than the deployed ones
   */
  public Component[] getComponentDownloadList() throws NetworkException, SoftwareUpdateException
  {
    OCMEndPoint endPoint;
    try
    {
      endPoint = new OCMEndPoint(CollectorCmd.getEndpointAddr());
    }
    catch (CommandException e)
    {
      throw new NetworkException(e.getMessage(), e);
    }
    SecurityMgr sMgr = SecurityMgr.getInstance();
    // Both values are null when SecurityMgr has no usable key; the request is still sent.
    String strReply = endPoint.getUpdates(sMgr.getAuthenticationKeyString(), sMgr.getCustomerOrgId());

    final List offered = new ArrayList();
    final List actions = new ArrayList();
    try
    {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Turns on secure processing and turns off external entities and external DTD loading before
      // the server reply is parsed.
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.newSAXParser().parse(new InputSource(new StringReader(strReply)),
          new DefaultHandler()
          {
            public void startElement(String uri, String localName, String qName, Attributes attrs)
                throws SAXException
            {
              if (qName.equals("COMPONENT"))
              {
                String strMand = attrs.getValue("MANDATORY");
                // Only the exact strings "true" and "false" become a Boolean; "TRUE" or a missing
                // attribute gives null.
                offered.add(new Component(attrs.getValue("NAME"), attrs.getValue("VERSION"),
                    "true".equals(strMand) ? Boolean.TRUE : "false".equals(strMand) ? Boolean.FALSE : null));
              }
              else if (qName.equals("CSIRegistrationAction"))
              {
                actions.add(new CSIRegistrationAction(attrs));
              }
              else if (qName.equals("DisableTargetAction"))
              {
                actions.add(new DisableTargetAction(attrs));
              }
            }
          });
    }
    catch (Exception e)
    {
      // Any parse or handler failure, including one thrown by an action constructor, is wrapped
      // here; the stored actions then keep their old value, because the assignment below is
      // skipped.
      throw new SoftwareUpdateException("Invalid list of updates from the OCM server", e);
    }
    // Actions are stored before the version check, so they are available even when nothing is to
    // be downloaded.
    m_clientActions = actions;

    Component[] deployed = getDeployedComponents();
    List download = new ArrayList();
    for (int i = 0; i < offered.size(); i++)
    {
      Component comp = (Component) offered.get(i);
      // Defaults to true, so a component that is not deployed is always in the result.
      boolean bNewer = true;
      for (int j = 0; j < deployed.length; j++)
      {
        if (deployed[j].getComponentName().equals(comp.getComponentName()))
        {
          // For example, offered 10.3.2 against deployed 10.3.1 gives 1, so it is downloaded;
          // equal versions give 0, so it is skipped.
          bNewer = compareVersions(comp.getComponentVersion(), deployed[j].getComponentVersion()) > 0;
        }
      }
      if (bNewer)
      {
        download.add(comp);
      }
    }
    return (Component[]) download.toArray(new Component[download.size()]);
  }

  /**
   * @return the client actions of the last updates fetched
   */
  public ClientAction[] getClientActions()
  {
    // Returns a new array, which is empty before any fetch.
    return (ClientAction[]) m_clientActions.toArray(new ClientAction[m_clientActions.size()]);
  }

  public boolean containsMandatoryComponent(Component[] components) throws ComponentStateException
  {
    for (int i = 0; i < components.length; i++)
    {
      // Returns at the first mandatory component; an empty array gives false.
      if (components[i].isMandatory())
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @return "name version" of each component, separated by ", "
   */
  public static String formatComponentList(Component[] components)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < components.length; i++)
    {
      if (i != 0)
      {
        sb.append(", ");
      }
      // For example, two components give "a 1.0, b 2.1".
      sb.append(components[i].getComponentName()).append(' ').append(components[i].getComponentVersion());
    }
    return sb.toString();
  }

  /**
   * Compares dotted versions number by number; a missing or non-numeric part counts as 0.
   */
  static int compareVersions(String strV1, String strV2)
  {
    String[] v1 = String.valueOf(strV1).split("\\.");
    String[] v2 = String.valueOf(strV2).split("\\.");
    for (int i = 0; i < Math.max(v1.length, v2.length); i++)
    {
      // Callers rely only on the sign of the result.
      int diff = toInt(v1, i) - toInt(v2, i);
      if (diff != 0)
      {
        return diff;
      }
    }
    return 0;
  }

  private static int toInt(String[] parts, int i)
  {
    try
    {
      // Parts are trimmed before parsing; a part such as "3a" throws and counts as 0.
      return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }
}
