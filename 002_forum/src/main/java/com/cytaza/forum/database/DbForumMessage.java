/*
 * Message read from jiveMessage when it is constructed. One query fills the subject, the body and
 * the thread ID, and an ID with no row makes the constructor throw SQLException, so every instance
 * that exists has its fields loaded. The thread itself is not kept; getForumThread loads a new
 * DbForumThread from the stored thread ID on each call.
 */
package com.cytaza.forum.database;

import com.cytaza.base.Log;
import com.cytaza.base.database.ConnectionManager;
import com.cytaza.forum.ForumMessage;
import com.cytaza.forum.ForumThread;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 按ID从jiveMessage表载入的消息
 */
public class DbForumMessage implements ForumMessage {

    private static final String LOAD_MESSAGE =
        "SELECT subject, body, threadID FROM jiveMessage WHERE messageID=?";

    private long id;
    private String subject;
    private String body;
    private long threadID;

    /**
     * The statement and connection are closed in finally whether or not the row exists; close
     * failures are only logged, so they do not replace an exception already being thrown.
     */
    public DbForumMessage(long id) throws SQLException {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(LOAD_MESSAGE);
            pstmt.setLong(1, id);
            ResultSet rs = pstmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("没有ID为" + id + "的消息");
            }
            this.id = id;
            subject = rs.getString(1);
            body = rs.getString(2);
            threadID = rs.getLong(3);
        }
        finally {
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
    }

    public long getID() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public ForumThread getForumThread() {
        try {
            return new DbForumThread(threadID);
        }
        catch (SQLException e) {
            // Rethrows as an unchecked exception, because getForumThread in ForumMessage declares
            // no checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
