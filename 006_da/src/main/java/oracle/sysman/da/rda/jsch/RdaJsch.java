/*
 * Lets a JSch instance take its identities from an RdaIdentityCache by writing them through
 * reflection into a superclass field named identities, if that field exists. It also prints trace
 * lines when their level passes a bitmask.
 */
package oracle.sysman.da.rda.jsch;

import com.jcraft.jsch.JSch;

import java.lang.reflect.Field;

/**
 * Extends JSch with an identity repository setter that takes an RdaIdentityCache
 */
public class RdaJsch extends JSch {
    private String logPrefix = "JSCH";
    private String componentName = "RdaJsch";
    private byte traceMask = 0;

    public RdaJsch() {
    }

    public RdaJsch(String prefix, byte mask) {
        logPrefix = prefix;
        traceMask = mask;
    }

    /**
     * Replaces the superclass's "identities" field, when present, with the identities of the cache.
     */
    public synchronized void setIdentityRepository(RdaIdentityCache cache) throws IllegalArgumentException,
                                                                                  IllegalAccessException {
        // Only fields declared directly on the immediate superclass of the runtime class are
        // searched; with no field named identities, nothing changes.
        Field[] fields = this.getClass().getSuperclass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().compareTo("identities") == 0) {
                traceln((byte) 4, "Old version of JSch detected");
                fields[i].setAccessible(true);
                fields[i].set(this, cache.getIdentities());
            }
        }
    }

    public void traceln(byte level, String line) {
        // Prints only when every bit of level is set in the mask: the default mask 0 prints
        // nothing, and level 4 prints with mask 6.
        if ((traceMask & level) == level) {
            System.out.println(logPrefix + "/" + componentName + "[" + level + "]: " + line);
        }
    }
}
