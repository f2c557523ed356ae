/*
 * Holds one bug read from fixlist.xml: number, int-number text and description.
 */
package oracle.sysman.core.oh.patch.coherence;

public class BugEntry {
    public String number;
    public String intNumber;
    public String description;
}
