package oracle.sysman.ccr.dsf;

import java.io.IOException;
import java.util.List;

/**
 * A source of the Oracle homes on this machine, such as the installer's central inventory.
 */
interface IDsfInputSource
{
  /** False when the source has no input yet (no inventory); throws when it cannot be read. */
  boolean beginSession(Dsf dsf) throws DsfInitializationException, DsfInputSourceInputIsLockedException;

  void endSession();

  /** The homes owned by this user that hold a collector, as DsfTargetHome objects. */
  List getOwnedTargetHomesWithOCMComponent(Dsf dsf) throws IOException;

  boolean isComponentOfThisName(Dsf dsf, DsfHomeInfo dhInfo, String targetComponent);

  String getInputSourceID(Dsf dsf);

  String getDefaultPlaceholderInputSourceID();

  boolean isDefaultInputSourceID(String anID);

  boolean isPlaceholder();
}
