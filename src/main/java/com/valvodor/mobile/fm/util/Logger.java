package com.valvodor.mobile.fm.util;

import android.util.Log;

/**
 * Log/Logger utility to swich LogCat outputs on/off. Supported levels:
 * <ul>
 * <li>VERBOSE</li>
 * <li>DEBUG</li>
 * <li>INFO</li>
 * <li>WARN</li>
 * <li>ERROR</li>
 * </ul>
 */
public class Logger {
	
	/**
	 * v and d drop their messages entirely. Only i, w and e reach LogCat, each prefixed with its
	 * level, and a null content throws.
	 */
	public static void v(String _tag, String _content) {
    }

    public static void d(String _tag, String _content) {
    }

    public static void i(String _tag, String _content) {
        Log.i(_tag, "|I|----> ".concat(_content));
    }

    public static void w(String _tag, String _content) {
        Log.w(_tag, "|W|----> ".concat(_content));
    }

    public static void e(String _tag, String _content) {
        Log.e(_tag, "|E|----> ".concat(_content));
    }

}
