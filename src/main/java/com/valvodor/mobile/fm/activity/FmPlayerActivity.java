/*
 * Drives the radio's now-playing screen: it shows the current song's title, artist, album cover,
 * lyrics, progress and the recent-listen list, and it passes user actions to FmService as launch
 * requests. The base class hooks run in order: myCreate binds views, myInit sets up listeners and
 * the broadcast filter with buttons disabled, and myStart checks the network and then either
 * refreshes or starts the saved channel. myResume and myPause bracket the receiver registration.
 * Playback state comes back through PlayerBroadcastReceiver, which starts or stops the 100 ms
 * progress runnable and the lyric-parsing handler. PullListener turns a steep downward pull into a
 * random channel switch and a tap into a cover/lyric toggle.
 */
package com.valvodor.mobile.fm.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.base.BaseActivity;
import com.valvodor.mobile.fm.activity.service.FmService;
import com.valvodor.mobile.fm.component.ui.CustomOKCancelDialog;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.model.Channel;
import com.valvodor.mobile.fm.model.History;
import com.valvodor.mobile.fm.model.Song;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.player.FmPlayer;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.service.asynctask.LoveTask;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;
import com.valvodor.mobile.fm.util.Logger;
import com.valvodor.mobile.fm.util.SgtFactory;
import com.valvodor.mobile.fm.util.file.FileUtil;
import com.valvodor.mobile.fm.util.image.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放Activity.
 */
public class FmPlayerActivity extends BaseActivity {
	
	private LinearLayout								rootView;
	/**
	 * Scrolled during a pull gesture by half the pulled distance.
	 */
	private LinearLayout								midView;
	
	private TextView									titleTv;
	private TextView									artistTv;
	private TextView									channelTv;
	
	private ImageButton									buttonSkip;
	private ImageButton									buttonPP;
	private ImageButton									buttonTrash;
	private ImageButton									buttonLikeUnlike;
	
	/**
	 * The decoded cover currently shown; loadAlbum recycles it before replacing it.
	 */
	private Bitmap										albumBitmap;
	
	private LinearLayout								mainView;
	private LinearLayout								lyricLayout;
	private LinearLayout								rListLayout;
	
	private ImageView									albumIv;
	private ViewGroup									albumLayout;
	private ImageView									arrowIv;
	
	private ListView									lyricLv;
	/**
	 * Index of the lyric sentence currently checked in lyricLv; the progress runnable scrolls only
	 * when the player's sentence index differs from it.
	 */
	private int											currentLyricIndex		= 0;
	
	private TextView									noLyricTv;
	
	private ListView									recentSongsLv;
	private ImageAdapter								imageAdapter;
	
	private Animation									appear;
	private Animation									disappear;
	
	/**
	 * Counts taps on the loop control; looping toggles only on every fourth tap.
	 */
	private int											loopFlagNum				= 0;
	
	/**
	 * Set by moveMidView once the pull reaches 200 px and consumed by PullListener on ACTION_UP to
	 * trigger randomChannel.
	 */
	private boolean										isRandomChannel;
	
	private ProgressBar									songTrackPb;
	
	/**
	 * Gate for the progress runnable, which skips its work while this is -1; it starts at 0 and
	 * each tick adds 100.
	 */
	private int											curPos;
	
	private TextView									textChangeChannel;
	
	/**
	 * Shared by recentListen and ImageAdapter; the adapter reads this field on every call, so
	 * reassigning it and calling notifyDataSetChanged refreshes the list.
	 */
	private List< History >								recentSongList;
	
	private IntentFilter								intentFilter;
	/**
	 * Registered in myResume and unregistered in myPause, so service updates reach the views while
	 * the screen is in the foreground.
	 */
	private PlayerBroadcastReceiver						playerBReceiver			= new PlayerBroadcastReceiver();
	
	private FmPlayerActivity.PullListener				pullListener			= new FmPlayerActivity.PullListener();
	
	/**
	 * Runs positionRunnable on the main thread; the same handler is used to start and cancel it.
	 */
	private Handler										handler					= new Handler();
	
	/**
	 * Self-rescheduling tick that syncs the progress bar and lyric highlight every 100 ms until a
	 * receiver state or myDestroy removes it; every start is preceded by removeCallbacks so that
	 * only one copy is queued.
	 */
	private Runnable									positionRunnable		= new Runnable() {
		
																					@Override
																					public void run() {
																						// Duration and position are in milliseconds;
																						// dividing by 1000 puts the bar in whole seconds,
																						// e.g. a 245000 ms track gives max 245 and a
																						// position of 61500 ms gives progress 61.
																						int duration = getPlayerEngine().getDuration() / 1000;
																						if (curPos != -1 && duration != -1) {
																							curPos += 100;
																							// With no player, or a duration under one second,
																							// there is nothing to track, so the bar is cleared.
																							if (duration < 1 || getPlayerEngine().getPlayer() == null)
																								songTrackPb.setProgress(0);
																							else if (duration > 0) {
																								songTrackPb.setMax(duration);
																								int pos = FmApp.getInstance().getPlayerEngine().getPlayer().getCurrentPosition() / 1000;
																								songTrackPb.setProgress(pos);
																							}
																							
																							// 滚动歌词到当前句.
																							if (FmApp.getCurMusic() != null && FmApp.getCurMusic().hasLyric()) {
																								int index = FmPlayer.lyric.getSentenceIndexInTime(getPlayerEngine().getCurPos());
																								// Scrolls only on a sentence change;
																								// setSelectionFromTop with half the list height
																								// places the current line near the vertical middle.
																								if (currentLyricIndex != index) {
																									currentLyricIndex = index;
																									lyricLv.setItemChecked(currentLyricIndex, true);
																									lyricLv.requestFocusFromTouch();
																									lyricLv.setSelectionFromTop(currentLyricIndex, lyricLv.getHeight() / 2);
																								}
																							}
																						}
																						// Reposts itself every time, so the loop keeps
																						// running even while curPos is -1.
																						handler.postDelayed(positionRunnable, 100);
																					}
																					
																				};
																				
