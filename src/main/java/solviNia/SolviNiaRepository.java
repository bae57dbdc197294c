/*
 * Mirrors SolviNiaRepo's reload but keys each inner entry as "country;operator", where operator is
 * the SMS country column. reload builds the same query and hands each row to helpers:
 * processDeletedTranslations for negative IDs, updateTranslationMap to move an existing DTO's
 * entry, and the two parse methods to rebuild its text pairs and ter provider list. The helpers
 * are not synchronized and are called only from the synchronized reload, so that lock covers all
 * changes to both maps.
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
 * Caches the same table as SolviNiaRepo, but the inner key joins countryID and
 * smsCountryID, e.g. 50 and 880 give "50;880".
 */
public class SolviNiaRepository implements Repository {
    static Logger logger = LoggerFactory.getLogger(SolviNiaRepository.class);

    /**
     * Lazily created with the same volatile double-checked pattern; createTranslationRepository
     * checks again under the class lock.
     */
    private static volatile SolviNiaRepository instance = null;
    String tableName = "vbSolviNia";

    HashMap<Long, HashMap<String, SolviNiaDTO>> translationMapByOrg = new HashMap<>();
    HashMap<Long, SolviNiaDTO> translationDTOByID = new HashMap<>();

    private SolviNiaRepository() {
        RepositoryManager.getInstance().addRepository(this);
    }

    public static SolviNiaRepository getInstance() {
        if (instance == null) {
            createTranslationRepository();
        }
        return instance;
    }

    private static synchronized void createTranslationRepository() {
        if (instance == null) {
            instance = new SolviNiaRepository();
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
        // A full reload reads only positive IDs; deletion markers arrive through incremental
        // reloads of rows modified at or after RepositoryManager.lastModifyTime.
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
                long countryID = rs.getLong("vstCountryID");
                long operatorID = rs.getLong("vstSMSCountryID");
                // a negative ID marks a deleted translation
                boolean isDeleted = translationID < 0;
                if (isDeleted) {
                    processDeletedTranslations(translationID);
                    continue;
                }
                // A new DTO goes into both maps before its fields are filled. For example, country
                // 50 and operator 880 under org 7 is stored in org 7's map as "50;880".
                SolviNiaDTO dto = translationDTOByID.get(translationID);
                if (dto == null) {
                    dto = new SolviNiaDTO();
                    dto.translationID = translationID;
                    translationDTOByID.put(translationID, dto);
                    HashMap<String, SolviNiaDTO> translationMap = translationMapByOrg.computeIfAbsent(orgProviderID, k -> new HashMap<>());
                    String key = countryID + ";" + operatorID;
                    translationMap.put(key, dto);
                } else {
                    // This must run before the fields below are overwritten, because it reads the
                    // DTO's old org, country and operator to find the stale key.
                    updateTranslationMap(dto, orgProviderID, countryID, operatorID);
                }
                dto.orgProviderID = orgProviderID;
                dto.countryID = countryID;
                dto.smsCountryID = operatorID;
                dto.status = rs.getBoolean("vstStatus");
                dto.translationStage = rs.getInt("vstTranslationStage");
                String translationListString = rs.getString("vstTranslationList");
                // A new map is built each pass, so pairs removed from the row vanish from the
                // cache.
                dto.translationMap = parseTranslationList(translationListString);
                // For stages other than post-routing, the ter list keeps its previous value, which
                // is null for a new DTO.
                if (dto.translationStage == SolviNiaDTO.STAGE_POST_ROUTING) {
                    String terIdListString = rs.getString("vstTerProviderIDList");
                    dto.terProviderIDList = parseTerProviderIDList(terIdListString);
                }
            }
        } catch (Exception ex) {
            // Any exception ends the pass after logging; rows already applied stay in the cache.
            logger.error("Error while getting all SenderId Translation", ex);
        } finally {
            DBUtil.closeAllDbResources(con, null, rs, stmt);
        }
    }

    // parses comma separated "from->to" entries
    private HashMap<String, String> parseTranslationList(String translationListString) {
        // Null or empty input gives an empty map. Only entries with exactly two parts count:
        // "a->b->c" has three and is skipped, and "a->" has one because split drops the trailing
        // empty part. Both sides are trimmed.
        HashMap<String, String> map = new HashMap<>();
        if (translationListString != null && !translationListString.isEmpty()) {
            String[] translationList = translationListString.split(",");
            for (String item : translationList) {
                String[] translation = item.split("->");
                if (translation.length == 2) {
                    map.put(translation[0].trim(), translation[1].trim());
                }
            }
        }
        return map;
    }

    /**
     * Items are trimmed before parsing, so "12, 13" gives [12, 13]. A non-numeric item is logged
     * at debug and skipped, and null or empty input gives an empty list.
     */
    private ArrayList<Long> parseTerProviderIDList(String terIdListString) {
        ArrayList<Long> list = new ArrayList<>();
        if (terIdListString != null && !terIdListString.isEmpty()) {
            String[] terIdList = terIdListString.split(",");
            for (String item : terIdList) {
                try {
                    list.add(Long.parseLong(item.trim()));
                } catch (Exception e) {
                    logger.debug("Exception:", e);
                }
            }
        }
        return list;
    }

    /**
     * Removes the entry under the DTO's old org and key, then switches to the new org's map if the
     * org changed, creating that map if absent. For example, moving from org 5 "50;880" to org 9
     * "50;91" drops the first key and puts the second into org 9's map. If the old org has no map,
     * the DTO goes into a fresh map for the new org.
     */
    private void updateTranslationMap(SolviNiaDTO translationDTO, long orgProviderID, long countryID, long operatorID) {
        HashMap<String, SolviNiaDTO> translationMap = translationMapByOrg.get(translationDTO.orgProviderID);
        if (translationMap != null) {
            translationMap.remove(translationDTO.countryID + ";" + translationDTO.smsCountryID);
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
        String key = countryID + ";" + operatorID;
        translationMap.put(key, translationDTO);
    }

    /**
     * The marker holds the negated ID, so -42 removes cached translation 42 and its
     * "country;operator" entry in its org's map; an unknown ID changes nothing.
     */
    private void processDeletedTranslations(long translationID) {
        SolviNiaDTO translationDTO = translationDTOByID.remove(-translationID);
        if (translationDTO != null) {
            HashMap<String, SolviNiaDTO> translationMap = translationMapByOrg.get(translationDTO.orgProviderID);
            if (translationMap != null) {
                String key = translationDTO.countryID + ";" + translationDTO.smsCountryID;
                translationMap.remove(key);
            }
        }
    }

    @Override
    public String getTableName() {
        return tableName;
    }
}
