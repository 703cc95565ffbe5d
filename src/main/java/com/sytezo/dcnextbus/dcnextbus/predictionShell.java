/*
 * Fetches arrival predictions for a list of stops one stop at a time, merges them and shows a
 * summary in a map marker's info window. startPredictions launches a task for the first stop, and
 * each task reports back through updateResults, which launches the next stop until all are done.
 * The agency picks getPredictions for "wmata" or getMetroPredictions for "wmata_metro". The count,
 * the combined results and the error flag live on the shell between these calls.
 */
package com.sytezo.dcnextbus.dcnextbus;

import android.text.TextUtils;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class predictionShell {
    protected final String TAG = "DCNextBus";
    protected MarkerInfo minfo;
    /**
     * Stop ID strings, read in order using resultCnt as the index.
     */
    protected ArrayList stopIds;
    /**
     * Maps with "routeID", "direction" and "minutes" keys, gathered from every stop.
     */
    protected ArrayList allResults;
    protected Marker parent;
    protected int resultCnt;
    protected boolean caughtException;

    predictionShell(MarkerInfo mi, ArrayList ids, Marker p){
        this.minfo = mi;
        this.stopIds = ids;
        this.parent = p;

        allResults = new ArrayList();

    }

    // starts the request for the first stop; updateResults chains the remaining stops
    public void startPredictions(){
        minfo.routes.clear();
        resultCnt = 0;
        caughtException = false;
        // If the agency is neither value, no task starts and the marker is not updated.
        if (minfo.agency.equals("wmata")) {
            getPredictions gp = new getPredictions();
            gp.shell = this;
            // Index 0 here, so stopIds must not be empty.
            gp.stopID = (String) stopIds.get(resultCnt);
            gp.execute();
        }
        if (minfo.agency.equals("wmata_metro")) {
            getMetroPredictions gp = new getMetroPredictions();
            gp.shell = this;
            gp.stopID = (String) stopIds.get(resultCnt);
            gp.execute();
        }

    }

    public void updateResults(ArrayList results, boolean exc){
        // Overwritten on each call, so only the last stop's report decides the error text below.
        caughtException = exc;
        allResults.addAll(results);
        resultCnt++;
        // With three stops, calls one and two launch tasks for indices 1 and 2, and call three
        // reaches the else branch.
        if (resultCnt < stopIds.size()) {
            if (minfo.agency.equals("wmata")) {
                getPredictions gp = new getPredictions();
                gp.shell = this;
                gp.stopID = (String)stopIds.get(resultCnt);
                gp.execute();
            }
            if (minfo.agency.equals("wmata_metro")) {
                getMetroPredictions gp = new getMetroPredictions();
                gp.shell = this;
                gp.stopID = (String)stopIds.get(resultCnt);
                gp.execute();
            }
        }
        else {
            //sort combined results and set into marker
            ArrayList lines = new ArrayList();
            minfo.lastUpdated = System.currentTimeMillis();
            if (allResults.size() == 0) {
                if (caughtException) {
                    lines.add("Error loading");
                    // A zero timestamp marks the failed load.
                    minfo.lastUpdated = 0;
                }
                else {
                    lines.add("No nearby buses");
                }
            }
            else{
                // Minutes are parsed as integers and sorted ascending, so "3" comes before "12". A
                // single stop keeps the order its task returned.
                if (resultCnt > 1){
                    Collections.sort(allResults, new Comparator<HashMap<String, String>>() {
                        @Override
                        public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
                            String min1 = o1.get("minutes");
                            String min2 = o2.get("minutes");
                            return Integer.parseInt(min1) - Integer.parseInt(min2);
                        }
                    });
                }
                if (minfo.agency.equals("wmata_metro")) {
                    // The metro title line is extra and does not count toward the eight entries.
                    lines.add(minfo.title);
                }
                // Shows at most eight entries: eleven results give eight lines, five give five.
                int max = 8;
                if (allResults.size() < max){
                    max = allResults.size();
                }
                List sub = allResults.subList(0, max);
                for (int i=0; i<sub.size(); i++){
                    HashMap hm = (HashMap)sub.get(i);
                    String routeID = (String)hm.get("routeID");
                    String direction = (String)hm.get("direction");
                    String minutes = (String)hm.get("minutes");
                    lines.add(routeID + " " + direction + ": " + minutes);

                    // Collects each distinct route among the shown entries only.
                    if (!minfo.routes.contains(routeID)) {
                        minfo.routes.add(routeID);
                    }
                }
            }
            String snippet = TextUtils.join("\n", lines);
            parent.setSnippet(snippet);
            parent.showInfoWindow();
        }

    }
}
