/*
 * Told the picture URL once HttpFetcher has stored its bytes.
 */
package com.valvodor.mobile.fm.player;

public interface IHttpFetcherObserver {
	public void onHttpFetchSuccess(String key);
}
