/*
 * Runs the whole site in an embedded Jetty server against the test database and checks it end to
 * end. Setup seeds two sites and starts a local HTTP server that serves GBK pages for collection.
 * It copies the webapp to a temp directory and writes site1's templates there before Jetty starts.
 * Tests run in name order because they share the server, the generated files and the cookie kept
 * by get: a waits for the startup collection, d generates pages, and e and f then move or delete
 * some of them.
 */
package gbase;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import gbase.db.DBOperation;
import gbase.db.ResultSet2;
import gbase.html.HtmlGenerater;
import gbase.init.WebConfig;
import gbase.timer.TimerFirstPageDoTask;
import gbase.util.DataProcess;
import gbase.util.SeqIdGenerater;

/**
 * 运行中的站点：web.xml 中的 servlet 与过滤器、jetty-env.xml 的 JNDI 数据源、模板 JSP、SQL 日志和定时器
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SiteTest {

	/**
	 * Shared by every test: the Jetty site, the remote site it collects from, the port Jetty
	 * listens on and the canonical path of the copied web root.
	 */
	static Server server;
	static HttpServer remote;
	static int port;
	static String root;

	/** 测试用的 servlet：按参数设置会话中的账号，执行一条 SQL，或回显参数的字符码 */
	public static class ProbeServlet extends HttpServlet {
		/**
		 * With as, it puts site1 and the given user into the session, so later SQL on that session
		 * is logged under those accounts. With sql, it runs the statement through DBOperation. It
		 * then prints each char of q in hex, so q decoded as GBK 测试 gives 6d4b 8bd5.
		 */
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			if (req.getParameter("as") != null) {
				req.getSession().setAttribute("web_account", "site1");
				req.getSession().setAttribute("user_account", req.getParameter("as"));
			}
			try {
				if (req.getParameter("sql") != null) {
					new DBOperation().executeSql(req.getParameter("sql"));
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
			String q = req.getParameter("q");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; q != null && i < q.length(); i++) {
				sb.append(Integer.toHexString(q.charAt(i))).append(' ');
			}
			resp.getWriter().print(sb.toString().trim());
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// 采集用的“远程”网站，由本测试自己提供，页面用 GBK
		remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Paths ending in list.html get a list page whose two links sit between the <!--list-->
		// and <!--end--> markers named in web_collection. Any other path gets a title and body
		// carrying its sixth char from the end, so /news/c1.html gives 采集标题1 and 采集正文1.
		remote.createContext("/", ex -> {
			String p = ex.getRequestURI().getPath();
			String body = p.endsWith("list.html") ? "<html><!--list--><a href=\"c1.html\"><a href=\"c2.html\"><!--end--></html>"
					: "<html><h1>采集标题" + p.charAt(p.length() - 6) + "</h1><div id=\"c\">采集正文" + p.charAt(p.length() - 6) + "</div></html>";
			byte[] b = body.getBytes("GBK");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		remote.start();
		String listUrl = "http://127.0.0.1:" + remote.getAddress().getPort() + "/news/list.html";
		// The timer task row gets the current hour, which test a relies on to see collection run
		// as soon as the site starts.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

		// Clears rows a previous run may have left. It then seeds site1 with one project, its CSS,
		// one template for each of the eight types, bar 11 fed by the collection rule, and bar 12
		// with titles 101 and 102; site2 gets no templates.
		TestDb.sql("delete from web_info", "delete from bar_menu where web_account in ('site1','site2')",
				"delete from web_titleinfo where web_account in ('site1','site2')",
				"delete from web_project where web_account='site1'", "delete from web_css where web_account='site1'",
				"delete from web_template where web_account='site1'", "delete from web_template_type",
				"delete from web_timer_task", "delete from web_collection", "delete from web_log",
				"insert into web_info(web_id,web_account,web_name,web_url,web_keywords,web_description,web_enterprise_name)"
						+ " values(1,'site1','站点一','www.site1.example','kw1','desc1','企业一'),(2,'site2','site2','www.site2.example','','','e2')",
				"insert into web_project values(1,'p','',0,'site1','','')",
				"insert into web_css values(1,1,'css','body{color:red}',1,'site1')",
				"insert into web_template_type values(1,'首页','index'),(2,'列表','list'),(3,'内容','content'),(4,'rss','rssmap'),"
						+ "(5,'链接','friend_link'),(6,'登录','bar_login'),(7,'注册','member_register'),(8,'顶部','page_top')",
				"insert into web_template(id,web_project_id,web_template_type_id,title,content,flag,web_account) values"
						+ "(1,1,1,'i','<h2>首页模板</h2>',1,'site1'),"
						+ "(2,1,2,'l','<h2>列表模板</h2><%=request.getParameter(\"bar_id\")%> 第<%=request.getParameter(\"need_page\")%>页',1,'site1'),"
						+ "(3,1,3,'c','<h2>内容模板</h2><%=new gbase.db.DBOperation().getResultSet(\"select content from web_titleinfo where id=\"+request.getParameter(\"content_id\")).getString(1,1)%>',1,'site1'),"
						+ "(4,1,4,'r','<h2>RSS模板</h2>',1,'site1'),(5,1,5,'f','<h2>链接模板</h2>',1,'site1'),"
						+ "(6,1,6,'b','<h2>登录模板</h2>',1,'site1'),(7,1,7,'m','<h2>注册模板</h2>',1,'site1'),(8,1,8,'t','<b>顶部</b>',1,'site1')",
				"insert into bar_menu values(11,'采集栏目',0,'1','2','list','content',1,'site1','',20,1,1),"
						+ "(12,'新闻',0,'1','2','list','content',1,'site1','',1,1,2)",
				"insert into web_titleinfo values(101,'新闻一','',12,0,'正文一','2026-01-01','site1','admin'),"
						+ "(102,'新闻二','',12,0,'正文二','2026-01-02','site1','admin')",
				"insert into web_collection(id,web_account,bar_id,listurl,web_encoding,listpagetype,list_start_str,list_end_str,"
						+ "href_start_str,href_end_str,hreftype,title_start_str,title_end_str,content_start_str,content_end_str,content_page_type)"
						+ " values(1,'site1',11,'" + listUrl + "','GBK','0','<!--list-->','<!--end-->','href=\"','\">','0','<h1>','</h1>','<div id=\"c\">','</div>','0')",
				"insert into web_timer_task values(1,'采集',1,'site1',1,'" + hour + "','','')",
				// 采集的内容从序列号 1001 起编号，不与各测试自己放入的 web_titleinfo 行同号
				"replace into seq_id values('web_titleinfo',1000)");
		// Drops the id generator's cached ranges, so the next web_titleinfo id is read again from
		// the reset seq_id row.
		SeqIdGenerater.curIdTable.clear();
		SeqIdGenerater.maxIdTable.clear();

		// 站点从 webapp 的副本运行，生成的文件不写进源码树
		Path war = Files.createTempDirectory("gbase-war");
		// Files.walk lists a directory before what it holds, and copying a directory creates an
		// empty one, so each parent exists before its files are copied.
		try (Stream<Path> s = Files.walk(Paths.get("src/main/webapp"))) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Files.copy(p, war.resolve(Paths.get("src/main/webapp").relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		root = war.toFile().getCanonicalPath();
		// 每个站点在 web 根目录下有自己的目录
		new File(root, "site1").mkdir();
		new File(root, "site2").mkdir();
		// 模板在启动前写好，启动时立即运行的采集任务即可用它们生成页面
		WebConfig.getInstance().setManagerWebDir(root);
		// Writes project 1's CSS and templates into site1's directory under the web root.
		assertTrue(new DataProcess().projectUse("1", "site1"));

		// Binding port 0 picks a free port; the socket is closed again so Jetty can take it.
		try (ServerSocket ss = new ServerSocket(0)) {
			port = ss.getLocalPort();
		}
		// The descriptor sits beside the temp directory rather than in it, so it is not part of
		// the web root. It points cms_url at this server, which test a reads back from getCms_url.
		File override = new File(war.toFile().getParentFile(), "override-" + port + ".xml");
		Files.write(override.toPath(), ("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\"><servlet><servlet-name>ConfigServlet</servlet-name>"
				+ "<init-param><param-name>cms_url</param-name><param-value>http://localhost:" + port + "/</param-value></init-param>"
				+ "</servlet><servlet><servlet-name>jsp</servlet-name>"
				// 模板文件被移走时立即察觉
				+ "<init-param><param-name>modificationTestInterval</param-name><param-value>0</param-value></init-param>"
				+ "</servlet></web-app>").getBytes());
		server = new Server(port);
		WebAppContext ctx = new WebAppContext(root, "/");
		// Loading from the test classpath first lets the site and the test share the same
		// WebConfig singleton and database classes.
		ctx.setParentLoaderPriority(true);
		ctx.setOverrideDescriptor(override.getPath());
		ctx.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new EnvConfiguration(), new PlusConfiguration(), new AnnotationConfiguration() });
		ctx.addServlet(ProbeServlet.class, "/probe");
		server.setHandler(ctx);
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		remote.stop(0);
	}

	static String cookie;

	/**
	 * Sends a GET, or a form POST when post is given already URL-encoded, and fails the test
	 * unless the status is 200. It keeps the session cookie from any Set-Cookie for later calls
	 * and decodes the body as GBK.
	 */
	static String get(String path, String post) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (post != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream o = c.getOutputStream()) {
				o.write(post.getBytes("ISO-8859-1"));
			}
		}
		assertEquals(200, c.getResponseCode());
		if (c.getHeaderField("Set-Cookie") != null) {
			// Only the name=value part before the first semicolon is sent back; attributes such as
			// Path are dropped.
			cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString("GBK");
		}
	}

	static String file(String path) throws Exception {
		return new String(Files.readAllBytes(new File(root, path).toPath()), "GBK");
	}

	static ResultSet2 query(String sql) {
		return new DBOperation().getResultSet(sql);
	}

	@Test
	public void a_startupLoadsSitesAndCollectionTimerRunsAtOnce() throws Exception {
		WebConfig wc = WebConfig.getInstance();
		assertEquals("站点一", wc.getWebInfo("site1").getWeb_name());
		assertEquals("e2", wc.getWebInfo("site2").getWeb_enterprise_name());
		assertEquals("site2", wc.getWebUrlMap("www.site2.example"));
		// 二级域名用 cms_url 的域名
		assertEquals("site1", wc.getWebUrlMap("http://site1.localhost:" + port));
		assertEquals("http://localhost:" + port + "/", wc.getCms_url());
		assertEquals("127.0.0.1", wc.getIp());
		assertEquals(root, new File(wc.getManagerWebDir()).getCanonicalPath());

		// 采集任务在启动时立即执行：列表页中的两篇内容进入 web_titleinfo，并生成栏目页、内容页和 XML
		File xml = new File(root, "site1/bar11.xml");
		// Collection runs on another thread, so this polls for up to 30 seconds, 300 waits of 100
		// ms, until bar11.xml exists and holds its closing </rss> tag.
		for (int i = 0; i < 300 && !(xml.exists() && file("site1/bar11.xml").contains("</rss>")); i++) {
			Thread.sleep(100);
		}
		// Ordering by title puts 采集标题1 first, so row 1 came from c1.html and row 2 from c2.html.
		ResultSet2 rs = query("select id,title,content from web_titleinfo where bar_id=11 and web_account='site1' order by title");
		assertEquals(2, rs.getRowCount());
		assertEquals("采集标题1", rs.getString(1, "title"));
		assertEquals("采集正文2", rs.getString(2, "content"));
		// Collected titles take ids from 1001 on, so the content page name is built from the row's
		// id.
		assertTrue(file("site1/11/content" + rs.getString(1, "id") + ".html").contains("采集正文1"));
		assertTrue(file("site1/bar11_1/index.html").contains("列表模板"));
		assertTrue(file("site1/bar11.xml").contains("<title>采集标题2</title>"));
	}

	@Test
	public void b_encodingFilterDecodesGbkParameters() throws Exception {
		// “测试”的 GBK 编码
		assertEquals("6d4b 8bd5", get("/probe", "q=%B2%E2%CA%D4"));
	}

	@Test
	public void c_sqlOfRequestLandsInLogTable() throws Exception {
		// Clearing the cookie starts a fresh session: the as= call creates it and the SQL call
		// sends it back. The update, with its doubled quote kept as written, is therefore logged
		// as user editor of site1.
		cookie = null;
		get("/probe?as=editor", null);
		get("/probe", "sql=" + java.net.URLEncoder.encode("update web_info set web_description='it''s' where web_account='site2'", "GBK"));
		ResultSet2 rs = query("select * from web_log where log_message like '%web_description%'");
		assertEquals(1, rs.getRowCount());
		assertEquals("sql:update web_info set web_description='it''s' where web_account='site2'", rs.getString(1, "log_message"));
		assertEquals("site1", rs.getString(1, "web_account"));
		assertEquals("editor", rs.getString(1, "user_account"));
		// The host localhost has no dot, so the logged web_url is the whole host and port behind a
		// leading dot.
		assertEquals(".localhost:" + port, rs.getString(1, "web_url"));
		assertEquals("127.0.0.1", rs.getString(1, "client_ip"));
	}

	@Test
	public void d_templatesBecomeStaticPages() throws Exception {
		assertEquals("body{color:red}", file("site1/css/css.css").trim());
		assertTrue(file("site1/template/page_top.jsp").contains("<b>顶部</b>"));
		// Served live, the index template takes its title from web_title and its keywords from
		// web_title plus site1's kw1.
		String served = get("/site1/template/index.jsp?web_account=site1&web_title=T1", null);
		assertTrue(served.contains("<TITLE>T1</TITLE>"));
		assertTrue(served.contains("content=\"T1,kw1\""));
		assertTrue(served.contains("首页模板"));

		// Without a web_title, the generated index takes site1's enterprise name as its title.
		assertTrue(new HtmlGenerater().geneAllHtml("site1"));
		assertTrue(file("site1/index.html").contains("首页模板"));
		assertTrue(file("site1/index.html").contains("<TITLE>企业一</TITLE>"));
		assertTrue(file("site1/rssmap/index.html").contains("RSS模板"));
		assertTrue(file("site1/friend_link/index.html").contains("链接模板"));
		assertTrue(file("site1/pub/login.html").contains("登录模板"));
		assertTrue(file("site1/pub/member_register.html").contains("注册模板"));
		// bar12_2 is page 2 of bar 12; the list template prints bar_id and need_page, giving 12
		// 第2页.
		assertTrue(file("site1/bar12_2/index.html").contains("12 第2页"));
		assertTrue(file("site1/12/content102.html").contains("正文二"));
		assertTrue(file("site1/bar12.xml").contains("<link>/12/content101.html</link>"));

		// geneBarHtml rebuilds the content pages of that one bar, so the deleted page comes back.
		new File(root, "site1/12/content101.html").delete();
		assertTrue(new HtmlGenerater().geneBarHtml("site1", "12"));
		assertTrue(file("site1/12/content101.html").contains("正文一"));

		// 首页类型(3)的栏目写到站点首页
		TestDb.sql("insert into bar_menu values(13,'首页栏目',0,'3','1','index','',1,'site1','',20,1,3)");
		new File(root, "site1/index.html").delete();
		assertTrue(new HtmlGenerater().geneBarHtml("site1", "13"));
		TestDb.sql("delete from bar_menu where id=13");
		assertTrue(file("site1/index.html").contains("首页模板"));
		assertFalse(new File(root, "site1/bar13").exists());
	}

	@Test
	public void e_pageThatCannotBeFetchedIsNotWritten() throws Exception {
		// rss 地图模板取不到：返回 false，原有页面不被只有“尾巴”的页面覆盖
		Path tpl = Paths.get(root, "site1/template/rssmap.jsp"), off = Paths.get(root, "site1/rssmap.jsp.off");
		// The template is moved out of template/ and restored in finally so later tests still find
		// it; the override descriptor makes jsp check files on each request.
		Files.move(tpl, off);
		try {
			assertFalse(new HtmlGenerater().geneRssHtml("site1"));
		} finally {
			Files.move(off, tpl);
		}
		assertTrue(file("site1/rssmap/index.html").contains("RSS模板"));
	}

	@Test
	public void f_firstPageTimerRegeneratesEverySite() throws Exception {
		// TimerProcess is called directly instead of waiting for the timer's schedule.
		new File(root, "site1/index.html").delete();
		new TimerFirstPageDoTask().TimerProcess();
		assertTrue(file("site1/index.html").contains("首页模板"));
		// site2 没有模板：取不到页面时不写首页
		assertFalse(new File(root, "site2/index.html").exists());
	}
}
