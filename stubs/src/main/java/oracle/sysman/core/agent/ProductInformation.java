/*
 * Stand-in for the agent's patch plug-in contract, which the agent holds: ProductInformation.
 */
package oracle.sysman.core.agent;

/**
 * Identity of a patched product, under its own name and its ARU name.
 */
public interface ProductInformation {
    String getARUProductName();

    String getARUProductVersion();

    String getProductName();

    String getProductVersion();
}
