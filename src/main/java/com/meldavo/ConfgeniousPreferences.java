package com.meldavo;

import android.content.Context;
import android.net.Uri;

public class ConfgeniousPreferences {
	private static ConfgeniousPreferences instance;

	/** The root of the app's content provider; each table is a path below it. */
	public final Uri CONTENT_URI = Uri.parse("content://com.meldavo.provider");

	public static synchronized ConfgeniousPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new ConfgeniousPreferences();
		}
		return instance;
	}
}
