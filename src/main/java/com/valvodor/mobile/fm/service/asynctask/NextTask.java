/*
 * Moves playback to the next song. It records the last song in the history and, for most report
 * types, requests a new playlist. It then takes the next song and points the player at a cached
 * local file or at the stream URL. The player is reset on the UI thread before this background
 * work starts.
 */
package com.valvodor.mobile.fm.service.asynctask;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.player.FmPlayer;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.Logger;
import com.valvodor.mobile.fm.util.SgtFactory;
import com.valvodor.mobile.fm.util.file.FileUtil;

/**
 * “下一首”功能操作执行流程
 * 
 *     NextTask 继承自 BaseTask
 *
 */
public class NextTask extends BaseTask {
	private static final String TAG = "NextTask";

	@Override
	protected void onPreExecute() {
		Logger.d(TAG, "取下一首歌曲...");
		
		
		if(player != null) {
			player.reset();
		}
	}

	@Override
	protected Integer doInBackground(Object... params) {
		Song cur_music;
		
		try {
			// The first character of the first parameter is the report type; HateTask, for
			// example, passes FmApi.TYPE_HATE.
			char report_type = params[0].toString().charAt(0);		//声明歌曲操作类型标志字符变量
			if(FmApp.getCurMusic() != null) {						//若此时有歌曲，则发送其操作标识字符，以便上传播放列表
				plManager.appendHistory(FmApp.getCurMusic(), report_type);
			}
			// For TYPE_OVER only the history entry is made; every other type also requests a
			// playlist.
			if(report_type != FmApi.TYPE_OVER) {								//若操作标识字符不为'o'，则向服务器端请求播放列表
				plManager.requestList(report_type);
			}
			cur_music = plManager.getNext();						//此乃关键代码，获取下一首音乐
			if(cur_music == null) {									//判断取得的音乐是否为空？ 
				Logger.e(TAG, "没有取到下一首音乐？？？惊恐ing!!!不要紧张,我们争到K歌本~");
				// Result 3 means the playlist had no next song, and nothing is played.
				return 3;
			}
			SgtFactory.getHttpFetcher().fetch(cur_music);
			
			FmApp.setCurMusic(cur_music);
			FmApp.isPaused = false;									//歌曲在左右转时，置全局暂停标示为false
			// A database row with STATUS_CACHED means a local copy exists. The decoded local file
			// is played and the stored song replaces the current one; otherwise the stream URL is
			// used.
			Song s = FmApp.db.getSongById(cur_music.id);			//可以在数据库中查询到?若可以，则证明此文件已经下载完成
			if(s != null && s.status == Song.STATUS_CACHED) {						//若查询到相应的歌曲，此处证明之前已经做好了播放列表缓存
				player.setDataSource(FileUtil.decodeMusic(cur_music.musicUrl, Long.valueOf(cur_music.id)));
																	//decodeMusic用于文件缓存
				FmApp.setCurMusic(s);								//对歌曲进行赋值
			} else {
				player.setDataSource(cur_music.musicUrl);			//上一步未查询到歌曲，直接取歌曲连接播放
			}
			// Prepares without blocking, so the started and album notifications below go out
			// before preparation finishes.
			player.prepareAsync();
			FmPlayer.notifyMusicStateChanged(Constants.STATE_STARTED, cur_music, Constants.NO_REASON);
			FmPlayer.notifyAlbumChange(2, cur_music.pictureUrl, -1);	//封面已取到时, fetch不再通知, 在此发出
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
}
