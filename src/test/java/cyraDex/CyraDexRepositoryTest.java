/*
 * Tests CyraDexRepository's prefix translation of a contact number. Setup inserts a provider tree
 * in smsProvider and translations in vbSMSTranslation, then reloads ProviderRepository before
 * CyraDexRepository. The first test follows the search from the provider through its parents to
 * the provider -1 rows; the second checks an incremental load after one translation is moved and
 * another deleted.
 */
package cyraDex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import provider.ProviderRepository;

import testutil.Db;

/** Prefix translation. IDs 17000-17099: providers 1700x, translations 1701x. */
class CyraDexRepositoryTest {

    /**
     * Returns the matched translation's ID, or null when none matches.
     */
    static Long translationID(long provider, String number) {
        CyraDexDTO dto = CyraDexRepository.getInstance().getTranslationByContactNo(provider, number);
        return dto == null ? null : dto.translationID;
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        // Provider 17002's parent is 17001; -1 marks a provider without a parent.
        Db.insert("smsProvider", "smspID, smspName, smspParentID", new Object[] {17001, "top", -1}, new Object[] {17002, "child", 17001},
                new Object[] {17003, "other", -1});
        Db.insert("vbSMSTranslation", "stTranslationID, stSMSProviderID, stIncomingPrefix, stOutgoingPrefix",
                new Object[] {17011, 17002, "880", "0"}, new Object[] {17012, 17002, "88017", "017"}, new Object[] {17013, 17001, "91", "0091"},
                new Object[] {17014, -1, "17", "+17"}, new Object[] {17015, 17003, "33", "0033"}, new Object[] {17016, 17003, "34", "0034"});
        ProviderRepository.getInstance().reload(true);
        CyraDexRepository.getInstance().reload(true);
    }

    @Test
    void firstMatchInListOrderFromProviderThenParentsThenMinusOne() {
        assertEquals(17011L, translationID(17002, "8801712345"));
        assertEquals("0", CyraDexRepository.getInstance().getTranslationByContactNo(17002, "8801712345").outgoingPrefix);
        // Prefix 91 exists only on parent 17001, so 17002 reaches it through its parent.
        assertEquals(17013L, translationID(17002, "9155"));
        assertEquals(17014L, translationID(17002, "17555"));
        assertNull(translationID(17002, "7777"));
        // An unloaded provider finds nothing for 7777, but 17555 still reaches the provider -1 row
        // 17014.
        assertNull(translationID(17009, "7777"), "a provider that is not loaded");
        assertEquals(17014L, translationID(17009, "17555"));
    }

    @Test
    void movedAndDeletedTranslations() throws Exception {
        long time = Db.later();
        // Moves translation 17015 from provider 17003 to 17001, so 17003 no longer matches 3312.
        Db.exec("update vbSMSTranslation set stSMSProviderID=?, stLastModificationTime=? where stTranslationID=?", 17001, time, 17015);
        Db.delete("vbSMSTranslation", "stTranslationID", "stLastModificationTime", 17016, time);
        Db.incremental(CyraDexRepository.getInstance(), time);
        assertNull(translationID(17003, "3312"));
        assertEquals(17015L, translationID(17001, "3312"));
        assertNull(translationID(17003, "3412"));
    }
}
