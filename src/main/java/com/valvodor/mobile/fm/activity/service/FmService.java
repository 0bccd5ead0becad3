/*
 * Runs player actions sent as Intents from the screens and the widget. launch builds an explicit
 * Intent for this service, onStartCommand dispatches on its action to the app-wide PlayerEngine,
 * and after each action FmPlayer.onState records whether the player is open. While the service
 * lives, a Handler runnable broadcasts a progress tick every second during playback; onCreate
 * starts it and onDestroy removes it. ACTION_OFF is the only path that stops the service.
 */
package com.valvodor.mobile.fm.activity.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.media.PlayerEngine;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.player.FmPlayer;

/**
 * 播放服务: 界面、Widget 发来的 fm.valvodor.action.player_* 动作在这里交给 PlayerEngine.
 */
public class FmService extends Service {

    public static final String ACTION_SELECT_CHANNEL = "fm.valvodor.action.player_select_channel";
    public static final String ACTION_UPDATE_ACTIVITY = "fm.valvodor.action.update_activity";
    public static final String ACTION_SKIP = "fm.valvodor.action.player_skip";
    public static final String ACTION_HATE = "fm.valvodor.action.player_hate";
    public static final String ACTION_LIKE = "fm.valvodor.action.player_like";
    public static final String ACTION_PLAY_PAUSE = "fm.valvodor.action.player_play_pause";
    public static final String ACTION_OFF = "fm.valvodor.action.player_off";

    private static final String EXTRA_CHANNEL_ID = "extra.channel_id";

    /**
     * 启动服务执行 _action. _extra 为频道ID(Long)时随之传递; 歌曲不能放进Intent,
     * LoveTask 和 HateTask 没有歌曲时取当前歌曲.
     */
    public static void launch(Context _c, String _action, Object _extra) {
        Intent intent = new Intent(_action);
        intent.setComponent(new ComponentName(_c, FmService.class));
        // Any extra that is not a Long, including null, is dropped silently.
        if (_extra instanceof Long) {
            intent.putExtra(EXTRA_CHANNEL_ID, ((Long) _extra).longValue());
        }
        _c.startService(intent);
    }

    /**
     * Built on the thread that creates the service, which for a Service is the main thread, so
     * progress runs there.
     */
    private final Handler handler = new Handler();

    /**
     * 播放时每秒发一次进度, Widget 的进度条随之走; 暂停、换歌、关闭时不发.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (FmApp.getInstance().getPlayerEngine().isPlaying()) {
                sendBroadcast(new Intent(FmPlayer.ACTION_UPDATE_PROGRESS));
            }
            // Reschedules itself whether or not a tick was sent, so the loop keeps running while
            // paused until onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(progress);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progress);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null Intent. The action is then null, no branch matches,
        // and only onState is refreshed.
        String action = intent == null ? null : intent.getAction();
        PlayerEngine engine = FmApp.getInstance().getPlayerEngine();

        if (ACTION_SELECT_CHANNEL.equals(action)) {
            // Without the extra, the channel saved in Preference is used.
            engine.changeChannel(intent.getLongExtra(EXTRA_CHANNEL_ID, Preference.getSelectedChannel()));
        } else if (ACTION_UPDATE_ACTIVITY.equals(action)) {
            FmPlayer.notifyFullStatus();
        } else if (ACTION_SKIP.equals(action)) {
            // 播放器未打开时(如移动网络对话框确认后)打开它, 开始播放
            if (engine.isOpen()) {
                engine.next(FmApi.TYPE_SKIP);
            } else {
                engine.open();
            }
        } else if (ACTION_HATE.equals(action)) {
            engine.hate(null);
        } else if (ACTION_LIKE.equals(action)) {
            engine.love(null);
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            // Open and playing pauses. Open, stopped and FmApp.isPaused resumes. Open, stopped and
            // not paused does nothing.
            if (!engine.isOpen()) {
                engine.open();
            } else if (engine.isPlaying()) {
                engine.pause();
            } else if (FmApp.isPaused) {
                engine.resume();
            }
        } else if (ACTION_OFF.equals(action)) {
            // Returns before the onState update below, so the 0 set here stands, and NOT_STICKY
            // keeps the system from restarting the stopped service.
            engine.close();
            FmPlayer.onState = 0;
            // Widget 回到初始的封面
            sendBroadcast(new Intent(FmPlayer.ACTION_RESET_WIDGET));
            stopSelf();
            return START_NOT_STICKY;
        }
        // 1 means open and 0 closed; START_STICKY asks the system to recreate the service if it is
        // killed.
        FmPlayer.onState = engine.isOpen() ? 1 : 0;
        return START_STICKY;
    }
}
