/*
 * Shadows AppWidgetManager so that an update sent for a whole provider reaches every widget id
 * bound to it, through the per-id update that Robolectric already handles.
 */
package com.valvodor.mobile.fm.start;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The phone's home screen: views the app sends to a widget provider show on each of its widgets,
 * as a launcher shows them. Robolectric's own widget manager takes them only by widget id.
 */
@Implements(AppWidgetManager.class)
public class PhoneWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // A provider with no bound widgets gives an empty id array, so nothing is shown.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
