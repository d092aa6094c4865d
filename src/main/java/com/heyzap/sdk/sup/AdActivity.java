/*
 * Decides when to show a full-screen ad and hosts it. The first call to prepareRequest stores the
 * app context and starts RequestData in the background; when that succeeds, dataRequestCompleted
 * enables showing. Each later showRequest call counts requests, waits for the delay thresholds,
 * then rolls a random percentage and, on a hit, reports the show and launches this activity. All
 * state is static and shared with DataHolder, AdView and RequestSend; any failure calls disable,
 * which stops later shows.
 */
package com.heyzap.sdk.sup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.Random;

public class AdActivity extends Activity {
	/**
	 * Gates showRequest; false until the data load succeeds, and reset by disable on any failure.
	 */
	private static boolean isEnabled 				= false;
	private static boolean isStarted 				= false;
	/**
	 * Makes the debug flag read from preferences happen only on the first log call.
	 */
	private static boolean isDebugModeExecuted 		= false;
	private static boolean isDebugMode 				= false;
	private static String logTag					= "heyzap";
	/**
	 * showRequest calls counted since the last show, while enabled and under the showTimes cap.
	 */
	private static int requestTimes 				= 0;
	private static int showTimesPerSession			= 0;
	/**
	 * Current percent threshold for the random roll; grows after each missed roll and returns to
	 * the base value after a show.
	 */
	private static int showChance					= 0;
	public static Context mainContext;
	public static AdActivity instance;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// Stored so the static closeActivity and the AdView click handler can reach the
			// running activity.
			instance = this;
			
			// Window features must be requested before setContentView runs.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			                      WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			// A missing orientation key makes get return null and equals throw, which the catch
			// turns into disable and finish; other values leave the orientation unchanged.
			if (DataHolder.parameters.get("orientation").equals("land")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (DataHolder.parameters.get("orientation").equals("port")) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
			} 
			
			setContentView(new AdView(getBaseContext()));
		} catch (Exception e) {
			log("Exception: " + e.toString());
			disable();
			closeActivity();
		}	
	}
	
	public void redirectGooglePlay() {
		try {
			// The click is reported in the background before the store opens.
			new RequestSend().execute(DataHolder.urlSrc + "click_action.php?" + DataHolder.getSendData());
			try {
				// The market URI opens the store app; if no app handles it, the web URL is used
				// instead.
				mainContext.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://details?id=" + DataHolder.appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				 mainContext.startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://play.google.com/store/apps/details?id=" + DataHolder.appPackageName)));
			}
			// A click adds clickIncreaseShownTimes to the persistent count and sets the clicked
			// flag, so clicks can use up the showTimes cap faster.
			DataHolder.increaseShownTimes(DataHolder.clickIncreaseShownTimes, true);
		} catch (Exception e) {
			disable();
		}	
	} 
		
	public static void log(String log) {
		// A log call made before prepareRequest sets mainContext reads false, because IfDebugMode
		// swallows the failure, and that false stays cached.
		if (!isDebugModeExecuted) {
			isDebugModeExecuted = true;
			isDebugMode = DataHolder.IfDebugMode();
		}
		if (isDebugMode) {
			Log.d(logTag, log);
		}
	}
	
	/**
	 * Called from RequestData.onPostExecute on the UI thread, only after a successful load.
	 */
	public static void dataRequestCompleted() {
		showChance = DataHolder.showChance;
		isEnabled = true;
	}

	public static void disable() {
		isEnabled = false;
	}
	
	public static void closeActivity() {
		instance.finish();
	}
	
	public static void prepareRequest(Context context, String appUrl) {
		// isStarted is never cleared here, so later calls do nothing even if the load failed.
		if (!isStarted) {
			isStarted = true;
			mainContext = context;
			log("prepareRequest ==========================");
			isEnabled = false;
			new RequestData().execute(appUrl);
		}
	}
	
	public static boolean showRequest() {
		boolean isVisible = false;
		log("showRequest ==========================");
		if (isEnabled) {
			if (DataHolder.collectShowReqStat) {
				new RequestSend().execute(DataHolder.urlSrc + "show_request.php?" + DataHolder.getSendData());
			}
			if (DataHolder.shownTimes < DataHolder.showTimes) {
				// Example with startDelayTimes 3: calls with counts 0, 1 and 2 are skipped, and
				// the fourth call rolls.
				int localRequestTimes = requestTimes;
				requestTimes++;
				// The first show of a session waits startDelayTimes requests, later ones betweenDelayTimes
				if (showTimesPerSession == 0
						? localRequestTimes >= DataHolder.startDelayTimes
						: localRequestTimes >= DataHolder.betweenDelayTimes
				) {
					// nextInt(100) gives 0 to 99, and the ad shows when the roll is at most
					// showChance; with 30 that is 31 in 100, and a miss with showChanceIncrease 10
					// raises it to 40.
					int randomChance = new Random().nextInt(100);
					if (randomChance > showChance) {
						showChance += DataHolder.showChanceIncrease;
					} else {
						new RequestSend().execute(DataHolder.urlSrc + "show_action.php?" + DataHolder.getSendData());
						showChance = DataHolder.showChance;
						isVisible = true;
						// Resetting the count means the next show waits betweenDelayTimes
						// requests, because showTimesPerSession is now above zero.
						requestTimes = 0;
						showTimesPerSession++;
						DataHolder.increaseShownTimes(1, false);
						
						Intent intent = new Intent(mainContext, AdActivity.class);
						mainContext.startActivity(intent);
					}
				}
			}
		}
		return isVisible;
	}
}
