package oracle.sysman.ccr.collector.fetchlets;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.util.UplinkHomeConfig;

/**
 * Runs an OS command and reads its output. Properties: command (the program), script and args
 * (optional, args split at white space), delimiter (default "|"). Every output line that starts
 * with "row=" is one row, its values split at the delimiter. Properties named ENV&lt;NAME&gt;
 * form the command's environment. A non-zero exit fails the metric.
 */
public class OSCommand implements Fetchlet
{
  static final String RESULT_PREFIX = "row=";

  public MetricResult getMetric(Properties props) throws FetchletException
  {
    String command = props.getProperty("command");
    if (command == null || command.length() == 0)
      throw new FetchletException("OSCommand needs a command");

    Vector cmd = new Vector();
    cmd.add(command);
    String script = props.getProperty("script");
    if (script != null && script.length() > 0)
      cmd.add(script);
    StringTokenizer args = new StringTokenizer(props.getProperty("args", ""));
    while (args.hasMoreTokens())
      cmd.add(args.nextToken());

    Vector env = new Vector();
    for (Enumeration e = props.propertyNames(); e.hasMoreElements();)
    {
      String name = (String) e.nextElement();
      if (name.startsWith("ENV") && name.length() > 3)
        env.add(name.substring(3) + "=" + props.getProperty(name));
    }

    String timeout = UplinkHomeConfig.getInstance().getProperty("ccr.process.timeout");
    if (timeout != null && timeout.trim().length() == 0)
      timeout = null;

    StringBuffer output = new StringBuffer();
    int rc;
    try
    {
      oracle.sysman.ccr.util.Process child = oracle.sysman.ccr.util.Process.exec(
          (String[]) cmd.toArray(new String[0]), (String[]) env.toArray(new String[0]), null, timeout);
      rc = child.waitFor(output);
    }
    catch (IOException e)
    {
      throw new FetchletException("Unable to run " + cmd, e);
    }
    catch (InterruptedException e)
    {
      throw new FetchletException("Interrupted while running " + cmd, e);
    }
    if (rc != 0)
      throw new FetchletException(cmd + " exited with " + rc + ": " + output);

    String delimiter = props.getProperty("delimiter", "|");
    Vector rows = new Vector();
    StringTokenizer lines = new StringTokenizer(output.toString(), "\r\n");
    while (lines.hasMoreTokens())
    {
      String line = lines.nextToken();
      if (line.startsWith(RESULT_PREFIX))
        rows.add(new ValueRow(split(line.substring(RESULT_PREFIX.length()), delimiter)));
    }
    return new MetricResult(new MetricValue(output.toString()), rows);
  }

  // Splits keeping empty values, so columns stay in place.
  private static String[] split(String line, String delimiter)
  {
    Vector values = new Vector();
    int start = 0;
    int pos;
    while ((pos = line.indexOf(delimiter, start)) >= 0)
    {
      values.add(line.substring(start, pos));
      start = pos + delimiter.length();
    }
    values.add(line.substring(start));
    return (String[]) values.toArray(new String[0]);
  }
}
