/*
 * Robolectric test that takes AppModuleCache through init, path building, time-stamp parsing,
 * encryption, save, read, lookup and deletion in one sequence, asserting what each step gives with
 * the cache's current constants. The steps share state: the ad file written by hand is reused by
 * the lookup and delete checks.
 */
package com.apptracker.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cache as far as its blank hidden strings (separator, suffixes, cipher, permission, sub-path) let it run. */
@RunWith(RobolectricTestRunner.class)
public class AppModuleCacheTest {

	@Test
	public void cacheRunsUntilTheBlankHiddenStringsStopIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// init is called before any path query so that the cache directory is chosen first.
		AppModuleCache.init(app);
		// the blank permission is denied: the internal cache dir, and the blank sub-path is that dir itself
		File dir = app.getCacheDir();
		assertEquals(dir.getAbsolutePath(), AppModuleCache.getCacheDirPath());

		// blank separator, suffix and extension: the ad file and the video file are one path, "p" + ts
		File adFile = AppModuleCache.getAdFileName("p", 123);
		assertEquals(new File(dir, "p123"), adFile);
		assertEquals(adFile, AppModuleCache.getVideoFileName("p", 123));
		assertTrue(AppModuleCache.isAdFile(new File(dir, "any")));
		// split("") cuts a name into characters: no 3 tokens, so no time stamp
		assertEquals(0, AppModuleCache.getTimeStampFromAdFile(adFile));

		// the blank cipher name stops encryption and decryption: null, never a throw
		assertNull(AppModuleCache.encryptDataWithKey(new byte[] { 1, 2 }));
		assertNull(AppModuleCache.decryptData(new byte[16], new byte[16], new byte[16]));

		// so saving writes nothing, and reading a file gives no ad
		AppAd ad = AppAd.createWithJsonData(new JSONObject(
				"{\"positionX\":0,\"positionY\":0,\"fullScreen\":1,\"closeTrackingUrls\":[],\"clickTrackingUrls\":[]}"));
		assertFalse(AppModuleCache.saveAdToFile(adFile, ad));
		assertFalse(adFile.exists());
		// saveAdToFile wrote nothing, so three bytes are written by hand. Reading them must give
		// null, not throw.
		Files.write(adFile.toPath(), new byte[] { 1, 2, 3 });
		assertNull(AppModuleCache.readAdFromFile(adFile));

		// no name passes the 3-token filter: no cached ad, and the orphan clean-up is not reached
		assertNull(AppModuleCache.getAvailableAdFromCache("p"));
		// The file still exists afterwards, which shows the lookup deleted nothing.
		assertTrue(adFile.exists());

		// delete by time stamp: only 3-character names have 3 tokens; the middle one is taken for the time stamp
		assertFalse(AppModuleCache.deleteFilesByTimeStampOfAdFile(adFile));
		// The three names share or differ in their middle character. Deleting by a's stamp 1
		// removes a and b, whose middle is also 1, and keeps c, whose middle is 2.
		File a = new File(dir, "a1x");
		File b = new File(dir, "b1y");
		File c = new File(dir, "c2z");
		for (File f : new File[] { a, b, c }) {
			assertTrue(f.createNewFile());
		}
		assertTrue(AppModuleCache.deleteFilesByTimeStampOfAdFile(a));
		assertFalse(a.exists());
		assertFalse(b.exists());
		assertTrue(c.exists());
	}
}
