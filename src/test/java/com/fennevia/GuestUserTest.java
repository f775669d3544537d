/*
 * Tests the guest screen's first start, which copies stores, deals, categories and users from the
 * server into the local DatabaseHandler store and lists deals from stores near the set location.
 * setUp seeds a near store, a far store, a store with no location, a deal with no image, and a
 * phone number on the consumer user. tearDown removes that phone with a Parse Delete op. Other
 * tests cover a first copy that fails and is retried, and a screen whose map is unavailable.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.maps.MapView;
import com.ixmebex.dealndiscount.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GuestUserTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.clearServer();
		String near = TestSupport.addStore("Corner Shop", 43.04, -87.91, "m1");
		String far = TestSupport.addStore("Far Mall", 43.20, -87.91, "m1");
		TestSupport.addDeal(near, "Corner Shop", "Pizza half price", "Food", "01/01/2026");
		TestSupport.addDeal(near, "Corner Shop", "Shoes sale", "Fashion", "01/01/2026");
		TestSupport.addDeal(far, "Far Mall", "Far burgers", "Food", "01/01/2026");
		// A store without a location and a deal without an image: the rest is still copied.
		TestSupport.rest("POST", "classes/Store", new JSONObject().put("StoreName", "Nowhere").put("UserID", "m1"));
		TestSupport.rest("POST", "classes/Deal", new JSONObject().put("DealTitle", "No picture").put("DealStore", near)
				.put("Category", "Food").put("DateOfDeal", "01/01/2026"));
		// The consumer's id is kept in a field so tearDown can remove the phone number set here.
		consumer = TestSupport.userId("consumer");
		TestSupport.rest("PUT", "users/" + consumer, new JSONObject().put("Phone", "5551234567"));
		// 43.05 lies 0.01 degrees of latitude from Corner Shop (about 1 km) and 0.15 degrees from
		// Far Mall (about 17 km).
		TestSupport.setLocation(43.05, -87.91);
	}

	String consumer;

	@After
	public void tearDown() throws Exception {
		// Deletes the phone with Parse's Delete op, so the shared consumer record on the server is
		// as it was before setUp.
		TestSupport.rest("PUT", "users/" + consumer, new JSONObject().put("Phone", new JSONObject().put("__op", "Delete")));
		TestSupport.resetParse();
	}

	@Test
	public void firstRunCopiesServerAndShowsNearDealsByCategory() throws Exception {
		final GuestUser guest = Robolectric.buildActivity(GuestUser.class).setup().get();
		final ListView list = (ListView) guest.findViewById(R.id.albumGrid);
		// Waits for three conditions together: two listed deals, four local categories, and the
		// seeded users copied into the local store.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& new DatabaseHandler(guest).getAllCategory().size() == 4
				&& TestSupport.seededUsersCopied(guest));
		assertEquals(new TreeSet<String>(Arrays.asList("Pizza half price", "Shoes sale")), new TreeSet<String>(titles(list)));
		// Exactly one marker is expected on the map.
		assertEquals(1, ((MapView) guest.findViewById(R.id.mapview)).getMap().getMarkers().size());

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) guest.findViewById(R.id.tabs);
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		// The strip's first child is taken to be the All tab; clicking tab 1 (Food) should narrow
		// the list to the single pizza deal.
		TestSupport.idleUntil(() -> strip.getChildCount() == 5);
		assertEquals("Food", ((TextView) strip.getChildAt(1)).getText().toString());
		strip.getChildAt(1).performClick();
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Pizza half price", titles(list).get(0));
		// Other users' personal data stays on the server.
		assertNull(new DatabaseHandler(guest).getUserFromObjecTId(consumer).getPhone());
	}

	@Test
	public void failedFirstCopyIsTriedAgainOnNextStart() throws Exception {
		// Replaces Store's "find" permission with an empty object, so nobody can list stores. A
		// copy of the original permissions is kept, and the finally block puts it back even if the
		// test fails.
		JSONObject open = TestSupport.rest("GET", "schemas/Store", null).getJSONObject("classLevelPermissions");
		TestSupport.rest("PUT", "schemas/Store", new JSONObject().put("classLevelPermissions",
				new JSONObject(open.toString()).put("find", new JSONObject())));
		try {
			Robolectric.buildActivity(GuestUser.class).setup();
			// Polls until no shown dialog is still open, which the test uses as the sign that the
			// failed copy has finished.
			TestSupport.idleUntil(() -> {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d.isShowing()) {
						return false;
					}
				}
				return true;
			});
			// After a failed copy the local database holds no categories, so the next start has to
			// copy everything again.
			assertEquals(0, new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllCategory().size());
		} finally {
			TestSupport.rest("PUT", "schemas/Store", new JSONObject().put("classLevelPermissions", open));
		}
		// The next start, with find allowed again, goes through TestSupport.firstRun.
		TestSupport.firstRun();
	}

	@Test
	@Config(shadows = TestSupport.NoMap.class, instrumentedPackages = "com.google.android.gms.maps")
	public void withoutMapDealsAndTabsStillShow() throws Exception {
		final GuestUser guest = Robolectric.buildActivity(GuestUser.class).setup().get();
		final ListView list = (ListView) guest.findViewById(R.id.albumGrid);
		ViewGroup strip = (ViewGroup) ((PagerSlidingTabStrip) guest.findViewById(R.id.tabs)).getChildAt(0);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& strip.getChildCount() == 5);
	}

	/**
	 * Renders each adapter row into a fresh view (a null convertView) and reads its deal title, in
	 * adapter order; GuestBrowsingTest uses this as well.
	 */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.tvDealTitle)).getText().toString());
		}
		return titles;
	}
}
