/*
 * Serializable pair of a user id and a nickname; the getters take a Context but return the stored
 * fields as they are.
 */
package com.talvefen.Microwell.bean;

import android.content.Context;

import java.io.Serializable;

public class ShareDate implements Serializable{
	 public  String user_id;
	 public  String user_nickname;

	public ShareDate(){

	}
	public String getuser_nickname(Context context)
	{
		return this.user_nickname;
	}

	public String getuser_id(Context context)
	{
		return this.user_id;
	}

	public void setuser_nickname(String user_nickname){
		this.user_nickname=user_nickname;
	}

}
