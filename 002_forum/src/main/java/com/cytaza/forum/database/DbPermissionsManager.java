package com.cytaza.forum.database;

import com.cytaza.base.Group;
import com.cytaza.base.GroupManager;
import com.cytaza.base.GroupManagerFactory;
import com.cytaza.base.GroupNotFoundException;
import com.cytaza.base.JiveGlobals;
import com.cytaza.base.Log;
import com.cytaza.base.Permissions;
import com.cytaza.base.User;
import com.cytaza.base.UserManagerFactory;
import com.cytaza.base.UserNotFoundException;
import com.cytaza.base.database.ConnectionManager;
import com.cytaza.base.database.GroupIterator;
import com.cytaza.base.database.UserIterator;
import com.cytaza.forum.PermissionsManager;
import com.cytaza.util.Cache;
import com.cytaza.util.CacheSizes;
import com.cytaza.util.Cacheable;
import com.cytaza.util.LongList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Manages user and group permissions for a particular object. <p>
 *
 * Setting the jive property <tt>PermissionsManager.useAltGroupMode</tt> to
 * true enables an alternate group mode: instead of loading all groups of a
 * user, only the groups that have permissions on the object are checked
 * for membership.
 */
public class DbPermissionsManager implements PermissionsManager {

    private static final String ADD_USER_PERM =
        "INSERT INTO jiveUserPerm(objectType, objectID, userID, permission) " +
        "VALUES(?,?,?,?)";

    private static final String ADD_GROUP_PERM =
        "INSERT INTO jiveGroupPerm(objectType, objectID, groupID, permission) " +
        "VALUES(?,?,?,?)";

    private static final String REMOVE_USER_PERM =
        "DELETE FROM jiveUserPerm " +
        "WHERE objectType=? AND objectID=? AND userID=? AND permission=?";

    private static final String REMOVE_ALL_USER_PERMS =
        "DELETE FROM jiveUserPerm WHERE objectType=? AND objectID=?";

    private static final String REMOVE_GROUP_PERM =
        "DELETE FROM jiveGroupPerm " +
        "WHERE objectType=? AND objectID=? AND groupID=? AND permission=?";

    private static final String REMOVE_ALL_GROUP_PERMS =
        "DELETE FROM jiveGroupPerm WHERE objectType=? AND objectID=?";

    private static final String LOAD_USER_PERMS =
        "SELECT userID, permission FROM jiveUserPerm WHERE objectType=? AND objectID=?";

    private static final String LOAD_GROUP_PERMS =
        "SELECT groupID, permission FROM jiveGroupPerm WHERE objectType=? AND objectID=?";

    private int objectType;
    private long objectID;
    private String bundleKey;
    private DbForumFactory factory;
    private boolean useAltGroupMode = false;

    /**
     * Creates a new DbPermissionsManager for a given object type and ID.
     *
     * @param objectType the type of object.
     * @param objectID the object ID.
     */
    public DbPermissionsManager(int objectType, long objectID) {
        this.objectType = objectType;
        this.objectID = objectID;
        // This key identifies this object's bundle in the shared userPermsCache, for example type
        // 0 and ID 15 give "0,15".
        bundleKey = new StringBuffer().append(objectType).append(",").append(objectID).toString();
        factory = DbForumFactory.getInstance();
        // A missing property or any value other than "true" leaves the alternate group mode off.
        // The property is read only once, when the manager is created.
        useAltGroupMode = Boolean.valueOf(JiveGlobals.getJiveProperty("PermissionsManager.useAltGroupMode")).booleanValue();
    }

    public void addUserPermission(User user, long permissionType) {
        // Only insert the permission if it isn't already granted.
        PermissionsBundle bundle = getPermissionsBundle();
        // A bit that is already set is not inserted again. This avoids a duplicate row, which a
        // single-row delete would then only partly remove.
        if ((bundle.getUserPerms(user.getID()) & permissionType) == 0L) {
            addUserPermission(user.getID(), permissionType);
        }
    }

    public void addAnonymousUserPermission(long permissionType) {
        // Only insert the permission if it isn't already granted.
        PermissionsBundle bundle = getPermissionsBundle();
        if ((bundle.getAnonymousPerms() & permissionType) == 0L) {
            // The user ID -1 is the row key for anonymous permissions.
            addUserPermission(-1, permissionType);
        }
    }

