package gbase;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.mariadb.jdbc.MariaDbDataSource;

import gbase.init.WebConfig;

/**
 * 测试助手：在容器之外把 java:comp/env/jdbc/javacms 绑定到设置所指的 MariaDB，并给 WebConfig 一个临时的 web 根目录
 */
public class TestDb implements InitialContextFactory {

	public static final String URL = System.getProperty("cms.db.url", "jdbc:mariadb://127.0.0.1:3306/javacms");
	public static final String USER = System.getProperty("cms.db.user", "javacms");
	public static final String PASSWORD = System.getProperty("cms.db.password", "javacms");

	static {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, TestDb.class.getName());
	}

	public Context getInitialContext(Hashtable env) {
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class },
				(p, m, a) -> {
					if (!m.getName().equals("lookup") || !"java:comp/env/jdbc/javacms".equals(String.valueOf(a[0]))) {
						throw new UnsupportedOperationException(m.getName() + " " + (a == null ? "" : a[0]));
					}
					MariaDbDataSource ds = new MariaDbDataSource(URL);
					ds.setUser(USER);
					ds.setPassword(PASSWORD);
					return ds;
				});
	}

	/** 直接执行测试数据的 SQL */
	public static void sql(String... sqls) throws Exception {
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
}
