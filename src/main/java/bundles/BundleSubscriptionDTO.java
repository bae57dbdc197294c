/*
 * Tracks a provider's subscription to a bundle as a remaining-SMS balance plus a count of messages
 * reserved against it. Synchronized methods keep reserving, releasing and consuming consistent
 * across threads.
 */
package bundles;

import lombok.Data;

@Data
public class BundleSubscriptionDTO {
    private long subscriptionID;
    private long bundleID;
    private long providerID;
    private long subscriptionDate;
    private long expireDate;
    private long lastModificationTime;
    private int totalLeasedSMS = 0;
    private volatile long remainingSMS;

    // reserves messages only if enough unleased ones remain
    synchronized
    public boolean increaseLeaseSMS(int nofOfMessage){
        // For example, with remainingSMS 10 and totalLeasedSMS 7, 3 are available. A request for 4
        // returns false, and a request for 3 succeeds, raising the leased count to 10.
        double availableAmount = remainingSMS - totalLeasedSMS;
        if(availableAmount < nofOfMessage)  return false;
        totalLeasedSMS += nofOfMessage;
        return true;
    }

    synchronized
    public void decreaseLeaseCount(int noOfMessage){
        totalLeasedSMS -= noOfMessage;
    }

    synchronized
    public void increaseRemainingSMS(int noOfMessage){
        remainingSMS += noOfMessage;
    }

    /**
     * Consuming reserved messages lowers both counts together, so the available amount stays the
     * same.
     */
    synchronized
    public void decreaseRemainingAndLeaseSMS(int noOfMessage){
        remainingSMS -= noOfMessage;
        totalLeasedSMS -= noOfMessage;
    }

    synchronized
    public long getRemainingSMS(){
        return remainingSMS;
    }

}
