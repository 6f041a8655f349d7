/*
 * Checks that ContentToFile writes JSP templates, top and bottom parts, label test pages, CSS and
 * SQL backups under the test web root, each read back as GBK. It also checks how it appends and
 * replaces "host /account" lines in cmsweb/vhost.map. The site's folder has to exist beforehand,
 * since a missing site gives false.
 */
package gbase.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.MDC;
import org.junit.Test;

import gbase.TestDb;

public class ContentToFileTest {

	/**
	 * Reads a file under the web root decoded as GBK, the encoding the written JSP headers
	 * declare.
	 */
	static String read(String root, String path) throws Exception {
		return new String(Files.readAllBytes(new File(root, path).toPath()), "GBK");
	}

	@Test
	public void templateCssLabelAndBackupFiles() throws Exception {
		String root = TestDb.webRoot();
		new File(root, "ctf").mkdir();
		// "/template" with a leading slash here and "template" without one in the next call both
		// land in ctf/template.
		assertTrue(new ContentToFile().geneTemplateFile("ctf", "<p>正文</p>", "/template", "index.jsp"));
		String tpl = read(root, "ctf/template/index.jsp");
		assertTrue(tpl.startsWith("<%@ page contentType=\"text/html; charset=GBK\"%>\n<%@ include file=\"/cmsweb/global.jsp\" %>\n"));
		assertTrue(tpl.contains("<link href=/<%=web_account%>/css/css.css rel=stylesheet>\n<BODY topMargin=0 marginheight=0>\n<p>正文</p></BODY></HTML>"));

		assertTrue(new ContentToFile().geneTemplateTopBottomFile("ctf", "<b>顶</b>", "template", "page_top.jsp"));
		assertEquals("<%@ page contentType=\"text/html; charset=GBK\"%>\n<b>顶</b>", read(root, "ctf/template/page_top.jsp").trim());
		// The test page goes to labeltest and includes the label from the site's label folder,
		// /ctf/label/l1.jsp.
		assertTrue(new ContentToFile().geneLabelTestFile("ctf", "l1.jsp", "/labeltest", "t.jsp"));
		assertTrue(read(root, "ctf/labeltest/t.jsp").contains("<%@ include file=\"/ctf/label/l1.jsp\" %>\n</BODY></HTML>"));
		assertTrue(new ContentToFile().geneHtmlLabelTestFile("ctf", "l2.jsp", "/labeltest", "h.jsp"));
		assertTrue(read(root, "ctf/labeltest/h.jsp").contains("<jsp:include page=\"/ctf/label/l2.jsp\"/>"));
		assertTrue(new ContentToFile().geneCssFile("ctf", "body{}", "/css"));
		assertEquals("body{}", read(root, "ctf/css/css.css").trim());
		assertTrue(new ContentToFile().geneDatabaseSQL("ctf", "delete from x;", "/backup"));
		// The backup name is "database" plus the site account plus ".sql".
		assertEquals("delete from x;", read(root, "ctf/backup/databasectf.sql").trim());
		// 站点目录不存在时不写
		assertFalse(new ContentToFile().geneCssFile("nosuchsite", "body{}", "/css"));
	}

	@Test
	public void vhostAddAndUpdate() throws Exception {
		String root = TestDb.webRoot();
		new File(root, "cmsweb").mkdir();
		// MDC web_url holds the domain suffix for this thread, and it is removed in finally so
		// later tests on the thread don't see it.
		MDC.put("web_url", ".cms.example");
		try {
			ContentToFile ctf = new ContentToFile();
			assertTrue(ctf.geneVhostFile("vh1", "vh1.cms.example", "add"));
			assertTrue(ctf.geneVhostFile("vh1", "www.a.example", "add"));
			assertTrue(ctf.geneVhostFile("vh10", "www.c.example", "add"));
			// Each add appends one line, and vh1 and vh10 stay separate entries.
			assertEquals("vh1.cms.example /vh1\nwww.a.example /vh1\nwww.c.example /vh10\n", read(root, "cmsweb/vhost.map"));

			assertTrue(ctf.geneVhostFile("vh1", "www.b.example", "update"));
			assertEquals("vh1.cms.example /vh1\nwww.b.example /vh1\nwww.c.example /vh10", read(root, "cmsweb/vhost.map").trim());
		} finally {
			MDC.remove("web_url");
		}
	}
}
