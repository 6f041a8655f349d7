/*
 * Holds only the user id that a login produced, with -1 used for anonymous users.
 */
package com.cytaza.base;

import java.io.Serializable;

/**
 * 登录凭证：登录成功后保存在会话中（jive.authToken），匿名用户的ID为-1
 */
public class AuthToken implements Serializable {

    private long userID;

    public AuthToken(long userID) {
        this.userID = userID;
    }

    public long getUserID() {
        return userID;
    }
}
