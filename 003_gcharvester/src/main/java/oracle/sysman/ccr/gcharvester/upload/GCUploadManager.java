package oracle.sysman.ccr.gcharvester.upload;

/**
 * Hands out the one uploader of the process, so that waiting for uploads covers every upload
 * queued by the job.
 */
public class GCUploadManager
{
  private static final GCUploader s_uploader = new GCUploaderImpl();

  public static GCUploader getGCUploaderInstance()
  {
    return s_uploader;
  }
}
