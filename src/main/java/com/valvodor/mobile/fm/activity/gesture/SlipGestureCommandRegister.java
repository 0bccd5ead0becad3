/*
 * A register that binds the gesture names "next" and "prev" to commands that share one SlipEngine.
 */
package com.valvodor.mobile.fm.activity.gesture;

public class SlipGestureCommandRegister extends GestureCommandRegister {

	public SlipGestureCommandRegister(SlipEngine slipEngine) {
		registerCommand("next", new PlayerGestureNextCommand(slipEngine));
		registerCommand("prev", new PlayerGesturePrevCommand(slipEngine));
	}
}
