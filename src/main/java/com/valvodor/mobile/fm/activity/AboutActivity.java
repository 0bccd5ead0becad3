/*
 * Shows the about screen with the installed version, reveals a hidden author label after ten logo
 * taps, and checks for a newer release on demand. The update button plays a bounce animation. If a
 * network is available, a worker thread waits briefly, stores the server's version name in
 * serverRadioVersion and posts an empty message. updateHandler then compares the two versions on
 * the main thread and either offers a dialog that opens the download page or shows an up-to-date
 * toast. serverRadioVersion is the only state the thread and the handler share, so it is assigned
 * before the message is sent.
 */
package com.valvodor.mobile.fm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.base.BaseActivity;
import com.valvodor.mobile.fm.component.ui.CustomOKCancelDialog;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.util.Constants;
import com.valvodor.mobile.fm.util.FmUtil;

public class AboutActivity extends BaseActivity{
    /**
     * Counts logo taps toward ten and is reset when the label appears, so every tenth tap replays
     * the slide-in.
     */
    private int logo_click_times = 0;
    private ImageView title_iv;
    private TextView version_tv;

    private String serverRadioVersion;
    
    /**
     * Created on the activity's thread, so dialog and toast calls are allowed here; the message
     * content is ignored and serverRadioVersion is read instead.
     */
    private Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            
            int server_version = FmUtil.changeVersionStringToInt(serverRadioVersion);
            int local_version = FmUtil.changeVersionStringToInt(FmUtil.getAppVersionName());
            // Only a strictly larger server number offers the update; an equal or smaller one
            // shows the up-to-date toast.
            if(server_version > local_version){
                tracker.trackPageView("/about/check2update/" +serverRadioVersion);
                CustomOKCancelDialog dialog = new CustomOKCancelDialog(AboutActivity.this, R.style.noTitleDialog) {
                    @Override
                    public void btnOKClicked() {
                        this.dismiss();
                        
                        // ACTION_VIEW with the URL built from the server version lets the system
                        // choose an app to open the download page.
                        Intent it = new Intent("android.intent.action.VIEW", Uri.parse(Constants.getUpdateUrl(serverRadioVersion)));
                        startActivity(it);
                    }
                    
                    @Override
                    public void btnCancelClicked() {
                        this.dismiss();
                    }
                };
                
                dialog.msg = AboutActivity.this.getResources().getString(R.string.new_version_ticker_text);
                dialog.title = "版本更新";
                
                dialog.show();
            }else{
              toastL(R.string.current_is_latest_version);
            }
        }
    };
    
    @Override
    public void myCreate(){
        tracker.trackPageView("/about");
        setContentView(R.layout.about);

        this.title_iv = (ImageView)findViewById(R.id.about_title_iv);
        this.version_tv = (TextView)findViewById(R.id.about_version_tv);
        version_tv.setText("当前版本:".concat(FmUtil.getAppVersionName()));
    }
    
    public void logoClick(View view){
        // Pre-increment makes the first tap count as 1, so the case fires on the tenth tap.
        switch(++logo_click_times){
            case 10:
                TextView author_tv = (TextView) this.findViewById(R.id.about_author);
                author_tv.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_left_in_slow);
                author_tv.startAnimation(animation);
                logo_click_times = 0;
                break;
        }
    }
    
    public void btnUpdateClick(View view){
        tracker.trackPageView("/about/checkUpdate");
        View parent = (View) view.getParent();
        float from_x = 0f;
        float to_x = 0f;
        float from_y = 0f;
        // Drop distance is the parent height minus the button, title image, version text and 300
        // more pixels; e.g. 1200 - 100 - 300 - 50 - 300 = 450 px down, and a short layout gives a
        // negative value that moves the button up.
        float to_y = parent.getHeight() - view.getHeight() - title_iv.getHeight() - version_tv.getHeight() - 300;

        TranslateAnimation animation = new TranslateAnimation(from_x, to_x, from_y, to_y);
        animation.setDuration(2000L);
        animation.setStartOffset(118L);
        animation.setRepeatMode(TranslateAnimation.RESTART);
        int repeat_count = 0;
        // A repeat count of zero plays the animation once, so the repeat mode above has no effect.
        animation.setRepeatCount(repeat_count);
        animation.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));
        view.startAnimation(animation);
        
        if ( NetworkUtil.checkAllNetwork() ) {
            new Thread(new Runnable(){
                @Override
                public void run(){
                    try{
                        // Pauses 618 ms before the request; an interrupt only prints the trace and
                        // the fetch still runs.
                        Thread.sleep(618);
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }
                    serverRadioVersion = FmApi.getRadioVersionName();
                    updateHandler.sendEmptyMessage(0);
                }
            }).start();
        } else {
            toast("哎呀, 您的网络有问题呀~");
        }
    }

	@Override
	protected View getRootView() {
		return findViewById(R.id.about_root);
	}
}
