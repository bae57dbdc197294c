/*
 * Keeps an in-memory cache of SMPP provider settings from the smsProviderSMPPInfo table, indexed
 * three ways: by row ID, system ID and profile ID. RepositoryManager drives it through reload.
 * Each row read either creates a DTO stored in all three maps, updates the cached DTO in place,
 * or, when its ID is negative, removes that DTO from all three maps. While updating, it compares
 * old and new values and notifies the registered listeners of changed system IDs, changed
 * password, IP or port, inactive profiles and added sessions. The listeners must be set before a
 * reload reaches a changed existing entry, because they are called without null checks.
 */
package provider;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import constants.GlobalConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class ProviderSmppRepository implements Repository {
    static Logger logger = LoggerFactory.getLogger(ProviderSmppRepository.class);
    /**
     * Volatile so the double-checked getInstance sees a fully built repository; creation happens
     * once, under the class lock in createProviderSmppRepository.
     */
    static volatile ProviderSmppRepository instance = null;
    String tableName = "smsProviderSMPPInfo";

    /**
     * The three maps hold the same DTO objects, and reload re-keys them when a system or profile
     * ID changes so all three stay in step.
     */
    HashMap<Long, ProviderSmppDTO> smppInfoDTOByID = null;
    HashMap<String, ProviderSmppDTO> smppDTOBySystemID = null;
    HashMap<Long, ProviderSmppDTO> smppInfoDTOByProfileID = null;


    private ProviderSmppRepositoryListeners.DataChangeListener listener;
    private ProviderSmppRepositoryListeners.DataSessionChangeListener sessionChangeListener;
    private ProviderSmppRepositoryListeners.CreateNewSessionListener createNewSessionListener;

    /**
     * Construction registers the repository with RepositoryManager, so the first getInstance call
     * is what enrolls this cache for reloads.
     */
    private ProviderSmppRepository() {
        smppInfoDTOByID = new HashMap<>();
        smppDTOBySystemID = new HashMap<>();
        smppInfoDTOByProfileID = new HashMap<>();
        RepositoryManager.getInstance().addRepository(this);
    }

    public static ProviderSmppRepository getInstance() {
        if (instance == null) {
            createProviderSmppRepository();
        }
        return instance;
    }

    private static synchronized void createProviderSmppRepository() {
        if (instance == null) {
            instance = new ProviderSmppRepository();
        }
    }

    /**
     * Synchronized with the getters, so a lookup never sees a half-applied row. A full reload
     * selects only positive IDs, so it adds and updates but never deletes. An incremental reload
     * selects rows changed since RepositoryManager.lastModifyTime, including rows whose negative
     * ID marks a deletion. An exception ends the loop and is logged, but rows already processed
     * stay applied.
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
            String sql = "select siID, siProfileID, siSystemID, siPassword, siTPS,  siNoOfSessions, siBindMode, siIPAddress, siPortNumber, siOrgTON, siOrgNPI," +
                    "siDestTON,siDestNPI,siSystemType, siMessageIDType, siSSLStatus, siOptionalParamsSupported," +
                    "siEnquireLinkInterval, siSoReadTimeout from " + tableName;
            if (reloadAll) {
                sql += " where siID>0";
            } else {
                sql += " where siLastModificationTime>=" + RepositoryManager.lastModifyTime;
            }
            rs = stmt.executeQuery(sql);

            while (rs.next()) {
                int col = 1;
                long smppInfoID = rs.getLong(col++);
                // a negative id marks a deleted row
                boolean isDeleted = smppInfoID < 0;

                long profileID = rs.getLong(col++);
                String systemID = rs.getString(col++);
                String systemPass = rs.getString(col++);
                // Named reads leave col untouched. After the four positional reads col is 5, so
                // the positional reads further down resume at siTPS.
                int numberOfSession = rs.getInt("siNoOfSessions");

                String ipAddress = rs.getString("siIPAddress");
                int portNumber = rs.getInt("siPortNumber");
                // Set only when the DTO was already cached, so a newly created entry never
                // triggers session handling.
                boolean checkSessionChange = false;
                int prevNumberOfSession = 0;

                ProviderSmppDTO dto = smppInfoDTOByID.get(smppInfoID);

                // A negative ID that is not itself a key points at the row's positive ID. For
                // example, row -42 removes the DTO cached under 42 along with its system ID and
                // profile ID entries.
                if (dto == null) {
                    if (isDeleted) {
                        dto = smppInfoDTOByID.remove(-smppInfoID);
                        if (dto != null) {
                            smppDTOBySystemID.remove(dto.getSystemID());
                            smppInfoDTOByProfileID.remove(dto.getProfileID());
                        }
                        continue;
                    }
                    dto = createNewDTOAndStore(smppInfoID, systemID, profileID);
                } else {
                    // Here the negative ID is itself a cached key, so that entry is removed
                    // instead.
                    if (isDeleted) {
                        dto = smppInfoDTOByID.remove(smppInfoID);
                        if (dto != null) {
                            smppDTOBySystemID.remove(dto.getSystemID());
                            smppInfoDTOByProfileID.remove(dto.getProfileID());
                        }
                        continue;
                    }

                    // On a new system ID the listener is called with the old ID and true, and the
                    // system ID map is re-keyed to the same DTO.
                    if (!systemID.equals(dto.getSystemID())) {
                        listener.onDataChanged(dto.getSystemID(), true);
                        smppDTOBySystemID.remove(dto.getSystemID());
                        smppDTOBySystemID.put(systemID, dto);
                    }
                    // A changed password, IP or port calls the listener with false.
                    // dto.getSystemID() still returns the old ID here, because setSystemID runs
                    // later.
                    if (!dto.getPassword().equals(systemPass)
                            || !dto.getIpAddress().equals(ipAddress)
                            || dto.getPortNumber() != portNumber) {
                        listener.onDataChanged(dto.getSystemID(), false);
                    }

                    // A changed profile ID moves the entry to its new key.
                    smppInfoDTOByProfileID.remove(dto.getProfileID(), dto);
                    smppInfoDTOByProfileID.put(profileID, dto);

                    // The old count must be captured before setNumberOfSession overwrites it. For
                    // example, 2 cached and 5 read makes checkSessionChange true.
                    prevNumberOfSession = dto.getNumberOfSession();
                    checkSessionChange = prevNumberOfSession != numberOfSession;
                }

                // New and cached DTOs alike get every column copied in place, which keeps the one
                // object shared by the three maps current.
                dto.setSmppInfoID(smppInfoID);

                dto.setProfileID(profileID);
                dto.setSystemID(systemID);
                dto.setPassword(systemPass);
                dto.setTps(rs.getInt(col++));
                dto.setNumberOfSession(rs.getInt(col++));
                dto.setBindMode(rs.getInt(col++));
                dto.setIpAddress(rs.getString(col++));
                dto.setPortNumber(rs.getInt(col++));
                dto.setOriginatorTON(rs.getInt(col++));
                dto.setOriginatorNPI(rs.getInt(col++));
                dto.setDestinationTON(rs.getInt(col++));
                dto.setDestinationNPI(rs.getInt(col++));
                dto.setSystemType(rs.getString(col++));
                dto.setMessageIDType(rs.getInt(col++));
                dto.setEnableSSLSocket(rs.getBoolean(col++));
                dto.setOptionalParamSupported(rs.getBoolean(col++));
                dto.setEnquireLinkInterval(rs.getInt("siEnquireLinkInterval") * GlobalConstants.MILLIS_IN_SEC);
                dto.setReadTimeout(rs.getInt("siSoReadTimeout") * GlobalConstants.MILLIS_IN_SEC);

                if (dto.getIpAddress().equals("0.0.0.0")) {
                    dto.setAutoTerBind(true);
                    logger.debug("Found Simbox setting for profile: {}", profileID);
                } else {
                    dto.setAutoTerBind(false);
                }

                // Only incremental reloads check profile status. If ConnectionProfileRepository
                // reports the profile as inactive, this DTO's system ID goes to
                // sessionChangeListener.
                if (!reloadAll) {
                    handleInActiveProfile(dto);
                }
                if (checkSessionChange) {
                    handleSessionChange(dto, prevNumberOfSession, numberOfSession, profileID, systemID);
                }
            }
        } catch (Exception ee) {
            logger.error("Exception at loading SMS provider Repository:", ee);
        } finally {
            DBUtil.closeAllDbResources(con, ps, rs, stmt);
        }

    }

    /**
     * Stores the still-empty DTO under all three keys; reload fills its fields afterwards.
     */
    private ProviderSmppDTO createNewDTOAndStore(long smppInfoID, String systemID, long profileID) {
        ProviderSmppDTO dto = new ProviderSmppDTO();
        smppInfoDTOByID.put(smppInfoID, dto);
        smppDTOBySystemID.put(systemID, dto);
        smppInfoDTOByProfileID.put(profileID, dto);
        return dto;
    }

    private void handleInActiveProfile(ProviderSmppDTO dto) {
        ConnectionProfileDTO profileDTO = ConnectionProfileRepository.getInstance().getConnectionProfileDTOUsingConnectionID(dto.getProfileID());
        if (profileDTO != null && !profileDTO.isStatusActive()) {
            sessionChangeListener.onDataChanged(dto.getSystemID());
        }
    }

    /**
     * Acts only on an increase for a profile of direction type TER, making one
     * createNewSessionListener call per added session. For example, going from 2 to 5 sessions
     * makes three calls with the profile ID. A decrease on an ORG profile is only logged, and
     * other cases do nothing. Errors are logged here so they do not end the reload.
     */
    private void handleSessionChange(ProviderSmppDTO dto, int prevNumberOfSession, int numberOfSession, long profileID, String systemID) {
        try {
            if (prevNumberOfSession != numberOfSession) {
                ConnectionProfileDTO profileDTO = ConnectionProfileRepository.getInstance().getConnectionProfileDTOUsingConnectionID(dto.getProfileID());

                if (prevNumberOfSession < numberOfSession) {
                    int newSessionCount = numberOfSession - prevNumberOfSession;
                    if (profileDTO != null && profileDTO.getProfileDirectionType() == ConnectionProfileDTO.DIRECTION_TYPE_TER) {
                        for (int i = 0; i < newSessionCount; i++) {
                            createNewSessionListener.onDataChanged(profileID);
                        }
                    }

                }

                if (numberOfSession < prevNumberOfSession && profileDTO != null && profileDTO.getProfileDirectionType() == ConnectionProfileDTO.DIRECTION_TYPE_ORG) {
                    logger.debug("number of session is reduced in org, doing nothing systemid:{} profile:{} currentSessionCount:{}"
                            , systemID, profileID, numberOfSession);
                }
            }
        } catch (Exception ex) {
            logger.error("", ex);
        }
    }


    /**
     * The getters are synchronized with reload, so they wait for a running reload to finish. They
     * return null when no DTO has that key.
     */
    public synchronized ProviderSmppDTO getProviderSmppDTOUsingProviderId(long smppInfoID) {
        return smppInfoDTOByID.get(smppInfoID);
    }

    public synchronized ProviderSmppDTO getSMPPDTOByProfileID(long profileID) {
        return smppInfoDTOByProfileID.get(profileID);
    }

    public synchronized ProviderSmppDTO getProviderDTOUsingSystem(String systemId) {
        return smppDTOBySystemID.get(systemId);
    }

    /**
     * Returns the live ID map itself, without synchronization, so callers see later reload
     * changes.
     */
    public HashMap<Long, ProviderSmppDTO> getListOfSmppInfoMap() {
        return smppInfoDTOByID;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * Each setter replaces the single listener of its kind, and reload reads the current one at
     * call time.
     */
    public void setListener(ProviderSmppRepositoryListeners.DataChangeListener listener) {
        this.listener = listener;
    }

    public void setSessionChangeListener(ProviderSmppRepositoryListeners.DataSessionChangeListener sessionChangeListener) {
        this.sessionChangeListener = sessionChangeListener;
    }

    public void setCreateNewSessionListener(ProviderSmppRepositoryListeners.CreateNewSessionListener createNewSessionListener) {
        this.createNewSessionListener = createNewSessionListener;
    }

}
