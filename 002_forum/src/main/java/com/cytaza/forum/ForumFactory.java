/*
 * Entry point for forum objects; getInstance ignores the auth token and always returns the shared
 * database-backed singleton.
 */
package com.cytaza.forum;

import com.cytaza.base.AuthToken;
import com.cytaza.forum.database.DbForumFactory;

/**
 * 论坛对象的入口，实际由数据库实现DbForumFactory提供
 */
public abstract class ForumFactory {

    public static ForumFactory getInstance(AuthToken authToken) {
        return DbForumFactory.getInstance();
    }
}
