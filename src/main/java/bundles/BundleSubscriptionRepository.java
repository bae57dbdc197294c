/*
 * Keeps an in-memory cache of SMS bundle subscriptions read from the smsBundleSubscription table,
 * indexed two ways: by subscription id, and by provider id to a list kept in ascending expiry
 * order. getInstance builds a single instance, and that instance registers itself with
 * RepositoryManager. reload either reads all live rows or applies the rows changed since
 * RepositoryManager.lastModifyTime. It updates cached DTO objects in place and drops deleted or
 * expired ones from both maps. reload and the two lookup methods are synchronized on the instance,
 * so a lookup waits for a running reload to finish; getBundleListByProvider hands out a copied
 * list, while getBundleSubscriptionDTOUsingID returns the shared cached object.
 */
package bundles;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class BundleSubscriptionRepository implements Repository
{
    Logger logger = LoggerFactory.getLogger(BundleSubscriptionRepository.class);
    static volatile BundleSubscriptionRepository instance = null;
    String tableName  = "smsBundleSubscription";
    /**
     * Holds the same DTO objects as subscriptionIDToBundleSubsMap, grouped by provider; reload
     * re-sorts a provider's list each time it touches a row of that provider.
     */
    HashMap<Long,ArrayList<BundleSubscriptionDTO>> providerToSubscriptionMap = null;
    /**
     * Holds one DTO per cached subscription id; every removal in reload takes the DTO out of this
     * map first and then passes it to removeFromProviderList, so the two lookups change together.
     */
    HashMap<Long,BundleSubscriptionDTO> subscriptionIDToBundleSubsMap = null;

    /**
     * Both maps are built before the instance registers itself with RepositoryManager, so they are
     * non-null by the time the manager holds a reference to this object.
     */
    private BundleSubscriptionRepository()
    {
        providerToSubscriptionMap = new HashMap<Long,ArrayList<BundleSubscriptionDTO>>();
        subscriptionIDToBundleSubsMap = new HashMap<>();
        RepositoryManager.getInstance().addRepository(this);
    }

    /**
     * The unsynchronized null check skips locking once the volatile field is set; the synchronized
     * helper checks again, so two threads racing here still build only one instance.
     */
    public static BundleSubscriptionRepository getInstance()
    {
        if(instance == null)
        {
            createBundleSubscriptionRepository();
        }
        return instance;
    }

    private static synchronized void createBundleSubscriptionRepository()
    {
        if(instance == null)
        {
            instance = new BundleSubscriptionRepository();
        }

    }

    /**
     * With reloadAll true, only rows with positive ids that have not expired are read. Otherwise,
     * every row modified since RepositoryManager.lastModifyTime is read, including expired and
     * negative-id rows.
     */
    public synchronized void reload(boolean reloadAll)
    {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Statement stmt = null;

        try
        {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();

            // Read once, so the SQL filter and the per-row expiry test compare against the same
            // instant.
            long currentTime = System.currentTimeMillis();

            StringBuilder sqlBuilder = new StringBuilder("SELECT bsID, bsBundleID, bsProviderID, bsRemainingSMS, bsSubscribedDate, bsExpireDate FROM ")
                    .append(tableName);

            if(reloadAll)
            {
                // Only expiry dates strictly after now qualify, so a row expiring exactly at
                // currentTime is left out here. In incremental mode, the same row passes the
                // expireDate < currentTime test below and is cached.
                sqlBuilder.append(" WHERE bsID > 0 AND bsExpireDate > ").append(currentTime);
            }
            else
            {
                // The >= comparison also picks up rows stamped exactly at lastModifyTime; such a
                // row updates the same DTO again, and the contains check below keeps it from being
                // listed twice.
                sqlBuilder.append(" WHERE bsLastModificationTime >= ").append(RepositoryManager.lastModifyTime);
            }
            rs = stmt.executeQuery(sqlBuilder.toString());

            while (rs.next())
            {
                long subscriptionID = rs.getLong("bsID");
                long bundleID = rs.getLong("bsBundleID");
                logger.debug("loading bundle subs bundleid{} subscriptionid:{}", bundleID, subscriptionID);
                long providerID = rs.getLong("bsProviderID");
                long expireDate = rs.getLong("bsExpireDate");
                long remainingSMS = rs.getLong("bsRemainingSMS");

                // Looked up before the id checks; for negative or expired rows the result is not
                // used.
                BundleSubscriptionDTO subscriptionDTO = subscriptionIDToBundleSubsMap.get(subscriptionID);
                // A negative id marks a deleted subscription, and the entry keyed by its absolute
                // value is dropped from both lookups. For example, -42 removes subscription 42.
                if(subscriptionID < 0)
                {
                    // Map.remove returns the removed DTO or null when the id was never cached;
                    // removeFromProviderList ignores null.
                    removeFromProviderList(subscriptionIDToBundleSubsMap.remove(-subscriptionID));
                    logger.warn("removed subscription id:{}",subscriptionID);
                    continue;
                }

                // A subscription whose expiry has passed is dropped from both lookups and not
                // cached again.
                if(expireDate < currentTime)
                {
                    removeFromProviderList(subscriptionIDToBundleSubsMap.remove(subscriptionID));
                    continue;
                }

                // Only a newly seen subscription takes bsRemainingSMS from the row. An existing
                // DTO keeps its in-memory count, so a reload does not overwrite it with the stored
                // value.
                if(subscriptionDTO == null)
                {
                    subscriptionDTO = new BundleSubscriptionDTO();
                    subscriptionIDToBundleSubsMap.put(subscriptionID, subscriptionDTO);
                    subscriptionDTO.setRemainingSMS(remainingSMS);
                }

                // Creates the provider's list on that provider's first subscription.
                ArrayList<BundleSubscriptionDTO> bundleSubscriptionDTOS = providerToSubscriptionMap.computeIfAbsent(providerID, k -> new ArrayList<BundleSubscriptionDTO>());

                // Guards against adding the same DTO object again when a reload touches a
                // subscription that is already listed.
                if(!bundleSubscriptionDTOS.contains(subscriptionDTO))
                    bundleSubscriptionDTOS.add(subscriptionDTO);
                subscriptionDTO.setSubscriptionID(subscriptionID);
                subscriptionDTO.setBundleID(bundleID);
                subscriptionDTO.setProviderID(providerID);
                subscriptionDTO.setSubscriptionDate(rs.getLong("bsSubscribedDate"));
                subscriptionDTO.setExpireDate(expireDate);

                // Runs after setExpireDate so a changed expiry takes effect. For example, with
                // expiries 300 and 100 the list becomes [100, 300], earliest first.
                sortBundleList(bundleSubscriptionDTOS);

                if(!reloadAll)
                {
                    for( BundleSubscriptionDTO bundleSubscriptionDTO : bundleSubscriptionDTOS)
                    {
                        logger.debug("subID:{} bundleID:{} remainingSMS:{} expireDate:{}", bundleSubscriptionDTO.getSubscriptionID(), bundleSubscriptionDTO.getBundleID(),
                                bundleSubscriptionDTO.getRemainingSMS(), bundleSubscriptionDTO.getExpireDate());
                    }
                }
            }

            rs.close();
        }
        catch (Exception ex)
        {
            // The exception ends the loop. Rows already applied stay in the cache, and later rows
            // are not read until the next reload.
            logger.error("",ex);
        }
        finally
        {
            // Also receives ps, which stays null here because only the plain Statement is used.
            DBUtil.closeAllDbResources(con, ps, rs, stmt);
        }
    }

    /**
     * Finds the list through the DTO's stored providerID, so the DTO must still carry the provider
     * it was listed under.
     */
    private void removeFromProviderList(BundleSubscriptionDTO subscriptionDTO)
    {
        if(subscriptionDTO == null)
            return;
        ArrayList<BundleSubscriptionDTO> bundleSubscriptionDTOS = providerToSubscriptionMap.get(subscriptionDTO.getProviderID());
        if(bundleSubscriptionDTOS != null)
            bundleSubscriptionDTOS.remove(subscriptionDTO);
    }

    /**
     * Logs every provider's list in its stored order, which is ascending expiry.
     */
    private void showAllBundleSubscription()
    {
        try
        {
            for(Map.Entry<Long, ArrayList<BundleSubscriptionDTO>> entry: providerToSubscriptionMap.entrySet()){
                long providerid = entry.getKey();
                ArrayList<BundleSubscriptionDTO> bundleSubscriptionDTOS = entry.getValue();
                logger.debug("Subscription list for provider{}---->", providerid);
                for( BundleSubscriptionDTO bundleSubscriptionDTO : bundleSubscriptionDTOS)
                {
                    logger.debug("subID:{} bundleID:{} remainingSMS:{} expireDate:{}",bundleSubscriptionDTO.getSubscriptionID(), bundleSubscriptionDTO.getBundleID(), bundleSubscriptionDTO.getRemainingSMS(), bundleSubscriptionDTO.getExpireDate());
                }

            }

        }catch (Exception ex)
        {
            logger.error("",ex);
        }

    }

    /**
     * Returns the cached object itself, so changes a caller makes to it are seen by every other
     * reader; returns null for an unknown or removed id.
     */
    public synchronized BundleSubscriptionDTO getBundleSubscriptionDTOUsingID(long subscriptionID)
    {
        return subscriptionIDToBundleSubsMap.get(subscriptionID);
    }

    /**
     * Sorts by ascending expireDate. List.sort is stable, so DTOs with equal expiry keep their
     * current relative order.
     */
    private void sortBundleList(ArrayList<BundleSubscriptionDTO> bundleSubscriptionDTOS)
    {

        if(bundleSubscriptionDTOS == null || bundleSubscriptionDTOS.isEmpty())
            return;
        bundleSubscriptionDTOS.sort(new Comparator<BundleSubscriptionDTO>() {
            @Override
            public int compare(BundleSubscriptionDTO z1, BundleSubscriptionDTO z2) {
                if (z1.getExpireDate() > z2.getExpireDate())
                    return 1;
                if (z1.getExpireDate() < z2.getExpireDate())
                    return -1;
                return 0;
            }
        });
    }

    /**
     * Returns a copy of the cached list, holding the cached objects, so a reload can't change it
     * while the caller walks it. Null if the provider has no subscriptions loaded.
     */
    public synchronized ArrayList<BundleSubscriptionDTO> getBundleListByProvider(long providerID)
    {
        ArrayList<BundleSubscriptionDTO> bundleSubscriptionDTOS = providerToSubscriptionMap.get(providerID);
        return bundleSubscriptionDTOS == null ? null : new ArrayList<>(bundleSubscriptionDTOS);
    }


    /**
     * Not synchronized; it only returns the table name set at construction.
     */
    public String getTableName()
    {
        return tableName;
    }

}
