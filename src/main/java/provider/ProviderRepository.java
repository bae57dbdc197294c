/*
 * Caches the rows of the smsProvider table in memory by ID, through a lazily created singleton
 * registered with RepositoryManager. reload applies either a full load or only recent changes,
 * treating negative IDs as deletions. It also has ProviderBalanceRepository load balances, for
 * each new provider during a partial reload or once with -1 after a full one. Readers get one
 * provider, a snapshot of IDs, the root of a parent chain or a list sorted by name.
 */
package provider;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class ProviderRepository implements Repository {
	static Logger logger = LoggerFactory.getLogger(ProviderRepository.class);

	/**
	 * Volatile for the same reason as in the HTTP repository: the unlocked check in getInstance
	 * must see an instance set under the class lock.
	 */
	static volatile ProviderRepository instance = null;
	String tableName = "smsProvider";

	HashMap<Long, ProviderDTO> providerDTOByID = null;
	HashMap<String, ProviderDTO> systemIDToTerProviderMap = null;


	private ProviderRepository() {
		providerDTOByID = new HashMap<Long, ProviderDTO>();
		systemIDToTerProviderMap = new HashMap<String, ProviderDTO>();
		RepositoryManager.getInstance().addRepository(this);
	}

	public static ProviderRepository getInstance() {
		if (instance == null) {
			createProviderRepository();
		}
		return instance;
	}

	private synchronized static void createProviderRepository() {
		if (instance == null)
		instance = new ProviderRepository();
	}

	/**
	 * A full reload reads rows with smspID>0; a partial reload reads rows changed since
	 * lastModifyTime. An exception is logged, and rows already applied stay cached.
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
			String sql = "select smspID, " +
					"smspType, " +
					"smspName, " +
					"smspBillingPassword, " +
					"smspParentID, " +
					"smspBillingPolicy," +
					" smspIsEnable, " +
					"smspEnableWhitelist," +
					" smspWhitelistCountryIDs, " +
					"smspEnableDipping, " +
					"smspDippingCountryIDs," +
					" smspEnableDippingCharge, " +
					"smspResellerMaskingRatePlanID, " +
					"smspResellerNonMaskingRatePlanID from " + tableName;
			if (reloadAll) {
				sql += " where smspID>0";
			} else {
				sql += " where smspLastModificationTime>=" + RepositoryManager.lastModifyTime;
			}
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int col = 1;
				long providerID = rs.getLong(col++);

				boolean isDeleted = providerID < 0;
				ProviderDTO dto = providerDTOByID.get(providerID);

				if (dto == null) {
					if (isDeleted) {
						// A deleted row, e.g. smspID -7, removes the entry cached under 7.
						providerDTOByID.remove(-providerID);
						continue;
					}
					dto = new ProviderDTO();
					providerDTOByID.put(providerID, dto);
					// During a partial reload a newly seen provider's balance is loaded at once. A
					// full reload leaves this to the single call after the loop.
					if (!reloadAll) {
						ProviderBalanceRepository.getInstance().reloadBalanceFirstTime(providerID);
					}
				} else {
					if (isDeleted) {
						providerDTOByID.remove(dto.getProviderID());
						continue;
					}
				}

				// Columns from 2 on are read in SELECT order through col++, so the reads must
				// follow the query's column list.
				dto.setProviderID(providerID);
				dto.setProviderType(rs.getInt(col++));
				dto.setProviderName(rs.getString(col++));
				dto.setBillingPassword(rs.getString(col++));
				dto.setParentID(rs.getLong(col++));
				dto.setBillingPolicy(rs.getInt(col++));
				dto.setActivationStatus(rs.getBoolean(col++));
				dto.setEnableWhitelist(rs.getBoolean(col++));
				dto.setWhitelistCountryIDList(rs.getString(col++));
				dto.setEnableDipping(rs.getBoolean(col++));
				dto.setDippingCountryIDList(rs.getString(col++));
				dto.setEnableDippingCharge(rs.getBoolean(col++));
				dto.resellerMaskingRatePlanID = rs.getLong(col++);
				dto.smspResellerNonMaskingRatePlanID = rs.getLong(col++);
			}
			if (reloadAll) {
				// Called once with -1L after all rows are applied, not once per row.
				ProviderBalanceRepository.getInstance().reloadBalanceFirstTime(-1L);
			}
		} catch (Exception ee) {
			logger.error("Exception at loading SMS provider Repository:", ee);
		} finally {
			DBUtil.closeAllDbResources(con, ps, rs, stmt);
		}
	}

	public synchronized ProviderDTO getSMSProviderDTOByID(long providerID) {
		return providerDTOByID.get(providerID);
	}

	/**
	 * A copy of the keys in no set order, so callers may change it freely.
	 */
	public synchronized ArrayList<Long> getSMSProviderIDList() {
		return new ArrayList<Long>(providerDTOByID.keySet());
	}

	/**
	 * Walks parent IDs until one is -1. With 5→3→-1 it returns provider 3; with 5→9 and 9 not
	 * cached it returns null.
	 */
	public synchronized ProviderDTO getTopParentDTO(long providerID) {
		ProviderDTO providerDTO = getSMSProviderDTOByID(providerID);
		while (providerDTO != null && providerDTO.getParentID() != -1) {
			providerDTO = getSMSProviderDTOByID(providerDTO.getParentID());
		}
		return providerDTO;
	}

	/**
	 * Names are compared with String.compareTo, case-sensitive, so "beta" sorts after "Gamma".
	 */
	public synchronized List<ProviderDTO> getProviderList(){
		List<ProviderDTO> list = new ArrayList<ProviderDTO>(providerDTOByID.values());
		Collections.sort(list,new Comparator<ProviderDTO>(){
			@Override
			public int compare(ProviderDTO o1, ProviderDTO o2) {
				return o1.getProviderName().compareTo(o2.getProviderName());
			}});
		return list;
	}

	@Override
	public String getTableName() {
		return tableName;
	}
}
