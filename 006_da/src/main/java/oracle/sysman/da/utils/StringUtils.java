package oracle.sysman.da.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * StringUtils: small string helpers shared by the Diagnostic Assistant.
 */
public class StringUtils {

    private static final String UU_CHARS = "`!\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_";

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean notEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The text itself, or "null" for null, for messages.
     */
    public static String nullDereference(String str) {
        return str == null ? "null" : str;
    }

    /**
     * Literal replace of every find in src.
     */
    public static String replace(String src, String find, String repl) {
        if (src == null || find == null || find.length() == 0)
            return src;
        return src.replace(find, repl == null ? "" : repl);
    }

    /**
     * True when str is between min and max characters long and holds nothing matching badRegex.
     */
    public static boolean validateString(String str, String badRegex, int min, int max) {
        if (str == null || str.length() < min || str.length() > max)
            return false;
        return !java.util.regex.Pattern.compile(badRegex).matcher(str).find();
    }

    public static String[] getNonEmptyLinesFromString(String str) {
        ArrayList lines = new ArrayList();
        if (str != null) {
            String[] all = str.split("\r?\n");
            for (int i = 0; i < all.length; i++)
                if (all[i].trim().length() > 0)
                    lines.add(all[i]);
        }
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    public static String rtrim(String str) {
        if (str == null)
            return null;
        int end = str.length();
        while (end > 0 && Character.isWhitespace(str.charAt(end - 1)))
            end--;
        return str.substring(0, end);
    }

    /**
     * Replaces the argument at index argNum (0 based) of text split by sepRegex, and joins
     * the arguments again with single spaces.
     */
    public static String replaceArgNumber(String text, String sepRegex, int argNum, String repl) {
        if (text == null)
            return null;
        String[] args = text.split(sepRegex);
        if (argNum < 0 || argNum >= args.length)
            return text;
        args[argNum] = repl;
        return String.join(" ", args);
    }

    /**
     * The text following key, up to the next white space; "" when key is not in text.
     */
    public static String getArgsMatch(String text, String key) {
        if (text == null || key == null)
            return "";
        int idx = text.indexOf(key);
        if (idx < 0)
            return "";
        String rest = text.substring(idx + key.length());
        int end = 0;
        while (end < rest.length() && !Character.isWhitespace(rest.charAt(end)))
            end++;
        return rest.substring(0, end);
    }

    /**
     * The first line of a command.
     */
    public static String getCommandLine(String command) {
        if (command == null)
            return null;
        int nl = command.indexOf('\n');
        return (nl < 0 ? command : command.substring(0, nl)).trim();
    }

    /**
     * The lines after the first line of a command (a script), or "".
     */
    public static String getCommandScript(String command) {
        if (command == null)
            return "";
        int nl = command.indexOf('\n');
        return nl < 0 ? "" : command.substring(nl + 1);
    }

    /**
     * Request map of a command line: "action" is the whole line, each key=value word
     * gives key -> value and each bare word gives word -> word.
     */
    public static HashMap makeArgsHashmap(String line) {
        HashMap map = new HashMap();
        if (line == null)
            return map;
        line = line.trim();
        map.put("action", line);
        String[] words = line.split("\\s+");
        for (int i = 0; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq > 0)
                map.put(words[i].substring(0, eq), words[i].substring(eq + 1));
            else if (words[i].length() > 0)
                map.put(words[i], words[i]);
        }
        return map;
    }

    /**
     * uuencodes str (the lines of a uuencoded body, 45 bytes a line). With a name, the
     * body is wrapped in the "begin 644 name" and "end" lines.
     */
    public static String StrUUencoder(String str, String name) {
        if (str == null)
            return "";
        byte[] data = str.getBytes();
        StringBuffer sb = new StringBuffer();
        for (int off = 0; off < data.length; off += 45) {
            int len = Math.min(45, data.length - off);
            if (sb.length() > 0)
                sb.append('\n');
            sb.append(UU_CHARS.charAt(len));
            for (int i = 0; i < len; i += 3) {
                int b0 = data[off + i] & 0xff;
                int b1 = i + 1 < len ? data[off + i + 1] & 0xff : 0;
                int b2 = i + 2 < len ? data[off + i + 2] & 0xff : 0;
                sb.append(UU_CHARS.charAt(b0 >> 2));
                sb.append(UU_CHARS.charAt(((b0 << 4) | (b1 >> 4)) & 0x3f));
                sb.append(UU_CHARS.charAt(((b1 << 2) | (b2 >> 6)) & 0x3f));
                sb.append(UU_CHARS.charAt(b2 & 0x3f));
            }
        }
        if (notEmpty(name))
            return "begin 644 " + name + "\n" + sb + "\n`\nend";
        return sb.toString();
    }
}
