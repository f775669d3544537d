package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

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
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(lm);
		shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(43.05);
		here.setLongitude(-87.91);
		shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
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
				&& new DatabaseHandler(guest).getAllCategory().size() == 4);
		assertEquals(new ArrayList<String>(java.util.Arrays.asList("Shoes sale", "Pizza half price")), titles(list));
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
