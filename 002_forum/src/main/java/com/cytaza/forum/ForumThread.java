/*
 * A forum thread: its ID and the forum that holds it.
 */
package com.cytaza.forum;

/**
 * 论坛中的一个主题
 */
public interface ForumThread {

    public long getID();

    public Forum getForum();
}
