/*
 * Robolectric tests that run Booth and its related records through the real content provider. They
 * cover storing a booth and reading it back, a repeated uuid that updates the row but keeps My
 * Plan, and null from times that do not parse. They also cover resolving the track, location and
 * contact detail from a cursor row, the subscribed booths of the selected event, and description
 * files in the cache directory.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.meldavo.database.Booth;
import com.meldavo.database.Company;
import com.meldavo.database.ConfGeniusProvider;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.Event;
import com.meldavo.database.Location;
import com.meldavo.database.Person;
import com.meldavo.database.Track.TrackMetaData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BoothTest {
	/**
	 * The cast in the subscribed-booths test works only if Robolectric creates the application as
	 * ConfGeniusApplication.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** A booth as the event data fills it, at location l1, in track t1, with a phone. */
	private Booth booth(String uuid, String title, boolean myPlan) {
		Booth booth = new Booth();
		booth.addValue("uuid", uuid, app);
		booth.addValue("title", title, app);
		booth.addValue("description", "<p>" + title + "</p>", app);
		booth.addValue("start_time", "2026-05-04T09:30:00", app);
		booth.addValue("company", new Company("Acme, Inc."), app);
		booth.addValue("person", new Person("Ann Lee"), app);
		Location location = new Location();
		// The nested location carries only its uuid, under the tag "location", which
		// Location.addValue keeps in temp.
		location.addValue("location", "l1", app);
		booth.addValue("location", location, app);
		booth.addValue("track_uuid", "t1", app);
		booth.addValue("show_feedback_box", "true", app);
		booth.addValue("my_plan", String.valueOf(myPlan), app);
		ContactDetail contactDetail = new ContactDetail();
		contactDetail.addValue("phone", "+1 555 0100", app);
		booth.addValue("contact_detail", contactDetail, app);
		return booth;
	}

	@Test
	public void storesReadsAndDeletesBooth() {
		Booth booth = booth("b1", "Robots", false);
		booth.insert(app);
		Booth read = Booth.getBoothForUuid(app, "b1");
		// Equal content values show that every stored column survives the round trip.
		assertEquals(booth.getContentValues(), read.getContentValues());
		assertEquals(Arrays.asList("Acme, Inc.", "Ann Lee"), read.getOwner());
		// 09:30 in the event data comes back as hour 9 after passing through the database text.
		assertEquals(9, read.getStartTime().get(Calendar.HOUR_OF_DAY));
		assertEquals("l1", read.getLocation());
		assertTrue(read.isShowFeedbackBox());
		assertEquals("+1 555 0100", read.getContactDetail(app).getPhone());
		read.delete(app);
		assertNull(Booth.getBoothForUuid(app, "b1"));
		// Deleting the booth also removes its contact row, which is kept under the same uuid.
		assertNull(ContactDetail.getContactDetails(app, "b1"));
	}

	@Test
	public void storingAnExistingUuidUpdatesButKeepsMyPlanAndClosesItsCursors() {
		final List<Cursor> cursors = new ArrayList<Cursor>();
		// Wraps the provider to record every cursor it hands out, so the test can check that each
		// query closes its cursor.
		ConfGeniusProvider provider = new ConfGeniusProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				Cursor cursor = super.query(uri, projection, selection, args, order);
				cursors.add(cursor);
				return cursor;
			}
		};
		provider.attachInfo(app, null);
		// Registered under the root's authority, so the resolver sends the app's URIs to this
		// wrapper.
		ShadowContentResolver.registerProviderInternal("com.meldavo.provider", provider);
		booth("b1", "Robots", true).insert(app);
		// The second insert of b1 must update the row: the title changes, but My Plan, set by the
		// first insert, stays true.
		booth("b1", "Drones", false).insert(app);
		Booth read = Booth.getBoothForUuid(app, "b1");
		assertEquals("Drones", read.getTitle());
		assertTrue(read.isMyPlan());
		for (Cursor cursor : cursors)
			assertTrue(cursor.isClosed());
	}

	@Test
	public void timesThatDoNotParseGiveNull() {
		Booth booth = new Booth();
		assertNull(booth.parseTimeToString("May 4th"));
		assertNull(booth.parseDatabaseTimeToCalendar("May 4th"));
		assertNull(booth.getStartTime());
		// Empty text gives no elements, not one empty owner.
		assertTrue(booth.getVector("").isEmpty());
	}

	@Test
	public void cursorBoothResolvesRelatedRecords() {
		Location location = new Location();
		location.addValue("uuid", "l1", app);
		location.addValue("title", "Hall 1", app);
		location.insert(app);
		ContentValues track = new ContentValues();
		track.put(TrackMetaData.COLUMN_UUID, "t1");
		track.put(TrackMetaData.COLUMN_TITLE, "Robotics");
		// Track has no insert method, so the row goes in through the resolver.
		app.getContentResolver().insert(TrackMetaData.CONTENT_URI, track);
		booth("b1", "Robots", false).insert(app);
		Cursor cursor = app.getContentResolver().query(Booth.BoothMetaData.CONTENT_URI, null, null, null, null);
		cursor.moveToFirst();
		Booth booth = new Booth();
		booth.setValues(cursor);
		assertEquals("Robots", booth.getTitle());
		assertEquals("<p>Robots</p>", booth.getDescription());
		assertEquals(Arrays.asList("Acme, Inc.", "Ann Lee"), booth.getOwner());
		assertEquals(30, booth.getStartTime().get(Calendar.MINUTE));
		assertEquals("Robotics", booth.getTrack(app));
		assertEquals("Hall 1", booth.getLocationObject(app).getTitle());
		assertEquals("+1 555 0100", booth.getContactDetail(app).getPhone());
		cursor.close();
	}

	@Test
	public void myPlanLogsAndSubscribedBoothsAreTheEventsByTitle() {
		booth("b1", "zeta", true).insert(app);
		booth("b2", "Alpha", true).insert(app);
		booth("b3", "Beta", false).insert(app);
		booth("b4", "Gamma", true).insert(app);
		Event event = new Event();
		// b4 is in My Plan but not in the event, and b3 is in the event but not in My Plan, so
		// only b1 and b2 remain.
		event.setBooths("b1 b2 b3");
		((ConfGeniusApplication) app).setSelectedEvent(event);
		Cursor cursor = Booth.getSubscribedBooths(app);
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		// Column 2 holds the title, and "Alpha" sorts before "zeta".
		assertEquals("Alpha", cursor.getString(2));
		cursor.moveToNext();
		assertEquals("zeta", cursor.getString(2));
		cursor.close();
		Booth booth = Booth.getBoothForUuid(app, "b3");
		booth.setMyPlan(app, true);
		booth.setMyPlan(app, false);
		// Each change to My Plan is logged once, in order, under MEGEventsLog's tag.
		assertEquals("Booth Added from MyPlan: Beta", ShadowLog.getLogsForTag("MEGEventsLog").get(0).msg);
		assertEquals("Booth Removed from MyPlan: Beta", ShadowLog.getLogsForTag("MEGEventsLog").get(1).msg);
	}

	@Test
	public void descriptionIsWrittenToCacheAndEscapingUuidRefused() throws Exception {
		Booth booth = booth("b1", "Robots", false);
		File file = new File(app.getCacheDir(), "b1");
		assertEquals("file://" + file.getAbsolutePath(), booth.getDescriptionUrl(app));
		assertEquals("<p>Robots</p>", new String(Files.readAllBytes(file.toPath())));
		booth.setUuid("../b1");
		// A uuid with a parent-directory step gets no URL, and nothing is written outside the
		// cache directory.
		assertNull(booth.getDescriptionUrl(app));
		assertFalse(new File(app.getCacheDir().getParentFile(), "b1").exists());
	}
}
