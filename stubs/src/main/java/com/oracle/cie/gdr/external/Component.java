/*
 * Stand-in for the installer's home-inventory library: one installed component.
 */
package com.oracle.cie.gdr.external;

public class Component {
    private final String name;
    private final String version;
    private final String description;

    public Component(String name, String version, String description) {
        this.name = name;
        this.version = version;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }
}
