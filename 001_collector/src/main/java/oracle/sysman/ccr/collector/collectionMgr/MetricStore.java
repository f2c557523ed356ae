/*
 * Loads an XML file of Target elements into a map from upper-cased target type to a list of
 * entries prefixed IN: or EX:, then answers whether a metric may be collected for a type. The
 * constructor parses the file once through createDocument, buildAllTargetMetrics and
 * populateMetrics, and a nested Target starts from its parent's list. isMetricPresent upper-cases
 * its inputs, resolves the type to a map key with getTargetType, caches that list per type, and
 * lets checkMetricListForMetric decide from the prefixes. A missing file, recorded in a static
 * flag, makes every metric allowed.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.sysman.ccr.common.logging.Logger;

import org.apache.regexp.RE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/* Stores the target type and the allowed metric info in memory */

public class MetricStore
{

   private static final String TARGET_ELEMENT = "Target";

   private static final String METRIC_ELEMENT = "Metric";

   private static final String TARGET_ATTR_TYPE = "type";

   private static final String TARGET_ATTR_INHERIT_PARENT = "inheritParent";

   private static final String TARGET_ATTR_INCLUDE_ALL = "includeAll";

   private static final String ALL_METRICS = "__ALL";

   private static final String INCLUDE_PREFIX = "IN:";

   private static final String EXCLUDE_PREFIX = "EX:";

   /**
    * Static, so the result of the latest existence check made by any instance decides whether
    * isMetricPresent consults the lists at all.
    */
   private static boolean m_fileExists = true;

   private Logger m_log = Logger.getInstance(MetricStore.class);

   /**
    * Keys are upper-cased type attributes, which may keep wildcard characters such as * that
    * getTargetType strips before matching.
    */
   Map targetMetricMap = new HashMap(); // Map from target type to an
                                        // ArrayList that contains the
                                        // allowed metrics

   Map targetTypeMetricListMap = new HashMap(); // cache of the metric
                                                // lists of target types
                                                // already looked up

   /*
    * constructor that accepts the path of the xml file and populates the targetMetricMap
    */
   public MetricStore(String xmlFile)
   {
      // When the file is absent the map stays empty, and isMetricPresent returns true without
      // looking at it because m_fileExists is false.
      if (isFileExists(xmlFile)) // checks for the existence of the file
                                 // and populate the targetMetricMap HashMap
      {
         Map targetMetricMap = buildAllTargetMetrics(xmlFile);
         if (targetMetricMap != null) this.targetMetricMap = targetMetricMap;
      }
   }

   private Map buildAllTargetMetrics(String xmlFile)
   {
      Object dom = createDocument(xmlFile);
      Map targetMetricMap = buildAllTargetMetrics((Document)dom);
      dom = null;
      return targetMetricMap;
   }

   /*
    * is responsible for populating the targetMetricMap
    */
   private Map buildAllTargetMetrics(Document dom)
   {
      Map targetMetricMap = new HashMap();
      if (dom == null)
      {
         return targetMetricMap;
      }
      // getElementsByTagName returns elements in document order, so an enclosing Target is stored
      // in the map before its nested Targets look up its list.
      NodeList nList = dom.getElementsByTagName(TARGET_ELEMENT);
      for (int i = 0; i < nList.getLength(); i++)
      {
         Element targetNode = (Element)nList.item(i);

         String targetType = (targetNode.getAttribute(TARGET_ATTR_TYPE)).toUpperCase();

         Element parentNode = (Element)targetNode.getParentNode();

         List parentMetricList = null;
         // Only a directly enclosing Target supplies inherited metrics; a top-level Target gets a
         // null parent list.
         if (TARGET_ELEMENT.equals(parentNode.getNodeName()))
         {
            parentMetricList = (List)targetMetricMap
                  .get((parentNode.getAttribute(TARGET_ATTR_TYPE)).toUpperCase());
         }

         List targetMetricList = populateMetrics(targetNode, parentMetricList);
         targetMetricMap.put(targetType, targetMetricList);
      }
      return targetMetricMap;
   }

