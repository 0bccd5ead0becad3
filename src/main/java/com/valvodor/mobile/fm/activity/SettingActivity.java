/*
 * Settings screen that reads and writes Preference values for mobile-network playback, offline
 * caching, shake, scheduled start and scheduled exit, and keeps each checkbox and button label in
 * step with them. Scheduled start and exit are AlarmManager broadcasts to AutoStartReceiver and
 * AutoExitReceiver, set by startReceiver and cleared by cancelReceiver. Both build the
 * PendingIntent from the receiver class with request code 0, so each receiver has at most one
 * pending alarm. The exit countdown lives in the counter field, which updateAutoExitBtn starts and
 * which cancelReceiver and myDestroy stop. Enabling offline mode passes a login check and then the
 * cache-limit dialog, and the offline label is rebuilt whenever a cache-update broadcast arrives
 * while the screen is resumed.
 */
package com.valvodor.mobile.fm.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.valvodor.mobile.fm.activity.base.BaseActivity;
import com.valvodor.mobile.fm.activity.receiver.AutoExitReceiver;
import com.valvodor.mobile.fm.activity.receiver.AutoStartReceiver;
import com.valvodor.mobile.fm.activity.service.FmService;
import com.valvodor.mobile.fm.component.ui.CustomOKCancelDialog;
import com.valvodor.mobile.fm.component.ui.dateSlider.DateSlider;
import com.valvodor.mobile.fm.component.ui.dateSlider.TimeSlider;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.media.PlayerEngine;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;

import java.util.Calendar;

/**
 * 设置类.
 */
public final class SettingActivity extends BaseActivity {

  /**
   * Ids passed to showDialog and matched in onCreateDialog; Android builds each managed dialog
   * once and reuses it on later showDialog calls.
   */
  private final int DLG_ID_MAX_CACHE_SONGS = 1024;
  private final int DLG_ID_AUTO_EXIT = 1025;
  private CheckBox play_no_wifi_cb, offline_cb, shake_cb, autoStart_cb;
  private Button offline_btn, autoStart_btn, autoExit_btn;
  /**
   * Null until updateAutoExitBtn finds a future exit time; replaced each time a new exit time is
   * chosen, after startReceiver has cancelled the previous one.
   */
  private CountDownTimer counter;
  /**
   * Built in myInit and registered on every resume, so myResume depends on myInit having run
   * first.
   */
  private IntentFilter intentFilter;

  /**
   * Receives the time picked in the TimeSlider and keeps only its hour and minute. If the time is
   * already past, startAutoStartService moves it to the next day: picking 07:30 at 09:00 first
   * stores today 07:30, which then becomes tomorrow 07:30.
   */
  private DateSlider.OnDateSetListener autoStartListener = new DateSlider.OnDateSetListener() {
    @Override
    public void onDateSet(DateSlider view, Calendar _calendar) {
      tracker.trackPageView("/setting/time_slider_ok");
      // 只比较时间部分，所以精确到天
      Calendar today = Calendar.getInstance();
      // Moves the picked hour and minute onto today's date, so the stored value is always today's
      // or a later day's time.
      _calendar.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
      _calendar.set(Calendar.SECOND, 0);
      _calendar.set(Calendar.MILLISECOND, 0);
      Preference.setAutoStartTime(_calendar.getTimeInMillis());
      Preference.setAutoStart(true);
      startAutoStartService();
      // Clearing this flag lets updateAutoStartBtn show the stored time and lets the checkbox
      // re-enable the schedule without opening the picker.
      Preference.setFirstAutoStart(false);
      // %tR renders the calendar as a 24-hour HH:MM value, such as 07:30.
      Spanned sp =
              Html.fromHtml("定时启动(" + FmUtil.colorfulStr(String.format(String.format("%tR", _calendar)), "green")
                      + ")");
      autoStart_btn.setText(sp);
      autoStart_cb.setChecked(true);
    }
  };

