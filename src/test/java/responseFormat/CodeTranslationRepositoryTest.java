/*
 * Checks the response code translation cache. It groups translations by originating and
 * terminating provider pair and keys each group by the from code as text. Every row has
 * terminating provider 19060 and delay 5, and rows() sets up pairs 19050, 19051 and 19052. The
 * second test changes one row and turns two others into deletion markers before one incremental
 * reload from their shared stamp.
 */
package responseFormat;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;
import util.XCodeTranslation;

/** Response code translation. IDs 19000-19099: rows 1900x, providers 1905x and 1906x. */
class CodeTranslationRepositoryTest {

    /**
     * Only the originating provider, the codes and the time vary, and the descriptions follow from
     * the codes: row 19001 gets "from 404" and "to 1".
     */
    static void code(long id, long org, int from, int to, long time) throws Exception {
        Db.exec("replace into smsResponseCodeTranslation (rctID, rctFromCode, rctFromCodeDesc, rctOrgProviderID, rctTerProviderID, rctToCode,"
                + " rctToCodeDesc, rctDelayTime, rctLastModificationTime) values (?,?,?,?,?,?,?,?,?)",
                id, from, "from " + from, org, 19060, to, "to " + to, 5, time);
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        code(19001, 19050, 404, 1, 0);
        code(19002, 19050, 500, 2, 0);
        code(19003, 19051, 404, 1, 0);
        code(19004, 19052, 404, 1, 0);
        code(19005, 19052, 429, 2, 0);
        CodeTranslationRepository.getInstance().reload(true);
    }

    @Test
    void mapForOrgAndTerIsKeyedByFromCode() {
        Map<String, XCodeTranslation> codes = CodeTranslationRepository.getInstance().getCodeTranslationMap(19050, 19060);
        assertEquals(Set.of("404", "500"), codes.keySet());
        assertEquals("1", codes.get("404").getToCode());
        assertEquals(5, codes.get("404").getTimeDelay());
        // Swapping the providers gives null rather than an empty map, so the lookup depends on
        // which provider is which, and a pair with no rows has no map.
        assertNull(CodeTranslationRepository.getInstance().getCodeTranslationMap(19060, 19050));
    }

    @Test
    void updatedInPlaceAndDeletionMarker() throws Exception {
        XCodeTranslation held = CodeTranslationRepository.getInstance().getCodeTranslationMap(19050, 19060).get("500");
        long time = Db.later();
        code(19002, 19050, 500, 3, time);
        // Db.delete turns ID 19003 into -19003 with the new stamp. 19003 is pair 19051's only row,
        // while 19005 is one of the two rows of pair 19052.
        Db.delete("smsResponseCodeTranslation", "rctID", "rctLastModificationTime", 19003, time);
        Db.delete("smsResponseCodeTranslation", "rctID", "rctLastModificationTime", 19005, time);
        Db.incremental(CodeTranslationRepository.getInstance(), time);
        // held was fetched before the reload, so reading "3" from it shows the existing object was
        // updated in place.
        assertEquals("3", held.getToCode());
        assertNull(CodeTranslationRepository.getInstance().getCodeTranslationMap(19051, 19060), "the pair's last code is gone");
        assertEquals(Set.of("404"), CodeTranslationRepository.getInstance().getCodeTranslationMap(19052, 19060).keySet());
    }
}
