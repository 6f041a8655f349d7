/*
 * Runs LoggerFilter on a proxy request that has only a URL and a remote host, and reads the
 * web_url the filter has put in log4j's MDC while the chain runs.
 */
package gbase.filter;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.MDC;
import org.junit.Test;

public class LoggerFilterTest {

	/** 过滤器为这个地址的请求放进日志上下文的 web_url */
	static String webUrl(String requestUrl) throws Exception {
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(LoggerFilterTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getRequestURL": return new StringBuffer(requestUrl);
					case "getRemoteHost": return "127.0.0.1";
					default: return null;
					}
				});
		String[] seen = new String[1];
		new LoggerFilter().doFilter(req, null, (rq, rs) -> seen[0] = (String) MDC.get("web_url"));
		return seen[0];
	}

	@Test
	public void webUrlOfHttpHttpsAndShortHosts() throws Exception {
		assertEquals(".site1.example", webUrl("http://www.site1.example/a.jsp"));
		assertEquals(".site1.example", webUrl("https://www.site1.example/a.jsp"));
		assertEquals(".ab", webUrl("http://ab/x"));
	}
}
