/*
 * Helpers to add, find and expire cookies on the root path. Setting and deleting each add a new
 * Set-Cookie to the response, and lookup scans the request's cookies by exact name.
 */
package com.cytaza.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * cookie的设置、读取与删除，路径都是/
 */
public class CookieUtils {

    /** 保存30天 */
    private static final int MAX_AGE = 60 * 60 * 24 * 30;

    /**
     * Setting and deleting must use the same path, or the deleting cookie would not replace the
     * stored one.
     */
    public static void setCookie(HttpServletResponse response, String name, String value) {
        Cookie cookie = new Cookie(name, value);
        cookie.setMaxAge(MAX_AGE);
        cookie.setPath("/");
        response.addCookie(cookie);
    }

    /**
     * 没有该cookie时返回null
     */
    public static Cookie getCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        // getCookies returns null when the request has no cookies, so the null test is part of the
        // loop condition; with duplicate names the first match wins.
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            if (cookies[i].getName().equals(name)) {
                return cookies[i];
            }
        }
        return null;
    }

    /**
     * 让浏览器删除该cookie，cookie为null时什么也不做
     */
    public static void deleteCookie(HttpServletResponse response, Cookie cookie) {
        if (cookie != null) {
            // Deleting sends a new cookie with the same name, an empty value and a max age of 0,
            // which tells the browser to discard it.
            Cookie gone = new Cookie(cookie.getName(), "");
            gone.setMaxAge(0);
            gone.setPath("/");
            response.addCookie(gone);
        }
    }
}
