/*
 * Names the DSF's localized messages. Each ResourceID pairs the bundle name with a key, and the
 * text is looked up under that key in the bundle.
 */
package oracle.sysman.ccr.dsf;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message ids of the DSF, in bundle oracle.sysman.ccr.dsf.Dsf.
 */
public class DsfMsgID
{
  /**
   * Every id below is built from this constant, so all of them resolve in the same bundle.
   */
  public static final String BUNDLE = "oracle.sysman.ccr.dsf.Dsf";

  public static final ResourceID DSF_FAILED_TO_INITIALIZE = new ResourceID(BUNDLE, "DSF_FAILED_TO_INITIALIZE");
  public static final ResourceID DSF_INPUT_SOURCE_INPUT_IS_LOCKED = new ResourceID(BUNDLE, "DSF_INPUT_SOURCE_INPUT_IS_LOCKED");
  public static final ResourceID DSF_CCR_HOME_NOT_DEFINED = new ResourceID(BUNDLE, "DSF_CCR_HOME_NOT_DEFINED");
  public static final ResourceID DSF_INTERNAL_ERROR = new ResourceID(BUNDLE, "DSF_INTERNAL_ERROR");
  public static final ResourceID DSF_OUI_ERROR = new ResourceID(BUNDLE, "DSF_OUI_ERROR");
}
