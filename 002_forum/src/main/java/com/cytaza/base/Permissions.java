/*
 * Holds a permission bit mask, and a type counts as granted when any of its bits is set.
 */
package com.cytaza.base;

/**
 * 一组权限位
 */
public class Permissions {

    private long permissions;

    public Permissions(long permissions) {
        this.permissions = permissions;
    }

    /**
     * 是否有该权限位
     */
    public boolean hasPermission(long permissionType) {
        return (permissions & permissionType) != 0L;
    }
}
