// Stand-in for Google Maps' PolylineOptions.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	public final List<LatLng> points = new ArrayList<>();
	/**
	 * Defaults to 0, unlike Maps' opaque black.
	 */
	public int color;

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}
}
