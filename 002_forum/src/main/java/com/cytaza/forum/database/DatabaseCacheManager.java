/*
 * Holds the shared user-permission cache and reports whether caching is on; an unset cache.enabled
 * counts as on.
 */
package com.cytaza.forum.database;

import com.cytaza.base.JiveGlobals;
import com.cytaza.util.Cache;

/**
 * 论坛数据库对象的缓存
 */
public class DatabaseCacheManager {

    public Cache userPermsCache = new Cache();

    /**
     * 设置cache.enabled不是false时缓存开启
     */
    public boolean isCacheEnabled() {
        return !"false".equals(JiveGlobals.getJiveProperty("cache.enabled"));
    }
}
