/*
 * Gives read-only SQLite access to the bus map database. createDatabase copies the bundled
 * busmap.sqlite from the app's assets to its database path, but only when no file is at that path
 * yet. open then opens that file read-only, and the query methods return raw Cursors over it. open
 * must run before any query, since mDb stays null until then; close releases the handle.
 */
package com.sytezo.dcnextbus.dcnextbus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DataAdapter {
	
	protected final String TAG = "DCNextBus";
	protected static final String DB_NAME = "busmap.sqlite";
	// Half the side of the box around a point whose stops are loaded, in degrees
	protected static final double STOP_RANGE = 0.01;
	
	private Context mContext;
	private SQLiteDatabase mDb;
	
	public DataAdapter(Context context) {
		mContext = context;
	}
	
	// Copies the bundled database into place, unless one (bundled or downloaded) is already there
	public void createDatabase() {
		File dbFile = mContext.getDatabasePath(DB_NAME);
		if (dbFile.exists()) {
			return;
		}
		try
		{
			// Creates the databases folder first, because on a fresh install it may not exist and
			// FileOutputStream cannot create a file in a missing folder.
			dbFile.getParentFile().mkdirs();
			InputStream in = mContext.getAssets().open(DB_NAME);
			OutputStream output = new FileOutputStream(dbFile);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				output.write(buffer, 0, n);
			}
			output.close();
			in.close();
		} catch (Exception e) {
			// Errors are printed and not rethrown, so the caller goes on to open whatever is at
			// the path.
			e.printStackTrace();
		}
	}
	
	public void open() {
		// The null cursor factory gives plain cursors, and OPEN_READONLY makes any write through
		// mDb fail.
		mDb = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null,
			SQLiteDatabase.OPEN_READONLY);
	}
	
	public void close() {
		// Calling close before open does nothing.
		if (mDb != null) {
			mDb.close();
		}
	}
	
	/**
	 * The box is the point ±STOP_RANGE on each axis: at 38.8977, -77.0365 it spans latitudes
	 * 38.8877 to 38.9077 and longitudes -77.0465 to -77.0265. LIMIT 200 caps the rows, and with no
	 * ORDER BY, SQLite picks which rows come back.
	 */
	public Cursor getStops(double latitude, double longitude) {
		return mDb.rawQuery("SELECT Z_PK, ZAGENCY, ZTITLE, ZSTOPID, ZSTATIONID, ZLATITUDE, ZLONGITUDE FROM ZSTOP"
			+ " WHERE ZLATITUDE BETWEEN ? AND ? AND ZLONGITUDE BETWEEN ? AND ? LIMIT 200",
			new String[] { String.valueOf(latitude - STOP_RANGE), String.valueOf(latitude + STOP_RANGE),
				String.valueOf(longitude - STOP_RANGE), String.valueOf(longitude + STOP_RANGE) });
	}
	
	public Cursor getShadows(MarkerInfo minfo) {
		// Looks up shadow stops by the marker's primary key (pkID), not by its stop id.
		return mDb.rawQuery("SELECT ZSTOPID FROM ZSHADOW WHERE ZSTOP = ?", new String[] { minfo.pkID });
	}
	
	public Cursor getPaths(String routeID) {
		// An unknown route id gives a cursor with no rows.
		return mDb.rawQuery("SELECT ZPATH0, ZPATH1, ZSTOPS FROM ZROUTE WHERE ZROUTEID = ?", new String[] { routeID });
	}
}
