/*
 * Caches smsDestDialCode rows in memory and answers prefix lookups that map a dialed number to an
 * SMS destination ID. reload, which RepositoryManager calls after the constructor registers the
 * singleton, keeps three structures in step: rows by dcID, sets of rows by dial code, and the code
 * lengths seen for each first digit, longest first. Callers take the length set for a number's
 * first character and then try each prefix of those lengths against the dial code sets. reload and
 * the lookups synchronize on the instance.
 */
package destination;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import lombok.NonNull;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class SMSDialCodeRepository implements Repository {

	Logger logger = LoggerFactory.getLogger(SMSDialCodeRepository.class);

	private static volatile SMSDialCodeRepository repositoryInstance = null;

	String tableName = "smsDestDialCode";

	private final boolean withDeleted = false;

	private HashMap<Long, SMSDialCodeDTO> smsDialCodeMapByID = null;
	/**
	 * Several rows may share one code, so each code maps to the set of rows that currently carry
	 * it.
	 */
	private final HashMap<String, Set<SMSDialCodeDTO>> smsDialCodeDTOSetByDialCode;

	private HashMap<Character, TreeSet<Integer>> dialCodeLengthMap = null; // <firstCharacterOfDailCode,[LengthOfDialCodes]>

	private SMSDialCodeRepository() {
		this.smsDialCodeMapByID = new HashMap<>();
		this.smsDialCodeDTOSetByDialCode = new HashMap<>();
		this.dialCodeLengthMap = new HashMap<>();
		RepositoryManager.getInstance().addRepository(this);
	}

	public static SMSDialCodeRepository getInstance() {
		if (repositoryInstance == null) {
			createRepositoryInstance();
		}

		return repositoryInstance;
	}

	private static synchronized void createRepositoryInstance() {
		if (repositoryInstance == null) {
			repositoryInstance = new SMSDialCodeRepository();
		}
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public synchronized void reload(boolean reloadAll) {
		StringBuilder sql = new StringBuilder(" SELECT dcID, smsDestinationID, dialCode from smsDestDialCode ");

		// A partial reload includes rows with negated dcIDs that mark deletions; a full reload
		// reads only positive IDs, so it never removes entries.
		if (!reloadAll) {
			sql.append(" where lastModificationTime >= ").append(RepositoryManager.lastModifyTime);
		}
		if (reloadAll) {
			sql.append(" where dcID > 0");
		}

		logger.info(" SQL: {}", sql);
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Statement stmt = null;
		try {
			con = DatabaseManager.getInstance().getConnection();
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql.toString());
			while (rs.next()) {
				long dcID = rs.getLong("dcID");
				// A negative dcID marks a deleted row; for example, -7 removes entry 7.
				boolean deleted = dcID < 0;
				dcID = Math.abs(dcID);

				if (deleted) {
					removeFromMap(dcID);
				} else {

					SMSDialCodeDTO smsDialCodeDTO = smsDialCodeMapByID.get(dcID);
					if (smsDialCodeDTO == null) {
						smsDialCodeDTO = new SMSDialCodeDTO();
						smsDialCodeDTO.setDcID(dcID);
						this.smsDialCodeMapByID.put(dcID, smsDialCodeDTO);
					} else {
						// A changed row leaves the set of its old code before its fields change.
						removeFromDialCodeSet(smsDialCodeDTO);
					}

					smsDialCodeDTO.setDeleted(deleted);
					smsDialCodeDTO.setSmsDestinationID(rs.getLong("smsDestinationID"));
					// The code is trimmed so it matches prefixes taken from dialed numbers. A null
					// column value throws here, and the outer catch then ends the whole loop.
					smsDialCodeDTO.setDialCode(rs.getString("dialCode").trim());

					populatedLocalMemories(smsDialCodeDTO);
				}
			}
			rs.close();
		} catch (Exception ee) {
			logger.error("Exception at loading Repository", ee);
		} finally {
			DBUtil.closeAllDbResources(con, ps, rs, stmt);
		}

		logger.info("Loaded all data in repository");
	}

	/**
	 * For code "880" this adds the row to the "880" set and records length 3 under '8'. If the
	 * first-digit lookup throws, the row stays in its code set, but its length is not recorded.
	 */
	private void populatedLocalMemories(SMSDialCodeDTO smsDialCodeDTO) {
		try {
			Set<SMSDialCodeDTO> smsDialCodeDTOSet = this.smsDialCodeDTOSetByDialCode
					.computeIfAbsent(smsDialCodeDTO.getDialCode(), k -> new HashSet<SMSDialCodeDTO>());
			smsDialCodeDTOSet.add(smsDialCodeDTO);

			char digit = smsDialCodeDTO.getFirstCharOfDialCode();
			// Reverse order makes lengths run longest first, so the longest matching prefix wins.
			Set<Integer> lengthSet = dialCodeLengthMap.computeIfAbsent(digit, k -> new TreeSet<>(Collections.reverseOrder()));
			lengthSet.add(smsDialCodeDTO.getDialCode().length());

		} catch (Exception err) {
			logger.error("Exception at populating local memories", err);
		}
	}

	private void removeFromMap(long dcID) {
		SMSDialCodeDTO smsDialCodeDTO = smsDialCodeMapByID.get(dcID);

		if (smsDialCodeDTO != null) {
			smsDialCodeMapByID.remove(dcID);
			// Other rows with the same dial code stay. The lengths stay in dialCodeLengthMap.
			removeFromDialCodeSet(smsDialCodeDTO);
		}
	}

	/**
	 * An emptied set stays mapped under its code, and lookups then simply find no active row.
	 */
	private void removeFromDialCodeSet(SMSDialCodeDTO smsDialCodeDTO) {
		Set<SMSDialCodeDTO> smsDialCodeDTOSet = smsDialCodeDTOSetByDialCode.get(smsDialCodeDTO.getDialCode());
		if (smsDialCodeDTOSet != null) {
			smsDialCodeDTOSet.remove(smsDialCodeDTO);
		}
	}

	/**
	 * Returns the destination of the first non-deleted row in the set; when several rows share a
	 * code, HashSet iteration order decides which one.
	 */
	public synchronized Long getActiveSMSDestinationIDByDialCode(String dialCode) {
		Set<SMSDialCodeDTO> dialCodeDTOS = smsDialCodeDTOSetByDialCode.get(dialCode);

		if (dialCodeDTOS != null) {
			for (SMSDialCodeDTO dialCodeDTO : dialCodeDTOS) {
				if (!dialCodeDTO.isDeleted()) {
					return dialCodeDTO.getSmsDestinationID();
				}
			}
		}

		return null;
	}

	/**
	 * Takes the prefix of the given length; for example, "8801712" with length 3 looks up "880".
	 * It returns null when the length is negative or longer than the number.
	 */
	public synchronized Long getActiveSMSDestinationIDByDialCode(String dialedNumber, int dialCodeLength) {
		if ((dialCodeLength > dialedNumber.length()) || dialCodeLength < 0) {
			return null;
		}

		String dialCode = dialedNumber.substring(0, dialCodeLength);
		return getActiveSMSDestinationIDByDialCode(dialCode);
	}

	/**
	 * Keys on the number's first character; a blank or null number, or one with no recorded
	 * lengths, returns null. The copy keeps the descending order because TreeSet built from a
	 * sorted set reuses its comparator.
	 */
	public synchronized Set<Integer> getDialCodeLengthSetByDigit(String dialedNumber) {
		if (StringUtil.isBlank(dialedNumber)) {
			return null;
		}

		char firstDigit = dialedNumber.charAt(0);

		final TreeSet<Integer> originalSet = dialCodeLengthMap.get(firstDigit);

		if (originalSet == null) {
			return null;
		}

		// Return a copy of the TreeSet to avoid side effects
		return new TreeSet<>(originalSet);
	}

	/**
	 * Same lookup as getDialCodeLengthSetByDigit, returned as a list in descending length order.
	 */
	public synchronized ArrayList<Integer> getDialCodeLengthListByDigit(String dialedNumber) {
		if (StringUtil.isBlank(dialedNumber)) {
			return null;
		}

		char firstDigit = dialedNumber.charAt(0);

		final TreeSet<Integer> originalSet = dialCodeLengthMap.get(firstDigit);

		if (originalSet == null) {
			return null;
		}

		// Return a List copy of the TreeSet to avoid side effects
		return new ArrayList<>(originalSet);

	}

	/**
	 * Scans every cached row, keying matches by dial code, so a later row with the same code
	 * replaces an earlier one; the map is empty when nothing matches.
	 */
	public synchronized HashMap<String, SMSDialCodeDTO> getDialCodesMapByDestinationID(
			@NonNull long smsDestinationID) {
		HashMap<String, SMSDialCodeDTO> smsDialCodeToDTOMap = new HashMap<>();


		for (long dcID : smsDialCodeMapByID.keySet()) {
			SMSDialCodeDTO dialCodeDTO = smsDialCodeMapByID.get(dcID);
			if (dialCodeDTO != null && dialCodeDTO.getSmsDestinationID() == smsDestinationID) {
				smsDialCodeToDTOMap.put(dialCodeDTO.getDialCode(), dialCodeDTO);
			}
		}
		return smsDialCodeToDTOMap;
	}

}
