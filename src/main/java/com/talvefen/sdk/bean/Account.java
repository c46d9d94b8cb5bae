/*
 * Immutable snapshot of a stored login: six String values set once in the constructor and only
 * read afterwards. rememberMe is a String, not a boolean, so it holds whatever form the writer
 * stored. Any value may be null.
 */
package com.talvefen.sdk.bean;

/** The stored login: user name, password, token, open id, digest and whether to remember the password. */
public class Account {
    private final String userName;
    private final String passwd;
    private final String token;
    private final String openId;
    private final String digest;
    private final String rememberMe;

    public Account(String userName, String passwd, String token, String openId, String digest, String rememberMe) {
        this.userName = userName;
        this.passwd = passwd;
        this.token = token;
        this.openId = openId;
        this.digest = digest;
        this.rememberMe = rememberMe;
    }

    public String getUserName() {
        return userName;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getToken() {
        return token;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDigest() {
        return digest;
    }

    public String getRememberMe() {
        return rememberMe;
    }
}
