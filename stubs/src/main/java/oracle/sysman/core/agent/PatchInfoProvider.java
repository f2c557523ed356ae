/*
 * Stand-in for the agent's patch plug-in contract, which the agent holds: PatchInfoProvider.
 */
package oracle.sysman.core.agent;

import java.util.List;
import java.util.Map;

/**
 * Reports the patches applied to one installation, grouped by product.
 */
public interface PatchInfoProvider {
    Map<ProductInformation, List<PatchInformation>> getAppliedPatchListByProduct();
}
