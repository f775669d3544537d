/*
 * Tests the Profile fragment opened from HomeActivity's switcher buttons. It covers loading server
 * values into the form, saving to the server, the local DatabaseHandler store and shared
 * preferences, the order in which the form is checked, a merchant save with no deal range, and
 * gallery picks. setUp writes nine consumer fields to the server. tearDown deletes all ten FIELDS
 * on both the consumer and the merchant with Parse Delete ops. The open helper clicks a switcher
 * button and waits until a new Profile fragment has a view.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.fennevia.bean.UserBean;
import com.ixmebex.dealndiscount.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Server user fields. setUp pairs the first nine with values by index, so ProfilePic is only
	 * ever deleted, never set.
	 */
	static final String[] FIELDS = { "Name", "Phone", "Address", "Area", "City", "State", "Country", "Pincode",
			"DealRangeKM", "ProfilePic" };
	/** The form's fields in the order the save checks them. */
	static final int[] FORM = { R.id.etContactNo, R.id.etAddress1, R.id.etArea, R.id.etCity, R.id.etState,
			R.id.etCountry, R.id.etPin };
	/**
	 * The consumer's object id, used for server reads and by tearDown.
	 */
	String id;

	@Before
	public void setUp() throws Exception {
		TestSupport.setLocation(43.05, -87.91);
		TestSupport.firstRun();
		id = TestSupport.userId("consumer");
		String[] values = { "Cora Buyer", "5551234567", "1 Main St", "Downtown", "Milwaukee", "WI", "USA", "53202",
				"10 Miles" };
		JSONObject user = new JSONObject();
		for (int i = 0; i < values.length; i++) {
			user.put(FIELDS[i], values[i]);
		}
		TestSupport.rest("PUT", "users/" + id, user);
	}

	@After
	public void tearDown() throws Exception {
		JSONObject user = new JSONObject();
		for (String field : FIELDS) {
			user.put(field, new JSONObject().put("__op", "Delete"));
		}
		TestSupport.rest("PUT", "users/" + id, user);
		TestSupport.rest("PUT", "users/" + TestSupport.userId("merchant"), user);
		TestSupport.resetParse();
	}

	@Test
	public void consumerSeesAndSavesProfileRangeTimeAndCategories() throws Exception {
		HomeActivity home = TestSupport.signIn("consumer", "consumer123");
		View v = open(home);
		assertEquals("Cora Buyer", text(v, R.id.etName));
		assertEquals("consumer@example.com", text(v, R.id.etemail));
		Spinner range = (Spinner) v.findViewById(R.id.spSelectRange);
		// "10 Miles" on the server shows as range 10 with the miles radio checked, so the stored
		// range is split into a number and a unit.
		assertEquals("10", range.getSelectedItem());
		assertTrue(((RadioButton) v.findViewById(R.id.radiomiles)).isChecked());

		((EditText) v.findViewById(R.id.etCity)).setText("Madison");
		// Range position 3 with km chosen is saved as "20 KM", as the server and local assertions
		// below show.
		range.setSelection(3);
		v.findViewById(R.id.radiokm).performClick();
		Spinner cats = (Spinner) v.findViewById(R.id.spSelectCategory);
		((CheckBox) cats.getAdapter().getView(1, null, cats).findViewById(R.id.checkbox_cat)).performClick();
		v.findViewById(R.id.imageButton1).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 14:05 picked in the dialog is stored as the 12-hour text "2:05 PM" and also split into
		// HRS "2", MINUTE "05" and AM_MP "PM".
		picker.updateTime(14, 5);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		v.findViewById(R.id.btSaveProfile).performClick();
		TestSupport.idleUntil(() -> "Your profile successfully updated!".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject server = TestSupport.rest("GET", "users/" + id, null);
		assertEquals("Madison", server.getString("City"));
		// Name was not edited, yet it is still present on the server after the save.
		assertEquals("Cora Buyer", server.getString("Name"));
		assertEquals("20 KM", server.getString("DealRangeKM"));
		UserBean local = new DatabaseHandler(home).getUserFromObjecTId(id);
		assertEquals("Madison", local.getCity());
		assertEquals("5551234567", local.getPhone());
		assertEquals("20 KM", local.getDealRange());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		assertEquals("2:05 PM", prefs.getString("GETTIME", ""));
		assertEquals("2 05 PM", prefs.getString("HRS", "") + " " + prefs.getString("MINUTE", "") + " "
				+ prefs.getString("AM_MP", ""));
		assertEquals(1, prefs.getInt("SelectedCat", 0));
		assertEquals("Food", prefs.getString("Selec0", ""));

		// Reopening the profile must read the time and the checked category back from the prefs.
		v = open(home);
		assertEquals("2:05 PM", text(v, R.id.editText));
		cats = (Spinner) v.findViewById(R.id.spSelectCategory);
		assertTrue(((CheckBox) cats.getAdapter().getView(1, null, cats).findViewById(R.id.checkbox_cat)).isChecked());
	}

	@Test
	public void savingAgainKeepsShownUnitAndTime() throws Exception {
		HomeActivity home = TestSupport.signIn("consumer", "consumer123");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		// Presets the prefs as an earlier save would leave them, so the form should show this time
		// and save it back unchanged.
		prefs.edit().putString("GETTIME", "2:05 PM").putString("HRS", "2").putString("MINUTE", "05")
				.putString("AM_MP", "PM").commit();
		View v = open(home);
		assertEquals("2:05 PM", text(v, R.id.editText));
		((EditText) v.findViewById(R.id.etContactNo)).setText("5559876543");
		v.findViewById(R.id.btSaveProfile).performClick();
		// The user leaves for the deals before the server answers.
		((ViewGroup) home.findViewById(R.id.home_switcher)).getChildAt(0).performClick();
		// The toast and the saved values must still arrive after the user has left the profile, so
		// the save must not depend on the fragment staying on screen.
		TestSupport.idleUntil(() -> "Your profile successfully updated!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5559876543", TestSupport.rest("GET", "users/" + id, null).getString("Phone"));
		// The range was not touched, so the shown "10 Miles" is saved back as is, without
		// converting the unit.
		assertEquals("10 Miles", TestSupport.rest("GET", "users/" + id, null).getString("DealRangeKM"));
		assertEquals("10 Miles", new DatabaseHandler(home).getUserFromObjecTId(id).getDealRange());
		assertEquals("2 05 PM", prefs.getString("HRS", "") + " " + prefs.getString("MINUTE", "") + " "
				+ prefs.getString("AM_MP", ""));
	}

	@Test
	public void merchantSaveKeepsNoRange() throws Exception {
		HomeActivity home = TestSupport.signIn("merchant", "merchant123");
		// A merchant's home opens the profile with switcher button 3; consumers use button 1.
		View v = open(home, 3);
		// Every form field gets the same ten-digit value, which is enough to pass each check,
		// including the contact number check.
		for (int f : FORM) {
			((EditText) v.findViewById(f)).setText("5551234567");
		}
		v.findViewById(R.id.btSaveProfile).performClick();
		TestSupport.idleUntil(() -> "Your profile successfully updated!".equals(ShadowToast.getTextOfLatestToast()));
		// A merchant has no deal range, and saving must not write one to the local store.
		assertNull(new DatabaseHandler(home).getUserFromObjecTId(TestSupport.userId("merchant")).getDealRange());
	}

	@Test
	public void galleryPickThatCannotBeOpenedIsToldAndStreamsAreClosed() throws Exception {
		View v = open(TestSupport.signIn("consumer", "consumer123"));
		Fragment profile = ((Activity) v.getContext()).getFragmentManager().findFragmentById(R.id.home_content);
		// Opens the image chooser so the test can check that a returned result dismisses it.
		v.findViewById(R.id.ivProfilePic).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		// A result for request code 201 that points at a missing file must show an error toast and
		// close the chooser.
		profile.onActivityResult(201, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such.png"))));
		assertEquals("Could not open the picked image.", ShadowToast.getTextOfLatestToast());
		assertFalse(chooser.isShowing());

		// A one-element array lets the anonymous stream subclass record that close was called.
		final boolean[] closed = { false };
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(TestSupport.IMAGE) {
					@Override
					public void close() {
						closed[0] = true;
					}
				});
		// The stream that the content resolver returns for the picked URI must be closed once it
		// has been read.
		profile.onActivityResult(201, Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(closed[0]);
	}

	@Test
	public void formIsCheckedInOrder() throws Exception {
		HomeActivity home = TestSupport.signIn("consumer", "consumer123");
		View v = open(home);
		for (int f : FORM) {
			((EditText) v.findViewById(f)).setText("");
		}
		((Spinner) v.findViewById(R.id.spSelectRange)).setSelection(0);
		v.findViewById(R.id.btSaveProfile).performClick();
		assertEquals("Please select range of deal to show!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((Spinner) v.findViewById(R.id.spSelectRange)).setSelection(1);
		// Fields are filled one at a time, and each click reports the first still-empty field in
		// FORM order. On the first pass, six digits get past the empty check but fail the contact
		// number check, and a ten-digit number is then entered.
		String[] errors = { "Contact Number", "Address", "Area", "City", "State", "Country", "Pincode" };
		for (int i = 0; i < FORM.length; i++) {
			EditText field = (EditText) v.findViewById(FORM[i]);
			v.findViewById(R.id.btSaveProfile).performClick();
			assertEquals("Please enter " + errors[i] + " first!", String.valueOf(field.getError()));
			field.setText(i == 0 ? "555123" : "x");
			if (i == 0) {
				v.findViewById(R.id.btSaveProfile).performClick();
				assertEquals("Please enter Correct Contact Number first!", String.valueOf(field.getError()));
				field.setText("5551234567");
			}
		}
		// No save went through: allinfo is still false and the server still holds Milwaukee.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("allinfo", false));
		assertEquals("Milwaukee", TestSupport.rest("GET", "users/" + id, null).getString("City"));
	}

	private static View open(HomeActivity home) throws Exception {
		return open(home, 1);
	}

	/** Opens the profile with the home's button at that index. */
	private static View open(HomeActivity home, int button) throws Exception {
		// The previous fragment is kept so the wait can tell when a new Profile fragment has
		// replaced it, even if a profile was already showing.
		Fragment old = home.getFragmentManager().findFragmentById(R.id.home_content);
		((ViewGroup) home.findViewById(R.id.home_switcher)).getChildAt(button).performClick();
		TestSupport.idleUntil(() -> {
			Fragment f = home.getFragmentManager().findFragmentById(R.id.home_content);
			return f != old && f instanceof Profile && f.getView() != null;
		});
		return home.getFragmentManager().findFragmentById(R.id.home_content).getView();
	}

	private static String text(View v, int id) {
		return ((EditText) v.findViewById(id)).getText().toString();
	}
}
