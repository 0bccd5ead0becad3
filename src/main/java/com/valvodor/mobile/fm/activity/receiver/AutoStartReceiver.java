/*
 * On any broadcast it receives, launches LaunchActivity. It sets FLAG_ACTIVITY_NEW_TASK, which
 * Android requires when an activity is started from a non-activity context such as a receiver's.
 */
package com.valvodor.mobile.fm.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvodor.mobile.fm.activity.LaunchActivity;

public class AutoStartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		Intent autoStart = new Intent();
		autoStart.setClass(context, LaunchActivity.class);
		autoStart.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(autoStart);

	}
}
