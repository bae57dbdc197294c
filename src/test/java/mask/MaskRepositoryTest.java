/*
 * Tests the mask cache against rows written straight to the database, then asks it which provider
 * may send under which mask name. Setup writes one owning provider, four masks and three
 * assignments of mask 7011 to other providers. It fills the provider cache before the mask cache,
 * since the owner name and the skipping of the mask whose provider 7099 has no row depend on known
 * providers. One test rewrites assignments and reloads, so it changes state the others read.
 */
package mask;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import provider.ProviderRepository;

import testutil.Db;

/** Masks. IDs 7000-7099: providers 700x, masks 701x, assignments 702x. */
class MaskRepositoryTest {

    /**
     * Writes or overwrites an assignment of mask 7011 to a provider; replace lets a test rewrite
     * the same smaID with a new status and time.
     */
    static void assignment(long id, long provider, boolean status, long time) throws Exception {
        Db.exec("replace into vbSMSMaskAssigned (smaID, smaMaskID, smaProviderID, smaStatus, smaLastModificationTime) values (?,?,?,?,?)",
                id, 7011, provider, status, time);
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        Db.insert("smsProvider", "smspID, smspName", new Object[] {7001, "mask-owner"});
        Db.insert("vbSMSMask", "maskID, maskIDType, maskName, maskProviderID, maskIsEnable", new Object[] {7011, 1, "MASK-A", 7001, 1},
                new Object[] {7012, 1, "MASK-OFF", 7001, 0}, new Object[] {7013, 2, "SHORT-7013", 7001, 1}, new Object[] {7014, 1, "ORPHAN", 7099, 1});
        assignment(7021, 7002, true, 0);
        assignment(7022, 7003, true, 0);
        assignment(7023, 7004, true, 0);
        ProviderRepository.getInstance().reload(true);
        MaskRepository.getInstance().reload(true);
    }

    @Test
    void maskServesItsOwnerAndAssignedProviders() {
        MaskRepository repository = MaskRepository.getInstance();
        assertTrue(repository.checkMaskForProvider(7001, "MASK-A"));
        assertTrue(repository.checkMaskForProvider(7002, "MASK-A"));
        assertEquals("mask-owner", repository.getMaskDTOByMaskName("MASK-A").maskProviderName);
    }

    @Test
    void disabledOtherTypeUnassignedUnknownAndOrphanMasksAreRefused() {
        MaskRepository repository = MaskRepository.getInstance();
        assertFalse(repository.checkMaskForProvider(7001, "MASK-OFF"));
        // 7013 has maskIDType 2, unlike the type-1 masks that pass.
        assertFalse(repository.checkMaskForProvider(7001, "SHORT-7013"));
        // 7005 neither owns MASK-A nor has an assignment row for it.
        assertFalse(repository.checkMaskForProvider(7005, "MASK-A"));
        assertFalse(repository.checkMaskForProvider(7001, "NO-SUCH-MASK"));
        assertNull(repository.getMaskDTOByMaskName("ORPHAN"), "a mask of an unknown provider is skipped");
    }

    @Test
    void assignmentTurnedOffOrDeletedIsDropped() throws Exception {
        long time = Db.later();
        // Turning 7022 off and deleting 7023 at one later time must drop providers 7003 and 7004,
        // while 7021's untouched row keeps 7002 allowed.
        assignment(7022, 7003, false, time);
        Db.delete("vbSMSMaskAssigned", "smaID", "smaLastModificationTime", 7023, time);
        Db.incremental(MaskRepository.getInstance(), time);
        assertFalse(MaskRepository.getInstance().checkMaskForProvider(7003, "MASK-A"));
        assertFalse(MaskRepository.getInstance().checkMaskForProvider(7004, "MASK-A"));
        assertTrue(MaskRepository.getInstance().checkMaskForProvider(7002, "MASK-A"));
    }

    @Test
    void findValueIgnoreCase() {
        MaskDTO mask = new MaskDTO();
        HashMap<String, MaskDTO> masks = new HashMap<>();
        masks.put("Brand", mask);
        assertSame(mask, MaskRepository.findValueIgnoreCase(masks, "bRAND"));
        // Case is ignored but the whole key must match, so a longer name misses.
        assertNull(MaskRepository.findValueIgnoreCase(masks, "Brands"));
    }
}
