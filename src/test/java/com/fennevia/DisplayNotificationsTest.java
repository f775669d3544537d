/*
 * Checks that starting the DisplayNotifications activity posts exactly one notification with fixed
 * content text, that tapping it resolves to HomeActivity, and that the activity finishes itself.
 * The notification manager is read through Robolectric's shadow only after the screen reports that
 * it is finishing.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DisplayNotificationsTest {

	@After
	public void tearDown() {
		TestSupport.resetParse();
	}

	@Test
	public void postsOneNotificationOpeningHomeAndFinishes() throws Exception {
		DisplayNotifications screen = Robolectric.buildActivity(DisplayNotifications.class).setup().get();
		ShadowNotificationManager manager = shadowOf(
				(NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE));
		// Waits via TestSupport.idleUntil for isFinishing to turn true, so the assertions below
		// see everything the activity posted before it closed.
		TestSupport.idleUntil(() -> screen.isFinishing());
		List<Notification> shown = manager.getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("This is My Notification", shadowOf(shown.get(0)).getContentText().toString());
		// The PendingIntent's saved intent is resolved through the package manager, so the check
		// goes by the activity that would actually open and not by the intent's literal fields.
		Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
		ResolveInfo target = screen.getPackageManager().resolveActivity(open, 0);
		assertEquals(HomeActivity.class.getName(), target.activityInfo.name);
	}
}
