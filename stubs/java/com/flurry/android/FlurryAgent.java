package com.flurry.android;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics service, which can't be reached here: it logs each event it
 * is given under the tag "FlurryAgent".
 */
public class FlurryAgent {
	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i("FlurryAgent", eventId + " " + parameters);
	}
}
