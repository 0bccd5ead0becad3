package com.valvodor.mobile.fm.media;

import android.media.MediaPlayer;

import com.valvodor.mobile.fm.model.Song;

/**
 * Shared contract for the player; the event strings name broadcast actions, and next() takes a
 * single-char reason code.
 */
public interface PlayerEngine {

    // system events
    public static final String EVENT_INIT = "fm.valvodor".concat(".player.init");
    /**
     * Each value is the prefix plus the suffix, e.g. EVENT_PREPARE is "fm.valvodor.player.prepare";
     * concat makes these runtime values, so they cannot be switch case labels.
     */
    public static final String EVENT_PREPARE = "fm.valvodor".concat(".player.prepare");
    public static final String EVENT_PLAYING = "fm.valvodor".concat(".player.playing");

    public static final String EVENT_PAUSE = "fm.valvodor".concat(".player.pause");
    public static final String EVENT_RESUME = "fm.valvodor".concat(".player.resume");
    public static final String EVENT_CLOSE = "fm.valvodor".concat(".player.close");
    public static final String EVENT_COMPLETE = "fm.valvodor".concat(".player.complete");

    public static final String EVENT_CACHE_UPDATE = "fm.valvodor".concat(".cache_count.update");

    /**
     * channel
     */
    public static final String EVENT_CHANGE_CHANNEL = "fm.valvodor".concat(".player.change_channel");
    public static final String EVENT_CHANGE_LIKE = "fm.valvodor".concat(".player.like");
    public static final String EVENT_CHANGE_HATE = "fm.valvodor".concat(".player.hate");
    public static final String EVENT_CHANGE_SKIP = "fm.valvodor".concat(".player.skip");

    /**
     * define some interfaces of MediaPlayer
     */
    public void init();

    public boolean isOpen();

    /**
     * Position and duration are in milliseconds, as MediaPlayer reports them.
     */
    public int getCurPos();

    public int getDuration();

    public boolean isPlaying();

    public void open();

    public void resume();

    public void pause();

    public void close();

    public void changeChannel(final long _id);

    public void hate(final Song _song);

    public void love(final Song _song);

	/**
	 * play next song
	 * @param _type
	 * <pre>
	 * 'o' -- indicate the current song was played to the end
	 * 'i' -- indicate initializing or changing channel
	 * </pre>
	 */
	public void next(final char _type);

    /**
     * return the instance of player
     */
    public MediaPlayer getPlayer();

}
