/*
 * Handles the login form. The setters keep only trimmed, non-blank values, and doExecute returns
 * CANCEL when cancel was pressed; otherwise it validates, asks AuthFactory for a token, and on
 * success stores the token in a fresh session, optionally sets an autologin cookie, and points the
 * action's token and forum factory at the new user. It then redirects to a recorded previous URL
 * if there is one, or returns SUCCESS.
 */
package com.cytaza.forum.action;

import com.cytaza.base.AuthFactory;
import com.cytaza.base.AuthToken;
import com.cytaza.base.UnauthorizedException;
import com.cytaza.base.action.util.RedirectAction;
import com.cytaza.forum.ForumFactory;
import com.cytaza.util.CookieUtils;
import webwork.action.CommandDriven;

import javax.servlet.http.HttpSession;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginAction extends ForumActionSupport implements CommandDriven {
    public static final String CANCEL = "cancel";

    private String username;
	private String password;
	private boolean autoLogin;
	private String doLogin;
	private String doCancel;

	public LoginAction() {
		autoLogin = false;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		// Null or blank input leaves username unchanged, so it stays null on a fresh action and
		// doValidation reports it; for example "  bob " is stored as "bob".
		if (username != null && !"".equals(username.trim())) {
			this.username = username.trim();
		}
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		if (password != null && !"".equals(password.trim())) {
			this.password = password.trim();
		}
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getDoCancel() {
		return doCancel;
	}

	public void setDoCancel(String doCancel) {
		// Any non-empty value is stored as the literal "true", which is the only value doExecute
		// checks for.
		if (doCancel != null && !"".equals(doCancel)) {
			this.doCancel = "true";
		}
	}

	public boolean getDoLogin() {
		return doLogin != null;
	}

	public void setDoLogin(String doLogin) {
		// The argument is ignored, so any call makes getDoLogin return true.
		this.doLogin = "login";
	}

	protected void doValidation() {
		if (username == null) {
			this.addError("username", getText("login.username"));
		}
		if (password == null) {
			this.addError("password", getText("login.password"));
		}
	}

	public String doDefault() {
		return INPUT;
	}

	public String doExecute() {
		// If the user cancelled the login, return CANCEL.
		if ("true".equals(getDoCancel())) {
			return CANCEL;
		}

		// Missing fields return INPUT before AuthFactory is ever called.
		doValidation();
		if (getHasErrorMessages()) {
			this.addErrorMessage(getText("login.invalid_username_or_password"));
			return INPUT;
		}
		try {
            // Wrong credentials throw UnauthorizedException, which is handled by the catch below.
            AuthToken token = AuthFactory.getAuthToken(username, password);
            // User is ok, so start a new session and add useful information to it.
			renewSession().setAttribute("jive.authToken", token);
			// Set cookie for autoLogin if desired.
			if (isAutoLogin()) {
				CookieUtils.setCookie(getServletResponse(), "jive.authToken.autologin", 
						AuthFactory.encryptAuthInfo(username, password));
			}
			setAuthToken(token);
            setForumFactory(ForumFactory.getInstance(token));
		}
		// Login failed...
		catch (UnauthorizedException ue) {
			this.addErrorMessage(getText("login.invalid_username_or_password"));
			return INPUT;
		}
		// Check for a redirect URL to send the user to. If there is none, just
		// return SUCCESS as per normal WebWork stuff.
		if (RedirectAction.getNumPreviousURLs(getServletRequest()) > 0) {
			String url = RedirectAction.getPreviousURL(getServletRequest());
			// Do a redirect.
			redirect(url);
			return NONE;
		}
		else {
			return SUCCESS;
		}
	}

	/**
	 * Copies every attribute of the current session, invalidates that session, and writes the
	 * attributes into a newly created one, so the session changes at login but its data carries
	 * over. With no existing session, a new empty one is returned.
	 */
	private HttpSession renewSession() {
		Map attributes = new HashMap();
		HttpSession oldSession = getServletRequest().getSession(false);
		if (oldSession != null) {
			for (Enumeration names = oldSession.getAttributeNames(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				attributes.put(name, oldSession.getAttribute(name));
			}
			// The attributes are read before invalidate, because a servlet session cannot be read
			// after it is invalidated.
			oldSession.invalidate();
		}
		HttpSession session = getServletRequest().getSession(true);
		for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			session.setAttribute((String) entry.getKey(), entry.getValue());
		}
		return session;
	}
}
