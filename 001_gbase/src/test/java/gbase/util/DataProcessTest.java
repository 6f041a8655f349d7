/*
 * Runs DataProcess against the test database and web root. It deletes a site's rows and folder,
 * copies a project's rows and files to another account, and builds a SQL script that recreates a
 * site. It also creates, renames and removes sites through webInfoSave and sysProjectCreate. Each
 * test first resets its own rows with TestDb.sql, so reruns start from the same state. Values with
 * doubled quotes check that quoting survives each copy path. WebConfig is a shared singleton, so
 * the WebInfo cache and host map asserted here carry over between tests.
 */
package gbase.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import gbase.TestDb;
import gbase.db.DBOperation;
import gbase.init.WebConfig;
import gbase.init.WebInfo;

public class DataProcessTest {

	/**
	 * Number of rows the query returns, read from DBOperation's result set.
	 */
	private static int count(String sql) {
		return new DBOperation().getResultSet(sql).getRowCount();
	}

	@Test
	public void webDeleteRemovesRowsAndFolder() throws Exception {
		String root = TestDb.webRoot();
		// Deleting before inserting lets the test run again over rows left by an earlier run.
		TestDb.sql("delete from web_info where web_account='deltest'", "delete from bar_menu where web_account='deltest'",
				"insert into web_info(web_id,web_account) values(9001,'deltest')",
				"insert into bar_menu(id,name,web_account) values(1,'bar','deltest')");
		new File(root, "deltest/css").mkdirs();
		Files.write(new File(root, "deltest/css/css.css").toPath(), "body{}".getBytes());
		WebInfo wi = new WebInfo();
		wi.setWeb_account("deltest");
		// Puts the site in the WebConfig cache so the test can check that webDelete also drops it
		// from there.
		WebConfig.getInstance().setWebInfo(wi);

		assertTrue(new DataProcess().webDelete("deltest"));
		assertEquals(0, count("select * from web_info where web_account='deltest'"));
		assertEquals(0, count("select * from bar_menu where web_account='deltest'"));
		assertFalse(new File(root, "deltest").exists());
		assertNull(WebConfig.getInstance().getWebInfo("deltest"));
	}

	@Test
	public void projectCopyCopiesRowsAndFolder() throws Exception {
		String root = TestDb.webRoot();
		// The inserts give values by position, so they follow the column order of web_project,
		// web_css and web_template. 'p''roj' stores p'roj, and the later queries match it with the
		// same escaping.
		TestDb.sql("delete from web_project where web_account in ('pfrom','pto')",
				"delete from web_css where web_account in ('pfrom','pto')",
				"delete from web_template where web_account in ('pfrom','pto')",
				"insert into web_project values(5,'p''roj','it''s',0,'pfrom','desc','sys')",
				"insert into web_css values(6,5,'c''ss','body{}',0,'pfrom')",
				"insert into web_template values(7,5,1,'t''pl','d','t','<b>x</b>',0,'pfrom')");
		// Project files sit under account/account/css and account/html, and both trees must reach
		// pto with the same layout.
		new File(root, "pfrom/pfrom/css").mkdirs();
		new File(root, "pfrom/html").mkdirs();
		// GBK bytes go in and are decoded as GBK after the copy, so the copy must keep the bytes
		// unchanged.
		Files.write(new File(root, "pfrom/html/index.html").toPath(), "首页".getBytes("GBK"));
		Files.write(new File(root, "pfrom/pfrom/css/css.css").toPath(), "body{}".getBytes());

		assertTrue(new DataProcess().projectCopy("5", "pfrom", "pto"));
		assertEquals("首页", new String(Files.readAllBytes(new File(root, "pto/html/index.html").toPath()), "GBK"));
		assertTrue(new File(root, "pto/pto/css/css.css").exists());
		// Row 1 is read by column name, and the stored content must come back as it's, not it''s.
		assertEquals("it's", new DBOperation().getResultSet("select * from web_project where web_account='pto'").getString(1, "content"));
		assertEquals(1, count("select * from web_project where web_account='pto' and title='p''roj'"));
		// The copied rows keep web_project_id 5, the id passed as the first argument.
		assertEquals(1, count("select * from web_css where web_account='pto' and web_project_id=5 and title='c''ss'"));
		assertEquals(1, count("select * from web_template where web_account='pto' and web_project_id=5 and title='t''pl'"));
	}

