/*
 * Holds a user's nickname and id in package-private fields with no accessors.
 */
package com.talvefen.Microwell.bean;

public class UserList {
	String user_nickname;       // 用户昵称
	String user_id;             // 分享用户ID
}
