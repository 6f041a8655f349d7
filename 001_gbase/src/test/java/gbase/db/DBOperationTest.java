/*
 * Checks DBOperation on web_special rows with account dbop, reset to ids 1 to 3 before each test.
 * One test covers ResultSet2's accessors, an update count and a batch containing empty and null
 * entries. The other checks that failed statements raise SQLException and that a failed batch
 * leaves no change.
 */
package gbase.db;

import static org.junit.Assert.*;

import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;

import gbase.TestDb;

public class DBOperationTest {

	@Before
	public void setUp() throws Exception {
		TestDb.sql("delete from web_special where web_account like 'dbop%'",
				"insert into web_special values(1,'一','dbop'),(2,'二','dbop'),(3,'三','dbop')");
	}

	@Test
	public void queryUpdateAndBatch() throws Exception {
		DBOperation db = new DBOperation();
		ResultSet2 rs = db.getResultSet("select id,name from web_special where web_account='dbop' order by id");
		assertEquals(3, rs.getRowCount());
		assertEquals(2, rs.getColumnCount());
		assertEquals("二", rs.getString(2, "name"));
		// getString and getRowData count rows from 1, while toArray is a 0-based array holding
		// every value as a string.
		assertArrayEquals(new String[] { "3", "三" }, rs.toArray()[2]);
		assertEquals(java.util.List.of("一", "二", "三"), new java.util.ArrayList(rs.getColumnData(2)));
		assertEquals(java.util.List.of(2, "二"), new java.util.ArrayList(rs.getRowData(2)));

		// Only ids 2 and 3 match, hence a count of 2; the spaces around the statement are
		// accepted.
		assertEquals(2, db.executeSql(" update web_special set name='x' where web_account='dbop' and id>1 "));
		db.executeSqls(new String[] { "insert into web_special values(4,'四','dbop')", "", null,
				"delete from web_special where web_account='dbop' and id=1" });
		ResultSet2 after = db.getResultSet("select id,name from web_special where web_account='dbop' order by id");
		assertArrayEquals(new String[][] { { "2", "x" }, { "3", "x" }, { "4", "四" } }, after.toArray());
	}

	@Test
	public void failedStatementsThrowAndBatchIsRolledBack() throws Exception {
		try {
			new DBOperation().executeSqls(new String[] { "delete from web_special where web_account='dbop'",
					"insert into no_such_table values(1)" });
			fail("batch error was dropped");
		} catch (SQLException e) {
		}
		// Still three rows: the delete that ran before the failing insert was undone.
		assertEquals(3, new DBOperation().getResultSet("select * from web_special where web_account='dbop'").getRowCount());
		try {
			new DBOperation().executeSql("insert into no_such_table values(1)");
			fail("update error was dropped");
		} catch (SQLException e) {
		}
	}
}
