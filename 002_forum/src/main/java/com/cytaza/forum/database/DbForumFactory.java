/*
 * Database-backed forum factory kept as one eagerly created singleton, which also owns the shared
 * DatabaseCacheManager as a public field.
 */
package com.cytaza.forum.database;

import com.cytaza.forum.ForumFactory;

/**
 * 论坛的数据库实现
 */
public class DbForumFactory extends ForumFactory {

    private static DbForumFactory instance = new DbForumFactory();

    public DatabaseCacheManager cacheManager = new DatabaseCacheManager();

    public static DbForumFactory getInstance() {
        return instance;
    }
}
