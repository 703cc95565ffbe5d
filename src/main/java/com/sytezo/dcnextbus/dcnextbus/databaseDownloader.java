/*
 * Downloads a replacement stop database in the background into a temporary file. Back on the UI
 * thread, it installs the file only if its byte count equals the expected length. It then moves
 * the file into the app's databases directory, records the new version in shared preferences, and
 * reopens the shared DataAdapter on it.
 */
package com.sytezo.dcnextbus.dcnextbus;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class databaseDownloader extends AsyncTask<String, String, String> {
	
	protected final String TAG = "DCNextBus";
	
	private Context mContext;
	private DataAdapter dbHelper;
	private float newVersion;
	private Long expectedLength;
	protected HttpURLConnection urlConnection;
	protected File tempfile;
	
	public databaseDownloader(Context context, DataAdapter db, float nv, Long el) {
		mContext = context;
		newVersion = nv;
		expectedLength = el;
		dbHelper = db;
	}
	
	@Override
	protected String doInBackground(String... args) {
		try
		{
		    URL url = new URL("http://busmap.example/dcnew/busmap.sqlite");
		    urlConnection = (HttpURLConnection) url.openConnection();
		    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		    // The download goes to a temporary file, so the live database is untouched until
		    // onPostExecute has checked the size.
		    tempfile = File.createTempFile("tempfile", ".sqlite");
		    tempfile.deleteOnExit();
		    // Copied in 4096-byte chunks until read returns -1 at end of stream.
		    byte[] buffer = new byte[4096];
		    int n = -1;
		    OutputStream output = new FileOutputStream(tempfile);
		    try {
		        while ((n = in.read(buffer)) != -1)
		        {
		            output.write(buffer, 0, n);
		        }
		    } finally {
		        output.close();
		        in.close();
		    }
	    } catch (Exception e) {
		    // A failed download is only printed; onPostExecute still runs and its size check
		    // decides whether anything is installed.
		    e.printStackTrace();
	    } finally {
		    urlConnection.disconnect();
	    }
		return null;
	}
	
	protected void onPostExecute(String result) {
		try {
			long fileLength = tempfile.length();
			// An exact size match is the only check before install. For example, a download cut
			// short at fewer bytes than expected leaves the current file and the stored version as
			// they were.
			if (fileLength == expectedLength.longValue()) {
				// Check DB_PATH based on version
				String DB_PATH;
				// From API 17 the path comes from the app's dataDir; before that it is built from
				// the package name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
					DB_PATH = mContext.getApplicationInfo().dataDir + "/databases/";
				} else {
					DB_PATH = "/data/data/" + mContext.getPackageName() + "/databases/";
				}
				File to = new File(DB_PATH, "busmap.sqlite");
				boolean rename_success = tempfile.renameTo(to);
				// The version is stored only after a successful rename, so a failed move keeps the
				// old version recorded.
				if (rename_success) {
					// Change shared preferences for version
					SharedPreferences prefs = mContext.getSharedPreferences(
						"com.sytezo.dcnextbus", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putFloat("com.sytezo.dcnextbus.version", newVersion);
					editor.commit();

					// Open the new DB, kill the old one
					dbHelper.close();
					dbHelper.createDatabase();
					dbHelper.open();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
