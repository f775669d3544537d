/*
 * Checks that both fields hold more than blanks, then signs in on the Parse server in the
 * background while a progress dialog is up. On success it copies the user into the local database
 * through DatabaseHandler, marks the user as signed in with the object id in the default
 * preferences, saves the user type through Constants and opens HomeActivity. A failed sign-in or a
 * failed copy shows a dialog and writes no preferences.
 */
package com.fennevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennevia.bean.UserBean;
import com.fennevia.util.Utility;
import com.ixmebex.dealndiscount.R;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.text.SimpleDateFormat;

/**
 * Signs a user in on the Parse server, keeps the user locally and opens the home of the
 * user's type.
 */
public class Login extends Activity {

	EditText etUserName, etPassword;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Signing in...");
		progressDialog.setCancelable(false);
		Button btSignIn = (Button) findViewById(R.id.btSignIn);
		btSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// validateString trims, so a name or password of only blanks is refused here,
				// before any network call.
				if (!Utility.validateString(etUserName.getText().toString())) {
					etUserName.setError("Enter user name!");
				} else if (!Utility.validateString(etPassword.getText().toString())) {
					etPassword.setError("Enter password!");
				} else {
					signIn();
				}
			}
		});
	}

	private void signIn() {
		progressDialog.show();
		// Only the user name is trimmed; the password is sent exactly as typed, spaces included.
		ParseUser.logInInBackground(etUserName.getText().toString().trim(),
				etPassword.getText().toString(), new LogInCallback() {
					@Override
					public void done(ParseUser user, ParseException e) {
						progressDialog.dismiss();
						// A null user means failure; the exception's message is shown when there
						// is one.
						if (user == null) {
							Utility.showMessageSingleDialog(Login.this, "Sign in failed",
									e != null ? e.getMessage() : "Wrong user name or password");
							return;
						}
						try {
							// The local copy is made before the preferences are written, so when
							// it fails this sign-in does not mark the user as signed in for
							// LauncherActivity.
							saveUser(user);
						} catch (ParseException e1) {
							Utility.showMessageSingleDialog(Login.this, "Sign in failed", e1.getMessage());
							return;
						}
						PreferenceManager.getDefaultSharedPreferences(Login.this).edit()
								.putString("ObjecTID", user.getObjectId())
								.putBoolean("userLoginCheck", true).commit();
						// HomeActivity reads this value as soon as it starts, to choose merchant
						// or consumer screens, so it must be saved before the activity starts.
						Constants.userLoginType(getApplicationContext(), user.getString("usertype"));
						startActivity(new Intent(Login.this, HomeActivity.class));
						finish();
					}
				});
	}

	// Mapped as GuestUser's first-run copy maps the server's users.
	private void saveUser(ParseUser user) throws ParseException {
		// Times come out as an abbreviated month, day, year and 24-hour time, in the device's
		// default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy, HH:mm");
		UserBean userBean = new UserBean();
		userBean.setObjectId(user.getObjectId());
		userBean.setUserName(user.getUsername());
		userBean.setPassword(user.getString("password"));
		userBean.setEmailVerified(String.valueOf(user.getBoolean("emailVerified")));
		userBean.setAddress(user.getString("Address"));
		userBean.setArea(user.getString("Area"));
		userBean.setCity(user.getString("City"));
		userBean.setCountry(user.getString("Country"));
		userBean.setDealRange(user.getString("DealRangeKM"));
		userBean.setName(user.getString("Name"));
		userBean.setPhone(user.getString("Phone"));
		userBean.setPinCode(user.getString("Pincode"));
		ParseFile userImage = user.getParseFile("ProfilePic");
		// getData can throw ParseException, which signIn reports as a failed sign-in; without a
		// picture, 1024 zero bytes are kept, which Utility.getPhoto turns into null.
		userBean.setProfilePic(userImage != null ? userImage.getData() : new byte[1024]);
		userBean.setState(user.getString("State"));
		userBean.setEmail(user.getEmail());
		userBean.setUserType(user.getString("usertype"));
		userBean.setCreatedAt(sdf.format(user.getCreatedAt()));
		userBean.setUpdateAt(sdf.format(user.getUpdatedAt()));
		new DatabaseHandler(this).addUser(userBean);
	}
}
