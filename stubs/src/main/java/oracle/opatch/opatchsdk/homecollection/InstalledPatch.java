/*
 * Stand-in for the patch-inventory SDK: one applied patch, read from its file by
 * InstalledPatchesInventory (the format is described there).
 */
package oracle.opatch.opatchsdk.homecollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalledPatch {
    private final Map<String, String> values = new HashMap<>();
    private final List<PatchComponent> comps = new ArrayList<>();
    private final List<FixedBug> bugs = new ArrayList<>();

    InstalledPatch(List<String> lines) {
        for (String line : lines) {
            int eq = line.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String[] f = line.substring(eq + 1).split("\\|", -1);
            if (key.equals("comp")) {
                List<ComponentFile> files = new ArrayList<>();
                if (f.length > 2 && !f[2].isEmpty()) {
                    for (String name : f[2].split(",")) {
                        files.add(new ComponentFile(name.trim()));
                    }
                }
                comps.add(new PatchComponent(f[0], f.length > 1 ? f[1] : "", files.toArray(new ComponentFile[0])));
            } else if (key.equals("bug")) {
                bugs.add(new FixedBug(f[0], f.length > 1 ? f[1] : ""));
            } else {
                values.put(key, line.substring(eq + 1).trim());
            }
        }
    }

    private String value(String key) {
        return values.getOrDefault(key, "");
    }

    public String getPatchId() {
        return value("id");
    }

    public String getUniquePatchId() {
        return value("uniqueId");
    }

    public String getLanguage() {
        return value("language");
    }

    public String getPatchDesc() {
        return value("desc");
    }

    public String getInstalledTime() {
        return value("installed");
    }

    public PatchComponent[] getComps() {
        return comps.toArray(new PatchComponent[0]);
    }

    public FixedBug[] getFixedBugs() {
        return bugs.toArray(new FixedBug[0]);
    }

    public static class PatchComponent {
        private final String name;
        private final String version;
        private final ComponentFile[] files;

        PatchComponent(String name, String version, ComponentFile[] files) {
            this.name = name;
            this.version = version;
            this.files = files;
        }

        public String getCompName() {
            return name;
        }

        public String getCompVersion() {
            return version;
        }

        public ComponentFile[] getCompFiles() {
            return files;
        }
    }

    public static class ComponentFile {
        private final String fileName;

        ComponentFile(String fileName) {
            this.fileName = fileName;
        }

        public String getFileName() {
            return fileName;
        }
    }

    public static class FixedBug {
        private final String bugId;
        private final String bugDesc;

        FixedBug(String bugId, String bugDesc) {
            this.bugId = bugId;
            this.bugDesc = bugDesc;
        }

        public String getBugId() {
            return bugId;
        }

        public String getBugDesc() {
            return bugDesc;
        }
    }
}
