/*
 * Base of the records that the event data fills one tag at a time through addValue, and that store
 * themselves through insert, update and delete. It turns the event data's times into the
 * database's text form, and that text back into a Calendar. It also packs a list of strings into
 * one newline-separated text column.
 */
package com.meldavo.database;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * The base of the records that the event data fills, tag by tag.
 */
public abstract class CommonHolder {
	private static final String XML_TIME = "yyyy-MM-dd'T'HH:mm:ss";
	private static final String DATABASE_TIME = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Values are joined with a newline, so a value that itself contains a newline comes back as
	 * two elements.
	 */
	private static final String OWNER_SEPARATOR = "\n";

	public abstract void addValue(String currentTag, Object tagValue, Context context);

	public abstract void insert(Context context);

	public abstract void update(Context context);

	public abstract void delete(Context context);

	/** The event data's time as the text that the database stores, null if it does not parse. */
	public String parseTimeToString(String time) {
		try {
			return new SimpleDateFormat(DATABASE_TIME).format(new SimpleDateFormat(XML_TIME).parse(time));
		} catch (ParseException e) {
			return null;
		}
	}

	public Calendar parseDatabaseTimeToCalendar(String time) {
		if (time == null)
			return null;
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat(DATABASE_TIME).parse(time));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Null or empty text gives an empty vector; without the check, "".split would give one empty
	 * element.
	 */
	public Vector<String> getVector(String text) {
		Vector<String> vector = new Vector<String>();
		if (text != null && text.length() > 0) {
			for (String element : text.split(OWNER_SEPARATOR)) {
				vector.addElement(element);
			}
		}
		return vector;
	}

	public String convertVectorToString(Vector<String> vector) {
		return TextUtils.join(OWNER_SEPARATOR, vector);
	}
}
