package com.cytaza.forum;

import com.cytaza.base.Group;
import com.cytaza.base.UnauthorizedException;
import com.cytaza.base.User;

import java.util.Iterator;

/**
 * Manager containing the security permissions for items in its parent. Permissions are
 * simply flags which apply to both users and groups.
 *
 * @see Forum
 * @see ForumCategory
 * @see ForumThread
 * @see ForumMessage
 */
public interface PermissionsManager {

    /**
     * Adds some permission to the parent object on a per-user basis for the given user.
     * For example, to allow a user to create a message in a thread use:<p>
     *
     * <pre>thread.getPermissionsManager.addUserPermission( user, ForumMessage.CREATE );</pre><p>
     *
     * @param user A user.
     * @param permission A permission type, as listed in the JiveObject class.
     * @throws UnauthorizedException If this forum does not have permission to add a user to its
     *      Permissions Manager.
     */
    public void addUserPermission(User user, long permission)
            throws UnauthorizedException;

    /**
     * Adds some permission to the parent object for anonymous users. For example, to allow
     * anonymous users to post in a forum use:<p>
     *
     * <pre>forum.getPermissionsManager.addAnonymousUserPermission( ForumThread.CREATE );</pre><p>
     *
     * @param permission A permission type, as listed in the JiveObject class.
     * @throws UnauthorizedException If this forum does not have permission to add a user to its
     *      Permissions Manager.
     */
    public void addAnonymousUserPermission(long permission)
            throws UnauthorizedException;

    /**
     * Adds some permission to the parent object for registered users. For example, to allow
     * only registered users to post in a forum use:<p>
     *
     * <pre>forum.getPermissionsManager.addRegisteredUserPermission( ForumThread.CREATE );</pre><p>
     *
     * @param permission A permission type, as listed in the JiveObject class.
     * @throws UnauthorizedException If this forum does not have permission to add a user to its
     *      Permissions Manager.
     */
    public void addRegisteredUserPermission(long permission)
            throws UnauthorizedException;

    /**
     * Removes some permission to the parent object on a per-user basis. For example, to disallow
     * a permission on a user, use:<p>
     *
     * <pre>thread.getPermissionsManager.removeUserPermission( user, ForumThread.CREATE );</pre><p>
     *
     * @param user A user.
     * @param permission A permission type, as listed in the JiveObject class.
     * @throws UnauthorizedException If this forum does not have permission to remove a user
     *      from its Permissions Manager.
     */
    public void removeUserPermission(User user, long permission)
            throws UnauthorizedException;

    /**
     * Removes some permission to the parent object for anonymous users. For example, to disallow
     * anonymous users to post in a forum use:<p>
     *
     * <pre>forum.getPermissionsManager.removeAnonymousUserPermission( ForumThread.CREATE );</pre><p>
     *
     * @param permission A permission type, as listed in the JiveObject class.
     * @throws UnauthorizedException If this forum does not have permission to remove a user
     * from its Permissions Manager.
     */
    public void removeAnonymousUserPermission(long permission)
            throws UnauthorizedException;

    /**
     * Removes some permission to the parent object for registered users. For example, to disallow
     * registered users to post in a forum use:<p>
     *
     * <pre>forum.getPermissionsManager.removeRegisteredUserPermission( ForumThread.CREATE );</pre><p>
     *
     * @param permission A permission type, as listed in the JiveObject class.
     * @throws UnauthorizedException If this forum does not have permission to remove a user
     * from its Permissions Manager.
     */
    public void removeRegisteredUserPermission(long permission)
            throws UnauthorizedException;

    /**
     * Removes all permissions for users for this object.
     *
     * @throws UnauthorizedException If this forum does not have permission to remove a user
     * from its Permissions Manager.
     */
    public void removeAllUserPermissions()
            throws UnauthorizedException;

    /**
     * Returns true if the anonymous user has permission to perform
     * some action.
     *
     * @param permission the permission type as listed in JiveObject class.
     * @return true if anonymous users have the given permission type.
     */
    public boolean anonymousUserHasPermission(long permission);

    /**
     * Returns true if registered users have permission to perform some action.
     *
     * @param permission the permission type as listed in JiveObject class.
     * @return true if registered users have the given permission type.
     */
    public boolean registeredUserHasPermission(long permission);

    /**
     * Returns an Iterator for all Users who have the representative permission.
     *
     * @param permission the permission type as listed in JiveObject class.
     * @return an iterator for all the Users who have the given permission.
     */
    public Iterator usersWithPermission(long permission);

    /**
     * Returns the number of Users who have permission to do some action.
     *
     * @param permission the permission type as listed in JiveObject class.
     * @return the number of Users who have the given permission.
     */
    public int usersWithPermissionCount(long permission);

    /**
     * Adds some permission to the parent object on a per-group basis for the given group.
     * For example, to allow a group to create a message in a thread use:<p>
     *
     * <pre>thread.getPermissionsManager.addGroupPermission( group, ForumMessage.CREATE );</pre><p>
     *
     * @param group A group.
     * @param permission A permission type, as listed in the JiveObject class.
     * @throws UnauthorizedException If this forum does not have permission to add a group to its
     *      Permissions Manager.
     */
    public void addGroupPermission(Group group, long permission)
            throws UnauthorizedException;

    /**
     * Removes some permission to the parent object on a per-group basis. For example, to disallow
     * a permission on a group, use:<p>
     *
     * <pre>thread.getPermissionsManager.removeGroupPermission( group, ForumThread.CREATE );</pre><p>
     *
     * @param group A group.
     * @param permission A permission type, as listed in the JiveObject class.
     * @throws UnauthorizedException If this forum does not have permission to remove a group
     *      from its Permissions Manager.
     */
    public void removeGroupPermission(Group group, long permission)
            throws UnauthorizedException;

    /**
     * Removes all permissions for groups for this object.
     *
     * @throws UnauthorizedException If this forum does not have permission to remove a group
     * from its Permissions Manager.
     */
    public void removeAllGroupPermissions()
            throws UnauthorizedException;

    /**
     * Returns an Iterator for all Groups who have the representative permission.
     *
     * @param permission the permission type as listed in JiveObject class.
     * @return an iterator for all the Groups who have the given permission.
     */
    public Iterator groupsWithPermission(long permission);

    /**
     * Returns the number of Groups who have permission to do some action.
     *
     * @param permission the permission type as listed in JiveObject class.
     * @return the number of Groups who have the given permission.
     */
    public int groupsWithPermissionCount(long permission);
}
