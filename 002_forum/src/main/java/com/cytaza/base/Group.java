package com.cytaza.base;

import com.cytaza.base.database.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 用户组（jiveGroup表中的一行），成员在jiveGroupUser表中
 */
public class Group {

    private static final String IS_MEMBER = "SELECT 1 FROM jiveGroupUser WHERE groupID=? AND userID=?";

    private long id;

    public Group(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }

    /**
     * Runs one jiveGroupUser query on its own connection. A query or connection error is logged
     * and reported as not a member, so failure can't be told apart from absence.
     */
    public boolean isMember(User user) {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(IS_MEMBER);
            pstmt.setLong(1, id);
            pstmt.setLong(2, user.getID());
            return pstmt.executeQuery().next();
        }
        catch (Exception e) {
            Log.error(e);
            return false;
        }
        finally {
            // Each close is tried on its own, so a failed statement close still lets the
            // connection close.
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
    }
}
