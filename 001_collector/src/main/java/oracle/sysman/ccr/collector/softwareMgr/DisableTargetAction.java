/*
 * Client action that disables one target, named by the ORACLE_HOME, NAME and TYPE attributes of an
 * XML element, by running DisableTargetCmd with a colon-joined target spec.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.collector.cli.DisableTargetCmd;
import oracle.sysman.ccr.collector.cli.InterruptException;
import oracle.sysman.ccr.collector.cmd.CommandException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * This class implementing ClientAction to process disable target
 */

public class DisableTargetAction extends ClientAction
{

  private String m_strOracleHome;
  private String m_strTargetName;
  private String m_strTargetType;

  /**
   * All three attributes are required and must be non-empty; a missing one raises SAXException
   * during parsing.
   */
  DisableTargetAction(Attributes attributes) throws SAXException
  {
    m_strOracleHome = attributes.getValue("ORACLE_HOME");
    if ((m_strOracleHome == null) || (m_strOracleHome.length() == 0))
    {
      throw new SAXException("Missing OracleHome from DisableTargetAction");
    }

    m_strTargetName = attributes.getValue("NAME");
    if ((m_strTargetName == null) || (m_strTargetName.length() == 0))
    {
      throw new SAXException("Missing TargetName from DisableTargetAction");
    }

    m_strTargetType = attributes.getValue("TYPE");
    if ((m_strTargetType == null) || (m_strTargetType.length() == 0))
    {
      throw new SAXException("Missing TargetType from DisableTargetAction");
    }
  }

  public void executeAction() throws CommandException
  {
    try
    {
      DisableTargetCmd cmdDisableTarget = new DisableTargetCmd();
      String args[] = new String[2];
      args[0] = "";
      // The second argument carries the target spec: home "/u01/oh", name "db1" and type "db" give
      // "/u01/oh:db1:db". The first slot is left empty.
      args[1] = new StringBuffer().append(m_strOracleHome).append(":").append(m_strTargetName).append(":").append(m_strTargetType).
          toString();
      cmdDisableTarget.executeCommand(args);
    }
    catch (InterruptException intException)
    {
    }
  }
}