   /*
    * checks if the parameter passed are in the list of metrics allowed
    */
   private boolean checkMetricListForMetric(String targetType, String metricName,
         List targetMetricList)
   {

      boolean isMetricPresent = true;

      if (m_log.isDebugEnabled())
      {
         m_log.debug("Target type inside MetricStore Method" + targetType);
         m_log.debug("Metric name inside MetricStore method" + metricName);
         m_log.debug("List of allowed metrics for this target type" + targetMetricList);
         if (targetMetricList != null)
         {
            m_log.debug("is include all prefix set? " + targetMetricList.contains("IN:__ALL"));
            m_log.debug("is this metric is exclude prefixed? "
                  + targetMetricList.contains(EXCLUDE_PREFIX + metricName));
            m_log.debug("is this metric is include prefixed? "
                  + targetMetricList.contains(INCLUDE_PREFIX + metricName));
         }

      }
      // A null list allows the metric. With IN:__ALL, only an EX: entry for the metric denies it.
      // Without it, the metric needs an IN: entry and no EX: entry. For example, [IN:CPU] allows
      // CPU and denies MEM, while [IN:__ALL, EX:MEM] denies MEM and allows CPU.
      if (targetMetricList != null
            && (!targetMetricList.contains(INCLUDE_PREFIX + ALL_METRICS) || targetMetricList
                  .contains(EXCLUDE_PREFIX + metricName))
            && (targetMetricList.contains(EXCLUDE_PREFIX + metricName) || !targetMetricList
                  .contains(INCLUDE_PREFIX + metricName)))
      {
         isMetricPresent = false;
      }
      return isMetricPresent;
   }

