/*
 * Callbacks for a play-list error or change, each given one int.
 */
package com.valvodor.mobile.fm.player;

public interface IPlayListObserver {
	public void onPlayListError(int type);
	public void onPlayListChanged(int num);
}
