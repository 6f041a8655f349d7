/*
 * Unbounded map-based cache whose methods lock the instance, so each get, put or remove is atomic.
 * Only Cacheable values can be put, and entries stay until they are removed.
 */
package com.cytaza.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 简单的对象缓存
 */
public class Cache {

    private Map map = new HashMap();

    public synchronized Object get(Object key) {
        return map.get(key);
    }

    public synchronized void put(Object key, Cacheable value) {
        map.put(key, value);
    }

    public synchronized void remove(Object key) {
        map.remove(key);
    }
}
