/*
 * Caches connection profiles by ID, plus an index from each restricted IP to its profile ID,
 * loaded from smsProviderConnectionProfile either in full or for rows changed since
 * RepositoryManager.lastModifyTime. A profile seen for the first time is created, and its IPs are
 * indexed when restriction is on. For a cached profile, handleIPRestriction and
 * handleProfileTypeSpecifics compare the new row against the cached values before the setters
 * overwrite them, so that order must be kept. For type 1 profiles with an SMPP configuration in
 * ProviderSmppRepository, changes are reported through the two listeners, which must be set before
 * a reload meets such a change. reload and the lookups share the instance lock.
 */
package provider;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class ConnectionProfileRepository implements Repository {

    static Logger logger = LoggerFactory.getLogger(ConnectionProfileRepository.class);

    /**
     * volatile so the unlocked check in getInstance sees a fully built instance.
     * createConnectionRepo checks again under the lock.
     */
    static volatile ConnectionProfileRepository instance = null;

    String tableName = "smsProviderConnectionProfile";

    HashMap<Long, ConnectionProfileDTO> cnProfileDTOBycpID = null;
    /**
     * Each IP maps to one profile. A later profile listing the same IP overwrites the entry, and
     * unindexing a profile removes the key whatever profile it points to.
     */
    Map<String, Long> profileIDByIP = null;

    private ConnectionProfileRepoListeners.IpChangeListener ipChangeListener;

    private ConnectionProfileRepoListeners.IpWithProfileChangeListener ipWithProfileChangeListener;

    private ConnectionProfileRepository() {
        profileIDByIP = new HashMap<>();
        cnProfileDTOBycpID = new HashMap<>();
        RepositoryManager.getInstance().addRepository(this);
    }

    public static ConnectionProfileRepository getInstance() {
        if (instance == null) {
            createConnectionRepo();
        }
        return instance;
    }

    private static synchronized void createConnectionRepo() {
        if (instance == null) {
            instance = new ConnectionProfileRepository();
        }
    }

    public synchronized void reload(boolean reloadAll) {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Statement stmt = null;

        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();

            // The query selects no modification time, queue size, push flag or push time, so
            // reload leaves those DTO fields at their defaults.
            String sql = "select cpID, cpProviderID,cpProfileName, cpTrafficType, cpMaskingRatePlanID, cpNonMaskingRatePlanID, cpEnableIPRestriction, cpRestrictedIPs,cpProfileType,cpProfileStatus, cpMessageSendingType, cpProfileDirectionType from " + tableName;
            if (reloadAll) {
                sql += " where cpID>0";
            } else {
                sql += " where cpLastModificationTime>=" + RepositoryManager.lastModifyTime;
            }

            rs = stmt.executeQuery(sql);
            while (rs.next()) {

                //Getting all data to check with DTO

                long connectionProfileID = rs.getLong("cpID");
                // A negative ID marks a deleted row. Its positive value is the cached key.
                boolean isDeleted = (connectionProfileID < 0);

                boolean ipRestriction = rs.getBoolean("cpEnableIPRestriction");
                String ips = rs.getString("cpRestrictedIPs");
                int profileType = rs.getInt("cpProfileType");

                // A deleted row's negative ID is never a key, so deleted rows always reach the
                // null branch.
                ConnectionProfileDTO dto = cnProfileDTOBycpID.get(connectionProfileID);

                // if there is no DTO available in DTOs list then add DTO to the list

                if (dto == null) {
                    // For example, row -7 drops profile 7 and removes its IPs from the index.
                    if (isDeleted) {
                        dto = cnProfileDTOBycpID.remove(-connectionProfileID);
                        if (dto != null) {
                            removeOldIpsFromProfile(dto);
                        }
                        continue;
                    }
                    dto = new ConnectionProfileDTO();
                    cnProfileDTOBycpID.put(connectionProfileID, dto);
                    // With restriction off, a new profile keeps a null text and a null list.
                    if (ipRestriction && ips != null && !ips.isEmpty()) addIPsToProfile(connectionProfileID, ips, dto);
                } else {
                    // These calls run before the setters below because they read the cached
                    // restriction flag, IP text and active status.
                    handleIPRestriction(connectionProfileID, ips, ipRestriction, dto, profileType);
                    handleProfileTypeSpecifics(rs, dto, connectionProfileID, profileType);
                }

                dto.setConnectionProfileID(connectionProfileID);
                dto.setProviderID(rs.getLong("cpProviderID"));
                dto.setProfileName(rs.getString("cpProfileName"));
                dto.setTraficType(rs.getInt("cpTrafficType"));
                dto.setMaskingRatePlanID(rs.getLong("cpMaskingRatePlanID"));
                dto.setNonMaskingRatePlanID(rs.getLong("cpNonMaskingRatePlanID"));
                dto.setEnableIPRestriction(rs.getBoolean("cpEnableIPRestriction"));
                dto.setProfileType(rs.getInt("cpProfileType"));
                dto.setStatusActive(rs.getBoolean("cpProfileStatus"));
                dto.setMessageSendingType(rs.getInt("cpMessageSendingType"));
                dto.setProfileDirectionType(rs.getInt("cpProfileDirectionType"));
            }
        } catch (Exception ee) {
            logger.error("Exception at loading connection profile Repository:", ee);
        } finally {
            DBUtil.closeAllDbResources(con, ps, rs, stmt);
        }
    }

    /**
     * Turning restriction off drops the profile's IPs from the index. For type 1, changed IP text
     * (ignoring case) or restriction turned back on re-indexes the IPs and notifies
     * ipWithProfileChangeListener when an SMPP configuration exists. That listener must already be
     * set.
     */
    private void handleIPRestriction(long connectionProfileID, String ips, boolean ipRestriction, ConnectionProfileDTO dto, int profileType) {

        boolean wasRestricted = dto.isEnableIPRestriction();
        // The old flag is read first because it is overwritten on the next line.
        if (!ipRestriction && wasRestricted) removeOldIpsFromProfile(dto);
        dto.setEnableIPRestriction(ipRestriction);
        if (profileType == 1) {
            // Reindexes when restriction is newly on or the text changed. For example, "a,b"
            // becoming "a,c" unindexes a and b and then indexes a and c.
            if (ipRestriction && ips != null && (!wasRestricted || !ips.equalsIgnoreCase(dto.getRestrictedIps()))) {
                // Old IPs are removed first so that addresses dropped from the text leave the
                // index.
                removeOldIpsFromProfile(dto);
                addIPsToProfile(connectionProfileID, ips, dto);

                ProviderSmppDTO smppDTO = ProviderSmppRepository.getInstance().getSMPPDTOByProfileID(connectionProfileID);
                if (smppDTO != null) {
                    ipWithProfileChangeListener.onDataChanged(smppDTO.getSystemID(), dto);
                }
            }
            // Refreshes the text and the list whenever restriction is on, even when nothing was
            // reindexed.
            if (ipRestriction) dto.setRestrictedIPList(ips);
        } else if (profileType == 2) {
            // Type 2 drops its earlier IPs from the index and indexes the row's. Any exception here
            // is logged and does not end the reload.
            try {
                // Clears the parsed list in place. The index entries were already removed above,
                // and the cached text is left as it was.
                if (!ipRestriction && dto.getRestrictedIps() != null) dto.getRestrictedIPList().clear();
                // Unlike type 1, this reindexes on every row that has restriction on, even when
                // the text is unchanged.
                if (ipRestriction && ips != null && !ips.isEmpty()) {
                    removeOldIpsFromProfile(dto);
                    addIPsToProfile(connectionProfileID, ips, dto);
                }
            } catch (Exception ex) {
                logger.error("error while adding ip allowlist");
            }
        }
    }

    /**
     * Only type 1 acts here. When a cached active profile turns inactive and has an SMPP
     * configuration, ipChangeListener is notified, and that listener must already be set. Turning
     * active again sends nothing, and other types get their status from the setter in reload.
     */
    private void handleProfileTypeSpecifics(ResultSet rs, ConnectionProfileDTO dto, long connectionProfileID, int profileType) throws Exception {
        if (profileType == 1) {
            boolean activeStatus = rs.getBoolean("cpProfileStatus");
            if (!activeStatus && dto.isStatusActive()) {
                ProviderSmppDTO smppDTO = ProviderSmppRepository.getInstance().getSMPPDTOByProfileID(connectionProfileID);
                if (smppDTO != null) ipChangeListener.onDataChanged(smppDTO.getSystemID());
            }
            dto.setStatusActive(activeStatus);
        }
    }

    /**
     * Parses the text into the profile's list, then maps every entry to this profile, overwriting
     * any earlier owner.
     */
    private void addIPsToProfile(long connectionProfileID, String ips, ConnectionProfileDTO dto) {
        dto.setRestrictedIPList(ips);
        for (int i = 0; i < dto.getRestrictedIPList().size(); ++i) {
            profileIDByIP.put(dto.getRestrictedIPList().get(i), connectionProfileID);
        }
    }

    /**
     * Removes the entries of the last parsed list from the index, and does nothing when the cached
     * text is null or empty. The profile's own text and list are not changed.
     */
    private void removeOldIpsFromProfile(ConnectionProfileDTO dto) {
        if (dto.getRestrictedIps() != null && !dto.getRestrictedIps().isEmpty()) {
            for (int i = 0; i < dto.getRestrictedIPList().size(); ++i) {
                profileIDByIP.remove(dto.getRestrictedIPList().get(i));
            }
        }
    }


    public synchronized ConnectionProfileDTO getConnectionProfileDTOUsingConnectionID(long cpID) {
        return cnProfileDTOBycpID.get(cpID);
    }

    /**
     * Matches the exact trimmed string that was indexed, and returns -1 when the IP belongs to no
     * profile.
     */
    public synchronized long getProfileIDByIP(String ip) {
        Long profileID = profileIDByIP.get(ip);
        if (profileID == null) return -1;
        return profileID;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    /**
     * Must be set before a reload in which a type 1 profile goes inactive, because that
     * notification calls this listener.
     */
    public void setIpChangeListener(ConnectionProfileRepoListeners.IpChangeListener ipChangeListener) {
        this.ipChangeListener = ipChangeListener;
    }

    public void setIpWithProfileChangeListener(ConnectionProfileRepoListeners.IpWithProfileChangeListener ipWithProfileChangeListener) {
        this.ipWithProfileChangeListener = ipWithProfileChangeListener;
    }

}
