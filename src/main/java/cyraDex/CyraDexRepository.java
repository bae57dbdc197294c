/*
 * Caches prefix translations from the vbSMSTranslation table in two maps kept in step, one by
 * translation ID and one holding a list per provider ID, and picks the translation that applies to
 * a contact number. reload changes both maps and getTranslationByContactNo reads the per-provider
 * lists, walking up parent providers through ProviderRepository. Both methods lock the single
 * instance, so a lookup never sees a half-applied row.
 */
package cyraDex;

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

import provider.ProviderDTO;
import provider.ProviderRepository;

import util.DBUtil;

public class CyraDexRepository implements Repository {
	static Logger logger = LoggerFactory.getLogger(CyraDexRepository.class);
	/**
	 * Volatile so the unlocked check in getInstance sees a fully built instance.
	 */
	static volatile CyraDexRepository instance = null;	
	String tableName = "vbSMSTranslation";
	/**
	 * Each DTO here also sits in the provider list keyed by its providerID as a decimal string, so
	 * provider 42 uses key "42".
	 */
	HashMap<Long, CyraDexDTO> translationDTOByID = null;
	HashMap<String, ArrayList<CyraDexDTO>> translationListBySMSProviderID = null;

	private CyraDexRepository() {
		translationListBySMSProviderID = new HashMap<>();
		translationDTOByID = new HashMap<>();
		RepositoryManager.getInstance().addRepository(this);
	}

	/**
	 * The first check skips locking once the instance exists, and the synchronized creator checks
	 * again so that racing first calls build only one repository.
	 */
	public static CyraDexRepository getInstance() {

		if (instance == null) {
			createSMSTranslationRepository();
		}
		return instance;
	}

	private synchronized static void createSMSTranslationRepository() {

		if (instance == null) {
			instance = new CyraDexRepository();
		}
	}

	/**
	 * Maps are updated in place and never cleared. If an exception occurs, it is logged and the
	 * rows already applied stay.
	 */
	public synchronized void reload(boolean reloadAll) {
		String sql = "select stTranslationID, stSMSProviderID, stIncomingPrefix, stOutgoingPrefix from vbSMSTranslation";
		if (reloadAll) {
			sql += " where stTranslationID>0";
		} else {
			sql += " where stLastModificationTime>=" + RepositoryManager.lastModifyTime;
		}

		Connection con = null;
		ResultSet rs = null;
		Statement stmt = null;
		try {
			con = DatabaseManager.getInstance().getConnection();
			stmt = con.createStatement();

			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int i = 1;
				long translationID = rs.getLong(i++);
				long smsProviderID = rs.getLong(i++);

				// A row with ID -7 removes translation 7 from both maps and drops its provider
				// list once that list is empty.
				if (translationID < 0) {
					CyraDexDTO translationDTO = translationDTOByID.remove(-translationID);
					if (translationDTO != null) {
						String key = Long.toString(translationDTO.providerID);
						ArrayList<CyraDexDTO> list = translationListBySMSProviderID.get(key);
						if (list != null) {
							list.remove(translationDTO);
							if (list.isEmpty()) {
								translationListBySMSProviderID.remove(key);
							}
						}
					}
					continue;
				}
				CyraDexDTO translationDTO = translationDTOByID.get(translationID);
				if (translationDTO == null) {
					translationDTO = new CyraDexDTO();
					translationDTOByID.put(translationID, translationDTO);

					String key = Long.toString(smsProviderID);
					ArrayList<CyraDexDTO> list = translationListBySMSProviderID.computeIfAbsent(key, k -> new ArrayList<>());
					list.add(translationDTO);
				} else if (translationDTO.providerID != smsProviderID) {
					// provider changed: move the entry to the new provider's list
					String key = Long.toString(translationDTO.providerID);
					ArrayList<CyraDexDTO> list = translationListBySMSProviderID.get(key);
					if (list != null) {
						list.remove(translationDTO);
						if (list.isEmpty()) {
							translationListBySMSProviderID.remove(key);
						}
					}
					
					key = Long.toString(smsProviderID);
					list = translationListBySMSProviderID.computeIfAbsent(key, k -> new ArrayList<>());
					list.add(translationDTO);
				}

				// These fields are overwritten only after the list bookkeeping, because the move
				// branch compares against the old providerID.
				translationDTO.translationID = translationID;
				translationDTO.providerID = smsProviderID;
				// i is now 3, so the prefixes come from the third and fourth selected columns.
				translationDTO.incomingPrefix = rs.getString(i++);
				translationDTO.outgoingPrefix = rs.getString(i++);
			}
		} catch (Exception ee) {
			logger.error("Exception at loading SMS Translation Repository:", ee);
		} finally {
			DBUtil.closeAllDbResources(con, null, rs, stmt);
		}
	}

	/**
	 * Searches the provider's own list, then each ancestor's list, then the list under -1. Within
	 * a list, the first entry in load order whose incomingPrefix starts contactNo wins. For
	 * example, provider 5 with parent 2, whose parent is -1, checks "5", "2" and "-1", then
	 * returns null.
	 */
	public synchronized CyraDexDTO getTranslationByContactNo(long smsProviderID, String contactNo) {
		long orgID = smsProviderID;

		while(true) {
			ArrayList<CyraDexDTO> translationList = translationListBySMSProviderID.get(Long.toString(orgID));
			if (translationList != null) {
				for (CyraDexDTO translationDTO : translationList) {
					if (contactNo.startsWith(translationDTO.incomingPrefix)) {
						return translationDTO;
					}
				}
			}
			if (orgID != -1) {
				// A provider that is not loaded has no known parents, so -1 comes next.
				ProviderDTO providerDTO = ProviderRepository.getInstance().getSMSProviderDTOByID(orgID);
				orgID = providerDTO == null ? -1 : providerDTO.getParentID();
			}
			else {
				return null;
			}
		}
	}
	
	public String getTableName() {
		return tableName;
	}
}
