package testutil;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;

/**
 * Writes test rows through the project's own DatabaseManager. Each test class keeps to IDs of its
 * own, from 1000 up; the rows of an earlier run (and their negated deletion markers) are removed
 * before the first test class loads any repository.
 */
public class Db {
    static final String[] ID_COLUMNS = {"smsProvider.smspID", "smsProviderBalance.spbProviderID", "smsProviderSMPPInfo.siID",
            "smsProviderHTTPInfo.hiID", "smsProviderConnectionProfile.cpID", "vbSMSRouteSettings.srsSMSRouteID",
            "vbSMSRouteMask.srmID", "vbSMSMask.maskID", "vbSMSMaskAssigned.smaID", "vbSMSRatePlan.rpID",
            "vbSMSDestinationRatePlan.drpID", "vbCountry.ctrCountryID", "smsDestination.smsDestinationID", "smsDestDialCode.dcID",
            "smsBundle.bID", "smsBundleSubscription.bsID", "smsBundleDestination.bdID", "vbContentBlock.vcbID",
            "vbContentTranslation.vctID", "vbSolviNia.vstID", "vbSMSTranslation.stTranslationID", "vbDaltaNex.vcwID",
            "smsResponseCodeTranslation.rctID"};

    static {
        try {
            for (String column : ID_COLUMNS) {
                String[] tableAndColumn = column.split("\\.");
                exec("delete from " + tableAndColumn[0] + " where abs(" + tableAndColumn[1] + ")>=?", 1000);
            }
        } catch (Exception ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public static void exec(String sql, Object... params) throws Exception {
        try (Connection con = DatabaseManager.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    /** Each row is an array of values in the order of the columns. */
    public static void insert(String table, String columns, Object[]... rows) throws Exception {
        String row = "(" + "?,".repeat(rows[0].length - 1) + "?)";
        exec("insert into " + table + " (" + columns + ") values " + String.join(",", Collections.nCopies(rows.length, row)),
                Arrays.stream(rows).flatMap(Arrays::stream).toArray());
    }

    /** Turns a row into the deletion marker of its ID, changed at the given time. */
    public static void delete(String table, String idColumn, String timeColumn, long id, long time) throws Exception {
        exec("update " + table + " set " + idColumn + "=?, " + timeColumn + "=? where " + idColumn + "=?", -id, time, id);
    }

    /** The value of the first column of the first row that the query gives. */
    public static Object query(String sql, Object... params) throws Exception {
        try (Connection con = DatabaseManager.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getObject(1);
            }
        }
    }

    /** Makes sure the rows of an earlier run are gone before a test class writes its own. */
    public static void clean() {
    }

    /**
     * A modification time later than any the manager's thread sets, so that an incremental reload
     * from it reads the rows stamped with it even if that thread moves lastModifyTime meanwhile.
     */
    public static long later() {
        return System.currentTimeMillis() + 3_600_000L;
    }

    public static void incremental(Repository repository, long since) {
        RepositoryManager.lastModifyTime = since;
        repository.reload(false);
    }
}
