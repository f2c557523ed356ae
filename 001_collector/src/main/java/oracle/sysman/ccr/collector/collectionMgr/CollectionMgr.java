package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.targets.TargetTypeUndefinedException;
import oracle.sysman.ccr.collector.targets.metadata.CCRMetadataVer;
import oracle.sysman.ccr.collector.targets.metadata.QueryDescriptor;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.PluginsMetadata;
import oracle.sysman.ccr.util.UplinkPath;

import org.xml.sax.SAXException;

/**
 * Runs the configuration collections of the discovered targets. processCollections picks, for
 * each enabled target, the collections of its type's default collection list;
 * collectConfigMetricData runs their metrics through the query descriptors of the type's metadata
 * and writes, per target and collection, an upload file and its .ser state into the upload
 * directory. The qualifiers -target_type=type and -collection_item=name narrow a run to one
 * collection item of one type.
 */
public class CollectionMgr
{
  private static Logger s_log = Logger.getInstance(CollectionMgr.class);

  private static CollectionMgr s_instance = null;

  static final String TARGET_TYPE_QUALIFIER = "target_type";

  static final String COLLECTION_ITEM_QUALIFIER = "collection_item";

  // pairs of Target and the Collection to run on it
  private Vector m_pending = new Vector();

  private CollectionMgr()
  {
  }

  public static synchronized CollectionMgr getInstance()
  {
    if (s_instance == null)
      s_instance = new CollectionMgr();
    return s_instance;
  }

  /**
   * @return the target type named by -target_type, or null
   */
  public String getCollectionTargetType()
  {
    CommandQualifier cq = Collector.getQualifier(TARGET_TYPE_QUALIFIER);
    return cq == null ? null : cq.getQualifierValue();
  }

  /**
   * @return the collection item named by -collection_item, or null without -target_type
   * @throws CommandException if -target_type is given without a collection item
   */
  public String getCollectionItem() throws CommandException
  {
    if (getCollectionTargetType() == null)
      return null;
    CommandQualifier cq = Collector.getQualifier(COLLECTION_ITEM_QUALIFIER);
    if (cq == null || cq.getQualifierValue() == null)
      throw new CommandException("-" + TARGET_TYPE_QUALIFIER + " needs -" + COLLECTION_ITEM_QUALIFIER + "=<name>");
    return cq.getQualifierValue();
  }

