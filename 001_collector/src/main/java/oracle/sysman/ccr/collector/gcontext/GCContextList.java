package oracle.sysman.ccr.collector.gcontext;

import java.util.List;

/**
 * The GC contexts of one harvested target, one of which is the current one.
 */
public class GCContextList
{
  private List m_contexts;

  private GCContext m_current;

  public GCContextList(List contexts)
  {
    m_contexts = contexts;
  }

  public List gcContextList()
  {
    return m_contexts;
  }

  public GCContext getCurrentGCContext()
  {
    return m_current;
  }

  public void setCurrentGCContext(GCContext context)
  {
    m_current = context;
  }
}
