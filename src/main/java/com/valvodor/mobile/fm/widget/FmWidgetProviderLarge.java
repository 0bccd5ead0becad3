/*
 * Large widget provider that uses the widget_large layout and handles each action like the small
 * provider. Instead of a Handler loop, it keeps one broadcast PendingIntent for the
 * progress-update action. The PendingIntent is created when a positive duration is known and is
 * stored in this class's own static field. That field hides the base one, so resetWidget and
 * onDisabled do not touch it.
 */
package com.valvodor.mobile.fm.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.media.PlayerEngine;
import com.valvodor.mobile.fm.player.FmPlayer;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.Logger;

public class FmWidgetProviderLarge extends BaseFmWidgetProvider
{
	private static final String	TAG				= "FmWidgetProvider";
	/**
	 * Assigned only when it is null, so at most one PendingIntent is created while the class stays
	 * loaded.
	 */
	private static PendingIntent pendingIntent;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] _appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, _appWidgetIds);
		Logger.d(TAG, "onUpdate.");

		RemoteViews remote_views = new RemoteViews(context.getPackageName(), R.layout.widget_large);
		updateUI(remote_views, context);
		updateAlbum(remote_views, FmApp.getInstance().getCurAlbum());
		// Pushes the rebuilt layout to every instance of this provider.
		AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, FmWidgetProviderLarge.class),
				remote_views);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
		String action = intent.getAction();
		RemoteViews remote_views = new RemoteViews(context.getPackageName(), R.layout.widget_large);
		linkButtons(remote_views, context);

		if (!TextUtils.isEmpty(action))
		{
			if (action.equals(FmPlayer.ACTION_UPDATE_PROGRESS))
			{
				updateWidgetProgress(remote_views);
			}
			else if (action.equals(FmPlayer.ACTION_UPDATE_ALBUM))
			{
				updateAlbum(remote_views, intent.getStringExtra(Constants.EXTRA_PICTURE_URL));
			}
			else if (action.endsWith(FmPlayer.ACTION_UPDATE_DURATION)) {
				int duration = FmApp.getInstance().getPlayerEngine().getDuration() / 1000;
				if(duration > 0 && pendingIntent == null){
					Intent t_intent = new Intent(FmPlayer.ACTION_UPDATE_PROGRESS);
					pendingIntent = PendingIntent.getBroadcast(context, 0, t_intent, 0);
				}
			}
			else if (action.equals(FmPlayer.ACTION_PAUSE))
			{
				FmApp.isPaused = true;
				updateUI(remote_views, context);
			}
			else if (action.equals(FmPlayer.ACTION_RESUME)) {
				FmApp.isPaused = false;
				updateUI(remote_views, context);
			}else if (action.equals(FmPlayer.ACTION_CHANGE_MUSIC)) {
				showCover(remote_views, false);
				updateUI(remote_views, context);
			}

			else if (action.equals(FmPlayer.ACTION_BEGIN_SKIP)) {
				updateWidgetBeginSkip(remote_views);
			}

			else if (action.equals(FmPlayer.ACTION_RESET_WIDGET)) {
				resetWidget(remote_views, context);
			}

			// Sent for every non-empty action, carrying the re-linked buttons even when no branch
			// matched.
			AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, FmWidgetProviderLarge.class), remote_views);
		}
	}

	@Override
	protected void updateDuration(RemoteViews _remote_view, Context context)
	{
		PlayerEngine playerEngine = FmApp.getInstance().getPlayerEngine();
		int duration = playerEngine.getDuration() / 1000;
		// Same guard as the duration branch of onReceive, plus the engine must be playing.
		if (duration > 0 && playerEngine.isPlaying() && pendingIntent == null) {
			Intent intent = new Intent(FmPlayer.ACTION_UPDATE_PROGRESS);
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		}
	}
}
