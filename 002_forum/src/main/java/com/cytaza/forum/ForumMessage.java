/*
 * One forum message: its ID, subject, body and the thread that holds it.
 */
package com.cytaza.forum;

/**
 * 论坛中的一条消息
 */
public interface ForumMessage {

    public long getID();

    public String getSubject();

    public String getBody();

    public ForumThread getForumThread();
}
