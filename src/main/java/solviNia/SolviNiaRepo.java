/*
 * Reads translation rows from the database into two maps: one by row ID, and one by org provider
 * and then SMS country ID as a string. It answers lookups from these maps. reload reads either
 * every positive-ID row or only rows changed since RepositoryManager's last modify time, and
 * applies each row in place: negative IDs delete, known IDs are moved and overwritten, and new IDs
 * are added. reload and both lookups take the instance lock, and reload holds it for its whole
 * pass, so a lookup runs only before or after a pass. Lookups try the org's own map first and then
 * the org -1 map.
 */
package solviNia;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

/**
 * In-memory cache of vbSolviNia. It is updated in place on each reload and never
 * cleared, so rows not returned by a reload keep their cached entries.
 */
public class SolviNiaRepo implements Repository {
    static Logger logger = LoggerFactory.getLogger(SolviNiaRepo.class);

    /**
     * Created lazily. volatile lets the unsynchronized null check in getInstance see a fully built
     * instance, and the synchronized create method checks again so only one instance is built.
     */
    private static volatile SolviNiaRepo instance = null;
    String tableName = "vbSolviNia";

    /**
     * Org provider ID maps to (SMS country ID as a string maps to DTO); the DTOs here are the same
     * objects held in translationDTOByID.
     */
    HashMap<Long, HashMap<String, SolviNiaDTO>> translationMapByOrg = new HashMap<>();
    /**
     * Used to find an existing DTO when a row is updated, and to resolve deletion markers by their
     * positive ID.
     */
    HashMap<Long, SolviNiaDTO> translationDTOByID = new HashMap<>();

    private SolviNiaRepo() {
        // Registration happens once, because only the synchronized create method calls this
        // constructor.
        RepositoryManager.getInstance().addRepository(this);
    }

    public static SolviNiaRepo getInstance() {
        if (instance == null) {
            createTranslationRepository();
        }
        return instance;
    }

    private static synchronized void createTranslationRepository() {
        if (instance == null) {
            instance = new SolviNiaRepo();
        }
    }

