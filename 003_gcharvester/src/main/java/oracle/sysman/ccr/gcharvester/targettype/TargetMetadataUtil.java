package oracle.sysman.ccr.gcharvester.targettype;

import java.util.HashMap;
import java.util.Map;

import oracle.sysman.ccr.collector.targets.metadata.CCRMetadataVer;

/**
 * Collector metadata of the OCM target types the harvester builds Targets of.
 */
public class TargetMetadataUtil
{
  private static Map s_cache = new HashMap();

  /** Metadata of one OCM target type. */
  public static class TargetMetadata
  {
    private String m_version;

    TargetMetadata(String version)
    {
      m_version = version;
    }

    /** Metadata version the upload of this type is written for. */
    public String getMetadataVersion()
    {
      return m_version;
    }
  }

  public static synchronized TargetMetadata getTargetMetadata(String ocmTargetType)
  {
    TargetMetadata md = (TargetMetadata) s_cache.get(ocmTargetType);
    if (md == null)
    {
      // the management server's metadata release covers every type it uploads
      md = new TargetMetadata(CCRMetadataVer.getMetadataVer());
      s_cache.put(ocmTargetType, md);
    }
    return md;
  }

  public static synchronized void cleanup()
  {
    s_cache.clear();
  }
}
