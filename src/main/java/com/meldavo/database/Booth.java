/*
 * Holds one booth record and moves it between three forms: the XML parser (addValue), rows of the
 * booths table (the two setValues variants and getContentValues), and the content provider (the
 * static queries, checkUpdate, insertData, updateData and delete). A booth built from
 * setValues(Cursor) keeps that cursor and its row position, so the getters can fill empty fields
 * from the row on first access. A booth built from setValues(Cursor, Context) copies every column
 * at once and keeps no cursor, so its getters return only the copied values. BoothMetaData holds
 * the table schema, the column names and the URI that every query here uses.
 */
package com.meldavo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.meldavo.ConfGeniusApplication;
import com.meldavo.ConfgeniousPreferences;
import com.meldavo.utils.MEGEventsLog;
import com.meldavo.xml.ConAngelXmlTags;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

public class Booth extends CommonHolder implements ConAngelXmlTags.BoothsXmlTags {
	private String uuid = "";
	private String title = "";
	private String imageUrl = "";
	private String imageSize = "";
	private String startTime;
	private String endTime;
	private String description = "";
	/**
	 * Holds owner strings, one per company or person tag; stored in the owners column in the form
	 * produced by convertVectorToString and read back with getVector.
	 */
	private Vector<String> owner = new Vector<String>();
	private String contactPerson = "";
	private String location = "";
	private String type = "";
	private String trackUuid;
	private String documents = "";
	/**
	 * Cursor kept by setValues(Cursor) for lazy column reads; it stays null for booths built any
	 * other way, and position is the row these reads go back to.
	 */
	private Cursor c;
	private int position;
	private boolean showFeedbackBox;
	private Location locationObject;
	private boolean myPlan = false;
	private ContactDetail contactDetail;
	/**
	 * Holds the text of the last unmatched tag whose value was a String, and getTemp returns it.
	 */
	private String temp;
	private String tableImage;
	private String recommended;
	private String boothNumber;
	private int id;
	
	private String firstLetter;
	private boolean topSponsor = false;

	@Override
	public void addValue(String currentTag, Object tagValue, Context context) {
		if (currentTag.equals("uuid")) {
			uuid = (String) tagValue;
		} else if (currentTag.equals("title")) {
			title = (String) tagValue;
		} else if (currentTag.equals("image")) {
			imageUrl = (String) tagValue;
		} else if (currentTag.equals("image_size")) {
			imageSize = (String) tagValue;
		} else if (currentTag.equals("start_time")) {
			// Times are stored in the database string format, not as parsed, so getContentValues
			// can write startTime and endTime unchanged and getStartTime can parse them later.
			startTime = parseTimeToString((String) tagValue);
		} else if (currentTag.equals("end_time")) {
			endTime = parseTimeToString((String) tagValue);
		} else if (currentTag.equals("description")) {
			description = (String) tagValue;
		} else if (currentTag.equals("company")) {
			owner.addElement(((Company) tagValue).getTemp());
		} else if (currentTag.equals("person")) {
			owner.addElement(((Person) tagValue).getTemp());
		} else if (currentTag.equals("contact_detail")) {
			contactDetail = (ContactDetail) tagValue;
			contactDetail.setUuid(uuid);
		} else if (currentTag.equals("contact_person")) {
			contactPerson = (String) tagValue;
		} else if (currentTag.equals("location")) {
			location = ((Location) tagValue).getTemp();
		} else if (currentTag.equals("type")) {
			type = (String) tagValue;
		} else if (currentTag.equals("track_uuid")) {
			trackUuid = (String) tagValue;
		} else if (currentTag.equals("documents")) {
			documents = (String) tagValue;
		} else if (currentTag.equals("show_feedback_box")) {
			// Only the exact string "true" sets the flag; any other value, including a Boolean
			// object, clears it.
			showFeedbackBox = tagValue.equals("true") ? true : false;
		} else if (currentTag.equals("table_image")) {
			tableImage = (String) tagValue;
		} else if (currentTag.equals("my_plan")) {
			myPlan = tagValue.toString().equals("true");
		} else if (currentTag.equals("booth_number")) {
			boothNumber = (String) tagValue;
		} else if (currentTag.equals("first_letter")) {
			firstLetter = (String) tagValue;
		} else if (currentTag.equals("top_sponsor")) {
			topSponsor = tagValue.toString().equals("true");
		} else if (tagValue instanceof String) {
			temp = (String) tagValue;
		}
	}

