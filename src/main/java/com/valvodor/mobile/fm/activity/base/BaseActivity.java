/*
 * Base for the app's single screens. The Android lifecycle methods are final and each calls a
 * matching my* hook, so subclasses override the hooks instead. onCreate sets up the analytics
 * tracker and resources before calling myCreate and then myInit. onDestroy runs myDestroy, strips
 * drawables from the view that getRootView returns, and stops the tracker session. The class also
 * supplies the shared options menu, routes the back key through back, and offers toast and
 * string-building shortcuts.
 */
package com.valvodor.mobile.fm.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.valvodor.mobile.fm.activity.ChannelGroupActivity;
import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.FmPlayerActivity;
import com.valvodor.mobile.fm.activity.ProfileActivity;
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.SettingActivity;
import com.valvodor.mobile.fm.db.DBUtil;
import com.valvodor.mobile.fm.media.PlayerEngine;
import com.valvodor.mobile.fm.util.FmUtil;

public abstract class BaseActivity extends Activity
{
  protected final String TAG = getClass().getSimpleName();
  protected GoogleAnalyticsTracker tracker;
  protected int lastMotionX, lastMotionY;
  protected Resources resources;
  
  @Override
  public final void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    tracker = FmUtil.initTracker(this);
    resources = getResources();
    myCreate();
    // myInit runs after myCreate, so it can use the views that myCreate looked up.
    myInit();
  }

  @Override
  protected final void onStart()
  {
    try {
      super.onStart();
      // Any exception from myStart, checked or unchecked, is caught and printed here rather than
      // rethrown.
      myStart();
    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  protected final void onResume()
  {
    super.onResume();
    myResume();
  }

  @Override
  protected final void onPause()
  {
    super.onPause();
    myPause();
  }

  @Override
  protected final void onStop()
  {
    // Teardown hooks run before the superclass call, the reverse of the startup hooks.
    myStop();
    super.onStop();
  }
  
  @Override
  public void finish()
  {
    super.finish();
  }

  @Override
  protected final void onDestroy()
  {
    myDestroy();
    // Runs after myDestroy, so subclass cleanup still sees the full view tree.
    unbindDrawable(getRootView());
    tracker.stopSession();
    super.onDestroy();
  }
  
  protected void myInit()
  {}
  
  protected void myStart() throws Exception
  {}
  
  protected void myResume()
  {}
  
  protected void myPause()
  {}
  
  protected void myStop()
  {}
  
  protected void myDestroy()
  {}
  
  protected abstract void myCreate();
  
  protected abstract View getRootView();

  @Override
  public boolean onCreateOptionsMenu(Menu _menu)
  {
    getMenuInflater().inflate(R.menu.menu, _menu);
    return true;
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu _menu)
  {
    super.onPrepareOptionsMenu(_menu);
    // The class must match exactly, so subclasses of FmPlayerActivity or ProfileActivity do not
    // get these items shown. On other screens the items stay as inflated from the menu resource.
    if (getClass().equals(FmPlayerActivity.class))
    {
      _menu.findItem(R.id.menu_channels).setVisible(true);
      _menu.findItem(R.id.menu_settings).setVisible(true);
    }
    if (getClass().equals(ProfileActivity.class))
    {
      _menu.findItem(R.id.menu_settings).setVisible(true);
    }
    return true;
  }
  
  public boolean onOptionsItemSelected(MenuItem aMenuItem)
  {
    /* Handles item selections */
    switch (aMenuItem.getItemId())
    {
    case R.id.menu_channels:
      tracker.trackPageView("/m/channellist");
      Intent i = new Intent(this, ChannelGroupActivity.class);
      startActivity(i);
      break;
    case R.id.menu_settings:
      tracker.trackPageView("/m/setting");
      i = new Intent(this, SettingActivity.class);
      startActivity(i);
      break;
    case R.id.menu_exit:
      exit();
      break;
    }
    return super.onOptionsItemSelected(aMenuItem);
  }
  
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean b = false;
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      // Back is always consumed here. back finishes the activity unless a subclass overrides it.
      back(null);
      b = true;
    }
    else
    {
      b = super.onKeyDown(keyCode, event);
    }
    return b;
  }
  
  protected DBUtil getDB()
  {
    return FmApp.db;
  }
  
  protected final void exit()
  {
    FmUtil.exit(this);
  }
  
  public void toast(String _msg)
  {
    Toast.makeText(this, _msg, Toast.LENGTH_SHORT).show();
  }

  public void toast(int _msg)
  {
    Toast.makeText(this, _msg, Toast.LENGTH_SHORT).show();
  }

  public void toastL(int _msg)
  {
    Toast.makeText(this, _msg, Toast.LENGTH_LONG).show();
  }
  
  public void toastL(String _msg)
  {
    Toast.makeText(this, _msg, Toast.LENGTH_LONG).show();
  }
  
  public void back(View _v)
  {
    finish();
  }
  
  protected String buildStr(Object[] _arr, int _length)
  {
    return FmUtil.buildString(_arr, _length);
  }
  
  protected String buildStr(Object[] _arr)
  {
    return FmUtil.buildString(_arr);
  }
  
  /**
   * Walks the tree depth first and detaches each background drawable's callback so the drawable no
   * longer refers to its view.
   */
  private void unbindDrawable(View view)
  {
    if (view != null)
    {
      if (view.getBackground() != null)
      {
        view.getBackground().setCallback(null);
      }
      if (view instanceof ViewGroup)
      {
        ViewGroup vg = (ViewGroup) view;
        int child_count = vg.getChildCount();
        for (int i = 0; i < child_count; ++i)
        {
          unbindDrawable(vg.getChildAt(i));
        }
        // AdapterView throws if removeAllViews is called, so its children are only unbound, not
        // removed.
        if (!(view instanceof AdapterView))
          vg.removeAllViews();
      }
    }
  }
  
  protected PlayerEngine getPlayerEngine()
  {
    return FmApp.getInstance().getPlayerEngine();
  }
}
