/*
 * Reads the stack of earlier URLs kept in the session under jive.previousURLs, whose last element
 * is the newest. getSession(false) keeps these reads from creating a session. No session or no
 * list counts as zero URLs.
 */
package com.cytaza.base.action.util;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 会话中保存的先前访问的URL（会话属性jive.previousURLs，一个List，最后一个是最近的）
 */
public class RedirectAction {

    public static final String PREVIOUS_URLS = "jive.previousURLs";

    public static int getNumPreviousURLs(HttpServletRequest request) {
        List urls = getPreviousURLs(request);
        return urls == null ? 0 : urls.size();
    }

    /**
     * 取出并去掉最近的一个URL，没有时返回null
     */
    public static String getPreviousURL(HttpServletRequest request) {
        List urls = getPreviousURLs(request);
        // The URL is removed from the list stored in the session itself, so each URL is returned
        // only once.
        return urls == null || urls.isEmpty() ? null : (String) urls.remove(urls.size() - 1);
    }

    private static List getPreviousURLs(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return session == null ? null : (List) session.getAttribute(PREVIOUS_URLS);
    }
}
