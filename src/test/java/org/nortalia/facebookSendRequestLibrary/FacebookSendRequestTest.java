/*
 * Checks the social plug-in's send-request call under Robolectric. The SDK executor is set to a
 * list first, so the SDK's network calls are only counted. The plug-in's debug log lines are then
 * read back from ShadowLog.
 */
package org.nortalia.facebookSendRequestLibrary;

import static org.junit.Assert.assertEquals;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookSendRequestTest {
	@Test
	public void facebookSendRequestActivatesTheAppAndLogsInDebug() {
		// The SDK's own server calls are queued, not run: they stay off the network.
		List<Runnable> queued = new ArrayList<Runnable>();
		Settings.setExecutor(queued::add);
		AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
		FacebookSendRequest.getInstance().initializePlugin(true);
		FacebookSendRequest.getInstance().facebookSendRequest(RuntimeEnvironment.getApplication(), "1234567890");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FacebookPlugin");
		// Entries 1 and 2 are read, so one earlier FacebookPlugin line is expected first.
		assertEquals("Facebook Send Request... 1234567890", logs.get(1).msg);
		assertEquals("Facebook Send Request COMPLETED", logs.get(2).msg);
		// Exactly one SDK call is expected to be queued.
		assertEquals(1, queued.size());
	}
}
