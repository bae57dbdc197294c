/*
 * Caches smsBundle rows as BundleDTOs keyed by bundle ID, refreshed by reload and read through
 * getBundleDTOUsingBundleID. A full load fetches active rows with positive IDs. An incremental
 * load fetches rows changed since RepositoryManager.lastModifyTime, where a negative ID marks
 * deletion of the bundle with the matching positive ID. Creating the singleton also creates the
 * BundleSubscriptionRepository instance.
 */
package bundles;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class BundleRepository implements Repository {

    Logger logger = LoggerFactory.getLogger(BundleRepository.class);

    public static final String tableName = "smsBundle";
    /**
     * Being volatile lets getInstance read this without a lock and still see a fully constructed
     * repository.
     */
    static volatile BundleRepository instance = null;
    private final HashMap<Long, BundleDTO> bundleDTOHashMap;

    private BundleRepository(){
        bundleDTOHashMap = new HashMap<>();
        RepositoryManager.getInstance().addRepository(this);
    }

    public static BundleRepository getInstance() {
        if (instance == null) {
            createSMSBundleRepository();
        }
        return instance;
    }

    /**
     * The lock is on the class, so threads that race past the unsynchronized null check still
     * create only one instance.
     */
    synchronized
    private static void createSMSBundleRepository(){
        if(BundleRepository.instance == null){
            BundleRepository.instance = new BundleRepository();
            // The instance is assigned before this call, so a getInstance call reached from here
            // returns it instead of building a second one.
            BundleSubscriptionRepository.getInstance();
        }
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
            StringBuilder sqlBuilder = new StringBuilder("SELECT bID, bName, bBundleType, bSenderIDtype, bNumberOfSMS, bPeriod, bStatus FROM ")
                    .append(tableName);
            if (reloadAll) {
                // A full load does not clear the map, so bundles cached earlier stay even when
                // this query no longer returns them.
                sqlBuilder.append(" WHERE bID > 0 AND bStatus = 1");
            }else{
                // This query has no status filter. A disabled bundle is kept with status false
                // rather than removed.
                sqlBuilder.append(" WHERE bLastModificationTime >= ").append(RepositoryManager.lastModifyTime);
            }
            rs = stmt.executeQuery(sqlBuilder.toString());
            while (rs.next()) {
                long bundleID = rs.getLong("bID");
                // a negative id marks a deleted bundle
                boolean isDeleted = bundleID < 0;
                BundleDTO bundleDTO = bundleDTOHashMap.get(bundleID);
                if(isDeleted) {
                    logger.debug("deleted this bundle bid:{}", -bundleID);
                    // For example, bID -42 removes the entry for bundle 42.
                    bundleDTOHashMap.remove(-bundleID);
                }else {
                    // An existing DTO is updated in place, so callers that hold it see the new
                    // values.
                    if (bundleDTO == null) {
                        bundleDTO = new BundleDTO();
                        bundleDTOHashMap.put(bundleID, bundleDTO);
                    }
                    bundleDTO.setBundleID(bundleID);
                    bundleDTO.setBundleName(rs.getString("bName"));
                    bundleDTO.setBundleType(rs.getInt("bBundleType"));
                    bundleDTO.setSenderIDType(rs.getInt("bSenderIDtype"));
                    bundleDTO.setNumberOfSMS(rs.getInt("bNumberOfSMS"));
                    bundleDTO.setValidityPeriod(rs.getInt("bPeriod"));
                    bundleDTO.setStatus(rs.getBoolean("bStatus"));
                    logger.debug("got bundle with id:{} name:{}", bundleID, bundleDTO.getBundleName());
                }
            }
            rs.close();
        }catch (Exception exception){
            logger.error("",exception);
        }finally {
            DBUtil.closeAllDbResources(con, ps, rs, stmt);
        }
    }

    /**
     * The lock keeps reads out of a running reload, but the returned DTO is the cached, mutable
     * object.
     */
    synchronized
    public BundleDTO getBundleDTOUsingBundleID(long bundleID){
        return bundleDTOHashMap.get(bundleID);
    }

    @Override
    public String getTableName() {
        return tableName;
    }


}
