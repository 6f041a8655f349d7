/*
 * Wraps a jiveUser id, which UserManagerFactory returns only after finding that id.
 */
package com.cytaza.base;

/**
 * 论坛用户（jiveUser表中的一行）
 */
public class User {

    private long id;

    public User(long id) {
        this.id = id;
    }

    public long getID() {
        return id;
    }
}
