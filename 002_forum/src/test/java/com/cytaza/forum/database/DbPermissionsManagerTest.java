/*
 * Database test of DbPermissionsManager on object type 7. Before each test it clears the type-7
 * user and group permission rows, resets groups 71 and 72, creates users 701 and 702, and puts 701
 * into group 71. Each test uses its own object ID, so rows and cached permissions from one test
 * cannot affect another, and system properties that a test sets are cleared afterwards. Helpers
 * run raw SQL, read one count, and turn user or group iterators into ID lists.
 */
package com.cytaza.forum.database;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cytaza.base.Group;
import com.cytaza.base.Permissions;
import com.cytaza.base.User;
import com.cytaza.base.database.ConnectionManager;

public class DbPermissionsManagerTest {

	static final int TYPE = 7;

	/**
	 * Runs all the statements on one connection, which try-with-resources closes.
	 */
	static void sql(String... sqls) throws Exception {
		try (Connection c = ConnectionManager.getConnection()) {
			for (String s : sqls) {
				c.createStatement().execute(s);
			}
		}
	}

	/**
	 * Returns the first column of the first row, which suits count(*) queries because they always
	 * yield one row.
	 */
	static int rows(String sql) throws Exception {
		try (Connection c = ConnectionManager.getConnection()) {
			ResultSet rs = c.createStatement().executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		}
	}

	static List<Long> ids(Iterator it) {
		List<Long> l = new ArrayList<>();
		while (it.hasNext()) {
			Object o = it.next();
			// Anything that is not a User is treated as a Group.
			l.add(o instanceof User ? ((User) o).getID() : ((Group) o).getID());
		}
		return l;
	}

	@Before
	public void data() throws Exception {
		sql("delete from jiveUserPerm where objectType=" + TYPE, "delete from jiveGroupPerm where objectType=" + TYPE,
				"delete from jiveGroupUser where groupID in (71,72)", "delete from jiveGroup where groupID in (71,72)",
				"replace into jiveUser values(701,'u701',sha2('p',256)),(702,'u702',sha2('p',256))",
				"insert into jiveGroup values(71,'g71'),(72,'g72')", "insert into jiveGroupUser values(71,701)");
	}

	@After
	public void settings() {
		System.clearProperty("PermissionsManager.useAltGroupMode");
		System.clearProperty("cache.enabled");
	}

	@Test
	public void grantAndRevokeForUsersAnonymousRegisteredAndGroups() throws Exception {
		DbPermissionsManager pm = new DbPermissionsManager(TYPE, 1);
		User u = new User(701);
		// Granting the same permission twice must still leave one row.
		pm.addUserPermission(u, 4);
		pm.addUserPermission(u, 4);
		// After a grant of 4 the stored permission column holds 2.
		assertEquals(1, rows("select count(*) from jiveUserPerm where objectType=7 and userID=701 and permission=2"));
		pm.addAnonymousUserPermission(1);
		pm.addRegisteredUserPermission(2);
		pm.addGroupPermission(new Group(71), 8);
		// Anonymous users hold only 1, not the 2 that was granted to registered users.
		assertTrue(pm.anonymousUserHasPermission(1));
		assertFalse(pm.anonymousUserHasPermission(2));
		assertTrue(pm.registeredUserHasPermission(2));
		assertEquals(List.of(701L), ids(pm.usersWithPermission(4)));
		assertEquals(List.of(71L), ids(pm.groupsWithPermission(8)));

		pm.removeUserPermission(u, 4);
		pm.removeAnonymousUserPermission(1);
		pm.removeRegisteredUserPermission(2);
		pm.removeGroupPermission(new Group(71), 8);
		assertFalse(pm.anonymousUserHasPermission(1));
		assertFalse(pm.registeredUserHasPermission(2));
		assertEquals(0, pm.usersWithPermissionCount(4));
		assertEquals(0, pm.groupsWithPermissionCount(8));
		// After every revoke, no type-7 rows remain in either table.
		assertEquals(0, rows("select count(*) from jiveUserPerm where objectType=7") + rows("select count(*) from jiveGroupPerm where objectType=7"));
	}

