/*
 * Finds crash files left by DefaultExceptionHandler and uploads them. register lists the
 * ".stacktrace" names into a static array and reports whether any exist. On a background thread it
 * then wraps the current default handler and calls submitStacktrace. That method parses version
 * fields from each file name and device lines from the file head, posts them through FmApi.crash,
 * and deletes a file only when that call returns true.
 */
package com.valvodor.mobile.fm.util.exception;

import android.os.Build;

import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.HashMap;

public class ExceptionHandler {

	private static final String TAG = "ExceptionHandler";
	/**
	 * Set by searchForStackTraces and never cleared, so later register calls reuse the first
	 * listing rather than rescanning the directory.
	 */
	private static String[] stackTraceFileList;

	/**
	 * 注册异常捕获对象
	 * 
	 * @return 是否找到bug记录文件
	 */
	public static boolean register() {
		boolean isExceptionFound = false;
		searchForStackTraces();
		if (stackTraceFileList != null && stackTraceFileList.length > 0) {
			isExceptionFound = true;
		}

		new Thread() {

			@Override
			public void run() {
				// Handler installation and upload run on a new thread, off the caller's thread. The
				// handler goes in first, so a crash during a slow upload is still recorded.
				Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
				// The instanceof check stops repeated register calls from wrapping the handler
				// twice.
				if (!(currentHandler instanceof DefaultExceptionHandler)) {
					Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(currentHandler));
				}
				submitStacktrace();
			}

		}.start();
		return isExceptionFound;
	}

	private static void searchForStackTraces() {
		// The scan is skipped when a listing already exists or getAvailableSDCardSize reports
		// nothing; File.list returns null when the directory can't be read, leaving the array
		// null.
		if (stackTraceFileList == null && FmUtil.getAvailableSDCardSize() > 0) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File _file, String _str_name) {
					return _str_name.endsWith(".stacktrace");
				}
			};
			stackTraceFileList = new File(Constants.CRASH_LOG_DIR).list(filter);
		}
	}

	/**
	 * 提交bug记录文件
	 */
	public static void submitStacktrace() {
		try {
			if (stackTraceFileList != null && stackTraceFileList.length > 0) {
				Logger.d(TAG, "找到 " + stackTraceFileList.length + "   个bug记录文件.");
				for (int i = 0; i < stackTraceFileList.length; i++) {
					String filePath = Constants.CRASH_LOG_DIR + stackTraceFileList[i];
					// A name such as "1.2-12-rel-1700.stacktrace" loses its extension, then
					// splitting on "-" gives [1.2, 12, rel, 1700]; only indices 0 to 2 are used. A
					// name with fewer than three parts throws here, and the catch below then ends
					// the loop for the remaining files.
					String[] version_arr = stackTraceFileList[i].substring(0, stackTraceFileList[i].lastIndexOf(".")).split("-");
					String version_name = version_arr[0];
					String version_code = version_arr[1];
					String release_time = version_arr[2];

					StringBuilder contents = new StringBuilder();
					BufferedReader input = new BufferedReader(new FileReader(filePath));
					String line = null;
					String phone_info = null;
					String build_version = null;
					// The first line becomes build_version and the second phone_info, matching the
					// order DefaultExceptionHandler writes; every later line is the timestamped
					// trace.
					while (null != (line = input.readLine())) {
						if (build_version == null) {
							build_version = line;
							continue;
						}
						if (phone_info == null) {
							phone_info = line;
							continue;
						}
						contents.append(line);
						contents.append(System.getProperty("line.separator"));
					}
					input.close();
					String stackTrace = contents.toString();
					// Traces longer than 2000 characters are cut to their first 2000.
					if (stackTrace.length() > 2000) {
						stackTrace = stackTrace.substring(0, 2000);
					}
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("version_name", version_name);
					params.put("version_code", version_code);
					params.put("release_time", release_time);
					params.put("phone_model", phone_info);
					params.put("android_version", build_version);
					params.put("stacktrace", stackTrace);
					params.put("brand", Build.BRAND);
					//利用APi接口提交BUG记录
					if (FmApi.crash(params)) {
						// A file is deleted only after a successful upload, so failed ones stay on
						// disk for a later submit.
						new File(filePath).delete();
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the whole loop, so files after the failing one wait for another
			// run.
			e.printStackTrace();
		}
	}

}
