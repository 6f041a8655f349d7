/*
 * Hands out one shared GroupManager, created when the class loads.
 */
package com.cytaza.base;

/**
 * 取得用户组管理
 */
public class GroupManagerFactory {

    private static GroupManager instance = new GroupManager();

    public static GroupManager getInstance() {
        return instance;
    }
}
