/*
 * Tests the SMPP settings cache, its three listeners, and the rate and rebind timing kept on each
 * DTO. Setup writes five connection profiles, with 4002 inactive and 4001 of direction type 2,
 * then one SMPP row per profile. It loads the profile cache before the SMPP cache. The listeners
 * are set before the full reload and record into static lists that the incremental test compares
 * exactly. The last two tests build DTOs by hand and use no database rows.
 */
package provider;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.DelayQueue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;

/** SMPP settings. IDs 4000-4099. */
class ProviderSmppRepositoryTest {
    /**
     * Entries take the form systemID:isSystemIDChange.
     */
    static List<String> dataChanges = new ArrayList<>();
    static List<Long> newSessions = new ArrayList<>();
    static List<String> inactiveSessions = new ArrayList<>();

    /**
     * Upserts a row whose profile ID equals its info ID, on port 2775 with TPS 10, enquire-link
     * interval 30 and read timeout 60, both in seconds in the row.
     */
    static void smpp(long id, String systemID, String password, String ip, int sessions, long time) throws Exception {
        Db.exec("replace into smsProviderSMPPInfo (siID, siProfileID, siSystemID, siPassword, siIPAddress, siPortNumber, siNoOfSessions,"
                + " siTPS, siEnquireLinkInterval, siSoReadTimeout, siLastModificationTime) values (?,?,?,?,?,?,?,?,?,?,?)",
                id, id, systemID, password, ip, 2775, sessions, 10, 30, 60, time);
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        for (long id = 4001; id <= 4005; id++) {
            // id != 4002 makes 4002 the only inactive profile, and only 4001 gets direction type
            // 2.
            Db.exec("insert into smsProviderConnectionProfile (cpID, cpProfileStatus, cpProfileDirectionType) values (?,?,?)",
                    id, id != 4002, id == 4001 ? 2 : 1);
        }
        smpp(4001, "smpp-4001", "a", "127.0.0.1", 2, 0);
        smpp(4002, "smpp-4002", "a", "0.0.0.0", 1, 0);
        smpp(4003, "smpp-4003", "a", "127.0.0.1", 1, 0);
        smpp(4004, "smpp-4004", "a", "127.0.0.1", 1, 0);
        smpp(4005, "smpp-4005", "a", "0.0.0.0", 1, 0);
        ConnectionProfileRepository.getInstance().reload(true);
        ProviderSmppRepository repository = ProviderSmppRepository.getInstance();
        repository.setListener((systemID, isSystemIDChange) -> dataChanges.add(systemID + ":" + isSystemIDChange));
        repository.setCreateNewSessionListener(newSessions::add);
        repository.setSessionChangeListener(inactiveSessions::add);
        repository.reload(true);
    }

    @Test
    void settingsAreFoundByInfoProfileAndSystemID() {
        ProviderSmppRepository repository = ProviderSmppRepository.getInstance();
        ProviderSmppDTO dto = repository.getProviderSmppDTOUsingProviderId(4001);
        assertSame(dto, repository.getSMPPDTOByProfileID(4001));
        assertSame(dto, repository.getProviderDTOUsingSystem("smpp-4001"));
        assertSame(dto, repository.getListOfSmppInfoMap().get(4001L));
        assertEquals(2775, dto.getPortNumber());
        // The row's 30 and 60 seconds are held in milliseconds.
        assertEquals(30000, dto.getEnquireLinkInterval());
        assertEquals(60000, dto.getReadTimeout());
        assertFalse(dto.isAutoTerBind());
        assertTrue(repository.getProviderSmppDTOUsingProviderId(4002).isAutoTerBind());
    }

    @Test
    void incrementalReloadRekeysNotifiesAndDeletes() throws Exception {
        ProviderSmppRepository repository = ProviderSmppRepository.getInstance();
        long time = Db.later();
        smpp(4001, "smpp-4001", "b", "127.0.0.1", 5, time);
        smpp(4002, "smpp-4002", "a", "0.0.0.0", 1, time);
        smpp(4003, "smpp-4003b", "a", "127.0.0.1", 1, time);
        smpp(4005, "smpp-4005", "a", "10.4.0.5", 1, time);
        Db.delete("smsProviderSMPPInfo", "siID", "siLastModificationTime", 4004, time);
        Db.incremental(repository, time);

        // Only 4003's event is a system ID change, and 4002's unchanged row raises no data event.
        assertTrue(dataChanges.containsAll(List.of("smpp-4001:false", "smpp-4003:true", "smpp-4005:false")));
        assertEquals(3, dataChanges.size());
        assertFalse(repository.getProviderSmppDTOUsingProviderId(4005).isAutoTerBind(), "a real IP ends the auto bind");
        // Going from 2 to 5 sessions asks for 3 new ones, one listener call each with the info ID.
        assertEquals(List.of(4001L, 4001L, 4001L), newSessions);
        // 4002, whose profile is inactive, is the only system ID passed to the session listener.
        assertEquals(List.of("smpp-4002"), inactiveSessions);
        assertNull(repository.getProviderDTOUsingSystem("smpp-4003"));
        assertEquals(4003, repository.getProviderDTOUsingSystem("smpp-4003b").getSmppInfoID());
        assertNull(repository.getProviderSmppDTOUsingProviderId(4004));
        assertNull(repository.getSMPPDTOByProfileID(4004));
        assertNull(repository.getProviderDTOUsingSystem("smpp-4004"));
    }

    @Test
    void tpsWindowCountsUpToTheRate() {
        ProviderSmppDTO dto = new ProviderSmppDTO();
        dto.setTps(200);
        // 1000 / 200 = 5 between messages, and the campaign queue limit here is 2000.
        assertEquals(5, dto.sleepBetweenSuccessiveMessage);
        assertEquals(2000, dto.getMaxAllowedCampaignQueueSize());
        dto.setTps(0);
        // A TPS of 0 falls back to 1000.
        assertEquals(1000, dto.getTps());
        dto.setTps(2);
        dto.lastSMSReceiveTime = System.currentTimeMillis();
        assertTrue(dto.increaseSmsCount());
        assertTrue(dto.increaseSmsCount());
        assertFalse(dto.increaseSmsCount());
        // Moving the window start back past one second makes the next call open a new window.
        dto.lastSMSReceiveTime -= 1001;
        assertTrue(dto.increaseSmsCount(), "a new one-second window counts again");
    }

    @Test
    void nextBindTimeBacksOffAndOrdersTheDelayQueue() {
        ProviderSmppDTO online = new ProviderSmppDTO();
        ProviderSmppDTO offline = new ProviderSmppDTO();
        long now = System.currentTimeMillis();
        // One call with 1 sets the next bind 30 seconds ahead; two calls with 3 set it 120 seconds
        // ahead and count two retries, and the checks allow 1 second of slack.
        online.updateNextBindTime(1);
        offline.updateNextBindTime(3);
        offline.updateNextBindTime(3);
        assertEquals(30000, online.getNextBindTime() - now, 1000);
        assertEquals(120000, offline.getNextBindTime() - now, 1000);
        assertEquals(2, offline.retryCount);

        DelayQueue<ProviderSmppDTO> queue = new DelayQueue<>();
        queue.put(offline);
        queue.put(online);
        // The queue orders by next bind time, so the earlier DTO heads it, but poll returns
        // nothing until its delay has run out.
        assertSame(online, queue.peek());
        assertNull(queue.poll());
        online.setNextBindTime(now - 1);
        assertSame(online, queue.poll());
    }
}
