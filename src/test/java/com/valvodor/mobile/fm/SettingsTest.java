/*
 * Drives SettingActivity and the screens it opens through a Phone, and checks each effect where it
 * lands: stored Preference values, label texts, toasts and dialogs, cached files and database
 * counts, the alarms ShadowAlarmManager records, and what the local RadioServer received. Settings
 * are always reached from a running player through its menu. Background work is awaited with
 * waitFor polling instead of being assumed finished. Alarms are found by the receiver class their
 * PendingIntent targets, so the tests do not depend on the order in which alarms were set.
 */
package com.valvodor.mobile.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.AboutActivity;
import com.valvodor.mobile.fm.activity.FeedbackActivity;
import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.LaunchActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.SettingActivity;
import com.valvodor.mobile.fm.activity.ShutdownActivity;
import com.valvodor.mobile.fm.activity.receiver.AutoExitReceiver;
import com.valvodor.mobile.fm.activity.receiver.AutoStartReceiver;
import com.valvodor.mobile.fm.component.ui.dateSlider.TimeSlider;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** J22 settings and offline mode, J23 the timers, J24 about, J25 feedback. */
public class SettingsTest extends PhoneTest {

    /**
     * Opening settings goes through the player's menu, as a user would, and waits until Phone has
     * built the new activity on top.
     */
    private SettingActivity openSettings(FmPlayerActivity _player) {
        shadowOf(_player).clickMenuItem(R.id.menu_settings);
        waitFor("the settings", () -> phone.top() instanceof SettingActivity);
        return (SettingActivity) phone.top();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) FmApp.getContext().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose saved intent names _receiver explicitly. It gives
     * null when none matches, and an alarm with an implicit intent is skipped.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> _receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(_receiver.getName())) {
                return a;
            }
        }
        return null;
    }

    /** The phone's clock runs a little apart from the test's, hence the hour either side. */
    private void assertWithinTheNextDay(ShadowAlarmManager.ScheduledAlarm _alarm) {
        long now = System.currentTimeMillis(), hour = 3600 * 1000L;
        // The window is one hour before now up to 25 hours ahead: a daily time of day lies at most
        // 24 hours ahead, plus the clock slack.
        assertTrue(_alarm.getTriggerAtMs() > now - hour && _alarm.getTriggerAtMs() < now + 25 * hour);
    }

    @Test
    public void switchesAreStored_offlineModeNeedsLogin() {
        SettingActivity settings = openSettings(openPlayer());
        settings.findViewById(R.id.setting_play_no_wifi_cb).performClick();
        assertTrue(Preference.getUseMobileNetwork());
        settings.findViewById(R.id.setting_shake_cb).performClick();
        assertTrue(Preference.getShakeEnable());
        // the quality box: the one in the row after the shake box
        View shakeRow = (View) settings.findViewById(R.id.setting_shake_cb).getParent();
        ViewGroup rows = (ViewGroup) shakeRow.getParent();
        // getChildAt(1) takes the second view of the following row, so this lookup breaks if the
        // layout reorders the rows or the views inside them.
        CheckBox quality = (CheckBox) ((ViewGroup) rows.getChildAt(rows.indexOfChild(shakeRow) + 1)).getChildAt(1);
        // The quality box starts ticked, so the default is on. One click clears both the box and
        // the stored preference.
        assertTrue(quality.isChecked());
        quality.performClick();
        assertFalse(quality.isChecked());
        assertFalse(Preference.isAudioQuality());

        CheckBox offline = settings.findViewById(R.id.setting_offline_cb);
        offline.performClick();
        // Without a login the click is refused: a toast explains why, and both the box and the
        // stored mode stay off.
        assertEquals("登录后才能启用离线模式哦:)", ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isChecked());
        assertFalse(Preference.isOfflineMode());
    }

    @Test
    public void offlineMode_followsTheCache_offAsksAndDeletes_onAsksTheLimit() {
        FmPlayerActivity player = loginAndSkip();
        SettingActivity settings = openSettings(player);
        TextView label = settings.findViewById(R.id.setting_offline_btn);
        // The label reads cached count over limit, and it is polled because it may be filled after
        // the activity shows. Two cached songs out of 50 are expected after loginAndSkip.
        waitFor("the cached count", () -> label.getText().toString().equals("离线模式(2/50)"));
        // The cached songs are read before the mode is turned off, so each of their files under
        // MUSIC_DIR can be checked afterwards.
        List<Song> cached = FmApp.db.findOfflineMusics(10);

        CheckBox offline = settings.findViewById(R.id.setting_offline_cb);
        offline.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("取消离线模式将删除本地缓存的歌曲，您确定要这样做吗？", ((TextView) ask.findViewById(R.id.custom_dialog_msg_tv)).getText().toString());
        // Confirming turns the mode off, resets the label, leaves no song with status 1 in the
        // database, and deletes each file read above.
        ask.findViewById(R.id.custom_dialog_ok_btn).performClick();
        assertFalse(Preference.isOfflineMode());
        assertEquals("离线模式(点击设置)", label.getText().toString());
        assertEquals(0, FmApp.db.getSongCountByStatus(1));
        for (Song s : cached) {
            assertFalse(new File(Constants.MUSIC_DIR, s.getHashName()).exists());
        }

        // 300 songs do not fit on the 1 GB card: the box is unticked again
        offline.performClick();
        // Index 3 is the 300-song choice, as the toast shows. Refusing it also unticks the box and
        // leaves the mode off.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("您的SD卡不够大，缓存不了300首歌曲 :)", ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isChecked());
        assertFalse(Preference.isOfflineMode());

        offline.performClick();
        // Index 1 is the 100-song limit. The count in the label starts at 0 because the cache was
        // emptied above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(Preference.isOfflineMode());
        assertEquals(100, Preference.getMaxCacheSongs());
        assertEquals("离线模式(0/100)", label.getText().toString());
        assertEquals("设置成功 :) 系统最多可缓存100首歌曲", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoStart_setsAnAlarmThatOpensTheApp() {
        SettingActivity settings = openSettings(openPlayer());
        // Ticking auto start opens a TimeSlider instead of switching at once. OK accepts its
        // preset time, which the label then shows as 07:30.
        settings.findViewById(R.id.setting_autoStart_cb).performClick();
        Dialog slider = ShadowDialog.getLatestDialog();
        assertTrue(slider instanceof TimeSlider);
        slider.findViewById(R.id.dateSliderOkButton).performClick();

        assertTrue(Preference.isAutoStart());
        assertTrue(((CheckBox) settings.findViewById(R.id.setting_autoStart_cb)).isChecked());
        assertEquals("定时启动(07:30)", text(settings, R.id.setting_autoStart_btn));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(AutoStartReceiver.class);
        // The alarm fires at exactly the stored time, so the preference holds an absolute moment,
        // not only a time of day.
        assertEquals(Preference.getAutoStartTime(), alarm.getTriggerAtMs());
        assertWithinTheNextDay(alarm);

        // picked long after the stored time, or re-enabled days later: still within the next day
        long day = 24 * 3600 * 1000L;
        // A stored moment 40 days in the past must be moved forward into the next day when picked
        // again through the button, not scheduled in the past.
        Preference.setAutoStartTime(alarm.getTriggerAtMs() - 40 * day);
        settings.findViewById(R.id.setting_autoStart_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderOkButton).performClick();
        assertWithinTheNextDay(alarmFor(AutoStartReceiver.class));
        // Unticking and then ticking again with a stored moment 3 days old checks that the
        // checkbox path also moves the alarm forward.
        settings.findViewById(R.id.setting_autoStart_cb).performClick();
        Preference.setAutoStartTime(alarm.getTriggerAtMs() - 3 * day);
        settings.findViewById(R.id.setting_autoStart_cb).performClick();
        alarm = alarmFor(AutoStartReceiver.class);
        assertWithinTheNextDay(alarm);

        // Firing the alarm sends AutoStartReceiver's broadcast. The next turn then builds the
        // activity it starts, since Phone builds only activities of this app.
        alarms().fireAlarm(alarm);
        phone.turn();
        assertTrue(phone.activities.stream().anyMatch(c -> c.get() instanceof LaunchActivity));
    }

    @Test
    public void autoExit_countsDown_andItsAlarmExits() {
        FmPlayerActivity player = openPlayer();
        SettingActivity settings = openSettings(player);
        settings.findViewById(R.id.setting_autoExit_btn).performClick();
        // Index 1 of the auto-exit list is the 15-minute choice, as the toast confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("美乐电台 将在15分钟后关闭:)", ShadowToast.getTextOfLatestToast());
        phone.turn();
        // After one turn the countdown reads 00:14:xx or 00:15:xx, which allows for a second
        // passing between setting and reading.
        assertTrue(text(settings, R.id.setting_autoExit_btn).matches("定时关闭\\(00:1[45]:\\d\\d\\)"));

        // An interval of 0 means a one-shot alarm, not a repeating one.
        assertEquals("the exit alarm fires once", 0, alarmFor(AutoExitReceiver.class).getIntervalMs());
        alarms().fireAlarm(alarmFor(AutoExitReceiver.class));
        waitFor("the player off", () -> !FmApp.getInstance().getPlayerEngine().isOpen());
        // Exiting goes through ShutdownActivity, which is already finishing, and the player
        // service must have stopped itself rather than been stopped from outside.
        assertTrue(phone.activities.stream().anyMatch(c -> c.get() instanceof ShutdownActivity && c.get().isFinishing()));
        assertTrue(shadowOf(phone.playerService()).isStoppedBySelf());
    }

    @Test
    public void about_showsTheVersion_checksForUpdates() {
        SettingActivity settings = openSettings(openPlayer());
        settings.about(null);
        waitFor("about", () -> phone.top() instanceof AboutActivity);
        Activity about = phone.top();
        assertEquals("当前版本:1.0.0", text(about, R.id.about_version_tv));

        about.findViewById(R.id.about_update_btn).performClick();
        // The server reports no newer version by default. Raising its mobileVersion above 1.0.0
        // makes the same button show the update dialog instead of the toast.
        waitFor("the latest version", () -> FmApp.getContext().getString(R.string.current_is_latest_version).equals(ShadowToast.getTextOfLatestToast()));

        server.mobileVersion = "1.1.0";
        about.findViewById(R.id.about_update_btn).performClick();
        // The null and isShowing checks let the condition be polled safely while no dialog exists
        // yet.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.textView1) != null
                && "版本更新".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText().toString()));
    }

    @Test
    public void feedback_isSent_emptyOrOfflineSaysWhy() {
        SettingActivity settings = openSettings(openPlayer());
        settings.feedback(null);
        waitFor("feedback", () -> phone.top() instanceof FeedbackActivity);
        Activity feedback = phone.top();
        // Sending with empty content is refused with a toast before any request is made.
        feedback.findViewById(R.id.feedback_btn).performClick();
        assertEquals("亲, 您什么都还没写呀:(", ShadowToast.getTextOfLatestToast());

        ((TextView) feedback.findViewById(R.id.feedback_content_et)).setText("歌很好听");
        ((TextView) feedback.findViewById(R.id.feedback_from_et)).setText("me@radio.example");
        feedback.findViewById(R.id.feedback_btn).performClick();
        waitFor("sent", () -> feedback.isFinishing());
        assertEquals("提交成功，感谢您的反馈 :)", ShadowToast.getTextOfLatestToast());
        // The server records what it received. The text must come first, followed by a version
        // tag, with the contact given at the end.
        assertTrue(server.feedbacks.get(0).startsWith("歌很好听 - [android_v:"));
        assertTrue(server.feedbacks.get(0).endsWith("联系方式 :me@radio.example"));

        // With no network the refusal comes from settings itself, so the toast is checked at once
        // without waiting for a new activity.
        phone.app().setNoNetwork();
        settings.feedback(null);
        assertEquals(FmApp.getContext().getString(R.string.network_require), ShadowToast.getTextOfLatestToast());
    }
}
