/*
 * Marks a song as hated in the background. On success it saves the song and starts the next-song
 * task with the hate type.
 */
package com.valvodor.mobile.fm.service.asynctask;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.Logger;

/**
 * 不喜欢操作执行流程 类
 * 
 *     HateTask 继承 BaseTask
 * 
 */
public class HateTask extends BaseTask {
	
	private static final String TAG = "HateTask";

	private Song song;
	
	@Override
	protected void onPostExecute(Integer i) {
		// Only result 1 saves and skips ahead. Result 0 means there was no song or no user, and
		// nothing was changed.
		if(i == 1){											//操作成功后对数据进行存储，并切换到下一首~
			FmApp.db.modifySong(song, true);
			FmUtil.startNextMusicTask(FmApi.TYPE_HATE);
		}
	}
	
	@Override
	protected Integer doInBackground(Object... params) {
		// The song argument is used unless it is null or there is no playlist manager; in those
		// cases the current song is used.
		if (params != null) {								//参数中未传递歌曲时，取当前歌曲
			song = (Song) params[0];
			if (song == null || plManager == null) {
				song = FmApp.getCurMusic();
			}
		} else {
			song = FmApp.getCurMusic();
		}
		
		if (song == null || FmApp.getUser_2() == null) {
			return 0;
		}
		// A liked song loses its like here, so the user's love count drops by one before the
		// status becomes hated.
		if (song.isLike()) {									//减少用户的喜欢计数
			FmApp.getUser_2().decreaseLoveCount();
		}
		Logger.d(TAG, "标记歌曲 [".concat(song.title).concat("] 为讨厌歌曲~"));
		song.setLike(Song.STATUS_HATE);
		// Offline, the score is changed by SCORE_HATE and the listen count is raised by one
		// directly in the database. Online, a hate playlist request and a history entry go through
		// the playlist manager.
		if (FmRadio.isOffline) {								//离线情况下的数据操作
			FmApp.db.modifySongScore(song.id, song.score + Song.SCORE_HATE, song.listenCount + 1);
		} else {												//在线情况下，发送不喜欢到服务器
			plManager.requestList(FmApi.TYPE_HATE);
			plManager.appendHistory(song, FmApi.TYPE_HATE);
		}
		return 1;
	}
}
