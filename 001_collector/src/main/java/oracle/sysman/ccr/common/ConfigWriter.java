package oracle.sysman.ccr.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Collects changes to one properties file and writes them with persistProperties(), which
 * re-reads the file first so that keys set by others are kept. The live Config, if given, is
 * updated as well.
 */
public class ConfigWriter
{
  private File m_file;
  private Config m_config;
  private Properties m_sets = new Properties();
  private Vector m_removes = new Vector();

  public ConfigWriter(File file, Config config)
  {
    m_file = file;
    m_config = config;
  }

  public synchronized void setProperty(String name, String value)
  {
    m_removes.remove(name);
    m_sets.setProperty(name, value);
  }

  /**
   * Removes name at the next persist; with bImmediate it is also dropped from the live config
   * at once.
   */
  public synchronized void remove(String name, boolean bImmediate)
  {
    m_sets.remove(name);
    if (!m_removes.contains(name))
      m_removes.add(name);
    if (bImmediate && m_config != null)
      m_config.getProperties().remove(name);
  }

  public synchronized void persistProperties() throws FileWriteException, FileReadException
  {
    Properties props = new Properties();
    if (m_file.isFile())
    {
      try
      {
        InputStream in = new FileInputStream(m_file);
        try
        {
          props.load(in);
        }
        finally
        {
          in.close();
        }
      }
      catch (IOException e)
      {
        throw new FileReadException(m_file.getPath(), e);
      }
    }

    for (Iterator it = m_removes.iterator(); it.hasNext();)
      props.remove(it.next());
    props.putAll(m_sets);

    try
    {
      if (m_file.getParentFile() != null)
        m_file.getParentFile().mkdirs();
      OutputStream out = new FileOutputStream(m_file);
      try
      {
        props.store(out, null);
      }
      finally
      {
        out.close();
      }
    }
    catch (IOException e)
    {
      throw new FileWriteException(m_file.getPath(), e);
    }

    if (m_config != null)
    {
      for (Iterator it = m_removes.iterator(); it.hasNext();)
        m_config.getProperties().remove(it.next());
      m_config.getProperties().putAll(m_sets);
    }
    m_sets.clear();
    m_removes.clear();
  }
}
