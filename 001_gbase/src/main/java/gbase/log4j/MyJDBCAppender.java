/*
 * Log4j JDBC appender that builds each log SQL statement through the parent class, then doubles
 * single quotes inside the last value of the VALUES list and rebuilds the statement before running
 * it. captureColumns runs on the first statement only, and its comma count is reused for every
 * later event.
 */
package gbase.log4j;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 重新定义的JDBC附加器,转换日志SQL语句后再执行
 */
public class MyJDBCAppender extends JDBCAppender {

  /**
   * Number of comma-separated pieces in the text up to the first ")"; stays -1 until the first
   * statement is seen.
   */
  private int paramCount = -1; // --参数计数值
  private String paramsPart = null;// --参数部分

  /**
   * Runs the statement on a connection from getConnection; the finally block closes the statement
   * and returns the connection even when execution throws.
   */
  protected void execute(String sql) throws SQLException {
    Connection con = null;
    PreparedStatement st = null;

    try {
      con = getConnection();
      st = con.prepareStatement(sql);

      st.execute();
    } catch (SQLException e) {
      e.printStackTrace();
      throw e;
    } finally {
      // 执行失败时也关闭语句、释放连接
      if (st != null)
      {
        st.close();
      }
      closeConnection(con);
    }
  }

  /**
    * 把最后一个参数中的单引号转义后重新拼接SQL
    *
    * @return 返回转换后的SQL
    */
  @Override
  protected String getLogStatement(LoggingEvent event) {
    return convertSql(super.getLogStatement(event));
  }

  /**
    * 转换SQL语句
    */
  protected String convertSql(String sql) {
    String ssql = sql;
    StringBuffer tempsql = new StringBuffer();
    StringBuffer newsql = new StringBuffer();

    captureColumns(ssql);

    // --获得SQL的参数
    tempsql.append(ssql.substring(ssql.indexOf(")") + 1));
    // Example: for "insert into t (a,b,c) values ('x','y','it's')" paramCount is 3, two passes
    // drop text through the first two commas leaving "'it's')", and the result ends
    // "'y','it''s')".
    for (int i = 0; i < paramCount - 1; i++) {
      tempsql = new StringBuffer(tempsql.substring(tempsql.indexOf(",") + 1));
    }
    newsql.append(ssql.substring(0, ssql.indexOf(tempsql.toString())));
    // --把单引号换成2个单引号，以免执行错误
    ssql = tempsql.toString().replaceAll("'", "''");
    StringBuffer sb = new StringBuffer(ssql.substring(ssql.indexOf("''") + 2,ssql.lastIndexOf("''")));
    newsql.append("'");
    newsql.append(sb);
    newsql.append("')");

    ssql = newsql.toString();
    return ssql;
  }

  //     --捕获参数
  private void captureColumns(String sql) {
    if (paramCount > 0) {
      return;
    }

    paramsPart = sql.substring(0, sql.indexOf(")") + 1);
    paramCount = paramsPart.split(",").length;
  }
}
