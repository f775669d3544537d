/*
 * Signs a consumer in over seeded stores and deals and checks the deals screen that HomeActivity
 * shows first: its tabs, deals and map markers within the user's range, category changes by
 * arrows, tabs, search and the category dialog, rows with images, and a start without map or
 * categories. loaded waits for a new fragment whose list and tab strip are both filled; click
 * waits until the list's adapter is replaced.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevia.bean.DealBean;
import com.google.android.gms.maps.MapView;
import com.ixmebex.dealndiscount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ConsumerHomeTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.clearServer();
		// All three stores lie on the user's longitude, and the user is at 43.05, so they are
		// 0.01, 0.072 and 0.108 degrees of latitude away, about 1.1, 8 and 12 km.
		String near = TestSupport.addStore("Corner Shop", 43.04, -87.91, "m1");
		String mid = TestSupport.addStore("Mid Mall", 43.122, -87.91, "m1");
		String far = TestSupport.addStore("Far Mall", 43.158, -87.91, "m1");
		TestSupport.addDeal(near, "Corner Shop", "Pizza half price", "Food", "01/01/2026");
		TestSupport.addDeal(near, "Corner Shop", "Shoes sale", "Fashion", "01/01/2026");
		// Category in lower case: the tabs and search still count it as Food, but the category
		// dialog does not.
		TestSupport.addDeal(near, "Corner Shop", "Late snack", "food", "01/01/2026");
		TestSupport.addDeal(mid, "Mid Mall", "Mid burgers", "Food", "01/01/2026");
		TestSupport.addDeal(far, "Far Mall", "Far tacos", "Food", "01/01/2026");
		TestSupport.setLocation(43.05, -87.91);
		TestSupport.firstRun();
	}

	@After
	public void tearDown() {
		TestSupport.resetParse();
	}

	@Test
	public void opensWithTabsAndShowsDealsWithinUsersRange() throws Exception {
		HomeActivity home = TestSupport.signIn("consumer", "consumer123");
		View v = loaded(home, null);
		// The tab strip is the first child of the tabs view, with one TextView per tab.
		ViewGroup strip = (ViewGroup) ((ViewGroup) v.findViewById(R.id.tabs)).getChildAt(0);
		String[] tabs = new String[strip.getChildCount()];
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = ((TextView) strip.getChildAt(i)).getText().toString();
		}
		assertEquals(Arrays.asList("All", "Food", "Fashion", "Electronics", "Travel"), Arrays.asList(tabs));
		Set<String> near = set("Pizza half price", "Shoes sale", "Late snack");
		// With the range as first stored, only Corner Shop's three deals show.
		assertEquals(near, titles(v));

		v = withRange(home, "5 KM");
		assertEquals(near, titles(v));
		// One marker for three deals of one store; at 10 miles, three markers for five deals of
		// three stores.
		assertEquals(1, ((MapView) v.findViewById(R.id.mapview)).getMap().getMarkers().size());

		v = withRange(home, "10 Miles");
		// 10 miles is about 16 km, which reaches all three stores.
		assertEquals(set("Pizza half price", "Shoes sale", "Late snack", "Mid burgers", "Far tacos"), titles(v));
		assertEquals(3, ((MapView) v.findViewById(R.id.mapview)).getMap().getMarkers().size());
	}

	@Test
	public void arrowsAndTabsChangeCategoryAndList() throws Exception {
		HomeActivity home = TestSupport.signIn("consumer", "consumer123");
		View v = loaded(home, null);
		ViewGroup strip = (ViewGroup) ((ViewGroup) v.findViewById(R.id.tabs)).getChildAt(0);
		ListView list = (ListView) v.findViewById(R.id.albumGrid);

		// The right arrow from All goes to Food, which shows both food and Food deals; tab 2 is
		// Fashion; two left arrows go back through Food to All.
		click(list, v.findViewById(R.id.img_rightarrow));
		assertEquals(set("Pizza half price", "Late snack"), titles(v));
		click(list, strip.getChildAt(2));
		assertEquals(set("Shoes sale"), titles(v));
		click(list, v.findViewById(R.id.img_leftarrow));
		assertEquals(set("Pizza half price", "Late snack"), titles(v));
		click(list, v.findViewById(R.id.img_leftarrow));
		assertEquals(set("Pizza half price", "Shoes sale", "Late snack"), titles(v));
	}

	@Test
	public void searchIgnoresCaseButCategoryDialogDoesNot() throws Exception {
		HomeActivity home = TestSupport.signIn("consumer", "consumer123");
		View v = loaded(home, null);
		ListView list = (ListView) v.findViewById(R.id.albumGrid);
		ListAdapter all = list.getAdapter();
		SearchView search = TestSupport.find(home.getWindow().getDecorView(), SearchView.class);
		search.setQuery("FOOD", false);
		// Without submitting, the query leaves the same adapter in place.
		assertEquals(all, list.getAdapter());
		search.setQuery("FOOD", true);
		assertEquals(set("Pizza half price", "Late snack"), titles(v));

		// The refresh menu item opens the category dialog; picking its first entry, Food, matches
		// the case exactly and closes the dialog.
		shadowOf(home).clickMenuItem(R.id.refresh);
		ListView cats = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listCat);
		assertEquals("Food", cats.getAdapter().getItem(0));
		shadowOf(cats).performItemClick(0);
		assertEquals(set("Pizza half price"), titles(v));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the test image bytes then do not decode
	public void rowOfDealWithUnreadableImageShowsNoImage() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4 by 4 PNG, which decodes under native graphics.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		setImage("Pizza half price", png.toByteArray());
		View v = loaded(TestSupport.signIn("consumer", "consumer123"), null);
		ListView list = (ListView) v.findViewById(R.id.albumGrid);
		int pizza = 0, shoes = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String title = ((DealBean) list.getAdapter().getItem(i)).getDealTitle();
			pizza = title.equals("Pizza half price") ? i : pizza;
			shoes = title.equals("Shoes sale") ? i : shoes;
		}
		View row = list.getAdapter().getView(pizza, null, list);
		assertNotNull(((ImageView) row.findViewById(R.id.img_dealimage)).getDrawable());
		// The Shoes row reuses the Pizza row's view, so the adapter must clear the old image when
		// the deal's bytes do not decode.
		row = list.getAdapter().getView(shoes, row, list);
		assertNull(((ImageView) row.findViewById(R.id.img_dealimage)).getDrawable());
	}

	@Test
	@Config(shadows = TestSupport.NoMap.class, instrumentedPackages = "com.google.android.gms.maps")
	public void opensWithoutMapOrCategories() throws Exception {
		// With all local categories removed, only one tab is expected, and the right arrow leaves
		// every deal in the list.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("Category", null, null);
		View v = loaded(TestSupport.signIn("consumer", "consumer123"), null, 1);
		v.findViewById(R.id.img_rightarrow).performClick();
		TestSupport.idleUntil(() -> true);
		assertEquals(set("Pizza half price", "Shoes sale", "Late snack"), titles(v));
	}

	/**
	 * Writes the bytes straight into the local Deal table, on each row with that title.
	 */
	private static void setImage(String title, byte[] image) {
		ContentValues values = new ContentValues();
		values.put("dealImage", image);
		new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase().update("Deal", values,
				"dealTitle = ?", new String[] { title });
	}

	private static View withRange(HomeActivity home, String range) throws Exception {
		// Changes the stored range for the signed-in user, found by the object id that Login
		// saved, then presses the first switcher button so a new deals fragment reads it.
		new DatabaseHandler(home).updateDataRange(
				PreferenceManager.getDefaultSharedPreferences(home).getString("ObjecTID", ""), range);
		Fragment old = home.getFragmentManager().findFragmentById(R.id.home_content);
		((ViewGroup) home.findViewById(R.id.home_switcher)).getChildAt(0).performClick();
		return loaded(home, old);
	}

	private static View loaded(HomeActivity home, Fragment old) throws Exception {
		return loaded(home, old, 5);
	}

	/** The deals screen once its deals and its tabs (that many) are loaded. */
	private static View loaded(HomeActivity home, Fragment old, int tabs) throws Exception {
		TestSupport.idleUntil(() -> {
			Fragment f = home.getFragmentManager().findFragmentById(R.id.home_content);
			// The old fragment, or none while both are null, counts as not loaded yet.
			View v = f == old ? null : f.getView();
			// Requires both the list's adapter and the full tab count, so a screen with only one
			// of them loaded does not pass.
			return v != null && ((ListView) v.findViewById(R.id.albumGrid)).getAdapter() != null
					&& ((ViewGroup) ((ViewGroup) v.findViewById(R.id.tabs)).getChildAt(0)).getChildCount() == tabs;
		});
		return home.getFragmentManager().findFragmentById(R.id.home_content).getView();
	}

	private static void click(ListView list, View view) throws Exception {
		// Waits for a different adapter object, so the click must replace the adapter for this to
		// succeed.
		ListAdapter before = list.getAdapter();
		view.performClick();
		TestSupport.idleUntil(() -> list.getAdapter() != before);
	}


	private static Set<String> titles(View v) {
		ListView list = (ListView) v.findViewById(R.id.albumGrid);
		// A sorted set compares without regard to order and folds duplicate titles into one.
		Set<String> titles = new TreeSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh row for each deal and reads its title view, so the check covers what
			// the adapter shows and not just its items.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.tvDealTitle)).getText().toString());
		}
		return titles;
	}

	private static Set<String> set(String... titles) {
		return new TreeSet<String>(Arrays.asList(titles));
	}
}
