/*
 * Tests the local-notification library under Robolectric. Alarms scheduled through AlarmService
 * and AlarmServiceDefault are read from the shadow AlarmManager and then fired by hand through
 * their PendingIntents. Firing runs the broadcast to AlarmReceiver, whose started
 * NotificationService must be built and started by the test before the posted notification can be
 * read. The time zone and the locale are defaults for the whole JVM, so the tests that change them
 * restore them in finally.
 */
package org.nortalia.localNotificationLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import example.GameExample.GameActivity;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * One hour in milliseconds, for comparing trigger times.
	 */
	private static final long HOUR = 3600000L;
	private Activity game;
	private AlarmManager alarms;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
	}

	private List<ScheduledAlarm> scheduled() {
		return shadowOf(alarms).getScheduledAlarms();
	}

	private Intent target(ScheduledAlarm alarm) {
		return shadowOf(alarm.operation).getSavedIntent();
	}

	/** Fires the alarm and posts what NotificationService is asked for. */
	private android.app.Notification fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(game.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		NotificationService posting = Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1).get();
		assertTrue(shadowOf(posting).isStoppedBySelf());
		return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private List<String> englishTitles() {
		return Arrays.asList("I'm bored...", "How lonely.", "Do you forgotten about me?", "Wow!", "Let's play?");
	}

	@Test
	public void alarmServiceStartPostsTheNotificationWhenTheAlarmFires() throws Exception {
		long now = System.currentTimeMillis();
		// The last three numbers are seconds, minutes and hours. 5, 4 and 2 give now + 7,200,000 +
		// 240,000 + 5,000 ms, and 2000 ms of slack covers the time between the two clock reads.
		AlarmService.getInstance().alarmServiceStart(game, 3, "message", "Ticker", "Title", "Text", "notification", 5, 4, 2);
		ScheduledAlarm alarm = scheduled().get(0);
		assertEquals(now + 2 * HOUR + 4 * 60000 + 5000, alarm.getTriggerAtMs(), 2000);
		android.app.Notification posted = fire(alarm);
		assertEquals("Title", posted.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
		assertEquals("Text", posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		assertEquals("Ticker", posted.tickerText.toString());
		// A sound name becomes an android.resource URI into the app's package, ending with the
		// numeric resource id.
		assertEquals("android.resource://kz.BelraRia.CuteKittyVPC/" + 0x7f040000, posted.sound.toString());
		// FLAG_AUTO_CANCEL removes the notification when it is tapped.
		assertTrue((posted.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals("kz.BelraRia.CuteKittyVPC:drawable/ic_launcher", game.getResources().getResourceName(posted.icon));
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(GameActivity.class.getName(), open.getComponent().getClassName());
		// The message passed to alarmServiceStart reaches the game activity as the
		// messageFromNotification extra.
		assertEquals("message", open.getStringExtra("messageFromNotification"));
	}

	@Test
	public void aMissingTickerTakesTheTitleAnEmptySoundTheDefaultAndNoActivityIsLogged() throws Exception {
		// An empty sound name sets no sound URI and turns on DEFAULT_SOUND instead.
		AlarmService.getInstance().alarmServiceStart(game, 0, "", "Ticker", "Title", "Text", "", 1, 0, 0);
		android.app.Notification posted = fire(scheduled().get(0));
		assertNull(posted.sound);
		assertTrue((posted.defaults & android.app.Notification.DEFAULT_SOUND) != 0);

		// An intent carrying only contentTitle: AlarmReceiver copies the title into tickerTitle.
		// The service is expected to log an error for the missing activity and still stop itself.
		Intent alarm = new Intent().putExtra("contentTitle", "Title");
		new AlarmReceiver().onReceive(game, alarm);
		Intent forwarded = shadowOf(game.getApplication()).getNextStartedService();
		assertEquals("Title", forwarded.getStringExtra("tickerTitle"));
		NotificationService refused = Robolectric.buildService(NotificationService.class, forwarded).create().startCommand(0, 2).get();
		assertEquals(Log.ERROR, ShadowLog.getLogsForTag("NotificationService").get(0).type);
		assertTrue(shadowOf(refused).isStoppedBySelf());
	}

	@Test
	public void alarmServiceStopCancelsTheCodesBelowN() {
		for (int code = 0; code < 3; code++) {
			// Three alarms under request codes 0, 1 and 2, each one minute ahead.
			AlarmService.getInstance().alarmServiceStart(game, code, "", "", "", "", "", 0, 1, 0);
		}
		// Stopping with 2 cancels codes 0 and 1 and leaves code 2.
		AlarmService.getInstance().alarmServiceStop(game, 2);
		assertEquals(1, scheduled().size());
		assertEquals(2, shadowOf(scheduled().get(0).operation).getRequestCode());
	}

	@Test
	public void alarmServiceStartDefaultAddsTheRearmEightHoursLater() throws Exception {
		// With the hour argument 1, the notification fires one hour ahead and a second alarm for
		// AlarmReceiverBoot follows eight hours after it. The test expects the opened activity to
		// get an empty message although "message" is passed.
		AlarmService.getInstance().alarmServiceStartDefault(game, 1, "message", "Ticker", "Title", "Text", "", 0, 0, 1);
		ScheduledAlarm notification = scheduled().get(0);
		ScheduledAlarm rearm = scheduled().get(1);
		assertEquals(AlarmReceiverBoot.class.getName(), target(rearm).getComponent().getClassName());
		assertEquals(notification.getTriggerAtMs() + 8 * HOUR, rearm.getTriggerAtMs(), 2000);
		Intent open = shadowOf(fire(notification).contentIntent).getSavedIntent();
		assertEquals("", open.getStringExtra("messageFromNotification"));
	}

	@Test
	public void createAlarmServiceSetsAReminderInTheDayWindow() {
		TimeZone zone = TimeZone.getDefault();
		int hourNow = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		try {
			// The local hour 0 stays 12 hours on; 11 and 15 move to 10 o'clock.
			for (int[] hours : new int[][] {{0, 12}, {11, 23}, {15, 19}}) {
				// Picks the offset that makes the local hour equal hours[0], kept in -12..11. For
				// example, UTC hour 10 and target 15 give (15 - 10 + 36) % 24 - 12 = 5, so GMT+5
				// and a local hour of 15.
				int offset = (hours[0] - hourNow + 36) % 24 - 12;
				// %+d always prints a sign, so the zone names read GMT+5, GMT-3 or GMT+0.
				TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
				long now = System.currentTimeMillis();
				AlarmServiceDefault.getInstance().createAlarmService(game);
				ScheduledAlarm reminder = scheduled().get(0);
				// The reminder always uses request code 8, the same code AlarmServiceDefault gets
				// in GameExample.
				assertEquals(8, shadowOf(reminder.operation).getRequestCode());
				assertEquals(now + hours[1] * HOUR, reminder.getTriggerAtMs(), 2000);
				assertTrue(englishTitles().contains(target(reminder).getStringExtra("contentTitle")));
				// The second alarm fires eight hours after the reminder.
				assertEquals(reminder.getTriggerAtMs() + 8 * HOUR, scheduled().get(1).getTriggerAtMs(), 2000);
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void russianTextsForRuRuOnly() {
		Locale locale = Locale.getDefault();
		try {
			// Only the ru language with the RU country gives Russian titles. ru with KZ falls back
			// to the English list.
			Locale.setDefault(new Locale("ru", "RU"));
			new AlarmServiceDefault().createAlarmService(game);
			String title = target(scheduled().get(0)).getStringExtra("contentTitle");
			assertTrue(title, Arrays.asList("Я скучаю...", "Как одиноко.", "Ты забыл про меня?", "Вау!", "Поиграем?").contains(title));
			Locale.setDefault(new Locale("ru", "KZ"));
			new AlarmServiceDefault().createAlarmService(game);
			assertTrue(englishTitles().contains(target(scheduled().get(0)).getStringExtra("contentTitle")));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theBootBroadcastStartsANewReminder() {
		// The boot broadcast is expected to schedule two alarms, a reminder for AlarmReceiver
		// followed by the second alarm.
		game.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, scheduled().size());
		assertEquals(AlarmReceiver.class.getName(), target(scheduled().get(0)).getComponent().getClassName());
	}
}
