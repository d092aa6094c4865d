/*
 * Tests the ad plug-in end to end against a local AdServerStub. Each test resets AdActivity's
 * static state and the HeyZapPrefs file, so request URLs and counters always start from version 0,
 * not clicked, sid 0. Helpers chain the usual order of calls: prepare sends the parameters request
 * and loads the images, and show then runs showRequest and builds the started AdActivity.
 * Assertions read the server's request log by index: five data requests come first, then the two
 * show stats, then the click stat.
 */
package com.heyzap.sdk.sup;

import static example.GameExample.finishTasks;
import static example.GameExample.parameters;
import static example.GameExample.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerStub;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import example.GameExample.GameActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
	private Activity game;
	private AdServerStub server;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// AdActivity keeps its state in statics, which outlive a test: start each as a new process.
		for (String name : new String[] {"isStarted", "isEnabled", "requestTimes", "showTimesPerSession"}) {
			Field field = AdActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			// Listed booleans get false and every other listed field gets an Integer 0, so the
			// list may only hold boolean and int fields.
			field.set(null, field.getType() == boolean.class ? (Object) false : (Object) 0);
		}
		// The first parameters request must report sid=0. Once the parameters have been read,
		// later requests carry sid=7 from them.
		DataHolder.sid = 0;
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		prefs = game.getSharedPreferences("HeyZapPrefs", Context.MODE_PRIVATE);
		// Clearing the file drops shownTimes, clicked and currentVersion, so the requests report
		// version=0 and clicked=false.
		prefs.edit().clear().commit();
		// setUp is also called in the middle of tests. Each call opens a new server, so the
		// previous one is closed first.
		if (server != null) {
			server.stop(); // a test that starts over stops the server of its first part
		}
		server = new AdServerStub(0, new File("src/test/resources/ads"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The server answers parameters_request.php with exactly this string, so a test shapes the ad
	 * code's settings through it.
	 */
	private void prepare(String parameters) throws Exception {
		server.parameters = parameters;
		AdActivity.prepareRequest(game, Base64.getEncoder().encodeToString(server.url().getBytes("UTF-8")));
		finishTasks();
	}

	/**
	 * Needs two rounds of finishTasks: one for the data requests, and one for the show stats that
	 * precede the start of the activity.
	 */
	private AdView show() throws Exception {
		prepare(parameters(server.url()));
		assertTrue(AdActivity.showRequest());
		finishTasks();
		AdActivity ad = Robolectric.buildActivity(AdActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		return (AdView) ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void prepareRequestLoadsTheParametersAndTheFourImages() throws Exception {
		prepare(parameters(server.url()));
		// The parameters come before the images, and the images are fetched in a fixed order:
		// close active, close passive, logo, main.
		assertEquals(Arrays.asList("POST /parameters_request.php?version=0&clicked=false&sid=0", "GET /close_active.png",
				"GET /close_passive.png", "GET /logo.png", "GET /main.png"), server.requests);
		// The widths show that the bitmaps were decoded from the served main.png and logo.png.
		assertEquals(120, DataHolder.bitmapIMain.getWidth());
		assertEquals(40, DataHolder.bitmapILogo.getWidth());
		assertNotNull(DataHolder.bitmapCActive);
		assertNotNull(DataHolder.bitmapCPassive);
		assertTrue(AdActivity.showRequest());
	}

	@Test
	public void failuresOfTheDataRequestLeaveShowingOff() throws Exception {
		// Input that does not decode leads to no request at all, and showing stays off.
		AdActivity.prepareRequest(game, "not base64 %%%");
		finishTasks();
		assertFalse(AdActivity.showRequest());
		String good = parameters(server.url());
		// One case turns showing off in the parameters. In the other, the main image name is
		// absent from the images folder, so the server answers 404.
		for (String parameters : new String[] {
				good.replace("enabled|:|true", "enabled|:|false"), good.replace("main.png", "missing.png")}) {
			setUp();
			prepare(parameters);
			assertFalse(parameters, AdActivity.showRequest());
		}
	}

	@Test
	public void showRequestSendsTheStatsAndStartsTheAd() throws Exception {
		prepare(parameters(server.url()));
		assertTrue(AdActivity.showRequest());
		finishTasks();
		// Requests 5 and 6 follow the five data requests and already carry sid 7 from the
		// parameters.
		assertEquals(Arrays.asList("POST /show_request.php?version=0&clicked=false&sid=7",
				"POST /show_action.php?version=0&clicked=false&sid=7"), server.requests.subList(5, 7));
		Intent started = shadowOf(game).getNextStartedActivity();
		// Resolving the intent through the package manager confirms which activity class it
		// targets.
		assertEquals(AdActivity.class.getName(), game.getPackageManager().resolveActivity(started, 0).activityInfo.name);
		assertEquals(1, prefs.getInt("shownTimes", 0));
	}

	@Test
	public void showRequestKeepsTheCapTheDelaysAndTheChance() throws Exception {
		// The parameters allow 3 shows (showTimes), so a stored count of 3 already meets the cap.
		prefs.edit().putInt("shownTimes", 3).commit();
		prepare(parameters(server.url()));
		assertFalse(AdActivity.showRequest());

		setUp();
		// With startDelayTimes 2 the first two calls are refused and the third shows. With
		// betweenDelayTimes 1 one call is then refused before the next show.
		prepare(parameters(server.url()).replace("startDelayTimes|:|0", "startDelayTimes|:|2"));
		assertFalse(AdActivity.showRequest());
		assertFalse(AdActivity.showRequest());
		assertTrue(AdActivity.showRequest());
		assertFalse(AdActivity.showRequest());
		assertTrue(AdActivity.showRequest());

		setUp();
		// The test expects a chance of -1 to miss on the first call and, after the increase of
		// 200, to show on the second.
		prepare(parameters(server.url()).replace("showChance|:|100", "showChance|:|-1")
				.replace("showChanceIncrease|:|10", "showChanceIncrease|:|200"));
		assertFalse(AdActivity.showRequest());
		assertTrue(AdActivity.showRequest());
	}

	@Test
	public void aFailedStatRequestDisablesShowing() throws Exception {
		prepare(parameters(server.url()));
		// Once the server is down, the stat requests from this show fail, and the test expects
		// every later showRequest to return false.
		server.stop();
		assertTrue(AdActivity.showRequest());
		finishTasks();
		assertFalse(AdActivity.showRequest());
	}

	@Test
	public void theAdScreenHoldsItsThreeImagesInTheAskedOrientation() throws Exception {
		AdView view = show();
		assertEquals(3, view.getChildCount());
		// Children come in a fixed order: main image, close button with its passive image, logo.
		assertSame(DataHolder.bitmapIMain, ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap());
		assertSame(DataHolder.bitmapCPassive, ((BitmapDrawable) ((ImageView) view.getChildAt(1)).getDrawable()).getBitmap());
		assertSame(DataHolder.bitmapILogo, ((BitmapDrawable) ((ImageView) view.getChildAt(2)).getDrawable()).getBitmap());
		// The orientation value "land" in the parameters gives a landscape request.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, AdActivity.instance.getRequestedOrientation());
	}

	@Test
	public void aTapOnTheMainImageOpensTheStoreAndCountsTheClick() throws Exception {
		show().getChildAt(0).performClick();
		finishTasks();
		// The click stat is request 7, after the five data requests and the two show stats.
		assertEquals(Arrays.asList("POST /click_action.php?version=0&clicked=false&sid=7"), server.requests.subList(7, 8));
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The store link is built from the src-url value of the parameters.
		assertEquals("market://details?id=com.example.kitty", view.getDataString());
		// The count was 1 after the show, and a click adds clickIncreaseShownTimes (2), giving 3.
		assertEquals(3, prefs.getInt("shownTimes", 0));
		assertTrue(prefs.getBoolean("clicked", false));
	}

	@Test
	public void theCloseButtonShowsItsActiveImageAndClosesTheAd() throws Exception {
		ImageView close = (ImageView) show().getChildAt(1);
		touch(close, MotionEvent.ACTION_DOWN);
		assertSame(DataHolder.bitmapCActive, ((BitmapDrawable) close.getDrawable()).getBitmap());
		touch(close, MotionEvent.ACTION_UP);
		assertTrue(AdActivity.instance.isFinishing());
	}

	@Test
	public void executeParametersRejectsAMalformedPairAndResetsTheCountByVersion() throws Exception {
		// mainContext is set before the direct calls below, whose effects are read back from the
		// game's HeyZapPrefs.
		AdActivity.mainContext = game;
		// The final item "sid" has no "|:|" separator. The whole map is then replaced by the
		// single pair enabled=false, not just that item dropped.
		DataHolder.executeParameters("enabled|:|true|||sid");
		assertEquals(java.util.Collections.singletonMap("enabled", "false"), DataHolder.parameters);

		String reset = parameters(server.url()).replace("parametersVersion|:|1", "parametersVersion|:|4")
				.replace("resetIfVersionLower|:|0", "resetIfVersionLower|:|3");
		prefs.edit().putInt("shownTimes", 2).commit();
		DataHolder.executeParameters(reset);
		assertEquals(0, DataHolder.shownTimes);
		assertEquals(4, prefs.getInt("currentVersion", 0));

		// Once the user has clicked, the version reset leaves the count at 2 unless
		// resetThemWhoClicked is true.
		prefs.edit().putInt("shownTimes", 2).putInt("currentVersion", 0).putBoolean("clicked", true).commit();
		DataHolder.executeParameters(reset);
		assertEquals(2, DataHolder.shownTimes);
		DataHolder.executeParameters(reset.replace("resetThemWhoClicked|:|false", "resetThemWhoClicked|:|true"));
		assertEquals(0, DataHolder.shownTimes);
	}
}
