/*
 * Collects the message keys used by the interactive target commands, each as a ResourceID joining
 * this bundle's name with a key spelled like the field. Callers pass these ids to a message bundle
 * instead of writing key strings, so a key changed here must still match a key in that bundle.
 */
package oracle.sysman.ccr.collector.cli;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message ids of the bundle oracle.sysman.ccr.collector.cli.Cli.
 */
public class CliMsgID
{
  /**
   * Bundle name embedded in every id of this class; CommandException's ResourceID constructor
   * takes the bundle from the id, so ids built here are looked up in this bundle only.
   */
  public static final String BUNDLE = "oracle.sysman.ccr.collector.cli.Cli";

  public static final ResourceID NO_TARGETS_TO_ACT_ON = new ResourceID(BUNDLE, "NO_TARGETS_TO_ACT_ON");
  public static final ResourceID TOO_MANY_TARGETS = new ResourceID(BUNDLE, "TOO_MANY_TARGETS");
  public static final ResourceID INVALID_TARGET = new ResourceID(BUNDLE, "INVALID_TARGET");
  public static final ResourceID NO_SUCH_TARGET = new ResourceID(BUNDLE, "NO_SUCH_TARGET");
  public static final ResourceID DISABLE = new ResourceID(BUNDLE, "DISABLE");
  public static final ResourceID TARGET_LIST_INPUT = new ResourceID(BUNDLE, "TARGET_LIST_INPUT");
  public static final ResourceID AT = new ResourceID(BUNDLE, "AT");
  public static final ResourceID CATEGORY = new ResourceID(BUNDLE, "CATEGORY");
  public static final ResourceID SNO = new ResourceID(BUNDLE, "SNO");
  public static final ResourceID TARGET_NAME = new ResourceID(BUNDLE, "TARGET_NAME");
  public static final ResourceID TARGET_LIST_FOOTER = new ResourceID(BUNDLE, "TARGET_LIST_FOOTER");
  public static final ResourceID TARGET_LIST_INVALID_INPUT = new ResourceID(BUNDLE, "TARGET_LIST_INVALID_INPUT");
  public static final ResourceID TARGET_NUM_OUT_OF_RANGE = new ResourceID(BUNDLE, "TARGET_NUM_OUT_OF_RANGE");
  public static final ResourceID CUSTOM_TARGETS_WRITE_ERR = new ResourceID(BUNDLE, "CUSTOM_TARGETS_WRITE_ERR");
}
