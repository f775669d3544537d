/*
 * Shows a signed-out user the deals of stores near the device, as a list filtered by category tabs
 * and as store pins on a map. On a first launch with a network, insertDateIntoDb copies the Parse
 * Store, Deal, Category and ThemeColor records into the local DatabaseHandler and then sets the
 * FIRSTTIMELOADDATA flag. GetCategory builds CATEGORY from the local categories, with "All" first,
 * and uses it to fill the tab pager. getStore keeps the stored stores within 5 km of
 * latitude/longitude, loads their deals newest first, and keeps the ones that match SELECTED_CAT.
 * It then passes the deals to DealAdapter, pins the stores on the map and shows or hides the "no
 * deals" panel. Changing tabs updates postion and SELECTED_CAT and runs getStore again, while the
 * search view only filters the last loaded dealList in memory.
 */
package com.fennevia;

import CrashReport.CustomUncaughtExceptionHandler;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.fennevia.bean.CategoryBean;
import com.fennevia.bean.DealBean;
import com.fennevia.bean.StoreBean;
import com.fennevia.bean.ThemeColorBean;
import com.fennevia.bean.UserBean;
import com.fennevia.util.Category;
import com.fennevia.util.Utility;
import com.ixmebex.dealndiscount.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Lint's NewApi check is switched off for the whole class, so newer-API calls such as getActionBar
 * are not flagged here.
 */