	/**
	 * Builds a fixture site proj1 in project 3 of account sys, with one row in each table that the
	 * copy and script paths read. The rows for newsite are cleared too, so creation tests start
	 * fresh. Three tests share this setup.
	 */
	static void projectSite() throws Exception {
		TestDb.sql("delete from web_info where web_account in ('proj1','newsite')",
				"delete from web_user where web_account in ('proj1','newsite')",
				"delete from bar_menu where web_account in ('proj1','newsite')",
				"delete from web_titleinfo where web_account in ('proj1','newsite')",
				"delete from web_project where web_account in ('proj1','newsite')",
				"delete from web_link where web_account='proj1'",
				"insert into web_info(web_id,web_account,web_name,web_url,web_keywords,real_url,project_account,project_id)"
						+ " values(9100,'proj1','项目站','www.proj1.example','kw','www.p.example','sys','3')",
				"update web_info set web_enterprise_address='O''Brien路' where web_id=9100",
				"insert into web_user values(9100,'proj1','admin','pw','管''理员','','','','')",
				"insert into web_project values(3,'pro''j','c',0,'proj1','d','sys')",
				"insert into bar_menu values(41,'栏''目',0,'1','2','list','content',1,'proj1','',20,1,1)",
				"insert into web_titleinfo values(41,'it''s','',41,0,'正文','2026-01-01','proj1','admin')",
				"insert into web_link values(1,'链''接','http://l.example','d','2026-01-01','2027-01-01','1','0','1','1','proj1','2026-01-01')");
	}

	@Test
	public void dataCopyTextRebuildsTheSite() throws Exception {
		projectSite();
		// Statements in the returned text end with ";\n", the separator the replay below splits
		// on.
		String text = new DataProcess().dataCopy("proj1");
		assertTrue(text.startsWith("delete from web_info where web_account='proj1';\n"));
		assertTrue(text.contains("values(41,'it''s','',41,0,'正文','2026-01-01','proj1','admin');\n"));
		// Clearing these tables before the replay shows that the script re-inserts the rows rather
		// than leaving old ones in place.
		TestDb.sql("delete from web_titleinfo where web_account='proj1'", "delete from web_link where web_account='proj1'");
		new DBOperation().executeSqls(text.split(";\n"));
		assertEquals("it's", new DBOperation().getResultSet("select title from web_titleinfo where web_account='proj1'").getString(1, 1));
		assertEquals(1, count("select * from web_info where web_account='proj1' and web_name='项目站'"));
		assertEquals(1, count("select * from web_link where web_account='proj1' and link_name='链''接'"));
		// order_id=1 shows that a column past the first few survives the script along with the
		// quoted name.
		assertEquals(1, count("select * from bar_menu where web_account='proj1' and order_id=1 and name='栏''目'"));
		assertEquals(1, count("select * from web_user where web_account='proj1' and user_name='管''理员'"));
		assertEquals(1, count("select * from web_info where web_account='proj1' and web_enterprise_address='O''Brien路'"));
		// 查询失败时不返回只有删除语句的脚本
		TestDb.sql("rename table web_link to web_link_off");
		try {
			assertEquals("", new DataProcess().dataCopy("proj1"));
		} finally {
			TestDb.sql("rename table web_link_off to web_link");
		}
	}

