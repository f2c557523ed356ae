package oracle.sysman.ccr.collector.gcontext;

/**
 * Holds the GC context list the harvester is working on; its current context is the one
 * collection and upload use in GC mode.
 */
public class GCContextManager
{
  private static GCContextList s_contextList = null;

  private GCContextManager()
  {
  }

  public static synchronized void setGCContext(GCContextList contextList)
  {
    s_contextList = contextList;
  }

  public static synchronized GCContextList getGCContextList()
  {
    return s_contextList;
  }

  public static synchronized GCContext getGCContext()
  {
    return s_contextList == null ? null : s_contextList.getCurrentGCContext();
  }
}
