/*
 * Makes requests passing through the filter decode their parameters and body with one configured
 * character encoding: init picks it, and doFilter applies it before handing the request on.
 */
package gbase.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class EncodingFilter implements Filter {
	private FilterConfig filterConfig = null;

	private String encoding = "GBK";	//默认编码为gbk

	/**
	 * 初始化。读取web.xml中的参数
	 */
	public void init(FilterConfig conf) throws ServletException {
		filterConfig = conf;

		String param = conf.getInitParameter("encoding");
		if (param != null) {
			encoding = param;
		}
	}

	public void destroy() {
		filterConfig = null;
		encoding = null;
	}

	/**
	 * The encoding is set before the chain runs because it only affects parameters not yet read;
	 * the cast requires an HTTP request.
	 */
	public void doFilter(ServletRequest req, ServletResponse resp,
						 FilterChain chain) throws IOException, ServletException {
		
		((HttpServletRequest) req).setCharacterEncoding(encoding);
		chain.doFilter(req, resp);
	}
}
