package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.util.ArrayList;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.UplinkPath;

/*
 *  This class is responsible for interpreting the metric xml and determine whether collection of a 
 *  metric for a target type is allowed or not
 */

public class MetricCollectionLimiterMgr
{

   /**
    * Created lazily on first use. The metric file is read once, at construction, from <CCR
    * root>/ccr/data/CollectionMetrics.xml.
    */
   private static volatile MetricCollectionLimiterMgr m_instance = null;

   private static ArrayList m_configMetricArray = null;

   private MetricStore metricStore = null; // contains the info about
                                           // the metrics

   private static final String METRIC_XML_LOC = File.separator + "ccr" + File.separator + "data"
         + File.separator + "CollectionMetrics.xml";

   private Logger m_log = Logger.getInstance(MetricCollectionLimiterMgr.class);

   private MetricCollectionLimiterMgr()
   {
      String xmlPath = Collector.getCCRRoot() + MetricCollectionLimiterMgr.METRIC_XML_LOC;
      metricStore = new MetricStore(xmlPath);
   }

   public static MetricCollectionLimiterMgr getInstance()
   {
      if (m_instance == null)
      {
         synchronized (MetricCollectionLimiterMgr.class)
         { // double check locking
            if (m_instance == null)
            {
               m_instance = new MetricCollectionLimiterMgr();
            }
         }
      }
      return m_instance;
   }

   /*
    * isAnonymous checks if the anonymous flag is set or not.
    */
   private boolean isAnonymous() throws CCRException
   {
      // In GC mode the context is anonymous when not authenticated. Otherwise a disconnected
      // collector is never anonymous. A connected collector is anonymous only when
      // ccr.registration_mode is exactly "anon"; a missing property counts as not anonymous.
      boolean isAnonymous = false;
      if (UplinkPath.isGCMode())
      {
         if (!GCContextManager.getGCContext().isAuthenticated())
         {

            isAnonymous = true;
            if (m_log.isDebugEnabled())
               m_log.debug("GCcontext in harvester mode is anonymous");
         }
      }
      else
      {
         if (Collector.isDisconnected() == true)
         {
            return isAnonymous;
         }
         Config config = UplinkSystemConfig.getInstance();
         if (config.getProperty("ccr.registration_mode") != null)
            if (config.getProperty("ccr.registration_mode").equals("anon")) isAnonymous = true;
      }
      return isAnonymous;
   }

   /*
    * isMetricCollectionAllowed public interface returns true if metric is allowed or anonymous flag
    * is not set else returns false
    * 
    * @param targetType target type
    * @param metricName metric name
    */
   public boolean isMetricCollectionAllowed(String targetType, String metricName)
         throws CCRException
   {
      boolean result = true; // allow, unless anonymous mode restricts it.
      // The metric store is consulted only in anonymous mode; otherwise every metric is allowed.
      if (isAnonymous())
      {
         result = metricStore.isMetricPresent(targetType, metricName);
         if (m_log.isDebugEnabled())
            m_log.debug("Inside ismetricallowed TargetType: " + targetType + ", MetricName: "
                  + metricName + ", Allowed: " + result);
      }
      return result;
   }
}
