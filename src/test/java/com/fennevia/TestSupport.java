package com.fennevia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.ixmebex.dealndiscount.R;

import com.parse.ParseTestReset;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * Test helpers: waiting on the main looper for background work, and the Parse server that
 * server/start.sh runs, read and cleaned with the master key.
 */
public class TestSupport {

	static final String SERVER = "http://127.0.0.1:1337/parse/";

	/** Runs the main looper until the condition holds, failing after 20 seconds. */
	static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	static JSONObject rest(String method, String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Parse-Application-Id", "dealndiscount");
		c.setRequestProperty("X-Parse-Master-Key", "dealndiscount-master");
		c.setRequestProperty("Content-Type", "application/json");
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		return new JSONObject(read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()));
	}

	static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		return bytes.toString("UTF-8");
	}

	/** The objects of a class on the server, e.g. "Deal". */
	static JSONArray objects(String className) throws Exception {
		return rest("GET", "classes/" + className + "?limit=1000", null).getJSONArray("results");
	}

	/** Deletes every Store and Deal on the server: each test puts in its own. */
	static void clearServer() throws Exception {
		for (String className : new String[] { "Store", "Deal" }) {
			JSONArray all = objects(className);
			for (int i = 0; i < all.length(); i++) {
				rest("DELETE", "classes/" + className + "/" + all.getJSONObject(i).getString("objectId"), null);
			}
		}
	}

	/** The objectId of a seeded user on the server. */
	static String userId(String name) throws Exception {
		String where = URLEncoder.encode(new JSONObject().put("username", name).toString(), "UTF-8");
		return rest("GET", "users?where=" + where, null).getJSONArray("results").getJSONObject(0).getString("objectId");
	}

	/** Puts a Store on the server as the merchant's store screen does, and returns its id. */
	static String addStore(String name, double lat, double lng, String userId) throws Exception {
		JSONObject store = new JSONObject().put("StoreName", name).put("Address", name + " street")
				.put("PhoneNo", "5551234567").put("StoreEmailID", "shop@example.com").put("UserID", userId)
				.put("Location", new JSONObject().put("__type", "GeoPoint").put("latitude", lat).put("longitude", lng));
		return rest("POST", "classes/Store", store).getString("objectId");
	}

	/** Puts a Deal with an image on the server, dated dateOfDeal ("dd/MM/yyyy"), and returns its id. */
	static String addDeal(String storeId, String storeName, String title, String category, String dateOfDeal)
			throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "files/deal.png").openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("X-Parse-Application-Id", "dealndiscount");
		c.setRequestProperty("X-Parse-Master-Key", "dealndiscount-master");
		c.setRequestProperty("Content-Type", "image/png");
		c.setDoOutput(true);
		c.getOutputStream().write(IMAGE);
		JSONObject file = new JSONObject(read(c.getInputStream()));
		JSONObject deal = new JSONObject().put("Category", category).put("DateOfDeal", dateOfDeal)
				.put("DateOfDeal1", new JSONObject().put("__type", "Date").put("iso", "2026-01-01T10:00:00.000Z"))
				.put("DealTitle", title).put("Description", title + " description").put("DealStore", storeId)
				.put("DealStoreName", storeName).put("DealTemplate", "Red").put("UserID", "")
				.put("DealImage", new JSONObject().put("__type", "File").put("name", file.getString("name")));
		return rest("POST", "classes/Deal", deal).getString("objectId");
	}

	static final byte[] IMAGE = { 1, 2, 3, 4, 5 };

	/**
	 * Signs in through the Login screen, as a user does, and returns the home it opens, built and
	 * started.
	 */
	static HomeActivity signIn(String user, String password) throws Exception {
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.btSignIn).performClick();
		idleUntil(() -> login.isFinishing());
		Intent home = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
	}

	/** A guest's first run: GuestUser copies the server into SQLite (the users come last). */
	static GuestUser firstRun() throws Exception {
		final GuestUser guest = Robolectric.buildActivity(GuestUser.class).setup().get();
		idleUntil(() -> new DatabaseHandler(guest).Getthemeclr().size() == 4
				&& seededUsersCopied(guest));
		return guest;
	}

	/** Whether the SQLite User table holds the seeded merchant and consumer. */
	static boolean seededUsersCopied(Context context) {
		Cursor cursor = new DatabaseHandler(context).getReadableDatabase().rawQuery("SELECT userName FROM User", null);
		Set<String> names = new TreeSet<String>();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		return names.containsAll(Arrays.asList("merchant", "consumer"));
	}

	/** The first view of that type in the tree, depth first. */
	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Turns the device's location off: GPS and network. */
	static void locationOff() {
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
	}

	/** The shown dialog that asks to turn GPS on, or null. */
	static AlertDialog gpsDialog() {
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof AlertDialog && "GPS settings".equals(shadowOf((AlertDialog) shown).getTitle().toString())) {
				return (AlertDialog) shown;
			}
		}
		return null;
	}

	/** Sets the device's GPS fix. */
	static void setLocation(double lat, double lng) {
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * A device where the map can't be shown: getMap gives null. Used with
	 * {@code @Config(shadows = TestSupport.NoMap.class, instrumentedPackages = "com.google.android.gms.maps")}.
	 */
	@Implements(MapView.class)
	public static class NoMap extends ShadowViewGroup {
		@Implementation
		public GoogleMap getMap() {
			return null;
		}
	}

	/** Lets the next test's Application set Parse up again. */
	static void resetParse() {
		ParseTestReset.destroy();
	}
}
