package app.trade.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import hk.com.vallania.fx.clicktrade.app.ForexAndroidApplication;

public class NetworkState {

	/**
	 * True when the active network is connected, or when there is no connectivity service to ask.
	 */
	public static boolean isConnected() {
		ConnectivityManager manager = (ConnectivityManager) ForexAndroidApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return true;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
