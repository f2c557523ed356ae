/*
 * Loads the given properties files in order into one Properties object. A later file's keys
 * overwrite those of an earlier file, and null or missing files are skipped.
 */
package oracle.sysman.ccr.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Key/value settings read from one or more properties files; a later file overrides an earlier
 * one and a missing file is skipped.
 */
public class Config
{
  protected Properties m_props = new Properties();

  protected Config()
  {
  }

  protected Config(File[] files) throws IOException
  {
    for (int i = 0; i < files.length; i++)
      load(files[i]);
  }

  protected void load(File file) throws IOException
  {
    if (file == null || !file.isFile())
      return;
    InputStream in = new FileInputStream(file);
    try
    {
      m_props.load(in);
    }
    finally
    {
      in.close();
    }
  }

  public String getProperty(String name)
  {
    String value = m_props.getProperty(name);
    // Values are trimmed, so " true " reads as true and a blank value reads as an empty string,
    // not null.
    return value == null ? null : value.trim();
  }

  public String getProperty(String name, String defaultValue)
  {
    String value = getProperty(name);
    return value == null ? defaultValue : value;
  }

  public boolean getProperty(String name, boolean defaultValue)
  {
    String value = getProperty(name);
    // Boolean.valueOf ignores case and returns false for anything but "true", so "yes" gives false
    // rather than the default.
    return value == null ? defaultValue : Boolean.valueOf(value).booleanValue();
  }

  public Properties getProperties()
  {
    return m_props;
  }
}
