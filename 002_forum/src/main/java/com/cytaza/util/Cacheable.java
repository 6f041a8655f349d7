/*
 * Contract for Cache entries: report an approximate size in bytes.
 */
package com.cytaza.util;

/**
 * 可放入Cache的对象，报告自己约占的字节数
 */
public interface Cacheable {

    public int getCachedSize();
}
