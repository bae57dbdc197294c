/*
 * A lazily created singleton that caches rows of vbSMSRouteSettings in two indexes. One index maps
 * route ID to route; the other maps an "account;orgProfile;destination" key to that key's routes
 * in ascending priority. reload applies inserts, updates and deletions to both indexes. Lookups
 * return only routes whose status, terminating provider and connection profile are all active.
 * When a route appears during an incremental reload, or turns from inactive to active,
 * checkIfBindable may call the ProfileStatusListener. That listener must be set beforehand,
 * because it is called without a null check. Every method that touches the indexes synchronizes on
 * the instance.
 */
package route;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import provider.ConnectionProfileDTO;
import provider.ConnectionProfileRepository;
import provider.ProviderDTO;
import provider.ProviderRepository;
import provider.ProviderSmppDTO;
import provider.ProviderSmppRepository;

import util.DBUtil;

public class RouteRepository implements Repository { 
    static Logger logger = LoggerFactory.getLogger(RouteRepository.class);
	
	String tableName = "vbSMSRouteSettings";
    /**
     * Read without a lock in getInstance, so volatile makes a newly built instance visible to
     * other threads.
     */
    static volatile RouteRepository instance = null;

    /**
     * The primary index: every route not yet deleted, keyed by its positive route ID.
     */
    HashMap<Long, RouteDTO> routeDTOByID = null;
    /**
     * Key is accountID;orgProfileID;destinationID, and each list is kept sorted by ascending
     * priority. A key with no routes is removed rather than left holding an empty list.
     */
    HashMap<String,ArrayList<RouteDTO>> routeListByDestAndClientID;

    private RouteRepositoryListeners.ProfileStatusListener profileStatusListener;

    private RouteRepository(){
        routeListByDestAndClientID = new HashMap<>();
        routeDTOByID = new HashMap<>();
        // Registers the repository with RepositoryManager.
        RepositoryManager.getInstance().addRepository(this);

    }

    public static RouteRepository getInstance(){
        if (instance == null){
            // The check here runs without a lock; createSMSRouteRepository checks again under the
            // class lock, so two racing callers still create only one instance.
            createSMSRouteRepository();
        }
        return instance;
    }

    private static synchronized void createSMSRouteRepository(){
        if (instance == null){
            instance = new RouteRepository();
        }
    }

