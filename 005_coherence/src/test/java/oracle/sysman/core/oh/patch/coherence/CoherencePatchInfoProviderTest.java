/*
 * Checks the products and applied patches that CoherencePatchInfoProviderFactory reports for a
 * temp directory holding product.xml and fixlist.xml. report asserts that exactly one product is
 * reported and returns that product with its patch list. The tests cover both files, a product
 * file without bugs, and a fix list without a product file.
 */
package oracle.sysman.core.oh.patch.coherence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import oracle.sysman.core.agent.PatchInfoProvider;
import oracle.sysman.core.agent.PatchInformation;
import oracle.sysman.core.agent.ProductInformation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoherencePatchInfoProviderTest {
    @TempDir
    Path dir;

    private Map.Entry<ProductInformation, List<PatchInformation>> report() {
        Map<ProductInformation, List<PatchInformation>> map =
            new CoherencePatchInfoProviderFactory().createPatchInfoProvider(dir.toString()).getAppliedPatchListByProduct();
        assertEquals(1, map.size());
        return map.entrySet().iterator().next();
    }

    @Test
    void reportsProductAndPatchWithAllBugs() throws Exception {
        Files.writeString(dir.resolve("product.xml"),
            "<product><name value=\"Coherence\"/><version value=\"12.2.1.4.0\"/></product>");
        Files.writeString(dir.resolve("fixlist.xml"),
            "<fix-list><bug number=\"31001\"><int-number>1</int-number><description>a</description></bug>"
            + "<bug number=\"31002\"><int-number>2</int-number><description>b</description></bug></fix-list>");
        Map.Entry<ProductInformation, List<PatchInformation>> e = report();
        // The product name is expected as SA_COH, not as the name value in product.xml.
        assertEquals("SA_COH", e.getKey().getProductName());
        assertEquals("12.2.1.4.0", e.getKey().getProductVersion());
        PatchInformation patch = e.getValue().get(0);
        // The first bug's number becomes the patch id, every bug number goes into the bug list,
        // and the description joins the name, version and that id.
        assertEquals("31001", patch.getPatchId());
        assertEquals(List.of("31001", "31002"), patch.getBugIds());
        assertEquals("Coherence 12.2.1.4.0-31001", patch.getDescription());
    }

    @Test
    void withoutFixListOrBugsNoPatchIsReported() throws Exception {
        Files.writeString(dir.resolve("product.xml"),
            "<product><name value=\"Coherence\"/><version value=\"12.2.1.4.0\"/></product>");
        // Neither a missing fix list nor an empty fix-list produces a patch; a new provider is
        // created after fixlist.xml is written.
        PatchInfoProvider provider = new CoherencePatchInfoProviderFactory().createPatchInfoProvider(dir.toString());
        assertTrue(provider.getAppliedPatchListByProduct().isEmpty());
        Files.writeString(dir.resolve("fixlist.xml"), "<fix-list/>");
        provider = new CoherencePatchInfoProviderFactory().createPatchInfoProvider(dir.toString());
        assertTrue(provider.getAppliedPatchListByProduct().isEmpty());
    }

    @Test
    void withoutProductFileThePatchIsReportedWithoutVersion() throws Exception {
        // A bug with no int-number or description still produces the patch. Without product.xml,
        // the version is empty text rather than null.
        Files.writeString(dir.resolve("fixlist.xml"), "<fix-list><bug number=\"31001\"/></fix-list>");
        Map.Entry<ProductInformation, List<PatchInformation>> e = report();
        assertEquals("", e.getKey().getProductVersion());
        assertEquals("31001", e.getValue().get(0).getPatchId());
    }
}
