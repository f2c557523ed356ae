/*
 * For a designated collector, lists the other target homes it would collect centrally that still
 * need attention, and prints them between a prolog and an epilog message. processRequest loads the
 * target homes and returns early when there is nothing to show. Otherwise it passes a visitor to
 * processOtherTargetHomesToBeDiscovered, and the visitor sorts each home into one of four lists.
 * showTargetHomes and showCollectors then print each group that is not empty. Any failure along
 * the way is wrapped in a single command exception.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import oracle.sysman.ccr.collector.TargetHome;
import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.dsf.DsfConfigHomeNotFoundException;
import oracle.sysman.ccr.dsf.OCMCollector;

public class ShowCentralCollectionCmd extends CollectorCmd
{
  static MessageBundle s_msgBundle= MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  /**
   * The name of the command.
   */
  public static final String COMMAND = "show_central_collection";


  /*
   * This is an internal command, not a user command.
   */
  public boolean isInternalCommand()
  {
    return true;
  }

  /**
   * Process the command.
   * 
   * 
   * 
   * @throws CommandException
   *           will be generated if the command cannot be processed.
   */
  public int processRequest() throws CommandException
  {
    TargetHomeManager csm = TargetHomeManager.createTargetHomeManager();
    final List notSetup = new ArrayList();
    final List unknown = new ArrayList();
    final List disconnected = new ArrayList();
    final List unauthorized = new ArrayList();

    try
    {
      csm.populateTargetHomes(false);

      // The early exit prints nothing at all. A non-designated collector has no central collection
      // to show. An anonymous one is shown only when the ccrtest_show_anonymous_central_collection
      // system property is set, to any value.
      if (!csm.isDesignatedCollector() || (csm.isAnonymousCollector() && System.getProperty("ccrtest_show_anonymous_central_collection") == null))
      {
        return CCR_SUCC;
      }

      csm
      	.processOtherTargetHomesToBeDiscovered(new TargetHomeManager.ITargetHomeCollectionVisitor()
      	{
          // Checks run in order, so a home lands in at most one list: first not set up, then
          // unknown collector, then the collector's connection state. A set-up, known collector
          // that is neither disconnected nor unauthenticated is not listed. The last two lists
          // hold OCMCollector objects, not TargetHome objects.
          public void processTargetHomeDiscovery(TargetHome targetHome,
          		OCMCollector col) throws CCRException
          {
            if (!targetHome.isCollectorSetup())
            {
              notSetup.add(targetHome);
            }
            else if (targetHome.hasUnknownCollector())
            {
              unknown.add(targetHome);
            }
            else
            {
              try{
              if(col.isDisconnected())
            	  disconnected.add(col);
              else if(col.isUnauthenticated())	  
            	  unauthorized.add(col);
              }catch(DsfConfigHomeNotFoundException e){
            	  // The lookup failure is wrapped so it leaves the visitor as the declared
            	  // CCRException, and it then reaches the outer catch below.
            	  throw new CCRException("Internal Error",e);
              }
            }

          }
        }, true);

      System.out.println();
      System.out.println(s_msgBundle.getMessage(CollectorCmdMsgID.CC_PROLOG, false,
          new String[] { csm.getInputSourcesID()}));

      if (csm.isAnonymousCollector() && System.getProperty("ccrtest_show_anonymous_central_collection") != null)
      {
        System.out.println("SHOWING ANONYMOUS CENTRAL COLLECTION");
      }

      // The nothing-to-collect message is printed only when all four lists are empty.
      if (notSetup.isEmpty() && unknown.isEmpty() && disconnected.isEmpty() && unauthorized.isEmpty())
      {
        System.out.println(s_msgBundle.getMessage(CollectorCmdMsgID.CC_NOTHING_TO_COLLECT, false,
            new String[] { csm.getInputSourcesID()}));

      }
      else
      {
        // Groups print in this order: not set up, disconnected, unauthorized, unknown. Collector
        // lists go through showCollectors because they hold OCMCollector rather than TargetHome.
        showTargetHomes(notSetup, CollectorCmdMsgID.CC_HOMES_TO_BE_COLLECTED_NOT_SETUP);
        showCollectors(disconnected, CollectorCmdMsgID.CC_HOMES_TO_BE_COLLECTED_DISCONNECTED);
        showCollectors(unauthorized, CollectorCmdMsgID.CC_HOMES_TO_BE_COLLECTED_UNAUTHORIZED);
        showTargetHomes(unknown, CollectorCmdMsgID.CC_HOMES_TO_BE_COLLECTED_UNKNOWN);
      }

      System.out.println(s_msgBundle.getMessage(CollectorCmdMsgID.CC_EPILOG, false));
      System.out.println();
    }
    catch (Exception e)
    {
      // Every exception, including a CCRException raised inside the visitor, becomes this command
      // exception with the show-error message and the original as its cause.
      throw new EstablishCentralCollectorCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.CC_SHOW_CENTRAL_COLLECTOR_ERR, false), e);
    }

    return CCR_SUCC;
  }

  private void showCollectors(List colList, ResourceID desc) 
  {
    if (!colList.isEmpty())
    {
      System.out.println(s_msgBundle.getMessage(desc, false));
      for (int i = 0; i < colList.size(); i++)
      {
        OCMCollector col = (OCMCollector)colList.get(i);
        String collLocation=new StringBuffer(String.valueOf(col.getLocation())).append(File.separator).
        						append("ccr").toString(); 	
        String collName=col.getName();
        String configHome = col.getConfigHome();
        // Each line is indented four spaces. The description message gets "<target home location>
        // - <collector name>" as its first argument and the config home as its second.
        System.out.println("    "
            + s_msgBundle.getMessage(CollectorCmdMsgID.CC_COLLECTOR_DESCRIPTION, false, new String[]
          { new StringBuffer(String.valueOf(col.getTargetHome().getLocation())).append(" - ").append(collName).toString(), configHome }));
      }
      
    }
  }
  
  private void showTargetHomes(List homeList, ResourceID desc)
  {
    if (!homeList.isEmpty())
    {
      System.out.println(s_msgBundle.getMessage(desc, false));
      for (int i = 0; i < homeList.size(); i++)
      {
        TargetHome home = (TargetHome) homeList.get(i);
        // For example, a home at /u01/home named db1 prints as "    /u01/home - db1".
        System.out.println("    " + home.getLocation() + " - " + home.getName());
      }
    }
  }
  
  /**
   * Create the command.
   */
  public ShowCentralCollectionCmd()
  {
  }

  /**
   * Create the command.
   * 
   * @param isClientCommand
   *          true if the command represents an action the user issued
   */
  public ShowCentralCollectionCmd(boolean isClientCommand)
  {
    super(isClientCommand);
  }

  /**
   * Get the name of the command.
   * 
   * @return the name of the command.
   */
  public String toString()
  {
    return COMMAND;
  }
}
