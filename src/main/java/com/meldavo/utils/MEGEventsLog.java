/*
 * Writes app events to the Android log at info level, under one fixed tag.
 */
package com.meldavo.utils;

import android.content.Context;
import android.util.Log;

public class MEGEventsLog {
	public static void logEvent(Context context, String event) {
		Log.i("MEGEventsLog", event);
	}
}
