/*
 * Gathers static helpers shared across the app: activity slide transitions, string building, app
 * version lookup, storage size checks in megabytes, random channel choice, and input checks. Many
 * actions are not done here. Each builds an explicit Intent with an action for FmIntentService and
 * starts it, and the service does the work. Some helpers read or write shared app state through
 * FmApp, its database and Preference. startNextMusicTask keeps one NextTask in a static field so
 * that at most one runs at a time.
 */
package com.valvodor.mobile.fm.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.service.FmIntentService;
import com.valvodor.mobile.fm.activity.service.FmService;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.config.ShareBind;
import com.valvodor.mobile.fm.media.PlayerEngine;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.service.asynctask.NextTask;

import java.io.File;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members. The version fields and the timer fields are cached process-wide.
 */
public class FmUtil {
    private static int versionCode;
    private static String versionName;

    /**
     * overridePendingTransition only applies when it is called right after startActivity or
     * finish, so callers must invoke this at that point.
     */
    public static void leftSlip(Activity _activity) {
        _activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void rightSlip(Activity _activity) {
        _activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * The initial length only sizes the StringBuilder buffer; the builder grows past it as needed.
     * Each element goes through append, so a null element is written as "null".
     */
    public static String buildString(Object[] _arr, int _init_length) {
    	StringBuilder builder = new StringBuilder(_init_length);
    	for (Object obj : _arr) {
    		builder.append(obj);
    	}
    	return builder.toString();
    }
    
    /**
     * Varargs form that starts with an 80-character buffer.
     */
    public static String buildString(Object... _arr) {
    	return buildString(_arr, 80);
    }
    
    /**
     * Returns null when the package manager cannot find this app's own package; the exception is
     * only printed.
     */
    private static PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = FmApp.getContext().getPackageManager();
            pi = pm.getPackageInfo(FmApp.getContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * A value below 1 means "not loaded yet", so the package manager is asked only until a
     * positive code has been cached.
     */
    public static int getAppVersionCode() {
        if (versionCode < 1) {
            versionCode = getPackageInfo().versionCode;
        }
        return versionCode;
    }
    
    /**
     * The name is cached once it is non-empty, so later calls skip the package manager.
     */
    public static String getAppVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            versionName = getPackageInfo().versionName;
        }
        return versionName;
    }

    /**
     * 获取SD路径
     * 
     * @return
     */
    public static String getSDPath() { 
        // For Samsung
        File samSungSD = new File("/mnt/sdcard/external_sd/");
        // A device-specific external card folder, when it exists, takes priority over the standard
        // external storage directory.
        if (samSungSD.exists()) {
            return samSungSD.getPath();
        }
        
        File sdDir = null; 
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) { 
            sdDir = Environment.getExternalStorageDirectory();
        } 
        
        // Returns an empty string when storage is not mounted, instead of null.
        return sdDir != null ? sdDir.getPath() : ""; 
   }   

