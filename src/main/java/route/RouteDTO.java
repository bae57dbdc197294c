/*
 * Holds one route's settings as public mutable fields, which RouteRepository.reload fills from a
 * database row. It also keeps a per-route set of mask IDs, reloaded from MaskRepository when older
 * than 30 seconds. Both mask methods synchronize on the route so a refresh and a read never
 * overlap.
 */
package route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mask.MaskRepository;

public class RouteDTO {



    public static final int ROUTE_TYPE_PRIORITY = 0;
    public static final int ROUTE_TYPE_LCR = 1;
    public static final int ROUTE_TYPE_PERCENTAGE = 2;

    public static final int SENDERID_TYPE_APPROVED = 1;
    public static final int SENDERID_TYPE_FIXED = 2;
    public static final int SENDERID_TYPE_TRANSPARENT = 3;
    
    public static int SLOT_TYPE_SPECIFIC = 1;
    public static int SLOT_TYPE_CUSTOM = 2;

    
    public long smsRouteID;
    public long orgProviderID;
    public long orgProfileID;
    public long terProviderID;
    public long smsCountryID;	// also called destination id



    public int priority;
    public int routeType;
    public int serviceType;
    public String terPrefix;
    public  int stripPrefix;
    public  int trafficPercentage;
    public boolean status;
    public boolean llrEnabled;
    public int llrPercent;
    public boolean stopRetry;
    public long terProfileID;
    public int senderIDType;
    public ArrayList<String> senderIdList = new ArrayList<String>();

    /**
     * Only the map keys are used for lookups. It is filled by MaskRepository.loadMask and read
     * only under the route's lock.
     */
    private final HashMap<Long, Long> maskIDMap = new HashMap<>();

    long lastMaskLoadTime = 0;
    public int slotType;
    public List<List<String>> slotList = new ArrayList<List<String>>();
    public int processedCount = 0;
    public long lastSMSTime = -1;

    @Override
    public String toString(){
        return "smsRouteID="+smsRouteID;
    }

    public synchronized boolean containsMask(long maskID){
        // lastMaskLoadTime starts at 0, so the first call always loads. After that, a reload
        // happens only when more than 30000 ms have passed; a call 10 s after a load reuses the
        // map as it is.
        if (System.currentTimeMillis() - lastMaskLoadTime > 30000) {
            MaskRepository.getInstance().loadMask(smsRouteID, maskIDMap);
            lastMaskLoadTime = System.currentTimeMillis();
        }
        return maskIDMap.containsKey(maskID);
    }
    public synchronized String getMaskList(){
        return maskIDMap.toString();
    }


}
