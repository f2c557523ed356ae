package oracle.sysman.da.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import oracle.sysman.da.model.RunOSCommandObj;

/**
 * OsUtils: files, lines, properties, OS commands and disk usage for the Diagnostic
 * Assistant. The shell and wait settings are set on an instance and hold for the
 * static runOSCommand calls that follow.
 */
public class OsUtils {

    private static final boolean s_isWindows =
        System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;

    /** Seconds a command may run before it is stopped (exit value -1). */
    private static int s_waitBreak = 6000;
    /** Run the command text through the shell (sh -c, or cmd /c on Windows). */
    private static boolean s_useShell = false;

    public OsUtils() {
    }

    public void setWaitBreak(int seconds) {
        s_waitBreak = seconds;
    }

    public void setUseShell(boolean useShell) {
        s_useShell = useShell;
    }

    // ---------------------------------------------------------------- strings

    public static String[] SplitData(String data, String regex) {
        return data.split(regex);
    }

    public static String[] linesToArray(String text) {
        if (text == null)
            return new String[0];
        return text.split("\r?\n");
    }

    /**
     * The word after the first occurrence of word in text, or "".
     */
    public static String extractNextWord(String text, String word) {
        if (text == null || word == null)
            return "";
        int idx = text.indexOf(word);
        if (idx < 0)
            return "";
        String[] rest = text.substring(idx + word.length()).trim().split("\\s+");
        return rest.length > 0 ? rest[0] : "";
    }

    public static String trimEndingPathChar(String path) {
        if (path == null)
            return null;
        while (path.length() > 1 && (path.endsWith("/") || path.endsWith("\\")))
            path = path.substring(0, path.length() - 1);
        return path;
    }

    // ---------------------------------------------------------------- reading files

