/*
 * The consumer home screen: it lists deals from stores near the user's GPS position, pins those
 * stores on a map, and groups the deals under category tabs. onCreateView reads the user's deal
 * range in kilometres, takes a location fix, then starts GetCategory to fill the tab pager and
 * getStore to load deals. getStore keeps stores within GetKm of latitude/longitude, loads their
 * deals newest first, filters them by SELECTED_CAT, then binds the list and drops map pins. Tab
 * selection and the arrow buttons keep postion and SELECTED_CAT in step and rerun getStore. The
 * search menu and category dialog only refilter the in-memory dealList from the last load.
 */
package com.fennevia;

import CrashReport.CustomUncaughtExceptionHandler;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.PendingIntent;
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
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.fennevia.bean.CategoryBean;
import com.fennevia.bean.DealBean;
import com.fennevia.bean.StoreBean;
import com.fennevia.bean.UserBean;
import com.fennevia.util.Category;
import com.fennevia.util.Utility;
import com.ixmebex.dealndiscount.R;
import com.tjeannin.apprate.AppRate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

@SuppressLint("NewApi")
public class HomeFragmentConsumer extends Fragment {
	private ListView photoGrid;
	ParseUser currentUser;
	/**
	 * Search radius in kilometres that getStore compares store distances against; stays 5 unless
	 * the user's stored deal range replaces it in onCreateView.
	 */
	double GetKm = 5;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private MyPagerAdapter adapter;
	/**
	 * Tab categories filled by GetCategory with "All" at index 0. MyPagerAdapter holds this same
	 * list object, and the page listener and arrow handlers index into it by postion.
	 */
	ArrayList<Category> CATEGORY = new ArrayList<Category>();
	/**
	 * Category name that getStore filters deals by; the value "All" lets every deal through.
	 */
	String SELECTED_CAT = "All";
	TextView txt_NodealFound;
	private PendingIntent pendingIntent;
	RelativeLayout relative_visible_gone;
	ImageView img_leftarrow, img_rightarrow;
	SharedPreferences prefs;
	private InterstitialAd interstitial;

	ArrayList<byte[]> DealImage = new ArrayList<byte[]>();
	Bitmap userImage;
	/**
	 * Index of the selected tab. onPageSelected and the arrow handlers keep it in step with the
	 * pager, and onResume resets it to 0.
	 */
	int postion = 0;

	private GoogleMap map;

	/**
	 * Kilometres per mile, so a range of 10 miles becomes 10 × 1.60934 = 16.0934 km.
	 */
	double convertRatio = 1.60934;

	MapView mapView;
	GPSTracker gps;
	/**
	 * Last fix from GPSTracker, read by getStore in the background; both stay 0.0 until a fix
	 * succeeds, because double fields start at zero.
	 */
	double latitude, longitude;

	// Deal
	ArrayList<String> DealList, DealStoreId, DealLat, DealLong, StoreIds,
			StoreLat, StoreLong, StoreName;

	ArrayList<String> GetPHONENO, GetEMAILID;

	ArrayList<String> DealTheme, DealTitle, DealDesctiption, DealDate,
			DealCat;

	ArrayList<String> StoreEmailId, StorePhNo, StoreAddress;

	/**
	 * Deals of the current category from the last getStore run. Search filters start from it, and
	 * closing the search view rebinds it unchanged.
	 */
	ArrayList<DealBean> dealList;

	/**
	 * Array form of StoreIds, because db.getDealAll takes a String array.
	 */
	String[] storeIds;
	private DealAdapter dealAdapter;

	ProgressDialog progressDialog;

