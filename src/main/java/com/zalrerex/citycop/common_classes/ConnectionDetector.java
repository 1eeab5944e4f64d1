package com.zalrerex.citycop.common_classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Shared instance, created lazily with the first context given; pass the application context.
 */
public class ConnectionDetector {

	private static ConnectionDetector detector;

	private Context _context;

	private ConnectionDetector(Context context) {
		this._context = context;
	}

	public static ConnectionDetector getInstance(Context context) {

		if (detector == null) {
			detector = new ConnectionDetector(context);
		}
		return detector;
	}

	/**
	 * True when the active network is connected.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
