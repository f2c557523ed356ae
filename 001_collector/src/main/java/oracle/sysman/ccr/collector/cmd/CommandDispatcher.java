/*
 * Turns command-line words into CollectorCmd objects, queues them in order, and runs them one
 * after another. Each command word maps case-insensitively to one command class, and "upload" also
 * depends on whether the diagnostic qualifier was given. With no words, four default commands are
 * queued. processRequests syncs the central property before each command except RegisterCmd, and
 * it stops at the first command that does not return CCR_SUCC.
 */
package oracle.sysman.ccr.collector.cmd;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;

/**
 * Dispatches commands given on ccr command line.
 */
public class CommandDispatcher
{
  private static MessageBundle s_bundle = MessageBundle
      .getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
  private static Logger s_log = Logger.getInstance(CommandDispatcher.class);
  /**
   * Created lazily by getInstance; the constructor is public as well, so other instances can still
   * be made directly.
   */
  private static CommandDispatcher m_instance = null;
  /**
   * Queue of CollectorCmd objects in the order they were added; processRequests runs them in that
   * order.
   */
  private ArrayList m_listCmds;

  /**
   * Constructor
   */
  public CommandDispatcher()
  {
    m_listCmds = new ArrayList();
  }

  /**
   * Adds CollectorCmd.
   * 
   * @param String
   *          strCmd A single word command
   * @param boolean
   *          bExplicitlyRequested true if this was issued on the command line
   */
  public void addCommand(final String strCmd, final boolean bExplicitlyRequested)
      throws CommandException
  {

    // Matching ignores case, so "Collect" and "COLLECT" both queue a CollectCmd; any word not in
    // the list below throws before anything is queued for it.
    s_log.info(CollectorCmdMsgID.RECVD_COMMAND, new String[]
        { strCmd });
    if (strCmd.equalsIgnoreCase("collect"))
    {
      addCommand(new CollectCmd(bExplicitlyRequested));
    }
    else if (strCmd.equalsIgnoreCase("getupdates"))
    {
      addCommand(new UpdateCmd(bExplicitlyRequested));
    }
    else if (strCmd.equalsIgnoreCase("upload"))
    {
        // The same word gives a DiagUploadCmd when the diagnostic qualifier is present, and a
        // regular UploadCmd otherwise.
        if (Collector.qualifierSpecified("diagnostic"))
        {
          addCommand(new DiagUploadCmd());
        }
        else
        {
          addCommand(new UploadCmd(bExplicitlyRequested));
        }
    }
    else if (strCmd.equalsIgnoreCase("discover"))
    {
      addCommand(new DiscoverCmd(bExplicitlyRequested));
    }
    else if (strCmd.equalsIgnoreCase("register"))
    {
      addCommand(new RegisterCmd(bExplicitlyRequested));
    }
    else if (strCmd.equalsIgnoreCase("test"))
    {
      addCommand(new TestCmd(bExplicitlyRequested));
    }
    else if (strCmd.equalsIgnoreCase("clear"))
    {
        addCommand(new DiagClearCmd());
    }
    else if (strCmd.equalsIgnoreCase("status"))
    {
        addCommand(new DiagStatusCmd());
    }
    else if(strCmd.equalsIgnoreCase(DesignateCentralCollectorCmd.COMMAND))
    {
      addCommand(new DesignateCentralCollectorCmd());
    }
    else if(strCmd.equalsIgnoreCase("relinquish_as_central_collector"))
    {
      addCommand(new RelinquishCentralCollectorCmd());
    }
    else if(strCmd.equalsIgnoreCase("remove_from_central_props"))
    {
      addCommand(new RemoveFromCentralPropsCmd());
    }
    else if(strCmd.equalsIgnoreCase("show_central_collection"))
    {
      addCommand(new ShowCentralCollectionCmd());
    }
    else
    {
      throw new CommandException(
          "Invalid collector command specified. Commands must be in "
              + "the set: "
              + "register, discover, collect, getupdates, upload, test, clear, status, designate_as_central_collector, relinquish_as_central_collector, remove_from_central_props, show_central_collection");
    }
  }

  /**
   * Adds to the queue without checking for duplicates, so a word given twice queues and runs
   * twice.
   */
  private void addCommand(final CollectorCmd cmdToBeAdded)
  {
    s_log.info(CollectorCmdMsgID.ADDING_COMMAND, new String[]
        { cmdToBeAdded.toString() });
    m_listCmds.add(cmdToBeAdded);
  }

  /**
   * Adds an array of explicitly requested commands
   * 
   * @param astrCmds
   *          An array of commands
   */
  public void addCommand(final String[] astrCmds) throws CommandException
  {
    // An empty array queues update, discover, collect and upload, in that order, using their
    // no-argument constructors.
    if (astrCmds.length == 0)
    {
      addCommand(new UpdateCmd());
      addCommand(new DiscoverCmd());
      addCommand(new CollectCmd());
      addCommand(new UploadCmd());
    }
    else
    {
      // Words are queued in the order given, each marked as explicitly requested; an invalid word
      // throws partway through, and the words before it stay queued.
      for (int ii = 0; ii < astrCmds.length; ii++)
      {
        addCommand(astrCmds[ii], true);
      }
    }
  }

  /**
   * Get the unique instance
   * 
   * @return the dispatcher
   */
  public static synchronized CommandDispatcher getInstance()
  {
    // Synchronized so that concurrent first calls cannot create two shared instances.
    if (m_instance == null)
    {
      m_instance = new CommandDispatcher();
    }

    return m_instance;
  }

  /**
   * @return true if any of the queued commands is an internal command
   */
  public boolean hasInternalCommand()
  {
    // Returns true as soon as one queued command reports itself internal; an empty queue gives
    // false.
    Iterator iter = m_listCmds.iterator();

    while (iter.hasNext())
    {
        CollectorCmd cmd = (CollectorCmd)iter.next();
        if (cmd.isInternalCommand())
        {
            return true;
        }
    }

    return false;
  }

  /**
   * Process the command requests from the user
   */
  public int processRequests() throws CCRException
  {
    int nRC = CollectorCmd.CCR_SUCC;

    Iterator iter = m_listCmds.iterator();
    // The loop ends when the queue is exhausted or a command returns anything other than CCR_SUCC.
    // Exceptions from a command are not caught here, so the commands after it don't run.
    while (iter.hasNext() && nRC == CollectorCmd.CCR_SUCC)
    {
        CollectorCmd cmd = (CollectorCmd) iter.next();
        // A RegisterCmd is run without the central property sync; every other command gets a fresh
        // sync just before it runs.
        if(!(cmd instanceof RegisterCmd))
        {
          TargetHomeManager.syncCentralProperty();
        }
        nRC = cmd.processRequest();
    }

    return nRC;
  } 
}
