// Stand-in for Google Maps' Polyline: a line on the stand-in map until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
	public final PolylineOptions options;
	private final List<Polyline> shown;

	public Polyline(List<Polyline> shown, PolylineOptions options) {
		this.shown = shown;
		this.options = options;
	}

	public void remove() {
		shown.remove(this);
	}
}
