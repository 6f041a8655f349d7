/*
 * Looks up groups in jiveGroup and lists a user's groups from jiveGroupUser. Each call opens a
 * connection from ConnectionManager and closes the statement and connection in finally. getGroup
 * returns a Group only when the id exists. Otherwise it throws GroupNotFoundException, which also
 * covers a failed query, since the error is only logged. getUserGroups collects ids into a
 * LongList and wraps the array in a GroupIterator. On a failure it returns whatever ids were read
 * before, possibly none.
 */
package com.cytaza.base;

import com.cytaza.base.database.ConnectionManager;
import com.cytaza.base.database.GroupIterator;
import com.cytaza.util.LongList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;

/**
 * 用户组管理：jiveGroup与jiveGroupUser表
 */
public class GroupManager {

    private static final String LOAD_GROUP = "SELECT groupID FROM jiveGroup WHERE groupID=?";
    private static final String USER_GROUPS = "SELECT groupID FROM jiveGroupUser WHERE userID=?";

    public Group getGroup(long groupID) throws GroupNotFoundException {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(LOAD_GROUP);
            pstmt.setLong(1, groupID);
            // Only the row's existence is checked, and the Group carries just the id passed in.
            if (pstmt.executeQuery().next()) {
                return new Group(groupID);
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        finally {
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
        throw new GroupNotFoundException("没有ID为" + groupID + "的用户组");
    }

    /**
     * 用户所属的各个组
     */
    public Iterator getUserGroups(User user) {
        LongList groupIDs = new LongList();
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(USER_GROUPS);
            pstmt.setLong(1, user.getID());
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                groupIDs.add(rs.getLong(1));
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        finally {
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
        // Ids are kept in the order the query returned them.
        return new GroupIterator(groupIDs.toArray());
    }
}
