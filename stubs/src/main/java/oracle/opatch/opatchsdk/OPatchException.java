/*
 * Stand-in for the patch-inventory SDK, which can't be had here: the patch inventory
 * of a home can't be read.
 */
package oracle.opatch.opatchsdk;

public class OPatchException extends Exception {
    public OPatchException(String message) {
        super(message);
    }
}
