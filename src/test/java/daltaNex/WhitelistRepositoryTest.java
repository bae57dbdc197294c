/*
 * Tests WhitelistRepository's lookup of entries by provider, profile, country list and message
 * type. Setup inserts a provider tree and vbDaltaNex entries, then reloads ProviderRepository
 * before WhitelistRepository. The tests compare the current lookup with the OLD variant and check
 * an incremental load after an entry is moved, deleted and deactivated.
 */
package daltaNex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import provider.ProviderRepository;

import testutil.Db;

/** Whitelist. IDs 18000-18099: providers 1800x, entries 1801x, countries 1805x, profile 18070. */
class WhitelistRepositoryTest {

    /**
     * Writes an active entry with "replace into"; profile -1 is the generic profile and time the
     * modification time.
     */
    static void entry(long id, long provider, long country, long profile, int messageType, long time) throws Exception {
        Db.exec("replace into vbDaltaNex (vcwID, vcwProviderID, vcwCountryID, vcwContent, vcwStatus, vcwProfileID, vcwMessageSendingType,"
                + " vcwLastModificationTime) values (?,?,?,?,?,?,?,?)", id, provider, country, "content-" + id, 1, profile, messageType, time);
    }

    static Set<Long> ids(HashSet<WhitelistDTO> entries) {
        return entries == null ? null : entries.stream().map(e -> e.whitelistID).collect(Collectors.toSet());
    }

    /**
     * Always asks for message type 1.
     */
    static Set<Long> whitelist(long provider, long profile, Long... countries) {
        return ids(WhitelistRepository.getInstance().getWhitelistListByProviderAndCountryID(provider, profile, new ArrayList<>(List.of(countries)), 1));
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        Db.insert("smsProvider", "smspID, smspName, smspParentID", new Object[] {18001, "top", -1}, new Object[] {18002, "child", 18001},
                new Object[] {18003, "other", -1});
        // 18015 differs from 18011 only by message type 2, so type 1 lookups never return it.
        entry(18011, 18002, 18050, 18070, 1, 0);
        entry(18012, 18002, 18051, -1, 1, 0);
        entry(18013, 18001, 18050, 18070, 1, 0);
        entry(18014, 18001, 18051, -1, 1, 0);
        entry(18015, 18002, 18050, 18070, 2, 0);
        entry(18016, 18003, 18052, -1, 1, 0);
        entry(18017, 18003, 18052, -1, 1, 0);
        entry(18018, 18003, 18055, -1, 1, 0);
        ProviderRepository.getInstance().reload(true);
        WhitelistRepository.getInstance().reload(true);
    }

    @Test
    void unionOverCountriesProviderAndParentsWithGenericProfile() {
        // Union over both countries, provider 18002 and its parent 18001: profile 18070 entries
        // 18011 and 18013 on 18050, and generic entries 18012 and 18014 on 18051.
        assertEquals(Set.of(18011L, 18012L, 18013L, 18014L), whitelist(18002, 18070, 18050L, 18051L));
        // With profile -1 only the generic entries come back.
        assertEquals(Set.of(18012L, 18014L), whitelist(18002, -1, 18050L, 18051L));
        assertEquals(Set.of(), whitelist(18001, 18070, 18059L));
    }

    @Test
    void oldVariantStopsAtTheFirstCountryWithEntries() {
        // Country 18053 has no entries, so the search stops at 18050 and returns only 18011:
        // neither country 18051 nor parent entry 18013 is added.
        HashSet<WhitelistDTO> entries = WhitelistRepository.getInstance().getWhitelistListByProviderAndCountryIDOLD(
                18002, 18070, new ArrayList<>(List.of(18053L, 18050L, 18051L)), 1);
        assertEquals(Set.of(18011L), ids(entries));
    }

    @Test
    void movedAndDeletedEntries() throws Exception {
        long time = Db.later();
        // Moves 18016 from country 18052 to 18054; together with deleting 18017 this leaves 18052
        // empty.
        entry(18016, 18003, 18054, -1, 1, time);
        Db.delete("vbDaltaNex", "vcwID", "vcwLastModificationTime", 18017, time);
        // vcwStatus 0 deactivates 18018 through an update, not a deletion.
        Db.exec("update vbDaltaNex set vcwStatus=0, vcwLastModificationTime=? where vcwID=?", time, 18018);
        Db.incremental(WhitelistRepository.getInstance(), time);
        assertEquals(Set.of(), whitelist(18003, -1, 18052L));
        assertEquals(Set.of(18016L), whitelist(18003, -1, 18054L));
        assertEquals(Set.of(), whitelist(18003, -1, 18055L), "a deactivated entry leaves");
    }
}
