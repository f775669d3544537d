/*
 * Exercises the guest screen's search box and category arrows against three seeded deals in two
 * stores near the set location. setUp seeds the server, opens GuestUser and waits until the list
 * shows all three deals and the tab strip has five tabs. Each test then drives the UI and compares
 * the shown titles as sorted sets, so row order never matters.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ixmebex.dealndiscount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GuestBrowsingTest {

	GuestUser guest;
	ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.clearServer();
		String corner = TestSupport.addStore("Corner Shop", 43.04, -87.91, "m1");
		String nook = TestSupport.addStore("Book Nook", 43.06, -87.91, "m1");
		TestSupport.addDeal(corner, "Corner Shop", "Pizza half price", "Food", "01/01/2026");
		TestSupport.addDeal(corner, "Corner Shop", "Shoes sale", "Fashion", "01/01/2026");
		TestSupport.addDeal(nook, "Book Nook", "Laptop deal", "Electronics", "01/01/2026");
		TestSupport.setLocation(43.05, -87.91);
		guest = Robolectric.buildActivity(GuestUser.class).setup().get();
		list = (ListView) guest.findViewById(R.id.albumGrid);
		ViewGroup strip = (ViewGroup) ((PagerSlidingTabStrip) guest.findViewById(R.id.tabs)).getChildAt(0);
		// Waiting for both the adapter count and the five tabs means each test starts only after
		// deals and categories have both loaded.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3
				&& strip.getChildCount() == 5);
	}

	@After
	public void tearDown() {
		TestSupport.resetParse();
	}

	/**
	 * Reuses GuestUserTest.titles, which renders every adapter row and reads its title, and puts
	 * the titles in a TreeSet so equality ignores order.
	 */
	private TreeSet<String> shown() {
		return new TreeSet<String>(GuestUserTest.titles(list));
	}

	private static TreeSet<String> set(String... titles) {
		return new TreeSet<String>(Arrays.asList(titles));
	}

	/**
	 * Returns the resource id that the arrow's current drawable was created from, which lets the
	 * tests tell enabled arrow images from disabled ones.
	 */
	private int image(int id) {
		return shadowOf(((ImageView) guest.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void searchFiltersByStoreTitleOrCategoryAndSignInOpensLogin() {
		SearchView search = (SearchView) shadowOf(guest).getOptionsMenu().findItem(R.id.action_search).getActionView();
		// The three queries show that matching ignores case and covers store name, deal title and
		// category: "corner" matches both Corner Shop deals, "LAPTOP" a title, and "fashion" a
		// category.
		search.setQuery("corner", true);
		assertEquals(set("Pizza half price", "Shoes sale"), shown());
		search.setQuery("LAPTOP", true);
		assertEquals(set("Laptop deal"), shown());
		search.setQuery("fashion", true);
		assertEquals(set("Shoes sale"), shown());

		shadowOf(guest).clickMenuItem(R.id.action_signin);
		assertEquals(Login.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guest.isFinishing());
	}

	@Test
	public void arrowsStepThroughCategories() throws Exception {
		// On the first tab the left arrow shows its disabled image and the right arrow its normal
		// one.
		assertEquals(R.drawable.previous_diceble, image(R.id.img_leftarrow));
		assertEquals(R.drawable.next, image(R.id.img_rightarrow));

		// One step right moves to the Food tab, which holds only the pizza deal, and both arrows
		// then show their enabled images.
		guest.findViewById(R.id.img_rightarrow).performClick();
		TestSupport.idleUntil(() -> set("Pizza half price").equals(shown()));
		assertEquals(R.drawable.previous, image(R.id.img_leftarrow));
		assertEquals(R.drawable.next, image(R.id.img_rightarrow));

		// Four more clicks end on the Travel tab, which has no deals, so the empty-list message
		// names it and the right arrow shows its disabled image.
		for (int i = 0; i < 4; i++) {
			guest.findViewById(R.id.img_rightarrow).performClick();
		}
		TextView none = (TextView) guest.findViewById(R.id.txt_NodealFound);
		TestSupport.idleUntil(() -> "No deals found for Travel".equals(none.getText().toString()));
		assertEquals(R.drawable.next_diceble, image(R.id.img_rightarrow));

		// Stepping left from Travel shows the Electronics deal, and both arrows become enabled
		// again.
		guest.findViewById(R.id.img_leftarrow).performClick();
		TestSupport.idleUntil(() -> set("Laptop deal").equals(shown()));
		assertEquals(R.drawable.previous, image(R.id.img_leftarrow));
		assertEquals(R.drawable.next, image(R.id.img_rightarrow));
	}
}
