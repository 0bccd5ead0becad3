/*
 * Stores and reads app settings and a cached user profile in one private SharedPreferences file
 * named "settings", through static getter and setter pairs. Each getter opens the file through the
 * app context and returns a fixed default when its key is absent. Each setter writes one key and
 * commits synchronously. The user profile is kept as three JSON strings plus an avatar file, and
 * reloadUser rebuilds it into a User on demand. The class holds no fields of its own, so the
 * preference file is its only state and FmApp's context must be ready before any call.
 */
package com.valvodor.mobile.fm.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.model.User;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.file.FileUtil;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 用户偏好设置
 */
public class Preference {
    /**
     * The fallback comes from FmApp.getRandString(32) and is computed on every call without being
     * written back, so successive calls can return different strings until setUserG stores a
     * value.
     */
    public static String getUserG() {
        return getSP().getString(User_G, FmApp.getRandString(32));
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is ignored here and in
     * every setter below.
     */
    public static void setUserG(String userG) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(User_G, userG);
        editor.commit();
    }

    public static boolean isAutoStart() {
        return getSP().getBoolean(KEY_AUTO_START, false);
    }

    public static void setAutoStart(boolean autoStart) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(KEY_AUTO_START, autoStart);
        editor.commit();
    }

    /**
     * With nothing stored, the default is today's date at 07:30:00 in the device's default time
     * zone; it is rebuilt on each call, so its date part follows the current day.
     */
    public static long getAutoStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        return getSP().getLong(KEY_AUTO_START_TIME, calendar.getTimeInMillis());
    }

    public static void setAutoStartTime(long startTime) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(KEY_AUTO_START_TIME, startTime);
        editor.commit();
    }

    /**
     * -1 means no exit time has been stored.
     */
    public static long getAutoExitTime() {
        return getSP().getLong(KEY_AUTO_EXIT_TIME, -1);
    }

    public static void setAutoExitTime(long startTime) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(KEY_AUTO_EXIT_TIME, startTime);
        editor.commit();
    }

    /**
     * Defaults to true until setFirstRun(false) is committed, so a fresh install reports a first
     * run.
     */
    public static boolean isFirstRun() {
        return getSP().getBoolean(KEY_FIRST_RUN, DEFAULT_FIRST_RUN);
    }

    public static void setFirstRun(boolean firstRun) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(KEY_FIRST_RUN, firstRun);
        editor.commit();
    }

    /**
     * The first-use flags for offline, auto start and auto exit all default to true and change
     * only when their setter stores false.
     */
    public static boolean isFirstOffline() {
        return getSP().getBoolean(KEY_FIRST_OFFLINE, true);
    }

    public static void setFirstOffline(boolean firstOffline) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(KEY_FIRST_OFFLINE, firstOffline);
        editor.commit();
    }

    public static boolean isFirstAutoStart() {
        return getSP().getBoolean(KEY_FIRST_AUTO_START, true);
    }

    public static void setFirstAutoStart(boolean firstAutoStart) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(KEY_FIRST_AUTO_START, firstAutoStart);
        editor.commit();
    }

    public static boolean isFirstAutoExit() {
        return getSP().getBoolean(KEY_FIRST_AUTO_EXIT, true);
    }

    public static void setFirstAutoExit(boolean firstAutoExit) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(KEY_FIRST_AUTO_EXIT, firstAutoExit);
        editor.commit();
    }

    public static void setOfflineMode(boolean mode) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(KEY_OFFLINE_MODE, mode);
        editor.commit();
    }

    public static boolean isOfflineMode() {
        return getSP().getBoolean(KEY_OFFLINE_MODE, false);
    }

    /**
     * Audio quality defaults to true when nothing is stored.
     */
    public static boolean isAudioQuality() {
        return getSP().getBoolean(KEY_AUDIO_QUALITY, true);
    }

    public static void setAudioQuality(boolean audioQuality) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(KEY_AUDIO_QUALITY, audioQuality);
        editor.commit();
    }

    public static boolean getShakeEnable() {
        return getSP().getBoolean(KEY_SHAKE_ENABLE, false);
    }

    public static void setShakeEnable(boolean shakeEnable) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(KEY_SHAKE_ENABLE, shakeEnable);
        editor.commit();
    }

    public static boolean getUseMobileNetwork() {
        // Stored under the key play_no_wifi, which the setter below also writes.
        return getSP().getBoolean(KEY_USE_MOBILE_NETWORK, false);       // 默认未打开 流量 开关
    }

    public static void setUseMobileNetwork(boolean useMobileNetwork) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(KEY_USE_MOBILE_NETWORK, useMobileNetwork);
        editor.commit();
    }

    /**
     * Falls back to Channel.DEFAULT_CHANNEL_VERSION when no version has been saved.
     */
    public static String getChannelVersion() {
        return getSP().getString(KEY_CHANNEL_VERSION, Channel.DEFAULT_CHANNEL_VERSION);
    }

    public static void setChannelVersion(String version) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(KEY_CHANNEL_VERSION, version);
        editor.commit();
    }

    public static long getSelectedChannel() {
        return getSP().getLong(KEY_SELECTED_CHANNEL, Constants.DEFAULT_CHANNEL);
    }

    public static void setSelectedChannel(long channelId) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(KEY_SELECTED_CHANNEL, channelId);
        editor.commit();
    }

    /**
     * The default FM type is Constants.FM_PUBLIC.
     */
    public static int getSelectedFm() {
        return getSP().getInt(KEY_SELECTED_FM, Constants.FM_PUBLIC);
    }

    public static void setSelectedFm(int fm) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(KEY_SELECTED_FM, fm);
        editor.commit();
    }

    /**
     * Uses a literal key shared only with setCurrentVersion2Pref; -1 means no version was ever
     * recorded.
     */
    public static int getCurrentVersionFromPref() {
        return getSP().getInt("valvodor_current_version", -1);
    }

    public static void setCurrentVersion2Pref(int version) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("valvodor_current_version", version);
        editor.commit();
    }

    /**
     * The preferences are looked up on every call rather than cached, so every accessor needs
     * FmApp.getContext() to be non-null. MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences getSP() {
        return FmApp.getContext().getSharedPreferences(PREF_SETTINGS_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new editor, and its changes take effect only after commit is called on
     * that same editor.
     */
    private static SharedPreferences.Editor getEditor() {
        return getSP().edit();
    }

    /**
     * Defaults to 50 songs when no limit has been saved.
     */
    public static int getMaxCacheSongs() {
        return getSP().getInt(KEY_MAX_CACHE_SONGS, 50);
    }

    /**
     * Saving a cache size also stores false for first_offline, in its own commit that runs before
     * the size is written.
     */
    public static void setMaxCachedMusics(int maxCachedSongs) {
        setFirstOffline(false);
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(KEY_MAX_CACHE_SONGS, maxCachedSongs);
        editor.commit();
    }

    /**
     * Returns an empty string when no card is stored; setMusicCardTaobao writes this key.
     */
    public static String getMusicCard() {
        return getSP().getString(KEY_MUSIC_CARD, "");
    }

    public static void setMusicCardTaobao(String musicCard) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(KEY_MUSIC_CARD, musicCard);
        editor.commit();
    }

    /**
     * The three strings are the JSON text that reloadUser parses; putting them in one editor
     * commits them together.
     */
    public static void saveUser(String user, String counters, String bindInfo) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString("user_info", user);
        editor.putString("user_count", counters);
        editor.putString("user_bind_list", bindInfo);
        editor.commit();
    }

    /**
     * Returns null when no profile is stored or when any step fails.
     */
    public static User reloadUser() {
        User user = null;

        try {
            String user_info = getSP().getString("user_info", "");
            String user_count = getSP().getString("user_count", "");
            String user_bind_list = getSP().getString("user_bind_list", "");
            // The avatar is read from the file "avatar" under Constants.AVATAR_DIR, separately
            // from the preference strings.
            byte[] user_avatar = FileUtil.getBinaryData(Constants.AVATAR_DIR, "avatar");

            // Only user_info decides whether a profile exists. If it is present but user_count or
            // user_bind_list is empty, new JSONObject("") throws, and the catch below leaves user
            // null.
            if (!TextUtils.isEmpty(user_info)) {
                JSONObject info = new JSONObject(user_info);
                JSONObject counters = new JSONObject(user_count);
                JSONObject bind = new JSONObject(user_bind_list);
                user = new User(info, counters, bind, user_avatar);
            }
        } catch (Exception e) {
            // Any exception, from JSON parsing or from reading the avatar, is only printed, and
            // the method returns null.
            e.printStackTrace();
        }

        return user;
    }

    /**
     * Writing empty strings instead of removing the keys is enough, because reloadUser treats an
     * empty user_info as no user.
     */
    public static void clearUser() {
        saveUser("", "", "");
    }

    /**
     * These strings are the stored preference keys; renaming one leaves values saved under the old
     * name unreadable.
     */
    private static final boolean DEFAULT_FIRST_RUN = true;
    private static final String PREF_SETTINGS_FILENAME = "settings";
    private static final String KEY_AUTO_START_TIME = "auto_start_time";
    private static final String KEY_AUTO_EXIT_TIME = "auto_exit_time";
    private static final String KEY_AUTO_START = "auto_start";
    private static final String KEY_AUDIO_QUALITY = "audio_quality";
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_FIRST_OFFLINE = "first_offline";
    private static final String KEY_FIRST_AUTO_EXIT = "first_autoExit";
    private static final String KEY_FIRST_AUTO_START = "first_autoStart";
    private static final String User_G = "user_g";
    private static final String KEY_SHAKE_ENABLE = "shake_enable";
    private static final String KEY_USE_MOBILE_NETWORK = "play_no_wifi";
    private static final String KEY_CHANNEL_VERSION = "channel_version";
    private static final String KEY_SELECTED_CHANNEL = "selected_channel";
    private static final String KEY_SELECTED_FM = "selected_fm";
    private static final String KEY_MAX_CACHE_SONGS = "max_cache_songs";
    private static final String KEY_MUSIC_CARD = "music_card";
    private static final String KEY_OFFLINE_MODE = "offline_mode";
}
