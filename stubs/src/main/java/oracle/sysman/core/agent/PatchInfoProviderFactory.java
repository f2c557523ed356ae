/*
 * Stand-in for the agent's patch plug-in contract, which the agent holds: PatchInfoProviderFactory.
 */
package oracle.sysman.core.agent;

/**
 * Plug-in contract: the agent's patch framework asks a factory for the provider of one
 * installation directory.
 */
public interface PatchInfoProviderFactory {
    PatchInfoProvider createPatchInfoProvider(String installationDir);
}