   /**
    * Any failure, such as a missing or malformed file, is printed and turned into null, which
    * buildAllTargetMetrics maps to an empty map.
    */
   private Document createDocument(String xmlFile)
   {
      Document dom;
      try
      {
         File xmlFileObj = new File(xmlFile);
         dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFileObj);
         // Normalizing merges adjacent text nodes. The parsing code reads only element names and
         // attributes.
         dom.getDocumentElement().normalize();
      }
      catch (Exception pce)
      {
         pce.printStackTrace();
         dom = null;
      }
      return dom;
   }

   /*
    * Returns the list of metrics that are associated with the targetname else returns null. It does
    * a regexp match to match up targetname with the target types.
    */
   private List getMetricsForTarget(String targetName)
   {
      List metricList = null; // default to null
      if (targetName != null)
      {
         // targetMetricMap keys are upper-cased, so the name is upper-cased before it is matched
         // against them.
         String targetType = getTargetType(targetName.toUpperCase());
         metricList = (List)targetMetricMap.get(targetType);
      }
      return metricList;
   }

   /**
    * Returns the key whose stripped form equals the name exactly. Otherwise it picks a key whose
    * stripped form matches only part of the name, and returns an empty string when no key matches.
    */
   private String getTargetType(String targetName)
   {
      String matchedTarget = "";
      Set keySet = targetMetricMap.keySet();
      for (Iterator itr = keySet.iterator(); itr.hasNext();)
      {
         String targetType = (String)itr.next();
         try
         {
            // Removes every .* and * from the key, so ORACLE_DB.* becomes ORACLE_DB before it is
            // compared and compiled.
            String regExToMatch = (new RE("(\\.\\*)|(\\*)")).subst(targetType, "");
            if (!targetName.equals(regExToMatch)) // if exact name match
                                                  // return
                                                  // target_type
            {
               RE regExFun = new RE(regExToMatch);
               // The match is unanchored and must cover less than the whole name. For example, key
               // ORACLE_DB* matches the name ORACLE_DB_X on ORACLE_DB. A later candidate replaces
               // an earlier one only when the earlier key is no longer than this match.
               if (regExFun.match(targetName) && regExFun.getParenCount() > 0
                     && matchedTarget.length() <= regExFun.getParen(0).length()
                     && targetName.length() > regExFun.getParen(0).length())
               {// match the the
                // longgest regexp
                  matchedTarget = targetType;
               }
            }
            else
            {
               matchedTarget = targetType;
               break;
            }
         }
         catch (Exception e)
         {
            // A key that fails to compile as a pattern is reported and skipped, and the loop
            // carries on with the remaining keys.
            e.printStackTrace();
         }
      }
      return matchedTarget;
   }

   /*
    * check the existence of the xml file
    */
   private boolean isFileExists(String xmlFile)
   {

      try
      {
         // If the check throws, the flag keeps its previous value, which starts as true.
         m_fileExists = (new File(xmlFile)).exists();
      }
      catch (Exception ex)
      {
         if (m_log.isDebugEnabled()) ex.printStackTrace();
      }
      return m_fileExists;
   }

   boolean isMetricPresent(String targetType, String metricName)
   {
      // if no metrics is present for an targetype then return true
      boolean isMetricPresent = true;
      List targetMetricList = null;
      // Both arguments are upper-cased before use, so callers must not pass null when the file
      // exists.
      if (m_fileExists) // if file not existing then allow execution
      {
         targetType = targetType.toUpperCase();
         metricName = metricName.toUpperCase();
         // lets get the metriclist specific to the target type
         if (targetTypeMetricListMap.containsKey(targetType))
         {
            // The cache also stores null results, so a type with no matching key is resolved only
            // once and is allowed from then on.
            targetMetricList = (List)targetTypeMetricListMap.get(targetType);
         }
         else
         {
            targetMetricList = getMetricsForTarget(targetType);
            // lets keep inmemory
            targetTypeMetricListMap.put(targetType, targetMetricList);
         }
         isMetricPresent = checkMetricListForMetric(targetType, metricName, targetMetricList);

      }
      return isMetricPresent;
   }

   /*
    * returns the list of metrics allowed for a particular target type
    */

   private List populateMetrics(Element targetNode, List parentMetricList)
   {
      List targetMetricList = new ArrayList();
      if (targetNode == null) return targetMetricList;

      // getAttribute returns an empty string for a missing attribute, so inheritance is on unless
      // the attribute is exactly "false" in any case, and includeAll is on only for "true".
      String inheritParent = targetNode.getAttribute(TARGET_ATTR_INHERIT_PARENT);
      String includeAll = targetNode.getAttribute(TARGET_ATTR_INCLUDE_ALL);

      boolean isInheritParent = ("false".equalsIgnoreCase(inheritParent)) ? false : true;
      boolean isIncludeAll = ("true".equalsIgnoreCase(includeAll)) ? true : false;

      if ((isInheritParent) && (parentMetricList != null))
      {
         targetMetricList.addAll(parentMetricList);
      }

      if (isIncludeAll)
      {
         // includeAll discards whatever was inherited, leaving only IN:__ALL to be edited by this
         // Target's own Metric children.
         targetMetricList.clear();
         targetMetricList.add(INCLUDE_PREFIX + ALL_METRICS);
      }
      NodeList metricNodeList = targetNode.getChildNodes();
      for (int j = 0; j < metricNodeList.getLength(); j++)
      {
         Node metricNode = metricNodeList.item(j);
         // Only direct Metric children are read, so a nested Target's metrics stay out of this
         // list.
         if (METRIC_ELEMENT.equals(metricNode.getNodeName()))
         {
            Element metricElementNode = (Element)metricNode;
            String includeAttrVal = (metricElementNode.getAttribute("include")).toUpperCase();
            String excludeAttrVal = (metricElementNode.getAttribute("exclude")).toUpperCase();
            if (!"".equals(includeAttrVal))
            {
               // An include first cancels an inherited exclusion of the same metric. An IN: entry
               // is added only when IN:__ALL is absent, since IN:__ALL already covers the metric.
               if (targetMetricList.contains(EXCLUDE_PREFIX + includeAttrVal))
               {
                  targetMetricList.remove(EXCLUDE_PREFIX + includeAttrVal);
               }
               else if (!targetMetricList.contains(INCLUDE_PREFIX + ALL_METRICS))
               {
                  targetMetricList.add(INCLUDE_PREFIX + includeAttrVal);
               }
            }

            if (!"".equals(excludeAttrVal))
            {
               // An exclude always drops an IN: entry. An EX: entry is recorded only under
               // IN:__ALL, because without IN:__ALL a metric with no IN: entry is already denied.
               if (targetMetricList.contains(INCLUDE_PREFIX + excludeAttrVal))
               {
                  targetMetricList.remove(INCLUDE_PREFIX + excludeAttrVal);
               }
               // if all metrics have been included then only handle
               // the excludeNamedMetrics
               if (targetMetricList.contains(INCLUDE_PREFIX + ALL_METRICS))
               {
                  targetMetricList.add(EXCLUDE_PREFIX + excludeAttrVal);
               }
            }
         }
      }
      return targetMetricList;
   }
}
