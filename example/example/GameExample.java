/*
 * Drives the ad, notification and social plug-ins one after another from a single Robolectric
 * activity and prints what each call produced. The ad part talks to a local AdServerStub. Every
 * call that starts background work is followed by finishTasks, because that work runs in
 * AsyncTasks whose results arrive on the main looper. Robolectric only records started activities
 * and services without running them, so the code takes each intent from the shadows and builds the
 * activity or service itself. Before the social part, a collecting executor is installed so that
 * no SDK request reaches the network.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerStub;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.heyzap.sdk.sup.AdActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortalia.facebookSendRequestLibrary.FacebookSendRequest;
import org.nortalia.localNotificationLibrary.AlarmService;
import org.nortalia.localNotificationLibrary.AlarmServiceDefault;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's part: it calls the three plug-ins as a game does, under Robolectric, and prints
 * what each call gave. Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	/** Stands for the game's own activity. */
	public static class GameActivity extends Activity {
	}

	/** The ad server's parameter string, with the stand-in's images under url. */
	public static String parameters(String url) {
		return "enabled|:|true|||src-url|:|com.example.kitty|||sid|:|7|||collectShowReqStat|:|true"
				+ "|||showTimes|:|3|||startDelayTimes|:|0|||betweenDelayTimes|:|1|||showChance|:|100"
				+ "|||showChanceIncrease|:|10|||clickIncreaseShownTimes|:|2|||parametersVersion|:|1"
				+ "|||resetIfVersionLower|:|0|||resetThemWhoClicked|:|false|||orientation|:|land"
				+ "|||ca-img-url|:|" + url + "close_active.png|||cp-img-url|:|" + url + "close_passive.png"
				+ "|||lg-img-url|:|" + url + "logo.png|||mn-img-url|:|" + url + "main.png"
				+ "|||mn-img-url-ru|:|" + url + "main.png";
	}

	/** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
	public static void finishTasks() throws InterruptedException {
		// AsyncTask.execute uses SERIAL_EXECUTOR by default, which runs tasks one at a time in
		// order. The countDown queued here therefore runs only after every task queued before it.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The result of await is not checked, so after 20 seconds the method goes on even if
		// earlier tasks are still running.
		done.await(20, TimeUnit.SECONDS);
		// onPostExecute and other posts to the main thread run only when the paused Robolectric
		// looper is idled, so this must come after the wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void touch(android.view.View view, int action) {
		// The event uses the same time for down and event, is placed at point (1, 1) and has no
		// meta state, which is enough to reach the view's touch and click handling.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void run() throws Exception {
		// Sends android.util.Log output, including the plug-ins' own log lines, to the console.
		ShadowLog.stream = System.out;
		Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Writes a flag into HeyZapPrefs, the preferences file whose shownTimes and clicked values
		// AdTest reads back.
		game.getSharedPreferences("HeyZapPrefs", Context.MODE_PRIVATE).edit().putBoolean("isDebugMode", true).commit();

		System.out.println("== 1. The ad");
		// Port 0 lets the system pick a free port, and the images are served from the test
		// resources folder.
		AdServerStub server = new AdServerStub(0, new File("src/test/resources/ads"));
		server.parameters = parameters(server.url());
		// prepareRequest takes the server's base URL in Base64. The JDK encoder emits standard
		// Base64 without line breaks, which Android's DEFAULT decoder accepts.
		AdActivity.prepareRequest(game, Base64.getEncoder().encodeToString(server.url().getBytes("UTF-8")));
		// Lets the parameters request and the four image downloads finish; before they do,
		// showRequest has nothing to show.
		finishTasks();
		System.out.println("showRequest() = " + AdActivity.showRequest());
		// The stat requests from showRequest run here, and the ad activity is started once they
		// are done.
		finishTasks();
		Intent started = shadowOf(game).getNextStartedActivity();
		System.out.println("started " + started);
		AdActivity ad = Robolectric.buildActivity(AdActivity.class, started).setup().get();
		ViewGroup adView = (ViewGroup) ad.findViewById(android.R.id.content);
		// The first child of the content frame is the ad view, holding the main image, the close
		// button and the logo at indices 0, 1 and 2.
		adView = (ViewGroup) adView.getChildAt(0);
		System.out.println(adView.getClass().getSimpleName() + " with " + adView.getChildCount()
				+ " views, orientation " + ad.getRequestedOrientation());
		// A tap on the main image posts the click stat and starts a store view, so the tasks are
		// finished before the started intent is read.
		adView.getChildAt(0).performClick();
		finishTasks();
		System.out.println("tap on the main image started a view of " + shadowOf(game).getNextStartedActivity().getData());
		// DOWN alone switches the close button to its active image; only the following UP finishes
		// the activity.
		touch(adView.getChildAt(1), MotionEvent.ACTION_DOWN);
		touch(adView.getChildAt(1), MotionEvent.ACTION_UP);
		System.out.println("close button: finishing = " + ad.isFinishing());
		System.out.println("the ad server saw " + server.requests);
		server.stop();

		System.out.println("== 2. The notifications");
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		// The three numbers at the end are seconds, minutes and hours from now, so this alarm
		// fires in 30 seconds, under request code 1.
		AlarmService.getInstance().alarmServiceStart(game, 1, "fromNotification", "Ticker", "Title", "Come back!", "notification", 30, 0, 0);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		System.out.println("alarm at " + new Date(alarm.getTriggerAtMs()) + ", firing it");
		// Sending the alarm's PendingIntent delivers the broadcast to AlarmReceiver, which runs
		// only when the main looper is idled.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(game.getApplication()).getNextStartedService();
		System.out.println("AlarmReceiver asked for " + service);
		// The receiver's startService call is only recorded by Robolectric, so the service is
		// built from that intent and given one start command here.
		Robolectric.buildService(org.nortalia.localNotificationLibrary.NotificationService.class, service).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts with id 0, so the notification is looked up by that id.
		Notification posted = shadowOf(notifications).getNotification(0);
		System.out.println("posted: title '" + posted.extras.getCharSequence(Notification.EXTRA_TITLE) + "', text '"
				+ posted.extras.getCharSequence(Notification.EXTRA_TEXT) + "', ticker '" + posted.tickerText
				+ "', sound " + posted.sound);
		// Adds a reminder under request code 8 and a second alarm eight hours after it.
		AlarmServiceDefault.getInstance().createAlarmService(game);
		for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
			System.out.println("alarm at " + new Date(scheduled.getTriggerAtMs()) + " for " + shadowOf(scheduled.operation).getSavedIntent());
		}
		// Cancels the alarms whose request codes are below 9, so codes 1 and 8 go; only the alarms
		// that are left are counted.
		AlarmService.getInstance().alarmServiceStop(game, 9);
		System.out.println("after alarmServiceStop(9): " + shadowOf(alarms).getScheduledAlarms().size() + " alarm(s) left");

		System.out.println("== 3. Facebook");
		// Keeps the SDK's own server calls off the network: they are queued, not run.
		List<Runnable> queued = new ArrayList<Runnable>();
		Settings.setExecutor(queued::add);
		// With EXPLICIT_ONLY, app events are sent only on an explicit flush, never on the SDK's
		// own timer.
		AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
		// With true, the plug-in writes its progress under the FacebookPlugin log tag.
		FacebookSendRequest.getInstance().initializePlugin(true);
		FacebookSendRequest.getInstance().facebookSendRequest(game, "1234567890");
		System.out.println("Facebook SDK calls queued: " + queued.size());
	}
}
