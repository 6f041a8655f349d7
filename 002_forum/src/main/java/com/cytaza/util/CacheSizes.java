/*
 * Fixed byte estimates per type, for adding up a Cacheable object's approximate size.
 */
package com.cytaza.util;

/**
 * 估算对象大小时用的各类型字节数
 */
public class CacheSizes {

    public static int sizeOfObject() {
        return 4;
    }

    public static int sizeOfBoolean() {
        return 1;
    }

    public static int sizeOfLong() {
        return 8;
    }
}
