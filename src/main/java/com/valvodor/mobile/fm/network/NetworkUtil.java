/*
 * Answers connectivity questions for the player from the system ConnectivityManager and the user's
 * preferences. checkMyNetwork combines the Wi-Fi check with the mobile-data preference and is the
 * gate PlayListManager uses before contacting the server. isOfflineMusicEnough asks the database
 * whether any song is cached.
 */
package com.valvodor.mobile.fm.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.model.Song;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    public static boolean checkWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) FmApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi.isConnected();
    }

    public static boolean checkAllNetwork() {
        ConnectivityManager cm = (ConnectivityManager) FmApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /**
     * Returns true on Wi-Fi; otherwise an active, connected network counts only when
     * Preference.getUseMobileNetwork allows it.
     */
    public static boolean checkMyNetwork() {
        if (!checkWifi()) {
            ConnectivityManager cm = (ConnectivityManager) FmApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return Preference.getUseMobileNetwork() && ni != null && ni.isConnected();
        }

        return true;
    }

    /**
     * 是否离线歌曲足够
     */
    public static boolean isOfflineMusicEnough() {
        // A single cached song is enough to return true.
        return FmApp.db.getSongCountByStatus(Song.STATUS_CACHED) >= 1;
    }
}
