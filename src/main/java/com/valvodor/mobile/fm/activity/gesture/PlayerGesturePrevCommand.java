/*
 * The command registered under "prev"; it forwards execution to prev() on the SlipEngine it was
 * built with.
 */
package com.valvodor.mobile.fm.activity.gesture;

/**
 * Gesture: Swipe right: Previous
 */
public class PlayerGesturePrevCommand implements GestureCommand {

	private SlipEngine mSlipEngine;

	public PlayerGesturePrevCommand(SlipEngine slipEngine) {
		mSlipEngine = slipEngine;
	}

	@Override
	public void execute() {

		mSlipEngine.prev();
	}
}
