package oracle.sysman.ccr.collector.timezone;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.TimeZone;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;

/**
 * The timezone regions an upload may carry, one per line in ccr/data/timezones.lst under the CCR
 * root.
 */
public class Timezone
{
  private static Logger s_log = Logger.getInstance(Timezone.class);

  private static Timezone s_instance = null;

  // upper-cased region -> region as listed
  private HashMap m_regions = new HashMap();

  private String m_supportedRegion;

  private Timezone()
  {
    String file = getTimezonesFilename();
    try
    {
      BufferedReader in = new BufferedReader(new FileReader(file));
      String line;
      while ((line = in.readLine()) != null)
      {
        line = line.trim();
        if (line.length() > 0 && !line.startsWith("#"))
          m_regions.put(line.toUpperCase(), line);
      }
      in.close();
    }
    catch (IOException e)
    {
      s_log.debug("Unable to read " + file + ": " + e.getMessage());
    }

    // This machine's region; else a listed region with the same rules; else GMT.
    TimeZone local = TimeZone.getDefault();
    m_supportedRegion = findSupportedRegion(local.getID());
    if (m_supportedRegion == null)
    {
      String[] ids = TimeZone.getAvailableIDs(local.getRawOffset());
      for (int i = 0; i < ids.length && m_supportedRegion == null; i++)
      {
        if (TimeZone.getTimeZone(ids[i]).hasSameRules(local))
          m_supportedRegion = findSupportedRegion(ids[i]);
      }
    }
    if (m_supportedRegion == null)
      m_supportedRegion = "GMT";
  }

  public static synchronized Timezone getInstance()
  {
    if (s_instance == null)
      s_instance = new Timezone();
    return s_instance;
  }

  public static String getTimezonesFilename()
  {
    return FileSpec.catfile(new String[] { Collector.getCCRRoot(), "ccr", "data", "timezones.lst" });
  }

  /**
   * @return the region as listed, or null if it is not supported
   */
  public String findSupportedRegion(String region)
  {
    return region == null ? null : (String) m_regions.get(region.trim().toUpperCase());
  }

  /**
   * @return the supported region of this machine's timezone
   */
  public String getSupportedRegion()
  {
    return m_supportedRegion;
  }
}
