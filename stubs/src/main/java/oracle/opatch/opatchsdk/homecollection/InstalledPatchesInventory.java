/*
 * Stand-in for the patch-inventory SDK, which can't be had here. The patches applied to
 * an Oracle home are plain text files, one a patch, in <home>/inventory/patches/*.txt,
 * read in name order. Each line is KEY=VALUE; the keys are
 *
 *   id=<patch id>
 *   uniqueId=<unique patch id>
 *   language=<language>
 *   installed=<install time, as "EEE MMM dd HH:mm:ss z yyyy">
 *   desc=<description>
 *   comp=<component name>|<component version>|<file>[,<file>...]   (one line a component)
 *   bug=<bug id>|<bug description>                                 (one line a fixed bug)
 *
 * A home without that folder has no patches.
 */
package oracle.opatch.opatchsdk.homecollection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import oracle.opatch.opatchsdk.OPatchException;

public class InstalledPatchesInventory {
    private final File patchDir;

    public InstalledPatchesInventory(String homeDir) throws OPatchException {
        if (!new File(homeDir).isDirectory()) {
            throw new OPatchException("not an Oracle home: " + homeDir);
        }
        patchDir = new File(new File(homeDir, "inventory"), "patches");
    }

    public InstalledPatch[] getInstalledPatches() throws OPatchException {
        File[] files = patchDir.listFiles((dir, name) -> name.endsWith(".txt"));
        if (files == null) {
            return new InstalledPatch[0];
        }
        Arrays.sort(files);
        InstalledPatch[] patches = new InstalledPatch[files.length];
        for (int i = 0; i < files.length; i++) {
            try {
                patches[i] = new InstalledPatch(Files.readAllLines(files[i].toPath()));
            } catch (IOException e) {
                throw new OPatchException("cannot read " + files[i] + ": " + e);
            }
        }
        return patches;
    }
}
