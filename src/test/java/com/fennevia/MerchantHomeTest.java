/*
 * Tests the merchant's home list: it shows only deals from the merchant's own stores near the set
 * location, with relative posted times, and can be filtered by search and by a category dialog.
 * setUp fixes the local clock at 12:10 by choosing a time zone, then seeds near, far and
 * foreign-owned stores. tearDown restores the saved zone. Further tests cover GPS being turned on
 * from settings and a store whose location cannot be read.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevia.bean.StoreBean;
import com.ixmebex.dealndiscount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MerchantHomeTest {

	/**
	 * Captured when the test instance is created, before setUp changes the default zone, so
	 * tearDown can put the original zone back.
	 */
	final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// the phone's clock reads 12:10: "hh" and "HH" differ in the hour 12
		long day = 86400000L;
		// Computes the offset that turns the current UTC time of day into 12:10. For example, at
		// 03:00 UTC, now % day is 10800000, so (43800000 - 10800000 + 86400000) % 86400000 =
		// 33000000 ms, or +9:10. Adding one day before the final modulo keeps the result from
		// going negative.
		long offset = (12 * 3600000L + 600000L - System.currentTimeMillis() % day + day) % day;
		// The offset is always below one day in milliseconds, so the int cast cannot overflow.
		TimeZone.setDefault(new SimpleTimeZone((int) offset, "12:10 here"));
		TestSupport.clearServer();
		String me = TestSupport.userId("merchant");
		String near = TestSupport.addStore("Corner Shop", 43.04, -87.91, me);
		String far = TestSupport.addStore("Far Mall", 43.20, -87.91, me);
		// Other Shop is near but owned by another user, so its deal must stay out of the
		// merchant's list.
		String other = TestSupport.addStore("Other Shop", 43.05, -87.91, "someone-else");
		TestSupport.addDeal(near, "Corner Shop", "Pizza half price", "Food", "01/01/2026");
		TestSupport.addDeal(near, "Corner Shop", "Shoes sale", "Fashion", "01/01/2026");
		TestSupport.addDeal(far, "Far Mall", "Far burgers", "Food", "01/01/2026");
		TestSupport.addDeal(other, "Other Shop", "Other pizza", "Food", "01/01/2026");
		TestSupport.setLocation(43.05, -87.91);
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		TestSupport.resetParse();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the test image bytes then do not decode
	public void listsOwnNearDealsSearchAndCategory() throws Exception {
		TestSupport.firstRun();
		HomeActivity home = TestSupport.signIn("merchant", "merchant123");
		final ListView list = (ListView) home.findViewById(R.id.albumGrid);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		// Only the merchant's own near deals are expected; Far Mall is too far away and Other Shop
		// has a different owner.
		assertEquals(new TreeSet<String>(Arrays.asList("Pizza half price", "Shoes sale")), titles(list));
		for (int i = 0; i < 2; i++) {
			String posted = text(list.getAdapter().getView(i, null, list), R.id.createdTime);
			// The deals were created moments earlier, so the posted time must read "just now", "a
			// minute ago" or a single-digit number of minutes.
			assertTrue(posted, posted.matches("Posted on : (just now|a minute ago|\\d minutes ago)"));
		}
		// Row 0's view gets a bitmap and is then reused as the convertView for row 1. The image
		// must come back empty, so a recycled row cannot keep the previous deal's picture.
		View row = list.getAdapter().getView(0, null, list);
		ImageView image = (ImageView) row.findViewById(R.id.img_dealimage);
		image.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		list.getAdapter().getView(1, row, list);
		assertNull(image.getDrawable());

		// The search view is found by walking the decor view, and here it is the support-library
		// SearchView.
		SearchView search = TestSupport.find(home.getWindow().getDecorView(), SearchView.class);
		search.setQuery("PIZZA", true);
		assertEquals(new TreeSet<String>(Arrays.asList("Pizza half price")), titles(list));

		// The refresh menu item opens a category dialog. The Fashion row is looked up by its
		// label, not by a fixed position.
		shadowOf(home).clickMenuItem(R.id.refresh);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView cats = (ListView) d.findViewById(R.id.listCat);
		int fashion = -1;
		for (int i = 0; i < cats.getAdapter().getCount(); i++) {
			if ("Fashion".equals(cats.getAdapter().getItem(i))) {
				fashion = i;
			}
		}
		// Picking Fashion shows Shoes sale even though the PIZZA query is still set, so choosing a
		// category replaces the search filter.
		cats.performItemClick(null, fashion, fashion);
		assertEquals(new TreeSet<String>(Arrays.asList("Shoes sale")), titles(list));
	}

	@Test
	public void dealsLoadedAfterGpsTurnedOnInSettings() throws Exception {
		TestSupport.firstRun();
		TestSupport.locationOff();
		HomeActivity home = TestSupport.signIn("merchant", "merchant123");
		// the deal list's progress dialog comes after the GPS one
		TestSupport.gpsDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the settings activity start is recorded before it is read
		// below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
		// A location is set before the settings result returns, as if the user had turned GPS on.
		// The list must still load even though the result code is RESULT_CANCELED.
		TestSupport.setLocation(43.05, -87.91);
		shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
		final ListView list = (ListView) home.findViewById(R.id.albumGrid);
		TestSupport.idleUntil(() -> list.getAdapter() != null);
		assertEquals(new TreeSet<String>(Arrays.asList("Pizza half price", "Shoes sale")), titles(list));
	}

	@Test
	public void storeWithUnreadableLocationShowsEmptyList() throws Exception {
		TestSupport.firstRun();
		// Writes a store with an empty location, owned by the merchant, straight into the local
		// database. The home screen must then show its empty-list image instead of failing.
		StoreBean bad = new StoreBean();
		bad.setObjectId("bad");
		bad.setLocation("");
		bad.setUserId(TestSupport.userId("merchant"));
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addStore(bad);
		final HomeActivity home = TestSupport.signIn("merchant", "merchant123");
		TestSupport.idleUntil(() -> home.findViewById(R.id.fragmenthome_imageview).getVisibility() == View.VISIBLE);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static TreeSet<String> titles(ListView list) {
		TreeSet<String> t = new TreeSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			t.add(text(list.getAdapter().getView(i, null, list), R.id.tvDealTitle));
		}
		return t;
	}

}
