/*
 * Lets the user edit a prefilled message about a song and post it to every service marked as bound
 * in the user's bind list. myInit reads the song fields from the launching intent's extras and
 * fills the text box. myStart rereads the bind list, switches between the bind and share buttons,
 * and rebuilds one icon per ShareBind value. share runs the posts on a background thread and
 * reports back through shareHandler, which closes the progress dialog, shows the outcome and
 * finishes the screen on success.
 */
package com.valvodor.mobile.fm.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvodor.mobile.fm.activity.base.BaseActivity;
import com.valvodor.mobile.fm.config.ShareBind;
import com.valvodor.mobile.fm.network.FmApi;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.util.FmUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity
{
  
  private Button bindBtn, shareBtn;
  private ImageView[] icons;
  private LinearLayout bindIconsLayout;
  private EditText contentEt;
  private ProgressDialog sharePDialog;
  private String songId, channel, artist, title;
  private boolean isBind;
  /**
   * JSON object keyed by the string form of each ShareBind id, holding one boolean per service.
   */
  private JSONObject bindList;
  
  public ShareActivity()
  {
    // bindList is read again in myStart, so a binding made from this screen is seen on return.
    bindList = FmApp.getUser_2().getBindList();
  }
  
  /**
   * Created while the activity is constructed, so its messages are handled on the main thread,
   * where the dialog and toasts can be touched.
   */
  private Handler shareHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      sharePDialog.dismiss();
      toast(msg.what == 1 ? "分享成功, 再接再厉哦~" : "分享失败了, 太失败了~");
      // Only a successful share (what == 1) closes the screen; on failure the user stays on it.
      if (msg.what == 1)
      {
        back(null);
      }
    }
  };
  
  @Override
  public void myCreate()
  {
    tracker.trackPageView("/share");
    setContentView(R.layout.share);
    icons = new ImageView[ShareBind.values().length];
    bindBtn = (Button)findViewById(R.id.share_2bind_btn);
    shareBtn = (Button)findViewById(R.id.share_share_btn);
    bindIconsLayout = (LinearLayout)findViewById(R.id.share_bind_icons_layout);
    contentEt = (EditText)findViewById(R.id.share_content);
  }
  
  @Override
  protected void myInit()
  {
    Intent intent = getIntent();
    Bundle _bdl = intent.getExtras();
    songId = _bdl.getString("song_id");
    title = _bdl.getString("song_title");
    channel = _bdl.getString("song_channel");
    artist = _bdl.getString("song_artist");
    contentEt.setText(FmUtil.buildString(new Object[] {"我正在听#", artist, "#的《", title, "》, 来自#美乐电台#的", channel, "~"}, 40));
  }
  
  @Override
  protected void myStart() throws JSONException
  {
    bindList = FmApp.getUser_2().getBindList();
    for (ShareBind shareBind : ShareBind.values())
    {
      if (shareBind != null)
      {
        // A missing key makes getBoolean throw. The exception leaves myStart, and
        // BaseActivity.onStart catches and prints it, so the button and icon setup below is
        // skipped.
        isBind |=  bindList.getBoolean(String.valueOf(shareBind.getId()));
      }
    }
    
    if (!isBind)
    {
      bindBtn.setVisibility(View.VISIBLE);
      shareBtn.setVisibility(View.GONE);
    }
    else
    {
      bindBtn.setVisibility(View.GONE);
      shareBtn.setVisibility(View.VISIBLE);
    }
    
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER;
    lp.setMargins(10, 10, 0, 10);
    // i indexes icons in ShareBind.values() order, the same order that sized the array in
    // myCreate.
    int i = 0;
    for (ShareBind bind : ShareBind.values())
    {
      // On a later myStart the old icon is removed first, so returning from the bind screen does
      // not stack duplicate icons.
      if (icons[i] != null)
      {
        bindIconsLayout.removeView(icons[i]);
      }
      icons[i] = new ImageView(FmApp.getContext());
      try
      {
        // Bound services get getIcon and unbound ones get getIcon_un. A missing key leaves the new
        // view without an image, but it is still added.
        icons[i].setImageResource(bindList.getBoolean(String.valueOf(bind.getId())) ? bind.getIcon() : bind.getIcon_un());
      } catch (JSONException e)
      {
        e.printStackTrace();
      }
      // Inserts at position i and then advances i; every icon shares the same layout params.
      bindIconsLayout.addView(icons[i], i++, lp);
    }
  }
  
  public void share(View _v)
  {
    if (!NetworkUtil.checkAllNetwork())
    {
      toast(R.string.network_required_when_share);
      return;
    }
    tracker.trackPageView("/share/submit");
    // Shown before the thread starts and dismissed only by shareHandler.
    sharePDialog = ProgressDialog.show(ShareActivity.this, "", "正在分享...");

    new Thread(new Runnable()
    {

      @Override
      public void run()
      {
        String content = contentEt.getText().toString().trim();
        boolean success = false;
        for (ShareBind shareBind : ShareBind.values())
        {
          try {
            if (bindList.getBoolean(String.valueOf(shareBind.getId())))
            {
              // success is overwritten for each bound service, so the reported result is that of
              // the last bound service in ShareBind order. With none bound it stays false and 0 is
              // sent.
              success = FmApi.shareSong(shareBind.toString(), songId, content);
              tracker.trackPageView("/share/".concat(shareBind.getPinyin()).concat(success ? "success" : "fail"));
            }
          } catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        shareHandler.sendEmptyMessage(success ? 1 : 0);
      }
    }).start();
  }
  
  @Override
  protected View getRootView()
  {
    return findViewById(R.id.share_root);
  }

  public void toBind(View _v)
  {
    startActivity(new Intent(this, BindListActivity.class));
  }
  
}
