/*
 * Read-only view of one forum: its ID, and the count and list of messages that match a
 * ResultFilter.
 */
package com.cytaza.forum;

import java.util.Iterator;

/**
 * 一个论坛（版面）
 */
public interface Forum {

    public long getID();

    /**
     * 符合条件的消息数
     */
    public int getMessageCount(ResultFilter resultFilter);

    /**
     * 符合条件的消息（ForumMessage），按消息ID排列
     */
    public Iterator messages(ResultFilter resultFilter);
}
