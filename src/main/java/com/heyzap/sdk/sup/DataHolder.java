/*
 * Static store shared by every class in the package: parsed server parameters, typed settings,
 * counters kept in preferences, and the downloaded bitmaps. executeParameters parses the server
 * response and then fills the typed fields; increaseShownTimes keeps the show count; getSendData
 * builds the query string that every request appends. Each preference access needs
 * AdActivity.mainContext to be set first.
 */
package com.heyzap.sdk.sup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class DataHolder {
	public static Map<String, String> parameters;
	public static int sid								= 0;
	public static String urlSrc;	
	public static boolean collectShowReqStat 			= false;	
	public static int showTimes 						= 0;
	public static int shownTimes 						= 0;
	public static int startDelayTimes 					= 0;
	public static int betweenDelayTimes 				= 0;	
	public static int showChance 						= 0;		
	public static int showChanceIncrease 				= 0;
	public static int clickIncreaseShownTimes 			= 0;	
	public static int parametersVersion 				= 0;		
	public static int currentVersion 					= 0;		
	public static int resetIfVersionLower 				= 0;	
	public static String appPackageName;
	
	public static Bitmap bitmapCActive;
	public static Bitmap bitmapCPassive;
	public static Bitmap bitmapIMain;
	public static Bitmap bitmapILogo;
	
	public static void executeParameters(String parametersString) {
		try {
			parameters = new HashMap<String, String>();
			// Pairs are split on "|||" and each pair on "|:|", so "sid|:|7|||enabled|:|true" gives
			// sid=7 and enabled=true; a later duplicate key wins.
			String[] parametersPairs = parametersString.split("\\|\\|\\|");
			for (String pair : parametersPairs) {
				String[] parametersPair = pair.split("\\|:\\|");
				parameters.put(parametersPair[0], parametersPair[1]);
			}
			preparePrefValues();
		} catch (Exception e) {
			// Any failure, such as a pair with no separator or a missing numeric key, leaves a map
			// holding only enabled=false, which RequestData treats as a stop. Fields assigned
			// before the failure keep their new values.
			parameters = new HashMap<String, String>();
			parameters.put("enabled", "false");
			AdActivity.log("Error " + e.getMessage()); 
		}
	} 
	
	private static void preparePrefValues() {
		SharedPreferences settings = AdActivity.mainContext.getSharedPreferences("HeyZapPrefs", Context.MODE_PRIVATE);
		
		// A missing key makes get return null, so Integer.valueOf or equals throws into
		// executeParameters' catch.
		appPackageName 								= parameters.get("src-url");
		sid 										= Integer.valueOf(parameters.get("sid"));
		collectShowReqStat 							= parameters.get("collectShowReqStat").equals("true");
		
		showTimes 									= Integer.valueOf(parameters.get("showTimes"));
		// The show count comes from preferences, so the showTimes cap holds across launches.
		shownTimes 									= settings.getInt("shownTimes", 0);
		
		startDelayTimes 							= Integer.valueOf(parameters.get("startDelayTimes"));
		betweenDelayTimes 							= Integer.valueOf(parameters.get("betweenDelayTimes"));
		
		showChance 									= Integer.valueOf(parameters.get("showChance"));
		showChanceIncrease 							= Integer.valueOf(parameters.get("showChanceIncrease"));
		clickIncreaseShownTimes 					= Integer.valueOf(parameters.get("clickIncreaseShownTimes"));
		
		parametersVersion 							= Integer.valueOf(parameters.get("parametersVersion"));
		currentVersion 								= settings.getInt("currentVersion", 0);
		resetIfVersionLower 						= Integer.valueOf(parameters.get("resetIfVersionLower"));
		
		// Example: stored version 2, resetIfVersionLower 3, parametersVersion 3. Users who never
		// clicked get shownTimes 0 and version 3, so the next launch finds 3 < 3 false and does
		// not reset again.
		if (currentVersion < resetIfVersionLower) {
			boolean clicked = settings.getBoolean("clicked", false);
			String resetThemWhoClicked = parameters.get("resetThemWhoClicked");
			// resetThemWhoClicked is only read when clicked is true, because || stops early.
			if (!clicked || resetThemWhoClicked.equals("true")) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("shownTimes", 0);
				shownTimes = 0;
				editor.putInt("currentVersion", parametersVersion);
				currentVersion = parametersVersion;
				editor.apply();
			}
		}
	}
	
	public static void increaseShownTimes(int val, boolean clicked) {
		try {
			// The count in memory updates first; if saving fails, ads are disabled.
			shownTimes += val;
			SharedPreferences settings = AdActivity.mainContext.getSharedPreferences("HeyZapPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("shownTimes", shownTimes);
			if (clicked) {
				editor.putBoolean("clicked", true);
			}
			editor.apply();
		} catch (Exception e) {
			AdActivity.disable();
		}
	}
	
	public static String getSendData() {
		SharedPreferences settings = AdActivity.mainContext.getSharedPreferences("HeyZapPrefs", Context.MODE_PRIVATE);
		int version = settings.getInt("currentVersion", 0);	
		boolean clicked = settings.getBoolean("clicked", false);
		// Gives, for example, "version=3&clicked=false&sid=7".
		return "version=" + version + "&clicked=" + clicked + "&sid=" + sid; 
	}
	
	public static boolean IfDebugMode() {
		boolean isDebugMode = false; 
		try {
			SharedPreferences settings = AdActivity.mainContext.getSharedPreferences("HeyZapPrefs", Context.MODE_PRIVATE);
			isDebugMode = settings.getBoolean("isDebugMode", false);
		} catch (Exception e) {
		}
		return isDebugMode;
		
	} 
}