	/**
	 * Keeps the cursor and its current row so the lazy getters can read further columns later, so
	 * the caller must not close or reuse it while this booth is in use. Only the columns below are
	 * copied now; the rest are read on demand through getStringForColumn.
	 */
	public void setValues(Cursor aCursor) {
		c = aCursor;
		position = c.getPosition();
		showFeedbackBox = c.getInt(c
				.getColumnIndex(BoothMetaData.COLUMN_SHOW_FEEDBACK_BOX)) == 1 ? true
				: false;
		// Fixed indices assume the cursor columns follow the table's declared order: _id 0, uuid
		// 1, title 2, and location 10 (the table has no contact_detail column).
		title = c.getString(2);
		uuid = c.getString(1);
		location = c.getString(10);
		tableImage = c.getString(c
				.getColumnIndex(BoothMetaData.COLUMN_TABLE_IMAGE));
		myPlan = c.getInt(c.getColumnIndex(BoothMetaData.COLUMN_MY_PLAN)) == 1 ? true
				: false;
		documents = c.getString(c
				.getColumnIndex(BoothMetaData.COLUMN_DOCUMENTS));
		this.boothNumber = c.getString(c
				.getColumnIndex(BoothMetaData.COLUMN_BOOTH_NUMBER));
		this.firstLetter = c.getString(c
				.getColumnIndex(BoothMetaData.COLUMN_FIRSTLETTER));
		this.topSponsor = c.getInt(c.getColumnIndex(BoothMetaData.COLUMN_TOPSPONSOR))                     == 1 ? true : false;
		
	}
	
	/**
	 * Reads every column in the order of CREATE_TABLE_QUERY, pre-incrementing from -1 so the first
	 * read is index 0 (_id) and the last is index 20 (top_sponsor). Adding, removing or reordering
	 * a column in the table needs the same change here. No cursor is kept, so the caller may close
	 * it right after, which getBoothForUuid does.
	 */
	public void setValues(Cursor aCursor,Context context) {
				
		int cursorIndex=-1;
		id=aCursor.getInt(++cursorIndex);
		uuid=aCursor.getString(++cursorIndex);
		title=aCursor.getString(++cursorIndex);
		imageUrl=aCursor.getString(++cursorIndex);
		imageSize=aCursor.getString(++cursorIndex);
		startTime=aCursor.getString(++cursorIndex);
		endTime=aCursor.getString(++cursorIndex);
		description=aCursor.getString(++cursorIndex);
		owner=getVector(aCursor.getString(++cursorIndex));
		contactPerson=aCursor.getString(++cursorIndex);
		location=aCursor.getString(++cursorIndex);
		type=aCursor.getString(++cursorIndex);
		trackUuid=aCursor.getString(++cursorIndex);
		documents=aCursor.getString(++cursorIndex);
		showFeedbackBox=(aCursor.getInt(++cursorIndex) == 1 ? true : false);
		myPlan=(aCursor.getInt(++cursorIndex) == 1 ? true : false);
		
		// Loaded here because the contact detail is keyed by the booth uuid read two steps
		// earlier; this call reads no column, so the index sequence is unaffected.
		contactDetail=ContactDetail.getContactDetails(context, uuid);
				
		tableImage=aCursor.getString(++cursorIndex);
		recommended=aCursor.getString(++cursorIndex);
		boothNumber=aCursor.getString(++cursorIndex);
		firstLetter=aCursor.getString(++cursorIndex);
		topSponsor= (aCursor.getInt(++cursorIndex) == 1 ? true : false);
	}


