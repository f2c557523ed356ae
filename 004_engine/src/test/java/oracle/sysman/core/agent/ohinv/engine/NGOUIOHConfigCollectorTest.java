/*
 * Checks each metric that NGOUIOHConfigCollector prints for a home whose inventory is written into
 * a temp directory: a registry with one component and one featureset, and one patch file. Each
 * metric is requested by name, and every line of output starts with em_result= and separates
 * fields with |.
 */
package oracle.sysman.core.agent.ohinv.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NGOUIOHConfigCollectorTest {
    @TempDir
    Path home;

    private String collect(String metric) {
        return new NGOUIOHConfigCollector().collectSelectedMetric(new String[] { home.toString(), metric });
    }

    @Test
    void printsEachMetricFromTheHomesInventory() throws Exception {
        Path inv = Files.createDirectories(home.resolve("inventory/patches"));
        // resolve("../registry.txt") puts the registry in inventory, next to the patches
        // directory.
        Files.writeString(inv.resolve("../registry.txt"),
            "component|oracle.server|12.1.3.0.0|Server 12.1.3.0.0 core\n"
            + "featureset|fs.core|12.1.3.0.0|Core|Core features|oracle.server\n");
        Files.writeString(inv.resolve("p1.txt"),
            "id=2001\nuniqueId=9001\nlanguage=en\ninstalled=Tue Jan 05 10:11:12 UTC 2021\ndesc=fix\n"
            + "comp=oracle.server|12.1.3.0.0|lib/a.jar,lib/b.jar\nbug=777|crash\n");

        assertEquals("em_result=fs.core|12.1.3.0.0|12.1.3.0.0||Y|Core|Core features||||\n"
            + "em_result=oracle.server|12.1.3.0.0|12.1.3.0.0||N|Server |Server 12.1.3.0.0 core||||\n", collect("comps"));
        assertEquals("em_result=fs.core|12.1.3.0.0|oracle.server|12.1.3.0.0||\n", collect("comp_deps"));
        assertEquals("em_result=oracle.server|12.1.3.0.0| NameID| FULL||\n", collect("INST_TYPES"));
        // The hour is matched with \d\d because the printed hour depends on the JVM's time zone.
        assertTrue(collect("patches").matches("em_result=2001\\|9001\\|en\\|2021-01-05 \\d\\d:11:12\\|T\\|N\\|\\|\\|fix\\|\\|\n"));
        assertEquals("em_result=2001|9001|en|oracle.server|12.1.3.0.0|||\n", collect("patch_comps"));
        assertEquals("em_result=2001|9001|en|lib/a.jar|oracle.server|12.1.3.0.0|\n"
            + "em_result=2001|9001|en|lib/b.jar|oracle.server|12.1.3.0.0|\n", collect("patch_files"));
        assertEquals("em_result=2001|9001|en|777|crash|\n", collect("patch_bugs"));
        // Nothing is printed for home_info from this inventory, so the output is empty text.
        assertEquals("", collect("home_info"));
    }
}
