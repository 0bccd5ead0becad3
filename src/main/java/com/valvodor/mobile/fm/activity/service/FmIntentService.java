/*
 * Runs background jobs chosen by the action of each incoming intent: syncing the user's song list,
 * refreshing channels, caching music offline, checking for a newer app version, liking songs,
 * refreshing or removing share bindings, and clearing data on logout. Most jobs call FmApi and
 * write to FmApp.db. Sync, channel and caching jobs run only on Wi-Fi. Caching keeps the cached
 * count under the preference maximum and sets the shared FmApp.cachingMusic flag while it works.
 */
package com.valvodor.mobile.fm.activity.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.network.UrlUtil;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.Logger;
import com.valvodor.mobile.fm.util.SgtFactory;
import com.valvodor.mobile.fm.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FmIntentService extends IntentService {

	private static final String TAG = "FmIntentService";
	public static final String ACTION_SYNC_MUSIC = "valvodor.fm.iService.sync.music";
	public static final String ACTION_UPDATE_CHANNEL = "valvodor.fm.iService.sync.channel";
	public static final String ACTION_UPDATE_BIND_LIST = "valvodor.fm.iService.sync.bind_list";
	public static final String ACTION_CACHE_MUSIC = "valvodor.fm.iService.cash.music";
	public static final String ACTION_CHECK_UPDATE = "valvodor.fm.iService.check_update";
	public static final String ACTION_LIKE_MUSIC = "valvodor.fm.iService.like_music";
	public static final String ACTION_LOGOUT = "valvodor.fm.iService.logout";
	public static final String ACTION_UNBIND = "valvodor.fm.iService.unbind";

	public FmIntentService() {

		super("FmIntentService");
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		String action = intent.getAction();

		if (ACTION_SYNC_MUSIC.equals(action)) {
			if (NetworkUtil.checkWifi()) {
				Logger.d(TAG, "同步歌曲列表...");

				FmApp.syncSongs = true;

				// Order matters: offline edits are uploaded first, so the server list already holds
				// them when the DB takes it, then cache files are matched against the DB.
				uploadLocalOperations();
				List<Song> list_song = FmApi.getUserSongs(true);
				syncSongs(list_song);
				updateTblFromLocalMusic();

				Logger.d(TAG, "同步歌曲列表(成功)");
			}
		} else if (ACTION_UPDATE_CHANNEL.equals(action)) {
			Logger.d(TAG, "更新频道...");
			updateChannel();
			Logger.d(TAG, "更新频道(成功)");
		} else if (ACTION_CACHE_MUSIC.equals(action)) {
			if (NetworkUtil.checkWifi() && Preference.isOfflineMode()) {
				Logger.d(TAG, "缓存音乐...");
				cacheMusic();
				Logger.d(TAG, "缓存音乐(成功)");
			}
		} else if (ACTION_CHECK_UPDATE.equals(action)) {
			Logger.d(TAG, "检查系统版本...");
			checkUpdate();
			Logger.d(TAG, "检查系统版本(成功)");
		} else if (ACTION_LIKE_MUSIC.equals(action)) {
			Logger.d(TAG, "对本地歌曲加红心...");

			Bundle b = intent.getExtras();
			String ids = b.getString("songIDs");
			if (!TextUtils.isEmpty(ids)) {
				FmApi.likeSongs(ids);
			}

			Logger.d(TAG, "对本地歌曲加红心(成功)");
		} else if (ACTION_UPDATE_BIND_LIST.equals(action)) {
			Logger.d(TAG, "更新绑定信息...");

			JSONObject bind_list = FmApi.getBindList();
			FmApp.getUser_2().setBindList(bind_list);
			FmApp.db.saveUser(FmApp.getUser_2());

			Logger.d(TAG, "更新绑定信息(成功)");
		} else if (ACTION_LOGOUT.equals(action)) {
			Logger.d(TAG, "清理数据库[logout]...");

			FmApp.db.deleteAllSongs();
			FmApp.db.deleteUser();

			Logger.d(TAG, "清理数据库[logout](成功)");
		} else if (ACTION_UNBIND.equals(action)) {
			Bundle bdl = intent.getExtras();
			FmApi.unBindShare(bdl.getInt("id"));
			Logger.d(TAG, "解除[".concat(bdl.getString("name")).concat("]"));
		}
	}

	/**
	 * Joins the ids with commas and cuts the trailing one, e.g. songs 12 and 34 give "12,34". It
	 * passes that string to deleteSongsByIds before saving the server list. An empty server list
	 * returns early, so nothing is deleted or saved.
	 */
	private void syncSongs(List<Song> list_song) {

		if (!list_song.isEmpty()) {

			StringBuilder s_b = new StringBuilder(list_song.size() * 8);
			for (Song s : list_song) {
				s_b.append(s.id).append(",");
			}
			String song_id_arr = s_b.toString();
			song_id_arr = song_id_arr.substring(0, song_id_arr.length() - 1);

			Logger.d(TAG, "删除本地DB与服务器不同步的数据...");
			FmApp.db.deleteSongsByIds(song_id_arr);// 删除本地DB与服务器不同步的数据
			Logger.d(TAG, "保存服务器歌曲列表到本地数据库...");
			FmApp.db.saveServerMusics2Local(list_song); // 保存服务器歌曲列表到本地数据库
		}
	}

	/**
	 * Matches cache files against the DB. A file whose name equals a user song's hash name marks
	 * that song cached; all such ids go in one update, and the name is removed from the file list.
	 * Names left over belong to no DB song, and their files are deleted from MUSIC_DIR.
	 */
	private void updateTblFromLocalMusic() {

		List<String> cached_songs = FileUtil.getLocalSongs();
		List<Song> db_user_songs = FmApp.db.findUserSongs(Constants.MAX_DB_SONG_COUNT, true);
		List<String> db_songs = new ArrayList<String>();

		Logger.d(TAG, "更新DB中歌曲的缓存状态...");
		StringBuilder builder = new StringBuilder();
		FmUtil.beginTimeCount();
		for (Song s : db_user_songs) {
			String file_name = s.getHashName();
			db_songs.add(file_name);

			if (cached_songs.contains(file_name)) {
				Logger.d(TAG, "发现歌曲[".concat(s.title).concat("]的缓存文件, 标记为已缓存状态..."));
				builder.append(s.id).append(",");
				cached_songs.remove(file_name);
			}
		}

		if (builder.length() > 1) {
			String ids = builder.substring(0, builder.length() - 1);
			FmApp.db.modifySongsStatus2Cached(ids);
		}
		FmUtil.endTimeCount("更新DB中歌曲的被缓存状态");

		Logger.d(TAG, "删除本地错误的缓存文件...");
		for (String file_name : cached_songs) {
			new File(Constants.MUSIC_DIR, file_name).delete();
			Logger.d(TAG, "删除文件".concat(file_name));
		}
	}

	/**
	 * Replays offline choices to the server: songs left locally with normal status are reported as
	 * un-liked, and hated ones as hated. Each song is deleted from the DB after its report, so the
	 * next sync does not send it again.
	 */
	private void uploadLocalOperations() {

		Logger.d(TAG, "上传离线操作到服务器...");

		Logger.d(TAG, "上传取消红心操作...");
		List<Song> list = FmApp.db.findLocalSongs(Song.STATUS_NORMAL);
		for (Song song : list) {
			FmApi.report(Constants.CHANNEL_HEART, song.id, FmApi.TYPE_UN_LIKE, null, 0);
			FmApp.db.deleteSong(song);
		}

		Logger.d(TAG, "上传垃圾桶操作...");
		list = FmApp.db.findLocalSongs(Song.STATUS_HATE);
		for (Song song : list) {
			FmApi.report(Constants.CHANNEL_HEART, song.id, FmApi.TYPE_HATE, null, 0);
			FmApp.db.deleteSong(song);
		}
	}

	/**
	 * Works in two stages. When no cache slot is free but uncached songs are waiting, it demotes
	 * low-score songs to free slots. Then, if the card has room, it downloads as many waiting
	 * songs as both the free slots and the card space allow.
	 */
	private synchronized void cacheMusic() {

		int max_offline_songs = Preference.getMaxCacheSongs();
		// 缓存已满且有未缓存歌曲时, 判断是否清理已经听过的歌曲
		if (canCachedCount() < 1) {
			int un_cache_count = FmApp.db.getSongCountByStatus(Song.STATUS_UN_CACHED);
			if (un_cache_count > 0) {
				int listened_cached_count = FmApp.db.getListenSongCount();

				// 若缓存大于最大缓存量, 则清理最少听过的40%
				// 若缓存大于最大缓存量的60%, 则清理最少听过的20%
				int del_count = 0;
				// With a maximum of 100: 100 or more listened songs free 40 slots, 60 to 99 free
				// 20, and fewer free none. Demoted songs no longer count toward the cached total
				// that canCachedCount subtracts.
				if (listened_cached_count >= max_offline_songs) {
					del_count = (int) (max_offline_songs * .4);
				} else if (listened_cached_count >= max_offline_songs * .6) {
					del_count = (int) (max_offline_songs * .2);
				}

				if (del_count > 0) {
					List<Song> min_score_songs = FmApp.db.findSongsByScore(del_count);
					for (Song s : min_score_songs) {
						FmApp.db.modifySongStatus(s, Song.STATUS_UN_CACHED);
					}
				}
			}
		}

		long size = FmUtil.getAvailableSDCardSize();
		// Zero is treated as no usable card and anything under 24 as too little space. In both
		// cases downloads and the reset timer are skipped.
		if (size == 0) {
			Logger.w(TAG, "存储卡不可用");
		} else if (size < 24) {
			Logger.w(TAG, "存储卡空间不足");
		} else {
			// 离线歌曲最大数量
			int music_Offline_left = (int) ((size - Constants.MUSIC_RESERVE_SPACE) / Constants.MUSIC_PER_SIZE);
			if (music_Offline_left > 0) { // 忽略20M空间(SD卡可能已满)
				List<Song> song_list = FmApp.db.findSongs2DownLoad(canCachedCount());

				// The list is first sized by free slots, then cut to what fits on the card. For
				// example, 10 waiting songs with room for 4 leaves the first 4.
				if (music_Offline_left < song_list.size()) {
					song_list = song_list.subList(0, music_Offline_left);
				}

				for (Song s : song_list) {
					FmApp.cachingMusic = true;
					cacheMusic(s);
				}
			} else {
				Logger.d(TAG, "离线歌曲数目已达上限");
			}

			// This runs after the downloads above have finished, so cachingMusic stays set for ten
			// more minutes (600000 ms). Each pass starts a new Timer, which ends after its task.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {

					FmApp.cachingMusic = false;
					timer.cancel();
				}
			}, 10 * 60 * 1000);
		}
	}

	/**
	 * Channels refresh only when the server reports a non-empty version that differs from the
	 * stored one. The new version is stored even when the returned table is empty, so the table is
	 * not fetched again until the server version changes.
	 */
	private void updateChannel() {
		if (NetworkUtil.checkWifi()) {
			String local_v = Preference.getChannelVersion();
			String server_v = FmApi.getChannelVersion();

			Logger.d(TAG, "本地频道版本:".concat(local_v));
			Logger.d(TAG, "服务器频道版本:".concat(server_v));

			if (!TextUtils.isEmpty(server_v) && !local_v.equals(server_v)) {

				List<Channel> channels = FmApi.getChannelTable();
				if (!channels.isEmpty()) {

					long begin = System.currentTimeMillis();

					SgtFactory.getChannelUpdateService().updateChannels(channels);

					long end = System.currentTimeMillis();
					Logger.d(TAG, "更新频道信息耗时：" + (end - begin));
				}
				Preference.setChannelVersion(server_v);
			}
		}
	}

	/**
	 * Versions are compared as integers from changeVersionStringToInt. Only a higher server number
	 * posts an auto-cancelling notification; tapping it opens that version's update URL with a
	 * VIEW intent.
	 */
	private void checkUpdate() {
		String radio_version_name = FmApi.getRadioVersionName();
		int local_version_code = FmUtil.changeVersionStringToInt(FmUtil.getAppVersionName());
		int server_version_code = FmUtil.changeVersionStringToInt(radio_version_name);

		if (server_version_code > local_version_code) {
			CharSequence from = "美乐电台";
			CharSequence message = FmApp.getContext().getString(R.string.new_version_ticker_text);
			PendingIntent p_intent = PendingIntent.getActivity(FmApp.getContext(),
					0, new Intent("android.intent.action.VIEW",
							Uri.parse(Constants.getUpdateUrl(radio_version_name))), 0);

			Notification notification = new Notification(R.drawable.icon_status,
					FmApp.getContext().getString(R.string.new_version_ticker_text),
					System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(FmApp.getContext(), from, message, p_intent);

			FmApp.notify(R.string.new_version_ticker_text, notification);
		}
	}

	// ----------------------------------Static Functions-----------------------------
	public static void cacheMusic(final Song music) {

		try {
			if (checkCacheable() && music != null) {

				Logger.d(TAG, "缓存歌曲: [".concat(music.title).concat("]..."));

				if (UrlUtil.getHttpMusicBytes(music)) {
					FmApp.db.modifySongStatus(music, Song.STATUS_CACHED);
					downAlbumAndLyric(music);

					FileUtil.updateLocalMusicIds(music.id);

					Logger.d(TAG, "缓存歌曲: [".concat(music.title).concat("] (成功)"));

					FmUtil.notifyCacheInc();
				} else {
					Logger.w(TAG, "缓存歌曲: [".concat(music.title).concat("] (失败) url=")
							.concat(music.musicUrl));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean checkCacheable() {

		int max_offline_songs = Preference.getMaxCacheSongs();
		int download_count = FmApp.db.getSongCountByStatus(Song.STATUS_CACHED);
		boolean wifi = NetworkUtil.checkWifi();

		return !FmApp.exit && download_count < max_offline_songs && wifi
				&& Preference.isOfflineMode();
	}

	/**
	 * Album art is saved under the decimal hashCode of its URL. A lyric is fetched only when
	 * lyricId parses to a positive long. A non-numeric id throws, and the catch in
	 * cacheMusic(Song) absorbs it after the song is already marked cached.
	 */
	private static void downAlbumAndLyric(final Song music) {

		byte[] bs = UrlUtil.getHttpBytes(music.pictureUrl);
		if (bs != null) {
			FileUtil.saveBinaryData(Constants.ALBUM_DIR, String.valueOf(music.pictureUrl.hashCode()), bs);
		}

		if (!TextUtils.isEmpty(music.lyricId) && Long.valueOf(music.lyricId) > 0) {
			String lyric_str = FmApi.getLyric(music.lyricId);

			if (!TextUtils.isEmpty(lyric_str)) {
				FileUtil.saveLyric(music.lyricId, lyric_str);
			}
		}
	}

	/**
	 * Free cache slots are the preference maximum minus the cached count, e.g. 100 and 97 give 3.
	 * The result is negative when more songs are cached than allowed.
	 */
	private int canCachedCount() {
		int max_offline_songs = Preference.getMaxCacheSongs();
		return max_offline_songs - FmApp.db.getSongCountByStatus(Song.STATUS_CACHED);
	}
}
