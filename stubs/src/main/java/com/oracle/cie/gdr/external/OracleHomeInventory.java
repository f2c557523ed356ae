/*
 * Stand-in for the installer's home-inventory library: the inventory of one Oracle home,
 * as InventoryFactory reads it from <home>/inventory/registry.txt.
 */
package com.oracle.cie.gdr.external;

import java.util.Collection;

public interface OracleHomeInventory {
    Collection<Component> getInstalledComponents() throws InventoryException;

    Collection<FeatureSet> getInstalledFeatureSets() throws InventoryException;
}
