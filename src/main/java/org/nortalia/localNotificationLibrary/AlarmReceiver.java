/*
 * Turns an alarm broadcast into a start of NotificationService by copying each known extra present
 * on the incoming intent onto the service intent. Absent extras are left out, so the service falls
 * back to its own defaults.
 */
package org.nortalia.localNotificationLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the scheduled alarm and forwards its extras to NotificationService.
 */
public class AlarmReceiver extends BroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // A malformed alarm intent shows no notification; the exception is logged.
        try {
			sendNotification(context, intent);
        } catch (Exception e) {
            Log.e("AlarmReceiver", "Notification not forwarded", e);
        }
    }

    private void sendNotification(Context context, Intent intent) {     	
		Intent serviceIntent = new Intent(context, NotificationService.class);
		if(intent.hasExtra("contentTitle")) {
			serviceIntent.putExtra("contentTitle", intent.getStringExtra("contentTitle"));
			// The title doubles as the ticker text. The next check overwrites it when an explicit
			// tickerTitle exists, so the title is only a fallback.
			serviceIntent.putExtra("tickerTitle", intent.getStringExtra("contentTitle"));
		}
		if(intent.hasExtra("tickerTitle")) {
			serviceIntent.putExtra("tickerTitle", intent.getStringExtra("tickerTitle"));	
		}
		if(intent.hasExtra("notificationContent")) {
			serviceIntent.putExtra("notificationContent", intent.getStringExtra("notificationContent"));
		}
		if(intent.hasExtra("activityClass")) {
			// Passed on as a Bundle, the form in which AlarmService wraps the ActivityClassHolder.
			serviceIntent.putExtra("activityClass", intent.getBundleExtra("activityClass"));
		}
		if(intent.hasExtra("soundPath")) {
			serviceIntent.putExtra("soundPath", intent.getStringExtra("soundPath"));
		}
		if(intent.hasExtra("messageFromNotification")) {
			serviceIntent.putExtra("messageFromNotification",intent.getStringExtra("messageFromNotification"));
		}
		context.startService(serviceIntent);
    }
}
