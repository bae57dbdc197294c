/*
 * Checks the route cache: which routes are valid for an account, profile and destination, how they
 * are ordered, and how a route's sender IDs, time slots and masks are parsed. It also checks how
 * an incremental reload moves, deletes and binds routes. The provider, connection profile and SMPP
 * repositories load before the routes, since the expected results depend on the terminating
 * provider and profile being present and enabled. The listener set before the route load records
 * each call as "profileID:systemID" in binds.
 */
package route;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import provider.ConnectionProfileRepository;
import provider.ProviderRepository;
import provider.ProviderSmppRepository;

import testutil.Db;

/** Routes. IDs 6000-6099: providers 600x, profiles 601x, routes 602x, destinations 605x. */
class RouteRepositoryTest {
    /**
     * Shared by all tests: the last test expects exactly two entries, so neither the full load nor
     * any other test may add one.
     */
    static List<String> binds = new ArrayList<>();

    /**
     * Every route has account 6001, org profile 6010, service type 1, sender ID type 2 and time
     * slot type 1. The sender IDs "ALPHA,Beta" and the three unsorted slots feed the parse test.
     */
    static void route(long id, long dest, int priority, boolean status, long terProvider, long terProfile, long time) throws Exception {
        Db.exec("replace into vbSMSRouteSettings (srsSMSRouteID, srsAccountID, srsOrgProfileID, srsSmsCountryID, srsPriority,"
                + " srsProviderID, srsStatus, srsServiceType, srsTerProfileID, srsSenderIDType, srsSenderID, srsTimeSlotType, srsTimeSlot,"
                + " srsLastModificationTime) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", id, 6001, 6010, dest, priority, terProvider, status, 1,
                terProfile, 2, "ALPHA,Beta", 1, "10:00 12:00,08:00 09:30,08:00 09:00", time);
    }

    /**
     * Route IDs in the order the repository keeps them, or null when it has no list for that
     * destination.
     */
    static List<Long> routeIDs(long dest) {
        List<RouteDTO> routes = RouteRepository.getInstance().getRouteListByDestAndAccountID(6001, 6010, dest);
        return routes == null ? null : routes.stream().map(r -> r.smsRouteID).collect(Collectors.toList());
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        Db.insert("smsProvider", "smspID, smspName, smspIsEnable", new Object[] {6002, "route-ter", 1}, new Object[] {6003, "route-off", 0});
        Db.insert("smsProviderConnectionProfile", "cpID, cpProfileStatus", new Object[] {6011, 1}, new Object[] {6012, 0});
        Db.insert("smsProviderSMPPInfo", "siID, siProfileID, siSystemID, siPassword, siIPAddress",
                new Object[] {6011, 6011, "route-6011", "p", "127.0.0.1"});
        // Of the routes to destination 6050, only 6021 and 6022 count as valid. 6023 is off,
        // provider 6003 is disabled, provider 6099 and profile 6098 have no row, and profile 6012
        // is off.
        route(6021, 6050, 2, true, 6002, 6011, 0);
        route(6022, 6050, 1, true, 6002, 6011, 0);
        route(6023, 6050, 1, false, 6002, 6011, 0);
        route(6024, 6050, 1, true, 6003, 6011, 0);
        route(6025, 6050, 1, true, 6099, 6011, 0);
        route(6026, 6050, 1, true, 6002, 6012, 0);
        route(6027, 6050, 1, true, 6002, 6098, 0);
        route(6028, 6051, 1, false, 6002, 6011, 0);
        route(6061, 6070, 2, true, 6002, 6011, 0);
        route(6062, 6070, 1, true, 6002, 6011, 0);
        route(6063, 6070, 1, false, 6002, 6011, 0);
        route(6064, 6070, 1, true, 6002, 6011, 0);
        // The second link has a negative srmID, a deletion marker, so route 6021 must not get mask
        // 6042.
        Db.insert("vbSMSRouteMask", "srmID, srmRouteID, srmMaskID", new Object[] {6031, 6021, 6041}, new Object[] {-6032, 6021, 6042});
        ProviderRepository.getInstance().reload(true);
        ConnectionProfileRepository.getInstance().reload(true);
        ProviderSmppRepository.getInstance().reload(true);
        RouteRepository.getInstance().setProfileStatusListener((profileID, smpp) -> binds.add(profileID + ":" + smpp.getSystemID()));
        RouteRepository.getInstance().reload(true);
    }

    @Test
    void validRoutesComeInPriorityOrder() {
        // 6022 has priority 1 and 6021 has priority 2, so the lower number comes first.
        assertEquals(List.of(6022L, 6021L), routeIDs(6050));
        assertNull(routeIDs(6051), "no valid route left gives null");
        // getRouteByID still finds route 6024, which was left out of the destination list because
        // its provider is disabled, and the full route list still holds disabled route 6028.
        assertEquals(6050, RouteRepository.getInstance().getRouteByID(6024).smsCountryID);
        assertTrue(RouteRepository.getInstance().getSMSRouteList().contains(RouteRepository.getInstance().getRouteByID(6028)));
    }

    @Test
    void senderIDsTimeSlotsAndMasksOfARoute() {
        RouteDTO route = RouteRepository.getInstance().getRouteByID(6021);
        assertEquals(List.of("ALPHA", "Beta"), route.senderIdList);
        // The slots stored as "10:00 12:00,08:00 09:30,08:00 09:00" come out ordered by start time
        // and then by end time.
        assertEquals(List.of(List.of("08:00", "09:00"), List.of("08:00", "09:30"), List.of("10:00", "12:00")), route.slotList);
        assertTrue(route.containsMask(6041));
        assertFalse(route.containsMask(6042));
        // The mask map prints in Map.toString form, with 6041 mapped to 1.
        assertEquals("{6041=1}", route.getMaskList());
    }

    @Test
    void incrementalReloadMovesDeletesAndBindsRoutes() throws Exception {
        long time = Db.later();
        // After these writes, destination 6070 should hold 6061 at priority 0, 6063 now enabled at
        // 1 and new 6069 at 5. 6062 moves to 6072 and 6064 becomes a deletion marker.
        route(6061, 6070, 0, true, 6002, 6011, time);
        route(6062, 6072, 1, true, 6002, 6011, time);
        route(6063, 6070, 1, true, 6002, 6011, time);
        route(6069, 6070, 5, true, 6002, 6011, time);
        Db.delete("vbSMSRouteSettings", "srsSMSRouteID", "srsLastModificationTime", 6064, time);
        Db.incremental(RouteRepository.getInstance(), time);
        assertEquals(List.of(6061L, 6063L, 6069L), routeIDs(6070));
        assertEquals(List.of(6062L), routeIDs(6072));
        assertNull(RouteRepository.getInstance().getRouteByID(6064));
        // Only 6063, switched from off to on, and new 6069 call the listener. 6061 and 6062 were
        // already enabled and do not.
        assertEquals(List.of("6011:route-6011", "6011:route-6011"), binds, "newly enabled 6063 and new 6069 bind");
    }
}
