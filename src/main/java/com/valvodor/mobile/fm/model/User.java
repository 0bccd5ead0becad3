/*
 * Holds a signed-in account's profile, token, avatar bytes and two JSON objects for counters and
 * bindings. Listen and like counts are not fields: they live in userCount under play_song_count,
 * listen_song_count and like_song_count. They are read and written through the getters, setters
 * and the increase/decrease helpers, which log JSON errors instead of throwing; the count reads
 * fall back to 0. The avatar bitmap is decoded from the stored bytes either in the constructor or
 * on the first getAvatar call.
 */
package com.valvodor.mobile.fm.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String userId = "";
	public String name;
	public String email;
	public String normalHead;
	private byte[] avatar_data;
	private Bitmap avatar;
	public String token = "";
	public String expire;
	private JSONObject userCount, bindList;

	/**
	 * Gives empty counter and binding objects so the count helpers work on a fresh user; userId
	 * and token start as empty strings.
	 */
	public User() {
		userCount = new JSONObject();
		bindList = new JSONObject();
	}
	public User(JSONObject userinfo, JSONObject usercount, JSONObject bindlist, byte[] avatar_data) {
		this.avatar_data = avatar_data;
		// Keys are read in order, and one missing key leaves the block, so every field after it
		// keeps its default: userCount and bindList then stay null and the avatar is not decoded
		// here.
		try {
			userId = userinfo.getString("userId");
			token = userinfo.getString("token");
			name = userinfo.getString("name");
			email = userinfo.getString("email");
			normalHead = userinfo.getString("normalHead");
			userCount = usercount;
			bindList = bindlist;
			if(avatar_data != null)
				this.avatar = BitmapFactory.decodeByteArray(avatar_data,
					0, avatar_data.length);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public JSONObject getUserCount() {
		return userCount;
	}
	public void setUserCount(JSONObject userCount) {
		// A null argument is ignored, so this setter never makes userCount null.
		if (userCount != null) {

			this.userCount = userCount;
		}
	}

	public JSONObject getBindList() {
		return bindList;
	}
	public void setBindList(JSONObject bindList) {
		if (bindList != null) {
			this.bindList = bindList;
		}
	}

	public int getListenCount() {
		int listenCount = 0;
		try {
			// The total is cloud plays plus FM listens, for example 10 + 4 = 14; if either key is
			// missing, the exception is logged and 0 is returned.
			int cloudCount = userCount.getInt("play_song_count");
			int fmCount = userCount.getInt("listen_song_count");
			listenCount = cloudCount + fmCount;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listenCount;
	}

	public void setListenCount(int listenCount) {
		try {
			userCount.put("listen_song_count", listenCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void increaseListenCount() {
		try {
			// Counts only for a user with an id. A missing listen_song_count key throws and leaves
			// the count unchanged; otherwise 3 becomes 4.
			if (!TextUtils.isEmpty(userId)) {
				int currentCount = this.userCount.getInt("listen_song_count");
				currentCount++;
				setListenCount(currentCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getLikeCount() {
		int likeCount = 0;
		try {
			likeCount = userCount.getInt("like_song_count");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		try {
			userCount.put("like_song_count", likeCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void increaseLoveCount(){
		// Reads through getLikeCount, so a missing like_song_count reads as 0 and is then stored
		// as 1.
		int likeCount = this.getLikeCount();
		likeCount++;
		setLikeCount(likeCount);
	}
	
	public void decreaseLoveCount(){
		int likeCount = this.getLikeCount();
		likeCount--;
		setLikeCount(likeCount);
	}
	
	public void setAvatarData(byte[] data){
		avatar_data = data;
	}
	public byte[] getAvatarData(){
		return avatar_data;
	}
	public Bitmap getAvatar(){
		// Decodes once on first use and caches the bitmap, so later calls return the cached one.
		if(avatar == null && avatar_data != null)
			avatar = BitmapFactory.decodeByteArray(avatar_data, 0, avatar_data.length);
		return avatar;
	}
	@Override
	public String toString() {
		// Builds a JSON-shaped string of the five identity fields; a null name is printed as null
		// inside the quotes.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"userId\":\"").append(userId).append("\",");
		sb.append("\"token\":\"").append(token).append("\",");
		sb.append("\"name\":\"").append(name).append("\",");
		sb.append("\"email\":\"").append(email).append("\",");
		sb.append("\"normalHead\":\"").append(normalHead).append("\"");
		sb.append("}");
		return sb.toString();
	}
}
