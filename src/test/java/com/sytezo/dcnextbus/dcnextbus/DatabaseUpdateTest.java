/*
 * Checks the database update path from start to finish. Each test serves a version file and
 * database, launches the app and moves the camera downtown. It then looks for a stop that only the
 * served database holds and checks the version saved in preferences.
 */
package com.sytezo.dcnextbus.dcnextbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class DatabaseUpdateTest extends AppTest {

	// A stop that only the server's newer database (stubs/data/busmap.sqlite) holds
	private static final String NEW_STOP = "New York Ave NW & 15th St NW";

	private SharedPreferences prefs() {
		return app.getSharedPreferences("com.sytezo.dcnextbus", Context.MODE_PRIVATE);
	}

	private void launchAndLook() throws Exception {
		launch();
		moveCamera(38.8977, -77.0365);
	}

	@Test
	public void newerVersionReplacesTheDatabase() throws Exception {
		serve("stubs/data");
		launchAndLook();
		assertNotNull(marker(NEW_STOP));
		// The saved version becomes the served 2 once the newer database is in use.
		assertEquals(2, prefs().getFloat("com.sytezo.dcnextbus.version", 0), 0);
	}

	@Test
	public void sizeNotMatchingKeepsTheOldDatabase() throws Exception {
		File updates = folder.newFolder();
		Files.copy(new File("stubs/data/busmap.sqlite").toPath(), new File(updates, "busmap.sqlite").toPath());
		// The line claims 123 bytes, which per this test's name the copied database does not
		// match, so the old database and version 0 must stay.
		Files.write(new File(updates, "version.txt").toPath(), "2 123\n".getBytes());
		serve(updates.getPath());
		launchAndLook();
		assertNull(marker(NEW_STOP));
		assertEquals(0, prefs().getFloat("com.sytezo.dcnextbus.version", 0), 0);
	}

	@Test
	public void versionNotAboveTheStoredOneDownloadsNothing() throws Exception {
		// Saving 2 first makes the served version 2 not greater, so no download starts.
		prefs().edit().putFloat("com.sytezo.dcnextbus.version", 2).commit();
		serve("stubs/data");
		launchAndLook();
		assertNull(marker(NEW_STOP));
	}
}
