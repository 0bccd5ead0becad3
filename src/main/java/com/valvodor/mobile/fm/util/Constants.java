/*
 * Holds shared values for the app: playback state and reason codes, size limits, gesture
 * thresholds, channel ids, database names and the storage folder layout. Loading the class
 * computes the storage root once through FmUtil.getSDPath, derives every cache folder from it, and
 * then its static block creates those folders. So the first access to any field here also touches
 * the file system. Java runs static initializers in textual order, so the paths are set before the
 * folders are made and before MUSIC_CURSOR is built.
 */
package com.valvodor.mobile.fm.util;

import android.provider.MediaStore;

import java.io.File;

public class Constants {

    public static final boolean DEBUG = false;
    public static final String GA_KEY = "UA-XXXXXXXX-X";
    public static final int GA_INTERVAL = 30;
    /**
     * 24 * 3600 * 1000 is 86,400,000, which still fits in an int, so the product does not
     * overflow.
     */
    public static final int DAY_M_SECONDS = 24 * 3600 * 1000;            // 一天的毫秒数
    public static final int NOTIFICATION_ID_PLAYER = 1;           // 播放器状态栏ID
    
    public static final int MAX_DB_SONG_COUNT = 1000;
    
    public static final String BROADCAST_PREFIX = "fm.valvodor";
    
    public static final int INVALID_STATE = -1;
    public static final int STATE_PREPARE = 0;                    // 歌曲正在加载
    public static final int STATE_STARTED = 1;                    // 歌曲加载完播放
    public static final int STATE_FINISHED = 2;                   // 结束播放
    public static final int STATE_FAILED = 3;
    public static final int STATE_CANCELLED = 4;
    public static final int STATE_IDLE = 5;                       // 用户手动结束播放
    public static final int STATE_ERROR = 6;
    public static final int STATE_MUSIC_SKIPPED = 7;
    public static final int STATE_MUSIC_PAUSED = 8;
    public static final int STATE_MUSIC_RESUMED = 9;

    public static final int NO_REASON = -1;
    public static final int REASON_NETWORK_IO_ERROR = 3;
    public static final int REASON_CANCELLED = 17;

    /**
     * FmUtil.checkSDCardWhenResetMaxCacheSongs uses the same factor of 4 per song, written as
     * shifts by 2 on sizes in megabytes rather than as a read of this field.
     */
    public static final long MUSIC_PER_SIZE = 4;       // 每首歌的平均大小
    public static final int MUSIC_RESERVE_SPACE = 20;  // The allowed min size of SD card
    
    public static final int RECENT_MUSIC_NUM = 4;      // Default to be 4
    
    public static final int MIN_SLIP_UP_DISTANCE = 200;    // 上下滑时最小滑动距离
    public static final int MIN_SLIP_DOWN_DISTANCE = 20;
    public static final double TAN_30 = 0.57735;
    public static final double TAN_75 = 3.73205;
    
    public static final String EXTRA_PICTURE_URL = "extra.music_url";
    
    public static final int FM_LATEST = 0x400;
    public static final int FM_PUBLIC = 1;
    public static final int FM_ARTIST = 2;
    public static final int FM_PRIVATE = 0;
    
    public static final int TERMINAL = 3;                         // 设备类型
    
    /**
     * Evaluated once, when the class loads. If no card path is found, getSDPath returns an empty
     * string and every folder below is rooted at "/lm/".
     */
    public static final String SD_PATH = FmUtil.getSDPath();
    
    private static final String MUSIC_FOLDER = "lm";
    /**
     * Every derived folder ends with "/", so a file name can be appended directly without adding a
     * separator.
     */
    public static final String MUSIC_DIR = SD_PATH + "/" + MUSIC_FOLDER + "/";
    public static final String CRASH_LOG_DIR = MUSIC_DIR + "log/";
    public static final String ALBUM_DIR = MUSIC_DIR + "album/";
    public static final String LYRIC_DIR = MUSIC_DIR + "lyric/";
    public static final String AVATAR_DIR = MUSIC_DIR + "avatar/";
    public static final String MUSIC_IDS_DIR = MUSIC_DIR + "ids/";
    
    public static int CHANNEL_HEART = 1;              // 随心听的ID
    public static int CHANNEL_PRIVATE = 0;            // 私人FM的ID

    public static final long DEFAULT_CHANNEL = 2199023255577L;
    
    public static final String DB_NAME = "userdb.sqlite";
    public static final String ASSET_DB_FILE_NAME = "userdb_sqlite.mp3";
    public static final String RELEASE_TIME = "2013_4_15";
    public static final int DB_VERSION = 2;
    
    public static final long MAX_IMG_SIZE = 655350L;

    /**
     * Holds 36 symbols: the ten digits, then the lowercase letters, so a value's index equals its
     * base-36 digit value (for example, 'a' is at index 10).
     */
    public static final char CODE_ARRAY[] = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w',
            'x', 'y', 'z' };

    /**
     * The version text fills the single %s in the template, for example "0.5.3" gives
     * "...app_fm_0.5.3.apk".
     */
    public static String getUpdateUrl(String _version) {
        return String.format("http://static.fm-vendor.example/software/android/app_fm_%s.apk", _version);
    }
    
    static {
        // mkdirs also creates any missing parent folders, and its boolean result is discarded, so
        // a folder that cannot be created leaves no trace here.
        new File(Constants.MUSIC_DIR).mkdirs();
        new File(Constants.ALBUM_DIR).mkdirs();
        new File(Constants.CRASH_LOG_DIR).mkdirs();
        new File(Constants.LYRIC_DIR).mkdirs();
        new File(Constants.AVATAR_DIR).mkdirs();
        new File(Constants.MUSIC_IDS_DIR).mkdirs();
    };
    
    /**
     * Column projection for a MediaStore audio query. Readers index the cursor in this order: id,
     * title, duration, artist, album.
     */
    public static String[] MUSIC_CURSOR = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM };
}