	@Test
	public void listsAndRemoveAllForOneObjectOnly() throws Exception {
		// Objects 8 and 9 share the type, so the last checks show that removeAll on one object
		// leaves the other alone.
		DbPermissionsManager pm = new DbPermissionsManager(TYPE, 8);
		DbPermissionsManager other = new DbPermissionsManager(TYPE, 9);
		pm.addUserPermission(new User(702), 4);
		pm.addUserPermission(new User(701), 4);
		pm.addUserPermission(new User(701), 16);
		// User 799 has no jiveUser row.
		pm.addUserPermission(new User(799), 4);
		pm.addGroupPermission(new Group(72), 8);
		pm.addGroupPermission(new Group(71), 8);
		other.addUserPermission(new User(701), 4);
		other.addGroupPermission(new Group(71), 8);

		// 不存在的用户不列出，但计数按权限行算
		assertEquals(List.of(701L, 702L), ids(pm.usersWithPermission(4)));
		// The count of 3 includes 799's row, although 799 is not listed.
		assertEquals(3, pm.usersWithPermissionCount(4));
		assertEquals(List.of(701L), ids(pm.usersWithPermission(16)));
		// Lists come back in ascending ID order: 71 before 72, although 72 was granted first.
		assertEquals(List.of(71L, 72L), ids(pm.groupsWithPermission(8)));
		assertEquals(2, pm.groupsWithPermissionCount(8));

		pm.removeAllUserPermissions();
		pm.removeAllGroupPermissions();
		assertEquals(0, pm.usersWithPermissionCount(4));
		assertEquals(0, pm.groupsWithPermissionCount(8));
		// Object 9 still has its one user row and its one group row.
		assertEquals(1, other.usersWithPermissionCount(4));
		assertEquals(1, other.groupsWithPermissionCount(8));
	}

	/**
	 * Tests the single-bit permissions 1, 2, 4, 8, 16 and 32 and lists the ones held, for example
	 * "1 2 4 8".
	 */
	static String bits(Permissions p) {
		StringBuilder sb = new StringBuilder();
		for (long b = 1; b <= 32; b <<= 1) {
			if (p.hasPermission(b)) {
				sb.append(b).append(' ');
			}
		}
		return sb.toString().trim();
	}

	/** 每个测试用自己的对象，缓存中不会留有别的测试直接删掉的行 */
	void finalPerms(long objectID) throws Exception {
		DbPermissionsManager pm = new DbPermissionsManager(TYPE, objectID);
		pm.addAnonymousUserPermission(1);
		pm.addRegisteredUserPermission(2);
		pm.addUserPermission(new User(701), 4);
		pm.addGroupPermission(new Group(71), 8);
		pm.addGroupPermission(new Group(72), 16);
		// 701 gets anonymous 1, registered 2, its own 4 and 8 through group 71, but not 16, which
		// only group 72 has.
		assertEquals("1 2 4 8", bits(pm.getFinalUserPerms(701)));
		// 702 belongs to no group and gets only 1 and 2.
		assertEquals("1 2", bits(pm.getFinalUserPerms(702)));
		// IDs -1 and 0 both get only the anonymous 1.
		assertEquals("1", bits(pm.getFinalUserPerms(-1)));
		assertEquals("1", bits(pm.getFinalUserPerms(0)));
		// 不存在的用户没有组权限
		sql("insert into jiveGroupUser values(71,799)");
		// 799 is in group 71 but still gets only 1 and 2.
		assertEquals("1 2", bits(pm.getFinalUserPerms(799)));
		// The membership is removed again so later tests do not see it.
		sql("delete from jiveGroupUser where userID=799");
	}

	@Test
	public void finalPermsOrAllSources() throws Exception {
		finalPerms(3);
	}

	@Test
	public void finalPermsInAltGroupMode() throws Exception {
		// The alternate group mode must give the same results; @After clears the property.
		System.setProperty("PermissionsManager.useAltGroupMode", "true");
		finalPerms(5);
	}

	/**
	 * Two managers on one object: every write made through writer must show up on the next read
	 * through reader.
	 */
	void writeSeenByNextRead(long objectID) throws Exception {
		DbPermissionsManager reader = new DbPermissionsManager(TYPE, objectID);
		DbPermissionsManager writer = new DbPermissionsManager(TYPE, objectID);
		assertFalse(reader.anonymousUserHasPermission(1));
		writer.addAnonymousUserPermission(1);
		assertTrue(reader.anonymousUserHasPermission(1));
		writer.addGroupPermission(new Group(71), 8);
		assertEquals(1, reader.groupsWithPermissionCount(8));
		writer.removeAllGroupPermissions();
		assertEquals(0, reader.groupsWithPermissionCount(8));
		writer.removeAnonymousUserPermission(1);
		assertFalse(reader.anonymousUserHasPermission(1));
	}

	@Test
	public void writeSeenByNextReadWithCache() throws Exception {
		writeSeenByNextRead(4);
	}

	@Test
	public void writeSeenByNextReadWithoutCache() throws Exception {
		// Runs the same sequence with cache.enabled set to false.
		System.setProperty("cache.enabled", "false");
		writeSeenByNextRead(6);
	}
}
