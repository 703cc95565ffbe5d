// Stand-in for Google Maps' Circle: a circle on the stand-in map until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {
	public final CircleOptions options;
	private final List<Circle> shown;

	public Circle(List<Circle> shown, CircleOptions options) {
		this.shown = shown;
		this.options = options;
	}

	public void remove() {
		shown.remove(this);
	}
}
