/*
 * Gives activities a swipe handler that opens a neighbouring activity. getSlipGestureHandler wraps
 * an inner SlipEngine in a SlipGestureCommandRegister, whose "next" and "prev" commands call that
 * engine, and passes the register to a GesturesHandler. Before opening a neighbour, the engine
 * records a page view. If the target is ProfileActivity and no user is logged in, it opens
 * LoginNewActivity instead.
 */
package com.valvodor.mobile.fm.activity.base;

import android.content.Intent;
import android.gesture.GestureOverlayView;

import com.valvodor.mobile.fm.activity.FmApp;
import com.valvodor.mobile.fm.activity.LoginNewActivity;
import com.valvodor.mobile.fm.activity.ProfileActivity;
import com.valvodor.mobile.fm.activity.gesture.GestureCommandRegister;
import com.valvodor.mobile.fm.activity.gesture.GesturesHandler;
import com.valvodor.mobile.fm.activity.gesture.SlipEngine;
import com.valvodor.mobile.fm.activity.gesture.SlipGestureCommandRegister;
import com.valvodor.mobile.fm.util.FmUtil;

public abstract class GestureBaseActivity extends BaseActivity {

	protected GestureOverlayView mGestureOverlayView;

	protected GesturesHandler getSlipGestureHandler(final Class leftActivityClass, final Class rightActivityClass) {

		SlipEngine slipEngine = new IntentSlipEngine(leftActivityClass, rightActivityClass);

		GestureCommandRegister reg = new SlipGestureCommandRegister(slipEngine);
		return new GesturesHandler(this, reg);
	}

	/**
	 * Returns true once it has started LoginNewActivity itself, so the caller must not start its
	 * own target. Any other class, or a logged-in user, returns false and starts nothing.
	 */
	private boolean checkLoginWhen2Profile(final Class class1) {

		boolean checked = false;
		if (class1.equals(ProfileActivity.class) && !FmApp.isLogin()) {
			Intent intent = new Intent();
			intent.setClass(GestureBaseActivity.this, LoginNewActivity.class);
			startActivity(intent);
			FmUtil.leftSlip(GestureBaseActivity.this);
			checked = true;
		}
		return checked;
	}

	private class IntentSlipEngine implements SlipEngine {

		private Class leftActivity;
		private Class rightActivity;

		public IntentSlipEngine(final Class leftActivityClass, final Class rightActivityClass) {

			this.leftActivity = leftActivityClass;
			this.rightActivity = rightActivityClass;
		}

		@Override
		public void next() {

			GestureBaseActivity.this.tracker.trackPageView("gesture/leftSlip");
			// A null class means there is no neighbour on that side. The page view is still
			// tracked, but nothing is started.
			if (leftActivity != null && !checkLoginWhen2Profile(leftActivity)) {
				startActivity(new Intent(GestureBaseActivity.this, leftActivity));

				FmUtil.rightSlip(GestureBaseActivity.this);
			}
		}

		@Override
		public void prev() {

			GestureBaseActivity.this.tracker.trackPageView("gesture/rightSlip");
			if (rightActivity != null && !checkLoginWhen2Profile(rightActivity)) {
				startActivity(new Intent(GestureBaseActivity.this, rightActivity));

				FmUtil.leftSlip(GestureBaseActivity.this);
			}
		}
	}
}
