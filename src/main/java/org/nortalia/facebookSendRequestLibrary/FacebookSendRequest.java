/*
 * Wraps one Facebook SDK call, AppEventsLogger.activateApp, behind a lazily created shared
 * instance. initializePlugin decides whether that call is surrounded by debug log lines; until
 * initializePlugin is called, logging stays off.
 */
package org.nortalia.facebookSendRequestLibrary;

import android.content.Context;
import android.util.Log;

import com.facebook.AppEventsLogger;

public class FacebookSendRequest {

	public static FacebookSendRequest instance = null;
	
	private static String		LOGTAG = "FacebookPlugin";
	
	private boolean				isDebugMode;
	
	public static FacebookSendRequest getInstance() {
		if(instance == null) {
			instance = new FacebookSendRequest();
		}
		return instance;
	}
	
	public void initializePlugin(boolean isDebugMode) {
		this.isDebugMode = isDebugMode;
		if(this.isDebugMode) {
			Log.d(LOGTAG, "Plugin initialized");
		}
	}
	
    public void facebookSendRequest(Context context, String facebookId)
    {
        if(isDebugMode) {
        	Log.d(LOGTAG, "Facebook Send Request... " + facebookId);
        }
        // Reports an app activation to the Facebook SDK for the given application id.
        AppEventsLogger.activateApp(context, facebookId);
        if(isDebugMode) {
        	Log.d(LOGTAG, "Facebook Send Request COMPLETED");
        }
    }
	
}
