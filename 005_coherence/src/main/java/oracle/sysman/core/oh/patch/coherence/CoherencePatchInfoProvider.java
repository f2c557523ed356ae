/*
 * Reports the patch applied to a Coherence installation as a map from product to patch list. The
 * first call to getAppliedPatchListByProduct parses the fix list and product file under the
 * installation directory. It builds one CoherencePatchInformation from them and caches the result
 * in fields. Later calls return the cached map, which is empty when no patch was found.
 */
package oracle.sysman.core.oh.patch.coherence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sysman.core.agent.PatchInfoProvider;
import oracle.sysman.core.agent.PatchInformation;
import oracle.sysman.core.agent.ProductInformation;

public class CoherencePatchInfoProvider implements PatchInfoProvider {

    /**
     * Set on the first call; once non-null, later calls skip parsing entirely.
     */
    private HashMap<ProductInformation, List<PatchInformation>> map = null;
    /**
     * Patch by its ID, filled at the same time as map.
     */
    private HashMap<String, PatchInformation> patchIdMap = null;
    private final String cohHome;
    
    CoherencePatchInfoProvider(String installationDirectory)
    {
        cohHome = installationDirectory;
    }
    
    /**
     * Builds the patch record from product.xml and fixlist.xml. With a missing or empty fix list
     * there is no patch, and null is returned.
     */
    private CoherencePatchInformation createPatchInformation() {
        CoherencePatchInformation cohPatchInfo = null;
        
        Product CohProdInfo = CoherenceXmlParser.parseProduct(cohHome);
        List<BugEntry> CohFixList = CoherenceXmlParser.parseFixList(cohHome);
        if (CohFixList != null && !CohFixList.isEmpty())
        {
        	cohPatchInfo = new CoherencePatchInformation();
        	int fixListSize = CohFixList.size();
            List<String> localList = new ArrayList(fixListSize);
            for (int i = 0; i < fixListSize; i++)
            {
                BugEntry nextBug = CohFixList.get(i);
                localList.add(nextBug.number);
            }
            // A missing or unreadable product.xml leaves the version at its empty default, so the
            // product info and description carry an empty version.
            if (CohProdInfo != null) {
                cohPatchInfo.setProductVersion(CohProdInfo.aruProductVersion);
            }
            // Example: bugs 111 and 222 in file order give patch ID and primary bug ID 111; the
            // non-empty check above makes get(0) valid.
            cohPatchInfo.setPatchId(localList.get(0));
            cohPatchInfo.setPrimayBugId(localList.get(0));
            cohPatchInfo.setBugIds(localList);
        }
        
        return cohPatchInfo;
    }

    @Override
    public Map<ProductInformation, List<PatchInformation>> getAppliedPatchListByProduct() {
        if (map != null) {
            return map;
        }

        CoherencePatchInformation patchInfo = createPatchInformation();
        map = new HashMap(1);
        patchIdMap = new HashMap(1);
        if (patchInfo != null) {
            List<PatchInformation> list = new ArrayList();
            list.add(patchInfo);
            // The key is the product info the patch builds from its stored version.
            map.put(patchInfo.getProductInfo(), list);
            patchIdMap.put(patchInfo.getPatchId(), patchInfo);
        } else {
            // The cached map stays an empty HashMap here, so later calls return that instead of
            // this immutable empty map.
            return Collections.emptyMap();
        }

        return map;
    }
    
}
