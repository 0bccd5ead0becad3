/*
 * Calls do nothing; the library's tracker stores and dispatches page views.
 */
package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics library, which no package registry serves. It keeps the calls the
 * app makes and records nothing: no page view leaves the device.
 */
public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
    }

    public void startNewSession(String accountId, Context context) {
    }

    public void trackPageView(String page) {
    }

    public void stopSession() {
    }
}
