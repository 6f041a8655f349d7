/*
 * Thread read from jiveThread when it is constructed, keeping only its forum ID; a missing row
 * makes the constructor throw SQLException. getForum builds a DbForum from that ID without reading
 * jiveForum.
 */
package com.cytaza.forum.database;

import com.cytaza.base.Log;
import com.cytaza.base.database.ConnectionManager;
import com.cytaza.forum.Forum;
import com.cytaza.forum.ForumThread;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 按ID从jiveThread表载入的主题
 */
public class DbForumThread implements ForumThread {

    private static final String LOAD_THREAD = "SELECT forumID FROM jiveThread WHERE threadID=?";

    private long id;
    private long forumID;

    public DbForumThread(long id) throws SQLException {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(LOAD_THREAD);
            pstmt.setLong(1, id);
            ResultSet rs = pstmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("没有ID为" + id + "的主题");
            }
            this.id = id;
            forumID = rs.getLong(1);
        }
        finally {
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
    }

    public long getID() {
        return id;
    }

    /**
     * Each call returns a new DbForum, which runs its queries only when messages are counted or
     * listed.
     */
    public Forum getForum() {
        return new DbForum(forumID);
    }
}
