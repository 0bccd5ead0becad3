/*
 * Shared base for the home-screen widget providers. It fills a RemoteViews from global player
 * state in FmApp and FmRadio, wires widget buttons to LaunchActivity and FmService, and switches
 * pairs of views. Subclasses build a RemoteViews, call updateUI, updateAlbum or the progress and
 * skip helpers, and then push the result to AppWidgetManager themselves. updateUI ends by calling
 * the subclass's updateDuration when a song exists. Each show helper flips a pair of views so that
 * exactly one view of the pair is displayed.
 */
package com.valvodor.mobile.fm.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.LaunchActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.service.FmService;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.player.FmPlayer;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.util.SgtFactory;

public abstract class BaseFmWidgetProvider extends AppWidgetProvider
{
	private static final String	TAG				= "BaseFmWidgetProvider";
	protected static PendingIntent pendingIntent;

	/**
	 * Album and cover clicks open LaunchActivity, and skip, love, hate and play each send
	 * FmService their own action. All four service intents use request code 0, but their actions
	 * differ, so the system keeps them as four separate PendingIntents rather than merging them.
	 */
	protected static void linkButtons(RemoteViews _remoteView, Context context)
	{
		ComponentName cn_0 = new ComponentName(context, LaunchActivity.class);
		Intent playerIntent = new Intent();
		playerIntent.setComponent(cn_0);
		PendingIntent playerPendingIntent = PendingIntent.getActivity(context, 0, playerIntent, 0);
		_remoteView.setOnClickPendingIntent(R.id.widget_album, playerPendingIntent);
		_remoteView.setOnClickPendingIntent(R.id.widget_cover, playerPendingIntent);

		ComponentName cn = new ComponentName(context, FmService.class);
		Intent nextIntent = new Intent(FmService.ACTION_SKIP);
		nextIntent.setComponent(cn);
		PendingIntent nextPendingIntent = PendingIntent.getService(context, 0, nextIntent, 0);
		_remoteView.setOnClickPendingIntent(R.id.widget_skip, nextPendingIntent);

		Intent rateIntent = new Intent(FmService.ACTION_LIKE);
		rateIntent.setComponent(cn);
		PendingIntent ratePendingIntent = PendingIntent.getService(context, 0, rateIntent, 0);
		_remoteView.setOnClickPendingIntent(R.id.widget_love, ratePendingIntent);

		Intent trashIntent = new Intent(FmService.ACTION_HATE);
		trashIntent.setComponent(cn);
		PendingIntent trashPendingIntent = PendingIntent.getService(context, 0, trashIntent, 0);
		_remoteView.setOnClickPendingIntent(R.id.widget_hate, trashPendingIntent);

		Intent playPauseIntent = new Intent(FmService.ACTION_PLAY_PAUSE);
		playPauseIntent.setComponent(cn);
		PendingIntent playPausePendingIntent = PendingIntent.getService(context, 0, playPauseIntent, 0);
		_remoteView.setOnClickPendingIntent(R.id.widget_play, playPausePendingIntent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] _appWidgetIds)
	{
		super.onUpdate(context, appWidgetManager, _appWidgetIds);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		if (pendingIntent != null) {
			Intent intent = new Intent(FmPlayer.ACTION_UPDATE_PROGRESS);
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			pendingIntent = null;
		}
	}

	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}


	/**
	 * 重置Widget的显示，可扩展
	 * 初始效果： 显示封面，隐藏二级
	 */
	protected void resetWidget(RemoteViews remote_view, Context context) {
		// Shows the cover and hides the content group, and leaves the button state as it was.
		showCover(remote_view, true);
		if (pendingIntent != null) {
			Intent intent = new Intent(FmPlayer.ACTION_UPDATE_PROGRESS);
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			pendingIntent = null;
		}
	}

	/**
	 * Recomputes visibility from scratch on each call: it shows the content and all four buttons,
	 * then hides them again as the current channel and song require.
	 */
	protected void updateUI(RemoteViews _remote_views, Context _context)
	{
		Channel channel = FmRadio.getCurChannel();
		Song song = FmApp.getCurMusic();
		showCover(_remote_views, false);
		showHateBtn(_remote_views, true);
		showLoveBtn(_remote_views, true);
		showSkipBtn(_remote_views, true);
		showPlayBtn(_remote_views, true);

		if (channel == null || song == null) {
			showHateBtn(_remote_views, false);
			showLoveBtn(_remote_views, false);
			showSkipBtn(_remote_views, false);
			showPlayBtn(_remote_views, false);
		}
		if (song != null)
		{
			// Love and hate remain only for a logged-in user, song.kind 0, while not paused. Hate
			// also needs a channel with id 0 or 1; for example, channel id 5 keeps love and hides
			// hate.
			if (FmApp.isLogin() && song.kind == 0 && !FmApp.isPaused) {
				if (channel == null || (channel.getId() != 0L && channel.getId() != 1L)) {
					showHateBtn(_remote_views, false);
				}
			} else {
				showHateBtn(_remote_views, false);
				showLoveBtn(_remote_views, false);
			}
			// With an empty or null artist the title stands alone; otherwise the text becomes, for
			// example, "Title -- Artist".
			String t_txt = song.title;
			if (!TextUtils.isEmpty(song.artist))
			{
				t_txt = t_txt.concat(" -- ").concat(song.artist);
			}
			_remote_views.setTextViewText(R.id.widget_music_title, t_txt);

			//loveBtn
			_remote_views.setImageViewResource(R.id.widget_love, song.isLike() ? R.drawable.widget_love_on : R.drawable.widget_love);
			//pauseBtn
			_remote_views.setImageViewResource(R.id.widget_play, FmApp.isPaused ? R.drawable.widget_play : R.drawable.widget_pause);

			// Subclass hook, reached only when a current song exists.
			updateDuration(_remote_views, _context);
		}
	}

	/**
	 * The fetcher returns the image bytes directly. widget_album changes only when they decode to
	 * a bitmap, so null, empty or undecodable data leaves the previous picture.
	 */
	protected static void changeAlbum(RemoteViews _remote_view, String _pic_url)
	{
		byte[] pic_data = SgtFactory.getHttpFetcher().getContent(_pic_url);
		if (pic_data == null || pic_data.length == 0)
		{
			return;
		}
		Bitmap albumBitmap = BitmapFactory.decodeByteArray(pic_data, 0, pic_data.length);
		if (albumBitmap != null)
		{
			_remote_view.setImageViewBitmap(R.id.widget_album, albumBitmap);
		}
	}

	/**
	 * The picture comes from the URL argument; the current song is only checked for being
	 * non-null.
	 */
	protected void updateAlbum(RemoteViews _remote_view, String _album_url)
	{
		Song song = FmApp.getCurMusic();
		if (song != null)
		{
			changeAlbum(_remote_view, _album_url);
		}
	}

	/**
	 * Both values are divided by 1000 with truncation. For example, 215400 and 61999 give max 215
	 * and progress 61, and a duration under 1000 gives 0, so the bar is left alone.
	 */
	protected void updateWidgetProgress(RemoteViews appWidgetView) {
		int duration = FmApp.getInstance().getPlayerEngine().getDuration() / 1000;
		if(duration > 0){
			int pos = FmApp.getInstance().getPlayerEngine().getPlayer().getCurrentPosition()/1000;
			appWidgetView.setProgressBar(R.id.widget_progress_bar, duration, pos, false);
		}
	}

	/**
	 * Called at the end of updateUI when a song exists; each subclass decides how the duration and
	 * progress refresh are handled.
	 */
	abstract void updateDuration(RemoteViews _remote_view, Context context);

	/**
	 * Widget清屏
	 */
	protected void updateWidgetBeginSkip(RemoteViews _remote_view) {

		// Hides all four buttons, so their placeholder views show instead.
		showHateBtn(_remote_view, false);
		showLoveBtn(_remote_view, false);
		showSkipBtn(_remote_view, false);
		showPlayBtn(_remote_view, false);
		// A max of 1 with progress 0 draws an empty bar.
		_remote_view.setProgressBar(R.id.widget_progress_bar, 1, 0, false);
	}

	/**
	 * Each show helper sets the control VISIBLE and its _gone twin GONE, or the reverse.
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
	 * true shows the cover and hides widget_content; false shows the playing content instead.
	 */
	protected static void showCover(RemoteViews _remote_view, boolean _show) {
		_remote_view.setViewVisibility(R.id.widget_cover, _show ? View.VISIBLE: View.GONE);
		_remote_view.setViewVisibility(R.id.widget_content, !_show ? View.VISIBLE: View.GONE);
	}
}
