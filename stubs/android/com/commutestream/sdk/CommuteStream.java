// Stand-in for the CommuteStream transit ad service: its calls are only logged.
package com.commutestream.sdk;

import android.location.Location;
import android.util.Log;

public class CommuteStream {
	private static final String TAG = "CommuteStream";

	public static void setLocation(Location location) {
		Log.i(TAG, "setLocation " + location.getLatitude() + "," + location.getLongitude());
	}

	public static void mapDisplayed(String agency, String route, String stop) {
		Log.i(TAG, "mapDisplayed " + agency + " " + route + " " + stop);
	}

	public static void trackingDisplayed(String agency, String route, String stop) {
		Log.i(TAG, "trackingDisplayed " + agency + " " + route + " " + stop);
	}
}
