package com.sytezo.dcnextbus.dcnextbus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

// Runs MapsActivity in Robolectric against the stand-in server and map of stubs/
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected final Application app = RuntimeEnvironment.getApplication();
	protected HttpServer server;
	protected MapsActivity activity;
	protected GoogleMap map;

	// Starts the stand-in server on a free port with the database-update folder and the sample
	// predictions, and points the app's HTTP at it
	protected void serve(String updateFolder) throws Exception {
		server = StubServer.start(0, updateFolder, "stubs/data/predictions.txt");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	protected void grantLocation() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	protected void setDeviceLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
			.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	// Takes MapsActivity through create, start and resume and lets its background work finish
	protected void launch() throws Exception {
		if (server == null) {
			serve(folder.getRoot().getPath());
		}
		activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
		settle();
		map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).map;
	}

	// Waits for the AsyncTasks, one after another, and runs what they post to the main thread
	protected void settle() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(10, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected void moveCamera(double latitude, double longitude) {
		map.animateCamera(new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(15).build());
	}

	protected Marker marker(String title) {
		for (Marker m : map.markers) {
			if (m.title.equals(title)) {
				return m;
			}
		}
		return null;
	}

	protected String infoWindow() {
		return ((TextView) map.infoWindow).getText().toString();
	}
}
