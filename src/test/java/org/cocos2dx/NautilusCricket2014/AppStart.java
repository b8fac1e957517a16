/*
 * Smoke test that starts the game's main activity under Robolectric and lets any work still queued
 * on the main looper run; it asserts nothing and passes unless something throws.
 */
package org.cocos2dx.NautilusCricket2014;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start (README): boots the main activity in Robolectric, through create, start and
 * resume, with the stand-ins from stubs/, and streams the app's log to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(NautilusCricket2014.class).setup();
		ShadowLooper.idleMainLooper();
	}
}