	/**
	 * Looks the location up once and caches it. An empty or null location leaves the result null,
	 * and a later call then retries the lookup. It reads the field directly, so a location not yet
	 * loaded through getLocation is not looked up.
	 */
	public Location getLocationObject(Context context) {
		if (locationObject == null) {
			if (location != null && location.length() > 0)
				locationObject = Location.getLocationForUuid(context, location);
		}
		return locationObject;
	}

	public void setLocationObject(Location locationObject) {
		this.locationObject = locationObject;
	}

	
	public void setBoothNumber(String boothNumber) {
		this.boothNumber = boothNumber;
	}

	public String getBoothNumber() {
		return boothNumber;
	}
	
	public boolean isMyPlan() {
		return myPlan;
	}

	/**
	 * Changes the flag only in memory and logs an added or removed event with the title; nothing
	 * is written to the database here.
	 */
	public void setMyPlan(Context context, boolean myPlan) {
		this.myPlan = myPlan;
		if (isMyPlan()) {
			MEGEventsLog.logEvent(context, "Booth Added from MyPlan: " + getTitle());
		} else {
			MEGEventsLog.logEvent(context, "Booth Removed from MyPlan: "
					+ getTitle());
		}
	}
	
	public int getId() {
		return id;
	}

	public String getTemp() {
		return temp;
	}

	/**
	 * Schema constants for the booths table. Booleans are stored as integer 0 or 1, and every
	 * lookup matches on uuid, which is the primary key.
	 */
	public static final class BoothMetaData implements BaseColumns {
		private BoothMetaData() {

		}

		public static final String TABLE_NAME = "booths";
		public static final String COLUMN_UUID = "uuid";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_IMAGE = "image";
		public static final String COLUMN_IMAGE_SIZE = "image_size";
		public static final String COLUMN_START_TIME = "start_time";
		public static final String COLUMN_END_TIME = "end_time";
		public static final String COLUMN_DESCRIPTION = "description";
		public static final String COLUMN_OWNER = "owners";
		public static final String COLUMN_CONTACT_DETAIL = "contact_detail";
		public static final String COLUMN_CONTACT_PERSON = "contact_person";
		public static final String COLUMN_LOCATION = "location";
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_TRACK = "track_uuid";
		public static final String COLUMN_DOCUMENTS = "documents";
		public static final String COLUMN_SHOW_FEEDBACK_BOX = "show_feedback_box";
		public static final String COLUMN_MY_PLAN = "my_plan";
		public static final String COLUMN_TABLE_IMAGE = "table_image";
		public static final String COLUMN_BOOTH_NUMBER = "booth_number";
		public static final String COLUMN_RECOMMENDED = "recommended";
		public static final String COLUMN_FIRSTLETTER="first_letter";
		public static final String COLUMN_TOPSPONSOR="top_sponsor";
		

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jwei512.booths";
		public static final int TABLE_CODE = 0;

		// DO NOT CHANGE THIS ORDER UNLESS YOU KNOW WHAT YOU ARE DOING
		public static final String[] colunmArray = { BaseColumns._ID,
				COLUMN_UUID, COLUMN_TITLE, COLUMN_IMAGE, COLUMN_IMAGE_SIZE,
				COLUMN_START_TIME, COLUMN_END_TIME, COLUMN_DESCRIPTION,
				COLUMN_OWNER, COLUMN_CONTACT_DETAIL, COLUMN_CONTACT_PERSON,
				COLUMN_LOCATION, COLUMN_TYPE, COLUMN_TRACK,
				COLUMN_DOCUMENTS, COLUMN_SHOW_FEEDBACK_BOX, COLUMN_MY_PLAN ,COLUMN_RECOMMENDED, COLUMN_BOOTH_NUMBER,COLUMN_FIRSTLETTER };

		/**
		 * Maps each name in colunmArray to itself, so only the names listed there are present in
		 * the map.
		 */
		public static final HashMap<String, String> boothProjectionMap;
		static {
			boothProjectionMap = new HashMap<String, String>();
			for (int i = 0; i < colunmArray.length; i++) {
				boothProjectionMap.put(colunmArray[i], colunmArray[i]);
			}
		}

