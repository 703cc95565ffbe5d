package com.sytezo.dcnextbus.dcnextbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MapsActivityTest extends AppTest {

	/**
	 * Tests find a route's button by its text, so this lists all six ids to search.
	 */
	private static final int[] ROUTE_BUTTONS = { R.id.routeButton1, R.id.routeButton2, R.id.routeButton3,
		R.id.routeButton4, R.id.routeButton5, R.id.routeButton6 };

	/**
	 * Coordinates must match to 1e-9, and zoom must be exactly 15.
	 */
	private void assertCamera(double latitude, double longitude) {
		assertEquals(latitude, map.camera.target.latitude, 1e-9);
		assertEquals(longitude, map.camera.target.longitude, 1e-9);
		assertEquals(15, map.camera.zoom, 0);
	}

	private String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void startsWithMapHiddenRouteButtonsAndStopsAroundTheDevice() throws Exception {
		grantLocation();
		setDeviceLocation(38.8977, -77.0365);
		launch();
		assertNotNull(map);
		for (int id : ROUTE_BUTTONS) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
		assertCamera(38.8977, -77.0365);
		// 5 is the number of sample stops inside getStops' ±0.01 degree box around the device.
		assertEquals(5, map.markers.size());
	}

	@Test
	public void adBannerHidesWhenNoAdLoads() throws Exception {
		launch();
		AdView adView = activity.findViewById(R.id.adView);
		adView.setVisibility(View.VISIBLE);
		adView.loadAd(new AdRequest.Builder().build());
		settle();
		assertEquals(View.GONE, adView.getVisibility());
	}

	@Test
	public void outsideDcAsksAndYesGoesToTheWhiteHouse() throws Exception {
		grantLocation();
		// A point far outside DC, which should bring up the Outside DC dialog.
		setDeviceLocation(40.7128, -74.0060);
		launch();
		assertEquals("Outside DC", dialogTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Choosing Yes moves the camera to the White House point at zoom 15.
		assertCamera(38.8977, -77.0365);
	}

	@Test
	public void noLocationAsksToGoToDc() throws Exception {
		grantLocation();
		launch();
		assertEquals("No Location", dialogTitle());
		// With no last location, the camera is never moved and stays null.
		assertNull(map.camera);
	}

	@Test
	public void grantedPermissionLetsMyLocationButtonGoToTheDevice() throws Exception {
		launch();
		// Launching without permission makes the activity request fine location.
		assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
			shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		grantLocation();
		setDeviceLocation(38.8977, -77.0365);
		// The grant result is delivered directly, as the system would after the user allows it.
		activity.onRequestPermissionsResult(0, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
			new int[] { PackageManager.PERMISSION_GRANTED });
		settle();
		assertCamera(38.8977, -77.0365);
		setDeviceLocation(38.9013, -77.0397);
		map.myLocationButton.performClick();
		assertCamera(38.9013, -77.0397);
	}

	@Test
	public void cameraMoveShowsNearbyStopsOnce() throws Exception {
		launch();
		moveCamera(38.8977, -77.0365);
		// A second nearby move must not add duplicates, so the count stays at 5.
		moveCamera(38.8980, -77.0360);
		assertEquals(5, map.markers.size());
		// A bus stop marker gets hue 270 (violet), and a Metro station gets 0 (red).
		assertEquals(270, marker("H St NW & 17th St NW").hue, 0);
		assertEquals(0, marker("Metro Center").hue, 0);
		assertNull(marker("Wisconsin Ave NW & Western Ave NW"));
	}

	@Test
	public void pastTwoHundredStopsTheFirstShownGo() throws Exception {
		launch();
		moveCamera(38.8977, -77.0365);
		// Opens the app's own copy read-write to add stops that the next camera move will load.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("busmap.sqlite").getPath(), null,
			SQLiteDatabase.OPEN_READWRITE);
		for (int i = 0; i < 200; i++) {
			// All 200 rows sit inside the box around 38.95, -77.0, which already fills the query's
			// LIMIT 200.
			db.execSQL("INSERT INTO ZSTOP (ZAGENCY, ZTITLE, ZSTOPID, ZLATITUDE, ZLONGITUDE) VALUES ('wmata', ?, ?, 38.95, -77.0)",
				new Object[] { "New stop " + i, String.valueOf(i) });
		}
		db.close();
		moveCamera(38.95, -77.0);
		// The 5 earlier markers plus 200 new ones would be 205, so this checks that the earlier
		// ones were removed.
		assertEquals(200, map.markers.size());
		for (Marker m : map.markers) {
			assertTrue(m.title.startsWith("New stop "));
		}
	}

	private Button routeButton(String route) {
		for (int id : ROUTE_BUTTONS) {
			Button button = activity.findViewById(id);
			if (button.getText().toString().equals(route)) {
				return button;
			}
		}
		return null;
	}

	@Test
	public void routeButtonDrawsItsRouteInPlaceOfTheLast() throws Exception {
		launch();
		moveCamera(38.8977, -77.0365);
		marker("Pennsylvania Ave NW & 15th St NW").showInfoWindow();
		// The tap fetches predictions, and settle lets them fill the route buttons.
		settle();
		routeButton("32").performClick();
		// Route 32's sample data draws two polylines and three circles.
		assertEquals(2, map.polylines.size());
		assertEquals(3, map.circles.size());
		// Pressing S2 must replace 32's drawing rather than add to it.
		routeButton("S2").performClick();
		// The selected button turns magenta, and the others turn grey.
		assertEquals(0xFFFF00FF, routeButton("S2").getCurrentTextColor());
		assertEquals(0xFF888888, routeButton("32").getCurrentTextColor());
		assertEquals(2, map.circles.size());
		for (Polyline line : map.polylines) {
			assertEquals(3, line.options.points.size());
			assertEquals(0xFFFF0000, line.options.color);
		}
		// Checks the center of the second circle of S2's drawing.
		assertEquals(38.9013, map.circles.get(1).options.center.latitude, 1e-9);
	}
}
