/*
 * Builds and posts the status-bar notification for each start request. Extras from AlarmReceiver
 * supply title, ticker, content, sound and a message, with empty defaults, and the activity class
 * inside the activityClass bundle becomes the target of the tap intent. Each request stops its own
 * start id once done, and every notification uses id 0, so a new one replaces the last one shown.
 */
package org.nortalia.localNotificationLibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class NotificationService extends Service {

    @Override
    public IBinder onBind(Intent arg) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {					
        try {
            // A missing activityClass bundle or holder throws here; the catch logs it and no
            // notification appears.
            sendNotification(intent, startId);
        } catch (Exception e) {
            Log.e("NotificationService", "No notification posted", e);
        }
        stopSelf(startId);
    }

    private void sendNotification(Intent intent, int startId) throws NullPointerException {
		String contentTitle = "";
		String notificationContent = "";
        String soundPath = "";
        String messageFromNotification = "";
        Bundle hackBundle = intent.getBundleExtra("activityClass");
        ActivityClassHolder activityClassHolder = hackBundle.getParcelable("class");
        Class activityClass = activityClassHolder.getActivityClass();
        
		if(intent.hasExtra("contentTitle")) {
			contentTitle = intent.getStringExtra("contentTitle");
		}
		
		String tickerTitle;
		if(intent.hasExtra("tickerTitle")) {
			tickerTitle = intent.getStringExtra("tickerTitle");	
		} else {
		    // Without an explicit ticker, the title is shown as the ticker.
		    tickerTitle = contentTitle;
		}
		
        if(intent.hasExtra("messageFromNotification")) {
            messageFromNotification = intent.getStringExtra("messageFromNotification");
        }				
		
		if(intent.hasExtra("notificationContent")) {
			notificationContent = intent.getStringExtra("notificationContent");
		}
		
		if(intent.hasExtra("soundPath")) {
			soundPath = intent.getStringExtra("soundPath");			
		}
		
		super.onStart(intent, startId);
		NotificationManager mManager = (NotificationManager) getApplicationContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
		
		Intent sendIntent = new Intent(getApplicationContext(), activityClass);
		Notification notification = new Notification(R.drawable.ic_launcher, tickerTitle,
				System.currentTimeMillis());
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sendIntent.putExtra("messageFromNotification",messageFromNotification);		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
		// extras, so a tap carries the message of the latest notification.
		final PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(),
				0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// An empty path, which AlarmService writes for an unknown sound, falls back to the
		// device's default sound.
		if ((soundPath != null) && !soundPath.equals("")){
			notification.sound = Uri.parse(soundPath);
		}
		else {
			notification.defaults |= Notification.DEFAULT_SOUND;	
		}
		
		// Tapping removes the notification from the status bar.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.setLatestEventInfo(getApplicationContext(), contentTitle,
				notificationContent, pendingNotificationIntent);
        mManager.notify(0, notification);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
