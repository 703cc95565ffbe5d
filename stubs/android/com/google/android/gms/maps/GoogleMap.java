// Stand-in for Google Maps' map (a renderer run by Google Play services, which no machine here has).
// It keeps what it would show (camera, markers, lines, circles, the open info window) in fields a run
// can read; a run moves the camera with animateCamera, taps a marker with Marker.showInfoWindow and
// presses myLocationButton.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);
		View getInfoContents(Marker marker);
	}

	public final Button myLocationButton;
	public final List<Marker> markers = new ArrayList<>();
	public final List<Polyline> polylines = new ArrayList<>();
	public final List<Circle> circles = new ArrayList<>();
	public CameraPosition camera;
	public View infoWindow;
	public InfoWindowAdapter infoWindowAdapter;
	private OnCameraChangeListener cameraChangeListener;
	private final UiSettings uiSettings = new UiSettings();

	GoogleMap(Context context) {
		myLocationButton = new Button(context);
		myLocationButton.setText("My location");
		myLocationButton.setVisibility(View.GONE);
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (myLocationButton.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("my location needs ACCESS_FINE_LOCATION");
		}
		myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setOnMyLocationButtonClickListener(final OnMyLocationButtonClickListener listener) {
		// The listener's return value is ignored here; in Google Maps, returning false also
		// centers the camera on the device.
		myLocationButton.setOnClickListener(v -> listener.onMyLocationButtonClick());
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/**
	 * Here the camera jumps at once and the listener runs before this returns, unlike Google Maps,
	 * which animates over time and reports the change later.
	 */
	public void animateCamera(CameraPosition update) {
		camera = update;
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(update);
		}
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(polylines, options);
		polylines.add(polyline);
		return polyline;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(circles, options);
		circles.add(circle);
		return circle;
	}
}
