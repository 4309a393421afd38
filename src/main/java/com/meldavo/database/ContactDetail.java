/*
 * Stores a booth's phone, email and web in the contact_details table, one row per uuid. The event
 * parser fills the three fields through addValue, which never sets the uuid. setUuid must
 * therefore run before insert, update or delete, which all pick their row by that uuid.
 * getContactDetails reads one row back through the content provider.
 */
package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.meldavo.ConfgeniousPreferences;

/** The phone, email and web of a booth, stored under the booth's uuid. */
public class ContactDetail extends CommonHolder {
	private String uuid;
	private String phone;
	private String email;
	private String web;

	@Override
	public void addValue(String currentTag, Object tagValue, Context context) {
		if (currentTag.equals("phone")) {
			phone = (String) tagValue;
		} else if (currentTag.equals("email")) {
			email = (String) tagValue;
		} else if (currentTag.equals("web")) {
			web = (String) tagValue;
		}
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getWeb() {
		return web;
	}

	public static ContactDetail getContactDetails(Context context, String uuid) {
		ContactDetail contactDetail = null;
		Cursor c = context.getContentResolver().query(ContactDetailMetaData.CONTENT_URI, null,
				ContactDetailMetaData.COLUMN_UUID + "=?", new String[] { String.valueOf(uuid) }, null);
		// The uuid is the primary key, so there is at most one row; with no row the result stays
		// null.
		if (c.moveToFirst()) {
			contactDetail = new ContactDetail();
			contactDetail.uuid = uuid;
			contactDetail.phone = c.getString(c.getColumnIndex(ContactDetailMetaData.COLUMN_PHONE));
			contactDetail.email = c.getString(c.getColumnIndex(ContactDetailMetaData.COLUMN_EMAIL));
			contactDetail.web = c.getString(c.getColumnIndex(ContactDetailMetaData.COLUMN_WEB));
		}
		// The cursor is closed whether or not a row was found.
		c.close();
		return contactDetail;
	}

	private ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(ContactDetailMetaData.COLUMN_UUID, uuid);
		values.put(ContactDetailMetaData.COLUMN_PHONE, phone);
		values.put(ContactDetailMetaData.COLUMN_EMAIL, email);
		values.put(ContactDetailMetaData.COLUMN_WEB, web);
		return values;
	}

	@Override
	public void insert(Context context) {
		// A uuid that already has a row breaks the primary key; SQLite's insert then returns -1
		// without throwing, and the row is left unchanged.
		context.getContentResolver().insert(ContactDetailMetaData.CONTENT_URI, getContentValues());
	}

	@Override
	public void update(Context context) {
		// All four columns are overwritten, so a field that is null here clears the stored value.
		context.getContentResolver().update(ContactDetailMetaData.CONTENT_URI, getContentValues(),
				ContactDetailMetaData.COLUMN_UUID + "=?", new String[] { String.valueOf(uuid) });
	}

	@Override
	public void delete(Context context) {
		context.getContentResolver().delete(ContactDetailMetaData.CONTENT_URI,
				ContactDetailMetaData.COLUMN_UUID + "=?", new String[] { String.valueOf(uuid) });
	}

	public static final class ContactDetailMetaData implements BaseColumns {
		private ContactDetailMetaData() {

		}

		public static final String TABLE_NAME = "contact_details";
		public static final String COLUMN_UUID = "uuid";
		public static final String COLUMN_PHONE = "phone";
		public static final String COLUMN_EMAIL = "email";
		public static final String COLUMN_WEB = "web";

		/**
		 * The uuid is the primary key, so each booth has at most one contact row.
		 */
		public static final String CREATE_TABLE_QUERY = "create table " + TABLE_NAME + " ("
				+ COLUMN_UUID + " text primary key," + COLUMN_PHONE + " text," + COLUMN_EMAIL
				+ " text," + COLUMN_WEB + " text);";

		/**
		 * getInstance ignores its context, which is why null can be passed while the class is
		 * being initialised.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				ConfgeniousPreferences.getInstance(null).CONTENT_URI, TABLE_NAME);
	}
}
