/*
 * Stand-in for the com.reve.db library that the code imports, written from its callers: the
 * maker's library can't be had, so this folder gives the few members the repositories call.
 */
package com.reve.db.manager;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Opens JDBC connections with the URL, user and password of db.properties on the class path.
 * Each call gives a new connection, which the caller closes.
 */
public class DatabaseManager {

    private static DatabaseManager instance = null;
    private final Properties settings = new Properties();

    private DatabaseManager() throws Exception {
        try (InputStream in = DatabaseManager.class.getResourceAsStream("/db.properties")) {
            settings.load(in);
        }
    }

    public static synchronized DatabaseManager getInstance() throws Exception {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public Connection getConnection() throws Exception {
        return DriverManager.getConnection(settings.getProperty("db.url"), settings.getProperty("db.user"),
                settings.getProperty("db.password"));
    }
}