	/**
	 * Parses the current song's lyric when a message arrives; senders clear pending messages
	 * first, so only one parse is queued. A song without lyrics sends the screen back to the album
	 * cover.
	 */
	@SuppressLint("HandlerLeak")
	private Handler										lyricHandler			= new Handler() {
		
																					@Override
																					public void handleMessage(Message msg) {
																						// 解析歌词.
																						if (FmApp.getCurMusic() != null) {
																							if (FmApp.getCurMusic().hasLyric()) {
																								FmPlayer.lyric.parseLyric(FmPlayer.getLyric());
																								// The lyric rows are the parsed sentences, so row
																								// positions match the indices returned by
																								// getSentenceIndexInTime.
																								lyricLv.setAdapter(new ArrayAdapter< String >(FmPlayerActivity.this, R.layout.player_lyric_item, FmPlayer.lyric.getContentList()));
																								if (lyricLayout.getVisibility() == View.VISIBLE) {
																									showLyric();
																								}
																							} else {
																								showAlbum();
																							}
																						}
																					}
																				};
	
	@Override
	protected void myCreate() {
		// Binds every view by id; this must run before myInit, which attaches listeners and the
		// adapter to these fields.
		setContentView(R.layout.player);
		
		this.rootView = (LinearLayout) this.findViewById(R.id.player_root);
		
		this.midView = (LinearLayout) this.findViewById(R.id.main_mid);
		
		this.mainView = (LinearLayout) this.findViewById(R.id.player_main);
		this.lyricLayout = (LinearLayout) this.findViewById(R.id.layout_music_lyric);
		this.rListLayout = (LinearLayout) this.findViewById(R.id.player_plist_layout);
		this.recentSongsLv = (ListView) this.findViewById(R.id.player_rlist_lv);
		
		this.textChangeChannel = (TextView) this.findViewById(R.id.main_channel_change);
		this.songTrackPb = (ProgressBar) this.findViewById(R.id.song_track_pb);
		
		this.albumLayout = (ViewGroup) this.findViewById(R.id.album_layout);
		// Keeps the drawing cache for animations, which the appear/disappear fades of the cover
		// and lyric panes use.
		this.albumLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		
		this.lyricLv = (ListView) this.findViewById(R.id.list_lyric);
		// Single choice mode lets setItemChecked mark exactly one lyric line as the current
		// sentence.
		this.lyricLv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.lyricLv.setDividerHeight(0);
		this.lyricLv.setVerticalScrollBarEnabled(false);
		
		this.channelTv = (TextView) this.findViewById(R.id.textChannel);
		this.albumIv = (ImageView) this.findViewById(R.id.player_imageCover);
		this.artistTv = (TextView) this.findViewById(R.id.textArtist);
		this.titleTv = (TextView) this.findViewById(R.id.textTitle);
		this.buttonSkip = (ImageButton) this.findViewById(R.id.buttonSkip);
		this.buttonPP = (ImageButton) this.findViewById(R.id.player_btn_pause);
		this.buttonTrash = (ImageButton) this.findViewById(R.id.buttonHate);
		this.buttonLikeUnlike = (ImageButton) this.findViewById(R.id.player_btn_like);
		this.noLyricTv = (TextView) this.findViewById(R.id.text_view_nolyric);
		this.arrowIv = (ImageView) this.findViewById(R.id.main_arrow);
		
		this.appear = AnimationUtils.loadAnimation(this, R.anim.appear);
		this.disappear = AnimationUtils.loadAnimation(this, R.anim.disappear);
	}
	
