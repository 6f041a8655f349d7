/*
 * Checked exception that AuthFactory.getAuthToken throws for a wrong username or password.
 */
package com.cytaza.base;

/**
 * 用户名或密码不正确时抛出
 */
public class UnauthorizedException extends Exception {

    public UnauthorizedException(String message) {
        super(message);
    }
}
