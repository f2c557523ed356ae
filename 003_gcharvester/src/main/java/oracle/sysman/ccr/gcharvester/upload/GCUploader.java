package oracle.sysman.ccr.gcharvester.upload;

import java.sql.Connection;
import java.util.List;

import oracle.sysman.ccr.gcharvester.GcCollectionInfo;
import oracle.sysman.ccr.gcharvester.HarvesterException;

/**
 * Writes harvested results to upload files and sends them to OCM.
 */
public interface GCUploader
{
  boolean shouldCollectConfigMetricData(GcCollectionInfo collectionInfo) throws HarvesterException;

  /**
   * Uploads one CollectionResultList per GC context of the target, in context order, and calls
   * back once the upload has ended.
   */
  void uploadCollectionResults(List collectionResults, boolean incrementalUpdate,
                               UploadCallBack callback, Connection connection)
    throws HarvesterException;

  /** Waits until the queued uploads have ended. */
  void ensureUploadIsComplete();

  /** Deletes upload files left by an earlier job. */
  void cleanCollectionData();
}
