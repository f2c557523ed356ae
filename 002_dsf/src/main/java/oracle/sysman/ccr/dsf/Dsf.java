package oracle.sysman.ccr.dsf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * A session of the discovery service framework (DSF): the Oracle homes of this machine, read
 * from the installer's central inventory. Without an inventory the session uses a placeholder
 * input source that lists no homes. When the inventory cannot be read the session is not
 * operational.
 */
public class Dsf
{
  private static final Logger s_log = Logger.getInstance(Dsf.class);

  private IDsfInputSource mInputSource;
  private boolean mOperational;

  private Dsf()
  {
  }

  /**
   * Begins a session on the central inventory. Never fails: if the inventory cannot be read the
   * returned Dsf is not operational.
   */
  public static Dsf beginSession()
  {
    Dsf dsf = new Dsf();
    DsfInventoryManager inventory = new DsfInventoryManager();
    dsf.mInputSource = inventory;
    try
    {
      if (!inventory.beginSession(dsf))
        dsf.mInputSource = new DsfPlaceholderInputSource();
      dsf.mOperational = true;
    }
    catch (DsfInitializationException e)
    {
      dsf.notOperational(e);
    }
    catch (DsfInputSourceInputIsLockedException e)
    {
      dsf.notOperational(e);
    }
    catch (RuntimeException e)
    {
      dsf.notOperational(e);
    }
    catch (LinkageError e)
    {
      dsf.notOperational(e);
    }
    return dsf;
  }

  private void notOperational(Throwable t)
  {
    s_log.error(DsfMsgID.DSF_FAILED_TO_INITIALIZE, new String[] { String.valueOf(t.getMessage()) });
    mInputSource = new DsfPlaceholderInputSource();
    mOperational = false;
  }

  public void endSession() throws DsfInitializationException
  {
    mInputSource.endSession();
  }

  public boolean isOperational()
  {
    return mOperational;
  }

  public Logger getLogger()
  {
    return s_log;
  }

  public String getInputSourcesID()
  {
    return mInputSource.getInputSourceID(this);
  }

  public String getDefaultPlaceholderInputSourceID()
  {
    return mInputSource.getDefaultPlaceholderInputSourceID();
  }

  public boolean isDefaultInputSourceID(String anID)
  {
    return mInputSource.isDefaultInputSourceID(anID);
  }

  public boolean inputSourcesIDIsPlaceholder()
  {
    return mInputSource.isPlaceholder();
  }

  /**
   * The homes of the input source owned by this user that carry a collector, each with its
   * collectors established.
   */
  public List getOwnedTargetHomesWithOCMComponent() throws IOException, DsfInitializationException
  {
    List homes = mInputSource.getOwnedTargetHomesWithOCMComponent(this);
    for (Iterator it = homes.iterator(); it.hasNext();)
      ((DsfTargetHome) it.next()).establishCollectors();
    return homes;
  }

  /**
   * A target home for a location the input source does not list, such as the running
   * collector's own home.
   */
  public DsfTargetHome createTargetHome(String location, String name) throws DsfInitializationException
  {
    DsfTargetHome home = new DsfTargetHome(this, location, getInputSourcesID(), name);
    home.establishCollectors();
    return home;
  }

  /**
   * True when the home's parent is a Fusion Middleware root: another directory beside the home
   * holds a stack home whose inventory/ContentsXML/comps.xml lists WebLogic Server.
   */
  public boolean parentIsFMWRootDir(DsfHomeInfo dhInfo) throws DsfInitializationException
  {
    File home = new File(dhInfo.getLocation()).getAbsoluteFile();
    File[] siblings = home.getParentFile() == null ? null : home.getParentFile().listFiles();
    for (int i = 0; siblings != null && i < siblings.length; i++)
    {
      File comps = new File(siblings[i], "inventory" + File.separator + "ContentsXML"
          + File.separator + "comps.xml");
      if (siblings[i].equals(home) || !comps.isFile())
        continue;
      try
      {
        if (new String(Files.readAllBytes(comps.toPath())).indexOf("<COMP NAME=\"WebLogic Server\"") >= 0)
          return true;
      }
      catch (IOException e)
      {
        DsfUtil.log_it(this, "cannot read " + comps + ": " + e.getMessage(), false);
      }
    }
    return false;
  }
}
