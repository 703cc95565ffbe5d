// Stand-in for Google Play services' location API: the fused last location is the platform
// LocationManager's last GPS location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
	public static final Object API = "LocationServices.API";
	public static final LocationServices FusedLocationApi = new LocationServices();

	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
		return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
}