    public void addRegisteredUserPermission(long permissionType) {
        // Only insert the permission if it isn't already granted.
        PermissionsBundle bundle = getPermissionsBundle();
        if ((bundle.getRegisteredPerms() & permissionType) == 0L) {
            // The user ID 0 is the row key for the registered-user permissions.
            addUserPermission(0, permissionType);
        }
    }

    /**
     * Unlike addUserPermission, this does not consult the bundle first. It issues the delete even
     * when the bit is not granted.
     */
    public void removeUserPermission(User user, long permissionType) {
        removeUserPermission(user.getID(), permissionType);
    }

    public void removeAllUserPermissions() {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(REMOVE_ALL_USER_PERMS);
            pstmt.setInt(1, objectType);
            pstmt.setLong(2, objectID);
            pstmt.execute();
            // The cached bundle is dropped only after the delete has run. A failed statement skips
            // this line and leaves the cache as it was.
            factory.cacheManager.userPermsCache.remove(bundleKey);
        }
        catch (SQLException sqle) {
            Log.error(sqle);
        }
        finally {
            // pstmt or con may still be null if getting the connection failed. The resulting
            // exception is caught and logged here, like any other close error.
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
    }


    public void removeAnonymousUserPermission(long permissionType) {
        removeUserPermission(-1, permissionType);
    }

    public void removeRegisteredUserPermission(long permissionType) {
        removeUserPermission(0, permissionType);
    }

    public boolean anonymousUserHasPermission(long permissionType) {
        return (getPermissionsBundle().getAnonymousPerms() & permissionType)
                != 0L;
    }

    public boolean registeredUserHasPermission(long permissionType) {
        return (getPermissionsBundle().getRegisteredPerms() & permissionType)
                != 0L;
    }

    public Iterator usersWithPermission(long permissionType) {
        long [] users = getPermissionsBundle().getUsersWithPerm(permissionType);
        return new UserIterator(users);
    }

    public int usersWithPermissionCount(long permissionType) {
        // The count scans all the user permissions each time, the same as building the array does.
        return getPermissionsBundle().getUsersWithPerm(permissionType).length;
    }

    /**
     * Unlike the user methods, this inserts without checking whether the group already has the
     * bit, so repeated calls add repeated rows.
     */
    public void addGroupPermission(Group group, long permissionType) {
        int dbPermission = toDbFormat(permissionType);
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(ADD_GROUP_PERM);
            pstmt.setInt(1, objectType);
            pstmt.setLong(2, objectID);
            pstmt.setLong(3, group.getID());
            pstmt.setInt(4, dbPermission);
            pstmt.execute();
            // Group changes clear the same cached bundle as user changes, because one bundle holds
            // both.
            factory.cacheManager.userPermsCache.remove(bundleKey);
        }
        catch (SQLException sqle) {
            Log.error(sqle);
        }
        finally {
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
    }

    public void removeGroupPermission(Group group, long permissionType) {
        int dbPermission = toDbFormat(permissionType);
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(REMOVE_GROUP_PERM);
            pstmt.setInt(1, objectType);
            pstmt.setLong(2, objectID);
            pstmt.setLong(3, group.getID());
            pstmt.setInt(4, dbPermission);
            pstmt.execute();
            factory.cacheManager.userPermsCache.remove(bundleKey);
        }
        catch (SQLException sqle) {
            Log.error(sqle);
        }
        finally {
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
    }

    public void removeAllGroupPermissions() {
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(REMOVE_ALL_GROUP_PERMS);
            pstmt.setInt(1, objectType);
            pstmt.setLong(2, objectID);
            pstmt.execute();
            factory.cacheManager.userPermsCache.remove(bundleKey);
        }
        catch (SQLException sqle) {
            Log.error(sqle);
        }
        finally {
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
    }

    public Iterator groupsWithPermission(long permissionType) {
        long [] groups = getPermissionsBundle().getGroupsWithPerm(permissionType);
        return new GroupIterator(groups);
    }

    public int groupsWithPermissionCount(long permissionType) {
        return getPermissionsBundle().getGroupsWithPerm(permissionType).length;
    }

