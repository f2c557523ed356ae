package oracle.sysman.ccr.collector.targets.metadata;

import java.util.Vector;

import oracle.sysman.ccr.collector.targets.Target;

import org.xml.sax.SAXException;

/**
 * The ValidIf elements of one metadata element; all of them must hold.
 */
public class ValiditySelectorList
{
  private Vector m_validIfs = new Vector();

  public void add(ValidIf validIf)
  {
    m_validIfs.add(validIf);
  }

  public boolean isValid(Target target) throws SAXException
  {
    for (int i = 0; i < m_validIfs.size(); i++)
    {
      if (!((ValidIf) m_validIfs.get(i)).isValid(target))
        return false;
    }
    return true;
  }
}