@SuppressLint("NewApi")
public class GuestUser extends FragmentActivity implements
		ActionBar.OnNavigationListener {

	/**
	 * bindAdapter gives this list a new DealAdapter each time the shown deals change, whether from
	 * a reload, a search or closing the search.
	 */
	private ListView photoGrid;

	/**
	 * GetCategory and getStore share this one dialog: each shows it in onPreExecute and dismisses
	 * it in onPostExecute. insertDateIntoDb uses a dialog of its own.
	 */
	ProgressDialog progressDialog;

	ArrayList<StoreBean> storelist;

	private InterstitialAd interstitial;
	/**
	 * Together with relative_visible_gone, this is shown in place of the list when getStore ends
	 * with no deals.
	 */
	TextView txt_NodealFound;

	RelativeLayout relative_visible_gone;

	MapView mapView;
	private GoogleMap map;

	private DealAdapter dealAdapter;

	/**
	 * Both start at 0 and are replaced by GPSTracker readings in getCurrentLocation and onResume.
	 * getStore measures store distances from them, so before any fix the 5 km circle is centred at
	 * latitude 0, longitude 0.
	 */
	double latitude = 0;
	double longitude = 0;
	/**
	 * getStore's category filter reads this. A tab change sets it to the tab's name, but
	 * onQueryTextSubmit also writes the raw search text here, so the next getStore run filters by
	 * that text.
	 */
	String SELECTED_CAT = "All";

	private ActionBar actionBar;
	private PagerSlidingTabStrip tabs;
	private MyPagerAdapter adapter;
	private ViewPager pager;
	/**
	 * Pager position i shows CATEGORY.get(i). After GetCategory, index 0 is "All" and the database
	 * categories follow in the order getAllCategory returns them.
	 */
	ArrayList<Category> CATEGORY = new ArrayList<Category>();

	ImageView img_leftarrow;
	ImageView img_rightarrow;

	/**
	 * displayMetrics, userImage and height are working values that getView overwrites for every
	 * row it draws.
	 */
	DisplayMetrics displayMetrics;
	Bitmap userImage;
	int height;

	/**
	 * The selected tab index. onPageSelected and the arrow clicks keep it in step with the pager,
	 * and the arrow images depend on whether it is the first or the last index.
	 */
	int postion = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The crash handler is installed first, so it covers any thread that fails during the rest
		// of the setup.
		Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(
				GuestUser.this));
		setContentView(R.layout.guestuser);

		actionBar = getActionBar();

		actionBar.setDisplayShowTitleEnabled(true);
		// A single try wraps all of the setup. If anything throws, the steps after it are skipped
		// without notice, including the tab and arrow listeners.
		try {

			// permitAll lifts StrictMode's thread checks, so disk and network calls made on the
			// main thread are not flagged.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);

			}
			Constants.userLoginType(getApplicationContext(), "GuestUser");
			progressDialog = new ProgressDialog(GuestUser.this);

			photoGrid = (ListView) findViewById(R.id.albumGrid);

			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			pager = (ViewPager) findViewById(R.id.pager);
			relative_visible_gone = (RelativeLayout) findViewById(R.id.relative_visible_gone);
			txt_NodealFound = (TextView) findViewById(R.id.txt_NodealFound);
			img_leftarrow = (ImageView) findViewById(R.id.img_leftarrow);
			img_rightarrow = (ImageView) findViewById(R.id.img_rightarrow);
			// Product Map Code

			mapView = (MapView) findViewById(R.id.mapview);
			// A MapView only works if every lifecycle call is forwarded to it. onCreate is
			// forwarded here, and onResume, onPause, onDestroy and onLowMemory are forwarded
			// below.
			mapView.onCreate(savedInstanceState);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// The server copy runs only while the flag is unset and a network is available.
			// Otherwise the deals and categories come from whatever the local database already
			// holds.
			if (!prefs.getBoolean("FIRSTTIMELOADDATA", false)) {
				if (Utility.isNetworkAvailable(getApplicationContext())) {
					new insertDateIntoDb().execute();

				}
			}

			map = mapView.getMap();

			// getMap is null when the map can't be shown (no Play services).
			if (map != null) {
				map.getUiSettings().setMyLocationButtonEnabled(true);
				// This turns on the blue my-location dot and the my-location button enabled just
				// above.
				map.setMyLocationEnabled(true);

				// MapsInitializer must run before CameraUpdateFactory and BitmapDescriptorFactory
				// are used, both here and later when getStore places its pins.
				MapsInitializer.initialize(this);
				// map point description
				map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					// Returning null keeps the default window frame, so only getInfoContents
					// supplies the body.
					@Override
					public View getInfoWindow(Marker arg0) {
						// default window frame
						return null;
					}

					@Override
					public View getInfoContents(Marker marker) {

						// for point description
						View v = getLayoutInflater().inflate(R.layout.marker_info,
								null);
						TextView info = (TextView) v.findViewById(R.id.info);
						// getStore sets each marker title to the store name and address joined by
						// a newline, so this TextView shows them on two lines.
						info.setText(marker.getTitle());
						return v;
					}
				});

				// The camera starts at this fixed point, zoom 10, and stays there unless getStore
				// has at least one store to pin, in which case it moves to the last pinned store.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
						new LatLng(43.1, -87.9), 10);
				map.animateCamera(cameraUpdate);
			}
			getCurrentLocation();
			// This first run sees SELECTED_CAT as "All", because the tabs are not built until
			// GetCategory finishes.
			new getStore().execute();

			new GetCategory().execute();

			// postion is still 0 at this point, so the arrows start in the first-tab state: left
			// shown disabled, right enabled.
			if (postion == 0) {

				img_leftarrow.setImageResource(R.drawable.previous_diceble);

				img_rightarrow.setImageResource(R.drawable.next);
			}

			// The listener is set on the tab strip, which receives the pager's page changes once
			// GetCategory's onPostExecute binds it with setViewPager.
			tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {

					Log.e("1 arg0", "" + arg0);
					Log.e(" tab tab pos", "" + arg0);
					// This works because MyPagerAdapter is built on CATEGORY itself, so each page
					// index is also an index into CATEGORY.
					SELECTED_CAT = CATEGORY.get(arg0).getName();

					Log.e("GETCAT_ON_POS", "" + SELECTED_CAT);
					postion = arg0;

					tabs.notifyDataSetChanged();

					// The first index disables the left image and the last index disables the
					// right one. With only "All" in the list, index 0 is both, and the first-index
					// branch wins.
					if (postion == 0) {

						img_leftarrow
								.setImageResource(R.drawable.previous_diceble);

						img_rightarrow.setImageResource(R.drawable.next);
					}

					else if (postion == CATEGORY.size() - 1) {

						img_leftarrow.setImageResource(R.drawable.previous);

						img_rightarrow
								.setImageResource(R.drawable.next_diceble);
					}

					else {
						img_leftarrow.setImageResource(R.drawable.previous);
						img_rightarrow.setImageResource(R.drawable.next);
					}

					// Each tab change reloads the store and deal lists from the local database for
					// the new category.
					new getStore().execute();

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					Log.e("2 arg0", "" + arg0);

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
					Log.e("3 arg0", "" + arg0);
				}
			});

			// On the first tab this only repaints the images and stays at 0. Otherwise it steps
			// postion back by one before selecting that tab. Example: at index 2 of 4 it moves to
			// 1.
			img_leftarrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						if (postion == 0) {

							SELECTED_CAT = CATEGORY.get(postion).getName();

							img_leftarrow
									.setImageResource(R.drawable.previous_diceble);

							img_rightarrow.setImageResource(R.drawable.next);
							tabs.notifyDataSetChanged();
						}

						else if (postion == CATEGORY.size() - 1) {

							postion = postion - 1;

							SELECTED_CAT = CATEGORY.get(postion).getName();

							img_leftarrow.setImageResource(R.drawable.previous);

							img_rightarrow
									.setImageResource(R.drawable.next_diceble);

							tabs.notifyDataSetChanged();
						}

						else {
							postion = postion - 1;

							SELECTED_CAT = CATEGORY.get(postion).getName();

							img_leftarrow.setImageResource(R.drawable.previous);
							img_rightarrow.setImageResource(R.drawable.next);
							tabs.notifyDataSetChanged();
						}
						// If GetCategory has not filled CATEGORY yet, CATEGORY.get(0) throws
						// IndexOutOfBoundsException and the catch below swallows the click.
						pager.setCurrentItem(postion);
					} catch (Exception e) {

					}

				}
			});

			// From the first or a middle index, postion moves forward by one. On the last index it
			// stays put. Example: with 4 categories at index 3, it stays 3.
			img_rightarrow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						if (postion == 0) {

							SELECTED_CAT = CATEGORY.get(postion).getName();
							img_leftarrow
									.setImageResource(R.drawable.previous_diceble);

							img_rightarrow.setImageResource(R.drawable.next);
							tabs.notifyDataSetChanged();
							postion = postion + 1;
						}

						else if (postion == CATEGORY.size() - 1) {

							SELECTED_CAT = CATEGORY.get(postion).getName();

							img_leftarrow.setImageResource(R.drawable.previous);

							img_rightarrow
									.setImageResource(R.drawable.next_diceble);

							tabs.notifyDataSetChanged();
						}

						else {

							SELECTED_CAT = CATEGORY.get(postion).getName();

							img_leftarrow.setImageResource(R.drawable.previous);

							img_rightarrow.setImageResource(R.drawable.next);
							tabs.notifyDataSetChanged();
							postion = postion + 1;
						}

						pager.setCurrentItem(postion);
					} catch (Exception e) {

					}

				}
			});

		} catch (Exception e) {

		}

	}

	/**
	 * When GPSTracker reports no usable provider, the user is sent to checkGps and the coordinates
	 * keep their earlier values, which are 0,0 on a first run.
	 */
	private void getCurrentLocation() {
		gps = new GPSTracker(GuestUser.this);
		// check if GPS enabled
		if (gps.canGetLocation()) {

			try {
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			checkGps();
		}
	}

	/**
	 * The full result of the last getStore run. searchDeal filters it, and closing the search view
	 * binds it again as it is.
	 */
	ArrayList<DealBean> dealList;

	/**
	 * The adapter keeps the list it is given rather than a copy, so it shows whatever list this
	 * was called with.
	 */
	public void bindAdapter(ArrayList<DealBean> dealList2) {
		dealAdapter = new DealAdapter(dealList2);
		photoGrid.setAdapter(dealAdapter);

	}

	/**
	 * The Settings button opens the system location settings. When the user comes back, onResume
	 * reads the position again.
	 */
	private void checkGps() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				GuestUser.this);

		// Setting Dialog Title
		alertDialog.setTitle("GPS settings");

		// Setting Dialog Message
		alertDialog
				.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(intent, 1);
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();

					}
				});

		// Showing Alert Message
		alertDialog.show();

	}

	@Override
	public void onResume() {
		super.onResume();

		mapView.onResume();

		// The position is read again on every resume. Failures are ignored and the old coordinates
		// are kept, but the deals are not reloaded here.
		gps = new GPSTracker(GuestUser.this);
		try {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		} catch (Exception e) {
		}

		// Coming back to the activity always selects the first tab, "All".
		postion = 0;
		pager.setCurrentItem(postion);

	}

	GPSTracker gps;

	@Override
	public void onPause() {
		super.onPause();

		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mapView.onDestroy();

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		mapView.onLowMemory();
	}

	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/* SHOWS THE THUMBNAIL IF ONE IS AVAILABLE */
	private void displayImage(Bitmap thumbnail, ImageView img) {

		// A null thumbnail leaves whatever the ImageView was already showing.
		if (thumbnail != null) {

			img.setImageBitmap(thumbnail);

		}

	}

	/**
	 * Draws one row per DealBean in bindList, reusing recycled row views when the list offers
	 * them.
	 */
	public class DealAdapter extends BaseAdapter {

		ArrayList<DealBean> bindList = new ArrayList<DealBean>();

		ArrayList<byte[]> DealImage;

		public DealAdapter(ArrayList<DealBean> dealList2) {

			bindList = dealList2;

		}

		/**
		 * This constructor keeps only the image list, so bindList stays empty and getCount returns
		 * 0.
		 */
		public DealAdapter(Context context, ArrayList<String> DealList,
				ArrayList<String> DealDesctiption, ArrayList<String> DealDate,
				ArrayList<String> DealTheme, ArrayList<String> DealLat,
				ArrayList<String> DealLong, ArrayList<String> GetPHONENO,
				ArrayList<String> GetEMAILID, ArrayList<String> DealTitle,
				ArrayList<byte[]> DealImage) {

			this.DealImage = DealImage;

		}

		public int getCount() {
			return bindList.size();
		}

		public Object getItem(int position) {
			return bindList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View v = convertView;

			// A recycled row is reused, and every part of it is reset below, including the
			// picture, so no value from an earlier deal is left on it.
			if (v == null) {

				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = vi.inflate(R.layout.deal_list_item, null);
			}

			// The background colour is chosen by template name, ignoring case: "Red", "Blue" and
			// "Orange" each have their own colour, and any other name gets the fourth.
			if (bindList.get(position).getDealTemplate()
					.equalsIgnoreCase("Red")) {
				v.setBackgroundColor(Color.parseColor("#F36176"));
			} else if (bindList.get(position).getDealTemplate()
					.equalsIgnoreCase("Blue")) {
				v.setBackgroundColor(Color.parseColor("#5CA7E0"));
			} else if (bindList.get(position).getDealTemplate()
					.equalsIgnoreCase("Orange")) {
				v.setBackgroundColor(Color.parseColor("#FF7659"));
			} else {
				v.setBackgroundColor(Color.parseColor("#9E7AC2"));
			}

			TextView tvDealTitle = (TextView) v.findViewById(R.id.tvDealTitle);
			TextView tvDealDescription = (TextView) v
					.findViewById(R.id.tvDealDescription);
			TextView tvDealstore = (TextView) v.findViewById(R.id.tvDealstore);
			ImageView img_dealimage = (ImageView) v
					.findViewById(R.id.img_dealimage);
			TextView tvDealDate = (TextView) v.findViewById(R.id.tvDealDate);
			TextView createdTime = (TextView) v.findViewById(R.id.createdTime);

			// The timestamp must be a numeric string. Long.valueOf throws NumberFormatException
			// otherwise, and nothing in getView catches it.
			createdTime.setText("Posted on : "
					+ Constants.getTimeAgo(Long.valueOf(bindList.get(position)
							.getDateTimestemp())));

			displayMetrics = getResources().getDisplayMetrics();

			height = displayMetrics.heightPixels;
			// This is 22 percent of the screen height in whole pixels. Example: 1920 * 22 / 100 =
			// 422.
			height = (height * 22) / 100;

			// draw the deal image clipped to a circle
			try {
				userImage = Utility.getPhoto(bindList.get(position)
						.getDealImage());
				Bitmap circleBitmap = Bitmap.createBitmap(
						userImage.getWidth(), userImage.getHeight(),
						Bitmap.Config.ARGB_8888);

				BitmapShader shader = new BitmapShader(userImage,
						Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);
				Canvas cnavas = new Canvas(circleBitmap);
				// The circle is centred on the image, with a radius of half its width, in integer
				// pixels. Example: a 200x150 image gives centre (100,75) and radius 100, so the
				// circle is cut flat at the top and bottom.
				cnavas.drawCircle(userImage.getWidth() / 2,
						userImage.getHeight() / 2, userImage.getWidth() / 2,
						paint);

				img_dealimage.setImageBitmap(circleBitmap);

			} catch (Exception e) {
				// no picture: the row shows none, not a recycled row's
				img_dealimage.setImageDrawable(null);
			}
			// for set store name
			tvDealstore.setText(bindList.get(position).getDealStoreName());
			// for set description
			tvDealDescription.setText(bindList.get(position).getDescription());
			// for set deal title
			tvDealTitle.setText(bindList.get(position).getDealTitle());
			// for set validity
			tvDealDate.setText("Deal Date : "
					+ bindList.get(position).getDateofDeal());

			// open the deal details

			v.setOnClickListener(new View.OnClickListener() {

				// position is fixed when the row is bound, so the click opens the deal this row
				// was drawn for, passing its store's coordinates, email and phone along with the
				// ObjectId.
				@Override
				public void onClick(View v) {
					Intent i = new Intent(GuestUser.this, Deal_Details.class);

					i.putExtra("DealLat", bindList.get(position).getLat());
					i.putExtra("DealLong", bindList.get(position).getLang());
					i.putExtra("GetEMAILID", bindList.get(position).getEmail());
					i.putExtra("GetPHONENO", bindList.get(position).getPhone());
					i.putExtra("ObjectId", bindList.get(position).getObjectId());

					startActivity(i);

				}
			});

			return v;

		}

	}

	/**
	 * Each deal is added at most once, because the checks are else-if. It matches when its store
	 * name, title or category contains the query, ignoring case, and null fields are skipped.
	 * Example: "piz" matches a store named "Pizza Place".
	 */
	private void searchDeal(String search) {

		ArrayList<DealBean> searchdeal = new ArrayList<DealBean>();

		String query = search.toLowerCase();

		for (DealBean d : dealList) {

			if (d.getDealStoreName() != null
					&& d.getDealStoreName().toLowerCase().contains(query)) {
				searchdeal.add(d);
			} else if (d.getDealTitle() != null
					&& d.getDealTitle().toLowerCase().contains(query)) {
				searchdeal.add(d);
			} else if (d.getCategory() != null
					&& d.getCategory().toLowerCase().contains(query)) {
				searchdeal.add(d);
			}

		}
		bindAdapter(searchdeal);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.searching, menu);

		SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
				.getActionView();
		// Closing the search view shows the full last-loaded dealList again.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				bindAdapter(dealList);

				return false;
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {

				// Filtering happens only when the query is submitted, since onQueryTextChange does
				// nothing. The query stays in SELECTED_CAT, so the next getStore run filters by it
				// too.
				SELECTED_CAT = query;
				Log.e("SELECTED_CAT", "" + SELECTED_CAT);
				searchDeal(SELECTED_CAT);

				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}

		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// finish() removes this screen, so Back from Login does not return to it.
		case R.id.action_signin:
			Intent i = new Intent(GuestUser.this, Login.class);
			startActivity(i);
			finish();
			return true;
		case R.id.action_search:
			// The search item is consumed here because its SearchView action view handles the
			// input itself.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {

		// Action bar list navigation is not used, so every selection is reported as not handled.
		return false;
	}

	/**
	 * Rebuilds CATEGORY from the local database off the main thread, then builds the pager and
	 * binds the tab strip to it on the main thread.
	 */
	private class GetCategory extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			CATEGORY.clear();

			progressDialog.setMessage("Loading ...");
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {

			try {
				DatabaseHandler db = new DatabaseHandler(GuestUser.this);

				ArrayList<CategoryBean> cList = db.getAllCategory();

				// Example: local categories Food and Fashion give [All, Food, Fashion], so tab 2
				// filters by Fashion.
				CATEGORY.clear();
				Category AllCat = new Category();
				AllCat.setName("All");
				CATEGORY.add(AllCat);
				// Category
				for (int i = 0; i < cList.size(); i++) {
					Category cat = new Category();
					cat.setName(cList.get(i).getCategoryType());
					CATEGORY.add(cat);

				}

			} catch (Exception e) {

			}

			// After an exception CATEGORY may hold only part of the list, or nothing at all, and
			// onPostExecute still builds the pager from it.
			return null;

		}

		protected void onPostExecute(String args) {

			progressDialog.dismiss();

			// The adapter keeps the CATEGORY list itself, so its titles and count are read from
			// the same list that onPageSelected indexes.
			adapter = new MyPagerAdapter(getSupportFragmentManager(), CATEGORY);

			pager.setAdapter(adapter);

			tabs.setViewPager(pager);
		}

	}

	/**
	 * The {@link android.support.v4.view.PagerAdapter} used to instantiate
	 * fragments that represent an object in the collection.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		Context context;
		/**
		 * Each page's title and fragment come from the Category at the same index in this list.
		 */
		ArrayList<Category> array;

		public MyPagerAdapter(FragmentManager fm, ArrayList<Category> array1) {
			super(fm);

			array = array1;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return array.get(position).getName();
		}

		@Override
		public int getCount() {
			return array.size();
		}

		@Override
		public Fragment getItem(int position) {
			Log.e("Title", "" + array.get(position).getName());

			// FragmentPagerAdapter calls getItem only for positions that have no fragment yet, and
			// keeps the fragments it has created.
			return (SuperAwesomeCardFragment.newInstance(position, array
					.get(position).getName()));
		}

		public void refresh(ArrayList<Category> array1) {
			this.array = array1;
			// notifyDataSetChanged makes the pager read getCount and the titles again from the new
			// list.
			notifyDataSetChanged();

		}

	}

	/**
	 * These lists run in parallel: index j in each describes the same store, and only stores
	 * within range are added to them.
	 */
	ArrayList<String> StoreIds;
	ArrayList<String> StoreLat;
	ArrayList<String> StoreLong;
	ArrayList<String> StoreAddress;
	ArrayList<String> StoreEmailId;
	ArrayList<String> StorePhNo;
	ArrayList<String> StoreName;

	/**
	 * An array copy of StoreIds, in the same order, passed to getDealAll.
	 */
	String[] storeIds;

	/**
	 * The Deal* lists get one entry per kept deal, except DealLat, DealLong, GetPHONENO and
	 * GetEMAILID. Those get one entry for each StoreIds entry that equals the deal's store,
	 * ignoring case.
	 */
	ArrayList<String> DealList;
	ArrayList<String> DealDesctiption;
	ArrayList<String> DealDate;
	ArrayList<String> DealTheme;
	ArrayList<String> DealStoreId;
	ArrayList<String> DealLat;
	ArrayList<String> DealLong;
	ArrayList<String> DealTitle;
	ArrayList<String> GetPHONENO;
	ArrayList<String> GetEMAILID;
	ArrayList<byte[]> DealImage = new ArrayList<byte[]>();

	/**
	 * Reloads the nearby stores and their deals on each call, replacing every shared store and
	 * deal list, and then updates the list, the map and the empty-state panel.
	 */
	private class getStore extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				StoreIds = new ArrayList<String>();
				StoreLat = new ArrayList<String>();
				StoreLong = new ArrayList<String>();
				StoreAddress = new ArrayList<String>();
				StoreEmailId = new ArrayList<String>();
				StorePhNo = new ArrayList<String>();
				StoreName = new ArrayList<String>();

				DatabaseHandler db = new DatabaseHandler(GuestUser.this);

				ArrayList<StoreBean> cList = db.getstorename();

				// The radius in kilometres used by the range test below.
				int km = 5;

				ParseGeoPoint CurrantLocation = new ParseGeoPoint(latitude,
						longitude);
				for (int i = 0; i < cList.size(); i++) {

					String loc = cList.get(i).getLocation();

					// The location string has the "lat,long" form that insertDateIntoDb writes. A
					// malformed value throws, and the outer catch ends the whole run with the
					// lists only partly filled.
					String[] Splited = loc.split(",");

					ParseGeoPoint loc1 = new ParseGeoPoint(Double
							.parseDouble(Splited[0]), Double
							.parseDouble(Splited[1]));

					// Example: a store 0.03 degrees of latitude north of the device is about 3.3
					// km away and is kept, while one 0.05 degrees away is about 5.6 km and is left
					// out.
					double distanc = loc1
							.distanceInKilometersTo(CurrantLocation);

					double lat = loc1.getLatitude();
					double lang = loc1.getLongitude();

					// keep only stores within km of the current location
					if (distanc >= 0 && distanc <= km) {

						StoreIds.add(cList.get(i).getObjectId());

						StoreLat.add(String.valueOf(lat));
						StoreLong.add(String.valueOf(lang));
						StoreAddress.add(cList.get(i).getAddress());

						StoreName.add(cList.get(i).getStoreName());
						StoreEmailId.add(cList.get(i).getStoreEmailId());
						StorePhNo.add(cList.get(i).getPhoneNo());

					}

				}

				// The for-each loop copies StoreIds into the array in list order.
				storeIds = new String[StoreIds.size()];

				int pos = 0;
				for (String value : StoreIds) {
					storeIds[pos] = value;

					pos++;
				}

				DealList = new ArrayList<String>();
				DealDesctiption = new ArrayList<String>();
				DealDate = new ArrayList<String>();
				DealTheme = new ArrayList<String>();
				DealStoreId = new ArrayList<String>();

				DealLat = new ArrayList<String>();
				DealLong = new ArrayList<String>();
				DealTitle = new ArrayList<String>();
				GetPHONENO = new ArrayList<String>();
				GetEMAILID = new ArrayList<String>();
				DealImage = new ArrayList<byte[]>();
				dealList = new ArrayList<DealBean>();
				ArrayList<DealBean> Deallist = db.getDealAll(storeIds);

				// sort deal by timeStemp wise..

				Collections.sort(Deallist, new DealBeanSort());

				for (int i = 0; i < Deallist.size(); i++) {

					String GETCATEGORY = Deallist.get(i).getCategory();

					Log.e("GETCATEGORY", "" + GETCATEGORY);

					// This is a substring test on the selected name, not an equality test.
					// Example: a selection of "Food & Drinks" also takes deals whose category is
					// "Food". Deals that fail the test are still all taken when SELECTED_CAT
					// contains "All". A null category makes contains throw, which ends the run.
					if (SELECTED_CAT.contains(GETCATEGORY)) {
						String getedid = Deallist.get(i).getDealStore();

						dealList.add(Deallist.get(i));

						DealStoreId.add(getedid);

						DealList.add(Deallist.get(i).getDealStoreName());
						DealTitle.add(Deallist.get(i).getDealTitle());
						DealDesctiption.add(Deallist.get(i).getDescription());
						DealDate.add(Deallist.get(i).getDateofDeal());
						DealTheme.add(Deallist.get(i).getDealTemplate());
						DealImage.add(Deallist.get(i).getDealImage());

						// The store's coordinates, phone and email are taken from the in-range
						// store lists by matching ids, ignoring case.
						for (int j = 0; j < StoreIds.size(); j++) {
							String StoreId = StoreIds.get(j);

							if (getedid.equalsIgnoreCase(StoreId)) {

								DealLat.add(StoreLat.get(j));
								DealLong.add(StoreLong.get(j));
								GetPHONENO.add(StorePhNo.get(j));
								GetEMAILID.add(StoreEmailId.get(j));
							}

						}
					} else if (SELECTED_CAT.contains("All")) {

						dealList.add(Deallist.get(i));

						String getedid = Deallist.get(i).getDealStore();

						DealStoreId.add(getedid);

						DealList.add(Deallist.get(i).getDealStoreName());
						DealTitle.add(Deallist.get(i).getDealTitle());
						DealDesctiption.add(Deallist.get(i).getDescription());
						DealDate.add(Deallist.get(i).getDateofDeal());
						DealTheme.add(Deallist.get(i).getDealTemplate());
						DealImage.add(Deallist.get(i).getDealImage());

						for (int j = 0; j < StoreIds.size(); j++) {
							String StoreId = StoreIds.get(j);

							if (getedid.equalsIgnoreCase(StoreId)) {

								DealLat.add(StoreLat.get(j));
								DealLong.add(StoreLong.get(j));
								GetPHONENO.add(StorePhNo.get(j));
								GetEMAILID.add(StoreEmailId.get(j));
							}

						}

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The shared dialog is closed before binding, even when the background step failed.
			progressDialog.dismiss();

			try {

				// dealList is still null only if the background step failed before creating it, in
				// which case the list keeps its previous adapter.
				if (dealList != null) {
					bindAdapter(dealList);

				}

				// No pins without a map.
				for (int i = 0; map != null && i < StoreLat.size(); i++) {
					// Creating a marker
					MarkerOptions markerOptions = new MarkerOptions();

					// Setting the position for the marker
					markerOptions.position(new LatLng(Double.valueOf(StoreLat
							.get(i)), Double.valueOf(StoreLong.get(i))));

					// Setting the title for the marker.
					// This will be displayed on taping the marker
					markerOptions.title(StoreName.get(i) + "\n"
							+ StoreAddress.get(i));

					// Each in-range store gets one pin. The title set above is what the info
					// window adapter shows when the pin is tapped.
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_pin));
					// Placing a marker for the store
					map.addMarker(markerOptions);

					// The camera moves, at zoom 15, only to the last store pinned. With no stores
					// in range it stays where it was.
					if (i == StoreLat.size() - 1) {
						CameraPosition cameraPosition = new CameraPosition.Builder()
								.target(new LatLng(Double.valueOf(StoreLat
										.get(i)), Double.valueOf(StoreLong
										.get(i)))).zoom(15).build();

						map.animateCamera(CameraUpdateFactory
								.newCameraPosition(cameraPosition));

					}

				}

				// "No deals" is decided by DealLat, which only grows when a kept deal's store is
				// found among the in-range stores. The message names SELECTED_CAT, which after a
				// search is the search text.
				if (DealLat.size() == 0) {
					relative_visible_gone.setVisibility(View.VISIBLE);
					photoGrid.setVisibility(View.GONE);

					txt_NodealFound.setText("No deals found for "
							+ SELECTED_CAT);

				} else {
					relative_visible_gone.setVisibility(View.GONE);

					photoGrid.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// sorts deals newest first by timestamp
	public class DealBeanSort implements Comparator<DealBean> {

		@Override
		public int compare(DealBean one, DealBean other) {

			// Passing the arguments in reverse gives descending order. Timestamps are compared as
			// strings, character by character, so this is newest first when all of them have the
			// same number of digits.
			return other.getDateTimestemp().compareTo(one.getDateTimestemp());
		}

	}

	// downloads stores, deals, categories, theme colors and users into the
	// local database

	private class insertDateIntoDb extends AsyncTask<String, String, String> {

		/**
		 * This dialog shadows the activity's shared one, so the copy's progress never touches the
		 * dialog that getStore and GetCategory use.
		 */
		private ProgressDialog progressDialog;
		int storeCount = 0;
		StoreBean storeBean;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(GuestUser.this);
			progressDialog.setMessage("Getting Data From Server !!");
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... args) {
			SimpleDateFormat sdf;
			DatabaseHandler db = new DatabaseHandler(GuestUser.this);
			try {
				ParseQuery<ParseObject> getStoreList = new ParseQuery<ParseObject>(
						"Store");
				// find() blocks until the server answers, which is why it runs inside
				// doInBackground.
				List<ParseObject> todosStore = getStoreList.find();
				if (todosStore != null) {

					for (ParseObject store : todosStore) {
						try {
							Log.i("store", "store");
							// Dates are stored as text in the "MMM dd, yyyy, HH:mm" form, using
							// the device's default locale and time zone.
							sdf = new SimpleDateFormat("MMM dd, yyyy, HH:mm");
							storeBean = new StoreBean();
							storeCount++;
							storeBean.setObjectId(store.getObjectId());
							storeBean.setAddress(store.getString("Address"));

							ParseGeoPoint parseGeoPoint = store
									.getParseGeoPoint("Location");
							// String.valueOf(double) never produces a comma, so the comma split
							// used by getStore and by the deal loop below always yields exactly
							// two parts.
							storeBean.setLocation(String
									.valueOf(parseGeoPoint.getLatitude())
									+ ","
									+ String.valueOf(parseGeoPoint.getLongitude()));
							storeBean.setPhoneNo(store.getString("PhoneNo"));
							if (store.getString("StoreEmailID") != null
									&& !store.getString("StoreEmailID")
											.equalsIgnoreCase("")) {
								storeBean.setStoreEmailId(store
										.getString("StoreEmailID"));
							} else {
								store.getString("");
							}
							storeBean.setStoreName(store.getString("StoreName"));
							storeBean.setUserId(store.getString("UserID"));
							storeBean.setCreateAt(sdf.format(store.getCreatedAt()));
							storeBean.setUpdateAt(sdf.format(store.getUpdatedAt()));
							db.addStore(storeBean);

						} catch (Exception e) {
							// a store that can't be read (no location) is left out, the others are copied
							e.printStackTrace();
						}
					}

				}

				int counter = 0;
				// Deals
				ParseQuery<ParseObject> getDeal = new ParseQuery<ParseObject>(
						"Deal");
				List<ParseObject> todosDeal = getDeal.find();
				if (todosDeal != null) {

					for (ParseObject deal : todosDeal) {
						try {
							Log.i("counter = ", "" + counter);
							sdf = new SimpleDateFormat("MMM dd, yyyy, HH:mm");
							DealBean dealBean = new DealBean();
							dealBean.setObjectId(deal.getObjectId());
							dealBean.setCategory(deal.getString("Category"));
							dealBean.setDateofDeal(deal.getString("DateOfDeal"));
							dealBean.setDateofDeal1(sdf
									.format(deal.getDate("DateOfDeal1")));
							// getData downloads the image bytes right away and stores them in the
							// bean.
							dealBean.setDealImage(deal.getParseFile("DealImage")
									.getData());
							dealBean.setDealStore(deal.getString("DealStore"));
							dealBean.setDealStoreName(deal
									.getString("DealStoreName"));
							dealBean.setDealTemplate(deal.getString("DealTemplate"));
							dealBean.setDealTitle(deal.getString("DealTitle"));
							dealBean.setDescription(deal.getString("Description"));

							// The stores were added to the local database just above, so this
							// lookup finds them. The store list is read again for every deal.
							ArrayList<StoreBean> storeDetails = new DatabaseHandler(
									GuestUser.this).getstorename();

							for (int i = 0; i < storeDetails.size(); i++) {
								String StoreId = storeDetails.get(i).getObjectId();

								// A deal whose store id matches no local store, ignoring case, is
								// saved without coordinates, phone or email.
								if (deal.getString("DealStore")
										.equalsIgnoreCase(StoreId)) {

									String location = storeDetails.get(i)
											.getLocation();

									String[] Splited = location.split(",");

									dealBean.setlat(Splited[0]);
									dealBean.setLang(Splited[1]);
									dealBean.setPhone(storeDetails.get(i)
											.getPhoneNo());
									dealBean.setEmail(storeDetails.get(i)
											.getStoreEmailId());

								}
							}

							Date create = deal.getCreatedAt();

							dealBean.setCreateAt(sdf.format(create));
							dealBean.setUpdateAt(sdf.format(deal.getUpdatedAt()));
							dealBean.setUserId(deal.getString("UserID"));
							counter++;
							db.addDeal(dealBean);
						} catch (Exception e) {
							// a deal that can't be read (no image) is left out, the others are copied
							e.printStackTrace();
						}
					}
				}

				// Category
				ParseQuery<ParseObject> getCategory = new ParseQuery<ParseObject>(
						"Category");
				List<ParseObject> todosCategory = getCategory.find();

				// Unlike stores and deals, categories and theme colours have no try around each
				// record. One bad record therefore ends the copy in the outer catch, before the
				// flag is set.
				if (todosCategory != null) {
					for (ParseObject category : todosCategory) {
						Log.i("category", "category");
						sdf = new SimpleDateFormat("MMM dd, yyyy, HH:mm");
						CategoryBean categoryBean = new CategoryBean();
						categoryBean.setObjectId(category.getObjectId());
						categoryBean.setCategoryType(category
								.getString("CategoryType"));
						categoryBean.setOrder(category.getInt("Order"));
						categoryBean.setCreateAt(sdf.format(category
								.getCreatedAt()));
						categoryBean.setUpdateAt(sdf.format(category
								.getUpdatedAt()));
						db.addCategory(categoryBean);
					}
				}

				// ThemeColor
				ParseQuery<ParseObject> getThemeColor = new ParseQuery<ParseObject>(
						"ThemeColor");
				List<ParseObject> todosThemeColor = getThemeColor.find();

				if (todosThemeColor != null) {
					for (ParseObject themeColor : todosThemeColor) {
						Log.i("ThemeColor", "ThemeColor");
						sdf = new SimpleDateFormat("MMM dd, yyyy, HH:mm");
						ThemeColorBean themeColorBean = new ThemeColorBean();
						themeColorBean.setObjectId(themeColor.getObjectId());
						themeColorBean.setThemeColor(themeColor
								.getString("ThemeColor"));
						themeColorBean.setCreateAt(sdf.format(themeColor
								.getCreatedAt()));
						themeColorBean.setUpdateAt(sdf.format(themeColor
								.getUpdatedAt()));
						db.addThemeColor(themeColorBean);
					}

				}

				// The copy is done once the server was read; a failed one is tried again on the
				// next start.
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(GuestUser.this).edit();
				editor.putBoolean("FIRSTTIMELOADDATA", true);
				editor.commit();

				ParseQuery<ParseUser> query = ParseUser.getQuery();
				// findInBackground returns without waiting, so the task finishes and closes its
				// dialog before any user is saved. The user copy is also not covered by the flag
				// set above.
				query.findInBackground(new FindCallback<ParseUser>() {

					@Override
					public void done(List<ParseUser> arg0, ParseException arg1) {

						// A non-null exception means the query failed, and in that case no user is
						// stored.
						if (arg1 == null) {
							for (ParseUser user : arg0) {

								try {

									SimpleDateFormat sdf = new SimpleDateFormat(
											"MMM dd, yyyy, HH:mm");

									UserBean userBean = new UserBean();
									userBean.setObjectId(user.getObjectId());
									userBean.setUserName(user.getUsername());
									userBean.setPassword(user
											.getString("password"));
									userBean.setEmailVerified(String
											.valueOf(user
													.getBoolean("emailVerified")));
									userBean.setAddress(user
											.getString("Address"));
									userBean.setArea(user.getString("Area"));
									userBean.setCity(user.getString("City"));
									userBean.setCountry(user
											.getString("Country"));
									userBean.setDealRange(user
											.getString("DealRangeKM"));
									userBean.setName(user.getString("Name"));
									userBean.setPhone(user.getString("Phone"));
									userBean.setPinCode(user
											.getString("Pincode"));
									if (user.getParseFile("ProfilePic") != null) {
										ParseFile userImage = user
												.getParseFile("ProfilePic");
										userBean.setProfilePic(userImage
												.getData());
									} else {
										byte[] temp = new byte[1024];
										userBean.setProfilePic(temp);
									}

									userBean.setState(user.getString("State"));
									userBean.setEmail(user.getEmail());
									userBean.setUserType(user
											.getString("usertype"));
									userBean.setCreatedAt(sdf.format(user
											.getCreatedAt()));
									userBean.setUpdateAt(sdf.format(user
											.getUpdatedAt()));
									db.addUser(userBean);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(String args) {
			// This closes only the dialog this task created in onPreExecute.
			progressDialog.dismiss();
		}
	}

}
