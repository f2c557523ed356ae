/*
 * Product descriptor with a fixed name pair, carrying a version and an ARU version that falls back
 * to the plain version when passed null.
 */
package oracle.sysman.core.oh.patch.coherence;

import oracle.sysman.core.agent.ProductInformation;

public class CoherenceProductInformation implements ProductInformation{
    private String productVersion = "";
    private String aruProductVersion = "";
    /**
     * Both names are the same for every instance; no setter changes them.
     */
    private String productName = "SA_COH";
    private String aruProductName = "Oracle Coherence";
    
    CoherenceProductInformation(String pdctVersion, String aRUPdctVersion)
    {
        productVersion = pdctVersion;
        // Only the ARU version has a fallback; a null product version is stored as null.
        if (aRUPdctVersion != null)
        {
            aruProductVersion = aRUPdctVersion;
        }
        else
        	aruProductVersion = pdctVersion;
    }
    
    @Override
    public String getARUProductName() {
        return this.aruProductName;
    }

    @Override
    public String getARUProductVersion() {
        return this.aruProductVersion;
    }

    @Override
    public String getProductName() {
        return this.productName;
    }

    @Override
    public String getProductVersion() {
        return this.productVersion;
    }

}
