/*
 * Runs a first-run guide that shows seven full-screen images in a ScrollViewGroup, with a page
 * indicator bound to it. A screen-change listener updates the indicator and swaps the skip
 * button's image on the last page. The activity handles touches itself: it passes them to the
 * group's gesture detector, except leftward drags on the last page, where a leftward drag opens
 * the player instead. Building the guide clears the first-run flag in Preference.
 */
package com.valvodor.mobile.fm.activity;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.base.BaseActivity;
import com.valvodor.mobile.fm.component.ui.PageControlView;
import com.valvodor.mobile.fm.component.ui.ScrollViewGroup;
import com.valvodor.mobile.fm.config.Preference;

public class HelpActivity extends BaseActivity implements View.OnTouchListener {
    private ScrollViewGroup viewGroup;
    private PageControlView pageControl;
    private ImageButton skipBtn;
    /**
     * Holds the x position of the last ACTION_DOWN; it is reset to 0 on ACTION_UP.
     */
    private int mLastMotionX;
    /**
     * Set when a leftward drag of more than 5 pixels happens on the last page; read and cleared on
     * ACTION_UP.
     */
    private boolean isMove = false;

    @Override
    protected void myCreate() {
        tracker.trackPageView("/setting/help");
        setContentView(R.layout.help);

        skipBtn = (ImageButton) findViewById(R.id.help_skip_btn);
        viewGroup = (ScrollViewGroup) findViewById(R.id.help_scrollViewGroup);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.guide_begin);
        viewGroup.addView(imageView);

        ImageView imageView1 = new ImageView(this);
        imageView1.setImageResource(R.drawable.guide_player);
        viewGroup.addView(imageView1);

        ImageView imageView2 = new ImageView(this);
        imageView2.setImageResource(R.drawable.guide_widget);
        viewGroup.addView(imageView2);

        ImageView imageView3 = new ImageView(this);
        imageView3.setImageResource(R.drawable.guide_pull);
        viewGroup.addView(imageView3);

        ImageView imageView4 = new ImageView(this);
        imageView4.setImageResource(R.drawable.guide_channels);
        viewGroup.addView(imageView4);

        ImageView imageView5 = new ImageView(this);
        imageView5.setImageResource(R.drawable.guide_setting);
        viewGroup.addView(imageView5);

        ImageView imageView6 = new ImageView(this);
        imageView6.setImageResource(R.drawable.guide_ok);
        viewGroup.addView(imageView6);

        viewGroup.setCurrentScreenIndex(0);//默认从第一个屏幕开始显示

        pageControl = (PageControlView) findViewById(R.id.help_pageControl);
        pageControl.bindScrollViewGroup(viewGroup);

        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HelpActivity.this, FmPlayerActivity.class));
                finish();
            }
        });
        viewGroup.setOnScreenChangeListener(new ScrollViewGroup.OnScreenChangeListener() {
            @Override
            public void onScreenChange(int currentIndex) {
                pageControl.generatePageControl(currentIndex);
                if(viewGroup.isCurrentScreenEnd()){
                    skipBtn.setImageResource(R.drawable.btn_complete);
                }else{
                    skipBtn.setImageResource(R.drawable.btn_jump);
                }
            }
        });
        viewGroup.setOnTouchListener(this);
        // The flag is cleared as soon as the guide is built, whether or not the user finishes it.
        Preference.setFirstRun(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int offset = x - mLastMotionX;

        // On the last page only rightward moves reach the detector, so it cannot scroll past the
        // end. Because mLastMotionX is 0 after each ACTION_UP, the next ACTION_DOWN at any x above
        // 0 counts as rightward and still reaches the detector.
        if (!viewGroup.isCurrentScreenEnd() || (offset > 0)) {
            viewGroup.gestureDetector.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionX = x;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // When the group's fling flag is not set, snapToDestination settles the scroll.
                // The flag is then cleared for the next gesture.
                if (!viewGroup.fling) {
                    viewGroup.snapToDestination();
                }
                viewGroup.fling = false;
                mLastMotionX = 0;

                // swiping past the last page opens the player
                if (isMove) {
                    startActivity(new Intent(this, FmPlayerActivity.class));
                    finish();
                }

                isMove = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Example: on the last page, a press at x 400 followed by a move to 390 gives an
                // offset of -10, below -5, so lifting the finger opens the player.
                if (offset < -5 && viewGroup.isCurrentScreenEnd()) {
                    isMove = true;
                }
                break;
            }
        }

        return true;
    }

    public final static void launch(Context c) {
        Intent intent = new Intent(c, HelpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(intent);
    }

    @Override
    protected View getRootView() {
        return findViewById(R.id.help_root);
    }

    @Override
    public void back(View _v) {
        finish();
    }
}
