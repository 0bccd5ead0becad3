/*
 * Records an uncaught throwable's stack trace, with the OS release, the device model and a
 * timestamp, into a new file under the crash log directory. It then passes the same thread and
 * throwable to the handler it wraps. The file name joins version name, version code, release time
 * and the current millis with hyphens and ends in ".stacktrace", which ExceptionHandler later
 * splits apart.
 */
package com.valvodor.mobile.fm.util.exception;

import android.os.Build;

import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.Logger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 捕获异常信息并写入到文件中
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "DefaultExceptionHandler";
	/**
	 * The handler that was the default before this one was installed; it gets every crash once the
	 * file step is done, so the usual crash handling still runs.
	 */
	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	public DefaultExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
		defaultExceptionHandler = pDefaultExceptionHandler;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		BufferedWriter bos = null;
		try {
			// Current millis make each crash file name distinct, so several crashes under one
			// version don't overwrite each other.
			long random = System.currentTimeMillis();
			String filename = FmUtil.buildString(Constants.CRASH_LOG_DIR, FmUtil.getAppVersionName(), "-", FmUtil.getAppVersionCode(), "-",
					Constants.RELEASE_TIME, "-", random, ".stacktrace");
			Logger.d(TAG, "正在将BUG信息写入文件: " + filename);
			bos = new BufferedWriter(new FileWriter(filename));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			String time = format.format(new Date());
			// ExceptionHandler reads line one as the Android version and line two as the phone
			// model, so these two writes must stay first and in this order.
			bos.write(Build.VERSION.RELEASE + "\n");
			bos.write(Build.MODEL + "\n");
			bos.write(time + " -> " + result.toString());
			bos.flush();
		} catch (Exception eFile) {
			eFile.printStackTrace();
		} finally {
			try {
				if (null != bos) {
					bos.close();
				}
				printWriter.close();
			} catch (IOException eIO) {
				eIO.printStackTrace();
			}

		}
		// Runs after the finally block whether or not the file was written.
		defaultExceptionHandler.uncaughtException(t, e);
	};
}
