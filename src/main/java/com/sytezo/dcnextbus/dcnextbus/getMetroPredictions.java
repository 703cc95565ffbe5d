package com.sytezo.dcnextbus.dcnextbus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

// Fetches a Metro station's train predictions from WMATA and hands them to shell
public class getMetroPredictions extends getPredictions {
	
	@Override
	protected String predictionsURL() {
		return "http://api.wmata.com/StationPrediction.svc/json/GetPrediction/" + stopID;
	}
	
	// "ARR" (arriving) and "BRD" (boarding) count as 0 minutes; a train with no minutes is left out
	@Override
	protected ArrayList parse(JSONObject json) throws JSONException {
		ArrayList results = new ArrayList();
		JSONArray trains = json.getJSONArray("Trains");
		for (int i = 0; i < trains.length(); i++) {
			JSONObject t = trains.getJSONObject(i);
			String minutes = t.getString("Min");
			if (minutes.equals("ARR") || minutes.equals("BRD")) {
				minutes = "0";
			}
			if (!minutes.matches("\\d+")) {
				continue;
			}
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("routeID", t.getString("Line"));
			hm.put("direction", t.getString("DestinationName"));
			hm.put("minutes", minutes);
			results.add(hm);
		}
		return results;
	}

}
