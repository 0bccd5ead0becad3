/*
 * The command registered under "next"; it forwards execution to next() on the SlipEngine it was
 * built with.
 */
package com.valvodor.mobile.fm.activity.gesture;

/**
 * Gesture: Swipe left: Next
 */
public class PlayerGestureNextCommand implements GestureCommand {

	private SlipEngine mSlipEngine;

	public PlayerGestureNextCommand(SlipEngine slipEngine) {
		mSlipEngine = slipEngine;
	}

	@Override
	public void execute() {

		mSlipEngine.next();
	}
}
