/*
 * Tests the destination rate-plan cache, which loads a plan from the database on first request and
 * groups its rates by country in effective-date order. Setup only writes rows and loads nothing.
 * Incremental reload must update plans already cached and leave the others out.
 */
package rate;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;

/** Destination rates. IDs 9000-9099: plans 900x, rates 901x, countries 905x. */
class DestRatePlanRepositoryTest {

    /**
     * Upserts a rate of 0.5 for a plan, country and effective date; status 1 is the live status in
     * these tests.
     */
    static void rate(long id, long plan, long country, long date, int status, long time) throws Exception {
        Db.exec("replace into vbSMSDestinationRatePlan (drpID, drpRPID, drpSMSCtrID, drpCallRate, drpEffectiveDate, drpRateStatus,"
                + " drpLastModificationTime) values (?,?,?,?,?,?,?)", id, plan, country, 0.5, date, status, time);
    }

    /**
     * Lists a plan's rate IDs for one country in cache order, loading the plan if it is not cached
     * yet.
     */
    static List<Long> rateIDs(long plan, long country) {
        return DestRatePlanRepository.getInstance().getDestRatePlan(plan).get(country).stream().map(r -> r.drpID).collect(Collectors.toList());
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        rate(9011, 9001, 9050, 300, 1, 0);
        rate(9012, 9001, 9050, 100, 1, 0);
        rate(9017, 9001, 9050, 500, 1, 0);
        rate(9015, 9001, 9051, 50, 1, 0);
        rate(9031, 9003, 9050, 300, 1, 0);
        rate(9032, 9003, 9050, 100, 1, 0);
        // An expired rate and a rate with a negative ID must both be left out of plan 9003.
        rate(9033, 9003, 9050, 200, DestRatePlanDTO.RATE_STATUS_EXPIRED, 0);
        rate(-9034, 9003, 9050, 200, 1, 0);
        rate(9035, 9003, 9051, 50, 1, 0);
    }

    @Test
    void planLoadsOnFirstUseInEffectiveDateOrder() {
        HashMap<Long, ?> plan = DestRatePlanRepository.getInstance().getDestRatePlan(9003);
        assertEquals(2, plan.size());
        // Effective date 100 sorts before 300.
        assertEquals(List.of(9032L, 9031L), rateIDs(9003, 9050));
        assertEquals(List.of(9035L), rateIDs(9003, 9051));
        // A plan with no rows gives null rather than an empty map.
        assertNull(DestRatePlanRepository.getInstance().getDestRatePlan(9099));
    }

    @Test
    void incrementalReloadAddsResortsAndRemovesRates() throws Exception {
        DestRatePlanRepository repository = DestRatePlanRepository.getInstance();
        // Plan 9001 is loaded first so that the incremental reload has it to update.
        repository.getDestRatePlan(9001);
        long time = Db.later();
        rate(9016, 9001, 9050, 200, 1, time);
        rate(9012, 9001, 9050, 400, 1, time);
        rate(9017, 9001, 9050, 500, DestRatePlanDTO.RATE_STATUS_EXPIRED, time);
        Db.delete("vbSMSDestinationRatePlan", "drpID", "drpLastModificationTime", 9015, time);
        rate(9021, 9002, 9050, 100, 1, time);
        Db.incremental(repository, time);
        // 9016 is new at date 200, 9012 moved from 100 to 400, and 9017 expired, giving dates 200,
        // 300, 400.
        assertEquals(List.of(9016L, 9011L, 9012L), rateIDs(9001, 9050));
        // Deleting country 9051's only rate leaves an empty list, not a missing key.
        assertEquals(List.of(), rateIDs(9001, 9051));
        assertFalse(repository.ratePlanByID.containsKey(9002L), "a plan that is not cached stays out");
    }
}
