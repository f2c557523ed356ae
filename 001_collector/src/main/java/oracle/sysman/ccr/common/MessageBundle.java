package oracle.sysman.ccr.common;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts of one bundle, read from the &lt;bundle&gt;.properties resource. Bundles are
 * loaded as properties only, since bundle names such as oracle.sysman.ccr.collector.Collector
 * are also class names.
 */
public class MessageBundle
{
  private static final HashMap s_bundles = new HashMap();
  private static final ResourceBundle.Control s_control =
      ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);

  private String m_strBundleName;
  private ResourceBundle m_bundle;

  private MessageBundle(String bundleName)
  {
    m_strBundleName = bundleName;
    try
    {
      m_bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(),
          MessageBundle.class.getClassLoader(), s_control);
    }
    catch (MissingResourceException e)
    {
      m_bundle = null;
    }
  }

  public static synchronized MessageBundle getInstance(String bundleName)
  {
    MessageBundle mb = (MessageBundle) s_bundles.get(bundleName);
    if (mb == null)
    {
      mb = new MessageBundle(bundleName);
      s_bundles.put(bundleName, mb);
    }
    return mb;
  }

  public String getMessage(ResourceID id, boolean prefixWithId)
  {
    return getMessage(id, prefixWithId, null);
  }

  /**
   * Returns the text of id, formatted with args ({0}, {1}, ...). The text comes from the bundle
   * the id names (this bundle when it names none). An unknown key gives the key itself.
   */
  public String getMessage(ResourceID id, boolean prefixWithId, Object[] args)
  {
    ResourceBundle bundle = m_bundle;
    if (id.getBundleName() != null && !id.getBundleName().equals(m_strBundleName))
      bundle = getInstance(id.getBundleName()).m_bundle;

    String text = null;
    if (bundle != null)
    {
      try
      {
        text = bundle.getString(id.getKey());
      }
      catch (MissingResourceException e)
      {
        text = null;
      }
    }

    if (text == null)
    {
      StringBuffer sb = new StringBuffer(id.getKey());
      for (int i = 0; args != null && i < args.length; i++)
        sb.append(i == 0 ? " " : ", ").append(args[i]);
      text = sb.toString();
    }
    else if (args != null)
      text = MessageFormat.format(text, args);

    return prefixWithId ? id.getKey() + ": " + text : text;
  }
}
