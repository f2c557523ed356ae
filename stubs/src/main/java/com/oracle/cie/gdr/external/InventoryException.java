/*
 * Stand-in for the installer's home-inventory library: the inventory can't be read.
 */
package com.oracle.cie.gdr.external;

public class InventoryException extends Exception {
    public InventoryException(String message) {
        super(message);
    }
}