    public static String readFile(String fileName) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(fileName).toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    public static ArrayList readFileLines(String fileName) {
        ArrayList lines = new ArrayList();
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(fileName));
            String line;
            while ((line = in.readLine()) != null)
                lines.add(line);
        } catch (IOException e) {
            // an unreadable file has no lines
        } finally {
            close(in);
        }
        return lines;
    }

    /**
     * Line lineNum (1 based) of a file, or "" when the file has fewer lines.
     */
    public static String readFileLine(String fileName, int lineNum) {
        ArrayList lines = readFileLines(fileName);
        return lineNum >= 1 && lineNum <= lines.size() ? (String) lines.get(lineNum - 1) : "";
    }

    /**
     * key=value lines of a file in file order ('#' lines and lines without '=' are
     * skipped), or null when the file cannot be read.
     */
    public static Map readFileLinesToMap(String fileName) {
        if (!new File(fileName).canRead())
            return null;
        Map map = new LinkedHashMap();
        ArrayList lines = readFileLines(fileName);
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.get(i)).trim();
            int eq = line.indexOf('=');
            if (line.startsWith("#") || eq <= 0)
                continue;
            map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        return map;
    }

    /**
     * Lines of a file that contain text (or match it, with regex).
     */
    public static List grep(String fileName, String text, boolean regex) {
        List found = new ArrayList();
        ArrayList lines = readFileLines(fileName);
        Pattern p = regex ? Pattern.compile(text) : null;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            if (regex ? p.matcher(line).find() : line.indexOf(text) >= 0)
                found.add(line);
        }
        return found;
    }

    // ---------------------------------------------------------------- writing files

    public static void writeFile(String fileName, String text) {
        writeFile(fileName, (text == null ? "" : text).getBytes());
    }

    public static void writeFile(String fileName, byte[] data) {
        makeParent(fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            out.write(data);
        } catch (IOException e) {
            System.out.println("ERROR: could not write file " + fileName + ": " + e.getMessage());
        } finally {
            close(out);
        }
    }

    public static void appendToFile(String fileName, String text) {
        makeParent(fileName);
        FileWriter out = null;
        try {
            out = new FileWriter(fileName, true);
            out.write(text == null ? "" : text);
        } catch (IOException e) {
            System.out.println("ERROR: could not append to file " + fileName + ": " + e.getMessage());
        } finally {
            close(out);
        }
    }

    /**
     * Creates the file with text when it does not exist yet.
     */
    public static void touchFile(String fileName, String text) {
        if (!new File(fileName).exists())
            writeFile(fileName, text);
    }

    public static boolean deleteFile(String fileName) {
        return new File(fileName).delete();
    }

    public static boolean copy(String from, String to) throws IOException {
        copy(new File(from), new File(to));
        return true;
    }

    public static void copy(File from, File to) throws IOException {
        makeParent(to.getPath());
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                if (copy(in, out) < 0)
                    throw new IOException("could not copy " + from + " to " + to);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies a stream; the number of bytes, or -1 on a failure.
     */
    public static int copy(InputStream in, OutputStream out) {
        int size = 0;
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                size += n;
            }
            out.flush();
        } catch (IOException e) {
            return -1;
        }
        return size;
    }

    private static void makeParent(String fileName) {
        File parent = new File(fileName).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException e) {
            // nothing left to do
        }
    }

    // ---------------------------------------------------------------- finding files

    /**
     * The newest file matching a path whose file name may hold '*' wildcards, or "".
     */
    public static String getNewestFile(String wildcardPath) {
        if (wildcardPath == null)
            return "";
        wildcardPath = wildcardPath.trim();
        File f = new File(wildcardPath);
        if (wildcardPath.indexOf('*') < 0)
            return f.exists() ? wildcardPath : "";
        File dir = f.getAbsoluteFile().getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        Pattern p = globPattern(f.getName());
        File newest = null;
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile() && p.matcher(files[i].getName()).matches()
                && (newest == null || files[i].lastModified() > newest.lastModified()))
                newest = files[i];
        }
        return newest == null ? "" : new File(f.getParentFile(), newest.getName()).getPath();
    }

    /**
     * Files and/or directories under dir whose name matches regex (a name that is no
     * valid regex is taken as a glob, e.g. "*").
     * @param files    list files
     * @param dirs     list directories
     * @param recurse  look into subdirectories
     * @param fullPath give full paths, else names only
     */
    public static ArrayList getFileList(String dir, String regex, boolean files, boolean dirs,
                                        boolean recurse, boolean fullPath) {
        ArrayList list = new ArrayList();
        Pattern p;
        try {
            p = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            p = globPattern(regex);
        }
        addFiles(new File(dir), p, files, dirs, recurse, fullPath, list);
        return list;
    }

    private static void addFiles(File dir, Pattern p, boolean files, boolean dirs, boolean recurse,
                                 boolean fullPath, ArrayList list) {
        File[] entries = dir.listFiles();
        if (entries == null)
            return;
        java.util.Arrays.sort(entries);
        for (int i = 0; i < entries.length; i++) {
            boolean isDir = entries[i].isDirectory();
            if (((isDir && dirs) || (!isDir && files)) && p.matcher(entries[i].getName()).matches())
                list.add(fullPath ? entries[i].getPath() : entries[i].getName());
            if (isDir && recurse)
                addFiles(entries[i], p, files, dirs, recurse, fullPath, list);
        }
    }

    private static Pattern globPattern(String glob) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < glob.length(); i++) {
            char c = glob.charAt(i);
            if (c == '*')
                sb.append(".*");
            else if (c == '?')
                sb.append('.');
            else
                sb.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(sb.toString());
    }

    /**
     * Summary of an RDA collection index file: its line count and its lines.
     */
    public static String getRdaIndexFileSummary(String fileName) {
        ArrayList lines = readFileLines(fileName);
        StringBuffer sb = new StringBuffer("Index entries: " + lines.size() + "\n");
        for (int i = 0; i < lines.size(); i++)
            sb.append("  ").append(lines.get(i)).append("\n");
        return sb.toString();
    }

    // ---------------------------------------------------------------- properties

    /**
     * Properties of a file; empty properties when it cannot be read, never null.
     */
    public static Properties getPropertiesFile(String fileName) {
        try {
            return LoadProperties(fileName);
        } catch (IOException e) {
            return new Properties();
        }
    }

    public static Properties LoadProperties(String fileName) throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(fileName);
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props;
    }

    // ---------------------------------------------------------------- OS commands

    /**
     * Runs a command line through the shell and gives its standard output.
     */
    public static String runCommand(String command) {
        boolean useShell = s_useShell;
        try {
            s_useShell = true;
            RunOSCommandObj roc = runOSCommand(new String[] {command}, null, null);
            return roc.getStdOut();
        } catch (IOException e) {
            return "";
        } finally {
            s_useShell = useShell;
        }
    }

    public static RunOSCommandObj runOSCommand(String[] cmd, String dir) throws IOException {
        return runOSCommand(cmd, null, dir);
    }

    public static RunOSCommandObj runOSCommand(String[] cmd, String[] env, String dir) throws IOException {
        return run(cmd, env, dir, null);
    }

    /**
     * As runOSCommand, with text written to the command's standard input.
     */
    public RunOSCommandObj runStreamOneOSCommand(String[] cmd, String[] env, String dir,
                                                String stdin) throws IOException {
        return run(cmd, env, dir, stdin);
    }

    /**
     * Runs cmd (through the shell when set, or when it is one command text) with env as
     * its whole environment when given, in dir. Exit value -1 when the wait limit ran out.
     */
    private static RunOSCommandObj run(String[] cmd, String[] env, String dir, String stdin)
        throws IOException {
        String[] argv;
        if (s_useShell || cmd.length == 1) {
            String line = String.join(" ", cmd);
            argv = s_isWindows ? new String[] {"cmd.exe", "/c", line}
                               : new String[] {"/bin/sh", "-c", line};
        } else {
            argv = cmd;
        }
        File wd = dir == null || dir.length() == 0 ? null : new File(dir);
        Process p = Runtime.getRuntime().exec(argv, env, wd);
        StreamReader out = new StreamReader(p.getInputStream());
        StreamReader err = new StreamReader(p.getErrorStream());
        out.start();
        err.start();
        OutputStream in = p.getOutputStream();
        try {
            if (stdin != null) {
                OutputStreamWriter w = new OutputStreamWriter(in);
                w.write(stdin);
                w.flush();
            }
        } catch (IOException e) {
            // the command did not read its input
        } finally {
            close(in);
        }
        RunOSCommandObj roc = new RunOSCommandObj();
        int exit;
        try {
            if (p.waitFor(s_waitBreak, TimeUnit.SECONDS)) {
                exit = p.exitValue();
            } else {
                p.destroyForcibly();
                exit = -1;
            }
            out.join(2000);
            err.join(2000);
        } catch (InterruptedException e) {
            p.destroyForcibly();
            exit = -1;
        }
        String stdOut = out.text();
        String stdErr = err.text();
        roc.setExitvalue(exit);
        roc.setStdOut(stdOut);
        roc.setStdOutSize(stdOut.length());
        roc.setErrorMsg(stdErr);
        roc.setStdErrSize(stdErr.length());
        return roc;
    }

    private static class StreamReader extends Thread {
        private final InputStream m_in;
        private final ByteArrayOutputStream m_buf = new ByteArrayOutputStream();

        StreamReader(InputStream in) {
            m_in = in;
            setDaemon(true);
        }

        public void run() {
            copy(m_in, m_buf);
        }

        synchronized String text() {
            return m_buf.toString();
        }
    }

    // ---------------------------------------------------------------- disk usage

    /**
     * Bytes of the files under dir whose name matches nameRegex (all when null).
     */
    public static long getBytesUsed(String dir, String nameRegex, boolean testMode) {
        ArrayList files = getFileList(dir, nameRegex == null ? ".*" : nameRegex, true, false, true, true);
        long size = 0;
        for (int i = 0; i < files.size(); i++)
            size += new File((String) files.get(i)).length();
        if (testMode)
            System.out.println("getBytesUsed(" + dir + ") = " + size);
        return size;
    }

    public static String convertToBytesUnits(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int u = 0;
        while (value >= 1024 && u < units.length - 1) {
            value /= 1024;
            u++;
        }
        return u == 0 ? bytes + " B" : String.format(java.util.Locale.US, "%.1f %s", value, units[u]);
    }

    public static Hashtable getWindowsBytesFree(String dir, boolean testMode) {
        return getBytesFree(dir, testMode);
    }

    public static Hashtable getUnixBytesFree(String dir, boolean testMode) {
        return getBytesFree(dir, testMode);
    }

    public static Map getUnixBytesUsed(String dir, boolean testMode) {
        Map used = new Hashtable();
        used.put("DA_OUTPUT_DIR_BYTES_USED", convertToBytesUnits(getBytesUsed(dir, null, testMode)));
        return used;
    }

    /**
     * Free space (DA_OUTPUT_FREE_SPACE) and the used share (DA_PERCENT_USED_SPACE) of the
     * file system holding dir.
     */
    private static Hashtable getBytesFree(String dir, boolean testMode) {
        Hashtable h = new Hashtable();
        File f = new File(dir).getAbsoluteFile();
        while (f != null && !f.exists())
            f = f.getParentFile();
        if (f == null)
            return h;
        long total = f.getTotalSpace();
        long free = f.getUsableSpace();
        h.put("DA_OUTPUT_FREE_SPACE", convertToBytesUnits(free));
        h.put("DA_PERCENT_USED_SPACE", (total == 0 ? 0 : (total - free) * 100 / total) + "%");
        if (testMode)
            System.out.println("getBytesFree(" + dir + ") = " + h);
        return h;
    }
}
