package com.fennevia;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.maps.MapView;
import com.ixmebex.dealndiscount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		TestSupport.setLocation(43.05, -87.91);
	}

	@After
	public void tearDown() {
		TestSupport.resetParse();
	}

	@Test
	public void firstRunCopiesServerAndShowsNearDealsByCategory() throws Exception {
		final GuestUser guest = Robolectric.buildActivity(GuestUser.class).setup().get();
		final ListView list = (ListView) guest.findViewById(R.id.albumGrid);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
				&& new DatabaseHandler(guest).getAllCategory().size() == 4
				&& TestSupport.seededUsersCopied(guest));
		assertEquals(new TreeSet<String>(Arrays.asList("Pizza half price", "Shoes sale")), new TreeSet<String>(titles(list)));
		assertEquals(1, ((MapView) guest.findViewById(R.id.mapview)).getMap().getMarkers().size());

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) guest.findViewById(R.id.tabs);
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		TestSupport.idleUntil(() -> strip.getChildCount() == 5);
		assertEquals("Food", ((TextView) strip.getChildAt(1)).getText().toString());
		strip.getChildAt(1).performClick();
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Pizza half price", titles(list).get(0));
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.tvDealTitle)).getText().toString());
		}
		return titles;
	}
}
