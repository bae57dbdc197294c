/*
 * Tests ContentBlockRepository's lookup of a block by a list of country IDs. Setup inserts
 * vbContentBlock rows whose sender and text lists are joined by "<<>>" and does a full reload. The
 * tests check which block a country list selects, how the lists are split into keys, and the
 * result of an incremental load after one block is moved and two are deleted.
 */
package contentBlock;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;

/** Content blocking. IDs 14000-14099: blocks 1400x, countries 1405x. */
class ContentBlockRepositoryTest {

    /**
     * Passes a mutable ArrayList copy of the given IDs.
     */
    static ContentBlockDTO block(Long... countryIDs) {
        return ContentBlockRepository.getInstance().getBlockByCountryID(new ArrayList<>(List.of(countryIDs)));
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        Db.insert("vbContentBlock", "vcbID, vcbCountryID, vcbSenderIdList, vcbTextList, vcbStatus",
                new Object[] {14001, 14050, "Bank<<>>SHOP<<>>bank", "Win<<>>FREE", 1}, new Object[] {14002, 14051, "x", "y", 0},
                new Object[] {14003, 14052, "z", "w", 1}, new Object[] {14004, 14054, "v", "u", 1}, new Object[] {14005, 14055, "t", "s", 1},
                new Object[] {14006, 14057, "r", "q", 1}, new Object[] {14007, 14057, "p", "o", 1});
        ContentBlockRepository.getInstance().reload(true);
    }

    @Test
    void firstActiveBlockInCountryOrder() {
        // Block 14002 of country 14051 is inactive, so 14052, the next country in list order,
        // supplies the block ahead of 14050.
        assertEquals(14003, block(14051L, 14052L, 14050L).blockID);
        assertEquals(14001, block(14050L, 14052L).blockID);
        assertNull(block(14059L));
    }

    @Test
    void listsAreSplitAndLowerCased() {
        // "Bank" and "bank" become the same lower-cased key, so three sender entries give two
        // keys.
        ContentBlockDTO block = block(14050L);
        assertEquals(Set.of("bank", "shop"), block.senderIdBlockMap.keySet());
        assertEquals(Set.of("win", "free"), block.contentBlockMap.keySet());
    }

    @Test
    void movedAndDeletedBlocks() throws Exception {
        long time = Db.later();
        // Moves block 14004 from country 14054 to 14056.
        Db.exec("update vbContentBlock set vcbCountryID=?, vcbLastModificationTime=? where vcbID=?", 14056, time, 14004);
        Db.delete("vbContentBlock", "vcbID", "vcbLastModificationTime", 14005, time);
        // Country 14057 has blocks 14006 and 14007; after 14006 is deleted the lookup must still
        // find 14007.
        Db.delete("vbContentBlock", "vcbID", "vcbLastModificationTime", 14006, time);
        Db.incremental(ContentBlockRepository.getInstance(), time);
        assertNull(block(14054L));
        assertEquals(14004, block(14056L).blockID);
        assertNull(block(14055L));
        assertEquals(14007, block(14057L).blockID, "deleting the replaced block keeps the newer one of its country");
    }
}
