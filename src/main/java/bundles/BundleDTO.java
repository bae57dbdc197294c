/*
 * Holds one bundle's settings as a mutable record. Lombok's @Data generates the getters and
 * setters that BundleRepository uses to fill it from a smsBundle row.
 */
package bundles;

import lombok.Data;

@Data
public class BundleDTO {

    public static final int BUNDLE_TYPE_TRANSACTIONAL   =   1;
    public static final int BUNDLE_TYPE_PROMOTIONAL     =   2;

    public static final int SENDER_TYPE_MASK        =   1;
    public static final int SENDER_TYPE_NONMASK     =   2;

    private long bundleID;
    private String bundleName;
    private String bundleDescription;
    private int bundleType;
    private int senderIDType;
    public double registrationFree;
    public double cost;
    private long numberOfSMS;
    private int validityPeriod;
    private int numberOfSubscriber;
    private long activationDate;
    private long deactivationDate;
    private boolean status;
    private long lastModificationTime;
}
