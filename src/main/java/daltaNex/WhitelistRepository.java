/*
 * Keeps an in-memory copy of the vbDaltaNex whitelist table and answers lookups by provider,
 * country, profile and message type. Each cached row is one WhitelistDTO object, held in
 * whitelistDTOByID and, by reference, in the set for its current key in
 * whitelistListByProviderAndCountryID. reload adds, moves and drops these objects so that both
 * maps stay in step, and the lookup methods only read them. reload and both lookups are
 * synchronized on the single instance, so a lookup never sees a row half applied. The current
 * lookup also climbs the provider's parent chain through ProviderRepository.
 */
package daltaNex;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import provider.ProviderDTO;
import provider.ProviderRepository;

import util.DBUtil;

public class WhitelistRepository implements Repository {
    static Logger logger = LoggerFactory.getLogger(WhitelistRepository.class);
    /**
     * Volatile, so a thread that skips the lock in getInstance still sees a fully constructed
     * repository.
     */
    private static volatile WhitelistRepository instance;
    String tableName;
    /**
     * The key is providerID;countryID;profileID;messageType, for example "5;880;-1;1". The DTO has
     * identity hashing, so changing its fields does not affect its place in a set, and it can be
     * removed only with the same object.
     */
    HashMap<String, HashSet<WhitelistDTO>> whitelistListByProviderAndCountryID;
    /**
     * The cached object per row ID, used to find an entry's old key before it is moved or removed.
     */
    HashMap<Long, WhitelistDTO> whitelistDTOByID;

    private WhitelistRepository() {
        this.tableName = "vbDaltaNex";
        this.whitelistListByProviderAndCountryID = new HashMap<>();
        this.whitelistDTOByID = new HashMap<>();
        // The first getInstance call creates the repository and registers it with
        // RepositoryManager.
        RepositoryManager.getInstance().addRepository(this);
    }

    public static WhitelistRepository getInstance() {
        // Double-checked creation: the unlocked check covers the common case, and the synchronized
        // factory checks again so only one instance is ever built.
        if (instance == null) {
            createSMSWhitelistRepository();
        }

        return instance;
    }

    private static synchronized void createSMSWhitelistRepository() {
        if (instance == null) {
            instance = new WhitelistRepository();
        }

    }

    /**
     * reloadAll reads every active row; otherwise every row modified at or after
     * RepositoryManager.lastModifyTime, so a deactivated entry is removed. The cache is never
     * cleared first, so a full reload adds and updates but removes nothing. The ">=" boundary can
     * return a row again, and reapplying it leaves the same state. Any exception is logged and
     * ends the reload, keeping rows already applied.
     */
    public synchronized void reload(boolean reloadAll) {
        String sql = "select vcwID, vcwProviderID, vcwCountryID, vcwContent, vcwStatus, vcwContentID, vcwLastModificationTime, vcwProfileID, vcwMessageSendingType from  vbDaltaNex";
        if (reloadAll) {
            sql = sql + " where vcwID>0 and vcwStatus=1";
        } else {
            // RepositoryManager.lastModifyTime is written directly into the SQL text.
            sql = sql + " where vcwLastModificationTime>=" + RepositoryManager.lastModifyTime;
        }

        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;

        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);

