package oracle.sysman.ccr.collector.collectionMgr;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import oracle.sysman.ccr.collector.targets.Target;

/**
 * The results of one collection of one target, by metric name in collection order. Its
 * serialized form (the .ser beside the upload file) tells upload which target the file is for.
 */
public class CollectionResultList extends LinkedHashMap
{
  private static final long serialVersionUID = 1L;

  private Target m_target;

  private String m_collectionName;

  private String m_metadataVersion;

  private Date m_timestamp;

  /**
   * The collection is stamped now, unless the target overrides its collection timestamp.
   */
  public CollectionResultList(Target target, String collectionName, String metadataVersion)
  {
    m_target = target;
    m_collectionName = collectionName;
    m_metadataVersion = metadataVersion;
    m_timestamp = target.getCollectionTimestamp() != null ? target.getCollectionTimestamp() : new Date();
  }

  public static CollectionResultList inflate(String serPath) throws IOException, ClassNotFoundException
  {
    FileInputStream fis = new FileInputStream(serPath);
    try
    {
      ObjectInputStream in = new ObjectInputStream(fis);
      return (CollectionResultList) in.readObject();
    }
    finally
    {
      fis.close();
    }
  }

  public void deflate(String serPath) throws IOException
  {
    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(serPath));
    try
    {
      out.writeObject(this);
    }
    finally
    {
      out.close();
    }
  }

  public void addResult(CollectionResult result)
  {
    put(result.getMetricCollectionName(), result);
  }

  public CollectionResult getResult(String metricName)
  {
    return (CollectionResult) get(metricName);
  }

  public Target getTargetInstance()
  {
    return m_target;
  }

  public String getCollectionName()
  {
    return m_collectionName;
  }

  public String getMetadataVersion()
  {
    return m_metadataVersion;
  }

  public Date getCollectionTimestamp()
  {
    return m_timestamp;
  }

  /**
   * @return the collection timestamp followed by the target's timezone region
   */
  public String getCollectionTSwTZ()
  {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(m_timestamp) + " "
        + m_target.getTimeZone();
  }

  /**
   * @return the base name of this collection's upload file: target type and collection name
   */
  public String getObjectBaseFilename()
  {
    return m_target.getTargetType() + "_" + m_collectionName;
  }

  /**
   * @return which of the upload subdirectories 0 to 10 this collection's file goes into
   */
  public String getObjectBaseSubDir()
  {
    return String.valueOf(Math.abs(getObjectBaseFilename().hashCode() % 11));
  }
}
