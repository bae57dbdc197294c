/*
 * Holds one connection profile's settings: owning provider, rate plan IDs, traffic and direction
 * types, active status, and an IP restriction kept both as the raw comma-separated text and as a
 * parsed list. ConnectionProfileRepository builds these with the no-argument constructor and
 * setters. It compares the raw text to detect IP changes, and it uses the parsed list to maintain
 * its IP-to-profile index. setRestrictedIPList is the only method that sets the text and the list
 * together. setRestrictedIps and the full constructor set them independently of each other.
 */
package provider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionProfileDTO {
    private static final Logger logger = LoggerFactory.getLogger(ConnectionProfileDTO.class);

    /**
     * Traffic type codes for traficType.
     */
    public static final int TRAFFIC_TYPE_MO = 1;
    public static final int TRAFFIC_TYPE_MT = 2;

    /**
     * Direction codes for profileDirectionType. A new profile starts as DIRECTION_TYPE_ORG.
     */
    public static final int DIRECTION_TYPE_ORG = 1;
    public static final int DIRECTION_TYPE_TER = 2;

    private long connectionProfileID;
    /**
     * Stays -1 until a provider is set.
     */
    private long providerID = -1;
    private String profileName;
    private String profileDescription;
    private int traficType;
    private long maskingRatePlanID;
    private long nonMaskingRatePlanID;
    private boolean enableIPRestriction;
    /**
     * Null until setRestrictedIPList or the full constructor assigns a list.
     */
    private List<String> restrictedIPList;
    private boolean statusActive;
    private int profileType;
    private int messageSendingType;
    private int profileDirectionType = DIRECTION_TYPE_ORG;
    private long lastModificationTime;
    /**
     * Raw restriction text as last stored. ConnectionProfileRepository compares it, ignoring case,
     * to spot changed IPs.
     */
    private String restrictedIps = null;

    private long maxAllowedCampaignQueueSize;
    /**
     * Defaults to true when the no-argument constructor is used.
     */
    private boolean pushAutoDlr = true;
    private long timeToPushDlr;

    public String getRestrictedIps() {
        return restrictedIps;
    }

    /**
     * Replaces only the raw text. The parsed list is left as it was.
     */
    public void setRestrictedIps(String restrictedIps) {
        this.restrictedIps = restrictedIps;
    }

    /**
     * Stores the text and always replaces the list with a new one, so earlier references keep the
     * old list. Pieces are split on commas, blank pieces are dropped and the rest are trimmed: "a,
     * ,b " gives [a, b]. Duplicates are kept, and null or blank text gives an empty list.
     */
    public void setRestrictedIPList(String restrictedIPs) {
        this.restrictedIps = restrictedIPs;
        restrictedIPList = new ArrayList<>();
        if (StringUtil.isNotBlank(restrictedIPs)) {
            String ipList[] = restrictedIPs.split(",");
            for (int i = 0; i < ipList.length; ++i) {
                if (StringUtil.isNotBlank(ipList[i])) {
                    String ip = ipList[i].trim();
                    restrictedIPList.add(ip);
                }
            }
        }
    }

    public void setMaxAllowedCampaignQueueSize(long maxAllowedCampaignQueueSize) {
        this.maxAllowedCampaignQueueSize = maxAllowedCampaignQueueSize;
    }

    public long getMaxAllowedCampaignQueueSize() {
        return maxAllowedCampaignQueueSize;
    }

    /**
     * Stores restrictedIPList as given and restrictedIPs as separate text. Neither is derived from
     * the other.
     */
    public ConnectionProfileDTO(long connectionProfileID, long providerID, String profileName,
                                String profileDescription, int traficType, long maskingRatePlanID,
                                long nonMaskingRatePlanID, boolean enableIPRestriction,
                                List<String> restrictedIPList, boolean statusActive, int profileType,
                                int messageSendingType, int profileDirectionType, long lastModificationTime,
                                String restrictedIPs, long maxAllowedCampaignQueueSize, boolean pushAutoDlr, long timeToPushDlr) {
        this.connectionProfileID = connectionProfileID;
        this.providerID = providerID;
        this.profileName = profileName;
        this.profileDescription = profileDescription;
        this.traficType = traficType;
        this.maskingRatePlanID = maskingRatePlanID;
        this.nonMaskingRatePlanID = nonMaskingRatePlanID;
        this.enableIPRestriction = enableIPRestriction;
        this.restrictedIPList = restrictedIPList;
        this.statusActive = statusActive;
        this.profileType = profileType;
        this.messageSendingType = messageSendingType;
        this.profileDirectionType = profileDirectionType;
        this.lastModificationTime = lastModificationTime;
        this.restrictedIps = restrictedIPs;
        this.maxAllowedCampaignQueueSize = maxAllowedCampaignQueueSize;
        this.pushAutoDlr = pushAutoDlr;
        this.timeToPushDlr = timeToPushDlr;
    }

    /**
     * Leaves every field at its declared default.
     */
    public ConnectionProfileDTO() {
    }

    public long getConnectionProfileID() {
        return connectionProfileID;
    }

    public long getProviderID() {
        return providerID;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getProfileDescription() {
        return profileDescription;
    }

    public int getTraficType() {
        return traficType;
    }

    public long getMaskingRatePlanID() {
        return maskingRatePlanID;
    }

    public long getNonMaskingRatePlanID() {
        return nonMaskingRatePlanID;
    }

    public boolean isEnableIPRestriction() {
        return enableIPRestriction;
    }

    /**
     * Returns the live list, which ConnectionProfileRepository clears in place.
     */
    public List<String> getRestrictedIPList() {
        return restrictedIPList;
    }

    public boolean isStatusActive() {
        return statusActive;
    }

    public int getProfileType() {
        return profileType;
    }

    public int getMessageSendingType() {
        return messageSendingType;
    }

    public int getProfileDirectionType() {
        return profileDirectionType;
    }

    public long getLastModificationTime() {
        return lastModificationTime;
    }

    public boolean isPushAutoDlr() {
        return pushAutoDlr;
    }

    public long getTimeToPushDlr() {
        return timeToPushDlr;
    }

    public void setConnectionProfileID(long connectionProfileID) {
        this.connectionProfileID = connectionProfileID;
    }

    public void setProviderID(long providerID) {
        this.providerID = providerID;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public void setProfileDescription(String profileDescription) {
        this.profileDescription = profileDescription;
    }

    public void setTraficType(int traficType) {
        this.traficType = traficType;
    }

    public void setMaskingRatePlanID(long maskingRatePlanID) {
        this.maskingRatePlanID = maskingRatePlanID;
    }

    public void setNonMaskingRatePlanID(long nonMaskingRatePlanID) {
        this.nonMaskingRatePlanID = nonMaskingRatePlanID;
    }

    public void setEnableIPRestriction(boolean enableIPRestriction) {
        this.enableIPRestriction = enableIPRestriction;
    }

    public void setStatusActive(boolean statusActive) {
        this.statusActive = statusActive;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public void setMessageSendingType(int messageSendingType) {
        this.messageSendingType = messageSendingType;
    }

    public void setProfileDirectionType(int profileDirectionType) {
        this.profileDirectionType = profileDirectionType;
    }

    public void setLastModificationTime(long lastModificationTime) {
        this.lastModificationTime = lastModificationTime;
    }

    public void setPushAutoDlr(boolean pushAutoDlr) {
        this.pushAutoDlr = pushAutoDlr;
    }

    public void setTimeToPushDlr(long timeToPushDlr) {
        this.timeToPushDlr = timeToPushDlr;
    }
}
