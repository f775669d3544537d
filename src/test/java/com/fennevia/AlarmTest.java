/*
 * Checks AlaramClass, which takes an hour, minute, second, AM or PM marker, a category list and
 * the application, then posts notifications for matching deals of today when its _timer reaches
 * alarmTime. setUp fixes the clock, fills the server with two stores and their deals, signs a
 * consumer in and fixes the clock again. The Posted shadow records every notification, and each
 * test either waits on that record or cancels the timer.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.fennevia.bean.StoreBean;
import com.ixmebex.dealndiscount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlarmTest.Posted.class)
public class AlarmTest {

	/**
	 * The default zone at the start, put back in tearDown because clockAtHalfPastTen changes the
	 * zone for the whole process.
	 */
	TimeZone zone;
	Application app;

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		Posted.ALL.clear();
		app = RuntimeEnvironment.getApplication();
		clockAtHalfPastTen();
		SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
		String today = day.format(new Date());
		TestSupport.clearServer();
		// Cafe is 0.01 degrees of latitude, about 1.1 km, from the user's 0,0; Corner Shop is far
		// away, so its deal only counts in alarmAtUsersPlace.
		String cafe = TestSupport.addStore("Cafe", 0.01, 0.0, "m1");
		String shop = TestSupport.addStore("Corner Shop", 43.04, -87.91, "m1");
		TestSupport.addDeal(cafe, "Cafe", "Soup", "Food", today);
		TestSupport.addDeal(cafe, "Cafe", "Scarf", "Fashion", today);
		// Dated one day (86400000 ms) back, so this deal is not of today and is never expected.
		TestSupport.addDeal(cafe, "Cafe", "Old soup", "Food", day.format(new Date(System.currentTimeMillis() - 86400000L)));
		TestSupport.addDeal(shop, "Corner Shop", "Burger", "Food", today);
		// More deals near the user than there are categories.
		for (String trip : new String[] { "Boat trip", "Bus tour", "City walk" }) {
			TestSupport.addDeal(cafe, "Cafe", trip, "Travel", today);
		}
		// The alarm's first run may read 0,0 before the GPS fix (alarmAtUsersPlace); here both agree.
		TestSupport.setLocation(0.0, 0.0);
		TestSupport.firstRun();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText("consumer");
		((EditText) login.findViewById(R.id.etPassword)).setText("consumer123");
		login.findViewById(R.id.btSignIn).performClick();
		// Login finishes only after a successful sign-in, so this waits out the background login
		// and the local copy.
		TestSupport.idleUntil(() -> login.isFinishing());
		// Set again because time passed while signing in; the offset is recomputed so the clock
		// reads 10:30:00 and an alarm at 10:30:01 is one second away.
		clockAtHalfPastTen();
	}

	/** The clock reads 10:30:00 AM now, whenever the test runs: an alarm at 10:30:01 runs at once. */
	private static void clockAtHalfPastTen() {
		// The offset is 37800000 minus (now mod 86400000), that is, 10.5 hours minus the UTC time
		// of day. At 08:00 UTC it is 9000000 ms, or +2.5 h, so local time reads 10:30. After 10:30
		// UTC the offset is negative, and it always fits in an int.
		TimeZone.setDefault(new SimpleTimeZone((int) (37800000L - System.currentTimeMillis() % 86400000L), "T"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		TestSupport.resetParse();
	}

	@Test
	public void notifiesTodaysDealsOfChosenCategoriesOnly() throws Exception {
		new AlaramClass(10, 30, 1, "AM", list("Food", "Travel"), app);
		// Four are expected, Soup and the three trips: Scarf is Fashion, Old soup is not of today,
		// and Burger's shop is far away.
		TestSupport.idleUntil(() -> Posted.ALL.size() == 4);
		assertEquals(Arrays.asList("Boat trip", "Bus tour", "City walk", "Soup"), titles(0));
		for (Notification n : Posted.ALL) {
			// The text of each notification must be its title followed by " description".
			assertEquals(shadowOf(n).getContentTitle() + " description", shadowOf(n).getContentText().toString());
		}
	}

	@Test
	public void withoutChosenCategoriesEachDealOfTodayIsNotified() throws Exception {
		new AlaramClass(10, 30, 1, "AM", list(), app);
		List<String> today = Arrays.asList("Boat trip", "Bus tour", "City walk", "Scarf", "Soup");
		TestSupport.idleUntil(() -> Posted.ALL.size() == today.size());
		assertEquals(today, titles(0));
		// None replaced another.
		assertEquals(today.size(), shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
	}

	@Test
	public void firstRunIsTheNextTimeTheClockShowsTheChosenTime() throws Exception {
		// With the clock at 10:30, 2 pm (the marker in lower case) is still ahead and falls today
		// at 14:00, while 9 AM has passed and moves to tomorrow; both timers are cancelled before
		// they can fire.
		AlaramClass pm = new AlaramClass(2, 0, 0, "pm", list(), app);
		AlaramClass am = new AlaramClass(9, 0, 0, "AM", list(), app);
		pm._timer.cancel();
		am._timer.cancel();
		SimpleDateFormat day = new SimpleDateFormat("dd/MM ");
		SimpleDateFormat time = new SimpleDateFormat("dd/MM HH:mm");
		assertEquals(day.format(new Date()) + "14:00", time.format(pm.alarmTime));
		assertEquals(day.format(new Date(System.currentTimeMillis() + 86400000L)) + "09:00", time.format(am.alarmTime));
	}

	@Test
	public void gpsOffOffersTheLocationSettings() throws Exception {
		TestSupport.locationOff();
		new AlaramClass(10, 30, 1, "AM", list("Electronics"), app);
		// With location off, the alarm shows a dialog whose positive button must open the location
		// source settings.
		TestSupport.idleUntil(() -> TestSupport.gpsDialog() != null);
		TestSupport.gpsDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void storeThatCannotBeReadEndsThePassWithoutNotifying() throws Exception {
		StoreBean store = new StoreBean();
		store.setObjectId("broken");
		store.setLocation("unknown");
		new DatabaseHandler(app).addStore(store);
		// 150 rounds of 20 ms give the alarm about 3 seconds to reach the store with the broken
		// location.
		idleThenCancel(new AlaramClass(10, 30, 1, "AM", list(), app), 150);
		assertEquals(0, Posted.ALL.size());
	}

	@Test
	public void alarmAtUsersPlace() throws Exception {
		// The user stands 0.01 degrees from Corner Shop, so only its Food deal, Burger, counts;
		// Cafe's deals are far away.
		TestSupport.setLocation(43.05, -87.91);
		new AlaramClass(10, 30, 1, "AM", list("Food"), app);
		// The home that builds the alarm keeps the main thread busy a while.
		assertEquals(Arrays.asList("Burger"), titles(500));
	}

	@Test
	public void laterTimeTodayDoesNotNotifyNow() throws Exception {
		// 11:00 AM is half an hour after the fixed clock, and 50 rounds last about a second, so
		// nothing may be posted.
		idleThenCancel(new AlaramClass(11, 0, 0, "AM", list("Food"), app), 50);
		assertEquals(0, Posted.ALL.size());
	}

	/** Every notification posted, also those that a later one with the same id replaced. */
	@Implements(NotificationManager.class)
	public static class Posted extends ShadowNotificationManager {
		static final List<Notification> ALL = new ArrayList<Notification>();

		@Implementation
		@Override
		protected void notify(String tag, int id, Notification n) {
			ALL.add(n);
			// The normal handling still runs, so the manager keeps one notification per id while
			// ALL keeps every call.
			super.notify(tag, id, n);
		}
	}

	private static List<String> titles(long busy) throws Exception {
		// Blocks the test thread first, then waits for a first notification and returns the titles
		// posted so far, sorted.
		Thread.sleep(busy);
		TestSupport.idleUntil(() -> Posted.ALL.size() > 0);
		List<String> titles = new ArrayList<String>();
		for (Notification n : Posted.ALL) {
			titles.add(shadowOf(n).getContentTitle().toString());
		}
		Collections.sort(titles);
		return titles;
	}

	/** Runs the main looper for rounds of 20 ms, then stops the alarm's timer. */
	private static void idleThenCancel(AlaramClass alarm, int rounds) throws Exception {
		for (int i = 0; i < rounds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// Stops the timer so it cannot fire during a later test.
		alarm._timer.cancel();
	}

	private static ArrayList<String> list(String... names) {
		return new ArrayList<String>(Arrays.asList(names));
	}
}
