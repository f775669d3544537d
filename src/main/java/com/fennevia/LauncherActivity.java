package com.fennevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Opens the home of the signed-in user, else the guest's screen.
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean signedIn = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("userLoginCheck", false);
		startActivity(new Intent(this, signedIn ? HomeActivity.class : GuestUser.class));
		finish();
	}
}
