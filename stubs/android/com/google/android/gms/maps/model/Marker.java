// Stand-in for Google Maps' Marker. showInfoWindow is what a tap on it does: it asks the map's
// info-window adapter for the window (getInfoWindow, then getInfoContents) and opens it.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
	public final LatLng position;
	public final float hue;
	public final String title;
	private final GoogleMap map;
	private String snippet;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		hue = options.hue;
		title = options.title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void showInfoWindow() {
		View window = map.infoWindowAdapter.getInfoWindow(this);
		map.infoWindow = window != null ? window : map.infoWindowAdapter.getInfoContents(this);
	}

	public void remove() {
		map.markers.remove(this);
	}
}