    /**
     * The result is the OR of every source that applies, so a bit granted anywhere is set. No
     * source can take away a bit that another source grants.
     */
    protected Permissions getFinalUserPerms(long userID) {
        PermissionsBundle bundle = getPermissionsBundle();
        User user;
        long permissions = bundle.getAnonymousPerms();
        // Anonymous permissions apply to everyone. Registered, user and group permissions are
        // added only for a real user ID, meaning anything other than -1 or 0.
        boolean isUser = userID != -1 && userID != 0;
        if (isUser) {
            permissions |= bundle.getRegisteredPerms();
            permissions |= bundle.getUserPerms(userID);
            try {
                user = UserManagerFactory.getInstance().getUser(userID);
                GroupManager groupManager = GroupManagerFactory.getInstance();
                // By default, every group the user belongs to is looked up in the bundle. In the
                // alternate mode, only the groups that hold permissions on this object are loaded
                // and tested for membership. That is cheaper when a user belongs to many groups
                // but few of them have permissions here.
                if (!useAltGroupMode) {
                    Iterator groups = groupManager.getUserGroups(user);
                    while (groups.hasNext()) {
                        long groupID = ((Group)groups.next()).getID();
                        permissions |= bundle.getGroupPerms(groupID);
                    }
                }
                else {
                    for (int i=0; i<bundle.groupIDs.length; i++) {
                        try {
                            Group group = groupManager.getGroup(bundle.groupIDs[i]);
                            if (group.isMember(user)) {
                                permissions |= bundle.getGroupPerms(bundle.groupIDs[i]);
                            }
                        }
                        catch (GroupNotFoundException ge) {}
                    }
                }
            }
            catch (UserNotFoundException unfe) { }
        }
        return new Permissions(permissions);
    }

    /**
     * The method is synchronized, so that for each instance the check of the cache and the load
     * from the db run one thread at a time. The bundle is cached under "objectType,objectID".
     * Every write in this class removes that key, so the next read reloads both tables.
     */
    private synchronized PermissionsBundle getPermissionsBundle() {
        Cache userPermsCache = factory.cacheManager.userPermsCache;
        PermissionsBundle bundle = null;

        // Check the cache first.
        if (factory.cacheManager.isCacheEnabled()) {
            // With caching disabled, both tables are read from the db on every call.
            bundle = (PermissionsBundle)userPermsCache.get(bundleKey);
        }

        // Otherwise perform the lookup from the db.
        if (bundle == null) {
            Connection con = null;
            PreparedStatement pstmt = null;
            try {
                con = ConnectionManager.getConnection();
                pstmt = con.prepareStatement(LOAD_USER_PERMS);
                pstmt.setInt(1, objectType);
                pstmt.setLong(2, objectID);
                ResultSet rs = pstmt.executeQuery();

                long anonymousPerms = 0L;
                long registeredPerms = 0L;
                LongList userIDs = new LongList();
                LongList userPerms = new LongList();
                while (rs.next()) {
                    long userID = rs.getLong(1);
                    long permission = fromDbFormat(rs.getInt(2));
                    // If any user permissions already exist for the user,
                    // merge the perms and remove the old values.
                    if (userID == -1) {
                        anonymousPerms |= permission;
                    }
                    else if (userID == 0) {
                        registeredPerms |= permission;
                    }
                    else {
                        // The same user may appear in several rows, one per permission bit. Its
                        // earlier entry is removed and re-added with the combined bits, so each ID
                        // occurs once. Binary search needs unique IDs to find a single entry.
                        int index = userIDs.indexOf(userID);
                        if (index != -1) {
                            long oldPermission = userPerms.get(index);
                            permission |= oldPermission;
                            userIDs.remove(index);
                            userPerms.remove(index);
                        }
                        userIDs.add(userID);
                        userPerms.add(permission);
                    }
                }
                // The user statement is closed before pstmt is reused for the group query. The
                // finally block then closes only the second statement.
                pstmt.close();

                pstmt = con.prepareStatement(LOAD_GROUP_PERMS);
                pstmt.setInt(1, objectType);
                pstmt.setLong(2, objectID);
                rs = pstmt.executeQuery();

                LongList groupIDs = new LongList();
                LongList groupPerms = new LongList();
                while (rs.next()) {
                    long groupID = rs.getLong(1);
                    long permission = fromDbFormat(rs.getInt(2));
                    // If any group permissions already exist for the group,
                    // merge the perms and remove the old values.
                    int index = groupIDs.indexOf(groupID);
                    if (index != -1) {
                        long oldPermission = groupPerms.get(index);
                        permission |= oldPermission;
                        groupIDs.remove(index);
                        groupPerms.remove(index);
                    }
                    groupIDs.add(groupID);
                    groupPerms.add(permission);
                }
                bundle = new PermissionsBundle(anonymousPerms, registeredPerms,
                        userIDs.toArray(), userPerms.toArray(),
                        groupIDs.toArray(), groupPerms.toArray());
                // The bundle is cached only after both the user and the group rows have been read.
                if (factory.cacheManager.isCacheEnabled()) {
                    factory.cacheManager.userPermsCache.put(bundleKey, bundle);
                }
            }
            catch (SQLException sqle) {
                Log.error(sqle);
            }
            finally {
                try { pstmt.close(); } catch (Exception e) { Log.error(e); }
                try { con.close(); } catch (Exception e) { Log.error(e); }
            }
        }
        return bundle;
    }

