/*
 * Holds one SMPP provider's bind settings and runtime state, throttles outgoing messages per
 * second and schedules rebind attempts. As a Delayed, it can sit in a java.util.concurrent delay
 * queue: updateNextBindTime sets nextBindTime, which getDelay and compareTo read. setTps derives
 * the pacing sleep and the queue cap from the rate, and Lombok generates the remaining accessors
 * and constructors.
 */
package provider;

import constants.GlobalConstants;
import constants.SMSConstants;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@AllArgsConstructor
@NoArgsConstructor

public class ProviderSmppDTO implements Delayed
{

    public static Logger logger = LoggerFactory.getLogger(ProviderSmppDTO.class);

    public long sleepBetweenSuccessiveMessage = 1L;
    public static int messageCounter = 0;
    private long lastResponseReceivedTime = 0L;
    public long lastMessageSentTime = 0L;
    private boolean responseTimeout = false;
    private boolean autoTerBind = false;


    private long smppInfoID;
    private long profileID;
    private String systemID;
    private String password;
    /**
     * A value of -1 disables throttling in increaseSmsCount; setTps never stores it, so it holds
     * only when the setter is bypassed.
     */
    private int tps = -1;
    private int numberOfSession = 1;
    private int bindMode;
    private String ipAddress;
    private int portNumber;
    private int originatorTON;
    private int originatorNPI;
    private int destinationTON;
    private int destinationNPI;
    private String systemType = "";

    public int messageIDType = 0;
    private boolean isEnableSSLSocket = false;

    public boolean changedNumberOfSessions = false;


    public int sequenceNumber = 1;


    /**
     * Start of the current one-second counting window used by increaseSmsCount.
     */
    public long lastSMSReceiveTime = System.currentTimeMillis();
    private int smsCount = 0;


    private boolean optionalParamSupported = false;
    private String userAdditionalData = null;

    private int enquireLinkInterval = 20000;
    private int readTimeout = 120000;


    private boolean isOnline = false;
    private long nextBindTime;
    /**
     * Current rebind wait in milliseconds; it is doubled on each automatic retry.
     */
    long timeDifferenceFromStart = 60000L;
    public int retryCount = 0;
    public int MAXIMUM_RETRY_COUNT = 5;
    public long lastBindSendingTime = 0;

    private int maxAllowedCampaignQueueSize;


    /**
     * Fixed-window limiter: with tps 2, the first call after the window expires resets the count
     * to 1, the next raises it to 2, and further calls return false until a second has passed.
     */
    public boolean increaseSmsCount()
    {
        if (this.tps == -1)
        {
            return true;
        }

        long currentTime = System.currentTimeMillis();
        if (currentTime - this.lastSMSReceiveTime > GlobalConstants.MILLIS_IN_SEC)
        {
            this.smsCount = 1;
            this.lastSMSReceiveTime = currentTime;
            return true;
        }
        else if (this.smsCount + 1 <= this.tps)
        {
            this.smsCount++;
            return true;
        }
        return false;
    }


    private static final long OFFLINE_TIME_FACTOR = 2;

    /**
     * Manual calls reset the retry count, so the wait becomes 30000 ms; automatic tries then
     * double it, giving 60000, then 120000.
     */
    public synchronized void updateNextBindTime(int updateType)
    {

        lastBindSendingTime = System.currentTimeMillis();

        if (updateType != SMSConstants.UPDATE_TYPE_AUTO_TRY)
        {
            timeDifferenceFromStart = 10000;
            retryCount = 0;
        }
        if(retryCount == 0)
        {
            timeDifferenceFromStart = 30000;
        }

        // Offline retries back off by doubling the wait each time
        if (updateType == SMSConstants.UPDATE_TYPE_AUTO_TRY)
        {
            timeDifferenceFromStart = timeDifferenceFromStart * OFFLINE_TIME_FACTOR;
            retryCount++;
        }

        nextBindTime = System.currentTimeMillis() + timeDifferenceFromStart;

    }



    @Override
    public long getDelay(TimeUnit unit)
    {
        long diff = nextBindTime - System.currentTimeMillis();
        return unit.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Casts its argument, so it only works against other ProviderSmppDTO instances.
     */
    @Override
    public int compareTo(Delayed obj)
    {
        return Long.compare(this.nextBindTime, ((ProviderSmppDTO) obj).nextBindTime);
    }

    public int getTps()
    {
        return tps;
    }

    /**
     * Integer division means a tps above MILLIS_IN_SEC yields a sleep of 0, so the sleep stays at
     * 1; a tps of zero or less is replaced by the rate that a 1 ms sleep allows.
     */
    public void setTps(int tps)
    {
        this.tps = tps;
        this.sleepBetweenSuccessiveMessage = 1;
        if (this.tps <= 0)
        {
            this.tps = (int) (GlobalConstants.MILLIS_IN_SEC / sleepBetweenSuccessiveMessage);
        }
        else
        {
            int sleepTime = (GlobalConstants.MILLIS_IN_SEC / tps);
            if (sleepTime > 1L)
            {
                sleepBetweenSuccessiveMessage = sleepTime;
            }
        }
        // Caps the queue at ten seconds' worth of messages at the derived pacing.
        this.maxAllowedCampaignQueueSize = (int)((GlobalConstants.MILLIS_IN_SEC / sleepBetweenSuccessiveMessage) * 10L);
    }


    /**
     * Deadline for the next inbound data: two enquire-link intervals, by default 40000 ms, after
     * the last response.
     */
    public long getNextDataReceiveTime()
    {
        return (lastResponseReceivedTime + (enquireLinkInterval * 2L));
    }
}
