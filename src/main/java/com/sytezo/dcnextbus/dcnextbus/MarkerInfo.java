/*
 * Holds one stop marker's data: its identity fields from construction, plus cached routes, a
 * loading flag and the time of its last refresh.
 */
package com.sytezo.dcnextbus.dcnextbus;

import java.util.ArrayList;

public class MarkerInfo {
	
	public String pkID;
	public String stopID;
	public String agency;
	public String title;
	public boolean loading;
	public ArrayList routes;
	public long lastUpdated;

	MarkerInfo(String pk, String sid, String ag, String tit)
	{
		pkID = pk;
		stopID = sid;
		agency = ag;
		title = tit;
		loading = false;
		routes = new ArrayList();
		lastUpdated = 0;
	}
}
