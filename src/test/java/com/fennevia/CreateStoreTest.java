/*
 * Drives the Create Store screen of HomeActivity under Robolectric, signed in as the merchant with
 * a GPS fix at 43.05,-87.91. Stores are checked both on the server and in SQLite through stores(),
 * which reads the merchant's rows with DatabaseHandler. The tests cover an online save at the GPS
 * fix, a fix read after location is enabled in settings, a save finishing after the screen is
 * left, an offline save with typed coordinates, and a form that stops at the first mistake.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.fennevia.bean.StoreBean;
import com.ixmebex.dealndiscount.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateStoreTest {

	HomeActivity home;
	String me;

	@Before
	public void setUp() throws Exception {
		TestSupport.clearServer();
		TestSupport.setLocation(43.05, -87.91);
		me = TestSupport.userId("merchant");
		home = TestSupport.signIn("merchant", "merchant123");
		open("Create Store");
	}

	private void open(String screen) throws Exception {
		ViewGroup buttons = (ViewGroup) home.findViewById(R.id.home_switcher);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (screen.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		TestSupport.resetParse();
	}

	@Test
	public void onlineStoreGoesToServerAndSqliteAtGpsFix() throws Exception {
		fill("Corner Shop", "5551234567", "shop@example.com");
		home.findViewById(R.id.btCreateStore).performClick();
		// The save is asynchronous; once the SQLite row exists, the server object is expected to
		// be there too.
		TestSupport.idleUntil(() -> stores().size() == 1);
		JSONArray server = TestSupport.objects("Store");
		assertEquals(1, server.length());
		JSONObject s = server.getJSONObject(0);
		assertEquals("Corner Shop", s.getString("StoreName"));
		assertEquals(me, s.getString("UserID"));
		assertEquals(43.05, s.getJSONObject("Location").getDouble("latitude"), 1e-9);
		assertEquals(-87.91, s.getJSONObject("Location").getDouble("longitude"), 1e-9);
		StoreBean local = stores().get(0);
		assertEquals(s.getString("objectId"), local.getObjectId());
		assertEquals("Corner Shop", local.getStoreName());
		// Locally the location is one "lat,lng" string, while the server holds a Location object
		// with separate latitude and longitude.
		assertEquals("43.05,-87.91", local.getLocation());
		assertEquals("Store created Succesfully!", ShadowToast.getTextOfLatestToast());
		// A successful save clears the form.
		assertEquals("", text(R.id.etStoreName));
	}

	@Test
	public void fixReadAfterGpsTurnedOnInSettings() throws Exception {
		// With location off, reopening the screen must ask the user to enable location.
		TestSupport.locationOff();
		open("Create Store");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		TestSupport.setLocation(43.07, -87.93);
		// The settings screen returns RESULT_CANCELED, yet the screen must still read the fix
		// (43.07,-87.93) that is available now.
		shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
		fill("Corner Shop", "5551234567", "shop@example.com");
		home.findViewById(R.id.btCreateStore).performClick();
		TestSupport.idleUntil(() -> stores().size() == 1);
		assertEquals("43.07,-87.93", stores().get(0).getLocation());
	}

	@Test
	public void storeSavedAfterLeavingTheScreen() throws Exception {
		fill("Corner Shop", "5551234567", "shop@example.com");
		home.findViewById(R.id.btCreateStore).performClick();
		open("Deals");
		TestSupport.idleUntil(() -> "Store created Succesfully!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, stores().size());
	}

	@Test
	public void offlineStoreWithTypedLatLngStaysInSqlite() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the store is saved synchronously, which is why the asserts below
		// run without waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		fill("Corner Shop", "5551234567", "shop@example.com");
		typeLatLng("12.5", "77.25");
		home.findViewById(R.id.btCreateStore).performClick();
		assertEquals(1, stores().size());
		// An empty objectId marks a row that never got a server id.
		assertEquals("", stores().get(0).getObjectId());
		assertEquals("12.5,77.25", stores().get(0).getLocation());
		assertEquals(0, TestSupport.objects("Store").length());
	}

	@Test
	public void formChecksStopAtFirstMistake() throws Exception {
		// A 9-digit phone is invalid, but only the first mistake, the empty name, may get an
		// error; the phone field must stay clear.
		fill("", "555123456", "shop@example.com");
		assertEquals("Enter store name!", errorAfterCreate(R.id.etStoreName));
		assertNull(((EditText) home.findViewById(R.id.etStorePhno)).getError());
		fill("Corner Shop", "555123456", "shop@example.com");
		assertEquals("Enter Correct Contact Number first!", errorAfterCreate(R.id.etStorePhno));
		fill("Corner Shop", "5551234567", "shop@example");
		assertEquals("Enter valid Email id!", errorAfterCreate(R.id.etEmailid));
		fill("Corner Shop", "5551234567", "shop@example.com");
		// 91 is outside latitude's range of -90 to 90; -181 below is outside longitude's range of
		// -180 to 180.
		typeLatLng("91", "77.25");
		home.findViewById(R.id.btCreateStore).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter valid lat lang"));
		typeLatLng("12.5", "-181");
		// Clearing toasts makes sure the next assertion sees a new toast from the second click,
		// not the one left from the first.
		ShadowToast.reset();
		home.findViewById(R.id.btCreateStore).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please enter valid lat lang"));
		assertEquals(0, stores().size());
		assertEquals(0, TestSupport.objects("Store").length());
	}

	/**
	 * Clicks Create and returns the error on the given field, or null when the field has none.
	 */
	private String errorAfterCreate(int field) {
		home.findViewById(R.id.btCreateStore).performClick();
		CharSequence error = ((EditText) home.findViewById(field)).getError();
		return error == null ? null : error.toString();
	}

	private void fill(String name, String phone, String email) {
		((EditText) home.findViewById(R.id.etStoreName)).setText(name);
		((EditText) home.findViewById(R.id.etAddress)).setText("1 Main street");
		((EditText) home.findViewById(R.id.etStorePhno)).setText(phone);
		((EditText) home.findViewById(R.id.etEmailid)).setText(email);
	}

	private void typeLatLng(String lat, String lng) {
		// The button is pressed only while the fields are hidden, so a second call to typeLatLng
		// doesn't press it again.
		if (!home.findViewById(R.id.etLat).isShown()) {
			home.findViewById(R.id.btn_menuallylatlng).performClick();
		}
		((EditText) home.findViewById(R.id.etLat)).setText(lat);
		((EditText) home.findViewById(R.id.etLong)).setText(lng);
	}

	private String text(int id) {
		return ((EditText) home.findViewById(id)).getText().toString();
	}

	private List<StoreBean> stores() {
		return new DatabaseHandler(home).getstorename(me);
	}
}
