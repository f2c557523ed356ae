/*
 * Defines the ResourceID constants for the collector command messages, all bound to one bundle
 * name. The diagnostic commands print several of them through DiagnosticCmd's shared
 * MessageBundle, passing positional arguments in a fixed order. A message's text and the argument
 * arrays at its call sites must therefore agree in count and order; changing one without the other
 * shifts or drops values in the printed line.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.ResourceID;

/**
 * Message ids of the bundle oracle.sysman.ccr.collector.cmd.CollectorCmd.
 */
public class CollectorCmdMsgID
{
  /**
   * This is the same string DiagnosticCmd passes to MessageBundle.getInstance, so its s_bundle
   * resolves these keys. If either string changes alone, the ids and the bundle that prints them
   * point at different resources.
   */
  public static final String BUNDLE = "oracle.sysman.ccr.collector.cmd.CollectorCmd";

  public static final ResourceID RECVD_COMMAND = new ResourceID(BUNDLE, "RECVD_COMMAND");
  public static final ResourceID ADDING_COMMAND = new ResourceID(BUNDLE, "ADDING_COMMAND");
  public static final ResourceID MAND_PACKAGE_UNKNOWN_AVAIL_ERR = new ResourceID(BUNDLE, "MAND_PACKAGE_UNKNOWN_AVAIL_ERR");
  public static final ResourceID MAND_PACK_NAME_PENDING_DOWNLOAD = new ResourceID(BUNDLE, "MAND_PACK_NAME_PENDING_DOWNLOAD");
  public static final ResourceID MAND_PACK_PENDING_DOWNLOAD = new ResourceID(BUNDLE, "MAND_PACK_PENDING_DOWNLOAD");
  public static final ResourceID INTERNAL_ERR = new ResourceID(BUNDLE, "INTERNAL_ERR");
  public static final ResourceID FILE_NOT_SPECIFIED = new ResourceID(BUNDLE, "FILE_NOT_SPECIFIED");
  public static final ResourceID DISCONNECTED_CONFIG_ISDIR = new ResourceID(BUNDLE, "DISCONNECTED_CONFIG_ISDIR");
  public static final ResourceID UPLOAD_DIR_ACCESS = new ResourceID(BUNDLE, "UPLOAD_DIR_ACCESS");
  public static final ResourceID JARFILE_NOT_FOUND = new ResourceID(BUNDLE, "JARFILE_NOT_FOUND");
  public static final ResourceID IO_ERR_CLOSING_JAR = new ResourceID(BUNDLE, "IO_ERR_CLOSING_JAR");
  public static final ResourceID ERR_CREATING_JAR = new ResourceID(BUNDLE, "ERR_CREATING_JAR");
  public static final ResourceID IO_ERR_CREATING_JAR = new ResourceID(BUNDLE, "IO_ERR_CREATING_JAR");
  public static final ResourceID CREATE_CONFIG_ERR = new ResourceID(BUNDLE, "CREATE_CONFIG_ERR");
  public static final ResourceID CC_ESTABLISH_CENTRAL_COLLECTOR_ERR = new ResourceID(BUNDLE, "CC_ESTABLISH_CENTRAL_COLLECTOR_ERR");
  public static final ResourceID CC_PROLOG = new ResourceID(BUNDLE, "CC_PROLOG");
  public static final ResourceID CC_NOTHING_TO_COLLECT = new ResourceID(BUNDLE, "CC_NOTHING_TO_COLLECT");
  public static final ResourceID CC_HOMES_TO_BE_COLLECTED_NOT_SETUP = new ResourceID(BUNDLE, "CC_HOMES_TO_BE_COLLECTED_NOT_SETUP");
  public static final ResourceID CC_HOMES_TO_BE_COLLECTED_DISCONNECTED = new ResourceID(BUNDLE, "CC_HOMES_TO_BE_COLLECTED_DISCONNECTED");
  public static final ResourceID CC_HOMES_TO_BE_COLLECTED_UNAUTHORIZED = new ResourceID(BUNDLE, "CC_HOMES_TO_BE_COLLECTED_UNAUTHORIZED");
  public static final ResourceID CC_HOMES_TO_BE_COLLECTED_UNKNOWN = new ResourceID(BUNDLE, "CC_HOMES_TO_BE_COLLECTED_UNKNOWN");
  public static final ResourceID CC_EPILOG = new ResourceID(BUNDLE, "CC_EPILOG");
  public static final ResourceID CC_SHOW_CENTRAL_COLLECTOR_ERR = new ResourceID(BUNDLE, "CC_SHOW_CENTRAL_COLLECTOR_ERR");
  public static final ResourceID CC_COLLECTOR_DESCRIPTION = new ResourceID(BUNDLE, "CC_COLLECTOR_DESCRIPTION");
  public static final ResourceID ERR_AUTHENTICATING_REGISTRATION = new ResourceID(BUNDLE, "ERR_AUTHENTICATING_REGISTRATION");
  public static final ResourceID ERR_WRITING = new ResourceID(BUNDLE, "ERR_WRITING");
  public static final ResourceID ERR_READING = new ResourceID(BUNDLE, "ERR_READING");
  public static final ResourceID STATE_COPY_ERR = new ResourceID(BUNDLE, "STATE_COPY_ERR");
  public static final ResourceID UPLOADING_FILE = new ResourceID(BUNDLE, "UPLOADING_FILE");
  public static final ResourceID REGISTRATION_MODE_UNKNOWN = new ResourceID(BUNDLE, "REGISTRATION_MODE_UNKNOWN");
  public static final ResourceID REGISTERED = new ResourceID(BUNDLE, "REGISTERED");
  public static final ResourceID ENDPOINT_REACHABLE = new ResourceID(BUNDLE, "ENDPOINT_REACHABLE");
  public static final ResourceID UPDATES_NONE = new ResourceID(BUNDLE, "UPDATES_NONE");
  public static final ResourceID UPDATES_AVAILABLE = new ResourceID(BUNDLE, "UPDATES_AVAILABLE");
  public static final ResourceID RUNNING_ACTION = new ResourceID(BUNDLE, "RUNNING_ACTION");
  /**
   * Printed after a successful diagnostic upload unless silent mode is on. It takes two arguments:
   * first the package path exactly as typed in FILE=, then the service request.
   */
  public static final ResourceID DIAG_UPLOADED = new ResourceID(BUNDLE, "DIAG_UPLOADED");
  /**
   * Printed by the status command when the state directory holds no .req file. It takes no
   * arguments, and no request lines follow it.
   */
  public static final ResourceID DIAG_NO_REQUESTS = new ResourceID(BUNDLE, "DIAG_NO_REQUESTS");
  /**
   * Printed once per request by the status command, with three arguments in this order: service
   * request, absolute package path, and state (pending or uploaded).
   */
  public static final ResourceID DIAG_REQUEST = new ResourceID(BUNDLE, "DIAG_REQUEST");
  /**
   * Printed by the clear command with one argument, the number of request files removed, as a
   * decimal string. The number is 0 when no SR or FILE was given and the directory held no
   * requests.
   */
  public static final ResourceID DIAG_CLEARED = new ResourceID(BUNDLE, "DIAG_CLEARED");
  public static final ResourceID CC_CENTRAL_PROPS_UPDATE_ERR = new ResourceID(BUNDLE, "CC_CENTRAL_PROPS_UPDATE_ERR");
}
