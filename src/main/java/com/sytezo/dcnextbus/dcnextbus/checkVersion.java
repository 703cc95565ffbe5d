/*
 * Checks in the background for a newer bus map database. doInBackground reads the first line of a
 * version file over HTTP. onPostExecute runs on the main thread, parses that line as a float
 * version and an expected byte count, and starts databaseDownloader when the version is above the
 * one saved in shared preferences, which reads as 0 when none is saved. A failed request, an empty
 * reply or a malformed line ends quietly with no download.
 */
package com.sytezo.dcnextbus.dcnextbus;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Asks the server for the newest database's version, and downloads it when it is newer than ours
public class checkVersion extends AsyncTask<String, String, String> {
	
	protected final String TAG = "DCNextBus";
	
	private Context mContext;
	private DataAdapter dbHelper;
	
	public checkVersion(Context context, DataAdapter db) {
		mContext = context;
		dbHelper = db;
	}
	
	// Returns the server's line "VERSION SIZE", or null
	@Override
	protected String doInBackground(String... args) {
		HttpURLConnection urlConnection = null;
		try
		{
			URL url = new URL("http://busmap.example/dcnew/version.txt");
			urlConnection = (HttpURLConnection) url.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			// Only the first line is read; anything after it is ignored.
			return in.readLine();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}
	
	protected void onPostExecute(String result) {
		try {
			// For "2 123\n": trim and split give ["2", "123"], so newVersion is 2.0 and
			// expectedLength is 123.
			String[] parts = result.trim().split("\\s+");
			float newVersion = Float.parseFloat(parts[0]);
			Long expectedLength = Long.valueOf(parts[1]);
			float version = mContext.getSharedPreferences("com.sytezo.dcnextbus", Context.MODE_PRIVATE)
				.getFloat("com.sytezo.dcnextbus.version", 0);
			// The comparison is strictly greater, so a served version equal to the stored one
			// downloads nothing.
			if (newVersion > version) {
				new databaseDownloader(mContext, dbHelper, newVersion, expectedLength).execute();
			}
		} catch (Exception e) {};
	}

}
