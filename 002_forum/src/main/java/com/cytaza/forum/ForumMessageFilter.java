/*
 * Decorator base for message filters: every accessor forwards to the wrapped message, so a
 * subclass overrides only the text it changes.
 */
package com.cytaza.forum;

/**
 * 消息过滤器的基类：包装一条消息，子类改写要过滤的内容
 */
public abstract class ForumMessageFilter implements ForumMessage {

    /** 被包装的消息 */
    protected ForumMessage message;

    /**
     * 以同样的设置包装另一条消息
     */
    public abstract ForumMessageFilter clone(ForumMessage message);

    /**
     * 过滤结果能否缓存
     */
    public abstract boolean isCacheable();

    /**
     * The wrapped message must be set, as clone is meant to do, before any accessor is called.
     */
    public long getID() {
        return message.getID();
    }

    public String getSubject() {
        return message.getSubject();
    }

    public String getBody() {
        return message.getBody();
    }

    public ForumThread getForumThread() {
        return message.getForumThread();
    }
}
