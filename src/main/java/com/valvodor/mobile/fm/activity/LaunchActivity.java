/*
 * Splash screen that records display metrics, registers the crash handler and starts analytics,
 * then either jumps straight to the player when the player engine is already open, or waits
 * briefly on a worker thread. That worker sets the Wi-Fi sleep policy and copies the bundled
 * database from assets when the stored version code is older than the installed one. It then posts
 * to the handler, which opens the help screen on first run and the player otherwise, and closes
 * this activity. Because a successful copy sets first run to true, a fresh install or an upgrade
 * lands on the help screen.
 */
package com.valvodor.mobile.fm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.media.PlayerEngine;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.Logger;
import com.valvodor.mobile.fm.util.exception.ExceptionHandler;
import com.valvodor.mobile.fm.util.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 启动页面。 在Splash页面拷贝数据库。
 * 
 * <p>
 * 注册Crash处理
 * </p>
 * 
 * <p>
 * 读取应用程序设置,判断 播放逻辑。如果播放器正在放歌，跳转到{@link FmPlayerActivity}，否则首次运行进入{@link HelpActivity}，其余进入{@link FmPlayerActivity}
 * </p>
 */
public class LaunchActivity extends Activity {

	private static final String TAG = "LaunchActivity";
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread even though the message
	 * comes from the worker thread; the worker sets the first-run flag before sending, so the
	 * check here sees it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (Preference.isFirstRun()) {
				HelpActivity.launch(LaunchActivity.this);
			} else {
				FmPlayerActivity.launch(LaunchActivity.this);
			}
			LaunchActivity.this.finish();
		}
	};
	
	private GoogleAnalyticsTracker tracker;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stored in FmApp's static fields so later code can read them; e.g. a 480x800 display
		// gives metricsPixels "(480*800)".
		FmApp.metricsDensity = metrics.density;
		FmApp.metricsPixels = "(" + metrics.widthPixels + "*"+ metrics.heightPixels + ")";
		FmApp.metrics = metrics;
		
		//注册全局异常处理
		ExceptionHandler.register();
		
		tracker = FmUtil.initTracker(this);
		tracker.trackPageView("version/".concat(FmUtil.getAppVersionName()));
		
		FmApp.exit = false;// 初始时重启程序

		PlayerEngine engine = FmApp.getInstance().getPlayerEngine();
		if (engine.isOpen()) {// 播放器在运行
			//直接启动播放器页面
			startActivity(new Intent(this, FmPlayerActivity.class));
			finish();
		} else {
			// The disk copy and settings write run off the UI thread; the handler message is
			// always sent at the end, even when the copy fails or the sleep is interrupted, so the
			// splash screen is always left.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(618); // 延迟
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Wifi设置，屏幕关闭，不休眠
					changeWifiSetting(LaunchActivity.this);
					
					if (copyDB()) {
						Preference.setFirstRun(true);
						Logger.d(TAG, "拷贝数据库到SD卡[完成]");
					}

					handler.sendEmptyMessage(0);// 跳转页面
				}
			}).start();
		}
	}

	/**
	 * 将mp3格式的数据库复制到文件系统中
	 */
	private boolean copyDataBase() {
		// Stays false unless the whole asset was written and flushed; any IOException while
		// opening, creating or copying leaves it false.
		Boolean updated = false;

		AssetManager am = FmApp.getContext().getAssets();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = am.open(Constants.ASSET_DB_FILE_NAME);
			File db = FmApp.getContext().getDatabasePath(Constants.DB_NAME);
			// Creates the databases directory if absent; an existing file is fine because
			// FileOutputStream truncates it before writing.
			db.getParentFile().mkdirs();
			db.createNewFile();
			out = new FileOutputStream(db);
			
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read reports no more bytes.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
			updated = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return updated;
	}

	/**
	 * 拷贝数据库时的权限控制
	 */
	private boolean copyDB() {
		boolean updated = false;

		// Example: installed code 5 and stored 4 means logs are deleted, the old database is
		// replaced and 5 is saved on success; stored 5 means nothing happens and false is
		// returned, so first run is not set again.
		int currentVersion = FmUtil.getAppVersionCode();
		int formerVersionFromPref = Preference.getCurrentVersionFromPref();

		// 版本更新后才会进入
		if (currentVersion > formerVersionFromPref) {
			FileUtil.delLogs(); // 删除日志

			// 删除旧数据库文件后重新拷贝
			if (FmApp.getContext().getDatabasePath(Constants.DB_NAME).exists()) {
				FmApp.getContext().getDatabasePath(Constants.DB_NAME).delete();
			}

			updated = copyDataBase();
			// 拷贝成功后才记下版本, 失败时下次启动再拷贝
			if (updated) {
				Preference.setCurrentVersion2Pref(currentVersion);
			}
		}

		return updated;
	}

	/**
	 * 设置WIFI不休眠
	 */
	private boolean changeWifiSetting(Context context) {
		// Starts as true so that a policy already set to never reports success; false comes from a
		// missing setting or a failed write.
		int settingsWifiSleepPolicy = Settings.System.WIFI_SLEEP_POLICY_NEVER;
		boolean bool = true;
		try {
			settingsWifiSleepPolicy = Settings.System.getInt(context
					.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY);
			if (settingsWifiSleepPolicy != Settings.System.WIFI_SLEEP_POLICY_NEVER) {
				bool = Settings.System.putInt(context.getContentResolver(),
						Settings.System.WIFI_SLEEP_POLICY,
						Settings.System.WIFI_SLEEP_POLICY_NEVER);
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			bool = false;
		}
		return bool;
	}
	
	@Override
	protected void onDestroy() {
		// Guarded because tracker is only assigned partway through onCreate.
		if(tracker != null) {
			tracker.stopSession();
		}
		super.onDestroy();
	}
}
