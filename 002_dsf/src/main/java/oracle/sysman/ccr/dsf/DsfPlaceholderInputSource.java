package oracle.sysman.ccr.dsf;

import java.util.ArrayList;
import java.util.List;

/**
 * The input source of a machine with no installer inventory: it lists no homes, and its ID is
 * the placeholder under which central.properties keeps designations until an inventory exists.
 */
class DsfPlaceholderInputSource implements IDsfInputSource
{
  public boolean beginSession(Dsf dsf)
  {
    return true;
  }

  public void endSession()
  {
  }

  public List getOwnedTargetHomesWithOCMComponent(Dsf dsf)
  {
    return new ArrayList();
  }

  public boolean isComponentOfThisName(Dsf dsf, DsfHomeInfo dhInfo, String targetComponent)
  {
    return false;
  }

  public String getInputSourceID(Dsf dsf)
  {
    return getDefaultPlaceholderInputSourceID();
  }

  public String getDefaultPlaceholderInputSourceID()
  {
    return DsfInventoryManager.DEFAULT_OUI_INVENTORY_PLACEHOLDER;
  }

  public boolean isDefaultInputSourceID(String anID)
  {
    return false;
  }

  public boolean isPlaceholder()
  {
    return true;
  }
}
