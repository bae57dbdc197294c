/*
 * Caches, for each bundle, the dial codes it may send to and the SMS destination ID each code
 * belongs to, built from smsBundleDestination rows. reload resolves each row's country ID through
 * SMSDestinationRepository and expands the destination into its dial codes through
 * SMSDialCodeRepository, so codes appear only for destinations those repositories already know.
 * getValidDestinationCodeForThisBundle answers lookups from the same map. Both methods lock the
 * singleton, so a lookup never sees a half-applied reload.
 */
package bundles;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import destination.SMSDestinationDTO;
import destination.SMSDestinationRepository;
import destination.SMSDialCodeRepository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class BundleDestinationRepository implements Repository {

    Logger logger = LoggerFactory.getLogger(BundleDestinationRepository.class);

    /**
     * Only reload changes this map. Entries persist across reloads until an inactive or negative
     * row removes them.
     */
    private final HashMap<Long, HashMap<String, Long>> bundleIDToSMSCountryDTOMap = new HashMap<>(); // bundle id -> dial code -> sms destination id.
    public static final String tableNameDestination = "smsBundleDestination";
    private static BundleDestinationRepository instance = null;
    public static synchronized BundleDestinationRepository getInstance(){
        if(instance == null){
            createInstance();
        }
        return instance;
    }

    private static synchronized void createInstance(){
        if(instance == null){
            instance = new BundleDestinationRepository();
        }
    }

    /**
     * Registering with RepositoryManager here means the first getInstance call also enrolls the
     * singleton there.
     */
    private BundleDestinationRepository(){
        RepositoryManager.getInstance().addRepository(this);
    }

    @Override
    public synchronized void reload(boolean reloadAll) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Statement stmt = null;
        try{
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();
            StringBuilder sqlBuilder = new StringBuilder("SELECT bdID, bdBundleID, bdSMSCountryID, bdStatus FROM ")
                    .append(tableNameDestination);
            // A full load selects disabled rows as well, and the removal branch below handles
            // them. An incremental load takes rows changed since RepositoryManager.lastModifyTime,
            // with the value written straight into the SQL text.
            if (reloadAll) {
                sqlBuilder.append(" WHERE bdID > 0");
            }else{
                sqlBuilder.append(" WHERE bdLastModificationTime >= ").append(RepositoryManager.lastModifyTime);
            }
            rs = stmt.executeQuery(sqlBuilder.toString());
            while (rs.next()) {
                long bundleDestinationID = rs.getLong("bdID");
                boolean isActive = rs.getBoolean("bdStatus");
                long bundleID = rs.getLong("bdBundleID");

                // A negative bdID or a disabled row drops from that bundle the dial codes of its
                // own destination.
                if( bundleDestinationID < 0 || !isActive ){
                    long deletedSMSCountryID = rs.getLong("bdSMSCountryID");
                    HashMap<String, Long> destinationMap = bundleIDToSMSCountryDTOMap.get(bundleID);
                    if (destinationMap != null) {
                        // Removal matches by value, so every dial code mapped to that ID goes. The
                        // bundle's key stays even if its map ends up empty.
                        destinationMap.values().removeIf(id -> id == deletedSMSCountryID);
                    }
                    continue;
                }

                // Active rows add to the existing map without clearing it. If two destinations of
                // one bundle share a dial code, the row processed last decides which ID that code
                // maps to.
                HashMap<String, Long> destinationMap = bundleIDToSMSCountryDTOMap.computeIfAbsent(bundleID, k -> new HashMap<>());

                long smsCountryID = rs.getLong("bdSMSCountryID");
                SMSDestinationDTO smsDestinationDTO = SMSDestinationRepository.getInstance().getSMSDestinationDTOByID(smsCountryID);
                // The skipped row may still leave an empty map for the bundle, created just above.
                if (smsDestinationDTO == null) {
                    logger.error("smsCountry not exist for this bundle:{} sms country:{}", bundleID, smsCountryID);
                    continue;
                }
                long smsDestinationID = smsDestinationDTO.getSmsDestinationID();
                // A failing dial-code lookup only logs, and the loop moves on to the next row.
                try {
                    Set<String> dialCodes = SMSDialCodeRepository.getInstance().getDialCodesMapByDestinationID(smsDestinationID).keySet();
                    for(String dialCode : dialCodes){
                        destinationMap.put(dialCode, smsDestinationID);
                    }
                }catch (Exception ex){
                    logger.error("",ex);
                }
            }
        }catch (Exception exception){
            logger.error("",exception);
        }finally {
            DBUtil.closeAllDbResources(con, ps, rs, stmt);
        }
    }

    @Override
    public String getTableName() {
        return tableNameDestination;
    }

    /**
     * Returns the destination ID only when destCode is registered under the bundle, and null for
     * an unknown bundle or code. The string must match exactly; no prefix matching is done.
     */
    public synchronized Long getValidDestinationCodeForThisBundle(long bundleID, String destCode){
        HashMap<String, Long> destMap = bundleIDToSMSCountryDTOMap.get(bundleID);
        if(destMap != null){
            return destMap.get(destCode);
        }
        return null;
    }
}
