/*
 * Robolectric tests drive MapActivity against locations, booths and map annotations stored through
 * the app's own data classes, and check which fragment appears, how map images load and fail,
 * where annotation buttons sit and what they open, and how an "openLocationInMap" broadcast moves
 * between maps. The helpers seed data first, then launch() builds an activity. shown() and view()
 * read the fragment in R.id.rootView after running the main looper for 50 ms. Image downloads from
 * heldUrl() block on the shared release latch until the test counts it down, so the loading state
 * can be seen first; @After releases the latch and stops the server.
 */
package com.meldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavo.database.Booth;
import com.meldavo.database.ContactDetail;
import com.meldavo.database.Location;
import com.meldavo.database.MapAnnotation.MapAnnotationMetaData;
import com.meldavo.fragment.BaseFragment;
import com.meldavo.fragment.activity.MapActivity;
import com.meldavo.fragment.detail.MapDetail;
import com.meldavo.fragment.list.MapsList;
import com.meldavo.widget.InteractiveMapView;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MapActivity> controller;
	private HttpServer server;
	/**
	 * A single count, shared by every request heldUrl serves: once counted down, it lets all held
	 * requests through, and any later request is answered at once.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@After
	public void stopServer() {
		// Counting down first lets a handler thread still blocked in await return instead of
		// waiting forever once the test ends.
		release.countDown();
		if (server != null)
			server.stop(0);
	}

	/** A 200 x 100 PNG file, outside the cache directory. */
	private File png(String name) throws Exception {
		File file = new File(app.getFilesDir(), name + ".png");
		// The image is 200 x 100 so that placements can be checked: its 2:1 ratio gives known
		// pixel positions once it is scaled to the view's width.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** A loopback URL of the named PNG, answered once the test counts release down; 404 while there is none. */
	private String heldUrl(String name) throws Exception {
		final File file = new File(app.getFilesDir(), name + ".png");
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default; each call
		// replaces the server field, so a test uses one server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// An interrupt is ignored and the request is then answered at once.
				release.await();
			} catch (InterruptedException e) {
			}
			// Existence is checked only after release, so a test can write the PNG after a first
			// 404 and a retried request then gets it.
			if (file.exists()) {
				exchange.sendResponseHeaders(200, file.length());
				Files.copy(file.toPath(), exchange.getResponseBody());
			} else {
				// A length of -1 sends no response body.
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		// The URL uses the port actually bound, read back from the running server.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name + ".png";
	}

	private void location(String uuid, String mapUrl, boolean displayAsMap) {
		Location location = new Location();
		location.addValue("uuid", uuid, app);
		location.addValue("title", "Hall " + uuid, app);
		location.addValue("map_url", mapUrl, app);
		// Stored as the text "true" or "false".
		location.addValue("display_as_map", String.valueOf(displayAsMap), app);
		location.insert(app);
	}

	/** An annotation at 50% of the map's width and 25% of its height. */
	private void annotation(String mapUuid, String location, String booth, String referenceMap) {
		ContentValues values = new ContentValues();
		values.put(MapAnnotationMetaData.COLUMN_MAP_UUID, mapUuid);
		values.put(MapAnnotationMetaData.COLUMN_TITLE, "to " + location + booth + referenceMap);
		// Per the helper's comment, these are percentages of the map image and not pixels.
		values.put(MapAnnotationMetaData.COLUMN_X, 50);
		values.put(MapAnnotationMetaData.COLUMN_Y, 25);
		// Any of these three may be null; the tests use which ones are set to choose what the
		// annotation's button opens.
		values.put(MapAnnotationMetaData.COLUMN_LOCATION_UUID, location);
		values.put(MapAnnotationMetaData.COLUMN_BOOTH_UUID, booth);
		values.put(MapAnnotationMetaData.COLUMN_REFERENCE_MAP_UUID, referenceMap);
		app.getContentResolver().insert(MapAnnotationMetaData.CONTENT_URI, values);
	}

	private void launch() {
		// setup() runs the activity through create, start and resume; each call replaces
		// controller, so later lookups go to the newest activity.
		controller = Robolectric.buildActivity(MapActivity.class).setup();
	}

	private void idle() {
		// Advances the main looper's clock by 50 ms and runs the tasks that fall due in that
		// window, including delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private Fragment shown() {
		idle();
		return controller.get().getSupportFragmentManager().findFragmentById(R.id.rootView);
	}

	private View view(int id) {
		return shown().getView().findViewById(id);
	}

	private ImageView image() {
		// This relies on the map view's layout: the image is the first child of the map view's
		// first child.
		return (ImageView) ((ViewGroup) ((InteractiveMapView) view(R.id.mapView)).getChildAt(0)).getChildAt(0);
	}

	/** The view that the shown fragment made, inside the frame that the fragment manager wraps it in. */
	private View content() {
		return ((ViewGroup) shown().getView()).getChildAt(0);
	}

	private void waitUntil(BooleanSupplier condition) throws Exception {
		// This polls for up to 200 x 25 ms, about 5 seconds of real time; each check runs the
		// looper through shown(), so results from background work get delivered between sleeps.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the main looper until the shown map has its image; returns the annotation layer. */
	private ViewGroup waitForMap() throws Exception {
		waitUntil(() -> image().getDrawable() != null);
		idle();
		// The tests index this layer's children in the order the annotations were inserted.
		return ((InteractiveMapView) view(R.id.mapView)).getScrollHandler();
	}

	private void broadcast(String mapUuid, String focusUuid) {
		controller.get().sendBroadcast(new Intent("openLocationInMap").putExtra("mapUuid", mapUuid)
				.putExtra("focusUuid", focusUuid));
		// Idling lets the receiver run and its fragment changes finish before the test reads them.
		idle();
	}

	private String shownMap() {
		// Throws ClassCastException if the shown fragment is not a map.
		return ((MapDetail) shown()).getLocation().getUuid();
	}

	@Test
	public void oneMapShowsDirectly() {
		// Only "a" is displayed as a map, so it opens without a list.
		location("a", "file:/a.png", true);
		location("b", "file:/b.png", false);
		launch();
		assertEquals("a", shownMap());
	}

	@Test
	public void noneOrSeveralMapsShowTheList() {
		// With no locations stored, the list shows; the second launch builds a new activity over
		// the two maps added since.
		launch();
		assertTrue(shown() instanceof MapsList);
		location("a", "file:/a.png", true);
		location("b", "file:/b.png", true);
		launch();
		assertEquals(2, ((ListFragment) shown()).getListAdapter().getCount());
	}

	@Test
	public void pickedMapOpensAndBackReturnsToList() {
		location("a", "file:/a.png", true);
		location("b", "file:/b.png", true);
		launch();
		ListView list = ((ListFragment) shown()).getListView();
		View item = list.getChildAt(1);
		assertEquals("Hall b", ((TextView) item).getText().toString());
		// Clicks position 1, the second row "Hall b", which opens that map's detail on the back
		// stack.
		list.performItemClick(item, 1, 0);
		assertEquals("b", shownMap());
		controller.get().onBackPressed();
		assertTrue(shown() instanceof MapsList);
	}

	@Test
	public void mapShowsLoadingThenImageWithPlacedButtonsAndIsCached() throws Exception {
		png("a");
		location("a", heldUrl("a"), true);
		annotation("a", "l1", null, null);
		launch();
		// The server still holds the image, so the loading view is showing.
		assertEquals(View.VISIBLE, view(R.id.loading).getVisibility());
		release.countDown();
		ViewGroup buttons = waitForMap();
		assertEquals(View.GONE, view(R.id.loading).getVisibility());
		assertEquals(1, buttons.getChildCount());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buttons.getChildAt(0).getLayoutParams();
		// 50% and 25% of the image, scaled to the view's width of 320
		assertEquals(160, params.leftMargin);
		assertEquals(40, params.topMargin);
		// With the server stopped, the map can only load from the copy kept by the first download.
		server.stop(0);
		launch();
		waitForMap();
	}

	@Test
	public void failedImageShowsRetryAndToastThenLoadsOnRetry() throws Exception {
		// No "late" PNG exists yet, so the released request gets a 404.
		location("a", heldUrl("late"), true);
		launch();
		release.countDown();
		waitUntil(() -> view(R.id.retry).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, view(R.id.loading).getVisibility());
		assertEquals("connection error", ShadowToast.getTextOfLatestToast());
		png("late");
		// The latch is already at zero, so the retried request is answered at once with the PNG
		// just written.
		view(R.id.retryButton).performClick();
		waitForMap();
		assertEquals(View.GONE, view(R.id.retry).getVisibility());
	}

	@Test
	public void annotationOpensBoothElseLocationElseMap() throws Exception {
		location("a", png("a").toURI().toString(), true);
		location("l1", null, false);
		location("m2", png("m2").toURI().toString(), false);
		Booth booth = new Booth();
		booth.addValue("uuid", "b1", app);
		booth.addValue("title", "Robots", app);
		booth.addValue("description", "<p>Robots</p>", app);
		booth.insert(app);
		// The three buttons, in order, have a booth, then a location only, then a reference map
		// only; each opens the first of booth, location or map that is set.
		annotation("a", "l1", "b1", "m2");
		annotation("a", "l1", null, "m2");
		annotation("a", null, null, "m2");
		launch();
		ViewGroup buttons = waitForMap();
		buttons.getChildAt(0).performClick();
		// The booth view holds the title TextView and then a WebView loading the booth's
		// description URL.
		ViewGroup boothView = (ViewGroup) content();
		assertEquals("Robots", ((TextView) boothView.getChildAt(0)).getText().toString());
		assertEquals(booth.getDescriptionUrl(app), shadowOf((WebView) boothView.getChildAt(1)).getLastLoadedUrl());
		controller.get().onBackPressed();
		waitForMap().getChildAt(1).performClick();
		assertEquals("Hall l1", ((TextView) content()).getText().toString());
		controller.get().onBackPressed();
		waitForMap().getChildAt(2).performClick();
		assertEquals("m2", shownMap());
	}

	@Test
	public void broadcastPopsToRootAndFocusesItsMap() throws Exception {
		location("a", png("a").toURI().toString(), true);
		location("l1", null, false);
		annotation("a", "l1", null, null);
		annotation("a", "l2", null, null);
		launch();
		// Opening location l1 pushes it onto the back stack.
		waitForMap().getChildAt(0).performClick();
		broadcast("a", "l2");
		assertEquals(0, controller.get().getSupportFragmentManager().getBackStackEntryCount());
		// The second button, for l2, shows as focused.
		assertTrue(waitForMap().getChildAt(1).isSelected());
	}

	@Test
	public void broadcastPushesOnlyAnotherMapWithUrl() throws Exception {
		location("a", png("a").toURI().toString(), true);
		location("b", png("b").toURI().toString(), false);
		location("c", null, false);
		annotation("b", "l1", null, null);
		launch();
		// From root map "a", the broadcast pushes map "b" and focuses the button for l1.
		broadcast("b", "l1");
		assertEquals("b", shownMap());
		assertTrue(waitForMap().getChildAt(0).isSelected());
		// Each broadcast returns to root map "a"; an unknown uuid, or location "c" with no map
		// URL, pushes nothing further.
		broadcast("unknown", null);
		assertEquals("a", shownMap());
		broadcast("c", null);
		assertEquals("a", shownMap());
	}

	@Test
	public void recreatedMapComesBackWithLocationAndFocus() throws Exception {
		location("a", png("a").toURI().toString(), true);
		annotation("a", "l1", null, null);
		annotation("a", "l2", null, null);
		launch();
		waitForMap();
		broadcast("a", "l2");
		// The shown map and its focused annotation must survive the activity being recreated.
		controller.recreate();
		assertEquals("a", shownMap());
		assertTrue(waitForMap().getChildAt(1).isSelected());
	}

	@Test
	public void mapDownloadingAtPauseShowsAfterResume() throws Exception {
		png("a");
		location("a", heldUrl("a"), true);
		launch();
		// The download is still held while the activity pauses and resumes, and its image must
		// still show after release.
		controller.pause().resume();
		release.countDown();
		waitForMap();
	}

	@Test
	public void contactBarShowsEachDetailAsLink() throws Exception {
		location("a", png("a").toURI().toString(), true);
		launch();
		ContactDetail contactDetail = new ContactDetail();
		contactDetail.addValue("phone", "+1 555 0100", app);
		contactDetail.addValue("email", "info@example.com", app);
		contactDetail.addValue("web", "http://example.com", app);
		// Pushes a second map detail carrying the contact detail, so the bar is read from that
		// fragment and not the launched one.
		MapDetail detail = MapDetail.newInstance(Location.getLocationForUuid(app, "a"), null, null);
		detail.setContactDetail(contactDetail);
		BaseFragment.pushFragmentToBackStack(controller.get().getSupportFragmentManager(), detail);
		ViewGroup holder = (ViewGroup) view(R.id.contactHolder);
		assertEquals(View.VISIBLE, holder.getVisibility());
		assertEquals(3, holder.getChildCount());
		for (int i = 0; i < 3; i++) {
			// Each of the three TextViews (phone, email, web) must hold exactly one link span.
			assertEquals(1, ((TextView) holder.getChildAt(i)).getUrls().length);
		}
	}

	@Test
	public void contactBarHiddenForNoneOrEmptyDetail() {
		location("a", "file:/a.png", true);
		launch();
		// The launched map was given no contact detail, so the bar stays hidden.
		assertEquals(View.GONE, view(R.id.contactHolder).getVisibility());
		MapDetail detail = MapDetail.newInstance(Location.getLocationForUuid(app, "a"), null, null);
		detail.setContactDetail(new ContactDetail());
		BaseFragment.pushFragmentToBackStack(controller.get().getSupportFragmentManager(), detail);
		assertEquals(View.GONE, view(R.id.contactHolder).getVisibility());
	}
}
