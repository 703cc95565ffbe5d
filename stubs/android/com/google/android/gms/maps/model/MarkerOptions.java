// Stand-in for Google Maps' MarkerOptions.
package com.google.android.gms.maps.model;

public class MarkerOptions {
	LatLng position;
	float hue;
	String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/**
	 * Maps takes a BitmapDescriptor here, not a hue.
	 */
	public MarkerOptions icon(float hue) {
		this.hue = hue;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
