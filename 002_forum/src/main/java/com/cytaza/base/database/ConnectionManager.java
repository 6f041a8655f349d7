/*
 * Opens a new JDBC connection on every call from the cms.db settings read through JiveGlobals,
 * with no pooling, so each caller must close its connection.
 */
package com.cytaza.base.database;

import com.cytaza.base.JiveGlobals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * 论坛的数据库连接，连接设置中的 cms.db.url、cms.db.user、cms.db.password 所指的数据库
 */
public class ConnectionManager {

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(JiveGlobals.getJiveProperty("cms.db.url"),
                JiveGlobals.getJiveProperty("cms.db.user"), JiveGlobals.getJiveProperty("cms.db.password"));
    }
}
