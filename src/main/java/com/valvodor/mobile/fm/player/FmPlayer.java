/*
 * Static hub that turns player events into broadcast Intents and the status-bar notification. Each
 * notify method builds an Intent carrying the EXTRA_ constants and sends it through FmApp's
 * context. notifyFullStatus replays the current channel, play state and album for a listener that
 * just attached, with onState choosing what is sent. Album updates go out only once HttpFetcher
 * already holds the picture bytes, and getLyric loads the lyric on demand and stores it on the
 * current Song.
 */
package com.valvodor.mobile.fm.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.media.PlayerEngine;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.model.Lyric;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.SgtFactory;

public final class FmPlayer {

    public static Lyric lyric;

    //state
    public static final String EXTRA_STATE = "extra.state";

    public static final String EXTRA_CHANNEL = "extra.channel";
    public static final String EXTRA_ARTIST = "extra.artist";
    public static final String EXTRA_TITLE = "extra.music_title";
    public static final String EXTRA_IS_LIKED = "extra.is_liked";
    public static final String EXTRA_LYRIC_ID = "extra.lyric_id";

    public static final String ACTION_UPDATE_DURATION = "fm.valvodor.action.update_duration";
    public static final String ACTION_UPDATE_ALBUM = "fm.valvodor.action.update_album";

    public static final String EVENT_CHANNEL_CHANGED = "fm.valvodor.event.CHANNEL_CHANGED";
    public static final String EVENT_MUSIC_STATE_CHANGED = "fm.valvodor.action.status_change";

    public static final String EVENT_MUSIC_LIKED = "fm.valvodor.event.PLAYER_MUSIC_RATED";
    public static final String EVENT_MUSIC_UN_LIKED = "fm.valvodor.event.PLAYER_MUSIC_UNRATED";
    public static final String EVENT_MUSIC_TRASHED = "fm.valvodor.event.PLAYER_MUSIC_BANNED";
    public static final String EVENT_LOGIN_STATE_CHANGED = "fm.valvodor.event.LOGIN_STATE_CHANGED";
    public static final String ACTION_CHANGE_MUSIC = "fm.valvodor.action.change_music";
    public static final String ACTION_PAUSE = "fm.valvodor.action.pause";
    public static final String ACTION_RESUME = "fm.valvodor.action.resume";
    public static final String ACTION_RESET_WIDGET = "fm.valvodor.widget.reset";
    public static final String ACTION_UPDATE_PROGRESS = "fm.valvodor.widget.update_progress";
    public static final String ACTION_BEGIN_SKIP = "fm.valvodor.action.begin_skip";

    /**
     * Selects what notifyFullStatus sends: 0 sends only a prepare state, 1 sends channel, play
     * state and album, and any other value sends nothing.
     */
    public static int onState;

    static {
        lyric = new Lyric();
    }

    /**
     * Only request types 1 and 2 do anything, and both read the in-memory HttpFetcher cache. When
     * the picture is not there yet, nothing is sent and the current album is left unchanged. On
     * success the broadcast carries state 2 and the URL, and FmApp records the URL as the current
     * album.
     */
    public static void notifyAlbumChange(int requestType, String pictureUrl, int failedRet) {
        switch (requestType) {
            case 1:
            case 2:
                byte[] content = SgtFactory.getHttpFetcher().getContent(pictureUrl);
                if (content == null) {
                    break;
                }
                Intent intent = new Intent(ACTION_UPDATE_ALBUM);
                intent.putExtra(EXTRA_STATE, 2);
                intent.putExtra(Constants.EXTRA_PICTURE_URL, pictureUrl);
                FmApp.getContext().sendBroadcast(intent);
                FmApp.getInstance().setCurAlbum(pictureUrl);
        }
    }

    /**
     * Only the channel name is put into the broadcast.
     */
    private static void notifyChannelChanged(long chanId, String chanName) {
        Intent intent = new Intent(EVENT_CHANNEL_CHANGED);
        intent.putExtra(EXTRA_CHANNEL, chanName);
        FmApp.getContext().sendBroadcast(intent);
    }

    /**
     * Sends the general state-change intent first, then the separate ACTION_PAUSE intent.
     */
    public static void notifyMusicPaused() {
        Intent intent = new Intent(EVENT_MUSIC_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, Constants.STATE_MUSIC_PAUSED);
        FmApp.getContext().sendBroadcast(intent);

        Intent i1 = new Intent(ACTION_PAUSE);
        FmApp.getContext().sendBroadcast(i1);
    }

    public static void notifyMusicResumed() {
        Intent intent = new Intent(EVENT_MUSIC_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, Constants.STATE_MUSIC_RESUMED);
        FmApp.getContext().sendBroadcast(intent);
        Intent i1 = new Intent(ACTION_RESUME);
        FmApp.getContext().sendBroadcast(i1);
    }

