/*
 * Logs the user out by dropping the session's token and the autologin cookie, switching the action
 * to an anonymous token and matching forum factory, and then invalidating the session. Any
 * exception gives ERROR with a logout.error message.
 */
package com.cytaza.forum.action;

import com.cytaza.base.AuthFactory;
import com.cytaza.forum.ForumFactory;
import com.cytaza.util.CookieUtils;

import javax.servlet.http.Cookie;

public class LogoutAction extends ForumActionSupport {

	public LogoutAction() {
	}

	public String doExecute() {
		try {
			getServletRequest().getSession().removeAttribute("jive.authToken");
			Cookie cookie = CookieUtils.getCookie(getServletRequest(), "jive.authToken.autologin");
			CookieUtils.deleteCookie(getServletResponse(), cookie);
			setAuthToken(AuthFactory.getAnonymousAuthToken());
	        setForumFactory(ForumFactory.getInstance(getAuthToken()));
			getServletRequest().getSession().invalidate();
			return SUCCESS;
		}
		catch (Exception e) {
			addErrorMessage(getText("logout.error"));
			return ERROR;
		}
	}
}
