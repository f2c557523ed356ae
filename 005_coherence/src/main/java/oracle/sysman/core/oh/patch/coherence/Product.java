/*
 * Plain holder for the names and versions read from product.xml.
 */
package oracle.sysman.core.oh.patch.coherence;

public class Product {
    public String productName;
    public String productVersion;
    public String aruProductName;
    public String aruProductVersion;
}
