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

	private static int count(String sql) {
		return new DBOperation().getResultSet(sql).getRowCount();
	}

	@Test
	public void webDeleteRemovesRowsAndFolder() throws Exception {
		String root = TestDb.webRoot();
		TestDb.sql("delete from web_info where web_account='deltest'", "delete from bar_menu where web_account='deltest'",
				"insert into web_info(web_id,web_account) values(9001,'deltest')",
				"insert into bar_menu(id,name,web_account) values(1,'bar','deltest')");
		new File(root, "deltest/css").mkdirs();
		Files.write(new File(root, "deltest/css/css.css").toPath(), "body{}".getBytes());
		WebInfo wi = new WebInfo();
		wi.setWeb_account("deltest");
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
		TestDb.sql("delete from web_project where web_account in ('pfrom','pto')",
				"delete from web_css where web_account in ('pfrom','pto')",
				"delete from web_template where web_account in ('pfrom','pto')",
				"insert into web_project values(5,'proj','it''s',0,'pfrom','desc','sys')",
				"insert into web_css values(6,5,'css','body{}',0,'pfrom')",
				"insert into web_template values(7,5,1,'tpl','d','t','<b>x</b>',0,'pfrom')");
		new File(root, "pfrom/pfrom/css").mkdirs();
		new File(root, "pfrom/html").mkdirs();
		Files.write(new File(root, "pfrom/html/index.html").toPath(), "首页".getBytes("GBK"));
		Files.write(new File(root, "pfrom/pfrom/css/css.css").toPath(), "body{}".getBytes());

		assertTrue(new DataProcess().projectCopy("5", "pfrom", "pto"));
		assertEquals("首页", new String(Files.readAllBytes(new File(root, "pto/html/index.html").toPath()), "GBK"));
		assertTrue(new File(root, "pto/pto/css/css.css").exists());
		assertEquals("it's", new DBOperation().getResultSet("select * from web_project where web_account='pto'").getString(1, "content"));
		assertEquals(1, count("select * from web_css where web_account='pto' and web_project_id=5"));
		assertEquals(1, count("select * from web_template where web_account='pto' and web_project_id=5"));
	}
}
