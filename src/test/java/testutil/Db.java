package testutil;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Writes test rows through the project's own DatabaseManager. Each test class keeps to IDs of its
 * own, and clears them (and their negated deletion markers) before it starts.
 */
public class Db {

    public static void exec(String sql, Object... params) throws Exception {
        try (Connection con = DatabaseManager.getInstance().getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    public static void clear(String table, String idColumn, long from, long to) throws Exception {
        exec("delete from " + table + " where abs(" + idColumn + ") between ? and ?", from, to);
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
