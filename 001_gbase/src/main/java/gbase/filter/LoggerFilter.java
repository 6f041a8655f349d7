/*
 * Puts four values about the current request into the log4j mapped diagnostic context, so log
 * lines written while the rest of the filter chain runs can carry them, then removes them when the
 * chain returns. The page address is reduced to its domain part by WebConfig.toWebUrl, and the
 * accounts come from an existing session.
 */
package gbase.filter;

import gbase.init.WebConfig;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.MDC;

/**
 * 设置日志信息
 *
 */
public class LoggerFilter implements Filter {
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

	public void destroy() {
		
	}
	
    /**
     * 设置web_url、client_ip及session中的web_account和user_account参数
     */
	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain fc) throws IOException, ServletException {
		String web_account = "nologin";
		String user_account = "nologin";
		
		// getSession(false) does not create a session, so a request without one logs both accounts
		// as "nologin"; a session missing either attribute keeps "nologin" for that one.
		HttpSession session = ((HttpServletRequest)req).getSession(false);
		if (session!=null) {
			web_account = session.getAttribute("web_account")==null ? web_account : (String)session.getAttribute("web_account");
			user_account = session.getAttribute("user_account")==null ? user_account : (String)session.getAttribute("user_account");
		}
		
		String web_url = WebConfig.toWebUrl(((HttpServletRequest)req).getRequestURL().toString());
		
		MDC.put("web_url", web_url);
		
		MDC.put("web_account", web_account);
		MDC.put("user_account", user_account);
		
		MDC.put("client_ip", req.getRemoteHost());
		
		try {
			fc.doFilter(req, resp);
		} finally {
			// The MDC is thread-bound, so these keys are cleared, even when the chain throws, to
			// stop them leaking into a later request served by the same thread.
			MDC.remove("web_url");
			MDC.remove("web_account");
			MDC.remove("user_account");
			MDC.remove("client_ip");
		}
	}
	
}
