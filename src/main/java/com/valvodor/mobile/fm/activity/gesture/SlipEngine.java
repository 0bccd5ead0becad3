/*
 * A two-way navigation target that the next and prev gesture commands drive.
 */
package com.valvodor.mobile.fm.activity.gesture;

public interface SlipEngine {

	public void next();

	public void prev();
}
