/*
 * Static helpers that switch pairs of widget views. Each one sets a control VISIBLE and its _gone
 * placeholder GONE, or the reverse, so one view of each pair shows.
 */
package com.valvodor.mobile.fm.widget;

import android.view.View;
import android.widget.RemoteViews;

import com.valvodor.mobile.fm.activity.R;

/**
 * Uses the same view ids as the show helpers in BaseFmWidgetProvider; being protected static, they
 * can be called from any class in this package without an instance.
 */
public class WidgetUtil {
    /**
     * false replaces the hate button with widget_hate_gone; true restores it.
     */
    protected static void showHateBtn(RemoteViews _remote_view, boolean _show) {
        _remote_view.setViewVisibility(R.id.widget_hate, _show ? View.VISIBLE : View.GONE);
        _remote_view.setViewVisibility(R.id.widget_hate_gone, !_show ? View.VISIBLE : View.GONE);
    }

    protected static void showLoveBtn(RemoteViews _remote_view, boolean _show) {
        _remote_view.setViewVisibility(R.id.widget_love, _show ? View.VISIBLE : View.GONE);
        _remote_view.setViewVisibility(R.id.widget_love_gone, !_show ? View.VISIBLE : View.GONE);
    }

    protected static void showSkipBtn(RemoteViews _remote_view, boolean _show) {
        _remote_view.setViewVisibility(R.id.widget_skip, _show ? View.VISIBLE : View.GONE);
        _remote_view.setViewVisibility(R.id.widget_skip_gone, !_show ? View.VISIBLE : View.GONE);
    }

    protected static void showPlayBtn(RemoteViews _remote_view, boolean _show) {
        _remote_view.setViewVisibility(R.id.widget_play, _show ? View.VISIBLE : View.GONE);
        _remote_view.setViewVisibility(R.id.widget_play_gone, !_show ? View.VISIBLE : View.GONE);
    }

    /**
     * true shows the cover and hides widget_content; false shows the content group and hides the
     * cover.
     */
    protected static void showCover(RemoteViews _remote_view, boolean _show) {
        _remote_view.setViewVisibility(R.id.widget_cover, _show ? View.VISIBLE: View.GONE);
        _remote_view.setViewVisibility(R.id.widget_content, !_show ? View.VISIBLE: View.GONE);
    }

}
