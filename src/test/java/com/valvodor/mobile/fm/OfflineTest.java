/*
 * Checks that cached liked songs play without a network. The demo user logs in and skips so both
 * liked songs get cached. Cutting the network and broadcasting the connectivity change switches
 * the radio to offline mode on the heart channel. From there, completions play songs from the
 * device and count listens locally. An unlike made while offline is kept as a local edit and
 * uploaded by the next session's song sync after the network returns.
 */
package com.valvodor.mobile.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.LaunchActivity;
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
        // Null means the player has no source yet. Otherwise the source must be one of the four
        // temporary copies in the music folder.
        return _source != null && Arrays.asList("tmp0", "tmp1", "tmp2", "tmp3").stream()
                .anyMatch(f -> _source.equals(DataSource.toDataSource(Constants.MUSIC_DIR + f)));
    }

    @Test
    public void withoutNetwork_cachedLikedSongsPlayFromTheDevice() {
        FmPlayerActivity player = loginAndSkip();
        waitFor("the liked songs cached", () -> FmApp.db.getSongCountByStatus(1) == 2);
        phone.settle();

        // The network state alone is not enough; the broadcast is what makes the app notice the
        // change.
        phone.app().setNoNetwork();
        FmApp.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.turn();
        assertTrue(FmRadio.isOffline);
        // Going offline moves playback to the heart channel, the only one with cached songs.
        assertEquals(Constants.CHANNEL_HEART, FmRadio.getCurChannel().getId());

        // Simulates the song ending. The next song must play from a device copy, be one of the two
        // liked titles and show the heart channel.
        shadowOf(FmApp.getInstance().getPlayerEngine().getPlayer()).invokeCompletionListener();
        FmPlayerActivity screen = player;
        waitFor("a cached song from the device", () -> FmApp.getInstance().getPlayerEngine().isPlaying()
                && fromTheDevice(shadowOf(FmApp.getInstance().getPlayerEngine().getPlayer()).getDataSource())
                && Arrays.asList("红豆", "稻香").contains(text(screen, R.id.textTitle))
                && text(screen, R.id.textChannel).equals("红心 频道"));
        // Taken before the next completion, whose listen is then recorded locally as this count
        // plus one.
        String played = FmApp.getCurMusic().id;
        int listened = FmApp.getCurMusic().listenCount;

        shadowOf(FmApp.getInstance().getPlayerEngine().getPlayer()).invokeCompletionListener();
        waitFor("the listen kept", () -> FmApp.db.getSongById(played).listenCount == listened + 1);

        // an unlike made offline is kept on the device
        phone.settle();
        String unliked = FmApp.getCurMusic().id;
        // The current song is a liked one, so this click unlikes it. Offline, the unlike is stored
        // as a local song row marked -1.
        player.findViewById(R.id.player_btn_like).performClick();
        waitFor("the offline edit", () -> FmApp.db.findLocalSongs((byte) -1).stream().anyMatch(s -> s.id.equals(unliked)));

        // Connectivity returns through the same broadcast, which clears offline mode.
        phone.app().setWifi(true);
        FmApp.getContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.turn();
        assertFalse(FmRadio.isOffline);

        // J29: the next session's song sync uploads it
        shadowOf(player).clickMenuItem(R.id.menu_exit);
        phone.turn();
        phone.start(LaunchActivity.class);
        waitFor("the player", () -> phone.top() instanceof FmPlayerActivity && phone.top() != screen);
        phone.settle();
        phone.top().findViewById(R.id.buttonSkip).performClick();
        // The server's liked list loses the song first, and then the local row for it is removed.
        waitFor("the unlike uploaded", () -> !server.user("demo@radio.example").liked.contains(unliked));
        waitFor("the song left the device", () -> FmApp.db.getSongById(unliked) == null);
    }
}
