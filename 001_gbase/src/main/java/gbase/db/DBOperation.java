/*
 * Runs SQL queries and updates, taking a fresh pooled connection from DBConnection on every call.
 * Each public method keeps its connection, statement and result set in instance fields and
 * releases them through closeConnection in a finally block. getResultSet copies the rows into a
 * ResultSet2 before closing, so callers read detached data. executeSql binds optional parameters
 * and logs statements that changed rows. executeSqls runs a batch in one transaction. Because the
 * fields hold only the latest call's resources, one instance handles one call at a time.
 */
package gbase.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.apache.log4j.Logger;

/************************************************************************************************************
 * <p>Title:数据库操作类</p>
 * <p>Description:实现连接数据库，进行相关操作</p>
 */

public class DBOperation {


    private static Logger logger = Logger.getLogger(DBOperation.class);
    /**
     * Resources of the most recent call, set by prepare or executeSqls and released by
     * closeConnection.
     */
    DBConnection dbConnection = null;
    private Connection connection = null;
    private Statement statement = null;
    private ResultSet resultSet = null;

    /**
     * 构造函数
     *
     */
    public DBOperation() {
    }

    /**
     * 关闭连接
     *
     * @throws java.lang.Exception Exception
     */
    public void closeConnection() throws Exception {
        // Closes in the reverse order of opening; the isClosed check skips a connection that is
        // already closed, and any failure comes back wrapped in a checked Exception.
        try {
            if (resultSet != null) {
                resultSet.close();
            }
            if (statement != null) {
                statement.close();
            }
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }

        }
        catch (Exception e) {
            throw new Exception(e);
        }
    }


    /**
     * 获得结果集
     *
     * @return ResultSet2
     */
    public ResultSet2 getResultSet(String sql) {
        // An empty parameter array means no placeholders are bound.
        return getResultSet(sql, new Object[0]);
    }

    /**
     * 获得结果集，SQL 中的值以参数(?)传入
     *
     * @return ResultSet2
     */
    public ResultSet2 getResultSet(String sql, Object... params) {
        ResultSet2 resultSet2 = null;
        try {
            // The rows are copied into a ResultSet2 (a CachedRowSet) before the finally block
            // closes the connection, so the caller can still read them afterwards.
            resultSet = prepare(sql, params).executeQuery();
            resultSet2 = new ResultSet2(resultSet);
        }
        catch (Exception e) {
            // Errors are only printed, so the method returns null on failure and callers must
            // check for it.
            e.printStackTrace();

        }
        finally {
            try {
                this.closeConnection();

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultSet2;
    }


    /**
     * 执行一条SQL语句
     *
     * @param sql String
     * @return int
     */
    public int executeSql(String sql) throws Exception {
        return executeSql(sql, new Object[0]);
    }

    /**
     * 执行一条SQL语句，SQL 中的值以参数(?)传入
     *
     * @return int
     */
    public int executeSql(String sql, Object... params) throws Exception {
        // Trimming changes both the executed text and the logged text.
        sql = sql.trim();

        int cols = 0;

        try {
            // executeUpdate returns the number of affected rows; only statements that changed at
            // least one row are logged, with parameters appended, e.g. "sql:update t set a=? [5]".
            cols = prepare(sql, params).executeUpdate();
            if (cols > 0) {
                logger.info("sql:" + sql + (params.length > 0 ? " " + Arrays.asList(params) : ""));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // Rethrown to the caller once the finally block has released the resources.
            throw e;
        }
        finally {
            try {
                this.closeConnection();

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return cols;
      }

    /**
     * 取得连接，准备语句并代入参数；语句留在 statement 中，由 closeConnection 关闭
     */
    private PreparedStatement prepare(String sql, Object[] params) throws Exception {
        // A new DBConnection is made on every call, but its DataSource is static, so only the pool
        // checkout repeats.
        dbConnection = new DBConnection();
        connection = dbConnection.getConnection();
        PreparedStatement ps = connection.prepareStatement(sql);
        // Kept in the field so closeConnection can close it later.
        statement = ps;
        for (int i = 0; i < params.length; i++) {
            // JDBC placeholders are 1-based, so params[0] binds the first "?".
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /**
     * 执行多条SQL语句
     *
     * @param sqlString String[]
     * @return int
     */
    public int executeSqls(String[] sqlString) throws Exception {
        int cols = 0;
        try {
            dbConnection = new DBConnection();
            connection = dbConnection.getConnection();
            // Auto-commit is turned off so that all statements commit or roll back together.
            connection.setAutoCommit(false);
            String SqlString = null;
            statement = connection.createStatement();
            for (int i = 0; i < sqlString.length; i++) {
                SqlString = sqlString[i];
                // Null and blank entries are skipped without failing the batch.
                if (SqlString != null) {
                    SqlString = SqlString.trim();

                    if (SqlString == null || SqlString.equals("")) {
                        continue;
                    }
                    // cols is overwritten on each statement, so the result is the last statement's
                    // count; for example, updates affecting 2, 5 and 0 rows return 0.
                    cols = statement.executeUpdate(SqlString);
                }

            }

        }
        catch (Exception e) {
            // Undoes the partial batch, then rethrows after the finally block runs.
            connection.rollback();
            e.printStackTrace();
            throw e;
        }
        finally {
            String SqlString = null;
            try {
                // Runs on both the success and the failure path, then restores auto-commit before
                // the connection goes back to the pool.
                connection.commit();
                connection.setAutoCommit(true);
                this.closeConnection();
                // Every non-null statement is logged after closing, including blank ones, whatever
                // the row counts were.
                for (int i = 0; i < sqlString.length; i++) {
                    SqlString = sqlString[i];
                    if (SqlString != null) {
                        SqlString = SqlString.trim();
                        logger.info("sql:" + SqlString);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cols;
      }


    /**
     * 执行多条SQL语句
     *
     * @param sqlString String[]
     * @return int
     */
    public synchronized int executeSqls_sync(String[] sqlString) throws Exception {
        // Locks on this instance, so batches issued through the same DBOperation run one at a
        // time.
        return executeSqls(sqlString);
      }


    /**
     * Sample run of a single query against sys_user.
     */
    public static void main(String args[]){
    	DBOperation dbOperation=new DBOperation();
    	ResultSet resultSet;
		try {
			resultSet = dbOperation.getResultSet("select user_id,password,user_name from sys_user  where user_id='admin' and password='PASSWORD'");
			if(resultSet.next()){
    			
    		}
 
		}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    

}
