/*
 * Tests the bundle, subscription and bundle-destination repositories against database rows in the
 * ID range named in the class comment. rows() runs Db.clean, inserts bundles, subscriptions,
 * destinations, dial codes and bundle-destination links, and then calls reload(true) on all five
 * repositories once for the whole class, so every test reads the same loaded state. The
 * incremental tests write changes that carry a modification time from Db.later() and then hand
 * each repository to Db.incremental with that time. The last test checks the lease arithmetic of a
 * single subscription object and uses no database.
 */
package bundles;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import destination.SMSDestinationRepository;
import destination.SMSDialCodeRepository;

import testutil.Db;

/** Bundles. IDs 13000-13099: bundles 1300x, subscriptions 1301x, bundle destinations 1302x, destinations 13060 and 13070. */
class BundleRepositoryTest {
    /**
     * Milliseconds in one day, used to place expiry dates before or after the current time.
     */
    static final long DAY = 86_400_000L;

    /**
     * Writes a subscription to bundle 13001 for provider 13050 with "replace into", so a test can
     * rewrite an ID that already exists; time is the modification time, and setup passes 0.
     */
    static void subscription(long id, long remaining, long expireDate, long time) throws Exception {
        Db.exec("replace into smsBundleSubscription (bsID, bsBundleID, bsProviderID, bsRemainingSMS, bsExpireDate, bsLastModificationTime)"
                + " values (?,?,?,?,?,?)", id, 13001, 13050, remaining, expireDate, time);
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        long now = System.currentTimeMillis();
        // Bundle 13002 has bStatus 0, which is the row the first test expects a full load to leave
        // out.
        Db.insert("smsBundle", "bID, bName, bNumberOfSMS, bStatus", new Object[] {13001, "b-1", 500, 1}, new Object[] {13002, "b-off", 5, 0},
                new Object[] {13004, "b-4", 5, 1});
        // Expiries at now plus 2, 1, -1 and 3 days: the test expects provider 13050's list as
        // 13012, 13011, 13014, which is the order of their expiry dates, with the already expired
        // 13013 missing.
        subscription(13011, 100, now + 2 * DAY, 0);
        subscription(13012, 100, now + DAY, 0);
        subscription(13013, 100, now - DAY, 0);
        subscription(13014, 100, now + 3 * DAY, 0);
        // Two subscriptions for provider 13051 that the walking test deletes and expires.
        Db.insert("smsBundleSubscription", "bsID, bsBundleID, bsProviderID, bsRemainingSMS, bsExpireDate",
                new Object[] {13015, 13001, 13051, 10, now + DAY}, new Object[] {13016, 13001, 13051, 10, now + DAY});
        Db.insert("smsDestination", "smsDestinationID, mccmnc", new Object[] {13060, "13060"}, new Object[] {13070, "13070"});
        // Destination 13060 has two dial codes, 6601 and 6602; destination 13070 has 6604.
        Db.insert("smsDestDialCode", "dcID, smsDestinationID, dialCode", new Object[] {13061, 13060, "6601"}, new Object[] {13062, 13060, "6602"},
                new Object[] {13071, 13070, "6604"});
        Db.insert("smsBundleDestination", "bdID, bdBundleID, bdSMSCountryID", new Object[] {13021, 13001, 13060}, new Object[] {13022, 13001, 13070});
        // Link 13023 ties bundle 13003, which has no smsBundle row, to 13070 with bdStatus 0; the
        // lookup through it must give null.
        Db.insert("smsBundleDestination", "bdID, bdBundleID, bdSMSCountryID, bdStatus", new Object[] {13023, 13003, 13070, 0});
        BundleRepository.getInstance().reload(true);
        BundleSubscriptionRepository.getInstance().reload(true);
        SMSDestinationRepository.getInstance().reload(true);
        SMSDialCodeRepository.getInstance().reload(true);
        BundleDestinationRepository.getInstance().reload(true);
    }

    @Test
    void bundleSubscriptionsAndDestinationsLoad() {
        assertEquals("b-1", BundleRepository.getInstance().getBundleDTOUsingBundleID(13001).getBundleName());
        assertNull(BundleRepository.getInstance().getBundleDTOUsingBundleID(13002), "a full load takes active bundles only");
        List<Long> subscriptions = BundleSubscriptionRepository.getInstance().getBundleListByProvider(13050).stream()
                .map(BundleSubscriptionDTO::getSubscriptionID).collect(Collectors.toList());
        assertEquals(List.of(13012L, 13011L, 13014L), subscriptions);
        assertEquals(100, BundleSubscriptionRepository.getInstance().getBundleSubscriptionDTOUsingID(13011).getRemainingSMS());
        // Bundle 13001 lists destination 13060, so either of that destination's dial codes
        // resolves to 13060.
        assertEquals(13060L, BundleDestinationRepository.getInstance().getValidDestinationCodeForThisBundle(13001, "6601"));
        assertEquals(13060L, BundleDestinationRepository.getInstance().getValidDestinationCodeForThisBundle(13001, "6602"));
    }

