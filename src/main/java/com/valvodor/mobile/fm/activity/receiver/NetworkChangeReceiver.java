/*
 * Keeps the shared FmRadio.isOffline flag in step with connectivity on each broadcast. It checks
 * whether Wi-Fi and mobile data are connected. It leaves offline mode when Wi-Fi is up, or when
 * mobile is up and the preference allows it. When neither usable network exists, it tries to enter
 * offline mode.
 */
package com.valvodor.mobile.fm.activity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valvodor.mobile.fm.config.Preference;
import com.valvodor.mobile.fm.network.NetworkUtil;
import com.valvodor.mobile.fm.service.FmRadio;
import com.valvodor.mobile.fm.util.SgtFactory;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		boolean wifi = false, mobile = false;
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo network_info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (network_info != null && network_info.isConnected()) {
			wifi = true;
		}

		network_info = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (network_info != null && network_info.isConnected()) {
			mobile = true;
		}

		if (FmRadio.isOffline) {
			if (wifi) {
				FmRadio.isOffline = false;
			} else if (mobile && Preference.getUseMobileNetwork()) {
				FmRadio.isOffline = false;
			}
		} else {
			if (!wifi) {
				if (!mobile || (mobile && !Preference.getUseMobileNetwork())) {
					change2OfflineMode();
				}
			}
		}
	}

	/**
	 * 切换到离线模式
	 */
	private void change2OfflineMode() {
		// Offline mode is entered only when enough offline music exists; then channel 1 is
		// selected and the playlist is cleared. Otherwise the flag stays false even with no
		// network.
		if (NetworkUtil.isOfflineMusicEnough()) {
			FmRadio.isOffline = true;
			FmRadio.setCurrentChannel(new Long(1L));
			SgtFactory.getPLManager().clearList();
		}
	}
}