            while(rs.next()) {
                long whitelistID = rs.getLong("vcwID");
                long providerID = rs.getLong("vcwProviderID");
                long countryID = rs.getLong("vcwCountryID");
                long profileID = rs.getLong("vcwProfileID");
                int messageType = rs.getInt("vcwMessageSendingType");
                boolean status = rs.getBoolean("vcwStatus");
                // a negative ID marks a deleted entry
                boolean isDeleted = whitelistID < 0L;
                // Deleted and inactive rows both leave the cache. A deleted row with vcwID -42
                // removes cached entry 42, while an inactive row with ID 42 removes entry 42
                // directly. A row that was never cached is ignored.
                if (isDeleted || !status) {
                    WhitelistDTO whitelistDTO = null;
                    if (isDeleted) {
                        whitelistDTO = this.whitelistDTOByID.remove(-whitelistID);
                    } else {
                        whitelistDTO = this.whitelistDTOByID.remove(whitelistID);
                    }

                    if (whitelistDTO != null) {
                        // The key comes from the cached object's fields, not from the row, because
                        // those fields name the set the object is actually in. An emptied set
                        // stays in the map.
                        String key = whitelistDTO.providerID + ";" + whitelistDTO.countryID + ";" + whitelistDTO.profileID + ";" + whitelistDTO.messageType;
                        HashSet<WhitelistDTO> whitelistList = this.whitelistListByProviderAndCountryID.get(key);
                        if (whitelistList != null) {
                            whitelistList.remove(whitelistDTO);
                        }
                    }
                } else {
                    WhitelistDTO whitelistDTO = this.whitelistDTOByID.get(whitelistID);
                    String key;
                    HashSet<WhitelistDTO> whitelistList;
                    // An unseen ID is indexed under the row's key before its fields are set;
                    // identity hashing lets it be filled in afterwards.
                    if (whitelistDTO == null) {
                        whitelistDTO = new WhitelistDTO();
                        whitelistDTO.whitelistID = whitelistID;
                        this.whitelistDTOByID.put(whitelistID, whitelistDTO);
                        key = providerID + ";" + countryID + ";" + profileID + ";" + messageType;
                        whitelistList = this.whitelistListByProviderAndCountryID.computeIfAbsent(key, k -> new HashSet<>());
                        whitelistList.add(whitelistDTO);
                    } else {
                        // move the entry from its old key to the new one
                        key = whitelistDTO.providerID + ";" + whitelistDTO.countryID + ";" + whitelistDTO.profileID + ";" + whitelistDTO.messageType;
                        whitelistList = this.whitelistListByProviderAndCountryID.get(key);
                        if (whitelistList != null) {
                            whitelistList.remove(whitelistDTO);
                        }

                        key = providerID + ";" + countryID + ";" + profileID + ";" + messageType;
                        whitelistList = this.whitelistListByProviderAndCountryID.get(key);
                        if (whitelistList == null) {
                            whitelistList = new HashSet<>();
                            this.whitelistListByProviderAndCountryID.put(key, whitelistList);
                        }

                        whitelistList.add(whitelistDTO);
                    }

                    // Fields are copied last for new and existing entries alike, so a moved
                    // entry's fields match the key it now sits under.
                    whitelistDTO.providerID = providerID;
                    whitelistDTO.countryID = countryID;
                    whitelistDTO.profileID = profileID;
                    whitelistDTO.messageType = messageType;
                    whitelistDTO.content = rs.getString("vcwContent");
                    whitelistDTO.status = status;
                    whitelistDTO.contentID = rs.getString("vcwContentID");
                }
            }
        } catch (Exception ex) {
            logger.error("Error while getting all Whitelist", ex);
        } finally {
            // Only a plain Statement is used, so no PreparedStatement is passed to the cleanup.
            DBUtil.closeAllDbResources(con, null, rs, stmt);
        }

    }

    @Deprecated
    public synchronized HashSet<WhitelistDTO> getWhitelistListByProviderAndCountryIDOLD(long providerID, long profileID, ArrayList<Long> countryIDs, int messageType) {
        HashSet<WhitelistDTO> whitelistDTOS = null;
        for (Long countryID : countryIDs) {
            String key = providerID + ";" + countryID + ";" + profileID + ";" + messageType;
            whitelistDTOS = this.whitelistListByProviderAndCountryID.get(key);
            if (whitelistDTOS != null && !whitelistDTOS.isEmpty()) {
                break;
            }

            key = providerID + ";" + countryID + ";-1;" + messageType;
            whitelistDTOS = this.whitelistListByProviderAndCountryID.get(key);
            if (whitelistDTOS != null && !whitelistDTOS.isEmpty()) {
                break;
            }
        }

        return whitelistDTOS;
    }

    /**
     * Returns a new set that unions every matching entry for the given countries, the exact
     * profile and profile -1, across the provider and each ancestor. With provider 12 whose parent
     * is 3, whose parent is -1, keys under 12 are read first, then keys under 3. An empty country
     * list yields an empty set.
     */
    public synchronized HashSet<WhitelistDTO> getWhitelistListByProviderAndCountryID(long accountID, long profileID, ArrayList<Long> countryIDs, int messageType) {
        HashSet<WhitelistDTO> whitelistDTOS = new HashSet<>();
        long providerID = accountID;

        // collect entries of the provider and all its parents
        while(providerID != -1L) {
            for (Long countryID : countryIDs) {
                String key = providerID + ";" + countryID + ";" + profileID + ";" + messageType;
                HashSet<WhitelistDTO> whitelistDTOHashSet = this.whitelistListByProviderAndCountryID.get(key);
                if (whitelistDTOHashSet != null) {
                    whitelistDTOS.addAll(whitelistDTOHashSet);
                }

                // When profileID is already -1, the first lookup covered the profile -1 key, so it
                // is not read a second time.
                if (profileID != -1L) {
                    key = providerID + ";" + countryID + ";-1;" + messageType;
                    whitelistDTOHashSet = this.whitelistListByProviderAndCountryID.get(key);
                    if (whitelistDTOHashSet != null) {
                        whitelistDTOS.addAll(whitelistDTOHashSet);
                    }
                }
            }

            // The walk stops at parent ID -1 or at a provider unknown to ProviderRepository, and
            // that call is made while this repository's lock is held.
            ProviderDTO providerDTO = ProviderRepository.getInstance().getSMSProviderDTOByID(providerID);
            if (providerDTO != null) {
                providerID = providerDTO.getParentID();
                continue;
            }
            break;
        }

        return whitelistDTOS;
    }

    public String getTableName() {
        return this.tableName;
    }
}
