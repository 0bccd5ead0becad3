/*
 * Holds one shared play list manager, HTTP fetcher, channel update helper and database helper in
 * static fields. initSgtFactory must be called first: the private constructor is the only place
 * that fills those fields, so every getter returns null until then. Later init calls do nothing.
 * The play list keeps at most 5 pending and 20 history entries.
 */
package com.valvodor.mobile.fm.util;

import com.valvodor.mobile.fm.db.DBUtil;
import com.valvodor.mobile.fm.network.HttpFetcher;
import com.valvodor.mobile.fm.player.PlayListManager;
import com.valvodor.mobile.fm.service.ChannelUpdateUtil;

public class SgtFactory {
	private static final int MAX_PENDING_COUNT = 5;
	private static final int MAX_HISTORY_COUNT = 20;
	private static SgtFactory factory;
	private static PlayListManager playList;
	private static HttpFetcher httpFetcher;
	private static ChannelUpdateUtil channelUpdateUtil;
	private static DBUtil database;
	
	private SgtFactory() {
		playList = new PlayListManager(MAX_PENDING_COUNT, MAX_HISTORY_COUNT);
		httpFetcher = new HttpFetcher();
		channelUpdateUtil = new ChannelUpdateUtil();
		database = new DBUtil();
	}
	
	public static void initSgtFactory() {
		if(factory == null) {
			factory = new SgtFactory();
		}
	}
	
	public static SgtFactory getInstance() {
		return factory;
	}
	
	public static PlayListManager getPLManager() {
		return playList;
	}
	
	public static HttpFetcher getHttpFetcher() {
		return httpFetcher;
	}
	
	public static ChannelUpdateUtil getChannelUpdateService() {
		return channelUpdateUtil;
	}
	
	public static DBUtil getDB() {
		return database;
	}
}
