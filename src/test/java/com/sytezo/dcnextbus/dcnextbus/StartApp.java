package com.sytezo.dcnextbus.dcnextbus;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

// The start (README): MapsActivity in Robolectric against the stand-in server with the sample data of
// stubs/data, on a device in DC; prints what the stand-in map shows
public class StartApp extends AppTest {

	private void printMap() {
		System.out.println("Camera: " + map.camera.target + " zoom " + map.camera.zoom);
		for (Marker m : map.markers) {
			System.out.println("Marker: " + m.title + " at " + m.position + (m.hue == 0 ? " (Metro)" : " (bus)"));
		}
	}

	@Test
	public void start() throws Exception {
		serve("stubs/data");
		grantLocation();
		setDeviceLocation(38.8977, -77.0365);
		launch();
		printMap();
		// as a user would, once the newer database is in place: the camera moves again and its stops show
		System.out.println("Pressing the my-location button");
		map.myLocationButton.performClick();
		printMap();
	}
}