	DisplayMetrics displayMetrics;
	int height;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Installs the crash handler for every thread of the process, and does so again each time
		// the view is created.
		Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(
				getActivity()));
		View rootView = inflater.inflate(R.layout.fragment_home_consumer,
				container, false);
		// Without this call the fragment never receives onCreateOptionsMenu, so the search and
		// refresh items would not appear.
		setHasOptionsMenu(true);
		photoGrid = (ListView) rootView.findViewById(R.id.albumGrid);
		mapView = (MapView) rootView.findViewById(R.id.mapview);
		// MapView needs its lifecycle calls forwarded from the host. onCreate comes before getMap,
		// and onResume, onPause, onDestroy and onLowMemory are forwarded further down.
		mapView.onCreate(savedInstanceState);

		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		relative_visible_gone = (RelativeLayout) rootView
				.findViewById(R.id.relative_visible_gone);
		txt_NodealFound = (TextView) rootView
				.findViewById(R.id.txt_NodealFound);
		img_leftarrow = (ImageView) rootView.findViewById(R.id.img_leftarrow);
		img_rightarrow = (ImageView) rootView.findViewById(R.id.img_rightarrow);
		map = mapView.getMap();

		// getMap is null when the map can't be shown (no Play services).
		if (map != null) {
			map.getUiSettings().setMyLocationButtonEnabled(true);
			map.setMyLocationEnabled(true);
		}

		// Day-precision format that GetCategory uses to parse deal dates and to compare them with
		// today's date.
		CurrentDate = new SimpleDateFormat("dd/MM/yyyy");
		Log.e("CurrentDate", "" + CurrentDate);
		// Initialises the maps library so BitmapDescriptorFactory can build the pin icons used in
		// getStore.onPostExecute.
		MapsInitializer.initialize(getActivity());
		if (map != null) {
			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker arg0) {
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {

					View v = getActivity().getLayoutInflater().inflate(
							R.layout.marker_info, null);

					TextView info = (TextView) v.findViewById(R.id.info);

					info.setText(marker.getTitle());

					return v;
				}
			});
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		DatabaseHandler db = new DatabaseHandler(getActivity());

		// Looks up the signed-in user's row by the object id kept in default preferences under
		// "ObjecTID".
		UserBean userBean = db.getUserFromObjecTId(prefs.getString("ObjecTID",
				""));
		// The range is stored as "<number> <unit>". For example, "10 miles" gives 16.09 km and "5
		// km" gives 5. Any unit other than "km", matched case-insensitively, is treated as miles.
		// The string must contain a space, otherwise separated[1] is out of range.
		String DealRangeKM = userBean.getDealRange();

		Log.e("DealRangeKM", "" + DealRangeKM);

		if (DealRangeKM != null) {
			String[] separated = DealRangeKM.split(" ");

			GetKm = Double.valueOf(separated[0]);

			if (!separated[1].equalsIgnoreCase("km")) {
				GetKm = GetKm * convertRatio;
			}
			Log.e("GetKm ??", GetKm + " " + separated[1]);
		} else {
			GetKm = 5;
		}

		// Runs before getStore because getStore measures every store's distance from
		// latitude/longitude.
		getCurrentLocation();

		// getStore user current
		new getStore().execute();

		// Fills CATEGORY and attaches the pager and tab strip once the categories have loaded.
		new GetCategory().execute();

		// The first tab is selected at start, so the left arrow shows its disabled image.
		if (postion == 0) {
			img_leftarrow.setImageResource(R.drawable.previous_diceble);
			img_rightarrow.setImageResource(R.drawable.next);
		}

		// On each selected page, records the index and takes the category name at that index. The
		// left arrow shows disabled on the first tab and the right arrow on the last. getStore
		// then reloads the deals for that category.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				Log.e("1 arg0", "" + arg0);
				Log.e(" tab tab pos", "" + arg0);

				postion = arg0;

				SELECTED_CAT = CATEGORY.get(arg0).getName();

				Log.e("GETCAT_ON_POS", "" + SELECTED_CAT);
				if (postion == 0) {

					img_leftarrow
							.setImageResource(R.drawable.previous_diceble);
					img_rightarrow.setImageResource(R.drawable.next);

				} else if (postion == CATEGORY.size() - 1) {
					img_leftarrow.setImageResource(R.drawable.previous);
					img_rightarrow
							.setImageResource(R.drawable.next_diceble);
				} else {
					img_leftarrow.setImageResource(R.drawable.previous);
					img_rightarrow.setImageResource(R.drawable.next);
				}

				tabs.notifyDataSetChanged();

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

		// Left arrow: stays put at index 0 and otherwise steps back one. For example, index 3 of 5
		// tabs becomes 2. It then moves the pager to the new index. It assumes CATEGORY has
		// already been loaded.
		img_leftarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (postion == 0) {

					SELECTED_CAT = CATEGORY.get(postion).getName();

					img_leftarrow
							.setImageResource(R.drawable.previous_diceble);
					img_rightarrow.setImageResource(R.drawable.next);
					tabs.notifyDataSetChanged();

				} else if (postion == CATEGORY.size() - 1) {

					postion = postion - 1;

					SELECTED_CAT = CATEGORY.get(postion).getName();

					img_leftarrow.setImageResource(R.drawable.previous);
					img_rightarrow
							.setImageResource(R.drawable.next_diceble);
					tabs.notifyDataSetChanged();

				} else {

					postion = postion - 1;

					SELECTED_CAT = CATEGORY.get(postion).getName();

					img_leftarrow.setImageResource(R.drawable.previous);
					img_rightarrow.setImageResource(R.drawable.next);

					tabs.notifyDataSetChanged();
				}

				pager.setCurrentItem(postion);

			}
		});

		// Right arrow: moves from 0 to 1 when there is more than one tab, stays put on the last
		// tab, and otherwise steps forward one. With a single tab, index 0 is also the last, so
		// the second branch holds it in place.
		img_rightarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (postion == 0 && CATEGORY.size() > 1) {

					postion = postion + 1;
					SELECTED_CAT = CATEGORY.get(postion).getName();
					img_leftarrow
							.setImageResource(R.drawable.previous_diceble);
					img_rightarrow.setImageResource(R.drawable.next);
					tabs.notifyDataSetChanged();

				} else if (postion == CATEGORY.size() - 1) {

					SELECTED_CAT = CATEGORY.get(postion).getName();
					img_leftarrow.setImageResource(R.drawable.previous);
					img_rightarrow
							.setImageResource(R.drawable.next_diceble);
					tabs.notifyDataSetChanged();

				} else {

					postion = postion + 1;

					SELECTED_CAT = CATEGORY.get(postion).getName();

					img_leftarrow.setImageResource(R.drawable.previous);
					img_rightarrow.setImageResource(R.drawable.next);
					tabs.notifyDataSetChanged();
				}

				pager.setCurrentItem(postion);
			}

		});

		// A local copy that shadows the field. Reminder categories are stored as a count under
		// "SelectedCat" and then one name per key "Selec0", "Selec1" and so on.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		ArrayList<String> getselectedcat = new ArrayList<String>();
		int size = prefs.getInt("SelectedCat", 0);

		for (int i = 0; i < size; i++) {

			getselectedcat.add(prefs.getString("Selec" + i, null));

		}

		Log.e("GETTIME",
				prefs.getString("GETTIME", "") + " = "
						+ getselectedcat.toString() + " "
						+ prefs.getString("HRS", "") + " "
						+ prefs.getString("MINUTE", "") + " "
						+ prefs.getString("AM_MP", ""));

		// Hour defaults to "8" and minute to "00", which parses to 0. A stored value that isn't a
		// number makes parseInt throw.
		final int GET_TIME = Integer.parseInt(prefs.getString("HRS", "8"));

		final int GET_MINUTE = Integer.parseInt(prefs.getString("MINUTE", "00"));
		final String AM_MP = prefs.getString("AM_MP", "am");

		// Hands AlaramClass the saved hour, minute, seconds of 0, the am/pm marker and the chosen
		// categories, together with the application context.
		new AlaramClass(GET_TIME, GET_MINUTE, 0,
				AM_MP, getselectedcat, getActivity().getApplicationContext());

		new AppRate(getActivity()).init();
		return rootView;
	}

	/**
	 * Takes a fix only when GPSTracker reports it can. Otherwise it offers the location settings
	 * dialog and leaves the coordinates unchanged, which are 0.0 on first use.
	 */
	private void getCurrentLocation() {

		gps = new GPSTracker(getActivity());

		if (gps.canGetLocation()) {
			try {
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			checkGps();
		}

	}

	/**
	 * Asks the user to enable location. "Settings" opens the system location settings with request
	 * code 1, and "Cancel" just closes the dialog. onResume reads the coordinates again when the
	 * fragment comes back.
	 */
	private void checkGps() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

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

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();

	}

	/**
	 * Forwards resume to the MapView and re-reads the GPS fix without checking canGetLocation,
	 * ignoring any failure. It then returns the pager to the first tab.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();

		gps = new GPSTracker(getActivity());

		try {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		} catch (Exception e) {
		}

		postion = 0;
		pager.setCurrentItem(postion);
	}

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

	/**
	 * Shows the interstitial only after it has finished loading; otherwise the call does nothing.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * The host must be a FragmentActivity. This is a platform Fragment, while the pager adapter
	 * needs the support FragmentManager.
	 */
	public FragmentManager getSupportFragmentManager() {
		return ((FragmentActivity) getActivity()).getSupportFragmentManager();
	}

	/**
	 * A null thumbnail leaves whatever image the view already shows.
	 */
	private void displayImage(Bitmap thumbnail, ImageView img) {
		if (thumbnail != null) {
			img.setImageBitmap(thumbnail);
		}
	}

	/**
	 * One pager page per category. Page titles feed the tab strip, and each page is a
	 * SuperAwesomeCardFragment built from its index and category name.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		ArrayList<Category> array;

		public MyPagerAdapter(FragmentManager fm, ArrayList<Category> array) {
			super(fm);
			this.array = array;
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
		public android.support.v4.app.Fragment getItem(int position) {
			Log.i("Title " + position, array.get(position).getName());
			return SuperAwesomeCardFragment.newInstance(position, array
					.get(position).getName());
		}

		/**
		 * Swaps in a new category list and tells the pager to rebuild its pages.
		 */
		public void refresh(ArrayList<Category> array) {
			this.array = array;
			notifyDataSetChanged();
		}
	}

	/**
	 * Loads the deals for the current tab. onPreExecute shows a non-cancelable dialog.
	 * doInBackground fills the field lists from the local database. onPostExecute binds the list,
	 * adds pins and switches between the list and the empty message.
	 */
	private class getStore extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// New lists on every run, so results from an earlier category or location don't
				// accumulate.
				StoreIds = new ArrayList<String>();
				StoreLat = new ArrayList<String>();
				StoreLong = new ArrayList<String>();
				StoreAddress = new ArrayList<String>();
				StoreEmailId = new ArrayList<String>();
				StorePhNo = new ArrayList<String>();
				StoreName = new ArrayList<String>();

				DatabaseHandler db = new DatabaseHandler(getActivity());
				ArrayList<StoreBean> cList = db.getstorename();

				ParseGeoPoint CurrantLocation = new ParseGeoPoint(latitude,
						longitude);

				for (int i = 0; i < cList.size(); i++) {

					// Store locations are kept as "lat,long" text. A malformed entry throws, and
					// the catch below then ends the whole scan.
					String[] Splited = cList.get(i).getLocation().split(",");

					ParseGeoPoint loc = new ParseGeoPoint(
							Double.parseDouble(Splited[0]),
							Double.parseDouble(Splited[1]));
					double distanc = (loc.distanceInKilometersTo(CurrantLocation));

					double lat = loc.getLatitude();
					double lang = loc.getLongitude();

					// Both ends are inclusive: with GetKm at 5, a store 5.0 km away is kept and
					// one 5.01 km away is skipped.
					if (distanc >= 0 && distanc <= GetKm) {

						StoreIds.add(cList.get(i).getObjectId());
						StoreLat.add(String.valueOf(lat));
						StoreLong.add(String.valueOf(lang));
						StoreAddress.add(cList.get(i).getAddress());
						StoreName.add(cList.get(i).getStoreName());
						StoreEmailId.add(cList.get(i).getStoreEmailId());
						StorePhNo.add(cList.get(i).getPhoneNo());

					}

				}

				storeIds = new String[StoreIds.size()];
				int pos = 0;
				for (String value : StoreIds) {
					storeIds[pos] = value;
					pos++;
				}

				// Deal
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
				DealCat = new ArrayList<String>();

				dealList = new ArrayList<DealBean>();

				ArrayList<DealBean> Deallist = db.getDealAll(storeIds);

				// Puts the newest deals first, so the list and the search results keep that order.
				Collections.sort(Deallist, new DealBeanSort());

				for (int i = 0; i < Deallist.size(); i++) {
					String GETCATEGORY = Deallist.get(i).getCategory();

					Log.e("GETCATEGORY", GETCATEGORY + "");

					// Category match ignores case. When SELECTED_CAT is "All", this branch only
					// catches deals whose category is literally "All", and the else-if below adds
					// every other deal, so all deals end up in the list.
					if (SELECTED_CAT.equalsIgnoreCase(GETCATEGORY)) {

						String getedid = Deallist.get(i).getDealStore();

						dealList.add(Deallist.get(i));

						DealStoreId.add(getedid);
						DealList.add(Deallist.get(i).getDealStoreName());
						DealTitle.add(Deallist.get(i).getDealTitle());
						DealDesctiption.add(Deallist.get(i).getDescription());
						DealDate.add(Deallist.get(i).getDateofDeal());
						DealTheme.add(Deallist.get(i).getDealTemplate());
						DealCat.add(Deallist.get(i).getCategory());
						DealImage.add(Deallist.get(i).getDealImage());

						// Attaches the coordinates and contact details of the deal's store by
						// scanning the nearby store ids. A deal whose store isn't in range adds
						// nothing to these four lists.
						for (int j = 0; j < StoreIds.size(); j++) {
							String StoreId = StoreIds.get(j);

							if (getedid.equalsIgnoreCase(StoreId)) {
								DealLat.add(StoreLat.get(j));
								DealLong.add(StoreLong.get(j));
								GetPHONENO.add(StorePhNo.get(j));
								GetEMAILID.add(StoreEmailId.get(j));

							}
						}

					} else if (SELECTED_CAT.equalsIgnoreCase("All")) {

						dealList.add(Deallist.get(i));

						String getedid = Deallist.get(i).getDealStore();

						DealStoreId.add(getedid);
						DealList.add(Deallist.get(i).getDealStoreName());
						DealTitle.add(Deallist.get(i).getDealTitle());
						DealDesctiption.add(Deallist.get(i).getDescription());
						DealDate.add(Deallist.get(i).getDateofDeal());
						DealTheme.add(Deallist.get(i).getDealTemplate());
						DealCat.add(Deallist.get(i).getCategory());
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
				// Any failure leaves the lists filled up to that point, and onPostExecute still
				// runs with them.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// dealList is null only when the first run failed before the list was created.
			if (dealList != null) {
				bindAdapter(dealList);
			}

			// Adds one pin per nearby store and centres the camera at zoom 15 on the last one.
			// With no nearby stores, or no map, the camera is not moved.
			for (int i = 0; map != null && i < StoreLat.size(); i++) {
				MarkerOptions marker = new MarkerOptions()
						.position(
								new LatLng(Double.valueOf(StoreLat.get(i)),
										Double.valueOf(StoreLong.get(i))))
						.title(StoreName.get(i) + "" + "\n" + StoreAddress.get(i));

				marker.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_pin));
				map.addMarker(marker);

				if (i == StoreLat.size() - 1) {
					CameraPosition cameraPosition = new CameraPosition.Builder()
							.target(new LatLng(Double.valueOf(StoreLat.get(i)),
									Double.valueOf(StoreLong.get(i))))
							.zoom(15).build();
					map.animateCamera(CameraUpdateFactory
							.newCameraPosition(cameraPosition));

				}
			}

			// The empty state depends on deals whose store was matched in range, not on the size
			// of dealList.
			if (DealLat.size() == 0) {
				relative_visible_gone.setVisibility(View.VISIBLE);
				photoGrid.setVisibility(View.GONE);

				txt_NodealFound.setText("No deals found for"+" "+SELECTED_CAT);

			} else {
				relative_visible_gone.setVisibility(View.GONE);
				photoGrid.setVisibility(View.VISIBLE);

			}

		}
	}

	/**
	 * Builds list rows from bindList. The long constructor only keeps the images and leaves
	 * bindList empty, so that adapter reports no rows. The one-argument constructor shares the
	 * list it is given.
	 */
	public class DealAdapter extends BaseAdapter {
		ArrayList<DealBean> bindList = new ArrayList<DealBean>();

		ArrayList<byte[]> DealImage;

		public DealAdapter(Context context, ArrayList<String> DealList,
				ArrayList<String> DealDesctiption, ArrayList<String> DealDate,
				ArrayList<String> DealTheme, ArrayList<String> DealLat,
				ArrayList<String> DealLong, ArrayList<String> GetPHONENO,
				ArrayList<String> GetEMAILID, ArrayList<String> DealTitle,
				ArrayList<byte[]> DealImage) {
			this.DealImage = DealImage;
		}

		public DealAdapter(ArrayList<DealBean> dealList2) {
			bindList = dealList2;
		}

		@Override
		public int getCount() {
			return bindList.size();
		}

		@Override
		public Object getItem(int position) {
			return bindList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled row is reused as it is. Every field below, the background and the click
			// listener are set again on each call, so no stale data from another deal remains.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.deal_list_item,
						null);
			}

			// Template names "Red", "Blue" and "Orange" each pick their own background, compared
			// case-insensitively; any other name gets the fourth colour.
			if (bindList.get(position).getDealTemplate()
					.equalsIgnoreCase("Red")) {

				convertView.setBackgroundColor(Color.parseColor("#F36176"));
			} else if (bindList.get(position).getDealTemplate()
					.equalsIgnoreCase("Blue")) {

				convertView.setBackgroundColor(Color.parseColor("#5CA7E0"));
			} else if (bindList.get(position).getDealTemplate()
					.equalsIgnoreCase("Orange")) {

				convertView.setBackgroundColor(Color.parseColor("#FF7659"));
			} else {

				convertView.setBackgroundColor(Color.parseColor("#9E7AC2"));
			}

			TextView tvDealTitle = (TextView) convertView
					.findViewById(R.id.tvDealTitle);
			TextView tvDealDescription = (TextView) convertView
					.findViewById(R.id.tvDealDescription);
			TextView tvDealstore = (TextView) convertView
					.findViewById(R.id.tvDealstore);

			ImageView img_dealimage = (ImageView) convertView
					.findViewById(R.id.img_dealimage);
			TextView tvDealDate = (TextView) convertView
					.findViewById(R.id.tvDealDate);

			TextView createdTime = (TextView) convertView
					.findViewById(R.id.createdTime);

			// The stored timestamp is text, parsed to a long before being formatted as elapsed
			// time.
			createdTime.setText("Posted on : "
					+ Constants.getTimeAgo(Long.valueOf(bindList.get(position).getDateTimestemp())));

			// Keeps 22% of the screen height in integer arithmetic; for example, 1920 pixels gives
			// 42240 / 100 = 422.
			displayMetrics = getResources().getDisplayMetrics();
			height = displayMetrics.heightPixels;
			height = (height * 22) / 100;

			try {

				// Decodes the deal's stored image bytes into a bitmap for the circular crop below.
				userImage = Utility.getPhoto(bindList.get(position)
						.getDealImage());

				// Crops the deal image to a circle centred in the image, with a diameter equal to
				// the image width. The new ARGB_8888 bitmap stays transparent outside the circle.
				// On any exception the row shows no image, and its text is still filled in.
				Bitmap circleBitmap = Bitmap.createBitmap(userImage.getWidth(),
						userImage.getHeight(), Bitmap.Config.ARGB_8888);

				BitmapShader shader = new BitmapShader(userImage,
						Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);

				Canvas cnavas = new Canvas(circleBitmap);
				cnavas.drawCircle(userImage.getWidth() / 2,
						userImage.getHeight() / 2, userImage.getWidth() / 2,
						paint);

				img_dealimage.setImageBitmap(circleBitmap);

			} catch (Exception e) {
				img_dealimage.setImageDrawable(null);
			}

			tvDealstore.setText(bindList.get(position).getDealStoreName());
			tvDealDescription.setText(bindList.get(position).getDescription());
			tvDealTitle.setText(bindList.get(position).getDealTitle());
			tvDealDate.setText("Deal Date : "
					+ bindList.get(position).getDateofDeal());

			// Opens Deal_Details with the date, coordinates, email, phone and object id read from
			// the bean at this row's position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(getActivity(), Deal_Details.class);

					i.putExtra("DealDate", bindList.get(position)
							.getDateofDeal());
					i.putExtra("DealLat", bindList.get(position).getLat());

					i.putExtra("DealLong", bindList.get(position).getLang());

					i.putExtra("GetEMAILID", bindList.get(position).getEmail());
					i.putExtra("GetPHONENO", bindList.get(position).getPhone());

					i.putExtra("ObjectId", bindList.get(position).getObjectId());
					startActivity(i);

				}
			});

			return convertView;
		}

	}

	/**
	 * Keeps deals whose store name, title or category contains the query, ignoring case. The
	 * else-if chain adds each deal at most once. For example, "piz" matches the title "Pizza
	 * Offer". Only the list shown changes; dealList is left as it is.
	 */
	public void searchDeal(String search) {

		ArrayList<DealBean> searchdeal = new ArrayList<DealBean>();

		for (DealBean d : dealList) {

			if (d.getDealStoreName() != null
					&& d.getDealStoreName().toLowerCase().contains(search.toLowerCase())) {
				searchdeal.add(d);
			} else if (d.getDealTitle() != null
					&& d.getDealTitle().toLowerCase().contains(search.toLowerCase())) {
				searchdeal.add(d);
			} else if (d.getCategory() != null
					&& d.getCategory().toLowerCase().contains(search.toLowerCase())) {
				searchdeal.add(d);
			}

		}

		bindAdapter(searchdeal);
	}

	/**
	 * Keeps deals whose category contains the given text, with a case-sensitive match. It only
	 * searches the deals already loaded for the current tab.
	 */
	public void searchDealbyCategory(String search) {

		ArrayList<DealBean> searchdeal = new ArrayList<DealBean>();

		for (DealBean d : dealList) {

			if (d.getCategory() != null && d.getCategory().contains(search)) {
				searchdeal.add(d);
			}

		}

		bindAdapter(searchdeal);
	}

	/**
	 * A new adapter each time, so the list shows exactly the given deals in their given order.
	 */
	public void bindAdapter(ArrayList<DealBean> dealList2) {
		dealAdapter = new DealAdapter(dealList2);
		photoGrid.setAdapter(dealAdapter);
	}

	/**
	 * Sorts deals in descending order of the timestamp string. Strings compare character by
	 * character, so "999" ranks as newer than "1000"; the order is numeric only when the strings
	 * are the same length.
	 */
	public class DealBeanSort implements Comparator<DealBean> {

		@Override
		public int compare(DealBean one, DealBean another) {
			return another.getDateTimestemp().compareTo(
					one.getDateTimestemp());
		}

	}

	/**
	 * Rebuilds the tab categories: "All" first, then each category type from the local database in
	 * the order returned. onPostExecute attaches the pager and the tab strip.
	 */
	private class GetCategory extends AsyncTask<String, String, String> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CATEGORY.clear();
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Loading ...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected String doInBackground(String... args) {
			try {

				DatabaseHandler db = new DatabaseHandler(getActivity());
				ArrayList<CategoryBean> cList = db.getAllCategory();
				// Cleared here as well, so only the list built in this run remains.
				CATEGORY.clear();

				Category AllCat = new Category();
				AllCat.setName("All");
				CATEGORY.add(AllCat);

				for (int i = 0; i < cList.size(); i++) {

					Category cat = new Category();
					cat.setName(cList.get(i).getCategoryType());

					CATEGORY.add(cat);

				}

			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String args) {
			progressDialog.dismiss();
			// The adapter shares the CATEGORY list itself, so getCount follows its current size.
			adapter = new MyPagerAdapter(getSupportFragmentManager(), CATEGORY);
			pager.setAdapter(adapter);
			tabs.setViewPager(pager);

			for (int i = 0; i < DealCat.size(); i++) {
				String CAT = DealCat.get(i);

				Log.e("DealCat", CAT + "");
			}

			// Reads the reminder settings again, in the same layout onCreateView uses.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());

			String GETTIME = prefs.getString("GETTIME", "");
			String HRS = prefs.getString("HRS", "");
			String MINUTE = prefs.getString("MINUTE", "");
			String AM_MP = prefs.getString("AM_MP", "");

			ArrayList<String> getselectedcat = new ArrayList<String>();
			int size = prefs.getInt("SelectedCat", 0);

			for (int i = 0; i < size; i++) {

				getselectedcat.add(prefs.getString("Selec" + i, null));

			}

			Log.e("GETTIME",
					prefs.getString("GETTIME", "") + " = "
							+ getselectedcat.toString() + " "
							+ prefs.getString("HRS", "") + " "
							+ prefs.getString("MINUTE", "") + " "
							+ prefs.getString("AM_MP", ""));

			// Each deal date is parsed with the dd/MM/yyyy format. Today is formatted and then
			// parsed again, which drops the time of day, so compareTo returns 0 only for the same
			// calendar day. Dates that don't parse are skipped by the empty catch.
			for (int i = 0; i < DealDate.size(); i++) {

				String DATE = DealDate.get(i);
				Log.e("DATE", DATE + "");
				Date date1;
				try {
					date1 = CurrentDate.parse(DATE);

					Date date2 = CurrentDate.parse(CurrentDate.format(new Date()));

					if (date1.compareTo(date2) == 0) {
						Log.e("is eq", date1 + "" + " date2 =" + date2);

						for (int j = 0; j < CATEGORY.size(); j++) {
							String GETCAT = CATEGORY.get(j).getName();

							if (getselectedcat.size() > 0) {

								for (int k = 0; k < getselectedcat.size(); k++) {

									String SELECTEDCAT = getselectedcat.get(k);

									if (SELECTEDCAT.equalsIgnoreCase(GETCAT)) {

									}

								}

							} else {

								for (int k = 0; k < getselectedcat.size(); k++) {

									String SELECTEDCAT = getselectedcat.get(k);

									if (SELECTEDCAT.equalsIgnoreCase(GETCAT)) {

									}

								}

							}

						}

					}
				} catch (Exception e) {
				}

			}
		}

	}

	/**
	 * Created in onCreateView before either task starts, and shared by GetCategory for parsing and
	 * formatting dates.
	 */
	SimpleDateFormat CurrentDate;

	public void searchItem(String dealList2) {

	}

	/**
	 * Builds the menu with the activity's inflater. Submitting a query filters the loaded deals,
	 * and closing the search view restores the full dealList. onQueryTextChange returns false, so
	 * typing alone does not filter.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		getActivity().getMenuInflater().inflate(R.menu.refresh_menu, menu);

		MenuItem searchItem = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) searchItem.getActionView();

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
				searchDeal(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}

		});

	}

	/**
	 * The refresh item opens a bottom dialog that lists the category types from the database.
	 * Picking one filters the loaded deals by that category and closes the dialog. The method
	 * returns true for every item, including ones it doesn't handle.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.refresh:

			final Dialog dialogcat = new Dialog(getActivity());

			dialogcat.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogcat.setContentView(R.layout.dilog_category);
			// Bottom gravity and a transparent window background, together with the slide_up
			// animation, make the list appear to rise from the bottom edge.
			dialogcat.getWindow().setGravity(Gravity.BOTTOM);
			dialogcat.getWindow()
					.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			LinearLayout relative_dialog = (LinearLayout) dialogcat
					.findViewById(R.id.lin_dilog);

			Animation hyperspaceJumpAnimation1 = AnimationUtils.loadAnimation(
					getActivity(), R.anim.slide_up);
			relative_dialog.startAnimation(hyperspaceJumpAnimation1);

			ListView modeList = (ListView) dialogcat.findViewById(R.id.listCat);

			DatabaseHandler db = new DatabaseHandler(getActivity());
			ArrayList<CategoryBean> cList = db.getAllCategory();
			final ArrayList<String> cat = new ArrayList<String>();

			for (int i = 0; i < cList.size(); i++) {
				cat.add(cList.get(i).getCategoryType());
			}

			ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_list_item_1,
					android.R.id.text1, cat);

			modeList.setAdapter(modeAdapter);
			modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					searchDealbyCategory(cat.get(position).toString());
					dialogcat.dismiss();
				}
			});

			dialogcat.show();
			break;

		default:
			break;
		}
		return true;
	}
}
