/*
 * Drives the merchant's edit-deal screen against the Parse server. setUp seeds two stores and one
 * deal, runs a guest first run that copies the server into SQLite, signs in as the merchant and
 * opens the first home row. It then opens that row's details and the UpdateDeal screen. Each test
 * changes fields, presses save and compares the deal as read back over REST with the row from
 * DatabaseHandler. The steps in setUp must keep their order, since each screen is built from the
 * intent the one before it started.
 */
package com.fennevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UpdateDealTest {

	/**
	 * Kept open for the whole test, so the first test can switch its list to Deals and read it
	 * again.
	 */
	HomeActivity home;
	UpdateDeal edit;
	/**
	 * store and deal hold server objectIds, and image holds the file name the server gave the
	 * uploaded picture.
	 */
	String store, deal, image;

	@Before
	public void setUp() throws Exception {
		TestSupport.clearServer();
		// The fix is set before any screen is built, so it is already in place when the first run
		// and sign-in start.
		TestSupport.setLocation(43.05, -87.91);
		String me = TestSupport.userId("merchant");
		// A second store of the same merchant gives the store spinner more than one entry, so its
		// selected item has to match the deal.
		TestSupport.addStore("Second Shop", 43.06, -87.91, me);
		store = TestSupport.addStore("Corner Shop", 43.04, -87.91, me);
		deal = TestSupport.addDeal(store, "Corner Shop", "Pizza half price", "Food", "01/01/2026");
		// Read right after creating the deal, so the first test can check that saving keeps the
		// same file.
		image = server().getJSONObject("DealImage").getString("name");
		// This waits until SQLite holds the four theme colours and the seeded users, so later
		// screens read a filled local database.
		TestSupport.firstRun();
		home = TestSupport.signIn("merchant", "merchant123");
		ListView list = list();
		// Only one deal is seeded, so row 0 is the pizza deal, and clicking it starts
		// Deal_Details.
		list.getAdapter().getView(0, null, list).performClick();
		Deal_Details details = Robolectric
				.buildActivity(Deal_Details.class, shadowOf(home).getNextStartedActivity()).setup().get();
		details.findViewById(R.id.btn_EditDeal).performClick();
		edit = Robolectric.buildActivity(UpdateDeal.class, shadowOf(details).getNextStartedActivity()).setup().get();
		// The colour spinner gets its adapter only after background work, and the tests below read
		// it.
		TestSupport.idleUntil(() -> ((Spinner) edit.findViewById(R.id.spTheamColor)).getAdapter() != null);
	}

	@After
	public void tearDown() {
		TestSupport.resetParse();
	}

	@Test
	public void changedTitleIsSavedKeepingStoreCategoryColourAndImage() throws Exception {
		assertEquals("Corner Shop", ((Spinner) edit.findViewById(R.id.spStoreList)).getSelectedItem());
		assertEquals("Food", ((Spinner) edit.findViewById(R.id.spCategory)).getSelectedItem());
		assertEquals("Red", ((Spinner) edit.findViewById(R.id.spTheamColor)).getSelectedItem());
		EditText title = (EditText) edit.findViewById(R.id.etTitle);
		assertEquals("Pizza half price", title.getText().toString());
		title.setText("Pizza two for one");
		edit.findViewById(R.id.btCreateDeal).performClick();
		// Saving runs in the background, and the success toast is the signal to read the results.
		TestSupport.idleUntil(() -> "Deal Update Successfully!".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject d = server();
		assertEquals("Pizza two for one", d.getString("DealTitle"));
		assertEquals("Food", d.getString("Category"));
		assertEquals("Red", d.getString("DealTemplate"));
		assertEquals(store, d.getString("DealStore"));
		assertEquals(image, d.getJSONObject("DealImage").getString("name"));
		DealBean local = new DatabaseHandler(edit).getDeal(deal);
		assertEquals("Pizza two for one", local.getDealTitle());
		assertEquals("Food", local.getCategory());
		assertEquals(store, local.getDealStore());
		// The local row keeps the five bytes that addDeal uploaded.
		assertArrayEquals(TestSupport.IMAGE, local.getDealImage());

		ViewGroup buttons = (ViewGroup) home.findViewById(R.id.home_switcher);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if ("Deals".equals(((Button) buttons.getChildAt(i)).getText().toString())) {
				buttons.getChildAt(i).performClick();
			}
		}
		// One idle lets the click on Deals reload the list before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = list();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Pizza two for one", ((TextView) row.findViewById(R.id.tvDealTitle)).getText().toString());
		// Only the prefix is checked, because the time that follows it changes.
		assertTrue(((TextView) row.findViewById(R.id.createdTime)).getText().toString().startsWith("Posted on : "));
	}

	@Test
	public void pickedDayIsStored() throws Exception {
		edit.findViewById(R.id.editText).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from zero, so (2027, 2, 20) is 20 March 2027, shown unpadded as
		// "20/3/2027".
		picker.updateDate(2027, 2, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20/3/2027", ((EditText) edit.findViewById(R.id.editText)).getText().toString());
		edit.findViewById(R.id.btCreateDeal).performClick();
		TestSupport.idleUntil(() -> "Deal Update Successfully!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("20/3/2027", server().getString("DateOfDeal"));
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The stored instant must equal local midnight of the picked day, parsed from the server's
		// UTC text.
		assertEquals(new GregorianCalendar(2027, 2, 20).getTime(),
				iso.parse(server().getJSONObject("DateOfDeal1").getString("iso")));
	}

	@Test
	public void missingLocalRowIsReported() throws Exception {
		new DatabaseHandler(edit).getWritableDatabase().delete(DatabaseHandler.Deal_Table, null, null);
		edit.findViewById(R.id.btCreateDeal).performClick();
		// Nothing is idled, so the toast and the hidden progress dialog must come from the click
		// itself.
		assertEquals("Error in deal Updation.", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.mProgress.isShowing());
	}

	@Test
	public void emptyTitleIsRefused() throws Exception {
		((EditText) edit.findViewById(R.id.etTitle)).setText("");
		edit.findViewById(R.id.btCreateDeal).performClick();
		// The refusal is an alert, and neither the server nor SQLite changes.
		assertEquals("Add Title!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Pizza half price", server().getString("DealTitle"));
		assertEquals("Pizza half price", new DatabaseHandler(edit).getDeal(deal).getDealTitle());
	}

	private ListView list() throws Exception {
		final ListView list = (ListView) home.findViewById(R.id.albumGrid);
		// The list gets its adapter only after loading, so every read waits for it.
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	private JSONObject server() throws Exception {
		return TestSupport.rest("GET", "classes/Deal/" + deal, null);
	}
}
