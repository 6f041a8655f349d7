/*
 * Checks menu trees built from a menu table, a role-menu table and a user-role table, for both
 * system and web menus, and the bar tree of one site. A user gets the root plus their roles'
 * menus, while admin gets every menu. Each tree row starts with the menu id, parents before
 * children.
 */
package gbase.menu;

import static org.junit.Assert.*;

import org.junit.Test;

import gbase.TestDb;

public class MenuTreeTest {

	/** 菜单树：根 0（父为 -1），其下 10、20，再下 1010、2010；角色 r1 有 10 和 1010，用户 u1 属于 r1 */
	static void menus(String menu, String roleMenu, String userRole) throws Exception {
		// Writes the same rows into whichever triple of tables is named, so both tests expect the
		// same ids.
		TestDb.sql("delete from " + menu, "delete from " + roleMenu, "delete from " + userRole,
				"insert into " + menu + " values('0','系统','-1',''),('10','用户','0',''),('1010','用户列表','10','/u.jsp'),"
						+ "('20','站点','0',''),('2010','站点列表','20','/s.jsp')",
				"insert into " + roleMenu + " values('r1','10'),('r1','1010')", "insert into " + userRole + " values('u1','r1')");
	}

	static String ids(String[][] tree) {
		StringBuilder sb = new StringBuilder();
		for (String[] row : tree) {
			sb.append(row[0]).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void sysMenusFollowTheUsersRoles() throws Exception {
		MenuTree mt = new MenuTree();
		TestDb.sql("delete from sys_menu");
		// With sys_menu empty, even admin gets null.
		assertNull(mt.getUserMenuTree("admin"));
		menus("sys_menu", "sys_role_menu", "sys_user_role");
		String[][] user = mt.getUserMenuTree("u1");
		assertEquals("0 10 1010", ids(user));
		assertArrayEquals(new String[] { "1010", "用户列表", "10", "/u.jsp" }, user[2]);
		assertEquals("0 10 1010 20 2010", ids(mt.getUserMenuTree("admin")));
		// getRoleHaveMenuTree lists only the role's own menus, while getRoleMenuTree lists every
		// menu below the root.
		assertEquals("10 1010", ids(mt.getRoleHaveMenuTree("r1")));
		assertEquals("10 1010 20 2010", ids(mt.getRoleMenuTree("r1")));
	}

	@Test
	public void webMenusFollowTheUsersRoles() throws Exception {
		menus("web_menu", "web_role_menu", "web_user_role");
		WebMenuTree wt = new WebMenuTree();
		// The web tree gives all menus when the second argument is admin, even to u9, which has no
		// role.
		assertEquals("0 10 1010", ids(wt.getUserMenuTree("u1", "张三")));
		assertEquals("0 10 1010 20 2010", ids(wt.getUserMenuTree("u9", "admin")));
		assertEquals("10 1010", ids(wt.getRoleHaveMenuTree("r1")));
	}

	@Test
	public void barMenuTreeInOrderWithLink() throws Exception {
		TestDb.sql("delete from bar_menu where web_account='bartree'",
				"insert into bar_menu values(7,'后',0,'1','2','list','content',1,'bartree','',20,1,2),"
						+ "(8,'前',0,'3','1','index','',1,'bartree','',20,1,1)");
		WebBarMenuTree barTree = new WebBarMenuTree();
		barTree.mainTree("bartree");
		// 同一个对象再取一次，树照样从第一行填起
		String[][] tree = barTree.mainTree("bartree");
		assertEquals(2, tree.length);
		// Bar 8 comes first though inserted second, matching its lower last column, 1 against bar
		// 7's 2.
		assertArrayEquals(new String[] { "8", "前", "0",
				"?id=8&menu_type=3&parent_id=0&content_type=1&web_template_id=index&web_template_id2=&name=前&menu_level=1", "3" }, tree[0]);
		assertEquals("7", tree[1][0]);
	}
}