  /**
   * Rebuilds the offline label with fresh counts on every PlayerEngine.EVENT_CACHE_UPDATE
   * broadcast. It passes true, so the label is rebuilt even when offline mode is off.
   */
  private BroadcastReceiver cacheCountReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      updateOfflineBtn(true);
    }
  };

  @Override
  protected void myCreate() {
    tracker.trackPageView("/setting");
    setContentView(R.layout.setting);

    play_no_wifi_cb = (CheckBox) findViewById(R.id.setting_play_no_wifi_cb);
    offline_cb = (CheckBox) findViewById(R.id.setting_offline_cb);
    shake_cb = (CheckBox) findViewById(R.id.setting_shake_cb);
    autoStart_cb = (CheckBox) findViewById(R.id.setting_autoStart_cb);
    offline_btn = (Button) findViewById(R.id.setting_offline_btn);
    autoStart_btn = (Button) findViewById(R.id.setting_autoStart_btn);
    autoExit_btn = (Button) findViewById(R.id.setting_autoExit_btn);
  }

  @Override
  protected void myInit() {
    updateAutoStartBtn(Preference.isFirstAutoStart());
    updateAutoExitBtn();
    updateOfflineBtn(Preference.isOfflineMode());
    intentFilter = new IntentFilter();
    intentFilter.addAction(PlayerEngine.EVENT_CACHE_UPDATE);
  }

  @Override
  protected void myStart() {
    // Re-reads every checkbox from Preference each time the screen starts, so values changed
    // elsewhere show up here.
    play_no_wifi_cb.setChecked(Preference.getUseMobileNetwork());
    offline_cb.setChecked(Preference.isOfflineMode());
    shake_cb.setChecked(Preference.getShakeEnable());
    autoStart_cb.setChecked(Preference.isAutoStart());
  }

  @Override
  protected void myResume() {
    // Paired with the unregister in myPause, so cache updates are received only while the screen
    // is in the foreground.
    registerReceiver(cacheCountReceiver, intentFilter);
  }

  @Override
  protected void myPause() {
    if (cacheCountReceiver != null) {
      unregisterReceiver(cacheCountReceiver);
    }
  }

  @Override
  protected void myDestroy() {
    // The countdown only writes this screen's label, so it ends with the screen.
    if (counter != null) {
      counter.cancel();
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    switch (id) {
      case DLG_ID_MAX_CACHE_SONGS:
        tracker.trackPageView("/setting/set_how_many_songs_to_cache");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("离线歌曲上限");
        DialogInterface.OnCancelListener c_listener = new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialogInterface) {
            offline_cb.setChecked(Preference.isOfflineMode());
          }
        };
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            // which indexes the same max_cache_songs array shown by setItems, and each entry is
            // parsed as a song count.
            final int new_count = Integer.parseInt(getResources().getStringArray(R.array.max_cache_songs)[which]);
            final String check_sd_msg = FmUtil.checkSDCardWhenResetMaxCacheSongs(new_count);
            tracker.trackPageView("/setting/set_how_many_songs_to_cache" + "/" + new_count);
            // A non-empty message means the storage check failed. The checkbox, already toggled by
            // the click, is reset to the stored mode.
            if (!TextUtils.isEmpty(check_sd_msg)) {
              toast(check_sd_msg);
              offline_cb.setChecked(Preference.isOfflineMode());
            } else {
              final int download_already = getDB().getSongCountByStatus(Song.STATUS_CACHED);
              // A cap below the current cache needs confirmation because the surplus is deleted:
              // with 80 songs cached and a new cap of 50, OK deletes 30.
              if (new_count < download_already) {
                CustomOKCancelDialog dialog = new CustomOKCancelDialog(SettingActivity.this, R.style.noTitleDialog) {

                  @Override
                  public void btnOKClicked() {
                    getDB().deleteSongsCached(download_already - new_count);
                    Preference.setMaxCachedMusics(new_count);
                    Preference.setOfflineMode(true);
                    updateOfflineBtn(true);
                    offline_cb.setChecked(true);
                    toast(buildStr(new Object[] {"设置成功 :) 系统最多可缓存", new_count, "首歌曲"}, 25));
                    dismiss();
                  }

                  @Override
                  public void btnCancelClicked() {
                    // Cancel and back both restore the checkbox, because the click that opened
                    // this flow has already flipped it.
                    offline_cb.setChecked(Preference.isOfflineMode());
                    dismiss();
                  }

                  @Override
                  public void onBackPressed() {
                    offline_cb.setChecked(Preference.isOfflineMode());
                    dismiss();
                  }
                };
                dialog.msg = buildStr(new Object[] {"您已经缓存了", download_already, "首歌曲，修改上限后会清除部分缓存，您真的要这样做吗？"}, 50);
                dialog.show();
              } else {
                // The cap covers everything already cached, so it is saved and offline mode turned
                // on with no prompt.
                Preference.setMaxCachedMusics(new_count);
                offline_cb.setChecked(true);
                Preference.setOfflineMode(true);
                updateOfflineBtn(true);
                toast(buildStr(new Object[] {"设置成功 :) 系统最多可缓存", new_count, "首歌曲"}, 25));
              }
            }
          }
        };
        builder.setItems(R.array.max_cache_songs, listener);
        builder.setOnCancelListener(c_listener);
        dialog = builder.create();
        break;
      case DLG_ID_AUTO_EXIT:
        tracker.trackPageView("/setting/set_autoExit_minutes");
        AlertDialog.Builder builder_exit = new AlertDialog.Builder(this);
        builder_exit.setTitle("关闭时间");
        DialogInterface.OnClickListener listener_exit = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int which) {
            // Index 0 of sleep_mode turns the timer off. Any other index maps to a minute count in
            // sleep_mode_value at the same index.
            if (which != 0) {
              String str_val = getResources().getStringArray(R.array.sleep_mode)[which];
              int minute = Integer.parseInt(getResources().getStringArray(R.array.sleep_mode_value)[which]);
              tracker.trackPageView("/setting/set_autoExit_minutes/" + minute);
              Calendar c = Calendar.getInstance();
              // The exit time is now plus the chosen minutes, so 30 gives half an hour from now.
              // It is stored so updateAutoExitBtn can read it and start the countdown.
              c.add(Calendar.MINUTE, minute);
              startReceiver(c.getTimeInMillis(), AutoExitReceiver.class);
              Preference.setFirstAutoExit(false);
              Preference.setAutoExitTime(c.getTimeInMillis());
              updateAutoExitBtn();
              toast(buildStr(new Object[] {"美乐电台 将在", str_val, "后关闭:)"}));
            } else {
              // Also stops the countdown, because cancelReceiver cancels counter for the exit
              // class.
              cancelReceiver(AutoExitReceiver.class);
              autoExit_btn.setText("定时关闭(点击设置)");
              Preference.setFirstAutoExit(true);
            }
          }
        };
        builder_exit.setItems(R.array.sleep_mode, listener_exit);
        dialog = builder_exit.create();
        break;
    }
    return dialog;
  }

  /**
   * Does nothing when passed false. If more songs are cached than the stored cap allows, the cap
   * is raised to the first max_cache_songs entry, in array order, that is not below the count. If
   * no entry qualifies, the cap is unchanged. The cached count is shown in red while
   * FmApp.cachingMusic is true and in green otherwise.
   */
  private void updateOfflineBtn(boolean _offline_mode) {
    if (_offline_mode) {
      int max_download_count = Preference.getMaxCacheSongs();
      int download_already = getDB().getSongCountByStatus(Song.STATUS_CACHED);
      if (max_download_count < download_already) {
        String[] max_arr = getResources().getStringArray(R.array.max_cache_songs);
        for (String max : max_arr) {
          if (download_already <= Integer.parseInt(max)) {
            max_download_count = Integer.parseInt(max);
            Preference.setMaxCachedMusics(max_download_count);
            break;
          }
        }
      }
      String offline_str =
              buildStr(new Object[] {"离线模式(", FmUtil.colorfulStr(download_already, (FmApp.cachingMusic ? "red" : "green")), "/",
              FmUtil.colorfulStr(Integer.valueOf(max_download_count), "green"), ")"}, 25);
      offline_btn.setText(Html.fromHtml(offline_str));
    }
  }

  /**
   * True means no start time has been chosen yet. Otherwise the stored time is shown as HH:MM, and
   * a stored value of 0 or less leaves the label as it is.
   */
  private void updateAutoStartBtn(boolean _first_auto_start) {
    if (_first_auto_start) {
      autoStart_btn.setText("定时启动(点击设置)");
    } else {
      long start_time = Preference.getAutoStartTime();
      if (start_time > 0) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start_time);
        Spanned sp =
                Html.fromHtml("定时启动("
                        + FmUtil.colorfulStr(String.format(String.format("%tR", c), new Object[] {}), "green") + ")");
        autoStart_btn.setText(sp);
      }

    }
  }

  private void updateAutoExitBtn() {
    // 关闭定时器
    long now = System.currentTimeMillis();
    long exit_time = Preference.getAutoExitTime();
    // An unset or already-passed exit time cancels any exit alarm and resets the flag, so a stale
    // time never shows a countdown.
    if (Preference.isFirstAutoExit() || exit_time <= now) {
      cancelReceiver(AutoExitReceiver.class);
      Preference.setFirstAutoExit(true);
      autoExit_btn.setText("定时关闭(点击设置)");
    } else {
      long time = System.currentTimeMillis();
      // 以毫秒为单位，从当前时间到停止的时间
      counter = new CountDownTimer(exit_time - time, 1000) {

        @Override
        public void onTick(long _millis) {
          // 3,725,000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds and shows as
          // 01:02:05.
          long t_seconds = _millis / 1000;
          long hours = t_seconds / 3600;
          long minutes = (t_seconds / 60) % 60;
          long seconds = t_seconds % 60;
          Spanned sp =
                  Html.fromHtml("定时关闭("
                          + FmUtil.colorfulStr(String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds), "green")
                          + ")");
          autoExit_btn.setText(sp);
        }

        @Override
        public void onFinish() {
          autoExit_btn.setText("电台即将关闭");
        }
      };
      counter.start();
    }
  }

  public void audioQualityCbClicked(View _v) {
    // Flips the stored value without reading the checkbox, so box and preference stay matched only
    // because each click flips both.
    Preference.setAudioQuality(!Preference.isAudioQuality());
  }

  public void useMobileNetwork_CbClicked(View _v) {
    tracker.trackPageView("/setting/play_no_wifi");
    boolean play_no_wifi = Preference.getUseMobileNetwork();
    // Fires only when mobile playback was allowed and is now being disallowed while not on Wi-Fi.
    // In that case ACTION_SKIP is sent to FmService before the preference flips.
    if (play_no_wifi && !NetworkUtil.checkWifi()) {
      Intent i = new Intent(FmService.ACTION_SKIP);
      i.setComponent(new ComponentName(SettingActivity.this, FmService.class));
      startService(i);
    }
    Preference.setUseMobileNetwork(!play_no_wifi);
  }

  public void offlineModeCbClicked(View _v) {
    boolean old_val = Preference.isOfflineMode();
    final int download_already = getDB().getSongCountByStatus(Song.STATUS_CACHED);
    // Turning offline mode off deletes every cached song, after confirmation when any exist.
    // Turning it on goes through setOfflineMode, which requires login.
    if (old_val) {
      if (download_already > 0) {
        CustomOKCancelDialog dialog = new CustomOKCancelDialog(this, R.style.noTitleDialog) {

          @Override
          public void btnOKClicked() {
            getDB().deleteSongsCached(download_already);
            Preference.setOfflineMode(false);
            offline_btn.setText("离线模式(点击设置)");
            dismiss();
          }

          @Override
          public void btnCancelClicked() {
            offline_cb.setChecked(Preference.isOfflineMode());
            dismiss();
          }

          @Override
          public void onBackPressed() {
            offline_cb.setChecked(Preference.isOfflineMode());
            dismiss();
          }
        };
        dialog.msg = "取消离线模式将删除本地缓存的歌曲，您确定要这样做吗？";
        dialog.show();
      } else {
        offline_btn.setText("离线模式(点击设置)");
        Preference.setOfflineMode(false);
      }
    } else {
      setOfflineMode(_v);
    }
  }

  public void setOfflineMode(View _v) {
    // Without login the checkbox is reset, because the click has already checked it.
    if (!FmApp.isLogin()) {
      toast("登录后才能启用离线模式哦:)");
      offline_cb.setChecked(Preference.isOfflineMode());
    } else {
      showDialog(DLG_ID_MAX_CACHE_SONGS);
    }
  }

  public void shakeCbClicked(View _v) {
    tracker.trackPageView("/setting/shake");
    Preference.setShakeEnable(!Preference.getShakeEnable());
  }

  public void about(View _v) {
    startActivity(new Intent(this, AboutActivity.class));
  }

  /**
   * Already on: cancel the alarm and turn off. Off with no time ever chosen: uncheck and open the
   * time picker. Off with a stored time: re-schedule that time.
   */
  public void isAutoStartCbClicked(View _v) {
    boolean old_val = Preference.isAutoStart();
    if (old_val) {
      cancelReceiver(AutoStartReceiver.class);
      Preference.setAutoStart(!old_val);
      toast("取消定时启动");
    } else if (Preference.isFirstAutoStart()) {
      autoStart_cb.setChecked(false);
      setAutoStart(_v);
    } else {
      startAutoStartService();
    }
  }

  public void setAutoStart(View _v) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(Preference.getAutoStartTime());
    new TimeSlider(this, autoStartListener, c).show();
  }

  public void setAutoExit(View _v) {
    showDialog(DLG_ID_AUTO_EXIT);
  }

  /**
   * Re-arms the daily start alarm from the stored time and reports how long until it fires.
   */
  private void startAutoStartService() {
    tracker.trackPageView("/setting/autoStart_start");
    Preference.setAutoStart(true);
    Calendar old_cal = Calendar.getInstance();
    old_cal.setTimeInMillis(Preference.getAutoStartTime());
    Calendar new_cal = Calendar.getInstance();
    new_cal.setTimeInMillis(System.currentTimeMillis());

    // 如果当前时间为今天定时时间之后，则之前设置的定时启动时间无效
    while (new_cal.after(old_cal)) {
      old_cal.add(Calendar.DAY_OF_MONTH, 1);
      Preference.setAutoStartTime(old_cal.getTimeInMillis());
    }

    long time = old_cal.getTimeInMillis();
    startReceiver(time, AutoStartReceiver.class);

    // 以秒为单位，从当前时间到启动的时间
    long remaining = (time - new_cal.getTimeInMillis()) / 1000;
    long hours = remaining / 3600;
    // Equal to the total minutes modulo 60.
    long minutes = (remaining / 60) - hours * 60;
    long seconds = remaining % 60;
    toast(hours > 0 ? buildStr(new Object[] {"美乐电台 将在", hours, "小时", minutes, "分钟后启动:)"}, 20)
            : minutes > 0 ? buildStr(new Object[] {"美乐电台 将在", minutes, "分钟后启动:)"}, 20) : buildStr(new Object[] {"美乐电台 将在", seconds,
                    "秒后启动:)"}, 20));
  }

  protected void startReceiver(long _time, Class _c) {
    // 设置一个闹钟
    cancelReceiver(_c);
    Intent intent = new Intent(this, _c);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    alarmManager.set(AlarmManager.RTC_WAKEUP, _time, pendingIntent);
    // The start alarm is made repeating on the same PendingIntent, which replaces the one set above:
    // it fires at _time and then every 86,400,000 ms (24 hours). The exit alarm fires once.
    if (_c.equals(AutoStartReceiver.class)) {
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, _time, Constants.DAY_M_SECONDS, pendingIntent);
    }
  }

  private void cancelReceiver(Class _c) {
    if (_c.equals(AutoExitReceiver.class) && counter != null) {
      counter.cancel();
    }
    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    // The PendingIntent is built with the same context, request code 0 and receiver class as in
    // startReceiver, so it matches the scheduled alarm and cancels it.
    alarmManager.cancel(PendingIntent.getBroadcast(this, 0, new Intent(this, _c), 0));
  }

  public void feedback(View _v) {
    // Feedback needs a connection of any kind, not only Wi-Fi.
    if (!NetworkUtil.checkAllNetwork()) {
      toast(R.string.network_require);
    } else {
      startActivity(new Intent(this, FeedbackActivity.class));
    }
  }

  public void help(View _v) {
    startActivity(new Intent(this, HelpActivity.class));
  }

  public void showBindList(View _v) {
    // Login is checked before network, so a logged-out user sees the login message even when
    // offline.
    if (!FmApp.isLogin()) {
      toast("登录后才查看绑定帐号哦:)");
    } else if (!NetworkUtil.checkAllNetwork()) {
      toast("连上网络后再查看吧:)");
    } else {
      startActivity(new Intent(this, BindListActivity.class));
    }
  }

  @Override
  protected View getRootView() {
    return findViewById(R.id.setting_root);
  }
}
