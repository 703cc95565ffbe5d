// Stand-in for Google Maps' UI settings: the stand-in map has no toolbar and no gestures to switch.
package com.google.android.gms.maps;

public class UiSettings {
	public void setMapToolbarEnabled(boolean enabled) {}

	public void setRotateGesturesEnabled(boolean enabled) {}
}