    /**
     * 获取SD卡的总容量
     * 
     * @return
     */
    public static long getSDCardSize() {
        // Stays 0 when storage is not mounted.
        long sdCardSize = 0;
        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StatFs statFs = new StatFs(Constants.SD_PATH);
            // The long cast happens before the multiply, so block count times block size cannot
            // overflow int. The shift by 20 then converts bytes to megabytes: 1,000,000 blocks of
            // 4096 bytes is 4,096,000,000 bytes, which gives 3906 MB.
            sdCardSize = (long) statFs.getBlockCount() * statFs.getBlockSize() >> 20; // Unit M 
        }
        return sdCardSize;
    }
    
    /**
     * 获取SD剩余空间
     * 
     * @return
     */
    public static long getAvailableSDCardSize() {
        long sdCardSize = 0;
        
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StatFs statFs = new StatFs(Constants.SD_PATH);
            // Same megabyte conversion as getSDCardSize, but counts only the blocks available to
            // the app.
            sdCardSize = (long) statFs.getAvailableBlocks() * statFs.getBlockSize() >> 20; // Unit M
        }
        return sdCardSize;
    }
    
    /**
     * 获取手机内部剩余空间
     * 
     * @return
     */
    public static long getAvailableMemSize() {
        // Measures the partition that holds Environment.getRootDirectory(), in megabytes.
        File root = Environment.getRootDirectory();
        StatFs stat = new StatFs(root.getPath());
        return ((long) stat.getAvailableBlocks() * stat.getBlockSize() >> 20);
    }
    
    public static GoogleAnalyticsTracker initTracker(Context _c) {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        
        // On Wi-Fi the session starts with the GA_INTERVAL dispatch period; otherwise the overload
        // without a period is used.
        if (NetworkUtil.checkWifi()) {
            tracker.startNewSession(Constants.GA_KEY, Constants.GA_INTERVAL, _c);
        } else {
            tracker.startNewSession(Constants.GA_KEY, _c);
        }
        return tracker;
    }
    
    /**
     * Check SD card space when resetting max cache songs.
     * 
     * @param _new_count
     * @return
     */
    public static String checkSDCardWhenResetMaxCacheSongs(int _new_count) {
        // An empty result means the new cache size fits; otherwise it is a message for the user.
        String errMsg = "";
        
        // Each song is counted as 4 MB (count << 2) against the total card size. For example, 300
        // songs needs 1200 MB, which fails on a 1024 MB card.
        if ((_new_count << 2) > getSDCardSize()) {
            errMsg = buildString(new Object[] {"您的SD卡不够大，缓存不了", _new_count, "首歌曲 :)"}, 30);
        } else {
            long available_size_m = FmUtil.getAvailableSDCardSize();
            int download_already = FmApp.db.getSongCountByStatus(Song.STATUS_CACHED);
            int minus_result = _new_count - download_already;
            // available >> 2 is how many more 4 MB songs fit, compared with the songs still to
            // download. For example, 400 MB free fits 100 songs; a new count of 500 with 350
            // already cached needs 150, so the check fails.
            if ((available_size_m >> 2) <= minus_result) {
                errMsg = buildString(new Object[] {"您的SD卡剩余空间不足，不够缓存", _new_count, "首歌曲 :)"}, 30);
            }
        }
        
        return errMsg;
    }
    
    /**
     * 渲染出彩色的字符串
     * 
     * @param _str
     * @param _color
     * @return
     */
    public static String colorfulStr(Object _str, String _color) {
    	// Wraps the value in an HTML font tag, for example (5, "#ff0000") gives <font
    	// color='#ff0000'>5</font>.
    	return buildString(new Object[] {"<font color='", _color, "'>", _str, "</font>"}, 30);
    }
    
    /**
     * 随机取一个Channel.
     * 
     * @return
     */
    public static Channel getRandomChannel(boolean _private) {
        // Returns null when the database returns no channel array or an empty one.
        Channel[] channels_arr = FmApp.db.getChannels();
        if (channels_arr != null) {
            int length = channels_arr.length;
            if (length > 0) {
                int index = new Random().nextInt(length);
                Channel channel = channels_arr[index];
                // Sometimes it's OK to get private FM.
                if (_private == false && Channel.needLogin(channel.getId())) {
                    // When _private is false, it keeps drawing random indexes until it finds a
                    // channel that does not need login.
                    while (Channel.needLogin(channel.getId())) {
                        index = new Random().nextInt(length);
                        channel = channels_arr[index];
                    }
                }
                
                // Selecting a channel here also saves its fm value as the selected one in
                // Preference.
                Preference.setSelectedFm(channel.getFm());
                return channel;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * 获取字符串的长度。如果有中文，则每个中文字符计为2位数字 
     * @param value 指定的字符串
     * @return 字符串的长度
     */
    public static int getCharCount(String value) {
      // Characters above 255 count as 2, others as 1, so "ab中" counts 4.
      int count = 0;
      for (int i=0; i<value.length(); i++) {
        if (value.charAt(i)>255) 
          count += 2;
        else 
          count++;
      }
      return count;
    }
    
    private static long begin;
    private static long end;
    
    /**
     * Starts the shared timer read by endTimeCount. Calls must be paired and not interleaved,
     * because begin is one static field.
     */
    public static void beginTimeCount() {
    	begin = System.currentTimeMillis();
    }
    
    /**
     * For TEST.
     * @param _tag
     */
    public static void endTimeCount(String _tag) {
    	end = System.currentTimeMillis();
    	// Elapsed milliseconds go to Logger.d, whose body is empty, so nothing is printed.
    	Logger.d("TimeCount ", _tag.concat(" 耗时 " + (end - begin)));
    }
    
    public static boolean isEmptyStr(String _str) {
        // Also true for the literal text "null" with surrounding spaces, such as " null ".
        return TextUtils.isEmpty(_str) || _str.trim().equals("null");
    }
    
    public static void exit(Activity _c) {
        // Clears the app-wide flags before the service is stopped, so background caching and sync
        // loops that check them can stop.
        FmApp.exit = true;
        FmApp.cachingMusic = false;
        FmApp.syncSongs = false;
        
        Preference.setFirstAutoExit(true);
        
        // 退出服务
        _c.startService(new Intent(FmService.ACTION_OFF).setComponent(new ComponentName(_c, FmService.class)));
        
        FmApp.cancelAllNotify();
        _c.finish();
        // finish closes this activity, and moveTaskToBack sends the whole task to the background
        // instead of leaving it on screen.
        _c.moveTaskToBack(true);
    }
    
    /**
     * Like the starters below, it sends an explicit Intent with one action to FmIntentService, and
     * the work runs in that service, not in the caller.
     */
    public static void syncSongs() {
        Context c = FmApp.getContext();
        Intent intent = new Intent(c, FmIntentService.class);
        intent.setAction(FmIntentService.ACTION_SYNC_MUSIC);
        c.startService(intent);
    }
    
    public static void cacheMusic() {
        Context c = FmApp.getContext();
        Intent intent = new Intent(c, FmIntentService.class);
        intent.setAction(FmIntentService.ACTION_CACHE_MUSIC);
        c.startService(intent);
    }
    
    public static void updateChannel() {
        Context c = FmApp.getContext();
        Intent intent = new Intent(c, FmIntentService.class);
        intent.setAction(FmIntentService.ACTION_UPDATE_CHANNEL);
        c.startService(intent);
    }
    
    public static void checkUpdate() {
        Context c = FmApp.getContext();
        Intent intent = new Intent(c, FmIntentService.class);
        intent.setAction(FmIntentService.ACTION_CHECK_UPDATE);
        c.startService(intent);
    }
    
    public static void updateBindList() {
        Context c = FmApp.getContext();
        Intent intent = new Intent(c, FmIntentService.class);
        intent.setAction(FmIntentService.ACTION_UPDATE_BIND_LIST);
        c.startService(intent);
    }
    
    public static void logout() {
        Context c = FmApp.getContext();
        Intent intent = new Intent(c, FmIntentService.class);
        intent.setAction(FmIntentService.ACTION_LOGOUT);
        c.startService(intent);
    }
    
    public static void unbind(ShareBind _bind) {
        Bundle bdl = new Bundle();
        // The service reads these extras under the keys "id" and "name".
        bdl.putInt("id", _bind.getId());
        bdl.putString("name", _bind.getDesc());
        
        Context c = FmApp.getContext();
        Intent intent = new Intent(c, FmIntentService.class);
        intent.setAction(FmIntentService.ACTION_UNBIND);
        intent.putExtras(bdl);
        c.startService(intent);
    }
    
    public static void likeSongs(String _ids) {
        Context c = FmApp.getContext();
        Intent intent = new Intent(c, FmIntentService.class);
        Bundle bdl = new Bundle();
        // The ids travel as one string under "songIDs"; their format is decided by the caller.
        bdl.putString("songIDs", _ids);
        intent.putExtras(bdl);
        
        intent.setAction(FmIntentService.ACTION_LIKE_MUSIC);
        c.startService(intent);
    }
    
    /**
     * 随机取一个数
     * 
     * @return  0 <= random < _max
     */
    public static int random(int _max) {
        // nextInt throws IllegalArgumentException unless _max is positive.
        Random random = new Random();
        return random.nextInt(_max);
    }
    
    public static void updateBindList(int id, Boolean _enable) {
        try {
            // Does nothing unless a user is logged in. It records the flag under the id as a
            // string and then saves the user; any exception is printed and swallowed.
            if (FmApp.isLogin()) {
                FmApp.getUser_2().getBindList().put(String.valueOf(id), _enable);
                FmApp.db.saveUser(FmApp.getUser_2());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void refreshUser() {
        // Saves the user's count fetched by FmApi, then asks the service to refresh the bind list.
        FmApp.getUser_2().setUserCount(FmApi.getUserCount());
        FmApp.db.saveUser(FmApp.getUser_2());
        updateBindList();
    }
    
    private static NextTask nextTask;
    /**
     * A new task starts only when none exists or the previous one is no longer RUNNING; a request
     * made while one is running is dropped. A fresh NextTask is built each time because an
     * AsyncTask instance can execute only once.
     */
    public static void startNextMusicTask(char _type) {
        if (nextTask == null) {
            nextTask = new NextTask();
            nextTask.execute(_type);
        } else if (nextTask.getStatus() != AsyncTask.Status.RUNNING) {
            nextTask = new NextTask();
            nextTask.execute(_type);
        }
    }
    
    public static boolean checkEmail(String _mail) {
		String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(_mail);
		return matcher.matches();
	}
    
    // 发送缓存更新广播
    public static void notifyCacheInc() {
        // An implicit broadcast with only the cache-update action and no extras.
        Intent intent = new Intent();
        intent.setAction(PlayerEngine.EVENT_CACHE_UPDATE);
        FmApp.getContext().sendBroadcast(intent);
    }
    
    /**
     * 将类似0.5.3格式的版本转换为数字
     * 
     * @param _version  in form such as this: 0.5.3
     * @return
     */
    public static int changeVersionStringToInt(String _version) {
        // Removes every dot and parses what remains: "0.5.3" becomes "053", which is 53, and
        // "1.10.0" becomes 1100.
        return toInt(_version.replaceAll("[.]", ""));
    }
    
    // 将对象转换为int
    public static int toInt(Object obj) {
        // A null object gives 0; otherwise its text is parsed with a default of 0.
        int result = 0;
        if (obj != null) {
            result = toInt(obj.toString(), 0);
        }
        return result;
    }

    /**
     * On any parse failure the stack trace is printed and defValue is returned unchanged.
     */
    public static int toInt(String str, int defValue) {
        try {
            defValue = Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }
}
