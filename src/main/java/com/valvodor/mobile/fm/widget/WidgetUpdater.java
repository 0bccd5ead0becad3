/*
 * Receives broadcasts and only logs an error when the delivered intent is null; any non-null
 * intent is ignored.
 */
package com.valvodor.mobile.fm.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvodor.mobile.fm.util.Logger;

public class WidgetUpdater extends BroadcastReceiver
{
	private static final String	TAG	= "WidgetUpdater";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
		{
			Logger.e(TAG, "WidgetUpdater received null intent");
		}
	}

}
