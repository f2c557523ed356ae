/*
 * Holds the bundle name for target metadata messages and the ResourceIDs that pair this bundle
 * with each message key.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message ids of the bundle oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata.
 */
public class TargetsMetadataMsgID
{
  public static final String BUNDLE = "oracle.sysman.ccr.collector.targets.metadata.TargetsMetadata";

  public static final ResourceID DUPLICATE_QUERY_DESCRIPTOR = new ResourceID(BUNDLE, "DUPLICATE_QUERY_DESCRIPTOR");
}
