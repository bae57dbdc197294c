/*
 * Stand-in for the com.reve.db library that the code imports, written from its callers: the
 * maker's library can't be had, so this folder gives the few members the repositories call.
 */
package com.reve.db.repo;

/**
 * A cache of one database table. reload(true) loads every row; reload(false) reads the rows
 * changed since RepositoryManager.lastModifyTime.
 */
public interface Repository {

    void reload(boolean reloadAll);

    String getTableName();
}
