/*
 * Stand-in for the com.reve.db library that the code imports, written from its callers: the
 * maker's library can't be had, so this folder gives the few members the repositories call.
 */
package com.reve.db.repo;

import com.reve.db.manager.DatabaseManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

/**
 * Registers the repositories and keeps them current. A daemon thread checks vbSequencer every few
 * seconds and calls reload(false) on each repository whose table was stamped at or after
 * lastModifyTime, then moves lastModifyTime to the time at which that check began.
 */
public class RepositoryManager {
    static Logger logger = LoggerFactory.getLogger(RepositoryManager.class);
    static final long CHECK_INTERVAL = 2000;

    public static long lastModifyTime = System.currentTimeMillis();

    private static RepositoryManager instance = null;
    private final List<Repository> repositories = new CopyOnWriteArrayList<>();

    private RepositoryManager() {
        Thread watcher = new Thread(this::watchSequencer, "RepositoryManager");
        watcher.setDaemon(true);
        watcher.start();
    }

    public static synchronized RepositoryManager getInstance() {
        if (instance == null) {
            instance = new RepositoryManager();
        }
        return instance;
    }

    public void addRepository(Repository repository) {
        addRepository(repository, true);
    }

    /**
     * With loadAtOnce false the repository is only registered; it loads its rows itself.
     */
    public void addRepository(Repository repository, boolean loadAtOnce) {
        repositories.add(repository);
        if (loadAtOnce) {
            repository.reload(true);
        }
    }

    private void watchSequencer() {
        while (true) {
            try {
                Thread.sleep(CHECK_INTERVAL);
                long checkStartTime = System.currentTimeMillis();
                for (String tableName : changedTables()) {
                    for (Repository repository : repositories) {
                        if (tableName.equals(repository.getTableName())) {
                            repository.reload(false);
                        }
                    }
                }
                lastModifyTime = checkStartTime;
            } catch (InterruptedException ie) {
                return;
            } catch (Exception ex) {
                logger.error("Exception at checking vbSequencer:", ex);
            }
        }
    }

    private List<String> changedTables() throws Exception {
        List<String> tableNames = new ArrayList<>();
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = DatabaseManager.getInstance().getConnection();
            ps = con.prepareStatement("select table_name from vbSequencer where table_LastModificationTime>=?");
            ps.setLong(1, lastModifyTime);
            rs = ps.executeQuery();
            while (rs.next()) {
                tableNames.add(rs.getString(1));
            }
        } finally {
            DBUtil.closeAllDbResources(con, ps, rs, null);
        }
        return tableNames;
    }
}
