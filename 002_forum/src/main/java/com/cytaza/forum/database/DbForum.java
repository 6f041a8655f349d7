/*
 * Forum identified by its jiveForum ID that finds its messages with one SQL query per call.
 * messageIDs builds the statement from the filter, binds its parameters and collects message IDs
 * in ascending order. getMessageCount and messages each run that query again. messages then loads
 * every ID as a DbForumMessage and logs and skips any that fail to load. Query errors are logged,
 * not thrown, so callers get whatever IDs were read before the error, often none.
 */
package com.cytaza.forum.database;

import com.cytaza.base.Log;
import com.cytaza.base.database.ConnectionManager;
import com.cytaza.forum.Forum;
import com.cytaza.forum.ResultFilter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 论坛（jiveForum表），查询其中的消息：审核值不低于下限，并带有条件中的每个属性（jiveMessageProp表）
 */
public class DbForum implements Forum {

    private long id;

    public DbForum(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }

    public int getMessageCount(ResultFilter resultFilter) {
        // Counts by fetching every matching ID rather than with a COUNT query.
        return messageIDs(resultFilter).size();
    }

    public Iterator messages(ResultFilter resultFilter) {
        List messages = new ArrayList();
        for (Iterator i = messageIDs(resultFilter).iterator(); i.hasNext();) {
            try {
                messages.add(new DbForumMessage(((Long) i.next()).longValue()));
            }
            catch (Exception e) {
                Log.error(e);
            }
        }
        return messages.iterator();
    }

    private List messageIDs(ResultFilter resultFilter) {
        // Placeholder 1 is the forum ID and placeholder 2 the moderation minimum. Each property
        // adds a correlated EXISTS clause with two more placeholders, so a message must carry
        // every listed name and value pair.
        StringBuffer sql = new StringBuffer("SELECT messageID FROM jiveMessage m WHERE forumID=? AND modValue>=?");
        List names = resultFilter.getPropertyNames();
        for (int i = 0; i < names.size(); i++) {
            sql.append(" AND EXISTS (SELECT 1 FROM jiveMessageProp p WHERE p.messageID=m.messageID AND p.name=? AND p.propValue=?)");
        }
        sql.append(" ORDER BY messageID");
        List ids = new ArrayList();
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(sql.toString());
            pstmt.setLong(1, id);
            pstmt.setInt(2, resultFilter.getModerationRangeMin());
            for (int i = 0; i < names.size(); i++) {
                // Property i binds to placeholders 3+2i and 4+2i. With two properties, the first
                // uses 3 and 4 and the second uses 5 and 6, matching the order in which the EXISTS
                // clauses were appended.
                pstmt.setString(3 + i * 2, (String) names.get(i));
                pstmt.setString(4 + i * 2, (String) resultFilter.getPropertyValues().get(i));
            }
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                ids.add(Long.valueOf(rs.getLong(1)));
            }
        }
        catch (Exception e) {
            Log.error(e);
        }
        finally {
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
        return ids;
    }
}
