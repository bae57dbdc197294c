/*
 * Tests reloads driven by the running manager thread rather than direct calls: each test changes
 * data, then polls with waitFor until a cache shows the change. One test expires a rate through
 * the marker thread; the other stamps a changed row and its table's vbSequencer entry by hand.
 */
package rate;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import provider.ProviderRepository;

import testutil.Db;

/** Expiring rates and live reload through the running RepositoryManager thread. IDs 10000-10099. */
class LiveReloadTest {

    /**
     * Polls every 200 ms and fails once 30 seconds pass without the condition holding.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "not within 30 seconds");
            Thread.sleep(200);
        }
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        // Two live rates of one plan and country, so expiring one must leave exactly one.
        Db.insert("vbSMSDestinationRatePlan", "drpID, drpRPID, drpSMSCtrID, drpEffectiveDate, drpRateStatus",
                new Object[] {10011, 10001, 10050, 1, 1}, new Object[] {10012, 10001, 10050, 2, 1});
        Db.insert("smsProvider", "smspID, smspName", new Object[] {10001, "live-before"});
        ProviderRepository.getInstance().reload(true);
    }

    @Test
    void expiredRateLeavesTheCacheThroughVbSequencer() throws Exception {
        DestRatePlanRepository repository = DestRatePlanRepository.getInstance();
        assertEquals(2, repository.getDestRatePlan(10001).get(10050L).size());
        long before = System.currentTimeMillis();
        // Expiring through the marker thread must set status 3 on the row, stamp vbSequencer for
        // the rates table, and have the manager reload the cached plan.
        ExpiredRateMarkerThread.getInstance().addToExpireQueue(10011);
        waitFor(() -> repository.getDestRatePlan(10001).get(10050L).size() == 1);
        assertEquals(10012, repository.getDestRatePlan(10001).get(10050L).get(0).drpID);
        assertEquals(3, ((Number) Db.query("select drpRateStatus from vbSMSDestinationRatePlan where drpID=?", 10011)).intValue());
        assertTrue(((Number) Db.query("select table_LastModificationTime from vbSequencer where table_name=?", "vbSMSDestinationRatePlan")).longValue() >= before);
    }

    @Test
    void rowStampedInVbSequencerShowsInItsRepository() throws Exception {
        // A little ahead, so that a check of the manager that is under way can't pass over it.
        long time = System.currentTimeMillis() + 10000;
        // The row and its table's vbSequencer entry get the same stamp; the manager must find the
        // change through the sequencer entry.
        Db.exec("update smsProvider set smspName=?, smspLastModificationTime=? where smspID=?", "live-after", time, 10001);
        Db.exec("update vbSequencer set table_LastModificationTime=? where table_name=?", time, "smsProvider");
        waitFor(() -> "live-after".equals(ProviderRepository.getInstance().getSMSProviderDTOByID(10001).getProviderName()));
    }
}
