/*
 * Caches response code translations from the smsResponseCodeTranslation table, grouped by
 * originating and terminating provider. The outer map is keyed "org;ter", so providers 12 and 34
 * give "12;34", and each inner map is keyed by the source code as a decimal string. reload applies
 * full or modified-since rows under the instance lock. getCodeTranslationMap returns the live
 * inner map for a pair, or null when the pair has no codes.
 */
package responseFormat;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;
import util.XCodeTranslation;

public class CodeTranslationRepository implements Repository {
    static Logger logger = LoggerFactory.getLogger(CodeTranslationRepository.class);
    /**
     * Volatile so the unlocked check in getInstance sees a fully constructed repository.
     */
    static volatile CodeTranslationRepository instance = null;
    String tableName = "smsResponseCodeTranslation";
    /**
     * Only the synchronized methods reload and getCodeTranslationMap touch this outer map, so the
     * instance lock guards it.
     */
    private HashMap<String, Map<String, XCodeTranslation>> xCodeTranslationHashMap = new HashMap<>();

    private CodeTranslationRepository() {
        RepositoryManager.getInstance().addRepository(this);
    }

    /**
     * The class block and the static synchronized method lock the same class object. The nested
     * lock is reentrant, and the recheck in createRepository keeps creation to one instance.
     */
    public static CodeTranslationRepository getInstance() {
        if (instance == null) {
            synchronized (CodeTranslationRepository.class) {
                createRepository();
            }
        }
        return instance;
    }

    private synchronized static void createRepository() {
        if (instance == null) {
            instance = new CodeTranslationRepository();
        }
    }

    /**
     * A full reload takes rows with positive rctID, and an incremental one takes rows modified
     * since RepositoryManager.lastModifyTime. Entries are updated in place and never cleared. An
     * exception is logged and leaves the rows already applied.
     */
    @Override
    public synchronized void reload(boolean reloadAll) {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Statement stmt = null;

        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();

            String sql = "select rctID, rctFromCode, rctFromCodeDesc, rctOrgProviderID, rctTerProviderID, rctToCode, rctToCodeDesc, rctDelayTime from "+tableName;

            if (reloadAll) {
                sql += " where rctID>0";
            } else {
                sql += " where rctLastModificationTime>=" + RepositoryManager.lastModifyTime;
            }

            rs = stmt.executeQuery(sql);

            while (rs.next()) {

                int responseCodeID = rs.getInt("rctID");
                long orgProviderID = rs.getLong("rctOrgProviderID");
                long terProviderID = rs.getLong("rctTerProviderID");
                // A negative rctID marks a deletion, aimed at the code given in that same row
                // under its own provider pair.
                boolean isDeleted = (responseCodeID<0);
                String key = orgProviderID +";"+terProviderID;

                // A deletion marker removes only its own code; a pair left with no code is dropped.
                if(isDeleted) {
                    Map<String, XCodeTranslation> xCodeTranslationMap = xCodeTranslationHashMap.get(key);
                    if (xCodeTranslationMap != null) {
                        xCodeTranslationMap.remove(String.valueOf(rs.getInt("rctFromCode")));
                        if (xCodeTranslationMap.isEmpty()) {
                            xCodeTranslationHashMap.remove(key);
                        }
                    }
                    continue;
                }

                // Concurrent, because getCodeTranslationMap hands this map out to readers.
                Map<String, XCodeTranslation> xCodeTranslationMap = xCodeTranslationHashMap.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
                // Codes are read as integers and then turned into strings, so a stored 7 becomes
                // key "7", the same form the deletion branch looks up.
                String fromCode = String.valueOf(rs.getInt("rctFromCode"));

                // An existing XCodeTranslation is updated rather than replaced, so objects that
                // readers already hold see the new values.
                XCodeTranslation codeTranslation = xCodeTranslationMap.get(fromCode);
                if(codeTranslation==null) {
                    codeTranslation = new XCodeTranslation();
                    xCodeTranslationMap.put(fromCode, codeTranslation);
                }

                codeTranslation.setFromCode(fromCode);
                codeTranslation.setFromCodeDesc(rs.getString("rctFromCodeDesc"));
                codeTranslation.setToCode(String.valueOf(rs.getInt("rctToCode")));
                codeTranslation.setToCodeDesc(rs.getString("rctToCodeDesc"));
                codeTranslation.setOrgProviderID(orgProviderID);
                codeTranslation.setTerProviderID(terProviderID);
                // Delay time is copied as a long, unchanged from the column.
                codeTranslation.setTimeDelay(rs.getLong("rctDelayTime"));
            }
        } catch (Exception ee) {
            logger.error("Exception at loading SMS code translation Repository:", ee);
        } finally {
            DBUtil.closeAllDbResources(con, ps, rs, stmt);
        }
    }

    /**
     * Returns the live map, not a copy, so a caller holding it sees later reloads add, change or
     * remove codes. A null result means no codes are loaded for the pair.
     */
    public synchronized Map<String, XCodeTranslation> getCodeTranslationMap(long orgProviderID, long terProviderID) {
        return(xCodeTranslationHashMap.get(orgProviderID+";"+terProviderID));
    }

    @Override
    public String getTableName() {
        return tableName;
    }
}
