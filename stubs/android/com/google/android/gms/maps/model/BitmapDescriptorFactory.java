// Stand-in for Google Maps' marker icons: a default marker's icon is its hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static final float HUE_RED = 0.0f;
	public static final float HUE_VIOLET = 270.0f;

	public static float defaultMarker(float hue) {
		return hue;
	}
}
