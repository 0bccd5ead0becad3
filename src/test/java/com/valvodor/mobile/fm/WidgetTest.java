/*
 * Creates the small and large home-screen widgets through ShadowAppWidgetManager and checks that
 * both views follow the same player state: title, progress, like and play icons, the skip buttons,
 * and the cover shown once the player exits. Clicks on either widget must reach the player. The
 * main looper is advanced by hand so the progress bars can be read at known moments of the song.
 */
package com.valvodor.mobile.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.widget.FmWidgetProvider;
import com.valvodor.mobile.fm.widget.FmWidgetProviderLarge;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

/** J28: the home-screen widgets. */
public class WidgetTest extends PhoneTest {

    private static String text(View _w, int _id) {
        return ((TextView) _w.findViewById(_id)).getText().toString();
    }

    private static ProgressBar progress(View _w) {
        return _w.findViewById(R.id.widget_progress_bar);
    }

    @Test
    public void widgetsShowTheSong_andTheirButtonsReachThePlayer() {
        FmPlayerActivity player = openPlayer();
        login(player, "demo@radio.example", "demo123");
        phone.settle();
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(FmApp.getContext()));
        // Each createWidget call runs the provider's update for the given layout. getViewFor then
        // returns the inflated view that later updates are applied to.
        View small = home.getViewFor(home.createWidget(FmWidgetProvider.class, R.layout.widget));
        View large = home.getViewFor(home.createWidget(FmWidgetProviderLarge.class, R.layout.widget_large));
        for (View w : new View[] {small, large}) {
            assertEquals("晴天 -- 周杰伦", text(w, R.id.widget_music_title));
            assertEquals(View.VISIBLE, w.findViewById(R.id.widget_content).getVisibility());
            // While a song plays, the content is shown and the cover is hidden.
            assertEquals(View.GONE, w.findViewById(R.id.widget_cover).getVisibility());
            // no trash can on a public channel
            assertEquals(View.GONE, w.findViewById(R.id.widget_hate).getVisibility());
            assertEquals(View.VISIBLE, w.findViewById(R.id.widget_hate_gone).getVisibility());
        }

        // ten seconds into the song both bars stand at about 10 of 180
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (View w : new View[] {small, large}) {
            assertEquals(180, progress(w).getMax());
            // One second of tolerance allows for the moment at which the bar was last updated.
            assertTrue(Math.abs(progress(w).getProgress() - 10) <= 1);
        }

        small.findViewById(R.id.widget_love).performClick();
        waitFor("liked", () -> FmApp.getCurMusic().isLike()
                && imageRes((ImageView) small.findViewById(R.id.widget_love)) == R.drawable.widget_love_on);

        large.findViewById(R.id.widget_play).performClick();
        waitFor("paused", () -> imageRes((ImageView) small.findViewById(R.id.widget_play)) == R.drawable.widget_play
                && imageRes((ImageView) large.findViewById(R.id.widget_play)) == R.drawable.widget_play);
        // Once paused, five more seconds on the looper must leave both bars where they stood.
        int paused = progress(small).getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(paused, progress(small).getProgress());
        assertEquals(paused, progress(large).getProgress());
        small.findViewById(R.id.widget_play).performClick();
        waitFor("playing", () -> imageRes((ImageView) large.findViewById(R.id.widget_play)) == R.drawable.widget_pause);

        // the server holds its answers while the test holds it, so the skip state stays on the widget
        synchronized (server) {
            // The skip click queues a service intent. It is delivered here by hand, because a full
            // turn could also let the next song arrive.
            small.findViewById(R.id.widget_skip).performClick();
            phone.deliver(shadowOf(FmApp.getInstance()).getNextStartedService());
            // Idling applies the widget update for the skip, so the time shows as --:-- and the
            // skip button is swapped for its hidden twin.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("--:--", text(small, R.id.widget_time));
            assertEquals(View.GONE, small.findViewById(R.id.widget_skip).getVisibility());
            assertEquals(View.VISIBLE, large.findViewById(R.id.widget_skip_gone).getVisibility());
        }
        // Once the lock is released the server answers, and the next song's title reaches the
        // large widget.
        waitFor("the next song", () -> text(large, R.id.widget_music_title).equals("红豆 -- 王菲"));
        assertEquals(View.VISIBLE, small.findViewById(R.id.widget_skip).getVisibility());

        // Exiting from the player's menu must bring back the cover on both widgets and hide their
        // content.
        shadowOf(player).clickMenuItem(R.id.menu_exit);
        waitFor("the cover again", () -> small.findViewById(R.id.widget_cover).getVisibility() == View.VISIBLE
                && large.findViewById(R.id.widget_content).getVisibility() == View.GONE);
    }
}
