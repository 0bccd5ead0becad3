/*
 * Subclasses FmApp so that a Robolectric run gets a phone-like device. onCreate fakes storage,
 * network, media playback and one platform flag through Robolectric shadows, then hands over to
 * FmApp.onCreate, then registers card space and makes the app's folders. setWifi and setNoNetwork
 * can change the ConnectivityManager shadow at any later time, and setNoNetwork builds on
 * setWifi(false).
 */
package com.valvodor.mobile.fm.start;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.valvodor.mobile.fm.activity.FmApp;
import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.valvodor.mobile.fm.util.Constants;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The app's FmApp on a phone set up before it starts: SD card mounted, Wi-Fi connected, and
 * Robolectric's MediaPlayer able to play any address for three minutes. Constants fixes its
 * folders when first loaded, so the card must be there before FmApp.onCreate.
 */
public class PhoneApp extends FmApp {

    public static final int SONG_MS = 180000;

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setWifi(true);
        // Every data source is accepted with a 180000 ms duration and no preparation delay, so
        // prepare completes at once and the player reports three minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        // The channel tabs are activities embedded by an ActivityGroup, which start at SDK 35 only
        // with the platform's SDK-sandbox activity flag off, as on the phones of the app's era.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        // The fake is written into Flags' static field by reflection, so later reads of this flag
        // by platform code see it off.
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        super.onCreate();
        // A 1 GB card with 800 MB free; its folders, made by Constants when first loaded, are made
        // again on each start.
        ShadowStatFs.registerStats(Constants.SD_PATH, 262144, 204800, 204800);
        for (String dir : new String[] {Constants.MUSIC_DIR, Constants.ALBUM_DIR, Constants.CRASH_LOG_DIR,
                Constants.LYRIC_DIR, Constants.AVATAR_DIR, Constants.MUSIC_IDS_DIR}) {
            // mkdirs on a folder that already exists just returns false, so a repeated start does
            // no harm.
            new File(dir).mkdirs();
        }
    }

    /**
     * Wi-Fi on; off leaves the mobile network connected and active, or no network at all.
     */
    public void setWifi(boolean _on) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The detailed and plain states always agree, and the Wi-Fi entry is marked available
        // either way; only its connection changes.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(_on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, _on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        if (_on) {
            shadowOf(cm).setActiveNetworkInfo(wifi);
        } else {
            // With Wi-Fi off, the active network becomes whatever the shadow holds for
            // TYPE_MOBILE: connected under Robolectric's default, or the disconnected entry that
            // setNoNetwork left.
            shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        }
    }

    /**
     * setWifi(false) runs first, so Wi-Fi is disconnected too; the active network is then a
     * disconnected mobile entry, not null.
     */
    public void setNoNetwork() {
        setWifi(false);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
    }
}
