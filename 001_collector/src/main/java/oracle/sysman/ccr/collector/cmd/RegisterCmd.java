/*
 * Registers this installation with the OCM endpoint. It loads the registration info and hands it
 * the endpoint, the host name, the CCR root and the config home. Unless the collector runs silent,
 * it then prints a confirmation.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 * The 'register' command: registers this collector with the OCM server in the mode its
 * configuration names and writes the key file.
 */
public class RegisterCmd extends CollectorCmd
{
  public static final String COMMAND = "register";
  private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  public RegisterCmd(boolean bExplicitlyRequested)
  {
    super(bExplicitlyRequested);
  }

  public boolean isInternalCommand()
  {
    return true;
  }

  public int processRequest() throws CommandException, NetworkException
  {
    RegistrationInfo regInfo = RegistrationInfo.getRegistrationInfo();

    // Without registration info the mode is unknown, so the command stops before any network call
    // is made.
    if (regInfo == null)
    {
      throw new CommandException(s_bundle.getMessage(CollectorCmdMsgID.REGISTRATION_MODE_UNKNOWN, false));
    }
    try
    {
      regInfo.registerInstallation(new OCMEndPoint(getEndpointAddr()), Hostname.getHostname(),
          Collector.getCCRRoot(), Collector.getConfigHome());
    }
    catch (AuthenticationFailure e)
    {
      // An authentication failure is rewrapped as a CommandException, while a NetworkException
      // passes through unchanged as the method declares.
      throw new CommandException("Unable to register with OCM.", e);
    }
    if (!Collector.silentMode())
    {
      System.out.println(s_bundle.getMessage(CollectorCmdMsgID.REGISTERED, false));
    }
    return CCR_SUCC;
  }

  public String toString()
  {
    return COMMAND;
  }
}
