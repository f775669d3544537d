/*
 * Covers the Login screen. A merchant's successful sign-in stores the login flag, user type and
 * object id in the default shared preferences and shows the merchant home fragment. A wrong
 * password shows an alert and keeps the user on the screen. An empty password marks the password
 * field with an error.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.ixmebex.dealndiscount.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@After
	public void tearDown() {
		TestSupport.resetParse();
	}

	@Test
	public void merchantSignsInAndGetsHisHome() throws Exception {
		HomeActivity home = TestSupport.signIn("merchant", "merchant123");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		assertTrue(prefs.getBoolean("userLoginCheck", false));
		assertEquals("Merchant", Constants.getUserLoginType(home));
		// The stored ObjecTID must match a locally stored user named merchant, so signing in also
		// saves that user into DatabaseHandler.
		assertEquals("merchant", new DatabaseHandler(home)
				.getUserFromObjecTId(prefs.getString("ObjecTID", "")).getUserName());
		Fragment shown = home.getFragmentManager().findFragmentById(R.id.home_content);
		assertTrue(shown instanceof HomeFragmentMarchant);
	}

	@Test
	public void wrongPasswordStaysOnLogin() throws Exception {
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText("consumer");
		((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
		login.findViewById(R.id.btSignIn).performClick();
		// The alert appearing marks the failed sign-in. After it, no activity has been started and
		// the login flag is still false.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("userLoginCheck", false));
	}

	@Test
	public void emptyPasswordIsMarked() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText("consumer");
		// There is no idling after the click, so the empty-password check must run synchronously
		// in the click handler.
		login.findViewById(R.id.btSignIn).performClick();
		assertEquals("Enter password!", ((EditText) login.findViewById(R.id.etPassword)).getError().toString());
	}
}
