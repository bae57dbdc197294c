/*
 * Checks that the rate plan cache leaves out plans flagged deleted on a full load. It also checks
 * that an incremental reload drops a plan flagged deleted later and updates a kept plan's existing
 * object. rows() runs the full load once, before any test. The incremental test stamps its changes
 * with Db.later() and then reloads from that time through Db.incremental.
 */
package rateplan;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;

/** Rate plans. IDs 8000-8099. */
class RatePlanRepositoryTest {

    /**
     * Writes or overwrites one plan with tax 2.5 and type 1, and replace into lets reruns reuse
     * the same rpID. time is the stamp an incremental reload filters on, and 0 keeps the row out
     * of any incremental reload.
     */
    static void plan(long id, String name, boolean deleted, long time) throws Exception {
        Db.exec("replace into vbSMSRatePlan (rpID, rpName, rpTaxPercentage, rpIsDeleted, rpType, rpLastModificationTime) values (?,?,?,?,?,?)",
                id, name, 2.5, deleted, 1, time);
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        plan(8001, "plan-a", false, 0);
        plan(8002, "plan-gone", true, 0);
        plan(8003, "plan-c", false, 0);
        plan(8004, "plan-d", false, 0);
        // The tests read only the cache, so this full load must follow all four rows.
        RatePlanRepository.getInstance().reload(true);
    }

    @Test
    void fullLoadSkipsDeletedPlans() {
        RatePlanDTO plan = RatePlanRepository.getInstance().getSMSRatePlanDTOByID(8001);
        assertEquals("plan-a", plan.getRatePlanName());
        assertEquals(2.5, plan.getRatePlanTaxPercentage());
        assertNull(RatePlanRepository.getInstance().getSMSRatePlanDTOByID(8002));
    }

    @Test
    void incrementalReloadRemovesDeletedAndUpdatesInPlace() throws Exception {
        RatePlanDTO kept = RatePlanRepository.getInstance().getSMSRatePlanDTOByID(8003);
        // The stamp lies an hour ahead, so the reload below still reads these rows even if the
        // manager's thread moves lastModifyTime meanwhile.
        long time = Db.later();
        plan(8004, "plan-d", true, time);
        plan(8003, "plan-c2", false, time);
        Db.incremental(RatePlanRepository.getInstance(), time);
        assertNull(RatePlanRepository.getInstance().getSMSRatePlanDTOByID(8004));
        // assertSame shows that the reload updated the cached object instead of replacing it, so a
        // reference taken before the reload sees "plan-c2".
        assertSame(kept, RatePlanRepository.getInstance().getSMSRatePlanDTOByID(8003));
        assertEquals("plan-c2", kept.getRatePlanName());
    }
}
