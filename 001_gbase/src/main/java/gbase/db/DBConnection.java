/*
 * Hands out pooled JDBC connections from a JNDI DataSource. The DataSource is looked up on first
 * use and kept in a static field shared by every instance. Each getConnection call takes a new
 * connection and remembers it, so closeConnection closes only the last one handed out.
 */
package gbase.db;

import java.io.Serializable;
import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * <p>Title:数据库连接</p>
 * <p>Description: 从应用服务器上的连接池中获取数据库连接</p>
 */

public class DBConnection implements Serializable {

  /**
   * Shared across instances, so the JNDI lookup runs only while this is still null.
   */
  static DataSource ds = null;

  private Connection connection;

  //构造函数
  public DBConnection() {

  }

  //获得数据库连接
  public Connection getConnection() {

    try {
      if (ds == null) {
        InitialContext ic = new InitialContext();
        ds = (javax.sql.DataSource) ic.lookup("java:comp/env/jdbc/javacms");
      }
      connection = ds.getConnection();
    }
    catch (Exception ne) {
      System.out.println("gbase.db.DBConnection.getConnection():" + ne.toString());
      ne.printStackTrace();
      // Failures are rethrown unchecked, so callers get an exception rather than a null
      // connection.
      throw new RuntimeException(ne);
    }
    return connection;
  }

  //关闭数据库连接
  public void closeConnection() {
    // A connection that was never obtained is skipped, and close errors are only printed.
    if (connection != null) {
      try {
        connection.close();
      }
      catch (Exception se) {
        System.out.println(
            "gbase.db.DBConnection.closeConnection():" + se.toString());
        se.printStackTrace();
      }
    }
  }
}
