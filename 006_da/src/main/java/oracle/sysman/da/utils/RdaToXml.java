package oracle.sysman.da.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
   DESCRIPTION
      Turns an RDA report, written in wiki markup, into plain text: "---+" headings become
      underlined titles, "|a|b|" table rows become "a | b", <verbatim> blocks are kept as
      they are, %BR% becomes a line break and other %MACRO% words and *bold* marks go.
*/

public class RdaToXml
{
  public static String rdaWikiFileToText(String fileName)
  {
    StringBuffer sb = new StringBuffer();
    boolean verbatim = false;
    try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
      String line;
      while ((line = in.readLine()) != null)
      {
        String trimmed = line.trim();
        if (trimmed.equalsIgnoreCase("<verbatim>") || trimmed.equalsIgnoreCase("</verbatim>"))
        {
          verbatim = trimmed.charAt(1) != '/';
          continue;
        }
        if (verbatim)
        {
          sb.append(line).append("\n");
          continue;
        }
        line = line.replaceAll("%BR%", "\n").replaceAll("%[A-Z_]+%", "").replaceAll("\\*([^*|]+)\\*", "$1");
        if (line.startsWith("---"))
        {
          String title = line.replaceFirst("^-+\\+*!*\\s*", "");
          sb.append("\n").append(title).append("\n").append(title.replaceAll(".", "=")).append("\n");
        }
        else if (trimmed.startsWith("|") && trimmed.endsWith("|") && trimmed.length() > 1)
        {
          String row = line.trim();
          String[] cells = row.substring(1, row.length() - 1).split("\\|", -1);
          for (int i = 0; i < cells.length; i++)
            sb.append(i > 0 ? " | " : "").append(cells[i].trim());
          sb.append("\n");
        }
        else
        {
          sb.append(line).append("\n");
        }
      }
    } catch (IOException e) {
      return "ERROR: Could not read file: " + fileName + " (" + e.getMessage() + ")";
    }
    return sb.toString();
  }
}
