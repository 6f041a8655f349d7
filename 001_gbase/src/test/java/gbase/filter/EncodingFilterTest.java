/*
 * Runs EncodingFilter with a proxy FilterConfig whose every method returns the given value. The
 * proxy request records each first argument it receives, and the chain adds chain after those, so
 * the returned list shows what was set and that the chain ran.
 */
package gbase.filter;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class EncodingFilterTest {

	static String encodingFor(String param) throws Exception {
		List<Object> set = new ArrayList<>();
		EncodingFilter f = new EncodingFilter();
		f.init((FilterConfig) Proxy.newProxyInstance(EncodingFilterTest.class.getClassLoader(), new Class[] { FilterConfig.class },
				(p, m, a) -> param));
		f.doFilter((HttpServletRequest) Proxy.newProxyInstance(EncodingFilterTest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> set.add(a[0])), null, (req, resp) -> set.add("chain"));
		return set.toString();
	}

	@Test
	public void gbkWhenNoneConfiguredAndChainGoesOn() throws Exception {
		// With no encoding configured, the filter sets GBK on the request before passing it on.
		assertEquals("[GBK, chain]", encodingFor(null));
		assertEquals("[UTF-8, chain]", encodingFor("UTF-8"));
	}
}
