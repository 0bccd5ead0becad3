/*
 * Toggles a song's like state in the background. The flag, the user's love count and the
 * broadcasts change first, and then the playlist manager is told. If that step throws,
 * onPostExecute reverts all three. Results are 1 for success, 0 for a failed request and 2 when
 * there was no song or no user.
 */
package com.valvodor.mobile.fm.service.asynctask;

import android.content.Intent;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.player.FmPlayer;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.util.Logger;

/**
 * 喜欢歌曲操作类
 * 
 *     LoveTask 继承 BaseTask
 * 
 */
public class LoveTask extends BaseTask {
	private static final String TAG = "LoveTask";

	private Song song;

	@Override
	protected void onPostExecute(Integer result) {
		// A failure in the playlist calls (0) undoes the toggle: it broadcasts the state opposite to
		// the current flag, flips the flag back and restores the love count. The early return for
		// a missing song or user (2) changed nothing.
		if (result == 0 && song != null) {
			notifyMusicLiked(song.isLike() ? false : true);
			song.setLike(song.isLike() ? Song.STATUS_NORMAL : Song.STATUS_LIKE);
			if (song.isLike()) {
				FmApp.getUser_2().increaseLoveCount();
			} else {
				FmApp.getUser_2().decreaseLoveCount();
			}
		}
	}

	@Override
	protected Integer doInBackground(Object... params) {
		if (params != null) {											//前2句，是判断此次参数中是否传递了song，做为操作的参数
			song = (Song) params[0];
			// A null song argument, or no playlist manager, falls back to the song currently
			// playing.
			if (song == null || plManager == null) {
				song = FmApp.getCurMusic();
			}
		} else {
			song = FmApp.getCurMusic();
		}
		if (song == null || FmApp.getUser_2() == null) {				//前半部分判断歌曲，后半部分主要是判断用户是否登陆
			return 2;
		}
		// A liked song becomes normal and any other song becomes liked. The broadcasts that follow
		// report the new state and signal a music change.
		song.setLike(song.isLike() ? Song.STATUS_NORMAL : Song.STATUS_LIKE);
		notifyMusicLiked(song.isLike());
		FmApp.getInstance().sendBroadcast(
				new Intent(FmPlayer.ACTION_CHANGE_MUSIC));
		if (!song.isLike()) {											//判断切换后的歌曲是否喜欢，并更新用户的喜欢计数
			Logger.d(TAG, "标记歌曲 [".concat(song.title).concat("] 为普通歌曲~"));
			FmApp.getUser_2().decreaseLoveCount();
		} else {
			Logger.d(TAG, "标记歌曲 [".concat(song.title).concat("] 为红心歌曲~"));
			FmApp.getUser_2().increaseLoveCount();
		}
		try {
			// The request type follows the new state, so un-liking sends TYPE_UN_LIKE together
			// with the song.
			char pl_operator = (song.isLike()) ? FmApi.TYPE_LIKE : FmApi.TYPE_UN_LIKE;
			plManager.requestList(pl_operator, song);
			plManager.appendHistory(song, pl_operator);
			// The song is also saved locally, but only when offline mode is on and no network is
			// available at all.
			if (FmRadio.isOffline && !NetworkUtil.checkAllNetwork()) {
				FmApp.db.modifySong(song, true);
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	private void notifyMusicLiked(final boolean _like) {
    	FmApp.getContext().sendBroadcast(new Intent(_like ? 
    			FmPlayer.EVENT_MUSIC_LIKED : FmPlayer.EVENT_MUSIC_UN_LIKED));
    }
}
