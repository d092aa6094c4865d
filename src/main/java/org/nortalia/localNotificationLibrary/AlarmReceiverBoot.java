/*
 * Any broadcast it receives, such as the long-timeout alarm, schedules a fresh random default
 * notification.
 */
package org.nortalia.localNotificationLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiverBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AlarmServiceDefault.getInstance().createAlarmService(context);
    }
	
}
