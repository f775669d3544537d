/*
 * Drives the Create Deal screen of HomeActivity under Robolectric. setUp seeds two stores, signs
 * in as the merchant who owns only "Corner Shop", switches screens through the home_switcher
 * buttons, and waits for the spinners to load. One test walks the whole path: fill the form, pick
 * a gallery image, pick a date, create, then check the server record, the SQLite row and the Deals
 * list. The others cover an unreadable image, a save that finishes after the screen is left, and
 * the order of the form checks. The fill, select, spinner and open helpers are shared by all of
 * them.
 */
package com.fennevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennevia.bean.DealBean;
import com.ixmebex.dealndiscount.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CreateDealTest {

	/**
	 * The first test changes the default zone, and tearDown puts this saved value back so later
	 * tests don't inherit it.
	 */
	final TimeZone zone = TimeZone.getDefault();
	HomeActivity home;
	String me, store;

	@Before
	public void setUp() throws Exception {
		TestSupport.clearServer();
		TestSupport.setLocation(43.05, -87.91);
		me = TestSupport.userId("merchant");
		store = TestSupport.addStore("Corner Shop", 43.04, -87.91, me);
		TestSupport.addStore("Other Shop", 43.04, -87.91, "someone-else");
		TestSupport.firstRun();
		home = TestSupport.signIn("merchant", "merchant123");
		open("Create Deal");
		// The spinners are filled asynchronously; without this wait, fill() could find no items
		// and silently select nothing.
		TestSupport.idleUntil(() -> spinner(R.id.spTheamColor).getAdapter() != null);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		TestSupport.resetParse();
	}

	@Test
	public void dealWithGalleryImageGoesToServerSqliteAndList() throws Exception {
		// the phone's clock reads 15:10, an afternoon hour
		long day = 86400000L;
		// Sets a zone offset that makes local time 15:10. For example, if UTC time of day is 10:00
		// (36,000,000 ms), then (54,600,000 - 36,000,000 + 86,400,000) % 86,400,000 = 18,600,000,
		// which is +5:10. Adding a whole day keeps the result non-negative, because Java's % can
		// return a negative number, and the result always fits in an int.
		long offset = (15 * 3600000L + 600000L - System.currentTimeMillis() % day + day) % day;
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "15:10 here"));
		// Position 0 counts as no choice (formChecksComeInOrder expects "Please Select Store!" for
		// it), so 2 entries leave room for one store only: the one owned by "someone-else" must
		// not be listed.
		assertEquals(2, spinner(R.id.spStoreList).getCount());
		assertEquals(5, spinner(R.id.spCategory).getCount());
		assertEquals(5, spinner(R.id.spTheamColor).getCount());
		fill();

		home.findViewById(R.id.ivDealImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_gallery).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// A one-element array lets the anonymous stream record its close() call; the assertion
		// below requires the activity to close the image stream it opens.
		final boolean[] closed = { false };
		shadowOf(home.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()) {
			@Override
			public void close() {
				closed[0] = true;
			}
		});
		// Delivers the pick result as if the user had chosen the registered photo, which the
		// content resolver then serves from the PNG bytes above.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertTrue(closed[0]);

		home.findViewById(R.id.editText).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so 2 is March; the field then shows day/month/year without
		// zero padding, as in "20/3/2027".
		picker.updateDate(2027, 2, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's date callback is posted to the main looper, so it must run before the field
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20/3/2027", ((EditText) home.findViewById(R.id.editText)).getText().toString());

		home.findViewById(R.id.btCreateDeal).performClick();
		// Creating the deal is asynchronous; the success toast is the signal that both the server
		// and SQLite saves are done.
		TestSupport.idleUntil(() -> "Deal Create Successfully!".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray deals = TestSupport.objects("Deal");
		assertEquals(1, deals.length());
		JSONObject d = deals.getJSONObject(0);
		assertEquals("Shoes sale", d.getString("DealTitle"));
		assertEquals("Fashion", d.getString("Category"));
		assertEquals("Blue", d.getString("DealTemplate"));
		assertEquals(store, d.getString("DealStore"));
		assertEquals("Corner Shop", d.getString("DealStoreName"));
		assertEquals("20/3/2027", d.getString("DateOfDeal"));
		assertEquals(me, d.getString("UserID"));
		// Downloads the image the server stored, so the check below proves SQLite keeps the same
		// bytes.
		byte[] file = new URL(d.getJSONObject("DealImage").getString("url")).openStream().readAllBytes();
		DealBean local = new DatabaseHandler(home).getDeal(d.getString("objectId"));
		assertEquals("Shoes sale", local.getDealTitle());
		assertEquals(store, local.getDealStore());
		assertTrue(file.length > 0);
		assertArrayEquals(file, local.getDealImage());

		open("Deals");
		final ListView list = (ListView) home.findViewById(R.id.albumGrid);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Shoes sale", ((TextView) row.findViewById(R.id.tvDealTitle)).getText().toString());
		String posted = ((TextView) row.findViewById(R.id.createdTime)).getText().toString();
		// The relative time allows a few minutes of delay between creating the deal and rendering
		// the row.
		assertTrue(posted, posted.matches("Posted on : (just now|a minute ago|\\d minutes ago)"));
	}

	@Test
	public void unreadableGalleryItemIsReported() throws Exception {
		home.findViewById(R.id.ivDealImage).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		chooser.findViewById(R.id.txt_gallery).performClick();
		Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
		// A file URI to a missing path cannot be opened, which should give the error toast instead
		// of a crash.
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such/photo.png"))));
		assertEquals("Image could not be opened!", ShadowToast.getTextOfLatestToast());
		// The image chooser must be dismissed even when the chosen image fails to load.
		assertFalse(chooser.isShowing());
	}

	@Test
	public void dealSavedAfterLeavingTheScreen() throws Exception {
		fill();
		home.findViewById(R.id.btCreateDeal).performClick();
		// Switching screens at once tests that the pending save still finishes after the form is
		// gone.
		open("Deals");
		TestSupport.idleUntil(() -> "Deal Create Successfully!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Shoes sale", TestSupport.objects("Deal").getJSONObject(0).getString("DealTitle"));
	}

	@Test
	public void formChecksComeInOrder() throws Exception {
		fill();
		// Index i of messages is the alert expected after mistake i is made; mistakes 3 to 5 use
		// spinners[i - 3].
		String[] messages = { "Add Title!", "Select Date!", "Add Description!", "Please Select Template Color!",
				"Please Select Store!", "Please Select Category!" };
		int[] spinners = { R.id.spTheamColor, R.id.spStoreList, R.id.spCategory };
		for (int mistake = 0; mistake < messages.length; mistake++) {
			if (mistake == 0 || mistake == 2) {
				((EditText) home.findViewById(mistake == 0 ? R.id.etTitle : R.id.etDescription)).setText("");
			} else if (mistake == 1) {
				// Cancelling the date picker is the mistake tested at index 1; the expected
				// message is "Select Date!".
				home.findViewById(R.id.editText).performClick();
				((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
						.performClick();
				shadowOf(Looper.getMainLooper()).idle();
			} else {
				// Position 0 of each spinner is the no-choice entry.
				spinner(spinners[mistake - 3]).setSelection(0);
			}
			home.findViewById(R.id.btCreateDeal).performClick();
			// Validation errors appear as an alert dialog, not as a toast or a field error.
			assertEquals(messages[mistake], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		// None of the rejected attempts may reach the server.
		assertEquals(0, TestSupport.objects("Deal").length());
	}

	/**
	 * Gives a valid form; the date is typed straight into the field, bypassing the picker.
	 */
	private void fill() {
		select(R.id.spCategory, "Fashion");
		select(R.id.spStoreList, "Corner Shop");
		select(R.id.spTheamColor, "Blue");
		((EditText) home.findViewById(R.id.etTitle)).setText("Shoes sale");
		((EditText) home.findViewById(R.id.etDescription)).setText("Half price on shoes");
		((EditText) home.findViewById(R.id.editText)).setText("5/1/2027");
	}

	/**
	 * Selects the matching item; if no item matches, the current selection is left as it is.
	 */
	private void select(int id, String item) {
		Spinner s = spinner(id);
		for (int i = 0; i < s.getCount(); i++) {
			if (item.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
			}
		}
	}

	private Spinner spinner(int id) {
		return (Spinner) home.findViewById(id);
	}

	/**
	 * Clicks the switcher button whose label equals screen; an unknown label clicks nothing. The
	 * looper is drained so the new screen is in place before the caller touches its views.
	 */
	private void open(String screen) {
		ViewGroup buttons = (ViewGroup) home.findViewById(R.id.home_switcher);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if (screen.equals(((Button) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
