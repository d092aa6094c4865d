/*
 * Picks a random canned notification in Russian or English, chosen by the default locale, and
 * schedules it at least twelve hours ahead, pushed later when its hour falls outside 10 to 21.
 * alarmServiceStart hands it to AlarmService under request code 8 and sets a second alarm eight
 * hours after it, under code 9, aimed at AlarmReceiverBoot. That receiver calls createAlarmService
 * again, so reminders keep repeating. Each new schedule replaces both earlier alarms because both
 * use FLAG_CANCEL_CURRENT.
 */
package org.nortalia.localNotificationLibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class AlarmServiceDefault {
	
	public static AlarmServiceDefault instance = null;
	
	private Notification[] notifications;
	
	public AlarmServiceDefault() {
		String locale = Locale.getDefault().toString();
		// Locale.toString gives forms such as ru_RU or ru. Any other value, including other
		// Russian regions like ru_UA, gets the English texts.
		if(locale.equals("ru_RU") || locale.equals("RU") || locale.equals("ru")) {
			notifications = new Notification[]
			{
				new Notification("", "Я скучаю...", "Я скучаю...", "Ты не забыл обо мне?"),
				new Notification("", "Как одиноко.", "Как одиноко.", "Пойдем поиграем?"),
				new Notification("", "Ты забыл про меня?", "Ты забыл про меня?", "Я тебя очень жду!"),
				new Notification("", "Вау!", "Вау!", "Вот это встряска!"),
				new Notification("", "Поиграем?", "Поиграем?", "Жду тебя в игре!")
			};
		} else {
			notifications = new Notification[]
			{
				new Notification("", "I'm bored...", "I'm bored...", "Do you forgotten about me?"),
				new Notification("", "How lonely.", "How lonely.", "Let's play?"),
				new Notification("", "Do you forgotten about me?", "Do you forgotten about me?", "I'm looking forward to see you!"),
				new Notification("", "Wow!", "Wow!", "That's shake-up!"),
				new Notification("", "Let's play?", "Let's play?", "Waiting for you in the game!")
			};						
		}		
	}
	
	public static AlarmServiceDefault getInstance() {
		if(instance == null) {
			instance = new AlarmServiceDefault();
		}
		return instance;
	}
	
	public void createAlarmService(Context context) {		
		Random random = new Random();
		int notificationIndex = random.nextInt(notifications.length);
		
		Notification notif = notifications[notificationIndex];
				
		final int SEND_NOTIFICATION_AFTER_HOUR = 12;
    	final int HOUR_START_NOTIFICATION = 10; // Новое уведомление можно начинать не раньше
    	final int HOUR_END_NOTIFICATION = 21; // Новое уведомление можно начинать не позже
    	
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int sendAfterHour = SEND_NOTIFICATION_AFTER_HOUR + hour;
		// This is the hour of day at which a plain twelve-hour delay would fire.
		sendAfterHour %= 24;		
		
		int hours = SEND_NOTIFICATION_AFTER_HOUR;		
		
		// Targets past 21 move to 10 the next morning; for example, at 11 the target is 23, so
		// hours = 12 + 10 + 1 = 23, firing at 10. At 15 the target is 3, so the branch below adds
		// 7, giving 19. Only the hour is adjusted; minutes are kept.
		if(sendAfterHour > HOUR_END_NOTIFICATION) {
			hours += HOUR_START_NOTIFICATION + (24 - sendAfterHour); 
		}
		else if(sendAfterHour < HOUR_START_NOTIFICATION) {
			hours += HOUR_START_NOTIFICATION - sendAfterHour;
		}
		
		alarmServiceStart(
			context, 8,
			notif.tickerTitle, notif.title, 
			notif.content, notif.soundName, 
			0, 0, hours
		);	
	}
	
    public void alarmServiceStart(
    		Context context, int requestCode, 
    		String tickerTitle, String contentTitle, 
    		String notificationContent, String soundName, int seconds, int minutes, int hours
    	) {    	    
        AlarmService.getInstance().alarmServiceStart(
        	context, requestCode, 
        	"", tickerTitle, contentTitle, 
        	notificationContent, soundName, 
        	seconds, minutes, hours
        );    	
    	
    	createNotificationLongTimeOut(context, seconds, minutes, hours + 8);	 // Если пользователь будет открывать игру каждый день, 
    																		 // то часы сбрасываются и нотификация о том, что он давно не заходил и уйдет в спячку
    }
	
    private void createNotificationLongTimeOut(Context context, int seconds, int minutes, int hours) {
		Intent intent = new Intent(context, AlarmReceiverBoot.class);
		// Request code 9 and the AlarmReceiverBoot target keep this alarm apart from the
		// notification alarm on code 8.
		PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, 9, intent, PendingIntent.FLAG_CANCEL_CURRENT);   	
    	Calendar calendar = Calendar.getInstance();    
    	
    	calendar.add(Calendar.SECOND, seconds);
    	calendar.add(Calendar.MINUTE, minutes);    	
    	calendar.add(Calendar.HOUR, hours);
    	
    	AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	am.set(AlarmManager.RTC, calendar.getTimeInMillis(), mAlarmSender);
    }
    
    /**
     * Holds one canned message; soundName is passed to AlarmService as a raw resource name.
     */
    private class Notification {
    	public String soundName;
    	public String tickerTitle;
    	public String title;
    	public String content;
    	
    	public Notification(String soundName, String tickerTitle, String title, String content) {
    		this.soundName = soundName;
    		this.tickerTitle = tickerTitle;
    		this.title = title;
    		this.content = content;
    	}
    }
    
}
