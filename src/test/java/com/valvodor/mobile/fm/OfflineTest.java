package com.valvodor.mobile.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

/** J30: playing the cached liked songs without a network. */
public class OfflineTest extends PhoneTest {

    /** Cached songs play from the copies FileUtil.decodeMusic makes in the music folder. */
    private static boolean fromTheDevice(DataSource _source) {
        return _source != null && Arrays.asList("tmp0", "tmp1", "tmp2", "tmp3").stream()
                .anyMatch(f -> _source.equals(DataSource.toDataSource(Constants.MUSIC_DIR + f)));
    }

    @Test
    public void withoutNetwork_cachedLikedSongsPlayFromTheDevice() {
        FmPlayerActivity player = loginAndSkip();
        waitFor("the liked songs cached", () -> FmApp.db.getSongCountByStatus(1) == 2);
        phone.settle();

        phone.app().setNoNetwork();
        FmApp.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.turn();
        assertTrue(FmRadio.isOffline);
        assertEquals(Constants.CHANNEL_HEART, FmRadio.getCurChannel().getId());

        shadowOf(FmApp.getInstance().getPlayerEngine().getPlayer()).invokeCompletionListener();
        FmPlayerActivity screen = player;
        waitFor("a cached song from the device", () -> FmApp.getInstance().getPlayerEngine().isPlaying()
                && fromTheDevice(shadowOf(FmApp.getInstance().getPlayerEngine().getPlayer()).getDataSource())
                && Arrays.asList("红豆", "稻香").contains(text(screen, R.id.textTitle))
                && text(screen, R.id.textChannel).equals("红心 频道"));
        String played = FmApp.getCurMusic().id;
        int listened = FmApp.getCurMusic().listenCount;

        shadowOf(FmApp.getInstance().getPlayerEngine().getPlayer()).invokeCompletionListener();
        waitFor("the listen kept", () -> FmApp.db.getSongById(played).listenCount == listened + 1);

        phone.app().setWifi(true);
        FmApp.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.turn();
        assertFalse(FmRadio.isOffline);
    }
}
