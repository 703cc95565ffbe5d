/*
 * Shows a map of nearby transit stops and, on request, arrival predictions and route paths for a
 * chosen stop. onCreate builds the map, ad, location client and database, then starts a background
 * check for a newer stop database. Each camera move hands the map centre to updateLocation, which
 * adds markers for new stops from the database and caps how many are kept. Opening a marker's info
 * window goes through CustomInfoWindowAdapter, which either starts a prediction refresh or builds
 * route buttons from the stop's cached routes. Clicking a route button draws that route's paths
 * and stop circles.
 */
package com.sytezo.dcnextbus.dcnextbus;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.commutestream.sdk.CommuteStream;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	protected final String TAG = "DCNextBus";
	protected final int MY_LOCATION_REQUEST_CODE = 0;
	
	private GoogleMap mMap;
	private GoogleApiClient mGoogleApiClient;
	private DataAdapter dbHelper;
	/**
	 * Maps each Marker on the map to the MarkerInfo holding its stop's data; the info window
	 * adapter looks markers up here.
	 */
	private HashMap markerMap;
	/**
	 * Maps a stop's primary key to its Marker, so updateLocation skips stops already drawn and can
	 * find the marker to evict.
	 */
	private HashMap stopIDMap;
	/**
	 * Stop primary keys in the order their markers were added; index 0 is the oldest and is
	 * evicted first.
	 */
	private ArrayList stops;
	/**
	 * The six route buttons from the layout, reused for whichever stop's info window is open.
	 */
	private ArrayList routeButtons;
	/**
	 * Polylines and circles drawn for the displayed route, kept so the next route click can remove
	 * them from the map.
	 */
	private ArrayList polylines;
	private ArrayList circles;
	/**
	 * True until the first onConnected, so the camera is auto-centred only once per activity
	 * creation.
	 */
	private boolean justStarted;
	/**
	 * Route name whose paths are drawn, or null; its button is drawn magenta when buttons are
	 * rebuilt.
	 */
	private String displayedRoute;
	private AdView mAdView;

	/**
	 * Moves the camera to loc at zoom 15 if it lies inside the DC bounding box. Otherwise it asks
	 * whether to go to a fixed DC point instead. With a null loc it offers only the DC point.
	 */
	private void goToLocation(LatLng loc)
	{
		if (loc != null) {
			LatLng home;
			double latitude = loc.latitude;
			double longitude = loc.longitude;
			// Bounding box of roughly latitude 38.35 to 39.31 and longitude -77.80 to -76.63. For
			// example, latitude 40.0 fails the first test on the upper bound and raises the
			// dialog, whose No button still moves to the user's own point.
			if (latitude < 38.350 || latitude > 39.310 || longitude < -77.800 || longitude > -76.630) {
				new AlertDialog.Builder(this)
					.setTitle("Outside DC")
					.setMessage("You are outside DC - do you want to go to DC?")
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							LatLng loc2 = new LatLng(38.8977, -77.0365);
							CameraPosition cp = new CameraPosition.Builder()
								.target(loc2)
								.zoom(15)
								.build();
							mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							LatLng loc2 = new LatLng(latitude, longitude);
							CameraPosition cp = new CameraPosition.Builder()
								.target(loc2)
								.zoom(15)
								.build();
							mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
			} else {
				home = new LatLng(latitude, longitude);
				CameraPosition cp = new CameraPosition.Builder()
					.target(home)
					.zoom(15)
					.build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
			}
		} else {
			new AlertDialog.Builder(this)
				.setTitle("No Location")
				.setMessage("Unable to acquire your location. Go to DC?")
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LatLng loc2 = new LatLng(38.8977, -77.0365);
						CameraPosition cp = new CameraPosition.Builder()
							.target(loc2)
							.zoom(15)
							.build();
						mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read by onConnected so that only the first connection centres the camera.
		justStarted = true;
		setContentView(R.layout.activity_main);
		// Obtain the SupportMapFragment and get notified when the map is ready to be used.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// The map arrives later in onMapReady, so mMap stays null until then.
		mapFragment.getMapAsync(this);

		// When permission is already held, the client is built here and connected by onStart.
		// Otherwise it is built in onRequestPermissionsResult once the user grants it. No request
		// is made when the platform says a rationale should be shown.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			buildGoogleApiClient();
		} else {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.ACCESS_FINE_LOCATION)) {
				ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					MY_LOCATION_REQUEST_CODE);
			}
		}

		mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The ad view is shown only after an ad loads and is hidden again when it closes or fails.
		mAdView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				mAdView.setVisibility(View.VISIBLE);
			}

			public void onAdClosed() {
				super.onAdClosed();
				mAdView.setVisibility(View.GONE);
			}

			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				mAdView.setVisibility(View.GONE);
			}
		});

		markerMap = new HashMap();
		stopIDMap = new HashMap();
		stops = new ArrayList();
		routeButtons = new ArrayList();
		routeButtons.add(findViewById(R.id.routeButton1));
		routeButtons.add(findViewById(R.id.routeButton2));
		routeButtons.add(findViewById(R.id.routeButton3));
		routeButtons.add(findViewById(R.id.routeButton4));
		routeButtons.add(findViewById(R.id.routeButton5));
		routeButtons.add(findViewById(R.id.routeButton6));
		polylines = new ArrayList();
		circles = new ArrayList();

		// The adapter is opened before checkVersion receives it, so a later download can close and
		// reopen this same instance.
		dbHelper = new DataAdapter(this);
		dbHelper.createDatabase();
		dbHelper.open();
		// see if there's a newer DB out there, download if so
		checkVersion cv = new checkVersion(this, dbHelper);
		cv.execute();

		displayedRoute = null;
	}

	/**
	 * The null check makes repeat calls harmless; both onCreate and the permission grant path may
	 * call this.
	 */
	private void buildGoogleApiClient() {
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API)
					.build();
		}
	}

	@Override
	protected void onStart() {
		// The client is null when permission was not yet granted, so nothing connects until the
		// grant path builds it.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// close out SQLite connection
		dbHelper.close();
	}

	/**
	 * Reports the map centre to CommuteStream, loads stops near that point, and adds a marker for
	 * each stop not already shown. It then trims the oldest markers so no more than 200 stay.
	 */
	private void updateLocation(double latitude, double longitude)
	{
		Location loc = new Location("");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		// CommuteStream
		CommuteStream.setLocation(loc);

		Cursor stopData = dbHelper.getStops(latitude, longitude);
		if (stopData.moveToFirst()) {
			do {
				String pkid = stopData.getString(stopData.getColumnIndex("Z_PK"));
				String agency = stopData.getString(stopData.getColumnIndex("ZAGENCY"));
				String title = stopData.getString(stopData.getColumnIndex("ZTITLE"));
				String stopID = null;
				// Bus stops take their id from ZSTOPID and metro stations from ZSTATIONID; any
				// other agency leaves stopID null.
				if (agency.equals("wmata")) {
					stopID = stopData.getString(stopData.getColumnIndex("ZSTOPID"));
				}
				if (agency.equals("wmata_metro")) {
					stopID = stopData.getString(stopData.getColumnIndex("ZSTATIONID"));
				}
				if (!stopIDMap.containsKey(pkid)) {
					LatLng marker = new LatLng(stopData.getDouble(stopData.getColumnIndex("ZLATITUDE")),
						stopData.getDouble(stopData.getColumnIndex("ZLONGITUDE")));
					// Violet for bus stops, red for metro stations.
					float hue = BitmapDescriptorFactory.HUE_VIOLET;
					if (agency.equals("wmata_metro")) {
						hue = BitmapDescriptorFactory.HUE_RED;
					}
					Marker m = mMap.addMarker(new MarkerOptions()
						.position(marker)
						.icon(BitmapDescriptorFactory.defaultMarker(hue))
						.title(stopData.getString(stopData.getColumnIndex("ZTITLE"))));
					MarkerInfo minfo = new MarkerInfo(pkid, stopID, agency, title);
					markerMap.put(m, minfo);
					stopIDMap.put(pkid, m);
					stops.add(pkid);
				}
			} while (stopData.moveToNext());
		}
		stopData.close();
		// Max number of stops to have markers for at one time
		int ssize = stops.size();
		// The excess is computed once and index 0 is removed each pass. For example, 230 stops
		// remove the 30 oldest, each cleared from the map, markerMap, stopIDMap and stops
		// together.
		if (ssize > 200) {
			// Whack some stuff
			for (int i = 0; i < ssize - 200; i++) {
				String pkid = (String)stops.get(0);
				Marker m = (Marker)stopIDMap.get(pkid);
				m.remove();
				markerMap.remove(m);
				stopIDMap.remove(pkid);
				stops.remove(0);
			}
		}
	}

	/**
	 * Manipulates the map once available.
	 * This callback is triggered when the map is ready to be used.
	 * This is where we can add markers or lines, add listeners or move the camera.
	 * If Google Play services is not installed on the device, the user will be prompted to install
	 * it inside the SupportMapFragment. This method will only be triggered once the user has
	 * installed Google Play services and returned to the app.
	 */

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Every later use of mMap, from camera listeners to route drawing, depends on this
		// assignment.
		mMap = googleMap;

		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.getUiSettings().setRotateGesturesEnabled(false);

		// Throws SecurityException without location permission; the layer is enabled again after a
		// grant in onRequestPermissionsResult.
		try {
			mMap.setMyLocationEnabled(true);
		} catch (SecurityException e) {}

		// Returning true replaces the map's default jump to the user with goToLocation. That
		// method also handles a null location and points outside DC.
		mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener()
		{
			@Override
			public boolean onMyLocationButtonClick()
			{
				// get Location, if possible
				Location lastLocation = null;
				try {
					lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				}
					catch (SecurityException e) {
					// After this alert, goToLocation still runs with a null location and shows its
					// own dialog.
					new AlertDialog.Builder(MapsActivity.this)
							.setTitle("No Location")
							.setMessage("Unable to acquire your location.")
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {}
							})
							.setIcon(android.R.drawable.ic_dialog_alert)
							.show();
				}
				LatLng loc = null;
				if (lastLocation != null) {
					loc = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
				}
				goToLocation(loc);
				return true;
			}
		});

		// Each camera move loads stops around the new centre, so panning fills in markers as the
		// user goes.
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition cameraPosition)
			{
				// get Latitude and Longitude at center of map
				LatLng loc = cameraPosition.target;
				updateLocation(loc.latitude, loc.longitude);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// An empty grantResults means the request was cancelled. On a grant, the client must be
		// connected here because onStart has already run while it was null.
		switch (requestCode) {
			case MY_LOCATION_REQUEST_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					try {
						mMap.setMyLocationEnabled(true);
					} catch (SecurityException e) {}
					buildGoogleApiClient();
					mGoogleApiClient.connect();
				}
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Later reconnects, such as after onStop and onStart, leave the camera where the user put
		// it.
		if (justStarted) {
			justStarted = false;
			// get Location, if possible
			Location lastLocation = null;
			try {
				lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			} catch (SecurityException e) {}
			LatLng loc = null;
			if (lastLocation != null) {
				loc = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
			}
			goToLocation(loc);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {}

	/**
	 * Returning null from getInfoWindow keeps the default frame and has the map call
	 * getInfoContents for the body.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View mWindow = new View(MapsActivity.this);
		private final TextView mContents = new TextView(MapsActivity.this);

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			// Data older than 120000 ms (two minutes) is refreshed unless a load is flagged.
			// lastUpdated starts at 0, so the first open of any marker always refreshes.
			final MarkerInfo minfo = (MarkerInfo)markerMap.get(marker);
			// Predicted data is older than 2 minutes, refresh
			if (!minfo.loading && System.currentTimeMillis() - minfo.lastUpdated > 120000) {
				minfo.loading = true;
				marker.setSnippet("Loading...");

				// All buttons are hidden and cleared while predictions load, so no previous stop's
				// routes remain.
				for (int i = 0; i < routeButtons.size(); i++)
				{
					Button routeButton1 = (Button)routeButtons.get(i);
					routeButton1.setVisibility(View.GONE);
					routeButton1.setTextColor(Color.GRAY);
					routeButton1.setTag("");
					routeButton1.setText("");
				}
				// The lookup covers the stop's own id followed by the ids of its shadow stops from
				// the database.
				ArrayList ids = new ArrayList();
				ids.add(minfo.stopID);
				Cursor shadowData = dbHelper.getShadows(minfo);
				if (shadowData.moveToFirst()) {
					do {
						String stopid = shadowData.getString(shadowData.getColumnIndex("ZSTOPID"));
						ids.add(stopid);
					} while (shadowData.moveToNext());
				}
				shadowData.close();

				predictionShell predictShell = new predictionShell(minfo, ids, marker);
				predictShell.startPredictions();
			} else {
				// Reached when the data is under two minutes old or a load is already flagged;
				// either way the flag is cleared.
				minfo.loading = false;
				if (minfo.agency.equals("wmata")) {
					// Only bus stops get route buttons, one per cached route up to the six
					// available.
					for (int i = 0; i < minfo.routes.size() && i < routeButtons.size(); i++)
					{
						final Button routeButton = (Button)routeButtons.get(i);
						if (routeButton != null) {
							routeButton.setVisibility(View.VISIBLE);
							routeButton.setTag(minfo.routes.get(i));
							routeButton.setText((String)minfo.routes.get(i));
							if (displayedRoute != null && displayedRoute.equals(minfo.routes.get(i))) {
								routeButton.setTextColor(Color.MAGENTA);
							} else {
								routeButton.setTextColor(Color.GRAY);
							}

							routeButton.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									// The tag holds the route name set above, so one listener
									// works for whichever button was clicked.
									displayedRoute = (String)v.getTag();
									// Un-highlight the other buttons, highlight the current button
									for (int i = 0; i < routeButtons.size(); i++)
									{
										Button routeButton1 = (Button)routeButtons.get(i);
										routeButton1.setTextColor(Color.GRAY);
									}
									routeButton.setTextColor(Color.MAGENTA);
									// Remove existing polylines and circles
									for (int i = 0; i < polylines.size(); i++)
									{
										Polyline pl = (Polyline)polylines.get(i);
										pl.remove();
									}
									for (int i = 0; i < circles.size(); i++)
									{
										Circle c = (Circle)circles.get(i);
										c.remove();
									}
									// Create new polylines and circles
									Cursor pathData = dbHelper.getPaths((String)v.getTag());
									if (pathData.moveToFirst()) {
										do {
											String path0 = pathData.getString(pathData.getColumnIndex("ZPATH0"));
											String path1 = pathData.getString(pathData.getColumnIndex("ZPATH1"));
											String stops = pathData.getString(pathData.getColumnIndex("ZSTOPS"));
											// Each string is a flat comma list of alternating
											// latitude and longitude. For example,
											// "38.9,-77.0,38.91,-77.01" gives two points; a
											// trailing unpaired value is never used.
											String[] arr0 = path0.split(",");
											String[] arr1 = path1.split(",");
											String[] stopArr = stops.split(",");
											PolylineOptions poly0 = new PolylineOptions().color(Color.RED);
											PolylineOptions poly1 = new PolylineOptions().color(Color.RED);
											String lat = null;
											String lon;
											for (int i=0; i<arr0.length; i++)
											{
												if (lat != null) {
													lon = arr0[i];
													LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
													poly0.add(ll);
													lat = null;
												} else {
													lat = arr0[i];
												}
											}
											lat = null;
											for (int i=0; i<arr1.length; i++)
											{
												if (lat != null) {
													lon = arr1[i];
													LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
													poly1.add(ll);
													lat = null;
												} else {
													lat = arr1[i];
												}
											}
											// Each path row gives two polylines, one from ZPATH0
											// and one from ZPATH1.
											Polyline p = mMap.addPolyline(poly0);
											polylines.add(p);
											p = mMap.addPolyline(poly1);
											polylines.add(p);
											lat = null;
											for (int i=0; i<stopArr.length; i++)
											{
												if (lat != null) {
													lon = stopArr[i];
													LatLng ll = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
													// Each stop becomes a 5 m blue circle at zIndex 2,
													// drawn above the route polylines at their default
													// zIndex.
													Circle circle = mMap.addCircle(new CircleOptions()
														.zIndex(2)
														.center(ll)
														.radius(5)
														.strokeColor(Color.BLUE)
														.fillColor(Color.BLUE));
													circles.add(circle);
													lat = null;
												} else {
													lat = stopArr[i];
												}
											}
										} while (pathData.moveToNext());
									}
									pathData.close();
									CommuteStream.mapDisplayed("DC", displayedRoute, null);
								}
							});
						}
					}
				}
				// Reports the displayed stop to CommuteStream whenever cached data is shown.
				CommuteStream.trackingDisplayed("DC", null, minfo.stopID);
			}

			// The snippet, either "Loading..." or one set elsewhere, is shown at 80% size in the
			// single TextView reused for every marker.
			SpannableString snippetText = new SpannableString(marker.getSnippet());
			snippetText.setSpan(new RelativeSizeSpan(0.8f), 0, snippetText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mContents.setText(snippetText);
			return mContents;
		}
	}
}
