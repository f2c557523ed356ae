package oracle.sysman.ccr.collector.cli;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Base of the interactive collector commands.
 */
public abstract class CollectorCliCmd
{
  private boolean m_bFeedbackNeeded = true;

  public CollectorCliCmd()
  {
  }

  /**
   * Reads one line of user input.
   *
   * @throws InterruptException if the input has ended or cannot be read
   */
  public static String readString(BufferedReader reader) throws InterruptException
  {
    try
    {
      String line = reader.readLine();

      if (line == null)
      {
        throw new InterruptException("End of input");
      }
      return line;
    }
    catch (IOException e)
    {
      throw new InterruptException(e.getMessage());
    }
  }

  /**
   * Whether the command should report what it did.
   */
  public void setFeedbackNeeded(boolean bFeedbackNeeded)
  {
    m_bFeedbackNeeded = bFeedbackNeeded;
  }

  public abstract void executeCommand(String[] argv) throws TargetCmdException, InterruptException;
}
