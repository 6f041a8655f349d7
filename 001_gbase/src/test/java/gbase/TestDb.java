/*
 * Binds java:comp/env/jdbc/javacms to a MariaDB data source once, when the class is first used. It
 * also gives tests direct SQL, a fresh web root and proxy requests. The URL, user and password
 * come from system properties, with local defaults.
 */
package gbase;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import java.util.Map;

import javax.naming.InitialContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.jndi.NamingUtil;
import org.mariadb.jdbc.MariaDbDataSource;

import gbase.init.WebConfig;

/**
 * 测试助手：在容器之外把 java:comp/env/jdbc/javacms 绑定到设置所指的 MariaDB，并给 WebConfig 一个临时的 web 根目录
 */
public class TestDb {

	public static final String URL = System.getProperty("cms.db.url", "jdbc:mariadb://127.0.0.1:3306/javacms_test");
	public static final String USER = System.getProperty("cms.db.user", "javacms");
	public static final String PASSWORD = System.getProperty("cms.db.password", "javacms");

	static {
		try {
			MariaDbDataSource ds = new MariaDbDataSource(URL);
			ds.setUser(USER);
			ds.setPassword(PASSWORD);
			// Jetty 的 JNDI 为当前线程的类加载器建立 java:comp
			NamingUtil.bind(new InitialContext(), "java:comp/env/jdbc/javacms", ds);
		} catch (Exception e) {
			// A failed binding fails the class's loading, so any test that uses TestDb errors
			// instead of running without a data source.
			throw new ExceptionInInitializerError(e);
		}
	}

	/** 直接执行测试数据的 SQL */
	public static void sql(String... sqls) throws Exception {
		// Runs the statements in order on one new connection with JDBC's default auto-commit, so
		// each takes effect at once and a failing one stops the rest.
		try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement st = c.createStatement()) {
			for (String s : sqls) {
				st.execute(s);
			}
		}
	}

	/** 新的临时 web 根目录 */
	public static String webRoot() throws Exception {
		String dir = Files.createTempDirectory("cmsweb").toFile().getCanonicalPath();
		WebConfig.getInstance().setManagerWebDir(dir);
		return dir;
	}

	/** 只带参数和会话属性的请求 */
	public static HttpServletRequest request(Map<String, String> params, Map<String, Object> session) {
		// The session proxy stores on setAttribute and answers every other call from the map by
		// its first argument; the request proxy returns that session for getSession and answers
		// other calls, such as getParameter, from params.
		HttpSession hs = (HttpSession) Proxy.newProxyInstance(TestDb.class.getClassLoader(), new Class[] { HttpSession.class },
				(p, m, a) -> m.getName().equals("setAttribute") ? session.put((String) a[0], a[1]) : session.get(a[0]));
		return (HttpServletRequest) Proxy.newProxyInstance(TestDb.class.getClassLoader(), new Class[] { HttpServletRequest.class },
				(p, m, a) -> m.getName().equals("getSession") ? hs : params.get(a[0]));
	}
}
