package com.apptracker.android;

public final class BuildConfig {

	// The project's strings stay hidden: nothing is decoded, the argument comes back as it is.
	public static String decodeString(String string) {
		return string;
	}
}
