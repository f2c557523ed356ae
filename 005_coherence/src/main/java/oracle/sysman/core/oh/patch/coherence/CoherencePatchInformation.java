/*
 * Patch record that the provider fills through package-private setters and callers read through
 * the PatchInformation interface; its product info and description are derived from the stored
 * version and primary bug.
 */
package oracle.sysman.core.oh.patch.coherence;

import java.util.List;

import oracle.sysman.core.agent.PatchInformation;
import oracle.sysman.core.agent.ProductInformation;

public class CoherencePatchInformation implements PatchInformation {
    private String primaryBugId = "";
    private String patchId = ""; 
    private String productVersion = "";
    /**
     * Null until setBugIds is called; the provider passes the list it built.
     */
    private List<String> bugList;


    @Override
    public List<String> getBugIds() {
        return this.bugList;
    }

    @Override
    public String getPatchId() {
        return this.patchId;
    }

    void setPatchId(String id) {
        this.patchId = id;
    }

    @Override
    public String getPrimaryBugId() {
        return this.primaryBugId;
    }

    void setPrimayBugId(String id) {
        this.primaryBugId = id;
    }

    @Override
    public ProductInformation getProductInfo() {
        // A new object on each call, with the stored version used as both the product and the ARU
        // version.
        return new CoherenceProductInformation(this.productVersion, this.productVersion);
    }

    void setProductVersion(String productVersion)
    {
        this.productVersion = productVersion;
    }
    
    void setBugIds(List<String> bugIds) {
    	bugList = bugIds;
    }

    @Override
    public String getDescription() {
        // Example: version V and primary bug B give "Coherence V-B".
        return "Coherence "+this.productVersion+"-"+getPrimaryBugId();
    }

}
