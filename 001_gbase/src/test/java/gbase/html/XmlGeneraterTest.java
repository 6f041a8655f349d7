/*
 * Checks XmlGenerater's RSS output for a bar, read back as GBK. Newest titles come first, markup
 * in titles is escaped, a null description is written empty and other bars are left out. A bar id
 * carrying extra text still returns true but writes no file.
 */
package gbase.html;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import gbase.TestDb;

public class XmlGeneraterTest {

	@Test
	public void rssOfNewestTitlesAndNoFileForBadBarId() throws Exception {
		String root = TestDb.webRoot();
		new File(root, "xmlsite").mkdir();
		TestDb.sql("delete from web_titleinfo where web_account='xmlsite'",
				"insert into web_titleinfo values(1,'旧 & 题','描述一',31,0,'','2026-01-01','xmlsite',''),"
						+ "(2,'新题','描述二',31,0,'','2026-02-01','xmlsite',''),(3,'别栏','',32,0,'','2026-02-02','xmlsite','')");

		assertTrue(new XmlGenerater().geneXmlFile("xmlsite", "31", "", "bar31.xml"));
		String xml = new String(Files.readAllBytes(new File(root, "xmlsite/bar31.xml").toPath()), "GBK");
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"gb2312\"?>"));
		int newer = xml.indexOf("<title>新题</title>");
		// The & is written as a single space, so 旧 & 题 comes out with three spaces in a row.
		assertTrue(newer > 0 && newer < xml.indexOf("<title>旧   题</title>"));
		// Each item links to /bar id/content id.html, and its lines are joined by CRLF.
		assertTrue(xml.contains("<link>/31/content2.html</link>\r\n<description>描述二</description>\r\n<pubDate>2026-02-01</pubDate>"));
		assertFalse(xml.contains("别栏"));

		// The call still returns true, but no bad.xml is written.
		assertTrue(new XmlGenerater().geneXmlFile("xmlsite", "31 or 1=1", "", "bad.xml"));
		assertFalse(new File(root, "xmlsite/bad.xml").exists());
	}

	@Test
	public void subDirNullTextMarkupAndSecondAccount() throws Exception {
		String root = TestDb.webRoot();
		new File(root, "xmla").mkdir();
		new File(root, "xmlb").mkdir();
		TestDb.sql("delete from web_titleinfo where web_account in ('xmla','xmlb')",
				"insert into web_titleinfo values(1,'<b>粗</b>',null,33,0,'','2026-01-01','xmla',''),(2,'b题','',33,0,'','2026-01-01','xmlb','')");
		XmlGenerater gen = new XmlGenerater();
		// 新的子目录建在站点目录之下
		assertTrue(gen.geneXmlFile("xmla", "33", "feeds", "f.xml"));
		String xml = new String(Files.readAllBytes(new File(root, "xmla/feeds/f.xml").toPath()), "GBK");
		// The title's tags come out as entities, not as markup.
		assertTrue(xml.contains("<title>&lt;b&gt;粗&lt;/b&gt;</title>"));
		assertTrue(xml.contains("<description></description>"));
		// 同一个生成器换一个账号时写到那个账号的目录
		assertTrue(gen.geneXmlFile("xmlb", "33", "", "f.xml"));
		assertTrue(new String(Files.readAllBytes(new File(root, "xmlb/f.xml").toPath()), "GBK").contains("<title>b题</title>"));
	}
}
