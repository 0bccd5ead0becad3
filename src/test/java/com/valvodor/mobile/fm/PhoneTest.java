/*
 * Base class for the tests that drive the app as a user would, with Robolectric and a radio server
 * replacement. Each test instance gets its own Phone, and before each test a fresh server. Helpers
 * built on phone.until wait for screens and states, open the player, log in and synthesise
 * touches. After each test the phone rests and the database is closed. The database object is
 * static on FmApp and outlives the test's data folder.
 */
package com.valvodor.mobile.fm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.HelpActivity;
import com.valvodor.mobile.fm.activity.LaunchActivity;
import com.valvodor.mobile.fm.activity.LoginNewActivity;
import com.valvodor.mobile.fm.activity.ProfileActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.start.Phone;

import fmstub.RadioServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test starts the app on the phone the way its user does, against the radio server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    /**
     * A new Phone per test instance, since JUnit creates an instance for every test method.
     */
    protected final Phone phone = new Phone();
    protected RadioServer server;

    @Before
    public void startServer() throws Exception {
        // Created before each test, so server-side state such as likes and reports starts over.
        server = Phone.freshServer();
    }

    @After
    public void closeDatabase() {
        // The phone rests before the database is closed, so nothing still running writes to a
        // closed database.
        phone.rest();
        // each test has its own data folder, while the app's database object lives on in the JVM
        FmApp.db.close();
    }

    protected void waitFor(String _what, java.util.function.BooleanSupplier _done) {
        // phone.until gives false if the condition never holds, and the assertion message then
        // names the awaited state.
        assertTrue(_what, phone.until(_done));
    }

    /** Launcher icon; the first-run guide is skipped; returns once a song plays. */
    protected FmPlayerActivity openPlayer() {
        phone.start(LaunchActivity.class);
        // The first wait lets launch hand over to the guide or the player. The guide, shown only
        // on a first run, is then skipped.
        waitFor("a screen after the launch", () -> !(phone.top() instanceof LaunchActivity));
        if (phone.top() instanceof HelpActivity) {
            phone.top().findViewById(R.id.help_skip_btn).performClick();
        }
        waitFor("the player", () -> phone.top() instanceof FmPlayerActivity);
        FmPlayerActivity player = (FmPlayerActivity) phone.top();
        // A title that is not empty and an enabled skip button together mean a song has loaded and
        // can be acted on.
        waitFor("a song", () -> text(player, R.id.textTitle).length() > 0 && player.findViewById(R.id.buttonSkip).isEnabled());
        // the request that fetched the song is over before the test acts
        phone.settle();
        return player;
    }

    /** Logs in through the app's login screen, opened from the player's avatar button. */
    protected void login(FmPlayerActivity _player, String _email, String _password) {
        _player.findViewById(R.id.btnProfile).performClick();
        waitFor("the login screen", () -> phone.top() instanceof LoginNewActivity);
        loginOnScreen(_email, _password);
    }

    /** Types into the login screen on top and logs in; the profile opens. */
    protected void loginOnScreen(String _email, String _password) {
        Activity login = phone.top();
        ((TextView) login.findViewById(R.id.login_email)).setText(_email);
        ((TextView) login.findViewById(R.id.login_pwd)).setText(_password);
        login.findViewById(R.id.login_btn).performClick();
        // Reaching the profile is the sign that the login succeeded. A failed login times out
        // here.
        waitFor("the profile", () -> phone.top() instanceof ProfileActivity);
    }

    /**
     * The demo user logs in, goes back to the player and skips: the next song starts the caching
     * of the liked songs for offline play.
     */
    protected FmPlayerActivity loginAndSkip() {
        login(openPlayer(), "demo@radio.example", "demo123");
        // Brings the player back in front after the profile, ready for the skip that starts
        // caching.
        FmPlayerActivity player = phone.start(FmPlayerActivity.class);
        phone.settle();
        player.findViewById(R.id.buttonSkip).performClick();
        return player;
    }

    protected static String text(Activity _a, int _id) {
        return ((TextView) _a.findViewById(_id)).getText().toString();
    }

    protected static int imageRes(android.widget.ImageView _v) {
        // Reads which drawable resource the view's image was created from, so icon state can be
        // compared by resource id.
        return shadowOf(_v.getDrawable()).getCreatedFromResId();
    }

    /** A finger put down at (x, y), moved by (dx, dy) in steps, and lifted. */
    protected static void drag(View _v, float _x, float _y, float _dx, float _dy) {
        // All events share the down time t. Four moves 10 ms apart each add a quarter of the
        // distance, and the finger lifts at t + 50. For example, dx = -200 moves to x - 50, x -
        // 100, x - 150 and x - 200. With dx and dy both 0 the gesture is a tap.
        long t = SystemClock.uptimeMillis();
        _v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, _x, _y, 0));
        for (int i = 1; i <= 4; i++) {
            _v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, _x + _dx * i / 4, _y + _dy * i / 4, 0));
        }
        _v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, _x + _dx, _y + _dy, 0));
    }
}
