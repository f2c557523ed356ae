package examples;

import java.util.List;
import java.util.Map;

import oracle.sysman.core.agent.PatchInfoProvider;
import oracle.sysman.core.agent.PatchInformation;
import oracle.sysman.core.agent.ProductInformation;
import oracle.sysman.core.oh.patch.coherence.CoherencePatchInfoProviderFactory;

/**
 * Does the host's part for the Coherence patch plug-in: creates its factory, asks for the
 * provider of one installation directory and prints each product with its patches.
 * Usage: CoherencePatchReport <installation directory>
 */
public class CoherencePatchReport {
    public static void main(String[] args) {
        PatchInfoProvider provider = new CoherencePatchInfoProviderFactory().createPatchInfoProvider(args[0]);
        for (Map.Entry<ProductInformation, List<PatchInformation>> e : provider.getAppliedPatchListByProduct().entrySet()) {
            ProductInformation product = e.getKey();
            System.out.println("product: " + product.getProductName() + " version " + product.getProductVersion());
            for (PatchInformation patch : e.getValue()) {
                System.out.println("  patch " + patch.getPatchId() + " \"" + patch.getDescription() + "\" bugs " + patch.getBugIds());
            }
        }
    }
}
