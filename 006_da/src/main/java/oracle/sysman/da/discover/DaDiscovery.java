package oracle.sysman.da.discover;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.sysman.da.utils.OsUtils;

/**
 * DaDiscovery: finds the Oracle homes the menus need when the environment does not
 * name them (ORACLE_HOME and ORACLE_SID from /etc/oratab, then CCR_HOME, RDA_HOME,
 * MW_HOME and WL_HOME below them), and writes them to a script that sets them.
 */
public class DaDiscovery {

    private static final boolean s_isWindows =
        System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;

    public DaDiscovery() {
    }

    /**
     * Writes the environment script and gives its path. On Unix the script ends by
     * listing the environment, as the caller sources it in place of env.
     */
    public String discoverMenuEnv() throws IOException {
        Map found = new LinkedHashMap();
        String oracleHome = System.getenv("ORACLE_HOME");
        if ((oracleHome == null || oracleHome.length() == 0) && !s_isWindows) {
            ArrayList lines = OsUtils.readFileLines("/etc/oratab");
            for (int i = 0; i < lines.size(); i++) {
                String[] f = ((String) lines.get(i)).trim().split(":");
                if (f.length >= 2 && !f[0].startsWith("#") && f[0].length() > 0) {
                    oracleHome = f[1];
                    found.put("ORACLE_HOME", f[1]);
                    if (System.getenv("ORACLE_SID") == null)
                        found.put("ORACLE_SID", f[0]);
                    break;
                }
            }
        }
        if (oracleHome != null && oracleHome.length() > 0) {
            addDir(found, "CCR_HOME", new File(oracleHome, "ccr"));
            addDir(found, "RDA_HOME", new File(oracleHome, "rda"));
            File mwHome = new File(oracleHome).getAbsoluteFile().getParentFile();
            if (mwHome != null && new File(mwHome, "domain-registry.xml").canRead()) {
                addDir(found, "MW_HOME", mwHome);
                File[] wl = mwHome.listFiles();
                for (int i = 0; wl != null && i < wl.length; i++)
                    if (wl[i].getName().startsWith("wlserver"))
                        addDir(found, "WL_HOME", wl[i]);
            }
        }
        StringBuffer sb = new StringBuffer();
        for (Object name : found.keySet()) {
            if (s_isWindows)
                sb.append("set ").append(name).append('=').append(found.get(name)).append("\r\n");
            else
                sb.append(name).append("='").append(found.get(name)).append("'; export ").append(name).append('\n');
        }
        if (!s_isWindows)
            sb.append("env\n");
        File script = File.createTempFile("da_env", s_isWindows ? ".cmd" : ".sh");
        script.deleteOnExit();
        OsUtils.writeFile(script.getPath(), sb.toString());
        return script.getPath();
    }

    private static void addDir(Map found, String name, File dir) {
        String set = System.getenv(name);
        if ((set == null || set.length() == 0) && dir.isDirectory())
            found.put(name, dir.getPath());
    }
}
