package oracle.sysman.ccr.collector.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.sysman.ccr.util.FileSpec;

import org.w3c.dom.Element;

/**
 * The host and homes a collector had before an out-of-place upgrade, read from
 * $CCR_CONFIG_HOME/config/default/outOfPlaceUpgrade.xml:
 * &lt;OutOfPlaceUpgrade OLD_HOST="..." OLD_ORACLE_HOME="..." OLD_ORACLE_CONFIG_HOME="..."/&gt;.
 */
public class OutOfPlaceUpgradeClient
{
  private static String s_oldHost;
  private static String s_oldOracleHome;
  private static String s_oldOracleConfigHome;

  /**
   * Reads the file; false when there is none or it cannot be parsed.
   */
  public static synchronized boolean parseXml()
  {
    String cch = System.getProperty("CCR_CONFIG_HOME");
    if (cch == null)
      return false;
    File file = new File(FileSpec.catfile(new String[] { cch, "config", "default", "outOfPlaceUpgrade.xml" }));
    if (!file.isFile())
      return false;
    try
    {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
          .getDocumentElement();
      s_oldHost = root.getAttribute("OLD_HOST");
      s_oldOracleHome = root.getAttribute("OLD_ORACLE_HOME");
      s_oldOracleConfigHome = root.getAttribute("OLD_ORACLE_CONFIG_HOME");
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public static String getOldHost()
  {
    return s_oldHost;
  }

  public static String getOldOracleHome()
  {
    return s_oldOracleHome;
  }

  public static String getOldOracleConfigHome()
  {
    return s_oldOracleConfigHome;
  }
}
