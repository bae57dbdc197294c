/*
 * Keeps an in-memory cache of smsDestination rows, indexed by ID and by MCCMNC, which
 * RepositoryManager fills through reload after the constructor registers the singleton. A partial
 * reload reads rows changed since RepositoryManager.lastModifyTime, where a negated ID marks a
 * deleted row that is dropped from both maps. A full reload reads only positive IDs. reload and
 * the ID and MCCMNC lookups synchronize on the instance. getMCCMNCfromRepository resolves a caller
 * number to a destination ID by trying dial code prefixes from SMSDialCodeRepository, longest
 * first.
 */
package destination;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Set;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class SMSDestinationRepository implements Repository {

	Logger logger = LoggerFactory.getLogger(SMSDestinationRepository.class);
	/**
	 * Double-checked locking: getInstance reads without the lock, and volatile makes the fully
	 * built instance visible to other threads.
	 */
	private static volatile SMSDestinationRepository repositoryInstance = null;
	String tableName = "smsDestination";
	private final boolean withDeleted = false;

	private HashMap<Long, SMSDestinationDTO> smsDestinationDTObyIDMap = null;
	/**
	 * Each MCCMNC points to the ID of the row that last stored it; getSMSDestinationDTOByMccMnc
	 * resolves that ID through the other map.
	 */
	private HashMap<String, Long> smsDestinationIDByMccMnc = null;

	private SMSDestinationRepository() {
		smsDestinationDTObyIDMap = new HashMap<>();
		smsDestinationIDByMccMnc = new HashMap<>();
		RepositoryManager.getInstance().addRepository(this);
	}

	public static SMSDestinationRepository getInstance() {
		if (repositoryInstance == null) {
			createRepositoryInstance();
		}
		return repositoryInstance;
	}

	private static synchronized void createRepositoryInstance() {
		// Checked again under the class lock so two threads racing past getInstance's check still
		// build one instance.
		if (repositoryInstance == null) {
			repositoryInstance = new SMSDestinationRepository();
		}
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public synchronized void reload(boolean reloadAll) {
		String sql = " SELECT smsDestinationID, mccmnc, networkName, description, countryName, countryCode, creationTime from smsDestination ";
		// A full reload asks only for positive IDs, so it adds and updates entries but never
		// removes any; only a partial reload can bring deletions.
		if (!reloadAll) {
			sql += " where lastModificationTime >= " + RepositoryManager.lastModifyTime;
		}
		if (reloadAll) {
			sql += " where smsDestinationID>0";
		}
		logger.info("{}'s repository SQL: {}", getTableName(), sql);

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Statement stmt = null;
		try {
			con = DatabaseManager.getInstance().getConnection();
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				long smsDestinationID = rs.getLong("smsDestinationID");
				// A negative ID marks a deleted row; for example, -42 removes entry 42 from both
				// maps.
				boolean deleted = smsDestinationID < 0;
				smsDestinationID = Math.abs(smsDestinationID);

				if (deleted) {
					removeFromMap(smsDestinationID);
				}

				else {
					// An existing DTO is updated in place, so objects already handed to callers
					// show the new values.
					SMSDestinationDTO smsDestinationDTO = smsDestinationDTObyIDMap.get(smsDestinationID);
					if (smsDestinationDTO == null) {
						smsDestinationDTO = new SMSDestinationDTO();
						smsDestinationDTO.setSmsDestinationID(smsDestinationID);
						smsDestinationDTObyIDMap.put(smsDestinationID, smsDestinationDTO);
					}

					// deleted is false on this branch, so this clears any earlier flag.
					smsDestinationDTO.setDeleted(deleted);
					// A changed MCCMNC leaves its old mapping, unless another row has taken it.
					smsDestinationIDByMccMnc.remove(smsDestinationDTO.getMccmnc(), smsDestinationID);
					smsDestinationDTO.setMccmnc(rs.getString("mccmnc"));
					smsDestinationDTO.setNetworkName(rs.getString("networkName"));
					smsDestinationDTO.setDescription(rs.getString("description"));
					smsDestinationDTO.setCountryName(rs.getString("countryName"));
					smsDestinationDTO.setCountryCode(rs.getString("countryCode"));
					smsDestinationDTO.setCreationTime(rs.getLong("creationTime"));

					// When two rows share an MCCMNC, the one read last owns the key.
					smsDestinationIDByMccMnc.put(smsDestinationDTO.getMccmnc(), smsDestinationID);
				}
			}
		} catch (Exception ee) {
			// Failures are logged, not thrown; rows applied before the failure stay in the maps.
			logger.error("Exception at loading Repository", ee);
		} finally {
			DBUtil.closeAllDbResources(con, ps, rs, stmt);
		}
		logger.info("Loaded all data in repository");
	}

	private void removeFromMap(long smsDestinationID) {
		SMSDestinationDTO smsDestinationDTO = smsDestinationDTObyIDMap.get(smsDestinationID);

		if (smsDestinationDTO != null) {
			smsDestinationDTObyIDMap.remove(smsDestinationID);
			// The two-argument remove drops the MCCMNC key only while it still points to this ID,
			// so a row that has since claimed the key keeps it.
			smsDestinationIDByMccMnc.remove(smsDestinationDTO.getMccmnc(), smsDestinationID);
		}
	}

	/**
	 * Looks up the first length characters; for example, "47001123" with length 5 looks up
	 * "47001". It returns null if length is too long or the row is flagged deleted, and substring
	 * throws on a negative length.
	 */
	public synchronized Long getSMSDestinationIDByMccMnc(@NonNull String mccMnc, int length) {
		if (length > mccMnc.length()) {
			return null;
		}
		String mccMncSubString = mccMnc.substring(0, length);
		SMSDestinationDTO smsDestinationDTO = getSMSDestinationDTOByMccMnc(mccMncSubString);

		if (smsDestinationDTO == null || smsDestinationDTO.isDeleted()) {
			return null;
		}

		return smsDestinationDTO.getSmsDestinationID();
	}

	public synchronized SMSDestinationDTO getSMSDestinationDTOByID(long smsDestinationID) {
		return smsDestinationDTObyIDMap.get(smsDestinationID);
	}

	public synchronized SMSDestinationDTO getSMSDestinationDTOByMccMnc(@NonNull String mccMnc) {
		Long smsDestinationID = smsDestinationIDByMccMnc.get(mccMnc);
		if (smsDestinationID == null) {
			return null;
		}
		return smsDestinationDTObyIDMap.get(smsDestinationID);
	}

	/**
	 * Returns -1 when the number is blank, no prefix matches, or any exception occurs. For first
	 * digit '8' with lengths {3,2,1}, "88012345" tries "880", then "88", then "8", and stops at
	 * the first active match.
	 */
	public long getMCCMNCfromRepository(String callerID) {
		long smsDestID = -1;

		try {
			long startTime = System.currentTimeMillis();
			Long smsDestinationID = null;
			Set<Integer> dialCodeLengthSet = SMSDialCodeRepository.getInstance()
					.getDialCodeLengthSetByDigit(callerID);

			if (dialCodeLengthSet != null) {
				for (int dialCodeLen : dialCodeLengthSet) {
					smsDestinationID = SMSDialCodeRepository.getInstance().getActiveSMSDestinationIDByDialCode(callerID,
							dialCodeLen);
					if (smsDestinationID != null) {
						smsDestID = smsDestinationID;
						break;
					}
				}
			}
			logger.debug("mcc mnc finds took: {} smsDest id:{}", System.currentTimeMillis() - startTime, smsDestID);

		} catch (Exception exception) {
			logger.error("error while getting mcc mnc:", exception);
		}

		return smsDestID;
	}

}
