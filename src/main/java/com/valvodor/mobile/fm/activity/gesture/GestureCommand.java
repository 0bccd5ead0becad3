/*
 * A single-action command that a gesture name in a register runs.
 */
package com.valvodor.mobile.fm.activity.gesture;

public interface GestureCommand {

	public void execute();
}
