/*
 * JVM tests of AppAd.createWithJsonData. A full video ad must keep every parsed field through Java
 * serialization, optional keys must fall back to fixed defaults, and missing or mistyped required
 * keys must give null instead of throwing. MINIMAL holds only the five required keys, and each
 * test starts from a fresh copy of it.
 */
package com.apptracker.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppAdTest {

	/**
	 * Only the required keys are present, so every other field takes its default when this is
	 * parsed.
	 */
	private static final String MINIMAL = "{\"positionX\":3,\"positionY\":4,\"fullScreen\":1,\"closeTrackingUrls\":[],\"clickTrackingUrls\":[]}";

	@Test
	public void videoAdIsParsedAndSurvivesSerialization() throws Exception {
		// Each optional key is set away from its default (fullScreen 0, cache 0, autoPlay 0,
		// keepAspectRatio 0), so a field that is not read or not serialized would show up as its
		// default value.
		JSONObject json = new JSONObject("{\"positionX\":1,\"positionY\":2,\"fullScreen\":0,\"expiry\":600,"
				+ "\"maskAlpha\":\"0.8\",\"orientation\":1,\"displayOnComplete\":1,\"closeTrackingUrls\":[\"c1\",\"c2\"],"
				+ "\"clickTrackingUrls\":[\"k\"],\"video\":{\"mediaUrl\":\"m\",\"cache\":0,\"allowSkip\":5,\"autoPlay\":0,"
				+ "\"keepAspectRatio\":0,\"overlayHtml\":\"o\",\"allowMediaNotifier\":1,\"mediaNotifierPercent\":80,"
				+ "\"mediaStartUrls\":[\"s\"],\"mediaProgress50Urls\":[\"h\"]}}");
		AppAd ad = AppAd.createWithJsonData(json);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The round trip needs AppAd and every field it holds to be Serializable; otherwise
		// writeObject throws NotSerializableException.
		new ObjectOutputStream(bytes).writeObject(ad);
		AppAd read = (AppAd) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		// The parsed object and its deserialized copy go through the same assertions, so a field
		// lost in serialization fails exactly like one lost in parsing.
		for (AppAd a : new AppAd[] { ad, read }) {
			assertTrue(a.isVideo());
			assertEquals(1, a.getPositionX());
			assertEquals(2, a.getPositionY());
			assertFalse(a.isFullScreen());
			assertEquals(600, a.getCacheExpiry());
			// maskAlpha arrives as the string "0.8" but reads back as the float 0.8, so the parser
			// accepts a numeric string here.
			assertEquals(0.8f, a.getMaskAlpha(), 0.0001);
			assertEquals(1, a.getOrientation());
			assertTrue(a.isDisplayOnComplete());
			assertEquals(Arrays.asList("c1", "c2"), a.getCloseTrackingUrls());
			assertEquals(Arrays.asList("k"), a.getClickTrackingUrls());
			assertEquals("m", a.getMediaUrl());
			assertEquals(0, a.getCache());
			assertEquals(5, a.getAllowSkip());
			assertFalse(a.isAutoPlay());
			assertFalse(a.isKeepAspectRatio());
			assertEquals("o", a.getOverlayHtml());
			assertEquals(1, a.getAllowMediaNotifier());
			assertEquals(80, a.getMediaNotifierPercent());
			assertEquals(Arrays.asList("s"), a.getMediaStartUrls());
			assertEquals(Arrays.asList("h"), a.getMediaProgress50Urls());
			// mediaEndUrls is absent from the JSON but comes back as an empty list, not null.
			assertTrue(a.getMediaEndUrls().isEmpty());
			// The time stamp and the local media path are not read from the JSON, so they keep 0
			// and null.
			assertEquals(0, a.getTimeStamp());
			assertNull(a.getMediaLocalPath());
		}
	}

	@Test
	public void optionalKeysTakeTheirDefaults() throws Exception {
		AppAd ad = AppAd.createWithJsonData(new JSONObject(MINIMAL));
		assertFalse(ad.isVideo());
		// These are the values each field takes when its key is absent.
		assertEquals(259200, ad.getCacheExpiry());
		assertEquals("", ad.getHtml());
		assertEquals(0.5f, ad.getMaskAlpha(), 0);
		assertEquals(0, ad.getOrientation());
		assertFalse(ad.isDisplayOnComplete());
		assertEquals(2, ad.getCache());
		assertEquals(0, ad.getAllowSkip());
		assertTrue(ad.isAutoPlay());
		assertTrue(ad.isKeepAspectRatio());
		assertEquals(100, ad.getMediaNotifierPercent());
		assertTrue(ad.getMediaSkipUrls().isEmpty());
		// a video section without mediaUrl is no video ad; a bad expiry keeps the default
		JSONObject noMedia = new JSONObject(MINIMAL).put("expiry", "soon").put("video", new JSONObject().put("allowSkip", 3));
		ad = AppAd.createWithJsonData(noMedia);
		assertFalse(ad.isVideo());
		assertEquals(3, ad.getAllowSkip());
		assertEquals(259200, ad.getCacheExpiry());
	}

	@Test
	public void missingOrMistypedRequiredKeysOrNoDataGiveNull() throws Exception {
		assertNull(AppAd.createWithJsonData(null));
		// Each pass removes one required key from a fresh copy, so only that key is missing. The
		// key is passed as the assertion message to show which one failed.
		for (String key : new String[] { "positionX", "positionY", "fullScreen", "closeTrackingUrls", "clickTrackingUrls" }) {
			JSONObject json = new JSONObject(MINIMAL);
			json.remove(key);
			assertNull(key, AppAd.createWithJsonData(json));
		}
		// A wrong type on a required key also gives null: a non-numeric positionX, and a video
		// value that is a string instead of an object.
		assertNull(AppAd.createWithJsonData(new JSONObject(MINIMAL).put("positionX", "left")));
		assertNull(AppAd.createWithJsonData(new JSONObject(MINIMAL).put("video", "none")));
	}
}
