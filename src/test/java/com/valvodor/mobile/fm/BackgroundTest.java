/*
 * Checks the background work a logged-in user's next session does. Logging in brings the user's
 * two liked songs into the local database. Exiting and launching again, then skipping, caches each
 * liked song's audio, cover and lyric file on the device. Because the server reports a higher
 * mobile version, the same session also raises an update notification. The version is raised
 * before anything runs and restored in the finally block, so a failing assertion cannot leave it
 * changed.
 */
package com.valvodor.mobile.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.LaunchActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.util.Constants;

import org.junit.Test;

import java.io.File;

/** J29: the background work for a logged-in user. */
public class BackgroundTest extends PhoneTest {

    @Test
    public void afterLogin_likedSongsAreSyncedAndCached_newVersionNotified() {
        // Higher than the default restored below, so the new session's version check finds a newer
        // app.
        server.mobileVersion = "1.1.0";
        try {
            FmPlayerActivity player = openPlayer();
            login(player, "demo@radio.example", "demo123");
            phone.settle();
            // The login alone puts both liked songs in the local database, before any file is
            // cached.
            assertEquals(2, FmApp.db.findUserSongs(10, true).size());

            // leave and start again: a new session of the player does the background work
            shadowOf(player).clickMenuItem(R.id.menu_exit);
            // Lets the exit take effect before the launcher starts the app again, so the start
            // below is a new session.
            phone.turn();
            phone.start(LaunchActivity.class);
            waitFor("the player", () -> phone.top() instanceof FmPlayerActivity);
            phone.settle();
            // Moving on to a next song is what starts the caching of the liked songs for offline
            // play.
            phone.top().findViewById(R.id.buttonSkip).performClick();

            // Status 1 is what the wait counts as cached; both liked songs have to reach it before
            // the files are checked.
            waitFor("the liked songs cached", () -> FmApp.db.getSongCountByStatus(1) == 2);
            for (String id : new String[] {"1002", "1004"}) {
                Song s = FmApp.db.getSongById(id);
                assertTrue(new File(Constants.MUSIC_DIR, s.getHashName()).exists());
                // The cover is stored under the hash code of its picture URL, and the audio under
                // the song's hash name.
                assertTrue(new File(Constants.ALBUM_DIR, String.valueOf(s.pictureUrl.hashCode())).exists());
                // Shows the audio came from the server's audio path for that song id, not from
                // some other source.
                assertTrue(server.audioFetches.contains("/audio/" + id + ".mp3"));
            }
            assertTrue(new File(Constants.LYRIC_DIR, "9002").exists());

            NotificationManager nm = (NotificationManager) FmApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is looked up by the ticker's string resource id, so the wait ends
            // only once that particular notice exists.
            waitFor("the update notice", () -> shadowOf(nm).getNotification(R.string.new_version_ticker_text) != null);
            Notification n = shadowOf(nm).getNotification(R.string.new_version_ticker_text);
            assertEquals(FmApp.getContext().getString(R.string.new_version_ticker_text), n.tickerText.toString());
        } finally {
            server.mobileVersion = "1.0.0";
        }
    }
}
