package rate;

import static org.junit.jupiter.api.Assertions.*;

import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import provider.ProviderRepository;

import testutil.Db;

/** Job 10: expiring rates and live reload through the running RepositoryManager thread. IDs 10000-10099. */
class LiveReloadTest {

    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "not within 30 seconds");
            Thread.sleep(200);
        }
    }

    static Object one(String sql) throws Exception {
        return Db.query(sql).get(0);
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        Db.exec("insert into vbSMSDestinationRatePlan (drpID, drpRPID, drpSMSCtrID, drpEffectiveDate, drpRateStatus) values"
                + " (10011, 10001, 10050, 1, 1), (10012, 10001, 10050, 2, 1)");
        Db.exec("insert into smsProvider (smspID, smspName) values (10001, 'live-before')");
        ProviderRepository.getInstance().reload(true);
    }

    @Test
    void expiredRateLeavesTheCacheThroughVbSequencer() throws Exception {
        DestRatePlanRepository repository = DestRatePlanRepository.getInstance();
        assertEquals(2, repository.getDestRatePlan(10001).get(10050L).size());
        long before = System.currentTimeMillis();
        ExpiredRateMarkerThread.getInstance().addToExpireQueue(10011);
        waitFor(() -> repository.getDestRatePlan(10001).get(10050L).size() == 1);
        assertEquals(10012, repository.getDestRatePlan(10001).get(10050L).get(0).drpID);
        assertEquals(3, ((Number) one("select drpRateStatus from vbSMSDestinationRatePlan where drpID=10011")).intValue());
        assertTrue(((Number) one("select table_LastModificationTime from vbSequencer where table_name='vbSMSDestinationRatePlan'")).longValue() >= before);
    }

    @Test
    void rowStampedInVbSequencerShowsInItsRepository() throws Exception {
        long time = System.currentTimeMillis();
        Db.exec("update smsProvider set smspName='live-after', smspLastModificationTime=? where smspID=10001", time);
        Db.exec("update vbSequencer set table_LastModificationTime=? where table_name='smsProvider'", time);
        waitFor(() -> "live-after".equals(ProviderRepository.getInstance().getSMSProviderDTOByID(10001).getProviderName()));
    }
}
