/*
 * Base class for forum WebWork actions. It sends a request to a named command or to doExecute,
 * without the base class's up-front validation. It holds an auth token and a forum factory that
 * callers set, exposes the current servlet request and response, and offers a redirect helper.
 */
package com.cytaza.forum.action;

import com.cytaza.base.AuthToken;
import com.cytaza.base.Log;
import com.cytaza.forum.ForumFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import webwork.action.ActionSupport;
import webwork.action.CommandDriven;
import webwork.action.ServletActionContext;

/**
 * 论坛动作的基类
 */
public class ForumActionSupport extends ActionSupport {

    private AuthToken authToken;
    private ForumFactory forumFactory;

    /**
     * 与ActionSupport.execute()相同，只是不先校验：动作在doExecute()中先处理取消，再自己调用doValidation()
     */
    public String execute() throws Exception {
        // A non-empty command goes to invokeCommand only when the action implements CommandDriven;
        // otherwise the command is ignored and doExecute runs.
        if (command != null && command.length() > 0 && this instanceof CommandDriven) {
            return invokeCommand();
        }
        return doExecute();
    }

    public HttpServletRequest getServletRequest() {
        return ServletActionContext.getRequest();
    }

    public HttpServletResponse getServletResponse() {
        return ServletActionContext.getResponse();
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    public void setAuthToken(AuthToken authToken) {
        this.authToken = authToken;
    }

    public void setForumFactory(ForumFactory forumFactory) {
        this.forumFactory = forumFactory;
    }

    /**
     * A failure from sendRedirect is logged rather than thrown, so the caller carries on as if the
     * redirect had been sent.
     */
    public void redirect(String url) {
        try {
            getServletResponse().sendRedirect(url);
        }
        catch (Exception e) {
            Log.error(e);
        }
    }
}
