/*
 * Runs the app end to end under Robolectric. It starts the replacement radio server, launches
 * LaunchActivity and waits through the screens that follow, skipping the help screen when it
 * appears. Once a song shows, it prints the player's channel, title and artist. main runs this
 * test through JUnit and turns its result into the process exit status.
 */
package com.valvodor.mobile.fm.start;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.HelpActivity;
import com.valvodor.mobile.fm.activity.LaunchActivity;
import com.valvodor.mobile.fm.activity.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: brings up the radio server replacement and runs the app from LaunchActivity as a
 * phone would (mvn -q test-compile exec:java), then prints the player screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void run() throws Exception {
        Phone.server();
        Phone phone = new Phone();
        phone.start(LaunchActivity.class);
        System.out.println("启动: LaunchActivity");
        // Every until result is asserted, so the test stops at the first screen that never comes,
        // with that message.
        assertTrue("no screen after the launch", phone.until(() -> !(phone.top() instanceof LaunchActivity)));
        if (phone.top() instanceof HelpActivity) {
            System.out.println("首次运行: 使用帮助, 点[跳过]");
            phone.top().findViewById(R.id.help_skip_btn).performClick();
        }
        assertTrue("the player did not open", phone.until(() -> phone.top() instanceof FmPlayerActivity));
        FmPlayerActivity player = (FmPlayerActivity) phone.top();
        TextView title = player.findViewById(R.id.textTitle);
        // A non-empty title is taken as the sign that a song has started.
        assertTrue("no song plays", phone.until(() -> title.getText().length() > 0));
        System.out.println("播放器: " + ((TextView) player.findViewById(R.id.textChannel)).getText()
                + " | " + title.getText() + " -- " + ((TextView) player.findViewById(R.id.textArtist)).getText());
    }

    public static void main(String[] args) throws Exception {
        // This is set before runClasses so that Robolectric reads it when the runner starts and
        // instruments the Android jars itself instead of using preinstrumented ones.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(PhoneStart.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
