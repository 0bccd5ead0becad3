/*
 * Wraps one Android MediaPlayer to play a stream of songs. init builds the player and wires its
 * listeners, open picks a usable channel and asks for the first song, and next records how the
 * last song ended before asking for another. Playback loops through the listeners: onPrepared
 * starts the song and broadcasts a duration update, and onCompletion calls next with
 * FmApi.TYPE_OVER. The player field is the shared state: null means closed, and isOpen, isPlaying,
 * getCurPos and getDuration all check it before touching the player. open registers this object
 * with the HTTP fetcher, so onHttpFetchSuccess passes fetched picture URLs on as album changes.
 */
package com.valvodor.mobile.fm.media;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.player.FmPlayer;
import com.valvodor.mobile.fm.player.IHttpFetcherObserver;
import com.valvodor.mobile.fm.player.PlayListManager;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.service.asynctask.HateTask;
import com.valvodor.mobile.fm.service.asynctask.LoveTask;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.Logger;
import com.valvodor.mobile.fm.util.SgtFactory;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerEngineImpl implements PlayerEngine, IHttpFetcherObserver {

	private static final String TAG = "PlayerEngineImpl";

    /**
     * Static, so every instance shares one playlist manager, taken from SgtFactory when the class
     * loads.
     */
    private static PlayListManager plManager = SgtFactory.getPLManager();

	private MediaPlayer player;
    /**
     * Static and refreshed from FmApp.getCurMusic at the start of every next call; only next reads
     * it.
     */
    private static Song curMusic;

    /**
     * <p>
     * initialization, and set some events to the instance of MediaPlayer <br>
     * </p>
     */
	public void init() {

        // An existing player is reset and released before a new one is built, and the field is
        // nulled so getMediaPlayer below creates a fresh instance instead of returning the
        // released one.
        if (player != null) {
            // 重置播放器
            player.reset();
            player.release();
            player = null;
        }

        // Because player is null at this point, getMediaPlayer always builds a new MediaPlayer
        // here.
        player = getMediaPlayer();
        // 当播放时保持屏幕亮度
        player.setScreenOnWhilePlaying(true);
        // 声明AudioTrack的类型为STREAM_MUSIC，即音乐播放的声音通道。
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        //设置缓冲监听事件
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {

                // Only progress below 100 percent is logged.
                if (percent < 100) {
                    Logger.d(TAG, "音乐加载进度:" + percent + "%");
                }
            }
        });

        //设置错误监听事件，返回true表示该错误已被处理
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            // Returning true tells MediaPlayer the error is handled, so MediaPlayer does not go on
            // to call the completion listener, and next is not triggered by an error.
            public boolean onError(MediaPlayer mp, int what, int extra) {

                return true;
            }
        });

        // 通知外部app player相关的信息的监听
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Info events are only logged; returning true marks them handled.
                Logger.w(TAG, "media player onInfo: what=" + what + " extra=" + extra);
                return true;
            }
        });

        //设置拖动完成监听事件
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            public void onSeekComplete(MediaPlayer mp) {

                Logger.d(TAG, "播放器寻道完成!");
            }
        });

        //设置播放准备监听事件
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                // Seeking to 0 before start makes each prepared song begin at its start.
                player.seekTo(0);
                player.start();
                Logger.d(TAG, "开始播放...");
                // Sent after start on purpose: getDuration returns 0 unless the player is playing,
                // so receivers that read the duration on this broadcast get a real value.
                FmApp.getContext().sendBroadcast(
                        new Intent(FmPlayer.ACTION_UPDATE_DURATION));
            }
        });

        // 当MediaPlayer播放完一段资源时调用该监听
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                Logger.d(TAG, "刚刚播完一首:)");
                // This is the only place that feeds TYPE_OVER into next, which scores and records
                // the finished song and requests the next one.
                PlayerEngineImpl.this.next(FmApi.TYPE_OVER);
            }
        });

	}

    /**
     * open music player
     */
	public void open() {
        // open creates the player lazily, so it works both on first use and after close.
        if (player == null) {
            init();
        }

        SgtFactory.getHttpFetcher().registerObserver(this);

        // 先读取user选择的频道，如果该频道不可用，或者该频道需要登录而用户未登录，那么读默认频道
        long channel_id = Preference.getSelectedChannel();
        // Example: the saved channel is PRIVATE_CHANNEL (0) and the user is logged out, so
        // Channel.needLogin is true and DEFAULT_CHANNEL is used; saving it back means later opens
        // start from the valid channel.
        if (!FmApp.db.isChannelIdValid(channel_id)
                || (Channel.needLogin(channel_id) && !FmApp.isLogin())) {
            channel_id = Constants.DEFAULT_CHANNEL;
            Preference.setSelectedChannel(channel_id);
            Preference.setSelectedFm(Constants.FM_PUBLIC);
        }

        // player 当前的频道

        FmRadio.setCurrentChannel(channel_id);

        Channel c = FmApp.db.getChannel(channel_id);

        notifyChannelChanged(c.getId(), c.getName());

        // TYPE_INIT asks for the first song of the channel, with no finished song to report.
        FmUtil.startNextMusicTask(FmApi.TYPE_INIT);
    }

	/**
	 * pause music player
	 */
	public void pause() {
		// Pausing is a no-op unless the player is actually playing, so repeated calls do not add
		// extra history.
		if (player != null && player.isPlaying()) {
            FmApp.isPaused = true;
			player.pause();
            // The song is recorded with TYPE_SUSPEND only when one is current, but the suspend
            // action is reported either way.
            if (FmApp.getCurMusic() != null)
                plManager.appendHistory(FmApp.getCurMusic(), FmApi.TYPE_SUSPEND);
            plManager.playActionNoUpdatePlayList(FmApi.TYPE_SUSPEND);
            FmPlayer.notifyMusicPaused();
		}
	}

	/**
	 * resume music player
	 */
	public void resume() {
        // Resume is a no-op when there is no player or it is already playing.
        if (player != null && !player.isPlaying()) {
            player.start();
            FmApp.isPaused = false;
            FmPlayer.notifyMusicResumed();
        }
    }

    /**
     * love ----it's means you like the current of music and will listen for
     * next time
     */
	public void love(final Song _song) {
        // LoveTask runs asynchronously, so love returns before the request finishes; hate works
        // the same way.
        new LoveTask().execute(_song);
	}

    /**
     * hate----it works the same as skip , but it means that you dislike the
     * music and will not listen for next time
     */
	public void hate(final Song _song) {
        new HateTask().execute(_song);
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public boolean isOpen() {
		return player != null;
	}

	public int getCurPos() {
		// Returns 0 both when closed and when paused; a song paused at 30 seconds reports 0, not
		// 30000. getDuration follows the same rule.
		return isOpen() && isPlaying() ? player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return isOpen() && isPlaying() ? player.getDuration() : 0;
	}

	/**
	 * play the next song.
	 */
	public void next(final char _type) {
        // The skip broadcast goes out first for every type, before any history or request work.
        FmApp.getInstance().sendBroadcast(
                new Intent(FmPlayer.ACTION_BEGIN_SKIP));

        curMusic = FmApp.getCurMusic();

        // Only a finished song is scored, recorded, counted and announced; other types such as
        // TYPE_INIT go straight to the background checks and the next-song request.
        if (_type == FmApi.TYPE_OVER) {
            // 记录离线下听歌的次数和喜欢程度
            if (FmRadio.isOffline && curMusic != null)
                FmApp.db.modifySongScore(curMusic.id, curMusic.score + Song.SCORE_COMPLETE, curMusic.listenCount + 1);

            /*
             * 缓存用户的历史数据
			 */
            if (curMusic != null)
                plManager.appendHistory(curMusic, FmApi.TYPE_OVER);
            // 播放下一曲
            plManager.playActionNoUpdatePlayList(FmApi.TYPE_OVER);

            // 已登录用户，计数加一
            if (FmApp.isLogin())
                FmApp.getUser_2().increaseListenCount();

            FmPlayer.notifyMusicComplete();
        }

        // 用户登录的情况
        if (!FmApp.cachingMusic && FmApp.isLogin()) {
            // Caching runs 500 ms later on a new Timer thread, off the caller's thread; the timer
            // then ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    FmUtil.cacheMusic();
                    timer.cancel();
                }
            }, 500);
        }
        // 判断是否有新版本, 同步收藏的歌曲(处理事件的顺序)
        if (!FmApp.syncSongs && FmApp.isLogin()) {
            // Update check and song sync share one timer thread, so checkUpdate always finishes
            // before syncSongs starts; they run only for a logged-in user while FmApp.syncSongs is
            // false.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    FmUtil.checkUpdate();
                    FmUtil.syncSongs();
                    timer.cancel();
                }
            }, 500);

        }
        // 发送播放下一首歌曲的请求
        FmUtil.startNextMusicTask(_type);
    }

    /**
     * Switches channel: records it as current, falls back to DEFAULT_CHANNEL when the id is not in
     * the database, saves fm and channel to Preference, clears the playlist, then starts playback
     * of the new channel.
     */
    public void changeChannel(final long _id) {
        Channel chan = FmApp.db.getChannel(_id);

        // Set before the lookup; on the fallback path it is overwritten with the default id.
        FmRadio.setCurrentChannel(_id);

        /*
		 * 当出现找不到频道的时候，转换成默认频道
		 */
        if (chan == null) {
            Logger.e(TAG, "用户选择了一个不可用的频道，转到默认频道！");
            chan = FmApp.db.getChannel(Constants.DEFAULT_CHANNEL);
            FmRadio.setCurrentChannel(chan.getId());
        }

        Preference.setSelectedFm(chan.getFm());
        Preference.setSelectedChannel(chan.getId());

        notifyChannelChanged(chan.getId(), chan.getName());

        // Clearing the list keeps songs queued for the old channel from playing after the switch.
        plManager.clearList();

        // When closed, open re-reads the Preference just saved, may still swap a login-only
        // channel for the default, and sends its own channel-changed broadcast and TYPE_INIT
        // request.
        if (!isOpen())
            open();
        else
            FmUtil.startNextMusicTask(FmApi.TYPE_INIT);

        FmApp.getContext().sendBroadcast(
                new Intent().setAction(PlayerEngine.EVENT_CHANGE_CHANNEL));

    }

	/**
	 * provide an accessor to get the instance of player
	 */
	public MediaPlayer getPlayer() {
		// Returns null after close or before init.
		return player;
	}

	/**
	 * Closes the player. Call it when any resources should be freed.
	 */
	public void close() {
        // 重置播放器
        if (player != null) {
            // After this isOpen is false, and the next open call runs init again.
            player.reset();
            player.release();
            player = null;
        }
	}

    public MediaPlayer getMediaPlayer() {
        if (player == null)
            player = new MediaPlayer();
        return player;
    }

    /**
     * Only the channel name goes into the intent; the id argument is not sent.
     */
    private static void notifyChannelChanged(long _channel_id,
                                             String _channelName) {
        Intent intent = new Intent(FmPlayer.EVENT_CHANNEL_CHANGED);
        intent.putExtra(FmPlayer.EXTRA_CHANNEL, _channelName);
        FmApp.getContext().sendBroadcast(intent);
    }

    /**
     * Listener methods
     *
     * @param _url
     */

    public void onHttpFetchSuccess(String _url) {
        // album change
        FmPlayer.notifyAlbumChange(2, _url, -1);
    }
}
