package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.PluginsMetadata;
import oracle.sysman.ccr.util.UplinkPath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Encapsulates the default collection list for a target type
 * as provided by the plugin.
 */
public class CollectionList extends Vector
{
   private static Logger s_log = Logger.getInstance(CollectionList.class);

   private String m_strTargetType;

   private String m_strName;

   private String m_strLevel;

   /**
    * Tag and attribute names.
    */
   public static final String TAGNAME = "TargetCollection";

   public static final String ATTR_NAME = "NAME";

   /**
    * Make a collection list for a targetType.
    *
    * @param strTargetType Target Type
    */
   public CollectionList(String strTargetType) throws SAXException, FileNotFoundException
   {
      // Must be set first: parseCollection builds the file path from the target type.
      m_strTargetType = strTargetType;
      Document dom = parseCollection();
      Element el = getRootElement(dom);
      getCollectionItems(el);
   }

   /**
    * Append an item to the (Vector) List.
    *
    * @param colItem Collection Item
    */
   private void addCollection(Collection colItem)
   {
      add(colItem);
   }

   /**
    * Get all the individual collection items.
    *
    * @param extn The collection root element
    */
   private void getCollectionItems(Element extn) throws SAXException
   {
      NodeList list = extn.getElementsByTagName("CollectionItem");
      boolean found = false;
      CollectionMgr mgr = CollectionMgr.getInstance();
      Object templateDoc = null;
      String collectionItem = null;
      try
      {
         String collectionType = mgr.getCollectionTargetType();
         // When the collection manager names this target type, only the single item it names is
         // loaded, instead of the whole default list.
         if (collectionType != null && m_strTargetType.equals(collectionType))
            collectionItem = mgr.getCollectionItem();
      }
      catch (CommandException se)
      {
         // Only the message is kept; the CommandException itself is not chained.
         throw new SAXException(se.getMessage());
      }

      for (int i = 0; i < list.getLength(); i++)
      {
         Node item = list.item(i);
         if (item.getNodeType() == Node.ELEMENT_NODE)
         {
            Element colItem = (Element)list.item(i);

            // only collection items with an AGENT_MODE applicable to OCM are used
            if (colItem.hasAttribute("AGENT_MODE")
                  && Collector.isApplicableForOcm(colItem.getAttribute("AGENT_MODE")))
            {
               if (collectionItem != null)
               {

                  // The first matching applicable item is taken and the scan stops, so any later
                  // duplicate name is ignored.
                  if (collectionItem.equals(colItem.getAttribute("NAME")))
                  {
                     addCollection(new Collection(colItem));
                     found = true;
                     break;
                  }
               }
               else
               {
                  addCollection(new Collection(colItem));

               }
            }
         }
      }
      // raise exception if item not found in list
      if (collectionItem != null && !found)
      {
         throw new SAXException("CollectionItem " + collectionItem
               + " not found in default collection for type " + m_strTargetType);
      }
   }

   /**
    * Get root element for the collection
    *
    * @return The root element of the default collection.
    * @param dom The parsed default collection
    * @throws SAXException if no matching root element is found
    */
   private Element getRootElement(Document dom) throws SAXException
   {
      Element extn = null;
      NodeList children = dom.getChildNodes();

      // Stops at the first TargetCollection element with no NAME attribute. A Document's children
      // hold at most one element, the document element.
      for (int i = 0; i < children.getLength() && extn == null; i++)
      {
         Node child = children.item(i);

         // needs to be element tag with no name attribute
         if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(TAGNAME))
         {
            Element el = (Element)child;

            if (el.hasAttribute(ATTR_NAME) == false)
            {
               extn = el;
            }
         }
      }
      // we should be able to find it.
      if (extn == null)
      {
         throw new SAXException("TargetCollection root element for default collection for type "
               + m_strTargetType + " not found.");
      }
      return extn;
   }

   /**
    * Gets a SystemID for use in building a DOM
    */
   private String getSystemId(String pluginId) throws SAXException
   {
      URL location = null;
      try
      {
         // Points at the plugin's default collection directory, so relative references in the
         // parsed file resolve against it.
         String[] sArray = {Collector.getCCRRoot(), UplinkPath.getDefaultCollectionPath(pluginId)};
         String url = FileSpec.catfile(sArray);
         File fspec = new File(url);
         location = fspec.toURL();
      }
      catch (MalformedURLException me)
      {
         throw new SAXException("Error in constructing URL for metadata SystemID\n"
               + me.getMessage());
      }
      return location.toExternalForm();
   }

   /*
    * Parses the defaultCollection into a DOM for process internal to this class. The file is
    * <target type>.xml in the default collection directory of the target type's plugin.
    */
   private Document parseCollection() throws SAXException, FileNotFoundException
   {
      File template = null;
      Object dp = null;
      String plugInId = null;
      try
      {
         plugInId = PluginsMetadata.getPluginId(m_strTargetType);
      }
      catch (RuntimeException re)
      {
         // The RuntimeException is kept as the cause so the plugin metadata failure stays visible.
         throw new SAXException(
               "Error reading plugins metadata for type \"" + m_strTargetType + "\". "
                     + re.getMessage(), re);
      }

      // The resulting path is <CCR root>/<default collection path>/<target type>.xml; for type
      // "host" it reads host.xml.
      String[] sTmplSA = {Collector.getCCRRoot(), UplinkPath.getDefaultCollectionPath(plugInId),
            m_strTargetType + ".xml"};

      String collectionFile = FileSpec.catfile(sTmplSA);

      template = new File(collectionFile);

      // handle of file
      Object input = null;

      try
      {
         if (s_log.isEnabledFor(Logger.DEBUG))
            s_log.debug("Parsing default collection file for " + m_strTargetType);

         input = new FileInputStream(template);
         InputSource is = new InputSource((FileInputStream)input);
         is.setSystemId(getSystemId(plugInId));

         dp = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);

         ((FileInputStream)input).close();
      }
      catch (FileNotFoundException fe)
      {
         // this is handled in callers to this routine
         throw fe;
      }
      catch (SAXException se)
      {
         // Each parse-time failure is reported as a SAXException carrying only the original
         // message.
         throw new SAXException("Default Collection parser failure\n" + se.getMessage());
      }
      catch (IOException ie)
      {
         throw new SAXException("IO Error parsing default collection for " + m_strTargetType
               + "\n" + ie.getMessage());
      }
      catch (ParserConfigurationException pce)
      {
         throw new SAXException("Problem with configuring parser for defaultCollection for "
               + m_strTargetType + "\n" + pce.getMessage());
      }
      finally
      {
         if (input != null)
         {
            try
            {
               ((FileInputStream)input).close();
            }
            catch (IOException ignore)
            {
            }
         }
      }

      return (Document)dp;
   }
}