  private static String getUploadDir()
  {
    return FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_UPLOAD_PATH });
  }

  // Deletes the plain files of a directory whose names end with one of the suffixes.
  private static void clearDir(String dir, String[] suffixes)
  {
    File[] files = new File(dir).listFiles();
    if (files == null)
      return;
    for (int i = 0; i < files.length; i++)
    {
      for (int j = 0; j < suffixes.length; j++)
      {
        if (files[i].isFile() && files[i].getName().endsWith(suffixes[j]))
        {
          files[i].delete();
          break;
        }
      }
    }
  }

  /**
   * Deletes the upload files and their .ser state left by an earlier collection.
   */
  public void clearCollectionUpload() throws CommandException
  {
    clearDir(getUploadDir(), new String[] { ".xml", ".ser" });
  }

  /**
   * Deletes the review copies of earlier collections (state/review).
   */
  public void clearCollectionReviewFiles() throws CommandException
  {
    clearDir(FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), "state", "review" }),
             new String[] { ".xml" });
  }

  /**
   * Forgets the state of the collections uploaded before.
   */
  public void clearCollectionState() throws CommandException
  {
    clearDir(FileSpec.catfile(new String[] { AgentConfig.getRootStateDir(), UplinkPath.STATE_PREVIOUS_PATH }),
             new String[] { ".ser" });
  }

  /**
   * Deletes the uploads collected for other homes (upload subdirectories external/0 to 10).
   */
  public void clearGCCollectionUpload() throws CommandException
  {
    for (int i = 0; i < 11; i++)
    {
      clearDir(FileSpec.catfile(new String[] { getUploadDir(), "external", String.valueOf(i) }),
               new String[] { ".xml", ".ser", ".ser.uploading" });
    }
  }

  /**
   * Picks the collections to run: the default collection list of each enabled target's type.
   */
  public void processCollections() throws CommandException
  {
    m_pending.clear();
    Vector targets = TargetManager.getInstance().getTargets(true);
    for (int i = 0; i < targets.size(); i++)
    {
      Target target = (Target) targets.get(i);
      String type = target.getTargetType();
      if (getCollectionTargetType() != null && !getCollectionTargetType().equals(type))
        continue;
      CollectionList list;
      try
      {
        list = new CollectionList(type);
      }
      catch (FileNotFoundException e)
      {
        s_log.warn(CollectionMgrMsgID.NO_DEFAULT_COLLECTION, new String[] { type });
        continue;
      }
      catch (SAXException e)
      {
        handleError("the default collection", e, target, type);
        continue;
      }
      if (TargetManager.getInstance().getTargetMetadata(type) == null)
      {
        handleError("the default collection",
                    new TargetTypeUndefinedException(type + " is not a supportable type", null), target, type);
        continue;
      }
      for (int j = 0; j < list.size(); j++)
        m_pending.add(new Object[] { target, list.get(j) });
    }
  }

  /**
   * Runs the picked collections and writes their upload files.
   */
  public void collectConfigMetricData() throws CommandException
  {
    String uploadDir = getUploadDir();
    new File(uploadDir).mkdirs();
    for (int i = 0; i < m_pending.size(); i++)
    {
      Object[] pair = (Object[]) m_pending.get(i);
      Target target = (Target) pair[0];
      Collection coll = (Collection) pair[1];
      s_log.info(CollectionMgrMsgID.COLLECTING_TARGET,
                 new String[] { coll.getName(), target.getTargetName(), target.getTargetType() });

      CollectionResultList results = collect(target, coll);
      String base = FileSpec.catfile(new String[] { uploadDir,
          results.getObjectBaseFilename() + "_" + target.getGUID() });
      try
      {
        new XMLUploadWriter(base + ".xml", results, true).write();
        results.deflate(base + ".ser");
      }
      catch (IOException e)
      {
        throw new CommandException("Unable to write " + base + ".xml", e);
      }
      catch (SAXException e)
      {
        throw new CommandException("Unable to write " + base + ".xml", e);
      }
    }
    m_pending.clear();
  }

  private CollectionResultList collect(Target target, Collection coll) throws CommandException
  {
    String type = target.getTargetType();
    TargetMetadata md = TargetManager.getInstance().getTargetMetadata(type);
    CollectionResultList results = new CollectionResultList(target, coll.getName(),
        CCRMetadataVer.getPluginVer(PluginsMetadata.getPluginId(type)));
    Vector metrics = coll.getMetricNames();
    for (int i = 0; i < metrics.size(); i++)
    {
      String name = (String) metrics.get(i);
      TargetMetadata.Metric metric = md.getMetric(name);
      try
      {
        if (metric == null)
          throw new SAXException("Metric " + name + " is not in the metadata of " + type);
        if (!MetricCollectionLimiterMgr.getInstance().isMetricCollectionAllowed(type, name))
          continue;
        QueryDescriptor qd = metric.getQueryDescriptor(target);
        if (qd == null)
          continue;
        results.addResult(new CollectionResult(name, metric.getTableDescriptor(), qd.collect(target),
                                               metric.isIncremental(), metric.isCmdbFormat()));
      }
      catch (SAXException e)
      {
        handleError("metric " + name, e, target, type);
      }
      catch (CCRException e)
      {
        handleError("metric " + name, e, target, type);
      }
    }
    return results;
  }

  // A failing metric or collection is reported and skipped, unless the collector fails on errors.
  private void handleError(String what, Exception e, Target target, String type) throws CommandException
  {
    CommandException ce = new CommandException("Unable to collect " + what + " for target "
        + target.getTargetName() + " of type " + type, e);
    if (Collector.failOnError())
      throw ce;
    Collector.logExceptionChainToStderr(ce);
  }
}
