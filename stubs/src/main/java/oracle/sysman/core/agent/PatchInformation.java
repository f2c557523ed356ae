/*
 * Stand-in for the agent's patch plug-in contract, which the agent holds: PatchInformation.
 */
package oracle.sysman.core.agent;

import java.util.List;

/**
 * One applied patch: its id, the bugs it fixes and the product it belongs to.
 */
public interface PatchInformation {
    List<String> getBugIds();

    String getPatchId();

    String getPrimaryBugId();

    ProductInformation getProductInfo();

    String getDescription();
}
