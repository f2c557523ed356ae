package oracle.sysman.core.agent;

/**
 * Plug-in contract: the agent's patch framework asks a factory for the provider of one
 * installation directory.
 */
public interface PatchInfoProviderFactory {
    PatchInfoProvider createPatchInfoProvider(String installationDir);
}
