/*
 * Loads the fetchlet registry once per process from a properties file under the CCR root and
 * creates fetchlets on demand. getFetchlet looks up the class name for an id, instantiates it
 * through its no-argument constructor and caches the result, so afterwards each id yields one
 * shared instance.
 */
package oracle.sysman.ccr.collector.fetchlets;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.util.FileSpec;

/**
 * The fetchlet registry: ccr/data/fetchlets.properties under the CCR root maps each fetchlet id
 * to the class that implements it.
 */
public class FetchletManager
{
  private static FetchletManager s_instance = null;

  private Properties m_registry = new Properties();

  private HashMap m_fetchlets = new HashMap();

  private FetchletManager() throws IOException
  {
    // A missing file throws IOException out of getInstance and leaves s_instance null, so a later
    // call tries again.
    FileInputStream in = new FileInputStream(FileSpec.catfile(new String[] {
        Collector.getCCRRoot(), "ccr", "data", "fetchlets.properties" }));
    try
    {
      m_registry.load(in);
    }
    finally
    {
      in.close();
    }
  }

  public static synchronized FetchletManager getInstance() throws IOException
  {
    if (s_instance == null)
      s_instance = new FetchletManager();
    return s_instance;
  }

  public synchronized Fetchlet getFetchlet(String id) throws FetchletException
  {
    Fetchlet fetchlet = (Fetchlet) m_fetchlets.get(id);
    if (fetchlet != null)
      return fetchlet;

    String className = m_registry.getProperty(id);
    if (className == null)
      throw new FetchletException("Fetchlet " + id + " is not registered");
    try
    {
      // The class name is trimmed because property values keep trailing spaces. Any reflection
      // failure, including a class that does not implement Fetchlet, becomes a FetchletException
      // that keeps the cause.
      fetchlet = (Fetchlet) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
    }
    catch (Exception e)
    {
      throw new FetchletException("Unable to load fetchlet " + id, e);
    }
    // Only successful loads are cached, so a failed id is tried again on the next call.
    m_fetchlets.put(id, fetchlet);
    return fetchlet;
  }
}