		/**
		 * The _id column is a plain integer with no autoincrement, and uuid is the primary key, so
		 * inserting a duplicate uuid fails; checkUpdate avoids this by updating instead.
		 */
		public static final String CREATE_TABLE_QUERY = "create table " +

		TABLE_NAME + " (" + BaseColumns._ID + " integer," +

		COLUMN_UUID + " text primary key," +

		COLUMN_TITLE + " text," + COLUMN_IMAGE + " text," + COLUMN_IMAGE_SIZE
				+ " text," + COLUMN_START_TIME + " text," + COLUMN_END_TIME
				+ " text," + COLUMN_DESCRIPTION + " text," + COLUMN_OWNER
				+ " text," + COLUMN_CONTACT_PERSON + " text," + COLUMN_LOCATION
				+ " text," + COLUMN_TYPE + " text," + COLUMN_TRACK + " text,"
				+ COLUMN_DOCUMENTS + " text," + COLUMN_SHOW_FEEDBACK_BOX
				+ " integer," + COLUMN_MY_PLAN + " integer,"
				+ COLUMN_TABLE_IMAGE + " text," + COLUMN_RECOMMENDED
				+ " text," + COLUMN_BOOTH_NUMBER +" text,"+ 
				COLUMN_FIRSTLETTER +" text,"+				 
				COLUMN_TOPSPONSOR +" integer"+ ");";
		

		/**
		 * Built once, when the class is first loaded, from the shared preferences instance's base
		 * URI with "booths" appended.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(
				ConfgeniousPreferences.getInstance(null).CONTENT_URI, TABLE_NAME);
	}

	/**
	 * Sorts case-insensitively, first by first_letter and then by title within each letter.
	 */
	public static String SORT_ORDER = "upper(" + BoothMetaData.COLUMN_FIRSTLETTER + ") ASC, upper("
			+ BoothMetaData.COLUMN_TITLE + ") ASC";

