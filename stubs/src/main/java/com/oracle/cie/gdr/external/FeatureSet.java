/*
 * Stand-in for the installer's home-inventory library: one installed feature set and
 * the components it is made of.
 */
package com.oracle.cie.gdr.external;

import java.util.Collection;

public class FeatureSet {
    private final String name;
    private final String version;
    private final String displayName;
    private final String description;
    private final Collection<Component> components;

    public FeatureSet(String name, String version, String displayName, String description,
                      Collection<Component> components) {
        this.name = name;
        this.version = version;
        this.displayName = displayName;
        this.description = description;
        this.components = components;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public Collection<Component> getComponents() {
        return components;
    }
}