    private void addUserPermission(long userID, long permissionType) {
        int dbPermission = toDbFormat(permissionType);
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(ADD_USER_PERM);
            pstmt.setInt(1, objectType);
            pstmt.setLong(2, objectID);
            pstmt.setLong(3, userID);
            pstmt.setInt(4, dbPermission);
            pstmt.execute();
            factory.cacheManager.userPermsCache.remove(bundleKey);
        }
        catch (SQLException sqle) {
            Log.error(sqle);
        }
        finally {
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
    }

    private void removeUserPermission(long userID, long permissionType) {
        int dbPermission = toDbFormat(permissionType);
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = ConnectionManager.getConnection();
            pstmt = con.prepareStatement(REMOVE_USER_PERM);
            pstmt.setInt(1, objectType);
            pstmt.setLong(2, objectID);
            pstmt.setLong(3, userID);
            pstmt.setInt(4, dbPermission);
            pstmt.execute();
            factory.cacheManager.userPermsCache.remove(bundleKey);
        }
        catch (SQLException sqle) {
            Log.error(sqle);
        }
        finally {
            try { pstmt.close(); } catch (Exception e) { Log.error(e); }
            try { con.close(); } catch (Exception e) { Log.error(e); }
        }
    }

    /**
     * Converts a permission value coming from the db to a constant used
     * internally.
     */
    private static long fromDbFormat(int dbPermissions) {
        // A db value n stands for the single bit 2^n, so a stored 3 becomes 8. Rows for the same
        // user or group are OR-ed together when the bundle is loaded.
        return (long)Math.pow(2, dbPermissions);
    }

    /**
     * Converts an internal permission constant to a permission constant
     * usable in the db.
     */
    public static int toDbFormat(long permissions) {
        // This is the inverse of fromDbFormat and takes the base-2 logarithm, so 8 becomes 3. Only
        // a single-bit constant maps back exactly. For a value like 12 the result is truncated to
        // 3, and only bit 3 is stored.
        return (int)(Math.log(permissions) / Math.log(2));
    }

    /**
     * A bundle of permissions data that reduces the number of database lookups
     * required to get all information that the database has on the permissions
     * for the object. The class holds all information about which users and
     * groups are associated with an object and their respective permissions.
     */
    private static class PermissionsBundle implements Cacheable {

        private long anonymousPerms;
        private long registeredPerms;
        private long[] userIDs;
        private long[] userPerms;
        private long[] groupIDs;
        private long[] groupPerms;

        /**
         * Creates a new PermissionsBundle object.
         *
         * @param anonymousPerms the permissions assigned to anonymous users.
         * @param registeredPerms the permissions assigned to registered users.
         * @param userIDs an array of user id's that have permissions on the object.
         * @param userPerms an array of user permission that correspond to the user id's array.
         * @param groupIDs an array of group id's that have permissions on the object.
         * @param groupPerms an array of group permission that correspond to the group id's array.
         */
        public PermissionsBundle(long anonymousPerms, long registeredPerms,
                                 long[] userIDs, long[] userPerms, long[] groupIDs, long[] groupPerms)
        {
            // User and group permissions are parallel arrays. Index i of a permissions array
            // belongs to index i of its ID array, so the lengths must agree.
            if (userIDs.length != userPerms.length || groupIDs.length != groupPerms.length) {
                throw new IllegalArgumentException("Array lengths must match.");
            }
            this.anonymousPerms = anonymousPerms;
            this.registeredPerms = registeredPerms;
            this.userIDs = userIDs;
            this.userPerms = userPerms;
            // We sort the userIDs array since we use binary search for lookups.
            sort(userIDs, userPerms);
            this.groupIDs = groupIDs;
            this.groupPerms = groupPerms;
            // We sort the groupIDs array since we use binary search for lookups.
            sort(groupIDs, groupPerms);
        }

        /**
         * Returns the permissions associated with anonymous users.
         *
         * @return the anonymous permissions.
         */
        public long getAnonymousPerms() {
            return anonymousPerms;
        }

        /**
         * Returns the permissions associated with registered users.
         *
         * @return the registered user permissions.
         */
        public long getRegisteredPerms() {
            return registeredPerms;
        }

        /**
         * Returns the permission associated with a specific user. If no permission was
         * found to be associated with the user, a permissions of 0 will
         * be returned.
         *
         * @param userID the user id to look up the permissions for.
         */
        public long getUserPerms(long userID) {
            // A miss returns a negative insertion point, which is reported as no permissions.
            int index = Arrays.binarySearch(userIDs, userID);
            if (index >= 0) {
                return userPerms[index];
            }
            else {
                return 0;
            }
        }

        /**
         * Returns the permission associated with a specific group. If no permission was
         * found to be associated with the group, a permissions of 0 will
         * be returned.
         *
         * @param groupID the group id to look up the permissions for.
         */
        public long getGroupPerms(long groupID) {
            int index = Arrays.binarySearch(groupIDs, groupID);
            if (index >= 0) {
                return groupPerms[index];
            }
            else {
                return 0;
            }
        }

        /**
         * Returns an array of user ID's for users that have been granted a
         * given permission.
         *
         * @param permissionType the permission type to check for.
         * @return an array of user ID's for users that have been granted a
         *         given permission.
         */
        public long[] getUsersWithPerm(long permissionType) {
            LongList users = new LongList();
            for (int i=0; i<userPerms.length; i++) {
                // The test matches if any bit of permissionType is set. A mask with several bits
                // therefore returns users holding any one of them.
                if ((userPerms[i] & permissionType) != 0L) {
                    users.add(userIDs[i]);
                }
            }
            return users.toArray();
        }

        /**
         * Returns an array of group ID's for groups that have been granted a
         * given permission.
         *
         * @param permissionType the permission type to check for.
         * @return an array of group ID's for groups that have been granted a
         *         given permission.
         */
        public long[] getGroupsWithPerm(long permissionType) {
            LongList groups = new LongList();
            for (int i=0; i<groupPerms.length; i++) {
                if ((groupPerms[i] & permissionType) != 0L) {
                    groups.add(groupIDs[i]);
                }
            }
            return groups.toArray();
        }

        /**
         * Returns the approximate number of 8-bit bytes that this object takes up in memory.
         *
         * @return the cached size of this object.
         */
        public int getCachedSize() {
            // Approximate the size of the object in bytes by calculating the size
            // of each field.
            int size = 0;
            // This is an estimate for the cache's size accounting. The ID arrays are not counted.
            size += CacheSizes.sizeOfObject();  // overhead of object
            size += CacheSizes.sizeOfBoolean() * 2;  // anonymousPerms, registeredPerms
            size += userPerms.length * CacheSizes.sizeOfLong();  // userPerms
            size += groupPerms.length * CacheSizes.sizeOfLong();  // groupPerms
            return size;
        }

        /**
         * Sorts two arrays. The sort is performed for the first array. The second
         * array is rearranged to follow the order of the first (it is a parallel
         * array). Implements the selection sort algorithm.
         *
         * @param array1 the array to sort.
         * @param array2 the parallel array to rearrange.
         */
        private static void sort(long[] array1, long[] array2) {
            int smallest;
            int left = 0; // Start from the left
            int right = array1.length - 1; // Sort to the right
            long tmpValue;

            // Traverse from the right to the left (fencepost)
            for (int fencepost = right; fencepost > left; fencepost--) {
                // Set the initial largest element
                smallest = left;
                // Find the largest element up to the fencepost
                for (int check = left + 1; check <= fencepost; check++) {
                    if (array1[smallest] < array1[check]) {
                        smallest = check;
                    }
                }
                // Swap the largest element with the fencepost
                tmpValue = array1[fencepost];
                array1[fencepost] = array1[smallest];
                array1[smallest] = tmpValue;
                // Swap same elements in parallel array
                tmpValue = array2[fencepost];
                array2[fencepost] = array2[smallest];
                array2[smallest] = tmpValue;
            }
        }
    }
}
