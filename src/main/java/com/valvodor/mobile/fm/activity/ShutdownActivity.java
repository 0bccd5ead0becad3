/*
 * Activity whose only job is to call FmUtil.exit on itself as soon as it is created.
 */
package com.valvodor.mobile.fm.activity;

import android.app.Activity;
import android.os.Bundle;

import com.valvodor.mobile.fm.util.FmUtil;

public class ShutdownActivity extends Activity
{
  @Override
  public void onCreate(Bundle _bdl)
  {
    super.onCreate(_bdl);
    FmUtil.exit(this);
  }
}