    /**
     * For a song not cached offline, the first call fetches the lyric through FmApi on the calling
     * thread and stores it on the Song, so later calls reuse it. Cached songs return whatever
     * lyric they already hold, possibly null. With no current song the result is an empty string.
     */
    public static String getLyric() {
        Song curMusic = FmApp.getCurMusic();
        String lyric;
        if (curMusic != null) {
            if (curMusic.lyric == null && curMusic.status != Song.STATUS_CACHED) {
                curMusic.lyric = FmApi.getLyric(curMusic.lyricId);
                lyric = curMusic.lyric;
            } else {
                lyric = curMusic.lyric;
            }
        } else {
            lyric = "";
        }
        return lyric;
    }


    public static void notifyFullStatus() {
        Song curMusic = FmApp.getCurMusic();
        switch (onState) {
            case 0:
                notifyMusicStateChanged(Constants.STATE_PREPARE, null, Constants.NO_REASON);
                break;
            case 1:
                // Without a current song nothing is sent, not even the channel.
                if (curMusic == null) {
                    return;
                }
                Channel currentChannel = FmRadio.getCurChannel();
                if (currentChannel != null) {
                    notifyChannelChanged(currentChannel.getId(), currentChannel.getName());
                }
                // The pause or resume state is read from the engine at call time.
                if (FmApp.getInstance().getPlayerEngine().isPlaying()) {
                    notifyMusicStateChanged(Constants.STATE_MUSIC_RESUMED, curMusic, Constants.NO_REASON);
                } else {
                    notifyMusicStateChanged(Constants.STATE_MUSIC_PAUSED, curMusic, Constants.NO_REASON);
                }
                // Request type 2 makes this a cache lookup only; if the picture has not been
                // fetched yet, no album update goes out.
                notifyAlbumChange(2, curMusic.pictureUrl, -1);
                break;
        }
    }



    /**
     * _song must be non-null for STARTED, PAUSED and RESUMED, because those cases read its fields.
     * Any other state sends only EXTRA_STATE, so null is valid only for those other states.
     */
    public static void notifyMusicStateChanged(int musicState, Song _song, int reason) {
        Intent intent = new Intent(EVENT_MUSIC_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, musicState);
        switch (musicState) {
            case Constants.STATE_STARTED:
                intent.putExtra(EXTRA_ARTIST, _song.artist);
                intent.putExtra(EXTRA_IS_LIKED, _song.isLike());
                intent.putExtra(EXTRA_TITLE, _song.title);
                intent.putExtra(EXTRA_LYRIC_ID, _song.lyricId);

                // Started also posts the ongoing player notification, which cannot be cleared and
                // opens FmPlayerActivity. It then sends ACTION_CHANGE_MUSIC, before the state
                // broadcast at the end.
                String song_name = FmUtil.buildString(new String[]{_song.title, " -- ", _song.artist});
                Notification n = new Notification(R.drawable.icon_status, song_name, System.currentTimeMillis());
                Intent i = new Intent(FmApp.getContext(), FmPlayerActivity.class);
                PendingIntent pi = PendingIntent.getActivity(FmApp.getContext(), 0, i, 0);
                n.setLatestEventInfo(FmApp.getContext(), _song.title, _song.artist, pi);
                n.flags |= Notification.FLAG_NO_CLEAR;
                FmApp.notify(Constants.NOTIFICATION_ID_PLAYER, n);
                FmApp.getContext().sendBroadcast(new Intent(ACTION_CHANGE_MUSIC));
                break;
            // Paused and resumed carry the same extras as started, except the lyric id.
            case Constants.STATE_MUSIC_PAUSED:
                intent.putExtra(EXTRA_ARTIST, _song.artist);
                intent.putExtra(EXTRA_IS_LIKED, _song.isLike());
                intent.putExtra(EXTRA_TITLE, _song.title);

                break;
            case Constants.STATE_MUSIC_RESUMED:
                intent.putExtra(EXTRA_ARTIST, _song.artist);
                intent.putExtra(EXTRA_IS_LIKED, _song.isLike());
                intent.putExtra(EXTRA_TITLE, _song.title);
                break;
            default:
                break;
        }
        FmApp.getContext().sendBroadcast(intent);
    }

    /**
     * Uses PlayerEngine's completion action, so receivers registered for that action react to it.
     */
    public static void notifyMusicComplete() {
        Intent intent = new Intent();
        intent.setAction(PlayerEngine.EVENT_COMPLETE);
        FmApp.getContext().sendBroadcast(intent);
    }
}
