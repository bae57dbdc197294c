/*
 * Keeps an in-memory cache of masks, keyed by ID and by exact name, built from vbSMSMask and the
 * assignment table vbSMSMaskAssigned, and answers whether a provider may send under a mask name.
 * getInstance lazily creates the single instance, which registers itself with RepositoryManager.
 * reload(true) reads every row, and reload(false) reads only rows modified since
 * RepositoryManager.lastModifyTime. Mask rows are read before assignment rows because assignments
 * attach only to masks already cached, and a mask whose provider ProviderRepository does not know
 * is skipped. reload and the two lookups share the maps under the instance lock, while loadMask
 * only fills a caller's map.
 */
package mask;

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

import provider.ProviderDTO;
import provider.ProviderRepository;

import util.DBUtil;

public class MaskRepository implements Repository {

    static Logger logger = LoggerFactory.getLogger(MaskRepository.class);

    /**
     * volatile so that the unlocked null check in getInstance sees a fully constructed instance.
     */
    private static volatile MaskRepository instance = null;

    String tableName = "vbSMSMask";

    HashMap<Long, MaskDTO> maskDTOByID = new HashMap<>();
    HashMap<String, MaskDTO> maskDTOByMaskName = new HashMap<>();

    private MaskRepository() {
        RepositoryManager.getInstance().addRepository(this);
    }

    /**
     * The first check avoids taking the class lock once the instance exists, and
     * createSMSMaskRepository checks again under the lock so only one instance is ever built.
     */
    public static MaskRepository getInstance() {
        if (instance == null) {
            createSMSMaskRepository();
        }
        return instance;
    }


    private static synchronized void createSMSMaskRepository() {
        if (instance == null) {
            instance = new MaskRepository();
        }
    }

    public synchronized void reload(boolean reloadAll) {
        String sql = "select " +
                "maskID, " +
                "maskIDType, " +
                "maskName, " +
                "maskProviderID, " +
                "maskLastModificationTime, " +
                "maskProfileID, " +
                "maskIsTwoWayEnable, " +
                "maskPerSMSCost, " +
                "maskIsEnable, " +
                "maskInboxStatus from vbSMSMask where";
        // Neither mode clears the maps. Entries leave the cache only through rows whose ID is
        // negative.
        if (reloadAll) {
            sql += " maskID>0";
        } else {
            // The timestamp is concatenated as a number, and rows stamped exactly at
            // lastModifyTime are read again. Re-applying a row only overwrites the same fields.
            sql += " maskLastModificationTime>=" + RepositoryManager.lastModifyTime;
        }

        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;

        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                long maskID = rs.getLong("maskID");
                long maskProviderID = rs.getLong("maskProviderID");
                int maskIDType = rs.getInt("maskIDType");

                // A negative ID marks a deleted row, and its positive value is the cached key: row
                // -42 drops mask 42 and its name entry.
                boolean isDeleted = maskID < 0;
                if (isDeleted) {
                    MaskDTO maskDTO = maskDTOByID.remove(-maskID);
                    if (maskDTO != null) {
                        maskDTOByMaskName.remove(maskDTO.maskName);
                    }
                    continue;
                }

                // With no known provider the row is skipped entirely. A mask that is already
                // cached keeps its earlier values.
                ProviderDTO smsClientDto = ProviderRepository.getInstance().getSMSProviderDTOByID(maskProviderID);
                if (smsClientDto == null) {
                    logger.debug("invalid entry. mask provider not found. mask id:{}, maskProviderID:{}", maskID, maskProviderID);
                    continue;
                }

                String maskProviderName = smsClientDto.getProviderName();

                // Name and provider ID are set only when the mask is first cached, so later rows
                // for the same ID do not change maskName, maskProviderID or the name map.
                MaskDTO maskDTO = maskDTOByID.get(maskID);
                if (maskDTO == null) {
                    maskDTO = new MaskDTO();
                    maskDTO.maskID = maskID;
                    maskDTO.maskName = rs.getString("maskName");
                    maskDTO.maskProviderID = maskProviderID;
                    maskDTOByID.put(maskID, maskDTO);
                    maskDTOByMaskName.put(maskDTO.maskName, maskDTO);
                }

                // All remaining fields are refreshed from every row that is read.
                maskDTO.maskProviderName = maskProviderName;
                maskDTO.maskIDType = maskIDType;
                maskDTO.maskLastModificationTime = rs.getLong("maskLastModificationTime");
                maskDTO.maskProfileID = rs.getLong("maskProfileID");
                maskDTO.isTwoWayEnable = rs.getBoolean("maskIsTwoWayEnable");
                maskDTO.maskPerSMSCost = rs.getDouble("maskPerSMSCost");
                maskDTO.maskEnable = rs.getBoolean("maskIsEnable");
                maskDTO.isInbox = rs.getBoolean("maskInboxStatus");
            }

