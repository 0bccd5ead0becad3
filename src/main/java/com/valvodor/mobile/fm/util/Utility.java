/*
 * Reports the app's version code and the device's Android release name.
 */
package com.valvodor.mobile.fm.util;

import android.os.Build;

/**
 * 客户端与系统版本信息.
 */
public class Utility {

    /**
     * 客户端版本号(manifest 中的 versionCode).
     */
    public static int getClientVersion() {
        return FmUtil.getAppVersionCode();
    }

    /**
     * 系统版本名, 如 "4.0.4".
     */
    public static String getSdkVersionName() {
        return Build.VERSION.RELEASE;
    }
}
