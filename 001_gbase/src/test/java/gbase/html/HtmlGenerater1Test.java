/*
 * Checks that HtmlGenerater1 fills a ${} template from a model map and writes it under the
 * account's directory in the web root. It also checks that a file name climbing out of that root
 * is refused, and that one instance can switch accounts.
 */
package gbase.html;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import gbase.TestDb;

public class HtmlGenerater1Test {

	@Test
	public void writesTemplateAndRefusesPathOutsideWebDir() throws Exception {
		String root = TestDb.webRoot();
		new File(root, "site1").mkdirs();
		Map model = new HashMap();
		model.put("message", "测试");

		assertTrue(new HtmlGenerater1().geneHtmlFile("site1", "<p>${message}</p>", model, "/bbb", "ccc.htm"));
		// 写出的文件用平台默认编码
		assertEquals("<p>测试</p>", new String(Files.readAllBytes(new File(root, "site1/bbb/ccc.htm").toPath())));

		// From site1/bbb, three ../ steps resolve to the web root's parent, so the call returns
		// false and no file appears there.
		assertFalse(new HtmlGenerater1().geneHtmlFile("site1", "x", model, "/bbb", "../../../out.htm"));
		assertFalse(new File(root).getParentFile().toPath().resolve("out.htm").toFile().exists());

		// 同一个生成器换一个账号，子目录不以 / 开头
		new File(root, "site2").mkdirs();
		HtmlGenerater1 gen = new HtmlGenerater1();
		assertTrue(gen.geneHtmlFile("site1", "<p>1</p>", model, "/bbb", "one.htm"));
		assertTrue(gen.geneHtmlFile("site2", "<p>2</p>", model, "ccc", "two.htm"));
		assertEquals("<p>2</p>", new String(Files.readAllBytes(new File(root, "site2/ccc/two.htm").toPath())));
	}
}
