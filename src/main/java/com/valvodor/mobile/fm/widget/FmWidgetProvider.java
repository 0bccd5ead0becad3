/*
 * Small widget provider. For each player broadcast it builds a fresh layout, links the buttons
 * again, applies the change for that action, and pushes the views to every instance of this
 * provider. After a duration broadcast, or an updateUI call while the engine is playing, a
 * one-second loop on a static Handler recalculates the progress. The loop writes into the
 * remoteViews field of the receiver object whose runnable was posted.
 */
package com.valvodor.mobile.fm.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.media.PlayerEngine;
import com.valvodor.mobile.fm.player.FmPlayer;
import com.valvodor.mobile.fm.util.Constants;

public class FmWidgetProvider extends BaseFmWidgetProvider{

	/**
	 * Replaced in onUpdate and in every onReceive; the Runnable's progress updates land in
	 * whichever object this field holds at that moment.
	 */
	RemoteViews remoteViews;
	/**
	 * Static, so every instance shares it; it is bound to the looper of the thread that loads this
	 * class.
	 */
	static Handler handler = new Handler();
	/**
	 * Posts itself again every 1000 ms until the handler's callbacks are removed.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			updateWidgetProgress();
			handler.postDelayed(runnable, 1000);
		}
	};

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] _appWidgetIds)  {
		super.onUpdate(context, appWidgetManager, _appWidgetIds);
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		updateUI(remoteViews, context);
		updateAlbum(remoteViews, FmApp.getInstance().getCurAlbum());
		// The update goes to every instance of this provider through the ComponentName;
		// _appWidgetIds is not used.
		AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, FmWidgetProvider.class), remoteViews);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);
		String action = intent.getAction();
		// Because the layout is fresh, only what is set below is sent, so the buttons must be
		// linked again on every broadcast.
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
		linkButtons(remoteViews, context);

		if (!TextUtils.isEmpty(action))
		{
			if (action.equals(FmPlayer.ACTION_UPDATE_PROGRESS))
			{
				updateWidgetProgress(remoteViews);
			}
			else if (action.equals(FmPlayer.ACTION_UPDATE_ALBUM))
			{
				updateAlbum(remoteViews, intent.getStringExtra(Constants.EXTRA_PICTURE_URL));
			}
			else if (action.endsWith(FmPlayer.ACTION_UPDATE_DURATION)) {
				int duration = FmApp.getInstance().getPlayerEngine().getDuration() / 1000;
				if(duration > 0){
					// Whole seconds become mm:ss: 215 gives 3 and 35, shown as "03:35"; 100
					// minutes or more prints three minute digits.
					int m = duration / 60;
					int s = duration % 60;
					remoteViews.setTextViewText(R.id.widget_time,String.format("%02d", m).concat(":").concat(String.format("%02d", s)));
					updateWidgetProgress();
					// The handler is shared by every instance, so removing before posting keeps a single
					// loop running, even when each duration broadcast reaches a new receiver.
					handler.removeCallbacksAndMessages(null);
					handler.post(runnable);
				}
			}
			else if (action.equals(FmPlayer.ACTION_PAUSE))
			{
				// The global flag changes before updateUI so that the play icon and love/hate
				// visibility follow it.
				FmApp.isPaused = true;
				updateUI(remoteViews, context);
			}
			else if (action.equals(FmPlayer.ACTION_RESUME)) {
				FmApp.isPaused = false;
				updateUI(remoteViews, context);
			}else if (action.equals(FmPlayer.ACTION_CHANGE_MUSIC)) {
				showCover(remoteViews, false);
				updateUI(remoteViews, context);
			}

			else if (action.equals(FmPlayer.ACTION_BEGIN_SKIP)) {
				updateWidgetBeginSkip(remoteViews);
			}

			else if (action.equals(FmPlayer.ACTION_RESET_WIDGET)) {
				resetWidget(remoteViews, context);
			}

			// Runs for any non-empty action, including ones not matched above.
			AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, FmWidgetProvider.class), remoteViews);
		}
	}


	@Override
	protected void updateDuration(RemoteViews _remote_view, Context context)
	{
		// The time text and the progress loop change only while the engine is playing with a
		// positive duration in seconds; otherwise nothing here is changed.
		PlayerEngine playerEngine = FmApp.getInstance().getPlayerEngine();
		int duration = playerEngine.getDuration()/1000;
		if(duration > 0 && playerEngine.isPlaying()){
			int m = duration / 60;
			int s = duration % 60;

			_remote_view.setTextViewText(R.id.widget_time,
                    String.format("%02d", m) +":"+String.format("%02d", s));
			handler.removeCallbacksAndMessages(null);
			handler.post(runnable);
		}
	}

    @Override
    protected void updateWidgetBeginSkip(RemoteViews _remote_view) {
		super.updateWidgetBeginSkip(_remote_view);
		// While the next song loads, the time shows "--:--".
		_remote_view.setTextViewText(R.id.widget_time,"--:--");
	}

	/**
	 * 更新进度
	 */
	protected void updateWidgetProgress() {
		// Same as the base version, except it writes into the remoteViews field, because the
		// Runnable has no view to pass in.
		int duration = FmApp.getInstance().getPlayerEngine().getDuration() / 1000;
		if(duration > 0){
			int pos = FmApp.getInstance().getPlayerEngine().getPlayer().getCurrentPosition() / 1000;
			remoteViews.setProgressBar(R.id.widget_progress_bar, duration, pos, false);
		}
	}

}
