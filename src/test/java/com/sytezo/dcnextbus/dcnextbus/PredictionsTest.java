package com.sytezo.dcnextbus.dcnextbus;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;

public class PredictionsTest extends AppTest {

	/**
	 * Runs before each test, so every tap has the downtown markers in place.
	 */
	@Before
	public void lookAtTheStops() throws Exception {
		launch();
		moveCamera(38.8977, -77.0365);
	}

	private String tap(String title) throws Exception {
		marker(title).showInfoWindow();
		// Checked before settle, so this shows the placeholder appears before the fetch ends.
		assertEquals("Loading...", infoWindow());
		settle();
		return infoWindow();
	}

	@Test
	public void busStopShowsItsAndItsShadowsPredictionsSortedWithItsRoutes() throws Exception {
		// The stop's and its shadow stops' predictions are merged and sorted by minutes, and the
		// same route can appear more than once.
		assertEquals("30N West to Friendship Heights: 2\n"
			+ "S2 North to Silver Spring: 4\n"
			+ "S9 North to Silver Spring Station: 7\n"
			+ "36 West to Tenleytown Station: 9\n"
			+ "32 East to Southern Ave Station: 12\n"
			+ "36 East to Naylor Rd Station: 16\n"
			+ "30N West to Friendship Heights: 19\n"
			+ "32 East to Southern Ave Station: 25", tap("Pennsylvania Ave NW & 15th St NW"));
		// The buttons take routes in order of first appearance in the list above.
		String[] routes = { "30N", "S2", "S9", "36", "32" };
		int[] ids = { R.id.routeButton1, R.id.routeButton2, R.id.routeButton3, R.id.routeButton4, R.id.routeButton5 };
		for (int i = 0; i < ids.length; i++) {
			Button button = activity.findViewById(ids[i]);
			assertEquals(View.VISIBLE, button.getVisibility());
			assertEquals(routes[i], button.getText().toString());
		}
		// Only five distinct routes appear, so the sixth button stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.routeButton6).getVisibility());
	}

	@Test
	public void busStopWithNoArrivalsShowsNoNearbyBuses() throws Exception {
		assertEquals("No nearby buses", tap("17th St NW & E St NW"));
	}

	@Test
	public void noServerShowsErrorLoadingAndTheNextTapLoadsAgain() throws Exception {
		// With the server stopped, the fetch fails, the error flag is set and the window shows
		// "Error loading".
		server.stop(0);
		assertEquals("Error loading", tap("H St NW & 17th St NW"));
		// The server restarts on a new port behind the same proxy settings, and the next tap must
		// fetch again.
		serve(folder.getRoot().getPath());
		assertEquals("X2 East to Minnesota Ave Station: 5", tap("H St NW & 17th St NW"));
	}

	@Test
	public void metroStationShowsItsTitleAndTrains() throws Exception {
		// A Metro window begins with the station title, and ARR and BRD trains show as 0.
		assertEquals("Metro Center\n"
			+ "RD Shady Grove: 0\n"
			+ "BL Largo: 0\n"
			+ "RD Glenmont: 3\n"
			+ "SV Ashburn: 11", tap("Metro Center"));
	}
}
