/*
 * Covers launching the app and the first-run guide. Methods run in name order because the crash
 * files are looked for only once per process, so the test that plants one must come first. Each
 * later test launches from the launcher icon and waits for the screen that launch leads to: the
 * guide on a fresh data folder, the player afterwards, or the player at once when it is already
 * open. The guide test swipes through all pages with the shared drag helper and checks the page
 * dots as it goes.
 */
package com.valvodor.mobile.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.HelpActivity;
import com.valvodor.mobile.fm.activity.LaunchActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.component.ui.ScrollViewGroup;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.util.Constants;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** J1 launch and J2 the first-run guide. The crash files are looked for once a process: first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest extends PhoneTest {

    @Test
    public void a_firstStart_copiesDatabase_showsGuide_sendsCrashFiles() throws Exception {
        // The expected report takes the version name from the start of the file name. It reads the
        // phone model from the file's second line and the stack trace from the lines after it.
        File crash = new File(Constants.CRASH_LOG_DIR, "0.9.0-1-2013_4_15-42.stacktrace");
        Files.write(crash.toPath(), "4.0.4\nMI 2\njava.lang.RuntimeException: boom\n".getBytes(StandardCharsets.UTF_8));

        phone.start(LaunchActivity.class);
        waitFor("the guide", () -> phone.top() instanceof HelpActivity);

        // The first start copies the bundled database into place, so the default channel is found
        // in it.
        assertTrue(FmApp.getContext().getDatabasePath(Constants.DB_NAME).exists());
        assertEquals("华语", FmApp.db.getChannel(Constants.DEFAULT_CHANNEL).getName());
        waitFor("the crash report", () -> !server.crashes.isEmpty());
        Map<String, String> report = server.crashes.get(0);
        assertEquals("0.9.0", report.get("version_name"));
        assertEquals("MI 2", report.get("phone_model"));
        assertEquals("java.lang.RuntimeException: boom", report.get("stacktrace").trim());
        // The file is deleted only after its report is sent, so a later start does not send it
        // again.
        waitFor("the crash file deleted", () -> !crash.exists());
    }

    @Test
    public void b_laterStart_showsPlayer() {
        // Each test starts with its own data folder, so the first launch shows the guide again.
        // Finishing it leaves the first run behind, and the second launch goes straight to the
        // player.
        phone.start(LaunchActivity.class);
        waitFor("the guide", () -> phone.top() instanceof HelpActivity);
        phone.top().finish();

        phone.start(LaunchActivity.class);
        waitFor("the player", () -> phone.top() instanceof FmPlayerActivity);
    }

    @Test
    public void c_startWhilePlaying_showsPlayerAtOnce() {
        openPlayer();
        Activity launch = phone.start(LaunchActivity.class);
        // Launch hands off to the player instead of showing its own screen, and finishes itself.
        Intent next = shadowOf(FmApp.getInstance()).getNextStartedActivity();
        assertEquals(FmPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void d_guide_sevenPagesSwipe_dotsFollow_completeOpensPlayer() {
        phone.start(LaunchActivity.class);
        waitFor("the guide", () -> phone.top() instanceof HelpActivity);
        HelpActivity help = (HelpActivity) phone.top();
        ScrollViewGroup pages = help.findViewById(R.id.help_scrollViewGroup);
        LinearLayout dots = help.findViewById(R.id.help_pageControl);
        assertEquals(7, pages.getChildCount());
        // The first-run flag is already cleared while the guide is still on screen.
        assertFalse(Preference.isFirstRun());

        // Each drag from (250, 200) moves 200 px left and advances one page. Six drags take page 0
        // to page 6, and at each step the new page's dot is focused while the previous dot goes
        // back to plain.
        for (int page = 1; page < 7; page++) {
            drag(pages, 250, 200, -200, 0);
            assertEquals(R.drawable.page_indicator_focused, imageRes((ImageView) dots.getChildAt(page)));
            assertEquals(R.drawable.page_indicator, imageRes((ImageView) dots.getChildAt(page - 1)));
        }
        assertTrue(pages.isCurrentScreenEnd());
        // On the last page the skip button turns into a complete button.
        assertEquals(R.drawable.btn_complete, imageRes((ImageButton) help.findViewById(R.id.help_skip_btn)));

        // Swiping past the last page leaves the guide for the player.
        drag(pages, 250, 200, -200, 0);
        waitFor("the player", () -> phone.top() instanceof FmPlayerActivity);
    }
}
