/*
 * A mutable pair of user id and token with no checks; both stay null until set.
 */
package com.zalsadex.bimkk.nativehelper.model.user;

/**
 * 用户信息
 */
public class UserInfo {

    private String userId;

    private String token;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
