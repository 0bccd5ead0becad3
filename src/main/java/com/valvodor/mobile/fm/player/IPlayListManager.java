/*
 * Contract for the player's song queue: callers request fills synchronously or in the background,
 * and pull songs with getNext.
 */
package com.valvodor.mobile.fm.player;

import com.valvodor.mobile.fm.model.Song;

import java.util.List;

public interface IPlayListManager {
	public void registerObserver(IPlayListObserver observer);
	public void unregisterObserver(IPlayListObserver observer);
	public void requestList(char type);
	public void requestListAsync(char type);
	public Song getLast();
	public Song getNext();
	public void clearList();
	public List<Song> getList();
}
