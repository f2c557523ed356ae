package oracle.sysman.ccr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Which plugin serves a target type: $ORACLE_HOME/METADATA_PATH/plugins.properties holds
 * &lt;type&gt;=&lt;plugin id&gt;. A type not listed there, or no file, belongs to the "default"
 * plugin.
 */
public class PluginsMetadata
{
  private static Properties s_plugins;

  public static synchronized String getPluginId(String targetType)
  {
    if (s_plugins == null)
    {
      Properties props = new Properties();
      File file = new File(FileSpec.catfile(new String[] { System.getProperty("ORACLE_HOME"),
          UplinkPath.METADATA_PATH, "plugins.properties" }));
      if (file.isFile())
      {
        try
        {
          InputStream in = new FileInputStream(file);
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
          throw new RuntimeException("Cannot read " + file + ": " + e.getMessage(), e);
        }
      }
      s_plugins = props;
    }
    return s_plugins.getProperty(targetType, "default").trim();
  }
}
