/*
 * Tests the provider cache: lookup by ID, parsing of the whitelist country list, walking parents
 * to the top, ordering by name, and an incremental reload that deletes one provider and renames
 * another. Setup writes a three-level parent chain and one provider whose parent 1099 has no row.
 */
package provider;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;

/** Providers. IDs 1000-1099. */
class ProviderRepositoryTest {

    /**
     * Every provider gets the same whitelist, with spaces and an empty entry, which must parse to
     * 5 and 7.
     */
    static void provider(long id, String name, long parentID, long time) throws Exception {
        Db.exec("replace into smsProvider (smspID, smspName, smspParentID, smspWhitelistCountryIDs, smspLastModificationTime) values (?,?,?,?,?)",
                id, name, parentID, "5, ,7 ", time);
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        provider(1001, "zz-top", -1, 0);
        provider(1002, "zz-middle", 1001, 0);
        provider(1003, "zz-leaf", 1002, 0);
        provider(1004, "zz-orphan", 1099, 0);
        ProviderRepository.getInstance().reload(true);
    }

    @Test
    void lookupsWalkToTopParentAndDropDeletedProvider() throws Exception {
        ProviderRepository repository = ProviderRepository.getInstance();
        ProviderDTO leaf = repository.getSMSProviderDTOByID(1003);
        assertEquals("zz-leaf", leaf.getProviderName());
        assertEquals(List.of(5L, 7L), leaf.getWhitelistCountryIDList());
        assertTrue(repository.getSMSProviderIDList().containsAll(List.of(1001L, 1002L, 1003L)));
        // The walk goes from 1003 to 1002 to 1001, whose parent -1 ends it.
        assertEquals(1001, repository.getTopParentDTO(1003).getProviderID());
        assertNull(repository.getTopParentDTO(1004), "a parent that is not cached ends the walk with null");

        List<String> names = repository.getProviderList().stream().map(ProviderDTO::getProviderName)
                .filter(n -> n.startsWith("zz-")).collect(Collectors.toList());
        // The zz- filter limits the check to this class's rows, which must come back in name
        // order.
        assertEquals(List.of("zz-leaf", "zz-middle", "zz-orphan", "zz-top"), names);

        long time = Db.later();
        Db.delete("smsProvider", "smspID", "smspLastModificationTime", 1003, time);
        provider(1002, "zz-renamed", 1001, time);
        // The delete and the rename share one stamp, so a single incremental load must apply both.
        Db.incremental(repository, time);
        assertNull(repository.getSMSProviderDTOByID(1003));
        assertEquals("zz-renamed", repository.getSMSProviderDTOByID(1002).getProviderName());
    }
}
