/*
 * Schedules one-shot local notifications. alarmServiceStart packs the texts, a sound URI and the
 * caller's context class into an intent for AlarmReceiver and sets an RTC alarm, while
 * alarmServiceStop cancels alarms by request code. The context and pending intent live in fields
 * shared with startAlarm, which relies on them being set just before it runs.
 */
package org.nortalia.localNotificationLibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

public class AlarmService  {

	public static AlarmService instance = null;
	
    private Context context;
    private PendingIntent mAlarmSender;
    
    
	public static AlarmService getInstance() {
		if(instance == null) {
			instance = new AlarmService();
		}
		return instance;
	}

    /**
     * Создание нотификации
     */
    public void alarmServiceStart(
    		Context context, int requestCode, 
    		String messageFromNotification, String tickerTitle, String contentTitle, 
    		String notificationContent, String soundName, int seconds, int minutes, int hours
    	) { 
    	this.context = context;
		Intent intent = new Intent(context, AlarmReceiver.class);		
		intent.putExtra("contentTitle", contentTitle);		
		intent.putExtra("tickerTitle", tickerTitle);
		intent.putExtra("notificationContent", notificationContent);
		intent.putExtra("messageFromNotification", messageFromNotification);
		String packageName = context.getPackageName();
		// An unknown or empty soundName gives id 0 and an empty path, so NotificationService
		// uses the default sound.
		int soundId  = context.getResources().getIdentifier(soundName, "raw", packageName);
		String soundPath = soundId == 0 ? "" : "android.resource://" + packageName + "/" +	soundId;
		intent.putExtra("soundPath", soundPath);
		
		Bundle hackBundle = new Bundle();
		// The runtime class of the passed context is the class NotificationService opens when the
		// notification is tapped.
		hackBundle.putParcelable("class", new ActivityClassHolder(context.getClass()));
		intent.putExtra("activityClass",hackBundle);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code, so its
		// stale extras are not reused and its alarm no longer fires.
		mAlarmSender = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		startAlarm(seconds, minutes, hours);
    }
    
    public void alarmServiceStartDefault(
    		Context context, int requestCode, 
    		String messageFromNotification, String tickerTitle, String contentTitle, 
    		String notificationContent, String soundName, int seconds, int minutes, int hours
    ) {
    	// messageFromNotification is not forwarded. AlarmServiceDefault passes an empty message to
    	// alarmServiceStart and also schedules its long-timeout alarm.
    	AlarmServiceDefault.getInstance().alarmServiceStart(
        		context, requestCode, 
        		tickerTitle, contentTitle, 
        		notificationContent, soundName, 
        		seconds, minutes, hours
        	);    	
    }
    
    
    private void startAlarm(int seconds, int minutes, int hours) {
    	Calendar calendar = Calendar.getInstance();    
    	calendar.add(Calendar.SECOND, seconds);
    	calendar.add(Calendar.MINUTE, minutes);
    	// Offsets add to the current time; for example, 90 seconds and 1 hour from 10:00:00 gives
    	// 11:01:30. RTC alarms do not wake a sleeping device.
    	calendar.add(Calendar.HOUR, hours);
    	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	am.set(AlarmManager.RTC, calendar.getTimeInMillis(), mAlarmSender);
    }    
    
    public void alarmServiceStop(Context context, final int ALARMS_AMOUNT) {
    	
    	// Cancels request codes 0 through ALARMS_AMOUNT - 1. Matching ignores extras, so a bare
    	// AlarmReceiver intent matches alarms that were set with any texts.
    	for (int i = 0; i < ALARMS_AMOUNT; i++) {
    		this.context = context;		
    		Intent intent = new Intent(context, AlarmReceiver.class);
    		mAlarmSender = PendingIntent.getBroadcast(context, i, intent, 0);
    		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    		am.cancel(mAlarmSender);    		
    	}
    }
    
}
