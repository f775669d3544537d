/*
 * Tests DatabaseHandler directly on the Robolectric application context. Rows are upserted by
 * objectId, dropTable leaves empty tables that can be filled again, deals are joined with their
 * local store, and categories are ordered by their order field. The store() and deal() helpers
 * build beans whose phone, email and address come from the id and name, so the join checks can
 * predict every value.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fennevia.bean.CategoryBean;
import com.fennevia.bean.DealBean;
import com.fennevia.bean.StoreBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own handler.
	 */
	DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		TestSupport.resetParse();
	}

	private static StoreBean store(String id, String name, String location) {
		StoreBean s = new StoreBean();
		s.setObjectId(id);
		s.setStoreName(name);
		s.setAddress(name + " street");
		s.setLocation(location);
		s.setPhoneNo("555" + id);
		s.setStoreEmailId(id + "@example.com");
		return s;
	}

	private static DealBean deal(String id, String storeId, String title, String createAt) {
		DealBean d = new DealBean();
		d.setObjectId(id);
		d.setDealStore(storeId);
		d.setDealTitle(title);
		d.setCategory("Food");
		d.setDealImage(TestSupport.IMAGE);
		d.setCreateAt(createAt);
		d.setUpdateAt(createAt);
		return d;
	}

	/**
	 * Calendar months start at 0. clear() zeroes seconds and milliseconds, and the default time
	 * zone applies, matching how deal timestamps are expected to be stored.
	 */
	private static long time(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis();
	}

	@Test
	public void addKeepsOneRowPerObjectId() {
		db.addStore(store("s1", "Corner Shop", "43.04,-87.91"));
		// Adding a store with the same objectId must replace the first row, not add a second one.
		db.addStore(store("s1", "Corner Market", "43.05,-87.92"));
		db.addDeal(deal("d1", "s1", "Pizza", "Jan 05, 2015, 03:30"));
		db.addDeal(deal("d1", "s1", "Pizza half price", "Jan 05, 2015, 03:30"));

		List<StoreBean> stores = db.getstorename();
		assertEquals(1, stores.size());
		assertEquals("Corner Market", stores.get(0).getStoreName());
		assertEquals("43.05,-87.92", stores.get(0).getLocation());
		List<DealBean> deals = db.getDealAll(new String[] { "s1" });
		assertEquals(1, deals.size());
		assertEquals("Pizza half price", deals.get(0).getDealTitle());
	}

	@Test
	public void dropTableLeavesEmptyTablesToFill() {
		db.addStore(store("s1", "Corner Shop", "43.04,-87.91"));
		db.dropTable();
		assertEquals(0, db.getstorename().size());
		db.addStore(store("s2", "Book Nook", "43.05,-87.92"));
		assertEquals("Book Nook", db.getstorename().get(0).getStoreName());
	}

	@Test
	public void dealsJoinTheirLocalStore() {
		db.addStore(store("s1", "Corner Shop", "43.04,-87.91"));
		db.addDeal(deal("d1", "s1", "Pizza", "Jan 05, 2015, 03:30"));
		db.addDeal(deal("d2", "s1", "Noon pizza", "Jan 05, 2015, 12:30"));
		// "gone" has no local store row, so the join must leave d3 out.
		db.addDeal(deal("d3", "gone", "Lost deal", "Jan 05, 2015, 03:30"));

		try {
			// An empty store id list must throw a RuntimeException whose message is "No StoreId".
			db.getDealAll(new String[0]);
			fail("no store id must throw");
		} catch (RuntimeException e) {
			assertEquals("No StoreId", e.getMessage());
		}

		// The TreeMap sorts by objectId, so the check doesn't depend on the order of rows the
		// query returns.
		Map<String, DealBean> got = new TreeMap<String, DealBean>();
		for (DealBean d : db.getDealAll(new String[] { "s1", "gone" })) {
			got.put(d.getObjectId(), d);
		}
		assertEquals(Arrays.asList("d1", "d2"), new ArrayList<String>(got.keySet()));
		for (DealBean d : got.values()) {
			// The store's "43.04,-87.91" location is split at the comma into the deal's lat and
			// lang fields.
			assertEquals("43.04", d.getLat());
			assertEquals("-87.91", d.getLang());
			assertEquals("555s1", d.getPhone());
			assertEquals("s1@example.com", d.getEmail());
		}
		assertEquals(String.valueOf(time(2015, 0, 5, 3, 30)), got.get("d1").getDateTimestemp());
		// d2's "12:30" must come back as hour 12, just after midday, not as 00:30.
		assertEquals(String.valueOf(time(2015, 0, 5, 12, 30)), got.get("d2").getDateTimestemp());
	}

	@Test
	public void categoriesComeInTheirOrder() {
		String[] names = { "Travel", "Food", "Fashion" };
		// Rows are inserted out of order (4, 1, 2); getAllCategory must return them by ascending
		// order value.
		int[] order = { 4, 1, 2 };
		for (int i = 0; i < names.length; i++) {
			CategoryBean c = new CategoryBean();
			c.setObjectId("c" + i);
			c.setCategoryType(names[i]);
			c.setOrder(order[i]);
			db.addCategory(c);
		}
		List<String> got = new ArrayList<String>();
		for (CategoryBean c : db.getAllCategory()) {
			got.add(c.getCategoryType());
		}
		assertEquals(Arrays.asList("Food", "Fashion", "Travel"), got);
	}
}
