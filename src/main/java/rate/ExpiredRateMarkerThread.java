/*
 * Marks destination rates as expired in the database from a background thread. Callers queue IDs
 * with addToExpireQueue; run takes one, waits five seconds and drains whatever was queued
 * meanwhile. It then sends all of them in one update that also stamps vbSequencer with the same
 * time, so a later incremental DestRatePlanRepository reload sees the expired status and drops
 * those rates.
 */
package rate;

import com.reve.db.manager.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class ExpiredRateMarkerThread extends Thread {
    static Logger logger = LoggerFactory.getLogger(ExpiredRateMarkerThread.class);
    private static volatile ExpiredRateMarkerThread instance;
    private LinkedBlockingQueue<Long> expireDIDQueue;
    boolean running = false;
    Long destinationRatePlanID = null;

    /**
     * The constructor starts the thread, so every construction, not only the singleton, runs its
     * own loop.
     */
    public ExpiredRateMarkerThread() {
        expireDIDQueue = new LinkedBlockingQueue<>();
        start();
    }

    public static ExpiredRateMarkerThread getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    private static synchronized ExpiredRateMarkerThread createInstance() {
        if (instance == null) {
            instance = new ExpiredRateMarkerThread();
        }
        return instance;
    }

    /**
     * The queue is unbounded, so offer always succeeds and never blocks the caller.
     */
    public synchronized void addToExpireQueue(long destinationRatePlanID) {
        expireDIDQueue.offer(destinationRatePlanID);
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            try {
                destinationRatePlanID = expireDIDQueue.take();
                // wait a little so that ids queued meanwhile go into the same update
                Thread.sleep(5000);
                // Only the count seen at this moment is drained, and IDs arriving later wait for
                // the next round. For example, 7 taken and then 3 and 9 queued gives drpID in
                // (7,3,9).
                String ids = destinationRatePlanID + "";
                int size = expireDIDQueue.size();
                for (int i = 0; i < size; i++) {
                    destinationRatePlanID = expireDIDQueue.take();
                    ids += "," + destinationRatePlanID;
                }
                updateRateStatus(ids);
            } catch (Exception ee) {
                logger.error("Exception at updating rate as expired for destination rate plan id :{}", destinationRatePlanID, ee);
            }

        }
    }

    private void updateRateStatus(String ids) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Statement stmt = null;
        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();
            // Both updates use one timestamp, so the rows' modification time matches the table's
            // time in vbSequencer.
            long currentTime = System.currentTimeMillis();
            String sql = "update vbSMSDestinationRatePlan set drpRateStatus=" + DestRatePlanDTO.RATE_STATUS_EXPIRED + " " +
                    ",drpLastModificationTime=" + currentTime + " where drpID in (" + ids + ")";
            stmt.executeUpdate(sql);
            sql = "update vbSequencer set table_LastModificationTime =" + currentTime + " where table_name ='vbSMSDestinationRatePlan'";
            stmt.executeUpdate(sql);
        } catch (Exception ee) {
            logger.error("Exception at updating rate status to db:", ee);
        } finally {
            DBUtil.closeAllDbResources(con, ps, rs, stmt);
        }
    }
}
