/*
 * Holds a logged-in user's token and userId, fixed at construction and only read afterwards.
 */
package com.zalsaro.entity;

/**
 * 登录用户
 */
public class User {

    private String token;

    private String userId;

    public User(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
