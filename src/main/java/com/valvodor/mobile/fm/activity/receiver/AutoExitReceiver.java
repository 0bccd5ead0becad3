/*
 * On any broadcast, starts whatever activity handles the autoShutdown action.
 * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver's context.
 */
package com.valvodor.mobile.fm.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoExitReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Intent shutdown = new Intent();
		shutdown.setAction("com.valvodor.fm.intent.autoShutdown");
		shutdown.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(shutdown);
	}
}