    @Override
    public synchronized void reload(boolean reloadAll) {
        String sql = "select vstID," +
                "vstOrgProviderID ," +
                "vstTerProviderIDList," +
                "vstCountryID," +
                "vstSMSCountryID, " +
                "vstTranslationList, " +
                "vstStatus," +
                "vstTranslationStage, " +
                "vstLastModificationTime from  " +
                tableName;
        // A full reload skips non-positive IDs, so only incremental reloads apply deletion
        // markers; those reloads take rows modified at or after RepositoryManager.lastModifyTime.
        if (reloadAll) {
            sql += " where vstID>0";
        } else {
            sql += " where vstLastModificationTime>=" + RepositoryManager.lastModifyTime;
        }
        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;

        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                long translationID = rs.getLong("vstID");
                long orgProviderID = rs.getLong("vstOrgProviderID");
                long smsCountryID = rs.getLong("vstSMSCountryID");
                // a negative ID marks a deleted translation
                boolean isDeleted = translationID < 0;

                if (isDeleted) {
                    // The marker row carries the negated ID: vstID -42 removes cached translation
                    // 42 and its entry under the org and SMS country cached for it. An unknown ID
                    // changes nothing.
                    SolviNiaDTO translationDTO = translationDTOByID.remove(-translationID);
                    if (translationDTO != null) {
                        HashMap<String, SolviNiaDTO> translationMap = translationMapByOrg.get(translationDTO.orgProviderID);
                        if (translationMap != null) {
                            String key = translationDTO.smsCountryID + "";
                            translationMap.remove(key);
                        }
                    }
                    continue;
                }
                SolviNiaDTO translationDTO = translationDTOByID.get(translationID);
                if (translationDTO == null) {
                    translationDTO = new SolviNiaDTO();
                    translationDTO.translationID = translationID;
                    translationDTOByID.put(translationID, translationDTO);
                    // A new DTO is put into both maps before its fields are filled below; lookups
                    // reach the filled values through the same reference.
                    HashMap<String, SolviNiaDTO> translationMap = translationMapByOrg.computeIfAbsent(orgProviderID, k -> new HashMap<>());
                    String key = smsCountryID + "";
                    translationMap.put(key, translationDTO);
                } else {
                    // The old entry is found through the DTO's previous org and SMS country, so
                    // this must run before those fields are overwritten below. For example, a row
                    // moving from org 5, country 880 to org 9, country 91 drops "880" from org 5's
                    // map and puts "91" into org 9's map, creating that map if it is absent.
                    HashMap<String, SolviNiaDTO> translationMap = translationMapByOrg.get(translationDTO.orgProviderID);
                    if (translationMap != null) {
                        translationMap.remove(translationDTO.smsCountryID + "");
                        if (translationDTO.orgProviderID != orgProviderID) {
                            translationMap = translationMapByOrg.get(orgProviderID);
                        }
                        if (translationMap == null) {
                            translationMap = new HashMap<>();
                            translationMapByOrg.put(orgProviderID, translationMap);
                        }
                    } else {
                        translationMap = new HashMap<>();
                        translationMapByOrg.put(orgProviderID, translationMap);
                    }
                    String key = smsCountryID + "";
                    translationMap.put(key, translationDTO);
                }
                translationDTO.orgProviderID = orgProviderID;
                translationDTO.smsCountryID = smsCountryID;
                translationDTO.status = rs.getBoolean("vstStatus");
                translationDTO.translationStage = rs.getInt("vstTranslationStage");
                // A fresh map is built on each pass, so pairs removed from the row also disappear
                // from the cache.
                translationDTO.translationMap = new HashMap<>();
                String translationListString = rs.getString("vstTranslationList");
                // entries look like "from->to", separated by commas; an empty list or an entry
                // without "->" adds nothing
                String[] translationList = translationListString == null ? new String[0] : translationListString.split(",");
                for (String item : translationList) {
                    // split drops trailing empty parts, so "a->" gives one part and is skipped,
                    // while "a->b->c" gives three parts and maps "a" to "b".
                    String[] translation = item.split("->");
                    if (translation.length > 1)
                        translationDTO.translationMap.put(translation[0].trim(), translation[1].trim());
                }
                // The ter provider list is rebuilt only for post-routing rows; for other stages it
                // keeps its previous value, which is null for a new DTO.
                if (translationDTO.translationStage == SolviNiaDTO.STAGE_POST_ROUTING) {
                    translationDTO.terProviderIDList = new ArrayList<>();
                    String terIdListString = rs.getString("vstTerProviderIDList");
                    // Items are not trimmed, so in "12, 13" the 12 parses but " 13" fails
                    // Long.parseLong and is skipped after a debug log.
                    String[] terIdList = terIdListString.split(",");
                    for (String item : terIdList) {
                        try {
                            long id = Long.parseLong(item);
                            translationDTO.terProviderIDList.add(id);
                        } catch (Exception e) {
                            logger.debug("Exception:", e);
                        }
                    }

                }
            }
        } catch (Exception ex) {
            // Any other exception ends the pass after logging; rows applied before it stay in the
            // cache, and the finally block closes the connection, result set and statement.
            logger.error("Error while getting all SenderId Translation", ex);
        } finally {
            DBUtil.closeAllDbResources(con, null, rs, stmt);
        }
    }

    /**
     * Returns true when the org has its own map or the -1 map exists. It checks only that a map is
     * present, not that it holds any entries or any active ones.
     */
    public synchronized boolean isTranslationExistForProvider(long orgProviderID) {
        HashMap<String, SolviNiaDTO> translationMap = translationMapByOrg.get(orgProviderID);
        if (translationMap == null) {
            // -1 holds translations that apply to every provider
            translationMap = translationMapByOrg.get(-1l);
        }
        return translationMap != null;
    }

    /**
     * Looks up the destination ID as a string key, so 880 becomes "880". An absent or inactive
     * entry in the org's map falls through to the -1 map, and null means neither map has an active
     * entry.
     */
    public synchronized SolviNiaDTO getTranslationByOrgCountryOperatorID(long orgProviderID, long smsDestinationID) {
        HashMap<String, SolviNiaDTO> translationMap = translationMapByOrg.get(orgProviderID);
        if (translationMap != null) {
            SolviNiaDTO translationDTO = translationMap.get(String.valueOf(smsDestinationID));
            if (translationDTO != null && translationDTO.status) {
                return translationDTO;
            }
        }
        translationMap = translationMapByOrg.get(-1l);
        if (translationMap != null) {
            SolviNiaDTO translationDTO = translationMap.get(String.valueOf(smsDestinationID));
            if (translationDTO != null && translationDTO.status) {
                return translationDTO;
            }
        }
        return null;
    }

    @Override
    public String getTableName() {
        return tableName;
    }
}
