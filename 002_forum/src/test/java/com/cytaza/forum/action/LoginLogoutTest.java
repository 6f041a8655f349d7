/*
 * Integration test that starts an embedded Jetty server on a free port, serving the webapp under
 * src/main/webapp, and drives the login and logout actions over real HTTP. A probe servlet in the
 * same context lets tests plant session data or a previous URL, then read back what the session
 * holds. Each call records the status, the Location header, the Set-Cookie headers and the latest
 * JSESSIONID, so tests chain requests by sending that session cookie back. Before the server
 * starts, user 901 is stored with a SHA-256 hashed password.
 */
package com.cytaza.forum.action;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytaza.base.AuthToken;
import com.cytaza.base.action.util.RedirectAction;
import com.cytaza.base.database.ConnectionManager;

/**
 * 经 WebWork 的分发器运行登录与退出动作
 */
public class LoginLogoutTest {

	static Server server;
	static int port;

	/** 测试用：设置会话属性或先前的URL，并显示会话中的属性与凭证 */
	public static class ProbeServlet extends HttpServlet {
		/**
		 * carry marks a session so a test can check later whether its attributes survived login or
		 * logout; prev stores a one-item previous-URL list for login to go back to.
		 */
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			HttpSession s = req.getSession();
			if (req.getParameter("carry") != null) {
				s.setAttribute("carry", req.getParameter("carry"));
			}
			if (req.getParameter("prev") != null) {
				List urls = new ArrayList();
				urls.add(req.getParameter("prev"));
				s.setAttribute(RedirectAction.PREVIOUS_URLS, urls);
			}
			// Prints token=null when the session has no auth token and the user ID otherwise,
			// giving tests one string to compare.
			AuthToken t = (AuthToken) s.getAttribute("jive.authToken");
			resp.getWriter().print("carry=" + s.getAttribute("carry") + " token=" + (t == null ? null : t.getUserID()));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		try (Connection c = ConnectionManager.getConnection()) {
			// replace into lets the insert run again on every test run; the password is hashed in
			// SQL with sha2 at 256 bits.
			c.createStatement().execute("replace into jiveUser values(901,'alice',sha2('secret',256))");
		}
		// Port 0 asks the system for a free port; the real port is read back after start.
		server = new Server(0);
		WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
		// Parent-first class loading makes the webapp load classes from the test classpath before
		// its own.
		ctx.setParentLoaderPriority(true);
		// The annotation configuration is added next to web.xml processing so annotated components
		// in the webapp are registered too.
		ctx.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(), new AnnotationConfiguration() });
		ctx.addServlet(ProbeServlet.class, "/probe");
		server.setHandler(ctx);
		server.start();
		port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	String session;
	List<String> setCookies;
	int status;
	String location;

	String call(String path, String post, String cookies) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
		// Redirects are not followed, so tests can check the 302 status and the Location header
		// directly.
		c.setInstanceFollowRedirects(false);
		if (cookies != null) {
			c.setRequestProperty("Cookie", cookies);
		}
		if (post != null) {
			c.setDoOutput(true);
			// Writing a body with setDoOutput makes the request a POST; a null post sends a GET.
			try (OutputStream o = c.getOutputStream()) {
				o.write(post.getBytes("ISO-8859-1"));
			}
		}
		status = c.getResponseCode();
		location = c.getHeaderField("Location");
		// getOrDefault gives an empty list when the response sets no cookie, so cookie() then
		// returns null.
		setCookies = c.getHeaderFields().getOrDefault("Set-Cookie", new ArrayList<>());
		for (String sc : setCookies) {
			// session changes only when the server issues a new JSESSIONID and otherwise keeps its
			// earlier value; the split keeps just name=value for reuse in a Cookie header.
			if (sc.startsWith("JSESSIONID=")) {
				session = sc.split(";")[0];
			}
		}
		// Responses of 400 and above carry their body on the error stream; every page is decoded
		// as GBK.
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString("GBK");
		}
	}

	String cookie(String name) {
		for (String sc : setCookies) {
			if (sc.startsWith(name + "=")) {
				return sc;
			}
		}
		return null;
	}

	@Test
	public void defaultCommandShowsTheForm() throws Exception {
		String page = call("/login!default.action", null, null);
		assertTrue(page.contains("<form action=\"login.action\" method=\"post\">"));
		assertTrue(page.contains("name=\"autoLogin\""));
		assertFalse(page.contains("class=\"error\""));
	}

	@Test
	public void goodLoginRenewsSessionAndSetsAutoLoginCookie() throws Exception {
		// The first request creates a session that carries x. Logging in with it must issue a new
		// session ID that keeps x and gains token 901, while the old ID keeps nothing.
		call("/probe?carry=x", null, null);
		String oldSession = session;
		String page = call("/login.action", "username=alice&password=secret&autoLogin=true&doLogin=1", oldSession);
		assertTrue(page.contains("登录成功，用户ID：901"));
		assertNotEquals(oldSession, session);
		String auto = cookie("jive.authToken.autologin");
		assertNotNull(auto);
		// The auto-login cookie must not contain the username or the password as plain text.
		assertFalse(auto.contains("secret") || auto.contains("alice"));
		assertEquals("carry=x token=901", call("/probe", null, session));
		// 旧会话已失效
		assertEquals("carry=null token=null", call("/probe", null, oldSession));

		// A login without autoLogin sets no auto-login cookie.
		call("/login.action", "username=alice&password=secret&doLogin=1", null);
		assertNull(cookie("jive.authToken.autologin"));
	}

	@Test
	public void badInputGivesTheFormWithMessages() throws Exception {
		String page = call("/login.action", "username=alice&password=wrong&doLogin=1", null);
		assertTrue(page.contains("<p class=\"error\">用户名或密码不正确</p>"));
		assertTrue(page.contains("<form"));
		// A form-encoded + decodes to a single space, so the page must show both the
		// missing-password message and the login failure, but not the missing-username one.
		page = call("/login.action", "username=alice&password=+&doLogin=1", null);
		assertTrue(page.contains("请输入密码"));
		assertTrue(page.contains("用户名或密码不正确"));
		assertFalse(page.contains("请输入用户名"));
	}

	@Test
	public void cancelComesBeforeValidation() throws Exception {
		// doCancel with no username or password must still reach the forum home page, which shows
		// that cancel is handled before validation.
		assertTrue(call("/login.action", "doCancel=1", null).contains("论坛首页"));
	}

	@Test
	public void loginGoesBackToThePreviousUrl() throws Exception {
		call("/probe?prev=/probe", null, null);
		// Even without doLogin, a successful login answers 302 to the stored previous URL.
		call("/login.action", "username=alice&password=secret", session);
		assertEquals(302, status);
		assertTrue(location.endsWith("/probe"));
	}

	@Test
	public void logoutEndsTheSessionAndDeletesTheCookie() throws Exception {
		call("/login.action", "username=alice&password=secret&autoLogin=true", null);
		String loggedIn = session;
		// The request sends the session together with an auto-login cookie, and logout must answer
		// with that cookie expired through Max-Age=0.
		String page = call("/logout.action", null, loggedIn + "; jive.authToken.autologin=abc");
		assertTrue(page.contains("已退出"));
		assertTrue(cookie("jive.authToken.autologin").contains("Max-Age=0"));
		assertEquals("carry=null token=null", call("/probe", null, loggedIn));
		// 没有自动登录cookie时也能退出
		call("/login.action", "username=alice&password=secret", null);
		// session now holds the ID issued by the login just above.
		assertTrue(call("/logout.action", null, session).contains("已退出"));
		assertNull(cookie("jive.authToken.autologin"));
	}
}
