/*
 * A single shared instance turns a user id into a User after checking that jiveUser holds that id.
 * Each call opens and closes its own connection. Any database error is logged and ends in
 * UserNotFoundException, the same outcome as a missing row.
 */
package com.cytaza.base;

import com.cytaza.base.database.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 按ID从jiveUser表取得用户
 */
public class UserManagerFactory {

    private static final String LOAD_USER = "SELECT userID FROM jiveUser WHERE userID=?";

    private static UserManagerFactory instance = new UserManagerFactory();

    public static UserManagerFactory getInstance() {
        return instance;
    }

    public User getUser(long userID) throws UserNotFoundException {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(LOAD_USER);
            pstmt.setLong(1, userID);
            // Only the row's existence matters, and the User carries just the id passed in.
            if (pstmt.executeQuery().next()) {
                return new User(userID);
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        finally {
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
        // This is reached both when no row matched and when the query failed.
        throw new UserNotFoundException("没有ID为" + userID + "的用户");
    }
}
