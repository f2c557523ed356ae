/*
 * Stand-in for the installer's home-inventory library, which can't be had here.
 * It reads one plain text file inside the Oracle home, <home>/inventory/registry.txt,
 * one entry a line, fields separated by '|' ('#' starts a comment):
 *
 *   component|<name>|<version>|<description>
 *   featureset|<name>|<version>|<display name>|<description>|<component name>[,<component name>...]
 *
 * A feature set's components are the component entries of those names.
 */
package com.oracle.cie.gdr.external;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InventoryFactory {
    public static OracleHomeInventory getOracleHomeInventory(File home) throws InventoryException {
        File registry = new File(new File(home, "inventory"), "registry.txt");
        List<String> lines;
        try {
            lines = Files.readAllLines(registry.toPath());
        } catch (IOException e) {
            throw new InventoryException("no inventory at " + registry + ": " + e);
        }
        Map<String, Component> comps = new LinkedHashMap<>();
        List<FeatureSet> feats = new ArrayList<>();
        List<String[]> featLines = new ArrayList<>();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("component") && f.length == 4) {
                comps.put(f[1], new Component(f[1], f[2], f[3]));
            } else if (f[0].equals("featureset") && f.length == 6) {
                featLines.add(f);
            } else {
                throw new InventoryException("bad line in " + registry + ": " + line);
            }
        }
        for (String[] f : featLines) {
            List<Component> members = new ArrayList<>();
            for (String name : f[5].split(",")) {
                if (comps.containsKey(name.trim())) {
                    members.add(comps.get(name.trim()));
                }
            }
            feats.add(new FeatureSet(f[1], f[2], f[3], f[4], members));
        }
        Collection<Component> installed = new ArrayList<>(comps.values());
        return new OracleHomeInventory() {
            public Collection<Component> getInstalledComponents() {
                return installed;
            }

            public Collection<FeatureSet> getInstalledFeatureSets() {
                return feats;
            }
        };
    }
}
