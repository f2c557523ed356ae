/*
 * Holds the resource ids for the collection manager's message bundle. Each id names a message key
 * under the same bundle name, so that logging calls such as the collecting-target and
 * no-default-collection messages can look up their text.
 */
package oracle.sysman.ccr.collector.collectionMgr;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message ids of the bundle oracle.sysman.ccr.collector.collectionMgr.CollectionMgr.
 */
public class CollectionMgrMsgID
{
  public static final String BUNDLE = "oracle.sysman.ccr.collector.collectionMgr.CollectionMgr";

  public static final ResourceID ERROR_PARSING_CMDB_INSTANCE_DATA = new ResourceID(BUNDLE, "ERROR_PARSING_CMDB_INSTANCE_DATA");
  public static final ResourceID INVALID_CHARS = new ResourceID(BUNDLE, "INVALID_CHARS");
  public static final ResourceID COLLECTING_TARGET = new ResourceID(BUNDLE, "COLLECTING_TARGET");
  public static final ResourceID NO_DEFAULT_COLLECTION = new ResourceID(BUNDLE, "NO_DEFAULT_COLLECTION");
}
