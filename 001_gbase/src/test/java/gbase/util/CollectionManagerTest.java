/*
 * Serves a GBK list page from a local HttpServer and checks how CollectionManager takes content
 * URLs from the region between a start and an end marker. Each link's parameters fill a URL
 * template, or the href resolves against the list page. A single-URL variant and getSubString are
 * checked against the same page.
 */
package gbase.util;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class CollectionManagerTest {

	@Test
	public void contentUrlsFromTheListPage() throws Exception {
		// Port 0 lets the OS choose a free port, and the actual port is read back through
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The body is encoded in GBK to match the charset argument that every call passes.
			byte[] b = "<!--list--><a href=\"7,a\">A</a><a href=\"8,b\">B</a><a href=\"https://s.example/x\">C</a><!--end-->".getBytes("GBK");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		try {
			String host = "http://127.0.0.1:" + server.getAddress().getPort();
			String list = host + "/news/list.html";
			CollectionManager cm = new CollectionManager();
			// 每个链接的参数代入规则模板
			String[] urls = cm.getListContent_ContentUrlS(list, "GBK", "<!--list-->", "<!--end-->", "href=\"", "\">", "1",
					"/show?id={$params0}&c={$params1}");
			assertEquals(host + "/show?id=7&c=a", urls[0]);
			assertEquals(host + "/show?id=8&c=b", urls[1]);
			// 相对链接加上列表页的地址，https 的链接原样保留，没有链接的一段不取
			urls = cm.getListContent_ContentUrlS(list, "GBK", "<!--list-->", "<!--end-->", "href=\"", "\">", "0", "");
			// Relative hrefs resolve against the list page's directory, /news/, not the host root.
			assertArrayEquals(new String[] { host + "/news/7,a", host + "/news/8,b", "https://s.example/x", null }, urls);
			// 没有开始标记时什么也不取
			assertNull(cm.getListContent_ContentUrlS(list, "GBK", "<!--none-->", "<!--end-->", "href=\"", "\">", "0", ""));
			// With no start marker the single-URL form returns an empty string rather than null.
			assertEquals("", cm.getListUrl_ContentUrl(list, "GBK", "<!--none-->", "<!--end-->", "href=\"", "\">", "0", ""));
			assertEquals(host + "/show?id=7&c=a", cm.getListUrl_ContentUrl(list, "GBK", "<!--list-->", "<!--end-->", "href=\"", "\">", "1",
					"/show?id={$params0}&c={$params1}"));
			// The end marker is present but the start marker is not, and that alone gives an empty
			// result.
			assertEquals("", cm.getSubString("很长的标题文字</h1>", "<h1>", "</h1>"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