    @Test
    void unknownDialCodeOrBundleGivesNull() {
        // 6603 is no dial code, 13099 is no bundle, and 13003's only link is disabled, so each
        // lookup gives null.
        assertNull(BundleDestinationRepository.getInstance().getValidDestinationCodeForThisBundle(13001, "6603"));
        assertNull(BundleDestinationRepository.getInstance().getValidDestinationCodeForThisBundle(13099, "6601"));
        assertNull(BundleDestinationRepository.getInstance().getValidDestinationCodeForThisBundle(13003, "6604"), "a disabled destination");
    }

    @Test
    void incrementalReloadUpdatesDeletesAndKeepsTheRemainingCountInMemory() throws Exception {
        long time = Db.later();
        Db.exec("update smsBundle set bName=?, bLastModificationTime=? where bID=?", "b-1b", time, 13001);
        Db.delete("smsBundle", "bID", "bLastModificationTime", 13004, time);
        // The database now holds 999 remaining, yet the assertion below expects 100, because the
        // in-memory count is kept across the incremental load.
        subscription(13014, 999, System.currentTimeMillis() + 3 * DAY, time);
        // Expired one millisecond ago, so after the load 13012 is no longer found by ID.
        subscription(13012, 100, System.currentTimeMillis() - 1, time);
        // Removing link 13022 takes 13070 out of bundle 13001: 6604 then gives null, while 6601
        // through 13060 still resolves.
        Db.delete("smsBundleDestination", "bdID", "bdLastModificationTime", 13022, time);
        Db.incremental(BundleRepository.getInstance(), time);
        Db.incremental(BundleSubscriptionRepository.getInstance(), time);
        Db.incremental(BundleDestinationRepository.getInstance(), time);
        assertNull(BundleDestinationRepository.getInstance().getValidDestinationCodeForThisBundle(13001, "6604"));
        assertEquals(13060L, BundleDestinationRepository.getInstance().getValidDestinationCodeForThisBundle(13001, "6601"),
                "only the deleted row's destination leaves the bundle");
        assertEquals("b-1b", BundleRepository.getInstance().getBundleDTOUsingBundleID(13001).getBundleName());
        assertNull(BundleRepository.getInstance().getBundleDTOUsingBundleID(13004));
        assertEquals(100, BundleSubscriptionRepository.getInstance().getBundleSubscriptionDTOUsingID(13014).getRemainingSMS());
        assertNull(BundleSubscriptionRepository.getInstance().getBundleSubscriptionDTOUsingID(13012), "expired subscription leaves the ID lookup");
    }

    @Test
    void deletedAndExpiredSubscriptionsLeaveTheProviderListThatACallerWalks() throws Exception {
        long time = Db.later();
        Db.delete("smsBundleSubscription", "bsID", "bsLastModificationTime", 13015, time);
        Db.exec("update smsBundleSubscription set bsExpireDate=?, bsLastModificationTime=? where bsID=?", System.currentTimeMillis() - 1, time, 13016);
        BundleSubscriptionRepository repository = BundleSubscriptionRepository.getInstance();
        // Runs the incremental load inside a for-each over the provider's own list; the test fails
        // if changing that list while it is being walked throws.
        for (BundleSubscriptionDTO walked : repository.getBundleListByProvider(13051)) {
            Db.incremental(repository, time);
        }
        assertTrue(repository.getBundleListByProvider(13051).isEmpty());
    }

    @Test
    void leaseIsRefusedPastRemainingLessLeased() {
        // Remaining 100: a lease of 70 is accepted, 40 more is refused because 70 + 40 exceeds
        // 100, and 30 reaches exactly 100 and is accepted. Consuming 50 then lowers both the
        // remaining and the leased count from 100 to 50.
        BundleSubscriptionDTO subscription = new BundleSubscriptionDTO();
        subscription.setRemainingSMS(100);
        assertTrue(subscription.increaseLeaseSMS(70));
        assertFalse(subscription.increaseLeaseSMS(40));
        assertTrue(subscription.increaseLeaseSMS(30));
        subscription.decreaseRemainingAndLeaseSMS(50);
        assertEquals(50, subscription.getRemainingSMS());
        assertEquals(50, subscription.getTotalLeasedSMS());
    }
}
