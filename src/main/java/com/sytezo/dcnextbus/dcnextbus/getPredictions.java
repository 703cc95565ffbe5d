/*
 * Downloads arrival predictions for one stop and hands them to a predictionShell. doInBackground
 * fetches predictionsURL with the API key header, reads the whole body and passes it to parse,
 * which turns each entry into a map with routeID, direction and minutes keys. onPostExecute then
 * passes the list and an error flag to shell.updateResults on the main thread. Subclasses override
 * predictionsURL and parse to use another endpoint and format, and shell and stopID must be set
 * before execute.
 */
package com.sytezo.dcnextbus.dcnextbus;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

// Fetches a bus stop's predictions from WMATA and hands them to shell
public class getPredictions extends AsyncTask<String, String, ArrayList> {
	
	protected final String TAG = "DCNextBus";
	// Your WMATA API key goes here
	protected static final String API_KEY = "";
	
	predictionShell shell;
	String stopID;
	/**
	 * Lets the shell tell a failed fetch from a stop with no predictions, since both arrive as an
	 * empty list.
	 */
	protected boolean caughtException = false;
	
	protected String predictionsURL() {
		return "http://api.wmata.com/NextBusService.svc/json/jPredictions?StopID=" + stopID;
	}
	
	protected ArrayList parse(JSONObject json) throws JSONException {
		ArrayList results = new ArrayList();
		// A missing key throws JSONException, which doInBackground catches, so one bad entry gives
		// an empty list with the error flag set.
		JSONArray predictions = json.getJSONArray("Predictions");
		for (int i = 0; i < predictions.length(); i++) {
			JSONObject p = predictions.getJSONObject(i);
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("routeID", p.getString("RouteID"));
			hm.put("direction", p.getString("DirectionText"));
			hm.put("minutes", p.getString("Minutes"));
			results.add(hm);
		}
		return results;
	}
	
	@Override
	protected ArrayList doInBackground(String... args) {
		HttpURLConnection urlConnection = null;
		try
		{
			URL url = new URL(predictionsURL());
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("api_key", API_KEY);
			InputStream in = urlConnection.getInputStream();
			// The "\\A" delimiter makes next() return the whole body as one token; an empty body
			// throws and lands in the catch.
			return parse(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
		} catch (Exception e) {
			e.printStackTrace();
			caughtException = true;
			return new ArrayList();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}
	
	protected void onPostExecute(ArrayList results) {
		shell.updateResults(results, caughtException);
	}

}
