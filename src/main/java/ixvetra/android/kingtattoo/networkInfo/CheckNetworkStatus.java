package ixvetra.android.kingtattoo.networkInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * class for check Network Connection Status . 
 *
 */
public class CheckNetworkStatus {

	private static Context context;
	private static CheckNetworkStatus networkStatus;

	/**
	 * the instance of CheckNetworkStatus class
	 * 
	 * @return object of CheckNetworkStatus class
	 */
	public static CheckNetworkStatus getInstanceCheckNetworkStatus(Context cntxt) { 
		if (networkStatus == null) {
			context = cntxt;
			networkStatus = new CheckNetworkStatus();
		}
		return networkStatus;
	}

	/**
	 * method for check mobile or wifi network is connected
	 *
	 * @return true if network is connected.
	 */
	public boolean isNetworkAvailable() {

		boolean isNetwork = false;
		ConnectivityManager connectivityManager = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)
				);
		if (connectivityManager != null) {
			try {
				NetworkInfo netInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
					isNetwork = true;
				} else {
					netInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
						isNetwork = true;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isNetwork;
	}
}