	@Test
	public void webInfoSaveAddUpdateDelete() throws Exception {
		String root = TestDb.webRoot();
		new File(root, "cmsweb").mkdir();
		new File(root, "proj1/proj1/css").mkdirs();
		// Nothing listens on port 1 locally, so fetching pages from cms_url fails at once.
		WebConfig.getInstance().setCms_url("http://127.0.0.1:1/");
		projectSite();
		DataProcess dp = new DataProcess();
		// 项目的 css 文件不在时复制项目失败，保存也失败
		TestDb.sql("delete from web_info where web_account='failsite'", "insert into web_info(web_id,web_account) values(9102,'failsite')");
		// The add fails here because proj1's css.css is written only on the next line.
		assertFalse(dp.webInfoSave("3", "proj1", "failsite", "www.f.example", "add"));
		Files.write(new File(root, "proj1/proj1/css/css.css").toPath(), "body{}".getBytes());
		// webInfo loads proj1 into the WebConfig cache, including the web_url to account map read
		// below.
		assertTrue(dp.webInfo("proj1"));
		WebInfo wi = WebConfig.getInstance().getWebInfo("proj1");
		assertEquals("项目站", wi.getWeb_name());
		assertEquals("3", wi.getProject_id());
		assertEquals("proj1", WebConfig.getInstance().getWebUrlMap("www.proj1.example"));

		TestDb.sql("insert into web_info(web_id,web_account,web_name) values(9101,'newsite','新站')");
		assertTrue(dp.webInfoSave("3", "proj1", "newsite", "http://www.new.example", "add"));
		assertEquals("新站", WebConfig.getInstance().getWebInfo("newsite").getWeb_name());
		assertEquals(1, count("select * from bar_menu where web_account='newsite' and id=41 and name='栏''目'"));
		assertEquals(1, count("select * from web_titleinfo where web_account='newsite' and user_account='admin'"));
		// The copied project's sys_account becomes proj1, the source account, rather than sys.
		assertEquals(1, count("select * from web_project where web_account='newsite' and sys_account='proj1'"));
		// 取不到模板页（cms_url 没有服务）时不写只有“尾巴”的首页
		assertFalse(new File(root, "newsite/index.html").exists());
		String vhost = new String(Files.readAllBytes(new File(root, "cmsweb/vhost.map").toPath()));
		assertTrue(vhost.contains("www.new.example /newsite\n"));

		// An update needs no project id or source account, and it replaces the site's old host
		// line.
		assertTrue(dp.webInfoSave("", "", "newsite", "www.other.example", "update"));
		vhost = new String(Files.readAllBytes(new File(root, "cmsweb/vhost.map").toPath()));
		assertTrue(vhost.contains("www.other.example /newsite\n"));
		assertFalse(vhost.contains("www.new.example"));

		// Delete removes both the web_info row and the site's folder.
		assertTrue(dp.webInfoSave("", "", "newsite", "", "delete"));
		assertEquals(0, count("select * from web_info where web_account='newsite'"));
		assertFalse(new File(root, "newsite").exists());
	}

	@Test
	public void sysProjectCreateMakesASiteFromTheProject() throws Exception {
		String root = TestDb.webRoot();
		new File(root, "cmsweb").mkdir();
		new File(root, "proj1/proj1/css").mkdirs();
		Files.write(new File(root, "proj1/proj1/css/css.css").toPath(), "body{}".getBytes());
		WebConfig.getInstance().setCms_url("http://127.0.0.1:1/");
		projectSite();
		// Seeding seq_id at 9500 for web_info and web_user makes the new site's id predictable.
		TestDb.sql("delete from web_user where user_id>=9500", "delete from web_info where web_id>=9500",
				"replace into seq_id values('web_info',9500),('web_user',9500)");
		// SeqIdGenerater keeps its blocks in static tables. Clearing them forces a fresh read of
		// the seeded 9500, so the next web_info id is 9501.
		SeqIdGenerater.curIdTable.clear();
		SeqIdGenerater.maxIdTable.clear();

		assertTrue(new DataProcess().sysProjectCreate("3", "proj1", "newsite", "www.n.example", "add"));
		assertEquals("9501", new DBOperation().getResultSet("select web_id from web_info where web_account='newsite'").getString(1, 1));
		assertEquals("项目站", WebConfig.getInstance().getWebInfo("newsite").getWeb_name());
		// The new site's admin gets the password 12341234, not the source user's pw.
		assertEquals("12341234", new DBOperation().getResultSet("select password from web_user where web_account='newsite' and user_account='admin'").getString(1, 1));
		assertEquals(1, count("select * from bar_menu where web_account='newsite'"));

		// 网站没有建好（项目的 css 文件不在）时返回 false
		new File(root, "proj1/proj1/css/css.css").delete();
		assertFalse(new DataProcess().sysProjectCreate("3", "proj1", "failsite2", "www.f2.example", "add"));
	}
}
