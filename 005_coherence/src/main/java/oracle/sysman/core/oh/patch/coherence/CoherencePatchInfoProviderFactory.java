/*
 * Creates a provider for a given installation directory and also records that directory so it can
 * be read back.
 */
package oracle.sysman.core.oh.patch.coherence;

import oracle.sysman.core.agent.PatchInfoProvider;
import oracle.sysman.core.agent.PatchInfoProviderFactory;

public class CoherencePatchInfoProviderFactory implements PatchInfoProviderFactory {
    /**
     * Directory from the last createPatchInfoProvider or setter call; null until then.
     */
    private String installationDir = null;
    
    public PatchInfoProvider createPatchInfoProvider(String installationDir) {
        setInstallationDir(installationDir);
        return new CoherencePatchInfoProvider(installationDir);
    }
    
    public void setInstallationDir(String installationDir) {
        this.installationDir = installationDir;
    }

    public String getInstallationDir() {
        return this.installationDir;
    }
}
