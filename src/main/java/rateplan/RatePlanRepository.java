/*
 * Caches SMS rate plans from the vbSMSRatePlan table by ID. reload fills or updates the map under
 * the instance lock. getSMSRatePlanDTOByID returns the cached object itself, which later reloads
 * change in place.
 */
package rateplan;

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

public class RatePlanRepository implements Repository {

	static Logger logger = LoggerFactory.getLogger(RatePlanRepository.class);
	private static volatile RatePlanRepository ratePlanRepository = null;
	HashMap<Long,RatePlanDTO> SMSRatePlanByID;
	String tableName = "vbSMSRatePlan";
	
	private RatePlanRepository() {
		SMSRatePlanByID = new HashMap<>();
		RepositoryManager.getInstance().addRepository(this);
	}
	
	/**
	 * The unlocked check skips synchronization once the instance exists, and
	 * createSMSPlanRepository checks again so that only one repository is built.
	 */
	public static RatePlanRepository getInstance() {

		if (ratePlanRepository == null) {
			createSMSPlanRepository();
		}
		return ratePlanRepository;
	}

	private static synchronized void createSMSPlanRepository() {

		if (ratePlanRepository == null) {
			ratePlanRepository = new RatePlanRepository();
		}
	}

	/**
	 * A full reload selects only rows not flagged deleted, while an incremental one selects every
	 * row modified since RepositoryManager.lastModifyTime, deleted or not. The map is never
	 * cleared, and an exception is logged with earlier rows left applied.
	 */
	public synchronized void reload(boolean reloadAll) {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Statement stmt = null;

		try {
			con = DatabaseManager.getInstance().getConnection();
			stmt = con.createStatement();
			
			String sql = "select rpID, rpName,  rpTaxPercentage,rpIsDeleted, rpType from  vbSMSRatePlan";			
			if(reloadAll) {
				sql += " where rpIsDeleted=0";
			}
			else {
				sql += " where rpLastModificationTime>=" + RepositoryManager.lastModifyTime;
			}
			
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				long ratePlanID = rs.getLong(1);
				boolean isDeleted = rs.getBoolean(4);
				RatePlanDTO row = SMSRatePlanByID.get(ratePlanID);
				// A deleted row that is not cached is skipped, and a deleted row for a cached plan
				// removes it.
				if(row == null) {
					if(isDeleted) {
						continue;
					}
					row = new RatePlanDTO();
				}
				else if(isDeleted) {
					SMSRatePlanByID.remove(ratePlanID);
					continue;
				}
				// Columns are read by position in select order: ID, name, tax percentage, deleted
				// flag, type.
				row.setRatePlanID(ratePlanID);
				row.setRatePlanName(rs.getString(2));
				row.setRatePlanTaxPercentage(rs.getDouble(3));
				row.setRatePlanType(rs.getInt(5));
				// Stores new rows; for cached rows it re-puts the same object.
				SMSRatePlanByID.put(ratePlanID, row);
			}

		} catch (Exception ee) {
			logger.error("Exception at loading SMS Rate Plan Repository:", ee);
		} finally {
			DBUtil.closeAllDbResources(con, ps, rs, stmt);
		}
	}

	public synchronized RatePlanDTO getSMSRatePlanDTOByID(long id) {
		return(SMSRatePlanByID.get(id));
	}

	public String getTableName() {
		return tableName;
	}
}
