/*
 * Uses the same hook scheme as BaseActivity, for screens that host child activities. Final
 * lifecycle methods call my* hooks. onCreate sets up the tracker and resources before myCreate and
 * myInit, and onDestroy runs myDestroy, clears drawables under getRootView and stops the tracker
 * session. Unlike BaseActivity, myCreate has an empty default instead of being abstract, there is
 * no pause hook, and myStart is called without a try block. Subclasses must also supply back,
 * which the final onKeyDown calls for the back key.
 */
package com.valvodor.mobile.fm.activity.base;

import android.app.ActivityGroup;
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
import com.valvodor.mobile.fm.activity.R;
import com.valvodor.mobile.fm.activity.SettingActivity;
import com.valvodor.mobile.fm.util.FmUtil;

public abstract class BaseGroupActivity extends ActivityGroup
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
    myInit();
  }

  @Override
  protected final void onStart()
  {
    super.onStart();
    // myStart declares no checked exceptions here, so nothing is caught around it.
    myStart();
  }

  @Override
  protected final void onResume()
  {
    super.onResume();
    myResume();
  }

  @Override
  protected final void onStop()
  {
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
    // Runs after myDestroy; a null root view skips the cleanup.
    unbindDrawable(getRootView());
    tracker.stopSession();
    super.onDestroy();
  }
  
  protected void myInit()
  {}
  
  protected void myStart()
  {}
  
  protected void myResume()
  {}
  
  protected void myStop()
  {}
  
  protected void myDestroy()
  {}
  
  protected void myCreate()
  {}
  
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
    // Unlike BaseActivity, items are hidden here: the channel list item on ChannelGroupActivity
    // and settings on SettingActivity, both matched by exact class.
    if (getClass().equals(ChannelGroupActivity.class))
    {
      _menu.findItem(R.id.menu_channels).setVisible(false);
    }
    if (getClass().equals(SettingActivity.class))
    {
      _menu.findItem(R.id.menu_settings).setVisible(false);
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
  
  /**
   * Final, so hosted screens cannot change back-key routing at this level. The back key is always
   * consumed after back is called.
   */
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean b = false;
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      back(null);
      b = true;
    }
    else
    {
      b = super.onKeyDown(keyCode, event);
    }
    return b;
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
  
  /**
   * Each subclass decides what back does, and the key handler relies on it.
   */
  protected abstract void back(View _v);
  
  protected String buildStr(Object[] _arr, int _length)
  {
    return FmUtil.buildString(_arr, _length);
  }
  
  protected String buildStr(Object[] _arr)
  {
    return FmUtil.buildString(_arr);
  }
  
  /**
   * Same recursive cleanup as BaseActivity. It detaches background callbacks across the tree and
   * removes children from every group except an AdapterView, which rejects removeAllViews.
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
        if (!(view instanceof AdapterView))
          vg.removeAllViews();
      }
    }
  }
  
}