	/**
	 * Lazy getters share one pattern: if the field is null or empty, read the matching column from
	 * the kept cursor. Unlike the others, this one keeps the read value even when it is null.
	 */
	public String getUuid() {
		if (uuid == null || uuid.length() == 0) {
			uuid = getStringForColumn(BoothMetaData.COLUMN_UUID);
		}
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTitle() {
		if (title == null || title.length() == 0) {
			// The column value replaces the field only when it is non-null, so a booth with no
			// cursor keeps its empty default instead of null.
			String tempTitle = getStringForColumn(BoothMetaData.COLUMN_TITLE);
			if (tempTitle != null)
				title = tempTitle;
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		if (imageUrl == null || imageUrl.length() == 0) {
			String tempImage = getStringForColumn(BoothMetaData.COLUMN_IMAGE);
			if (tempImage != null)
				imageUrl = tempImage;
		}
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageSize() {
		return imageSize;
	}

	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

	/**
	 * Returns a new Calendar parsed from the stored string, filling the string from the cursor
	 * first if it is empty.
	 */
	public Calendar getStartTime() {
		if (startTime == null || startTime.length() == 0) {
			String tempStartTime = getStringForColumn(BoothMetaData.COLUMN_START_TIME);
			if (tempStartTime != null)
				startTime = tempStartTime;
		}
		return (parseDatabaseTimeToCalendar(startTime));
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public Calendar getEndTime() {
		if (endTime == null || endTime.length() == 0) {
			String tempEndTime = getStringForColumn(BoothMetaData.COLUMN_END_TIME);
			if (tempEndTime != null)
				endTime = tempEndTime;
		}
		return (parseDatabaseTimeToCalendar(endTime));
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDescription() {
		if (description == null || description.length() == 0) {
			String tempDescription = getStringForColumn(BoothMetaData.COLUMN_DESCRIPTION);
			if (tempDescription != null)
				description = tempDescription;
		}
		return description;
	}
	
	public String getDescriptionUrl(Context context){
    	File cacheDir = context.getCacheDir();
    	File file = new File(cacheDir, getUuid());
		FileWriter fw = null;
		try {
			if (!isInsideDirectory(cacheDir, file)) {
				throw new IOException("Invalid file name: " + getUuid());
			}
			fw = new FileWriter(file);
			// getDescription may fill the description field from the cursor, which is why it is
			// called before the field is written.
			if (getDescription() != null)
				fw.write(description);
			fw.flush();
			fw.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			if (!isInsideDirectory(cacheDir, file)) {
				return null;
			}
		}
		return "file://"+file.getAbsolutePath();
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
	 * trailing separator stops a sibling directory from matching: with a cache directory of
	 * /data/cache, the path /data/cache2/a fails because it does not start with "/data/cache/". If
	 * the paths cannot be resolved, the answer is false.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			if (!dirPath.endsWith(File.separator)) {
				dirPath = dirPath + File.separator;
			}
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Fills the vector from the owners column only when it is null or empty; a booth that already
	 * has owners never reads the column.
	 */
	public Vector<String> getOwner() {
		if (owner == null || owner.size() == 0) {
			String tempOwnerString = getStringForColumn(BoothMetaData.COLUMN_OWNER);
			if (tempOwnerString != null)
				owner = getVector(tempOwnerString);
		}
		return owner;
	}

	/**
	 * Goes through getOwner so stored owners are loaded before the new one is appended; adding to
	 * an empty field first would stop the lazy load.
	 */
	public void addOwner(String ownerString) {
		getOwner().addElement(ownerString);
	}

	/**
	 * The contact detail is looked up by the booth's uuid column, the same key addValue and
	 * insertData give it. With no kept cursor, the column read returns null and nothing is looked
	 * up.
	 */
	public ContactDetail getContactDetail(Context context) {
		if (contactDetail == null) {
			String tempContactDetailUuid = getStringForColumn(BoothMetaData.COLUMN_UUID);
			if (tempContactDetailUuid != null) {
				contactDetail = ContactDetail.getContactDetails(context,
						tempContactDetailUuid);
			}
		}
		return contactDetail;
	}

	public void setContactDetail(ContactDetail contactDetail) {
		this.contactDetail = contactDetail;
	}

	public String getContactPerson() {
		if (contactPerson == null || contactPerson.length() == 0) {
			String tempContactPerson = getStringForColumn(BoothMetaData.COLUMN_CONTACT_PERSON);
			if (tempContactPerson != null)
				contactPerson = tempContactPerson;
		}
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getLocation() {
		if (location == null || location.length() == 0) {
			String tempLocation = getStringForColumn(BoothMetaData.COLUMN_LOCATION);
			if (tempLocation != null)
				location = tempLocation;
		}
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getType() {
		if (type == null || type.length() == 0) {
			String tempType = getStringForColumn(BoothMetaData.COLUMN_TYPE);
			if (tempType != null)
				type = tempType;
		}
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Resolves the track uuid to its title with a fresh lookup on each call; returns null when no
	 * track matches.
	 */
	public String getTrack(Context context) {
		Track track = Track.getTrackForUuidAllValues(context,getTrackUuid());
		return track != null ? track.getTitle() : null;		

	}
	
	public String getTrackUuid() {
		if (trackUuid == null || trackUuid.length() == 0) {
			String tempTrack = getStringForColumn(BoothMetaData.COLUMN_TRACK);
			if (tempTrack != null)
				trackUuid = tempTrack;
		}
		return trackUuid;
	}
	

	/**
	 * Despite the name, this sets the track uuid, not its title.
	 */
	public void setTrack(String track) {
		this.trackUuid = track;
	}

	public String getDocuments() {
		if (documents == null || documents.length() == 0) {
			String tempDocument = getStringForColumn(BoothMetaData.COLUMN_DOCUMENTS);
			if (tempDocument != null)
				documents = tempDocument;
		}
		return documents;
	}

	public void setDocuments(String documents) {
		this.documents = documents;
	}

	public boolean isShowFeedbackBox() {
		return showFeedbackBox;
	}

	public void setShowFeedbackBox(boolean showFeedbackBox) {
		this.showFeedbackBox = showFeedbackBox;
	}

	/**
	 * Moves the cursor back to this booth's row before each read, because several booths may share
	 * one cursor that has moved on since. Returns null with no cursor or a closed one.
	 */
	public String getStringForColumn(String columnName) {
		if (c != null && !c.isClosed()) {
			c.moveToPosition(position);
			return c.getString(c.getColumnIndex(columnName));
		} else {
			return null;
		}
	}

	/**
	 * Returns 0 with no cursor, but unlike getStringForColumn it does not check whether the cursor
	 * is closed.
	 */
	public int getIntForColumn(String columnName) {
		if (c == null)
			return 0;
		c.moveToPosition(position);
		return c.getInt(c.getColumnIndex(columnName));
	}
	
	
	
	
	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	/**
	 * Builds the row that insertData and updateData write. Times and owners use the raw fields,
	 * because the time getters return Calendar objects and getOwner could change the field. The
	 * recommended column is not written.
	 */
	public ContentValues getContentValues() {
		ContentValues initailValues = new ContentValues();
		initailValues.put(BoothMetaData.COLUMN_UUID, getUuid());
		initailValues.put(BoothMetaData.COLUMN_TITLE, getTitle());
		initailValues.put(BoothMetaData.COLUMN_IMAGE, getImageUrl());
		initailValues.put(BoothMetaData.COLUMN_IMAGE_SIZE, getImageSize());
		initailValues.put(BoothMetaData.COLUMN_START_TIME, startTime);
		initailValues.put(BoothMetaData.COLUMN_END_TIME, endTime);
		initailValues.put(BoothMetaData.COLUMN_DESCRIPTION, getDescription());
		initailValues.put(BoothMetaData.COLUMN_OWNER, convertVectorToString(owner));
		initailValues.put(BoothMetaData.COLUMN_CONTACT_PERSON, getContactPerson());
		initailValues.put(BoothMetaData.COLUMN_LOCATION, getLocation());
		initailValues.put(BoothMetaData.COLUMN_TYPE, getType());
		initailValues.put(BoothMetaData.COLUMN_TRACK, getTrackUuid());
		initailValues.put(BoothMetaData.COLUMN_DOCUMENTS, getDocuments());
		initailValues.put(BoothMetaData.COLUMN_SHOW_FEEDBACK_BOX, isShowFeedbackBox()? 1 : 0);
		initailValues.put(BoothMetaData.COLUMN_MY_PLAN, isMyPlan()? 1 : 0);
		initailValues.put(BoothMetaData.COLUMN_TABLE_IMAGE, tableImage);
		initailValues.put(BoothMetaData.COLUMN_BOOTH_NUMBER, getBoothNumber());
		
		initailValues.put(BoothMetaData.COLUMN_FIRSTLETTER, getFirstLetter());
		initailValues.put(BoothMetaData.COLUMN_TOPSPONSOR,isTopSponsor()? 1: 0);

		return initailValues;
	}
	
	

	private boolean isTopSponsor() {
		return topSponsor;
	}

	private void setTopSponsor(boolean topSponsor) {
		this.topSponsor = topSponsor;
	}

	/**
	 * Returns null when no row has this uuid. It uses the copying setValues variant, which keeps
	 * no cursor, so closing the cursor right after is fine.
	 */
	public static Booth getBoothForUuid(Context context, String boothUuid) {
		Booth booth = null;
		Cursor cursor = context.getContentResolver().query(BoothMetaData.CONTENT_URI, null,
				BoothMetaData.COLUMN_UUID + "=?",
				new String[] { String.valueOf(boothUuid) }, null);
		if (cursor.moveToFirst()) {
			booth = new Booth();
			booth.setValues(cursor,context);
		}
		cursor.close();
		return booth;
	}

	/**
	 * Builds a selection from the selected event's space-separated booth uuids. For uuids a and b
	 * it reads: my_plan=1 and (uuid='a' or uuid='b'). The count check puts " or " between entries
	 * but not after the last. Each uuid is placed inside quotes as given, and results are sorted
	 * case-insensitively by title.
	 */
	public static Cursor getSubscribedBooths(Context context) {
		ConfGeniusApplication application = (ConfGeniusApplication) context
				.getApplicationContext();
		String subscribedBoothUuids = application.getSelectedEvent().getBooths();
		String[] boothUuidArray = subscribedBoothUuids.split(" ");
		StringBuilder subscribedBoothSelectionQuery = new StringBuilder(
				BoothMetaData.COLUMN_MY_PLAN);
		subscribedBoothSelectionQuery.append("=1").append(" and ").append("(");
		int count = 0;
		for (String boothUuid : boothUuidArray) {
			subscribedBoothSelectionQuery.append(BoothMetaData.COLUMN_UUID)
					.append("=").append("'").append(boothUuid).append("'");
			if (count < boothUuidArray.length - 1) {
				subscribedBoothSelectionQuery.append(" or ");
			}
			count++;
		}
		subscribedBoothSelectionQuery.append(")");
		return context.getContentResolver().query(BoothMetaData.CONTENT_URI, null,
				subscribedBoothSelectionQuery.toString(), null,
				"upper(" + BoothMetaData.COLUMN_TITLE + ") ASC");
	}

	/**
	 * Deletes the contact detail first, because getContactDetail needs the booth uuid to find it,
	 * and then deletes the booth row by uuid.
	 */
	@Override
	public void delete(Context context) {
		if (getContactDetail(context) != null)
			contactDetail.delete(context);
		context.getContentResolver().delete(BoothMetaData.CONTENT_URI,
				BoothMetaData.COLUMN_UUID + "=?", new String[] { String.valueOf(uuid) });
	}

	/**
	 * Both insert and update go through checkUpdate, so either one writes the booth whether or not
	 * its row exists yet.
	 */
	@Override
	public void insert(Context context) {
		checkUpdate(context);
	}

	@Override
	public void update(Context context) {
		checkUpdate(context);
	}

	/**
	 * For synchronizing either updates or inserts the records in booth table
	 * according to count returned by query
	 * 
	 * @param context
	 */
	public void checkUpdate(Context context) {
		Cursor boothCursor = context.getContentResolver().query(
				BoothMetaData.CONTENT_URI,
				null,
				BoothMetaData.COLUMN_UUID + "=?",
				new String[] { String.valueOf(uuid) }, null);
		boothCursor.moveToFirst();
		if (boothCursor != null && boothCursor.getCount() > 0)
			updateData(context);
		else
			insertData(context);
		boothCursor.close();
	}

	/**
	 * For inserting booth
	 * 
	 * @param context
	 */
	public void insertData(Context context) {
		// The contact detail gets the booth uuid before it is saved, so getContactDetail and
		// delete can later find it by that key.
		if (contactDetail != null)
			contactDetail.setUuid(uuid);
		// Saves the contact detail before the booth row. When no contact detail is set,
		// getContactDetail tries a load from the kept cursor, if there is one.
		if (getContactDetail(context) != null)
			contactDetail.insert(context);
		context.getContentResolver().insert(BoothMetaData.CONTENT_URI,
				getContentValues());
	}

	/**
	 * For updating existing booth
	 * 
	 * @param context
	 */
	public void updateData(Context context) {
		// The stored my_plan value is left unchanged by an update, so the user's own plan choice
		// is not replaced by incoming data.
		ContentValues cv = getContentValues();
		/* myplan removed for update */
		cv.remove(BoothMetaData.COLUMN_MY_PLAN);

		// Unlike insertData, a contact detail is written only when one is already set; none is
		// loaded from the cursor here.
		if (contactDetail != null) {
			contactDetail.setUuid(uuid);
			contactDetail.update(context);
		}
		context.getContentResolver().update(BoothMetaData.CONTENT_URI, cv,
				BoothMetaData.COLUMN_UUID + "=?", new String[] { String.valueOf(uuid) });
	}

	public String getTableImage() {
		return tableImage;
	}
}
