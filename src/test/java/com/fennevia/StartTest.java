/*
 * Checks which screen LauncherActivity opens at start. With no saved sign-in it starts GuestUser,
 * and with the default preference "userLoginCheck" set true it starts HomeActivity. Each test
 * builds a new launcher and reads the intent it started, and tearDown resets Parse for the next
 * test.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void tearDown() {
		TestSupport.resetParse();
	}

	@Test
	public void opensGuestUserWhenNobodySignedIn() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals(GuestUser.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensHomeOfSignedInUser() {
		// The flag is committed before the launcher is built, because setup() runs create and
		// resume at once.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("userLoginCheck", true).commit();
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