    /**
     * When reloadAll is true, every row with a positive ID is read; otherwise only rows modified
     * since RepositoryManager.lastModifyTime are read. Any exception ends the pass and is logged,
     * and rows already applied stay applied.
     */
    public synchronized void reload(boolean reloadAll){

        String sql = "select srsSMSRouteID, srsAccountID,srsOrgProfileID, srsSmsCountryID, srsPriority, srsProviderID, srsStatus, srsSenderID, srsSenderIDType, srsTerPrefix, srsStripPrefix, srsRouteType, srsLLR, srsServiceType, srsTrafficPercentage, srsLLRPercentage, srsStopRetry , srsTimeSlot,srsTimeSlotType, srsTerProfileID from  vbSMSRouteSettings";

        // A full load skips negative (deleted) IDs, while an incremental load includes them so
        // that deletions are applied. lastModifyTime is appended directly into the SQL text.
        if(reloadAll)
            sql += " where srsSMSRouteID>0";
        else
            sql += " where srsLastModificationTime>=" + RepositoryManager.lastModifyTime;

        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        try{
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()){
                long routeID = rs.getLong("srsSMSRouteID");
                long accountID = rs.getLong("srsAccountID");
                long orgProfileID = rs.getLong("srsOrgProfileID");
                long terProfileID = rs.getLong("srsTerProfileID");
                long destID = rs.getLong("srsSmsCountryID");

                int priority = rs.getInt("srsPriority");
                boolean newRoute = false;
                boolean previousStatus = true;

                // a negative ID marks a deleted route
                if (routeID < 0){
                    // The absolute ID is used, so a row with ID -42 removes route 42 from both
                    // indexes.
                    RouteDTO routeDTO = routeDTOByID.remove(-routeID);
                    if (routeDTO != null)
                        removeFromList(routeDTO);
                    continue;
                }

                RouteDTO routeDTO = routeDTOByID.get(routeID);
                if (routeDTO==null) { 
                    newRoute = true;
                    routeDTO = new RouteDTO();
                    routeDTOByID.put(routeID, routeDTO);
                    // The DTO is indexed before its fields are set. addOrUpdateRouteList takes the
                    // key values as arguments and sets priority itself.
                    addOrUpdateRouteList(accountID, orgProfileID, destID, routeDTO, priority);

                } else {
                    // previousStatus stays true for new routes, so only the newRoute clause below
                    // can start a bind check for them.
                    previousStatus = routeDTO.status; 
                    if (routeDTO.orgProviderID != accountID || routeDTO.orgProfileID!=orgProfileID
                            ||routeDTO.smsCountryID != destID || routeDTO.priority != priority) {
                        // The route must be removed before its fields are overwritten below,
                        // because removeFromList rebuilds the old key from those fields.
                        removeFromList(routeDTO);
                        addOrUpdateRouteList(accountID, orgProfileID, destID, routeDTO, priority);
                    }
                }

                routeDTO.smsRouteID = routeID;
                routeDTO.smsCountryID = destID;
                routeDTO.orgProviderID = accountID;
                routeDTO.orgProfileID = orgProfileID;
                routeDTO.terProviderID = rs.getLong("srsProviderID");
                routeDTO.status = rs.getBoolean("srsStatus");
                routeDTO.senderIDType = rs.getInt("srsSenderIDType");
                routeDTO.terProfileID = terProfileID;
                // The sender IDs are parsed only after senderIDType is set, since handleSenderID
                // branches on it.
                String senderIdList = rs.getString("srsSenderID");

                routeDTO.slotType = rs.getInt("srsTimeSlotType");
                String slotListString = rs.getString("srsTimeSlot");

                String terprefix = rs.getString("srsTerPrefix");
                // SQL NULL, the literal text "null" and blank text all mean no prefix.
                if(terprefix==null || terprefix.equals("null") || terprefix.trim().isEmpty())
                    routeDTO.terPrefix=null ;
                else
                    routeDTO.terPrefix=terprefix;

                routeDTO.stripPrefix = rs.getInt("srsStripPrefix");
                routeDTO.serviceType = rs.getInt("srsServiceType");
                routeDTO.routeType = rs.getInt("srsRouteType");

                routeDTO.llrEnabled = rs.getBoolean("srsLLR");
                routeDTO.llrPercent = rs.getInt("srsLLRPercentage");
                routeDTO.trafficPercentage = rs.getInt("srsTrafficPercentage");
                routeDTO.stopRetry = rs.getBoolean("srsStopRetry");

                handleSenderID(senderIdList, routeDTO);
                handleTimeSlot(slotListString, routeDTO);


                // There are two triggers: a route first seen during an incremental load, or a
                // status change from false to true (for example, disabled then enabled). A full
                // load never triggers a check for new routes.
                if ((newRoute && !reloadAll) || (!previousStatus && routeDTO.status)){
                    checkIfBindable(routeDTO);
                }
            }

        }catch(Exception ee){
            logger.error("Exception at loading SMS Route Repository:",ee);
        }
        finally{
            DBUtil.closeAllDbResources(con, null, rs, stmt);
        }

    }

    /**
     * Splits the text on commas into slots, then each slot on spaces into tokens, skipping blank
     * slots. For example, "a b,c d" becomes [[a,b],[c,d]]. The slots are then sorted with
     * String.compareTo on the first token.
     */
    private void handleTimeSlot(String slotListString, RouteDTO routeDTO) {
        List<List<String>> slotData = new ArrayList<>();
        if (StringUtil.isNotBlank(slotListString)){
            for (String slotString : slotListString.split(",")) {
                if (StringUtil.isNotBlank(slotString)){
                    slotData.add(Arrays.asList(slotString.split(" ")));
                }
            }
        }

        routeDTO.slotList = slotData;
        // Copied into a local so the anonymous comparator can capture it. slotType has already
        // been set by reload before this call.
        int routeSlotType = routeDTO.slotType;

        Collections.sort(routeDTO.slotList, new Comparator<List<String>>() {
            @Override
            public int compare(List<String> a, List<String> b) {
                int out = a.get(0).compareTo(b.get(0));
                // For SLOT_TYPE_SPECIFIC, ties on the first token are broken by the second token;
                // for other types, tied slots keep their order.
                if(out==0 && routeSlotType == RouteDTO.SLOT_TYPE_SPECIFIC) {
                    out = a.get(1).compareTo(b.get(1));
                }
                return out;
            }
        });
    }

    private void handleSenderID(String senderIdList, RouteDTO routeDTO) throws SQLException {

        // A fixed sender ID type replaces the list with the comma-separated values. Any other type
        // empties the existing list in place.
        if (routeDTO.senderIDType == RouteDTO.SENDERID_TYPE_FIXED){
            routeDTO.senderIdList = Arrays.stream(senderIdList.split(",")).collect(Collectors.toCollection(ArrayList::new));
        } else {
            routeDTO.senderIdList.clear();
        }
    }

    private void addOrUpdateRouteList(long accountID, long orgProfileID, long destID, RouteDTO routeDTO, int priority){
        String key = accountID + ";" + orgProfileID + ";" + destID;
        ArrayList<RouteDTO> list = routeListByDestAndClientID.computeIfAbsent(key, k -> new ArrayList<>());
        // Priority must be set before the insert, because addSortedasPriority compares
        // routeDTO.priority.
        routeDTO.priority = priority;
        addSortedasPriority(list, routeDTO);
    }

    private void removeFromList(RouteDTO routeDTO){
        String key = routeDTO.orgProviderID+";"+routeDTO.orgProfileID+";"+routeDTO.smsCountryID;
        ArrayList<RouteDTO> list = routeListByDestAndClientID.get(key);
        if (list != null){
            // RouteDTO does not override equals, so this removes this exact object.
            list.remove(routeDTO);
            if (list.isEmpty()){
                routeListByDestAndClientID.remove(key);
            }
        }
    }

    private void checkIfBindable(RouteDTO routeDTO){

        // The SMPP settings are looked up before the checks and are passed to the listener
        // unchanged.
        ProviderSmppDTO dto = ProviderSmppRepository.getInstance().getSMPPDTOByProfileID(routeDTO.terProfileID);

        // Notification happens only for an active route whose serviceType equals 1 and whose
        // terminating connection profile exists and is active.
        if (routeDTO.status && routeDTO.serviceType == 1){

            ConnectionProfileDTO profileDTO = ConnectionProfileRepository.getInstance().getConnectionProfileDTOUsingConnectionID(routeDTO.terProfileID);
            long terProfileID = routeDTO.terProfileID;

            if (profileDTO!= null && profileDTO.isStatusActive()){
                // bind with the terminating profile
                profileStatusListener.onDataChanged(terProfileID, dto);
            }
        }
    }

    /**
     * Logs each key of the grouped index with its route IDs in list (priority) order, at debug
     * level.
     */
    private void printAll(){
        logger.debug("-------------------------");
        logger.debug("routeMap(org->country, not org->ter) map{orgID;smsCountryID : list{routeDTO}}");
        logger.debug("orgID;smsCountryID --- routeID");
        for (String key : routeListByDestAndClientID.keySet()){
            StringBuilder list= new StringBuilder();
            for (RouteDTO dto : routeListByDestAndClientID.get(key)){
                list.append(" ").append(dto.smsRouteID);
            }
            logger.debug("{} --- {}", key, list.toString());
        }

        logger.debug("-------------------------");
    }

    /**
     * Inserts before the first entry whose priority is greater than or equal to the new one, so a
     * new route goes ahead of existing equal-priority routes. For example, priorities [1,3,5] plus
     * a new 3 gives [1,3(new),3,5].
     */
    private void addSortedasPriority(ArrayList<RouteDTO> list, RouteDTO routeDTO){
        for (int i = 0; i < list.size(); i++){
            RouteDTO dto = list.get(i);
            if (routeDTO.priority <= dto.priority){
                list.add(i, routeDTO);
                return;
            }
        }
        list.add(routeDTO);
    }

    /**
     * Returns a new list with the valid routes in priority order. It returns null, never an empty
     * list, when the key is unknown or no route passes isValidRoute.
     */
    public synchronized List<RouteDTO> getRouteListByDestAndAccountID(long accountID, long profileID, long smsDestinationID){
        String key = accountID+";"+profileID+";"+smsDestinationID;
        ArrayList<RouteDTO> routeDTOS = routeListByDestAndClientID.get(key);

        if (routeDTOS == null)
            return null;

        ArrayList<RouteDTO> routeList = new ArrayList<RouteDTO>();

        for (RouteDTO routeDTO : routeDTOS){
            if (isValidRoute(routeDTO)){
                routeList.add(routeDTO);
            }
        }
        return (routeList.isEmpty())?null:routeList;
    }

    /**
     * Checks, in order, that the route status is true, that its terminating provider exists and is
     * active, and that its terminating connection profile exists and is active.
     */
    private boolean isValidRoute(RouteDTO routeDTO){

        if (!routeDTO.status)
            return false;
        ProviderDTO terProviderDTO = ProviderRepository.getInstance().getSMSProviderDTOByID(routeDTO.terProviderID);

        if (terProviderDTO == null || !terProviderDTO.isActive()){
                logger.debug("ter ProviderDTO not found for routeID:{}", routeDTO.smsRouteID);
                return false;
        }
        ConnectionProfileDTO profileDTO = ConnectionProfileRepository.getInstance().getConnectionProfileDTOUsingConnectionID(routeDTO.terProfileID);
        if (profileDTO != null && profileDTO.isStatusActive()){
            return true;
        } else {
            logger.debug("profile not available for routeid:{} id:{}", routeDTO.smsRouteID, routeDTO.terProfileID);
            return false;
        }
    }
    public synchronized ArrayList<RouteDTO> getSMSRouteList(){
        // The list is a snapshot, but the RouteDTO objects in it are the cached ones and stay
        // shared.
        return new ArrayList<RouteDTO>(routeDTOByID.values());
    }
    public synchronized RouteDTO getRouteByID(long routeID){
        return routeDTOByID.get(routeID);
    }



    public String getTableName(){
		return tableName;
	}

    /**
     * This must run before any reload that can reach checkIfBindable's notify call.
     */
    public void setProfileStatusListener(RouteRepositoryListeners.ProfileStatusListener profileStatusListener) {
        this.profileStatusListener = profileStatusListener;
    }



}
