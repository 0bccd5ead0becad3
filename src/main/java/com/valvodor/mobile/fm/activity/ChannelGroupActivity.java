/*
 * Hosts three channel lists (private, public and artist) as child activities embedded in one
 * FrameLayout, switched by three tab buttons. myCreate binds the views. myInit then loads the
 * channel lists through FmApp, opens the tab saved in Preference and wires the tab touch
 * listeners. Each tab handler restyles all three buttons, rewrites the header text, records
 * currentFM and replaces the container's content with the decor view of the child activity that
 * getView starts. A one-shot timer later asks FmUtil to update the channels away from the UI
 * thread.
 */
package com.valvodor.mobile.fm.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.base.BaseGroupActivity;
import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ChannelGroupActivity extends BaseGroupActivity {

	private FrameLayout container;
	private Button privateFmBtn, publicFmBtn, artistFmBtn;
	
	/**
	 * Holds the id of the tab now shown. The touch listeners read it to ignore presses on the
	 * active tab, and each *FmBtnClick method sets it.
	 */
	private int currentFM;
    private TextView txtMax, txtMinTop, txtMinBot;
	
	@Override
	protected void myCreate() {
		setContentView(R.layout.channels);
		container = (FrameLayout) findViewById(R.id.channel_container);
		artistFmBtn = (Button) findViewById(R.id.channel_artist_btn);
		publicFmBtn = (Button) findViewById(R.id.channel_common_btn);
		privateFmBtn = (Button) findViewById(R.id.channel_personal_btn);

        FrameLayout row_title_layout = (FrameLayout) findViewById(R.id.channel_row_title);
        txtMax = (TextView) row_title_layout.findViewById(R.id.channel_row_title_txt1);
        txtMinTop = (TextView) row_title_layout.findViewById(R.id.channel_row_title_txt3);
        txtMinBot = (TextView) row_title_layout.findViewById(R.id.channel_row_title_txt2);
	}

	@Override
	protected void myInit() {
    	// Fills FmApp's channel map before the saved tab is opened below; the map is reloaded only
    	// when it is empty or marked stale.
    	FmApp.initChannels();
		currentFM = Preference.getSelectedFm();

		// 0 = private, 1 = public, 2 = artist
		switch (currentFM) {
		case Constants.FM_PRIVATE:
			privateFmBtnClick();
			break;
		case Constants.FM_PUBLIC:
			publicFmBtnClick();
			break;
		case Constants.FM_ARTIST:
			artistFmBtnClick();
			break;
		// An unrecognised saved value opens no tab, so the container stays empty, no button is
		// highlighted and all three listeners stay live.
		default:
			break;
		}

		// Every event is consumed by returning true, so the button's own click handling never
		// runs. The press colour is set on ACTION_DOWN and the tab switches on ACTION_UP. The
		// literal 2 must stay equal to Constants.FM_ARTIST, or the active tab would react to
		// presses.
		artistFmBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (currentFM != 2) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						artistFmBtn.setTextColor(resources.getColor(R.color.dark_green));
						break;

					case MotionEvent.ACTION_UP:
						// The white set here is overridden at once by artistFmBtnClick, which
						// applies dark green and the 'on' background.
						artistFmBtn.setTextColor(Color.WHITE);
						artistFmBtnClick();
						break;
					}
				}
				return true;
			}
		});

		// Works like the artist listener, with the literal 0 standing for the private tab.
		privateFmBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (currentFM != 0) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						privateFmBtn.setTextColor(resources.getColor(R.color.dark_green));
						break;

					case MotionEvent.ACTION_UP:
						privateFmBtn.setTextColor(Color.WHITE);
						privateFmBtnClick();
						break;
					}
				}
				return true;
			}
		});

		// Works like the artist listener, with the literal 1 standing for the public tab.
		publicFmBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (currentFM != 1) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						publicFmBtn.setTextColor(resources.getColor(R.color.dark_green));
						break;

					case MotionEvent.ACTION_UP:
						publicFmBtn.setTextColor(Color.WHITE);
						publicFmBtnClick();
						break;
					}
				}
				return true;
			}
		});

        // Runs once, 5000 ms later, on the Timer's own thread rather than the UI thread; the timer
        // then ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FmUtil.updateChannel();
                // Cancelling from inside run ends the timer's thread, because nothing else is
                // scheduled on it.
                timer.cancel();
            }
        }, 5000L);
	}
	
	

	/**
	 * The three click methods differ only in which button gets dark green text and the 'on'
	 * background. Each resets the other two to white with their plain background, so exactly one
	 * tab looks selected.
	 */
	private void artistFmBtnClick() {
        initText(Constants.FM_ARTIST);
		artistFmBtn.setTextColor(resources.getColor(R.color.dark_green));
		artistFmBtn.setBackgroundResource(R.drawable.btn_fm_artist_on);
		publicFmBtn.setTextColor(Color.WHITE);
		publicFmBtn.setBackgroundResource(R.drawable.btn_fm_public);
		privateFmBtn.setTextColor(Color.WHITE);
		privateFmBtn.setBackgroundResource(R.drawable.btn_fm_private);
		currentFM = Constants.FM_ARTIST;
		showArtistFm(null);
	}

	private void publicFmBtnClick() {
        initText(Constants.FM_PUBLIC);
		artistFmBtn.setTextColor(Color.WHITE);
		artistFmBtn.setBackgroundResource(R.drawable.btn_fm_artist);
		publicFmBtn.setTextColor(resources.getColor(R.color.dark_green));
		publicFmBtn.setBackgroundResource(R.drawable.btn_fm_public_on);
		privateFmBtn.setTextColor(Color.WHITE);
		privateFmBtn.setBackgroundResource(R.drawable.btn_fm_private);
		currentFM = Constants.FM_PUBLIC;
		showPublicFm(null);
	}

	private void privateFmBtnClick() {
        initText(Constants.FM_PRIVATE);
		artistFmBtn.setTextColor(Color.WHITE);
		artistFmBtn.setBackgroundResource(R.drawable.btn_fm_artist);
		publicFmBtn.setTextColor(Color.WHITE);
		publicFmBtn.setBackgroundResource(R.drawable.btn_fm_public);
		privateFmBtn.setTextColor(resources.getColor(R.color.dark_green));
		privateFmBtn.setBackgroundResource(R.drawable.btn_fm_private_on);
		currentFM = Constants.FM_PRIVATE;
		showPrivateFm(null);
	}

    /**
     * Unknown ids leave the header text unchanged. FM_LATEST has its own text here, although no
     * tab in this activity selects it.
     */
    private void initText(int _fm) {
        if (_fm == Constants.FM_PRIVATE) {
            txtMax.setText("了解");
            txtMinTop.setText("你喜爱的音乐基因");
            txtMinBot.setText("让好音乐自己找到你");
        } else if (_fm == Constants.FM_PUBLIC) {
            txtMax.setText("乐随心动");
            txtMinTop.setText("总有一个频率");
            txtMinBot.setText("最适合现在的你");
        } else if (_fm == Constants.FM_ARTIST) {
            txtMax.setText("听听看");
            txtMinTop.setText("你喜爱的音乐人");
            txtMinBot.setText("为你精挑细选的音乐");
        } else if (_fm == Constants.FM_LATEST) {
            txtMax.setText("新鲜?");
            txtMinTop.setText("最近更新的频道");
            txtMinBot.setText("我们每天都在进步~");
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings forward an instance already in the task and finishes
     * everything above it, instead of stacking a second copy.
     */
    public final static void launch(Context c) {
        Intent intent = new Intent(c, ChannelGroupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
    }

	@Override
	protected View getRootView() {
		return findViewById(R.id.channel_root_view);
	}

	@Override
	public void back(View _v) {
		finish();
		FmUtil.leftSlip(this);
	}
	
	public void showArtistFm(View _v) {
		// removeAllViewsInLayout skips the layout request that removeAllViews makes; the addView
		// on the next line requests a layout anyway.
		container.removeAllViewsInLayout();
		container.addView(getView(ArtistFmActivity.class));
	}

	public void showPublicFm(View _v) {
		container.removeAllViews();
		container.addView(getView(PublicFmActivity.class));
	}

	public void showPrivateFm(View _v) {
		container.removeAllViews();
		container.addView(getView(PrivateFmActivity.class));
	}

	/**
	 * Starts the given activity as a child of this group through the LocalActivityManager and
	 * returns the decor view of its window, which the show methods place in the container.
	 */
	private View getView(Class<?> _activity) {

		Intent intent = new Intent(this, _activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		final Window w = getLocalActivityManager().startActivity(_activity.getClass().getSimpleName(), intent);
		return w.getDecorView();
	}

	/**
	 * Detects a swipe measured from the position stored on the last ACTION_DOWN in lastMotionX and
	 * lastMotionY. Example: a press at (300, 200) released at (100, 230) gives offsetX -200,
	 * offsetY 30 and a ratio of 0.15, which is within TAN_30, so the player opens if 200 exceeds
	 * MIN_SLIP_DOWN_DISTANCE. A purely vertical move makes offsetX 0; the float division then
	 * gives infinity or NaN, and both fail the TAN_30 test.
	 */
	private class PushListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View _v, MotionEvent _e) {
			int y = (int) _e.getY();
			int x = (int) _e.getX();
			float offsetY = y - lastMotionY;
			float offsetX = x - lastMotionX;
			float offsetY_offsetX = Math.abs(offsetY / offsetX);

			final int action_code = _e.getAction();
			switch (action_code) {

			case MotionEvent.ACTION_DOWN:
				lastMotionY = y;
				lastMotionX = x;
				break;

			case MotionEvent.ACTION_UP:
				// leftward swipe flatter than 30 degrees opens the player
				if (Math.abs(offsetX) > Constants.MIN_SLIP_DOWN_DISTANCE || offsetY > Constants.MIN_SLIP_UP_DISTANCE) {
					if (offsetY_offsetX <= Constants.TAN_30 && offsetX < 0) {
						Intent i = new Intent(ChannelGroupActivity.this, FmPlayerActivity.class);
                        startActivity(i);
						FmUtil.leftSlip(ChannelGroupActivity.this);
					}
				}
				break;
			}
			return true;
		}
	}
}
