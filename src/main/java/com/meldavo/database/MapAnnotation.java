package com.meldavo.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meldavo.ConfgeniousPreferences;

/** A point on a map; x and y are pixels of the map's bitmap. */
public class MapAnnotation {
	public String title;
	public int x;
	public int y;
	public String locationUuid;
	public String boothUuid;
	public String referenceMapUuid;

	/** Whether the annotation's location or booth uuid contains the given uuid. */
	public boolean matches(String uuid) {
		return locationUuid != null && locationUuid.contains(uuid) || boothUuid != null
				&& boothUuid.contains(uuid);
	}

	public static final class MapAnnotationMetaData implements BaseColumns {
		private MapAnnotationMetaData() {

		}

		public static final String TABLE_NAME = "map_annotations";
		public static final String COLUMN_MAP_UUID = "map_uuid";
		public static final String COLUMN_TITLE = "title";
		/** Percent of the image's width. */
		public static final String COLUMN_X = "x";
		/** Percent of the image's height. */
		public static final String COLUMN_Y = "y";
		public static final String COLUMN_LOCATION_UUID = "location_uuid";
		public static final String COLUMN_BOOTH_UUID = "booth_uuid";
		public static final String COLUMN_REFERENCE_MAP_UUID = "reference_map_uuid";

		public static final String CREATE_TABLE_QUERY = "create table " + TABLE_NAME + " ("
				+ BaseColumns._ID + " integer primary key autoincrement," + COLUMN_MAP_UUID + " text,"
				+ COLUMN_TITLE + " text," + COLUMN_X + " real," + COLUMN_Y + " real,"
				+ COLUMN_LOCATION_UUID + " text," + COLUMN_BOOTH_UUID + " text,"
				+ COLUMN_REFERENCE_MAP_UUID + " text);";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				ConfgeniousPreferences.getInstance(null).CONTENT_URI, TABLE_NAME);
	}
}
