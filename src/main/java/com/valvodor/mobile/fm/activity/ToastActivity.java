/*
 * Shows a title and a message on a screen of their own. launch stores both in static fields before
 * starting the activity, and myCreate copies them into the two text views.
 */
package com.valvodor.mobile.fm.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valvodor.mobile.fm.activity.base.BaseActivity;

public class ToastActivity extends BaseActivity
{
  private TextView titleTV, msgTV;
  private static String title, msg;
  @Override
  protected void myCreate()
  {
    setContentView(R.layout.toast);
    titleTV = (TextView) findViewById(R.id.toast_title_tv);
    titleTV.setText(title);
    msgTV = (TextView) findViewById(R.id.toast_msg_tv);
    msgTV.setText(msg);
  }

  @Override
  protected View getRootView()
  {
    // With a null root, BaseActivity's drawable cleanup on destroy does nothing.
    return null;
  }
  
  public static void launch(Context _c, String _title, String _msg)
  {
    msg = _msg;
    title = _title;
    Intent intent = new Intent(_c, ToastActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    _c.startActivity(intent);
  }

}
