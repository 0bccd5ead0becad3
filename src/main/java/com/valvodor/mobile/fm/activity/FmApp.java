/*
 * Holds process-wide shared state, reached mostly through static methods that go through the
 * instance stored in onCreate, so onCreate must run before any of them. It stores the instance,
 * the context and the notification manager, makes sure a random 32-character id exists in
 * Preference, initialises SgtFactory before taking its database, and builds the HTTP user agent.
 * The user, the channel map and the player engine are loaded on first request and cached on the
 * instance.
 */
package com.valvodor.mobile.fm.activity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.db.DBUtil;
import com.valvodor.mobile.fm.media.PlayerEngine;
import com.valvodor.mobile.fm.media.PlayerEngineImpl;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.model.User;
import com.valvodor.mobile.fm.network.UrlUtil;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.SgtFactory;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class FmApp extends Application {

    private static final String TAG = "FmApp";

    private static FmApp instance;
    private static Context context;

    private User user;

    public static DisplayMetrics metrics;
    public static float metricsDensity = 1;
    public static String metricsPixels = "";
    public static boolean isPaused = false;
    public static boolean cachingMusic=false;
    public static boolean exit=false;
    public static boolean syncSongs=false;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        context = getApplicationContext();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A new id is generated only when none is stored, so the same id is kept across launches.
        if (Preference.getUserG() == null) {
            Preference.setUserG(getRandString(32));
        }

        SgtFactory.initSgtFactory();
        db = SgtFactory.getDB();
        UrlUtil.userAgent =  FmUtil.buildString("MobileValvodorFM", FmUtil.getAppVersionName(), "_", Constants.RELEASE_TIME, " (" + Build.MODEL, "; ", Locale.getDefault().getCountry().toLowerCase(), "; ", Build.BRAND, "; ", Build.MODEL, "; ", "Android ", Build.VERSION.RELEASE + ")");
    }

    private static NotificationManager notificationManager;

    public static void notify(final int _id, final Notification _n) {
        notificationManager.notify(_id, _n);
    }

    public static void cancelAllNotify() {
        notificationManager.cancelAll();
    }

    public static Context getContext() {
        return context;
    }

    public static DBUtil db;

    @Override
    public void onTerminate() {
        db.close();
        super.onTerminate();
    }

    /**
     * The first call loads the user from the database and caches it; later calls return the cached
     * value until clearUser resets it.
     */
    public static User getUser_2() {
        if (getInstance().user == null) {
            getInstance().user = db.getUserFromDb();
        }
        return getInstance().user;
    }

    /**
     * A null argument is ignored, so clearUser is the only way to drop the cached user.
     */
    public static void setUser(final User _u) {
        if (_u != null) {
            getInstance().user = _u;
        }
    }

    public static void clearUser() {
        getInstance().user = null;
    }

    /**
     * Each character is drawn uniformly from Constants.CODE_ARRAY; a length of 0 gives an empty
     * string.
     */
    public static String getRandString(final int length) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            sb.append(Constants.CODE_ARRAY[new Random().nextInt(Constants.CODE_ARRAY.length)]);
        }
        return sb.toString();
    }

    private final HashMap<Integer, Channel[]> fmChannel = new HashMap<Integer, Channel[]>(3);
    private static boolean isChannelUpdated;

    // keys: 0 = private, 1 = public, 2 = artist, 1024 = latest
    public static synchronized void initChannels() {
        // Reloads all four lists from the database when the map is still empty or
        // setChannelUpdated(true) has marked it stale, then clears the flag so later calls reuse
        // the cached arrays. Both methods lock the class, so the flag cannot change during a
        // reload.
        if (getInstance().fmChannel.isEmpty() || isChannelUpdated) {
            getInstance().fmChannel.put(Constants.FM_PRIVATE, db.findPrivateChannels());
            getInstance().fmChannel.put(Constants.FM_PUBLIC, db.findPublicChannels());
            getInstance().fmChannel.put(Constants.FM_ARTIST, db.findArtistChannels());
            getInstance().fmChannel.put(Constants.FM_LATEST, db.findLatestChannels());
            isChannelUpdated = false;
        }
    }

    /**
     * Returns the live map itself, after making sure it has been loaded.
     */
    public static HashMap<Integer, Channel[]> getFmChannel() {
        initChannels();
        return getInstance().fmChannel;
    }

    public static synchronized void setChannelUpdated(boolean isChannelUpdated) {
        FmApp.isChannelUpdated = isChannelUpdated;
    }

    public static FmApp getInstance() {
        return instance;
    }

    private PlayerEngine playerEngine;
    private Song curMusic;
    private String curAlbum;

    public PlayerEngine getPlayerEngine() {
        if (playerEngine == null) {
            playerEngine = new PlayerEngineImpl();
        }
        return playerEngine;
    }

    public static void setCurMusic(final Song _song) {
        getInstance().curMusic = _song;
    }

    public static Song getCurMusic() {
        return getInstance().curMusic;
    }

    /**
     * Reads only the cached field and never consults the database, so it stays false until
     * getUser_2 or setUser has filled the field.
     */
    public static boolean isLogin() {
        return getInstance().user != null;
    }

    public String getCurAlbum() {
        return curAlbum;
    }

    public void setCurAlbum(String curAlbum) {
        this.curAlbum = curAlbum;
    }
}
