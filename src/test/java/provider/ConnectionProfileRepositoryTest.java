/*
 * Tests how the connection-profile cache finds a profile by client IP, and the two listeners it
 * calls on an incremental reload. Setup writes six profiles of provider 3000 and SMPP info rows
 * for three of them, and loads the SMPP cache first so that profiles can be tied to a system ID.
 * The listeners are set before the full reload and record into static lists, which the incremental
 * test then compares whole.
 */
package provider;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;

/** Connection profiles. IDs 3000-3099. */
class ConnectionProfileRepositoryTest {
    /**
     * Shared by every test in the class, so the exact lists asserted later assume only the setup
     * and the one incremental test have run.
     */
    static List<String> ipChanges = new ArrayList<>();
    static List<String> ipListChanges = new ArrayList<>();

    /**
     * Upserts a profile of provider 3000 named profile-<id>; cpRestrictedIPs is the
     * comma-separated list the cache splits into index keys.
     */
    static void profile(long id, int type, boolean restricted, String ips, boolean active, long time) throws Exception {
        Db.exec("replace into smsProviderConnectionProfile (cpID, cpProviderID, cpProfileName, cpEnableIPRestriction, cpRestrictedIPs,"
                + " cpProfileType, cpProfileStatus, cpLastModificationTime) values (?,?,?,?,?,?,?,?)",
                id, 3000, "profile-" + id, restricted, ips, type, active, time);
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        profile(3001, 1, true, " 10.3.0.1, ,10.3.0.2 ", true, 0);
        profile(3002, 1, true, "10.3.0.3", true, 0);
        profile(3003, 1, true, "10.3.0.4", true, 0);
        profile(3004, 2, true, "10.3.0.5", true, 0);
        profile(3005, 1, true, "10.3.0.8", true, 0);
        profile(3006, 2, true, "10.3.0.10,10.3.0.11", true, 0);
        Db.exec("insert into smsProviderSMPPInfo (siID, siProfileID, siSystemID, siPassword, siIPAddress) values (?,?,?,?,?)",
                3002, 3002, "cp-sys-3002", "pw", "127.0.0.1");
        Db.exec("insert into smsProviderSMPPInfo (siID, siProfileID, siSystemID, siPassword, siIPAddress) values (?,?,?,?,?)",
                3003, 3003, "cp-sys-3003", "pw", "127.0.0.1");
        Db.exec("insert into smsProviderSMPPInfo (siID, siProfileID, siSystemID, siPassword, siIPAddress) values (?,?,?,?,?)",
                3005, 3005, "cp-sys-3005", "pw", "127.0.0.1");
        ProviderSmppRepository.getInstance().reload(true);
        ConnectionProfileRepository repository = ConnectionProfileRepository.getInstance();
        repository.setIpChangeListener(ipChanges::add);
        repository.setIpWithProfileChangeListener((systemID, dto) -> ipListChanges.add(systemID + "@" + dto.getConnectionProfileID()));
        repository.reload(true);
    }

    @Test
    void restrictedProfileIsFoundByEachOfItsIPs() {
        ConnectionProfileRepository repository = ConnectionProfileRepository.getInstance();
        assertEquals("profile-3001", repository.getConnectionProfileDTOUsingConnectionID(3001).getProfileName());
        assertEquals(3001, repository.getProfileIDByIP("10.3.0.1"));
        assertEquals(3001, repository.getProfileIDByIP("10.3.0.2"));
        assertEquals(-1, repository.getProfileIDByIP("10.3.9.9"));
        // An empty IP finds nothing rather than matching the blank entry of 3001's list.
        assertEquals(-1, repository.getProfileIDByIP(""));
    }

    @Test
    void incrementalReloadReindexesNotifiesAndDeletes() throws Exception {
        ConnectionProfileRepository repository = ConnectionProfileRepository.getInstance();
        long time = Db.later();
        // Each update covers one case: 3005 turns restriction off, 3002 replaces its IPs, 3003
        // goes inactive, 3006 shrinks its type-2 list, and 3004 is deleted.
        profile(3005, 1, false, "10.3.0.8", true, time);
        profile(3002, 1, true, "10.3.0.6,10.3.0.7", true, time);
        profile(3003, 1, true, "10.3.0.4", false, time);
        profile(3006, 2, true, "10.3.0.10", true, time);
        Db.delete("smsProviderConnectionProfile", "cpID", "cpLastModificationTime", 3004, time);
        Db.incremental(repository, time);
        assertEquals(-1, repository.getProfileIDByIP("10.3.0.11"), "an IP taken off a type-2 list leaves");
        assertEquals(3006, repository.getProfileIDByIP("10.3.0.10"));

        assertEquals(-1, repository.getProfileIDByIP("10.3.0.8"), "restriction off drops the IPs");
        assertEquals(-1, repository.getProfileIDByIP("10.3.0.3"));
        assertEquals(3002, repository.getProfileIDByIP("10.3.0.7"));
        // Only 3002's changed IP list reaches the list listener, as systemID@profileID; 3003 going
        // inactive reaches the plain listener with its system ID alone.
        assertEquals(List.of("cp-sys-3002@3002"), ipListChanges);
        assertEquals(List.of("cp-sys-3003"), ipChanges);
        assertFalse(repository.getConnectionProfileDTOUsingConnectionID(3003).isStatusActive());
        assertNull(repository.getConnectionProfileDTOUsingConnectionID(3004));
        // Deleting 3004 must remove its IP from the index, not only its DTO.
        assertEquals(-1, repository.getProfileIDByIP("10.3.0.5"));

        // Restricting 3005 again at the same stamp is picked up by a second incremental load, and
        // its list-listener call is appended after 3002's.
        profile(3005, 1, true, "10.3.0.8", true, time);
        Db.incremental(repository, time);
        assertEquals(3005, repository.getProfileIDByIP("10.3.0.8"), "restriction back on indexes the same IPs again");
        assertEquals(List.of("cp-sys-3002@3002", "cp-sys-3005@3005"), ipListChanges);
    }
}
