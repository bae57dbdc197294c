/*
 * Caches destination rates as rate plan, then SMS country, then a list of rates sorted by
 * effective date. Each rate plan is loaded from vbSMSDestinationRatePlan the first time
 * getDestRatePlan asks for it. reload then applies rows changed since
 * RepositoryManager.lastModifyTime, but only to plans already cached: it adds new rates in date
 * order, re-sorts rates whose date changed, and removes rates with a negative ID or expired
 * status. destRateMapByID indexes the same DTO objects by drpID so those updates can find them.
 */
package rate;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class DestRatePlanRepository implements Repository {
    private static volatile DestRatePlanRepository instance = null;
    String tableName = "vbSMSDestinationRatePlan";
    static Logger logger = LoggerFactory.getLogger(DestRatePlanRepository.class);

    /**
     * Each country list is kept in ascending effectiveDate order by addSorted, and rates with
     * equal dates keep their arrival order.
     */
    HashMap<Long, HashMap<Long, ArrayList<DestRatePlanDTO>>> ratePlanByID; //RatePlanID:CountryID:ArrayDRP
    HashMap<Long, ArrayList<DestRatePlanDTO>> emptyRatePlanMap; //CountryID:ArrayDRP
    /**
     * Holds the same DTOs as the nested lists, so a removal here must also drop the DTO from its
     * list.
     */
    HashMap<Long, DestRatePlanDTO> destRateMapByID; //DrpID:DRP
    /**
     * Building the repository creates, and so starts, the expiry thread singleton if it does not
     * exist yet.
     */
    ExpiredRateMarkerThread expireThread = ExpiredRateMarkerThread.getInstance();

    private DestRatePlanRepository() {
        ratePlanByID = new HashMap<>(512, 1);
        destRateMapByID = new HashMap<>();
        emptyRatePlanMap = new HashMap<>(0);
        RepositoryManager.getInstance().addRepository(this, false);
    }

    public static DestRatePlanRepository getInstance() {
        if (instance == null) {
            createDestinationRatePlanRepository();
        }
        return instance;
    }

    private static synchronized void createDestinationRatePlanRepository() {
        if (instance == null) {
            instance = new DestRatePlanRepository();
        }
    }

    /**
     * reloadAll is not consulted, so every reload is incremental from
     * RepositoryManager.lastModifyTime. Rows for plans not in ratePlanByID are skipped; loading
     * the whole plan later picks them up.
     */
    @Override
    public synchronized void reload(boolean reloadAll) {
        String sql = "select drpID, drpRPID, drpSMSCtrID, drpCallRate, drpEffectiveDate,"
                + " drpRateStatus, drpLastModificationTime"
                + " from  vbSMSDestinationRatePlan where "
                + " drpLastModificationTime >=" + RepositoryManager.lastModifyTime;
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Statement stmt = null;

        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {

                long drpID = rs.getLong("drpID");
                long ratePlanID = rs.getLong("drpRPID");
                long smsCountryID = rs.getLong("drpSMSCtrID");
                double callRate = rs.getDouble("drpCallRate");
                long effectiveDate = rs.getLong("drpEffectiveDate");
                int rateStatus = rs.getInt("drpRateStatus");
                // Expired rows count as deletions, so a rate marked expired by
                // ExpiredRateMarkerThread drops out of the cache on the next reload.
                boolean isDeleted = drpID < 0 || rateStatus == DestRatePlanDTO.RATE_STATUS_EXPIRED;

                HashMap<Long, ArrayList<DestRatePlanDTO>> smsDestRateMap = ratePlanByID.get(ratePlanID);

                // only rate plans already cached are updated
                if (smsDestRateMap == null) {
                    continue;
                }
                // The list is created even for a deleted row, so a country entry can be left
                // holding an empty list.
                ArrayList<DestRatePlanDTO> rateList = smsDestRateMap.computeIfAbsent(smsCountryID, k -> new ArrayList<>());

                if (isDeleted) {
                    // Looks up by the absolute ID, so -17 and 17 both remove DTO 17. If that DTO
                    // is not cached, dto is null and remove(null) leaves the list unchanged.
                    DestRatePlanDTO dto = destRateMapByID.remove(drpID > 0 ? drpID : -drpID);
                    rateList.remove(dto);
                    logger.warn("removing dest id :{} status:{} ", drpID, rateStatus);
                    continue;
                }

                DestRatePlanDTO rateDTO = destRateMapByID.get(drpID);
                // The date is set before addSorted because the insertion position depends on it.
                if (rateDTO == null) {
                    rateDTO = new DestRatePlanDTO();
                    rateDTO.drpID = drpID;
                    rateDTO.effectiveDate = effectiveDate;
                    destRateMapByID.put(drpID, rateDTO);
                    addSorted(rateList, rateDTO);
                } else if (rateDTO.effectiveDate != effectiveDate) {
                    rateDTO.effectiveDate = effectiveDate;
                    reSort(rateList, rateDTO);
                }
                rateDTO.ratePlanID = ratePlanID;
                rateDTO.smsCountryID = smsCountryID;
                rateDTO.rate = callRate;
                rateDTO.effectiveDate = effectiveDate;
                rateDTO.rateStatus = rateStatus;


            }
        } catch (Exception ex) {
            logger.error("Error while getting all destination rate Plan", ex);
        } finally {
            DBUtil.closeAllDbResources(con, ps, rs, stmt);
        }
    }


    /**
     * A linear scan that inserts before the first rate with a strictly later date, so equal dates
     * go after the existing ones. For example, dates 10, 20, 30 plus a new 20 becomes 10, 20, 20,
     * 30, with the new rate at index 2.
     */
    private void addSorted(ArrayList<DestRatePlanDTO> rateList, DestRatePlanDTO rateDTO) {
        for (int i = 0; i < rateList.size(); i++) {
            if (rateList.get(i).effectiveDate > rateDTO.effectiveDate) {
                rateList.add(i, rateDTO);
                return;
            }
        }
        rateList.add(rateDTO);
    }

    /**
     * Loads the plan on a miss while still holding the lock. A plan with no active rates never
     * gets an entry, so this returns null and every later call queries the database again.
     */
    public synchronized HashMap<Long, ArrayList<DestRatePlanDTO>> getDestRatePlan(long ratePlanID) {
        HashMap<Long, ArrayList<DestRatePlanDTO>> destinationMap = ratePlanByID.get(ratePlanID);
        if (destinationMap == null) {
            loadSingleDestinationRatePlan(ratePlanID);
            destinationMap = ratePlanByID.get(ratePlanID);
        }
        return destinationMap;
    }

    /**
     * DestRatePlanDTO does not override equals, so remove finds this exact object before it is
     * reinserted at its new position.
     */
    private void reSort(ArrayList<DestRatePlanDTO> rateList, DestRatePlanDTO rateDTO) {
        rateList.remove(rateDTO);
        addSorted(rateList, rateDTO);
    }


    /**
     * Reads only rows with a positive ID and a non-expired status for one plan, ordered by
     * effective date, so addSorted mostly appends. The plan map is created only when the first row
     * arrives.
     */
    public synchronized void loadSingleDestinationRatePlan(long rate_plan_id) {
        String sql = "select drpID, drpRPID, drpSMSCtrID, drpCallRate, "
                + "drpEffectiveDate, drpRateStatus, drpLastModificationTime"
                + " from  vbSMSDestinationRatePlan where drpID>0 and drpRateStatus!="+DestRatePlanDTO.RATE_STATUS_EXPIRED+" and drpRPID="+rate_plan_id
                + " order by drpEffectiveDate asc";
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Statement stmt = null;

        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                long drpID = rs.getLong("drpID");
                long smsCountryID = rs.getLong("drpSMSCtrID");

                long effectiveDate = rs.getLong("drpEffectiveDate");
                long ratePlanID = rs.getLong("drpRPID");
                double callRate = rs.getDouble("drpCallRate");
                int rateStatus = rs.getInt("drpRateStatus");

                HashMap<Long, ArrayList<DestRatePlanDTO>> destRateMap = ratePlanByID.get(ratePlanID);

                ArrayList<DestRatePlanDTO> rateList = null;

                if (destRateMap == null) {
                    destRateMap = new HashMap<>();
                    ratePlanByID.put(ratePlanID, destRateMap);
                } else {
                    rateList = destRateMap.get(smsCountryID);
                }
                if (rateList == null) {
                    rateList = new ArrayList<>();
                    destRateMap.put(smsCountryID, rateList);
                }

                DestRatePlanDTO rateDTO = new DestRatePlanDTO();
                rateDTO.drpID = drpID;
                rateDTO.ratePlanID = ratePlanID;
                rateDTO.smsCountryID = smsCountryID;
                rateDTO.rate = callRate;
                rateDTO.effectiveDate = effectiveDate;
                rateDTO.rateStatus = rateStatus;


                destRateMapByID.put(drpID, rateDTO);
                addSorted(rateList, rateDTO);

            }
            rs.close();
        } catch (Exception ex) {
            // A partly loaded plan is not kept, so the next lookup loads it again.
            ratePlanByID.remove(rate_plan_id);
            logger.error("Error while getting all destination rate Plan", ex);
        } finally {
            DBUtil.closeAllDbResources(con, ps, rs, stmt);
        }
    }

    @Override
    public String getTableName() {
        return tableName;
    }
}
