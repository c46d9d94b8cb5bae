/*
 * Plain bean for the logged-in user's profile. Its fields follow the snake_case keys of the 2106
 * reply, and UserInfoCache parses that reply body straight into this class with fastjson. Any
 * field is null when the reply lacks its key. log prints every field on one debug line.
 */
package com.talvefen.sdk.api.v2.bean;

import com.talvefen.sdk.util.LogUtil;

/** The logged-in user as the cloud describes it (2106). */
public class User {
    private String user_id;
    private String user_name;
    private String user_nickname;
    private String user_mobile;
    private String user_email;
    private String avatar;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_mobile() {
        return user_mobile;
    }

    public void setUser_mobile(String user_mobile) {
        this.user_mobile = user_mobile;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void log() {
        // Values are written as they are, and a missing one prints as "null".
        LogUtil.d("User{user_id=" + user_id + ", user_name=" + user_name + ", user_nickname=" + user_nickname
                + ", user_mobile=" + user_mobile + ", user_email=" + user_email + ", avatar=" + avatar + "}");
    }
}
