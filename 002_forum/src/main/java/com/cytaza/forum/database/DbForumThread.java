package com.cytaza.forum.database;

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
        try (Connection con = ConnectionManager.getConnection(); PreparedStatement pstmt = con.prepareStatement(LOAD_THREAD)) {
            pstmt.setLong(1, id);
            ResultSet rs = pstmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("没有ID为" + id + "的主题");
            }
            this.id = id;
            forumID = rs.getLong(1);
        }
    }

    public long getID() {
        return id;
    }

    public Forum getForum() {
        return new DbForum(forumID);
    }
}
