/*
 * Caches content-block rows from the vbContentBlock table in memory, indexed both by block ID and
 * by country, as a lazily created singleton that registers itself with RepositoryManager. reload
 * reads either every positive ID or only the rows modified since RepositoryManager.lastModifyTime,
 * adding, updating or deleting cached blocks. getBlockByCountryID only reads the cache, and both
 * methods synchronize on the instance, so a lookup cannot run while a reload is in progress.
 */
package contentBlock;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Collectors;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class ContentBlockRepository implements Repository {

    static Logger logger = LoggerFactory.getLogger(ContentBlockRepository.class);
    /**
     * Volatile so that the unlocked check in getInstance sees a fully built instance once
     * createBlockRepository has assigned it.
     */
    private static volatile ContentBlockRepository instance = null;

    private final String tableName = "vbContentBlock";

    /**
     * Separates entries in vcbSenderIdList and vcbTextList; String.split takes a regex, but none
     * of these characters is special, so "Promo<<>>OTP" splits into "Promo" and "OTP".
     */
    public static final String delimeter = "<<>>";

    /**
     * Holds one block per country, so a later block for the same country displaces the earlier one
     * here while both stay in blockDTOByID.
     */
    private final HashMap<Long, ContentBlockDTO> blockMapByCountry = new HashMap<>();
    private final HashMap<Long, ContentBlockDTO> blockDTOByID = new HashMap<>();

    private ContentBlockRepository() {
        RepositoryManager.getInstance().addRepository(this);
    }

    public static ContentBlockRepository getInstance() {
        if (instance == null) {
            createBlockRepository();
        }
        return instance;
    }

    private static synchronized void createBlockRepository() {
        if (instance == null) {
            instance = new ContentBlockRepository();
        }
    }

    /**
     * Rows are merged into the existing maps; neither map is cleared first. A full reload reads
     * only positive IDs, while the incremental query can also return negative IDs, which are
     * handled as deletions.
     */
    @Override
    public synchronized void reload(boolean reloadAll) {

        String sql = "SELECT vcbID, vcbCountryID, vcbSenderIdList, vcbTextList, vcbStatus, vcbLastModificationTime FROM " + tableName;
        if (reloadAll) {
            sql += " WHERE vcbID > 0";
        } else {
            sql += " WHERE vcbLastModificationTime >= " + RepositoryManager.lastModifyTime;
        }

        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;

        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                long blockID = rs.getLong("vcbID");
                long countryID = rs.getLong("vcbCountryID");

                // a negative ID marks a deleted block
                boolean isDeleted = blockID < 0;
                if (isDeleted) {
                    // The stored key is the positive ID. The country key is dropped only while it
                    // still holds this block, not a newer one.
                    ContentBlockDTO removedBlockDTO = blockDTOByID.remove(-blockID);
                    if (removedBlockDTO != null) {
                        blockMapByCountry.remove(removedBlockDTO.countryID, removedBlockDTO);
                    }
                    continue;
                }

                ContentBlockDTO blockDTO = blockDTOByID.get(blockID);
                if (blockDTO == null) {
                    blockDTO = new ContentBlockDTO();
                    blockDTO.blockID = blockID;

                    blockDTOByID.put(blockID, blockDTO);
                    blockMapByCountry.put(countryID, blockDTO);
                } else {
                    // The block may have moved country, so its old country key is dropped, unless
                    // a newer block holds it, before the new one is added.
                    blockMapByCountry.remove(blockDTO.countryID, blockDTO);
                    blockMapByCountry.put(countryID, blockDTO);
                }

                // Set only after the map updates above, because the else branch needs the previous
                // country to find the old key.
                blockDTO.countryID = countryID;
                // An inactive block stays cached, but getBlockByCountryID skips it.
                blockDTO.status = rs.getBoolean("vcbStatus");
                String senderIdList = rs.getString("vcbSenderIdList");
                if (StringUtil.isNotBlank(senderIdList)) {
                    // Keys are lowercased and the merge keeps the first, so "OTP<<>>otp" yields
                    // one key instead of a duplicate-key IllegalStateException; a new map replaces
                    // the previous one.
                    blockDTO.senderIdBlockMap =
                            Arrays.stream(senderIdList.split(delimeter))
                            .collect(Collectors.toMap(String::toLowerCase, id -> true, (first, second) -> first));

                }
                String textList = rs.getString("vcbTextList");
                if (StringUtil.isNotBlank(textList)) {
                    blockDTO.contentBlockMap =
                            Arrays.stream(textList.split(delimeter))
                            .collect(Collectors.toMap(String::toLowerCase, content -> true, (first, second) -> first));
                }
            }
        } catch (Exception ex) {
            // Errors are logged, not rethrown, and rows handled before the failure stay applied.
            logger.error("Error while reloading Content Block", ex);
        } finally {
            DBUtil.closeAllDbResources(con, null, rs, stmt);
        }
    }

    /**
     * Checks the country IDs in list order and returns the first active block: with [7, 3], where
     * 7's block is inactive, 3's block is returned. An empty list or no active match gives null.
     */
    public synchronized ContentBlockDTO getBlockByCountryID(ArrayList<Long> countryIDs) {
        for (Long countryID : countryIDs) {
            ContentBlockDTO blockDTO = blockMapByCountry.get(countryID);
            if (blockDTO != null && blockDTO.status) {
                return blockDTO;
            }
        }
        return null;
    }

    @Override
    public String getTableName() {
        return tableName;
    }
}
