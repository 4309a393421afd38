/*
 * Models a place from the event data, stored in the locations table under its uuid. It is filled
 * either from parsed tags through addValue or from a cursor row through setValues. It is written
 * back with insert, update and delete, and found by uuid with getLocationForUuid.
 * getMapAnnotations reads this location's annotations and scales their percent coordinates to a
 * bitmap's pixels.
 */
package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.BaseColumns;

import com.meldavo.ConfgeniousPreferences;
import com.meldavo.database.MapAnnotation.MapAnnotationMetaData;

import java.util.Vector;

public class Location extends CommonHolder {
	private String uuid;
	private String title;
	private String mapUrl;
	/**
	 * Stored as 1 or 0; MapsList lists only the locations where it is 1.
	 */
	private boolean displayAsMap;
	/**
	 * Catches the value of any unlisted string tag, such as the test's "location" tag; the last
	 * such tag wins, and it is never written to the table.
	 */
	private String temp;

	@Override
	public void addValue(String currentTag, Object tagValue, Context context) {
		if (currentTag.equals("uuid")) {
			uuid = (String) tagValue;
		} else if (currentTag.equals("title")) {
			title = (String) tagValue;
		} else if (currentTag.equals("map_url")) {
			mapUrl = (String) tagValue;
		} else if (currentTag.equals("display_as_map")) {
			// toString accepts any value type; only the exact text "true" sets the flag, so "TRUE"
			// or "1" leaves it false.
			displayAsMap = tagValue.toString().equals("true");
		} else if (tagValue instanceof String) {
			temp = (String) tagValue;
		}
	}

	/**
	 * Reads the four stored columns of the cursor's current row; temp keeps its old value, and the
	 * cursor is neither moved nor closed.
	 */
	public void setValues(Cursor c) {
		uuid = c.getString(c.getColumnIndex(LocationMetaData.COLUMN_UUID));
		title = c.getString(c.getColumnIndex(LocationMetaData.COLUMN_TITLE));
		mapUrl = c.getString(c.getColumnIndex(LocationMetaData.COLUMN_MAP_URL));
		displayAsMap = c.getInt(c.getColumnIndex(LocationMetaData.COLUMN_DISPLAY_AS_MAP)) == 1;
	}

	public String getTemp() {
		return temp;
	}

	public String getUuid() {
		return uuid;
	}

	public String getTitle() {
		return title;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	/**
	 * The annotations of this map, their x and y turned from percent of the
	 * image into pixels of the given bitmap.
	 */
	public Vector<MapAnnotation> getMapAnnotations(Context context, Bitmap bitmap) {
		Vector<MapAnnotation> annotations = new Vector<MapAnnotation>();
		Cursor c = context.getContentResolver().query(MapAnnotationMetaData.CONTENT_URI, null,
				MapAnnotationMetaData.COLUMN_MAP_UUID + "=?", new String[] { String.valueOf(uuid) }, null);
		while (c.moveToNext()) {
			MapAnnotation annotation = new MapAnnotation();
			annotation.title = c.getString(c.getColumnIndex(MapAnnotationMetaData.COLUMN_TITLE));
			// Example: x stored as 25 on an 800-pixel-wide bitmap gives 25 * 800 / 100 = 200
			// pixels; the float keeps any fraction until Math.round.
			annotation.x = Math.round(c.getFloat(c.getColumnIndex(MapAnnotationMetaData.COLUMN_X))
					* bitmap.getWidth() / 100);
			annotation.y = Math.round(c.getFloat(c.getColumnIndex(MapAnnotationMetaData.COLUMN_Y))
					* bitmap.getHeight() / 100);
			annotation.locationUuid = c.getString(c.getColumnIndex(MapAnnotationMetaData.COLUMN_LOCATION_UUID));
			annotation.boothUuid = c.getString(c.getColumnIndex(MapAnnotationMetaData.COLUMN_BOOTH_UUID));
			annotation.referenceMapUuid = c.getString(c
					.getColumnIndex(MapAnnotationMetaData.COLUMN_REFERENCE_MAP_UUID));
			annotations.addElement(annotation);
		}
		c.close();
		return annotations;
	}

	public static Location getLocationForUuid(Context context, String uuid) {
		Location location = null;
		Cursor cursor = context.getContentResolver().query(LocationMetaData.CONTENT_URI, null,
				LocationMetaData.COLUMN_UUID + "=?", new String[] { String.valueOf(uuid) }, null);
		// Null when no row has the uuid.
		if (cursor.moveToFirst()) {
			location = new Location();
			location.setValues(cursor);
		}
		cursor.close();
		return location;
	}

	private ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(LocationMetaData.COLUMN_UUID, uuid);
		values.put(LocationMetaData.COLUMN_TITLE, title);
		values.put(LocationMetaData.COLUMN_MAP_URL, mapUrl);
		// Written as 1 or 0, which matches setValues, where only 1 reads as true.
		values.put(LocationMetaData.COLUMN_DISPLAY_AS_MAP, displayAsMap ? 1 : 0);
		return values;
	}

	@Override
	public void insert(Context context) {
		context.getContentResolver().insert(LocationMetaData.CONTENT_URI, getContentValues());
	}

	@Override
	public void update(Context context) {
		context.getContentResolver().update(LocationMetaData.CONTENT_URI, getContentValues(),
				LocationMetaData.COLUMN_UUID + "=?", new String[] { String.valueOf(uuid) });
	}

	@Override
	public void delete(Context context) {
		context.getContentResolver().delete(LocationMetaData.CONTENT_URI,
				LocationMetaData.COLUMN_UUID + "=?", new String[] { String.valueOf(uuid) });
	}

	public static final class LocationMetaData implements BaseColumns {
		private LocationMetaData() {

		}

		public static final String TABLE_NAME = "locations";
		public static final String COLUMN_UUID = "uuid";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_MAP_URL = "map_url";
		public static final String COLUMN_DISPLAY_AS_MAP = "display_as_map";

		/**
		 * The uuid is the primary key, while _id is a plain integer column, so SQLite leaves _id
		 * null on insert.
		 */
		public static final String CREATE_TABLE_QUERY = "create table " + TABLE_NAME + " ("
				+ BaseColumns._ID + " integer," + COLUMN_UUID + " text primary key," + COLUMN_TITLE
				+ " text," + COLUMN_MAP_URL + " text," + COLUMN_DISPLAY_AS_MAP + " integer);";

		/**
		 * The table's URI is the provider root plus the table name, which the provider reads back
		 * as the table to use.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				ConfgeniousPreferences.getInstance(null).CONTENT_URI, TABLE_NAME);
	}
}
