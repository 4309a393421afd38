/*
 * Serves every table of the app's one SQLite database, taking the table name from the URI's last
 * path segment. Each record's metadata CONTENT_URI therefore maps straight onto its table.
 * Selections and arguments pass unchanged to SQLite.
 */
package com.meldavo.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's content provider: each URI names its table by its last segment.
 */
public class ConfGeniusProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		// With version 1 and an empty onUpgrade, a database already on a device keeps the tables
		// it was first created with.
		helper = new SQLiteOpenHelper(getContext(), "confgenius.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The provider can serve only the tables created in this list.
				db.execSQL(Booth.BoothMetaData.CREATE_TABLE_QUERY);
				db.execSQL(Location.LocationMetaData.CREATE_TABLE_QUERY);
				db.execSQL(MapAnnotation.MapAnnotationMetaData.CREATE_TABLE_QUERY);
				db.execSQL(ContactDetail.ContactDetailMetaData.CREATE_TABLE_QUERY);
				db.execSQL(Track.TrackMetaData.CREATE_TABLE_QUERY);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return helper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The returned URI ends in the new row id, or in -1 when SQLite's insert fails, for
		// example on a duplicate primary key.
		return ContentUris.withAppendedId(uri,
				helper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(uri.getLastPathSegment(), values, selection,
				selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
