package oracle.sysman.ccr.collector.targets.metadata;

import java.io.FileNotFoundException;
import java.util.HashMap;

import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.SAXException;

/**
 * Metadata of each target type read so far, for GC mode where no TargetManager run caches it.
 */
public class TargetMetadataManager
{
  private static Logger s_log = Logger.getInstance(TargetMetadataManager.class);

  private static HashMap s_metadata = new HashMap();

  /**
   * @return the type's metadata, or null if it has none or it can't be read
   */
  public static synchronized TargetMetadata getTargetMetadata(String type)
  {
    TargetMetadata md = (TargetMetadata) s_metadata.get(type);
    if (md == null)
    {
      try
      {
        md = new TargetMetadata(type);
        s_metadata.put(type, md);
      }
      catch (FileNotFoundException e)
      {
        s_log.debug("No metadata for target type " + type);
      }
      catch (SAXException e)
      {
        s_log.debug("Unable to read the metadata of target type " + type + ": " + e.getMessage());
      }
    }
    return md;
  }
}
