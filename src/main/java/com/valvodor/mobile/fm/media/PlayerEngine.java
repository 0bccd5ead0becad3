package com.valvodor.mobile.fm.media;

import android.media.MediaPlayer;

import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.util.Constants;

/**
 * Shared contract for the player; the event strings name broadcast actions, and next() takes a
 * single-char reason code.
 */
public interface PlayerEngine {

    // system events
    public static final String EVENT_INIT = Constants.BROADCAST_PREFIX.concat(".player.init");
    /**
     * Each value is the prefix plus the suffix, e.g. EVENT_PREPARE is "fm.valvodor.player.prepare";
     * concat makes these runtime values, so they cannot be switch case labels.
     */
    public static final String EVENT_PREPARE = Constants.BROADCAST_PREFIX.concat(".player.prepare");
    public static final String EVENT_PLAYING = Constants.BROADCAST_PREFIX.concat(".player.playing");

    public static final String EVENT_PAUSE = Constants.BROADCAST_PREFIX.concat(".player.pause");
    public static final String EVENT_RESUME = Constants.BROADCAST_PREFIX.concat(".player.resume");
    public static final String EVENT_CLOSE = Constants.BROADCAST_PREFIX.concat(".player.close");
    public static final String EVENT_COMPLETE = Constants.BROADCAST_PREFIX.concat(".player.complete");

    public static final String EVENT_CACHE_UPDATE = Constants.BROADCAST_PREFIX.concat(".cache_count.update");

    /**
     * channel
     */
    public static final String EVENT_CHANGE_CHANNEL = Constants.BROADCAST_PREFIX.concat(".player.change_channel");
    public static final String EVENT_CHANGE_LIKE = Constants.BROADCAST_PREFIX.concat(".player.like");
    public static final String EVENT_CHANGE_HATE = Constants.BROADCAST_PREFIX.concat(".player.hate");
    public static final String EVENT_CHANGE_SKIP = Constants.BROADCAST_PREFIX.concat(".player.skip");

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