	@Override
	protected void myInit() {
		// One PullListener serves both the root and the cover; onTouch compares view ids to decide
		// which pane a tap shows.
		this.rootView.setOnTouchListener(this.pullListener);
		this.albumIv.setOnTouchListener(this.pullListener);
		
		this.imageAdapter = new ImageAdapter();
		this.recentSongsLv.setAdapter(this.imageAdapter);
		
		// Only these actions reach PlayerBroadcastReceiver; the filter is reused each time
		// myResume registers the receiver.
		this.intentFilter = new IntentFilter();
		this.intentFilter.addAction(FmPlayer.EVENT_CHANNEL_CHANGED);
		this.intentFilter.addAction(FmPlayer.EVENT_LOGIN_STATE_CHANGED);
		this.intentFilter.addAction(FmPlayer.EVENT_MUSIC_TRASHED);
		this.intentFilter.addAction(FmPlayer.EVENT_MUSIC_LIKED);
		this.intentFilter.addAction(FmPlayer.EVENT_MUSIC_STATE_CHANGED);
		this.intentFilter.addAction(FmPlayer.EVENT_MUSIC_UN_LIKED);
		this.intentFilter.addAction(FmPlayer.ACTION_UPDATE_ALBUM);
		
		this.lyricLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView< ? > parent, View view, int position, long id) {
				showAlbum();// 点击切换到专辑封面.
			}
		});
		
		// Skip, hate and like stay disabled until the service reports a started or resumed song.
		this.setPauseOrPlayBtnIsEnable(false);
	}
	
	@Override
	protected void myStart() {
		// When checkPlayable shows a dialog it returns false, so nothing is sent to the service
		// and the dialog buttons decide what happens next.
		if (this.checkPlayable()) {
			// If a song is already playing or paused, only the display is refreshed; otherwise the
			// saved channel is started.
			if (FmApp.isPaused || this.getPlayerEngine().isPlaying()) {
				FmService.launch(this, FmService.ACTION_UPDATE_ACTIVITY, null);
				this.updateUI();
			} else {
				FmService.launch(this, FmService.ACTION_SELECT_CHANNEL, Preference.getSelectedChannel()); // 播放session（之前）内容.
			}
		}
	}
	
	@Override
	protected void myResume() {
		// Paired with unregisterReceiver in myPause; updateUI then catches up on changes made
		// while no broadcasts were received.
		this.registerReceiver(this.playerBReceiver, this.intentFilter);
		
		this.updateUI();
	}
	
	@Override
	protected void myPause() {
		if (this.playerBReceiver != null) {
			this.unregisterReceiver(this.playerBReceiver);
		}
	}
	
	@Override
	protected void myDestroy() {
		// Stops the self-reposting progress tick and drops any queued lyric parse so that neither
		// touches views after destruction.
		this.handler.removeCallbacks(this.positionRunnable);
		
		this.lyricHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected View getRootView() {
		return this.findViewById(R.id.player_root);
	}
	
	/**
	 * 按返回按钮执行回调.
	 * 
	 * @param _v
	 */
	@Override
	public void back(View _v) {
		// The back key first closes the recent-listen overlay and leaves the screen only when the
		// overlay is hidden.
		if (this.rListLayout.getVisibility() == View.VISIBLE) {
			this.closeRList(null);
		} else {
			this.tracker.trackPageView("/return/play"); 
			this.finish();
		}
	}
	
	/**
	 * 检查当前网络是否可以播放，必要时弹出提示对话框.
	 * 
	 * @return 是否可以播放
	 */
	private boolean checkPlayable() {
		// With no network or disallowed mobile data, too little offline music shows a dialog and
		// returns false, while enough offline music switches to offline mode and returns true.
		// Wi-Fi or allowed mobile data returns true directly.
		if (!NetworkUtil.checkAllNetwork()) {
			this.tracker.trackPageView("/nonetwork");
			if (!NetworkUtil.isOfflineMusicEnough()) {
				this.tracker.trackPageView("/alert/nonetwork");
				CustomOKCancelDialog dialog = new CustomOKCancelDialog(this) {
					@Override
					public void btnOKClicked() {
						this.dismiss();
						FmPlayerActivity.this.tracker.trackPageView("/alert/2set_network");
						FmPlayerActivity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
					
					@Override
					public void btnCancelClicked() {
						this.dismiss();
						FmPlayerActivity.this.exit();
					}
				};
				dialog.msg = "当前网络不可用，是否要重新设置网络？";
				dialog.okBtnTxt = "设置网络";
				dialog.cancelBtnTxt = "关闭电台";
				dialog.show();
				
				return false;
			} else {
				this.tracker.trackPageView("/offlinefm");
				FmRadio.isOffline = true;
				// Offline mode selects channel 1.
				Preference.setSelectedChannel(1L);// 离线模式.
			}
		} else { // 有网络.
			if (NetworkUtil.checkWifi()) {
				this.tracker.trackPageView("/wifi/play");
			} else {
				this.tracker.trackPageView("/2g-3g");
				if (Preference.getUseMobileNetwork()) {
					this.tracker.trackPageView("/2g-3g/play");
				} else {
					if (!NetworkUtil.isOfflineMusicEnough()) {
						CustomOKCancelDialog dialog = new CustomOKCancelDialog(this) {
							@Override
							public void btnOKClicked() {
								dismiss();
								// Storing the choice first makes later checkPlayable calls take
								// the allowed-mobile branch; the skip request then asks the
								// service to move on.
								Preference.setUseMobileNetwork(true);
								FmService.launch(FmPlayerActivity.this, FmService.ACTION_SKIP, null);
							}
							
							@Override
							public void btnCancelClicked() {
								dismiss();
								FmPlayerActivity.this.exit();
							}
						};
						dialog.msg = "您是否要使用移动网络收听，这将耗费大量数据流量！";
						dialog.okBtnTxt = "使用移动网络";
						dialog.cancelBtnTxt = "关闭电台";
						dialog.show();
						
						return false;
					} else {
						FmRadio.isOffline = true;// 离线.
						this.tracker.trackPageView("/offlinefm");
					}
				}
			}
		}
		
		return true;
	}
	
	
	private void setPauseOrPlayBtnIsEnable(boolean isPlaying) {
		// True enables the buttons according to the current song and channel; false disables skip,
		// hate and like and shows their greyed-out images.
		if (isPlaying) {
			this.setBtnIsEnable();
		} else {
			this.buttonSkip.setImageResource(R.drawable.btn_next_unable);
			this.buttonSkip.setEnabled(false);
			this.buttonTrash.setImageResource(R.drawable.btn_hate_unable);
			this.buttonTrash.setEnabled(false);
			this.buttonLikeUnlike.setImageResource(R.drawable.btn_like_unable);
			this.buttonLikeUnlike.setEnabled(false);
		}
	}
	
	/**
	 * 播放器上面的按钮（黑心、红心、跳过）是否可用.
	 * 
	 */
	private void setBtnIsEnable() {
		Song cur_music = FmApp.getCurMusic();
		
		this.buttonSkip.setEnabled(true);
		this.buttonSkip.setImageResource(R.drawable.btn_skip);
		/* 黑心 */
		if (FmRadio.getCurChannel().getId() > 2 || (cur_music != null && cur_music.kind != 0)) {
			this.buttonTrash.setImageResource(R.drawable.btn_hate_unable);
			this.buttonTrash.setEnabled(false);
		} else {
			this.buttonTrash.setImageResource(R.drawable.btn_hate);
			this.buttonTrash.setEnabled(true);
		}
		/* 红心 */
		if (cur_music != null && cur_music.kind != 0) {
			this.buttonLikeUnlike.setImageResource(R.drawable.btn_like_unable);
			this.buttonLikeUnlike.setEnabled(false);
		} else {
			this.buttonLikeUnlike.setImageResource(cur_music != null && cur_music.isLike() ? R.drawable.btn_love : R.drawable.btn_unlove);
			this.buttonLikeUnlike.setEnabled(true);
		}
	}
	
	private void showLyric() {
		// Returns early with no current song, no lyrics, or the lyric pane already showing, so
		// repeated taps do not replay the animation.
		if (FmApp.getCurMusic() == null || !FmApp.getCurMusic().hasLyric() || this.lyricLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		this.tracker.trackPageView("/showlyric");
		this.albumIv.setVisibility(View.GONE);
		this.albumIv.startAnimation(this.disappear);
		this.noLyricTv.setVisibility(View.GONE);
		this.lyricLv.setVisibility(View.VISIBLE);
		this.lyricLayout.setVisibility(View.VISIBLE);
		this.lyricLayout.startAnimation(this.appear);
	}
	
	private void showAlbum() {
		// Acts only while lyrics are showing; with the cover already visible it does nothing.
		if (this.lyricLayout.getVisibility() == View.VISIBLE) {
			this.tracker.trackPageView("/showalbum");
			this.lyricLayout.setVisibility(View.GONE);
			this.lyricLayout.startAnimation(this.disappear);
			this.albumIv.setVisibility(View.VISIBLE);
			this.albumIv.startAnimation(this.appear);
		}
	}
	
	/**
	 * 随机变换频道, 来自[下拉换台]手势.
	 * 
	 */
	private void randomChannel() {
		this.tracker.trackPageView("/random-channel");
		// A false result means a dialog is up, so no channel is chosen.
		if (!this.checkPlayable()) {
			return;
		}
		Channel c = null;
		// Without network only channel 1 is selected; otherwise FmUtil picks a random channel
		// based on login state.
		if (!NetworkUtil.checkMyNetwork()) {
			FmRadio.setCurrentChannel(1L);
			c = FmRadio.getCurChannel();
		} else {
			c = FmUtil.getRandomChannel(FmApp.isLogin());
		}
		
		// A null channel leaves playback unchanged.
		if (c != null) {
			FmApp.isPaused = false;
			FmService.launch(this, FmService.ACTION_SELECT_CHANNEL, c.getId());
		}
	}
	
	/**
	 * 移动"边播边更新"显示.
	 *
	 * @param y
	 */
	private void moveMidView(double y) {
		// The view scrolls by half the pull in the opposite direction: a 200 px pull gives
		// scrollTo(0, -100) and moves the content down 100 px.
		this.midView.scrollTo(0, (int) (-y / 2));
		String str;
		// 200 px is the switch threshold, and PullListener clamps the pull to 200 so a full pull
		// lands exactly on it. The flag is overwritten on every call, so pulling back below 200
		// cancels the switch.
		if (y >= 200.0) {
			this.isRandomChannel = true;
			str = FmUtil.colorfulStr("松开 ",
					"green") + "立即换台...";
			this.textChangeChannel.setText(Html.fromHtml(str));
			/* 箭头设置为向上 */
			this.arrowIv.setImageDrawable(this.getResources().getDrawable(R.drawable.arrow_up));
		} else {
			this.isRandomChannel = false;
			str = FmUtil.colorfulStr("下拉 ",
					"black") + "即可换台...";
			this.textChangeChannel.setText(Html.fromHtml(str));
			/* 箭头设置为向下 */
			this.arrowIv.setImageDrawable(this.getResources().getDrawable(R.drawable.arrow_down));
		}
	}
	
	/**
	 * 刷新频道文字显示.
	 * 
	 * @param name
	 */
	private void refreshChannelText(String name) {
		// Offline, the channel label is fixed whatever name is passed.
		if (!NetworkUtil.checkMyNetwork()) {
			this.channelTv.setText("红心 频道"); // 离线模式，显示红心频道.
		} else {
			// An empty or null name leaves the label unchanged; other names get the channel
			// suffix, e.g. "华语" becomes "华语频道", while the two special names already contain it.
			if (!TextUtils.isEmpty(name)) {
				if (!name.equals("红心频道") && !name.equals("私人频道")) {
					this.channelTv.setText(name + "频道");
				} else {
					this.channelTv.setText(name);
				}
			}
		}
	}
	
	/**
	 * 更新播放器,来自[屏幕旋转/切换Activity];拿缓存设置图标，不查询.
	 */
	private void updateUI() {
		// With no current song, only the channel label and the loop marker are updated.
		if (FmApp.getCurMusic() != null) {
			boolean rated = FmApp.getCurMusic().isLike();
			if (rated) {
				this.buttonLikeUnlike.setImageResource(R.drawable.btn_love);
			} else {
				this.buttonLikeUnlike.setImageResource(R.drawable.btn_unlove);
			}
			if (FmApp.isPaused) {
				this.buttonPP.setImageResource(R.drawable.btn_play);
				this.setPauseOrPlayBtnIsEnable(false);
			} else {
				this.buttonPP.setImageResource(R.drawable.btn_pause);
				this.setPauseOrPlayBtnIsEnable(true);
			}
			
			this.titleTv.setText(FmApp.getCurMusic().title);
			this.artistTv.setText(FmApp.getCurMusic().artist);
			this.loadAlbum(FmApp.getCurMusic().pictureUrl);
		}
		this.refreshChannelText(FmRadio.getCurChannel().getName());
		
		MediaPlayer mp = FmApp.getInstance().getPlayerEngine().getPlayer();
		// A trailing "." on the artist marks single-song looping, matching loop(); otherwise the
		// plain artist is restored.
		if (mp != null && mp.isLooping()) {
			this.artistTv.setText(this.artistTv.getText().toString().concat("."));
		} else if (FmApp.getCurMusic() != null) {
			this.artistTv.setText(FmApp.getCurMusic().artist);
		}
	}
	
	/**
	 * 关闭最近聆听列表,来自[返回键]、[最近聆听列表]按钮.
	 * 
	 * @param _v
	 */
	public void closeRList(View _v) {
		// Reverses recentListen: hides the list and shows the main player pane.
		this.rListLayout.setVisibility(View.GONE);
		this.mainView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 暂停或恢复播放,来自[暂停播放]按钮.
	 * 
	 * @param _v
	 */
	public void playPause(View _v) {
		// The tracked label reflects the state before the toggle, so pressing while playing
		// records a pause.
		this.tracker.trackPageView(this.getPlayerEngine().isPlaying() ? "/pause" : "/play");
		FmService.launch(this, FmService.ACTION_PLAY_PAUSE, null);
	}
	
	/**
	 * 垃圾歌曲处理:禁用按钮并通知服务.来自[垃圾桶]按钮.
	 * 
	 * @param _v
	 */
	public void hate(View _v) {
		this.tracker.trackPageView("/hate");
		// Progress and buttons are reset at once; they are enabled again when the service reports
		// the next song started.
		this.songTrackPb.setProgress(0);
		this.setPauseOrPlayBtnIsEnable(false);
		FmService.launch(this, FmService.ACTION_HATE, FmApp.getCurMusic());
	}
	
	/**
	 * 喜欢和取消喜欢,来自[爱心]按钮.
	 * 
	 * @param _v
	 */
	public void love(View _v) {
		// Liking needs login and applies only to kind 0 songs; the icon is updated when the
		// service broadcasts EVENT_MUSIC_LIKED or EVENT_MUSIC_UN_LIKED.
		if (!FmApp.isLogin()) {
			this.toast(R.string.login_required_when_like);
		} else {
			Song cur_song = FmApp.getCurMusic();
			if (cur_song != null && cur_song.kind == 0) {
				this.tracker.trackPageView(cur_song.isLike() ? "/unlike" : "/like");
				FmService.launch(this, FmService.ACTION_LIKE, cur_song);
			}
		}
	}
	
	/**
	 * 跳过歌曲，跳过以后禁止[爱心][跳过][黑心]三个按钮并等待返回.来自[跳过按钮].
	 * 
	 * @param _v
	 */
	public void skip(View _v) {
		// If checkPlayable shows a dialog, nothing is reset and no skip is sent.
		if (this.checkPlayable()) {
			this.tracker.trackPageView("/skip");
			this.songTrackPb.setProgress(0);
			this.setPauseOrPlayBtnIsEnable(false);
			FmService.launch(this, FmService.ACTION_SKIP, null);
		}
	}
	
	/**
	 * 个人中心(Profile).来自[用户头像]按钮.
	 * 
	 * @param _view
	 */
	public void profile(View _view) {
		if (!FmApp.isLogin()) {
			// 未登陆，登陆.
			LoginNewActivity.launch(this);
		} else {
			// 登陆，进入Profile.
			ProfileActivity.launch(this);
		}
		// Applies the slide transition after whichever screen was launched.
		FmUtil.leftSlip(this);
	}
	
	/**
	 * 重复播放.
	 * 
	 * @param _v
	 */
	public void loop(View _v) {
		// Only every fourth call toggles looping: taps 1 to 3 do nothing and tap 4 flips it. With
		// no player the count still advances.
		this.loopFlagNum++;
		if (this.loopFlagNum % 4 == 0) {
			MediaPlayer mp = FmApp.getInstance().getPlayerEngine().getPlayer();
			if (mp != null) {
				mp.setLooping(!mp.isLooping());
				if (mp.isLooping()) {
					this.tracker.trackPageView("/loop/on");
					Logger.d(TAG, "开启 循环播放(当前歌曲)");
					// The "." appended to the artist is the on-screen loop marker, and updateUI
					// reproduces it.
					this.artistTv.setText(this.artistTv.getText().toString().concat("."));
				} else if (FmApp.getCurMusic() != null) {
					this.tracker.trackPageView("/loop/off");
					Logger.d(TAG, "关闭 循环播放(当前歌曲)");
					this.artistTv.setText(FmApp.getCurMusic().artist);
				}
			}		
		}
	}
	
	/**
	 * 最近播放歌曲列表弹出.来自[播放列表]按钮.
	 * 
	 * @param _view
	 */
	public void recentListen(View _view) {
		// Fresh history is fetched each time the list opens.
		this.recentSongList = SgtFactory.getPLManager().getRecentListenMusics();
		
		// When the history is empty or does not start with a kind 0 song, the current song is
		// appended as a skipped entry.
		if (this.recentSongList.isEmpty() || this.recentSongList.get(0).song.kind != 0) {
			Song cur_music = FmApp.getCurMusic();
			if (cur_music != null) {
				this.recentSongList.add(new History(cur_music, FmApi.TYPE_SKIP));
			}
		}

		// Removal runs in a second pass because removing inside the for-each over the same list
		// would throw ConcurrentModificationException.
		List< History > del_list = new ArrayList< History >(); // 移除 kind 不为 0 的歌曲.
		for (History h : this.recentSongList) {
			if (h.song.kind != 0) {
				del_list.add(h);
			}
		}
		for(History h:del_list){
			this.recentSongList.remove(h);
		}
		
		this.mainView.setVisibility(View.GONE);
		this.rListLayout.setVisibility(View.VISIBLE);
		
		// The adapter reads recentSongList directly, so this redraws it with the filtered list.
		this.imageAdapter.notifyDataSetChanged();		
	}
	
	/**
	 * 分享.来自[分享]按钮.
	 * 
	 * @param _view
	 */
	public void share(View _view) {
		Song cur_music = FmApp.getCurMusic();
		
		// Checks run in order (login, network, loaded song), and the first failure shows its toast
		// and stops.
		if (!FmApp.isLogin()) {
			this.toast(R.string.login_required_when_share);
		} else if (!NetworkUtil.checkAllNetwork()) {
			this.toast(R.string.network_required_when_share);
		} else if (cur_music == null) {
			this.toast("歌曲正在加载，请稍后分享:)");
		} else {
			// ShareActivity receives the song and channel as plain extras.
			Intent i = new Intent(this, ShareActivity.class);
			i.putExtra("song_channel", FmRadio.getCurChannel().getName());
			i.putExtra("song_id", cur_music.id);
			i.putExtra("song_title", cur_music.title);
			i.putExtra("song_artist", cur_music.artist);
			this.startActivity(i);
		}
	}
	
	/**
	 * 频道列表.
	 * 
	 * @param _v
	 */
	public void channel(View _v) {
		ChannelGroupActivity.launch(this);
		FmUtil.rightSlip(this);
	}
	
	/**
	 * 加载专辑图片.
	 * 
	 * @param _url
	 */
	private void loadAlbum(String _url) {
		byte[] pic_data;
		// Offline covers are read from the album directory, using the hash code of the current
		// song's picture URL as the file name; otherwise the bytes come from the HTTP fetcher for
		// _url.
		if (FmRadio.isOffline && FmApp.getCurMusic() != null) {
			pic_data = FileUtil.getBinaryData(Constants.ALBUM_DIR, String.valueOf(FmApp.getCurMusic().pictureUrl.hashCode()));
		} else {
			pic_data = SgtFactory.getHttpFetcher().getContent(_url);
		}
		
		// When no bytes arrive, the previous bitmap and image are left as they are.
		if (pic_data != null) {
			// The old bitmap is recycled before the replacement is decoded, so one cover bitmap is
			// held at a time.
			if (this.albumBitmap != null) {
				this.albumBitmap.recycle();
			}
			
			this.albumBitmap = BitmapFactory.decodeByteArray(pic_data, 0, pic_data.length);
			if (this.albumBitmap != null) {
				// The view shows a reflected image built from the decoded bitmap.
				this.albumIv.setImageBitmap(ImageUtil.createReflectedImage(this.albumBitmap));
			}
		}
	}
	
	/**
	 * 播放Activity.
	 * 
	 * @param c Context
	 */
	public static final void launch(Context c) {
		Intent intent = new Intent(c, FmPlayerActivity.class);
		// With CLEAR_TOP, an existing player instance in the task is brought forward by finishing
		// the activities above it, so a second copy is not stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		c.startActivity(intent);
	}
	
	/**
	 * 最近播放歌曲列表的Adapter.
	 */
	private class ImageAdapter extends BaseAdapter {
		
		public ImageAdapter() {
			// Loads the initial history into the outer field, which every adapter call then reads.
			FmPlayerActivity.this.recentSongList = SgtFactory.getPLManager().getRecentListenMusics();
		}
		
		@Override
		public int getCount() {
			return FmPlayerActivity.this.recentSongList.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the History entry.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout v = (RelativeLayout) LayoutInflater.from(FmApp.getContext()).inflate(R.layout.player_rlist_item, null);
			
			// Each row's listener captures its own Song, so the like button toggles that entry.
			final Song song = FmPlayerActivity.this.recentSongList.get(position).song;
			
			final ImageView album_img = (ImageView) v.findViewById(R.id.player_rlist_item_album_img);
			final TextView title = (TextView) v.findViewById(R.id.player_rlist_item_title);
			final TextView artist = (TextView) v.findViewById(R.id.player_rlist_item_artist);
			final TextView album_title = (TextView) v.findViewById(R.id.player_rlist_item_album_title);
			final ImageButton like_btn = (ImageButton) v.findViewById(R.id.player_rlist_item_like);
			like_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (FmApp.isLogin()) {
						// The icon flips here; LoveTask flips the song's flag. Liked songs show the
						// "un_like" drawable, the same as in getView below.
						if (song.isLike()) {
							FmPlayerActivity.this.tracker.trackPageView("/rlist/unlike");
							like_btn.setImageResource(R.drawable.btn_player_rlist_like);
						} else {
							FmPlayerActivity.this.tracker.trackPageView("/rlist/like");
							like_btn.setImageResource(R.drawable.btn_player_rlist_un_like);
						}
						new LoveTask().execute(song);
					} else {
						FmPlayerActivity.this.toast(R.string.login_required_when_like);
					}
				}
			});
			
			title.setText(song.title);
			// The album title is wrapped in double angle brackets, e.g. "<<Blue>>".
			album_title.setText("<<".concat(song.albumTitle).concat(">>"));
			artist.setText(song.artist);
			
			// Rows start with the layout's default like icon, and liked songs switch to the other
			// drawable.
			if (song.isLike()) {
				like_btn.setImageResource(R.drawable.btn_player_rlist_un_like);
			}
			
			byte[] pic_data = SgtFactory.getHttpFetcher().getContent(song.pictureUrl);
			// When no bytes are returned, the default album image is shown.
			if (pic_data != null) {
				Bitmap bm = BitmapFactory.decodeByteArray(pic_data, 0, pic_data.length);
				album_img.setImageBitmap(bm);
			} else {
				album_img.setImageDrawable(FmPlayerActivity.this.getResources().getDrawable(R.drawable.default_album));
			}
			
			return v;
		}
	}
	
	/**
	 * 播放器Broadcast Receiver.
	 */
	private class PlayerBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts with a null context, intent or action are ignored.
			if (context == null || intent == null) {
				return;
			}
			
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			
			if (action.equals(FmPlayer.EVENT_MUSIC_LIKED)) {
				FmPlayerActivity.this.buttonLikeUnlike.setImageResource(R.drawable.btn_love);
			} else if (action.equals(FmPlayer.EVENT_MUSIC_STATE_CHANGED)) {
				// A missing state extra becomes INVALID_STATE and falls to the default branch.
				int state = intent.getIntExtra(FmPlayer.EXTRA_STATE, Constants.INVALID_STATE);
				
				switch (state) {
				case Constants.STATE_PREPARE:
					FmPlayerActivity.this.songTrackPb.setProgress(0);
					break;
				
				case Constants.STATE_STARTED:
					String artist = intent.getStringExtra(FmPlayer.EXTRA_ARTIST);
					String title = intent.getStringExtra(FmPlayer.EXTRA_TITLE);
					
					FmPlayerActivity.this.artistTv.setText(artist);
					FmPlayerActivity.this.titleTv.setText(title);
					
					// A new song re-evaluates hate and like for its kind and channel.
					FmPlayerActivity.this.setBtnIsEnable();
					FmPlayerActivity.this.buttonPP.setImageResource(R.drawable.btn_pause);
					
					// Pending lyric parses are dropped before a new one is queued, so the lyric
					// list is built once for the new song.
					FmPlayerActivity.this.lyricHandler.removeCallbacksAndMessages(null);
					FmPlayerActivity.this.lyricHandler.sendEmptyMessage(0);
					
					// Removing before posting keeps a single progress tick running.
					FmPlayerActivity.this.handler.removeCallbacks(FmPlayerActivity.this.positionRunnable);
					FmPlayerActivity.this.handler.postDelayed(FmPlayerActivity.this.positionRunnable, 0);
					
					if (!FmRadio.isOffline) {
						FmPlayerActivity.this.tracker.trackPageView("/song/started/" + FmRadio.getCurChannel().getName());
					}

					// The channel text comes from the broadcast, so a channel change made by the
					// service shows here.
					String channel = intent.getStringExtra(FmPlayer.EXTRA_CHANNEL);
					FmPlayerActivity.this.refreshChannelText(channel);
					break;
                
				case Constants.STATE_FINISHED:
				case Constants.STATE_FAILED:
				case Constants.STATE_CANCELLED:
				case Constants.STATE_IDLE:
				case Constants.STATE_ERROR:
				case Constants.STATE_MUSIC_SKIPPED:
					// Any terminal or skip state stops the tick and clears the labels and
					// progress.
					FmPlayerActivity.this.handler.removeCallbacks(FmPlayerActivity.this.positionRunnable);
					FmPlayerActivity.this.artistTv.setText("");
					FmPlayerActivity.this.titleTv.setText("");
					FmPlayerActivity.this.songTrackPb.setProgress(0);
					FmPlayerActivity.this.buttonLikeUnlike.setImageResource(R.drawable.btn_unlove);
					FmPlayerActivity.this.buttonPP.setImageResource(R.drawable.btn_pause);
					break;
				
				case Constants.STATE_MUSIC_PAUSED:
					FmPlayerActivity.this.handler.removeCallbacks(FmPlayerActivity.this.positionRunnable);
					
					artist = intent.getStringExtra(FmPlayer.EXTRA_ARTIST);
					title = intent.getStringExtra(FmPlayer.EXTRA_TITLE);
					// Empty or missing extras keep the text already shown.
					if (artist != null && !artist.equals("")) {
						FmPlayerActivity.this.artistTv.setText(artist);
					}
					if (title != null && !title.equals("")) {
						FmPlayerActivity.this.titleTv.setText(title);
					}
					
					FmPlayerActivity.this.buttonLikeUnlike.setImageResource((!FmApp.getCurMusic().isLike()) ? R.drawable.btn_unlove : R.drawable.btn_love);
					FmPlayerActivity.this.buttonPP.setImageResource(R.drawable.btn_play);
					FmPlayerActivity.this.setPauseOrPlayBtnIsEnable(false);
					break;
				
				case Constants.STATE_MUSIC_RESUMED:
					// A resume restarts the progress tick and reparses lyrics as a start does, but
					// leaves the channel label alone.
					artist = intent.getStringExtra(FmPlayer.EXTRA_ARTIST);
					title = intent.getStringExtra(FmPlayer.EXTRA_TITLE);
					if (artist != null && !artist.equals("")) {
						FmPlayerActivity.this.artistTv.setText(artist);
					}
					if (title != null && !title.equals("")) {
						FmPlayerActivity.this.titleTv.setText(title);
					}
					
					FmPlayerActivity.this.buttonPP.setImageResource(R.drawable.btn_pause);
					FmPlayerActivity.this.setPauseOrPlayBtnIsEnable(true);
					FmPlayerActivity.this.handler.removeCallbacks(FmPlayerActivity.this.positionRunnable);
					FmPlayerActivity.this.handler.postDelayed(FmPlayerActivity.this.positionRunnable, 0);
					
					FmPlayerActivity.this.lyricHandler.removeCallbacksAndMessages(null);
					FmPlayerActivity.this.lyricHandler.sendEmptyMessage(0);
					break;
				default:
					break;
				}
			} else if (action.equals(FmPlayer.EVENT_MUSIC_UN_LIKED)) {
				FmPlayerActivity.this.buttonLikeUnlike.setImageResource(R.drawable.btn_unlove);
			} else if (action.equals(FmPlayer.ACTION_UPDATE_ALBUM)) {
				// Only states 1 and 2 reload the cover from the URL extra; any other value,
				// including the default -1, is ignored.
				int picState = intent.getIntExtra(FmPlayer.EXTRA_STATE, -1);
				switch (picState) {
				
				case 1:
				case 2:
					String url = intent.getStringExtra(Constants.EXTRA_PICTURE_URL);
					FmPlayerActivity.this.loadAlbum(url);
					break;
				
				default:
					break;
				}
			} else if (action.equals(FmPlayer.EVENT_CHANNEL_CHANGED)) {
				// Channel-change broadcasts update the label only.
				FmPlayerActivity.this.refreshChannelText(intent.getStringExtra(FmPlayer.EXTRA_CHANNEL));
			}
		}
	}
	
	/**
	 * 下拉"边播边更新"监听.
	 */
	private class PullListener implements View.OnTouchListener {
		
		@Override
		public boolean onTouch(View _v, MotionEvent _e) {
			// Offsets are measured from the ACTION_DOWN position stored in lastMotionX and
			// lastMotionY.
			int y = (int) _e.getY();
			int x = (int) _e.getX();
			float offsetY = y - FmPlayerActivity.this.lastMotionY;
			float offsetX = x - FmPlayerActivity.this.lastMotionX;
			// With offsetX 0 the float division yields infinity, which passes the slope test, so a
			// perfectly vertical pull counts.
			float slopeRatio = Math.abs(offsetY / offsetX);// 斜率.
			float distance = offsetY;
			
			switch (_e.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				FmPlayerActivity.this.lastMotionY = y;
				FmPlayerActivity.this.lastMotionX = x;
				break;
			
			case MotionEvent.ACTION_MOVE:
				// 斜率不小于 tan(75°) 时视为竖直下拉.
				if (distance > 0) {
					if (slopeRatio >= Constants.TAN_75) {
						if (distance >= 200.0F) {
							distance = 200.0F;
						}
						FmPlayerActivity.this.moveMidView(distance);
					}
				}
				break;
			
			case MotionEvent.ACTION_UP:
				// A long enough movement switches channel only if the pull reached the threshold.
				// A release under 5 px sideways and under 5 px down counts as a tap, which shows
				// lyrics on the cover and shows the cover anywhere else.
				if (Math.abs(offsetX) > Constants.MIN_SLIP_DOWN_DISTANCE || offsetY > Constants.MIN_SLIP_UP_DISTANCE) {
					if (FmPlayerActivity.this.isRandomChannel) {
						FmPlayerActivity.this.isRandomChannel = false;
						FmPlayerActivity.this.randomChannel();
					}
				} else if (Math.abs(offsetX) < 5 && offsetY < 5) {
					if (_v.getId() == FmPlayerActivity.this.albumIv.getId()) {
						FmPlayerActivity.this.showLyric();
					} else {
						FmPlayerActivity.this.showAlbum();
					}
				}
				// Snaps the header back, which also clears isRandomChannel and restores the
				// pull-down hint.
				FmPlayerActivity.this.moveMidView(0);
				break;
			
			default:
				break;
			}
			// Returning true consumes every event, so this listener receives the whole gesture.
			return true;
		}
	}
}
