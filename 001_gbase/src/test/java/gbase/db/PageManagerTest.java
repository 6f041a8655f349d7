/*
 * Checks PageManager paging over 25 web_special rows with ids 1 to 25, ten per page. Each page
 * call builds a proxy request with the action and current page, and all share one session map. So
 * LIST_curPage written by one call is seen by the next, and the steps in the first test depend on
 * their order on one PageManager.
 */
package gbase.db;

import static org.junit.Assert.*;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import gbase.TestDb;

public class PageManagerTest {

	static final String SQL = "select id from web_special where web_account='pages' order by id";

	@BeforeClass
	public static void rows() throws Exception {
		StringBuilder sb = new StringBuilder("insert into web_special values");
		for (int i = 1; i <= 25; i++) {
			sb.append(i > 1 ? "," : "").append("(").append(i).append(",'n','pages')");
		}
		TestDb.sql("delete from web_special where web_account='pages'", sb.toString());
	}

	static List<Integer> ids(ResultSet rs) throws Exception {
		List<Integer> l = new ArrayList<>();
		while (rs.next()) {
			l.add(rs.getInt(1));
		}
		return l;
	}

	static Map<String, Object> session = new HashMap<>();

	static List<Integer> page(PageManager pm, String action, String curPage) throws Exception {
		Map<String, String> p = new HashMap<>();
		p.put("pageAction", action);
		p.put("pageSize", "10");
		p.put("curPage", curPage);
		return ids(pm.gePageData(TestDb.request(p, session), SQL));
	}

	@Test
	public void pageActionsGiveTheRightPage() throws Exception {
		PageManager pm = new PageManager();
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), page(pm, null, null));
		assertEquals(25, pm.getRowCount());
		assertEquals(3, pm.getPageCount());
		assertEquals("1", session.get("LIST_curPage"));
		assertEquals(11, (int) page(pm, "NEXT", "1").get(0));
		assertEquals("2", session.get("LIST_curPage"));
		// NEXT from the last page stays on page 3, and END jumps there from any page; likewise PRE
		// from page 1 stays on page 1.
		assertEquals(List.of(21, 22, 23, 24, 25), page(pm, "NEXT", "3"));
		assertEquals(List.of(21, 22, 23, 24, 25), page(pm, "END", "1"));
		assertEquals(11, (int) page(pm, "PRE", "3").get(0));
		assertEquals(1, (int) page(pm, "PRE", "1").get(0));
		assertEquals(21, (int) page(pm, "GOTO", "3").get(0));
		assertEquals(1, (int) page(pm, "FIRST", "3").get(0));
		assertEquals("1", session.get("LIST_curPage"));
	}

	@Test
	public void newPageDataAndPastTheEnd() throws Exception {
		// getNewPageData takes the page number, then the size: page 2 of size 5 starts at the
		// sixth row, id 6.
		assertEquals(List.of(21, 22, 23, 24, 25), ids(new PageManager().getNewPageData(SQL, 3, 10)));
		assertEquals(List.of(6, 7, 8, 9, 10), ids(new PageManager().getNewPageData(SQL, 2, 5)));
		// Page 4 of size 10 starts past the 25 rows and gives null rather than an empty result.
		assertNull(new PageManager().getNewPageData(SQL, 4, 10));
		// 没有 order by 的查询
		assertEquals(5, ids(new PageManager().getNewPageData("select id from web_special where web_account='pages'", 1, 5)).size());
	}
}
