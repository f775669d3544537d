/*
 * Tests the Deal_Details screen reached from the guest deal list. setUp seeds one store with one
 * deal on the server and a location fix. clickGuestRow opens GuestUser and clicks the only row to
 * get the intent, and each test builds Deal_Details from that intent, sometimes changed. Tests
 * cover the text fields, map pin, call, email and share actions for a guest, a missing phone
 * number, and how the login type shows the edit button and hides the contact row.
 */
package com.fennevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.ixmebex.dealndiscount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DealDetailsTest {

	String dealId;

	@Before
	public void setUp() throws Exception {
		TestSupport.clearServer();
		String shop = TestSupport.addStore("Corner Shop", 43.04, -87.91, "m1");
		dealId = TestSupport.addDeal(shop, "Corner Shop", "Pizza half price", "Food", "01/01/2026");
		TestSupport.setLocation(43.05, -87.91);
	}

	@After
	public void tearDown() {
		TestSupport.resetParse();
	}

	/** Opens the guest's list and clicks its only row, returning the intent it starts. */
	private static Intent clickGuestRow() throws Exception {
		GuestUser guest = Robolectric.buildActivity(GuestUser.class).setup().get();
		ListView list = (ListView) guest.findViewById(R.id.albumGrid);
		// The list loads asynchronously; waiting for exactly one row makes sure getView(0) is the
		// seeded deal.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).performClick();
		return shadowOf(guest).getNextStartedActivity();
	}

	private static String text(Deal_Details d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the test image bytes then do not decode
	public void guestSeesDealPinAndContacts() throws Exception {
		Intent open = clickGuestRow();
		// The intent is only checked and then passed to a newly built activity, because
		// Robolectric does not start the next activity itself.
		assertEquals(Deal_Details.class.getName(), open.getComponent().getClassName());
		Deal_Details d = Robolectric.buildActivity(Deal_Details.class, open).setup().get();

		assertEquals("Pizza half price", text(d, R.id.dealTitle));
		assertEquals("Pizza half price", text(d, R.id.txt_deal_Title_Top));
		assertEquals("Pizza half price description", text(d, R.id.dealDescription));
		assertEquals("Corner Shop", text(d, R.id.DealStore));
		assertEquals("01/01/2026", text(d, R.id.DealDate));
		assertEquals("5551234567", text(d, R.id.dealphoneNo));
		assertEquals("shop@example.com", text(d, R.id.dealEmailid));
		// Guests get no edit button but do get the phone row.
		assertEquals(View.GONE, d.findViewById(R.id.btn_EditDeal).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.linear_phno).getVisibility());

		Marker pin = ((MapView) d.findViewById(R.id.mapview)).getMap().getMarkers().get(0);
		assertEquals(43.04, pin.getPosition().latitude, 1e-9);
		assertEquals(-87.91, pin.getPosition().longitude, 1e-9);
		// The pin title is the store name, a newline, then the store address.
		assertEquals("Corner Shop\nCorner Shop street", pin.getTitle());

		d.findViewById(R.id.dealphoneNo).performClick();
		// Without a line number the device is treated as unable to place calls, and a toast is
		// shown instead of an intent.
		assertEquals("Calls can not be placed from this device !", ShadowToast.getTextOfLatestToast());
		shadowOf((TelephonyManager) d.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550000000");
		d.findViewById(R.id.dealphoneNo).performClick();
		// Once a line number is set, the same click starts ACTION_CALL with a tel: URI of the
		// store phone.
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234567", call.getDataString());

		d.findViewById(R.id.dealEmailid).performClick();
		// The email click starts a chooser, and the ACTION_SEND intent is wrapped inside it as
		// EXTRA_INTENT.
		Intent mail = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "shop@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		assertEquals(View.VISIBLE, d.findViewById(R.id.linear_email).getVisibility());

		// the deal's image bytes do not decode: the deal is shared without it
		d.findViewById(R.id.img_share).performClick();
		Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Only the description is shared as text.
		assertEquals("Pizza half price description", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void storeWithoutPhoneNumber() throws Exception {
		Intent open = clickGuestRow();
		// Dropping the phone extra leaves the phone field empty, and tapping it gives the
		// no-number toast.
		open.removeExtra("GetPHONENO");
		Deal_Details d = Robolectric.buildActivity(Deal_Details.class, open).setup().get();
		assertEquals("", text(d, R.id.dealphoneNo));
		d.findViewById(R.id.dealphoneNo).performClick();
		assertEquals("No Contact Number Available !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyMerchantMayEdit() throws Exception {
		Intent open = clickGuestRow();
		// The login type is set before the activity is built, because the screen reads it when it
		// is created.
		Constants.userLoginType(RuntimeEnvironment.getApplication(), "Merchant");
		Deal_Details m = Robolectric.buildActivity(Deal_Details.class, open).setup().get();
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_EditDeal).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.linear_phno).getVisibility());
		m.findViewById(R.id.btn_EditDeal).performClick();
		Intent edit = shadowOf(m).getNextStartedActivity();
		assertEquals(UpdateDeal.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the deal's server objectId under "objectid".
		assertEquals(dealId, edit.getStringExtra("objectid"));

		// The same intent is reused, so switching the login type alone decides what the second
		// activity shows.
		Constants.userLoginType(m, "Consumer");
		Deal_Details c = Robolectric.buildActivity(Deal_Details.class, open).setup().get();
		assertEquals(View.GONE, c.findViewById(R.id.btn_EditDeal).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.linear_phno).getVisibility());
	}
}