            // The first result set is closed before stmt runs the assignment query.
            rs.close();
            sql = "select smaID, smaMaskID, smaProviderID, smaStatus from  vbSMSMaskAssigned";
            if (reloadAll) {
                // A full load takes only active assignments. An incremental load takes every
                // modified row so that deleted or deactivated ones can be removed below.
                sql += " where smaID>0 and smaStatus=1";
            } else {
                sql += " where smaLastModificationTime>=" + RepositoryManager.lastModifyTime;
            }

            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                long assignedMaskID = rs.getLong("smaID");
                long maskID = rs.getLong("smaMaskID");
                long assignedProviderID = rs.getLong("smaProviderID");

                MaskDTO maskDTO = maskDTOByID.get(maskID);
                // Assignments for masks that are not cached, including masks skipped above, are
                // ignored.
                if (maskDTO == null)
                    continue;

                // Removal is by provider ID because the map is keyed by provider, not by the
                // assignment row ID.
                if (assignedMaskID < 0) {
                    maskDTO.assignedProviderIDMap.remove(assignedProviderID);
                    continue;
                }

                boolean assignmentStatus = rs.getBoolean("smaStatus");
                if (!assignmentStatus) {
                    maskDTO.assignedProviderIDMap.remove(assignedProviderID);
                    continue;
                }

                maskDTO.assignedProviderIDMap.put(assignedProviderID, assignedProviderID);
            }

        } catch (Exception ex) {

            // Any failure ends this reload at that row. Changes already applied to the maps stay
            // in place.
            logger.error("Error while getting all destination rate Plan", ex);
        } finally {

            DBUtil.closeAllDbResources(con, null, rs, stmt);
        }
    }

    /**
     * Returns true only when the exact-case name is cached, enabled and of type MASK_ID_TYPE_MASK,
     * and the provider either owns it or appears in its assignment map. For example, an enabled
     * mask of type 2 owned by provider 5 gives false for provider 5.
     */
    public synchronized boolean checkMaskForProvider(long providerID, String maskName) {
        MaskDTO maskDTO = maskDTOByMaskName.get(maskName);

        if (maskDTO != null) {
            if (!maskDTO.maskEnable) {
                return false;
            }
            if (maskDTO.maskProviderID == providerID) {
                if (maskDTO.maskIDType == MaskDTO.MASK_ID_TYPE_MASK) return true;
                else return false;
            } else if (maskDTO.assignedProviderIDMap.containsKey(providerID) && maskDTO.maskIDType == MaskDTO.MASK_ID_TYPE_MASK) {
                return true;
            }
        }

        return false;
    }

    /**
     * A linear scan over the map the caller passes in. If several keys differ only by case, the
     * first in HashMap iteration order wins, and a null maskName matches nothing, so the result is
     * null.
     */
    public static MaskDTO findValueIgnoreCase(HashMap<String, MaskDTO> maskDTOHashMap, String maskName) {
        for (Map.Entry<String, MaskDTO> entry : maskDTOHashMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(maskName)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public synchronized MaskDTO getMaskDTOByMaskName(String maskName) {
        return maskDTOByMaskName.get(maskName);
    }

    /**
     * Fills maskIDSMap with the mask IDs of one route's positive-ID rows, using 1L as a
     * placeholder value. It uses no cached state and takes no lock.
     */
    public void loadMask(long routeID, HashMap<Long, Long> maskIDSMap) {

        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Statement stmt = null;
        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();

            String sql = "Select srmMaskID from vbSMSRouteMask Where srmID>0 and srmRouteID=" + routeID;
            rs = stmt.executeQuery(sql);

            // The map is cleared only after the query succeeds, so a failed connection or query
            // leaves the caller's previous entries untouched.
            maskIDSMap.clear();

            while (rs.next()) {
                maskIDSMap.put(rs.getLong("srmMaskID"), 1L);
            }
            rs.close();
        } catch (Exception ee) {
            logger.error("Error getDTOs()", ee);
        } finally {
            DBUtil.closeAllDbResources(con, ps, rs, stmt);
        }
    }

    @Override
    public String getTableName() {
        return tableName;
    }
}
