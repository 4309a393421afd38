/*
 * Reads a track's id, uuid and title from the tracks table by uuid. The class has no write methods
 * of its own.
 */
package com.meldavo.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.meldavo.ConfgeniousPreferences;

public class Track {
	private int id;
	private String uuid;
	private String title;

	public static Track getTrackForUuidAllValues(Context context, String uuid) {
		Track track = null;
		Cursor c = context.getContentResolver().query(TrackMetaData.CONTENT_URI, null,
				TrackMetaData.COLUMN_UUID + "=?", new String[] { String.valueOf(uuid) }, null);
		// The uuid is not a key and may repeat, so only the first matching row is read; with no
		// row the result is null.
		if (c.moveToFirst()) {
			track = new Track();
			track.id = c.getInt(c.getColumnIndex(TrackMetaData._ID));
			track.uuid = c.getString(c.getColumnIndex(TrackMetaData.COLUMN_UUID));
			track.title = c.getString(c.getColumnIndex(TrackMetaData.COLUMN_TITLE));
		}
		c.close();
		return track;
	}

	public String getTitle() {
		return title;
	}

	public static final class TrackMetaData implements BaseColumns {
		private TrackMetaData() {

		}

		public static final String TABLE_NAME = "tracks";
		public static final String COLUMN_UUID = "uuid";
		public static final String COLUMN_TITLE = "title";

		/**
		 * Neither column is a key, so the same uuid can be inserted more than once.
		 */
		public static final String CREATE_TABLE_QUERY = "create table " + TABLE_NAME + " ("
				+ BaseColumns._ID + " integer," + COLUMN_UUID + " text," + COLUMN_TITLE + " text);";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				ConfgeniousPreferences.getInstance(null).CONTENT_URI, TABLE_NAME);
	}
}
