/*
 * Reads the device location, loads the stores saved under the "ObjecTID" preference from the local
 * database, keeps those within 5 km, and fetches their deals newest first in a background task.
 * The fragment then shows the deals in a list, or an empty-state image when there are none.
 * onCreateView and onActivityResult both start getDeals, and its onPostExecute binds dealList
 * through bindAdapter. Search and category filters build a filtered copy of dealList and rebind
 * it, and closing the search rebinds the full list. DealAdapter draws each row with a template
 * color and a circular crop of the deal image, and tapping a row opens Deal_Details with the
 * deal's fields as extras.
 */
package com.fennevia;

import CrashReport.CustomUncaughtExceptionHandler;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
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
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.ParseGeoPoint;
import com.fennevia.bean.CategoryBean;
import com.fennevia.bean.DealBean;
import com.fennevia.bean.StoreBean;
import com.fennevia.util.Utility;
import com.ixmebex.dealndiscount.R;
import com.tjeannin.apprate.AppRate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("NewApi")
public class HomeFragmentMarchant extends Fragment {
	ListView albumGrid;
	private DealAdapter dealAdapter;
	/**
	 * Full result of the last load. Search and category filters only read it, so clearing a filter
	 * can rebind it unchanged. doInBackground replaces it on every load.
	 */
	ArrayList<DealBean> dealList = new ArrayList<DealBean>();
	ImageView imageview;
	Bitmap userImage;
	SharedPreferences prefs;
	GPSTracker gps;
	double latitude, longitude;
	ProgressDialog progressDialog;
	/**
	 * Filled by doInBackground at the same index as dealList. The location, phone and email lists
	 * gain an entry only when the deal's store id matches a nearby store, ignoring case.
	 */
	ArrayList<String> DealList, DealDesctiption, DealDate,DealCategory, DealTheme, DealLat,GetPHONENO,GetEMAILID,DealTitle,DealObjectId,DealLong;
	/**
	 * Parallel lists for nearby stores: index i in each one describes the same store.
	 */
	ArrayList<String> StoreIds, StoreLat,StoreEmailId,StorePhNo,StoreName ;
	ArrayList<String> StoreLong;
	ArrayList<byte[]> DealImage;
	/**
	 * Array copy of StoreIds, because db.getDealAll takes an array.
	 */
	String storeIds[];
	DisplayMetrics displayMetrics;
	int height;
	AdView adView;

	private InterstitialAd interstitial;

	public HomeFragmentMarchant() {
		DealImage=new ArrayList<byte[]>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Replaces the process-wide default handler for every thread each time the view is
		// created.
		Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(getActivity()));
		View rootView = inflater.inflate(R.layout.fragment_home_marchant, container, false);
		setHasOptionsMenu(true);
		albumGrid = (ListView) rootView.findViewById(R.id.albumGrid);
		imageview = (ImageView) rootView.findViewById(R.id.fragmenthome_imageview);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Must run before getDeals starts, because doInBackground measures distances from latitude
		// and longitude. If no location can be read, those fields keep their earlier values.
		getCurrentLocation();
		// The saved "ObjecTID" value becomes params[0], which selects the stores to load.
		new getDeals().execute(prefs.getString("ObjecTID", ""));
		new AppRate(getActivity()).init();
		return rootView;
	}

	/**
	 * Shows the ad only when it has finished loading, so an early call does nothing.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * On a read failure the exception is printed and the old coordinates stay. Without a location
	 * source the user is offered the settings screen instead.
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

	private void checkGps() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Setting Dialog Title
		alertDialog.setTitle("GPS settings");

		// Setting Dialog Message
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Opens the system location settings; onActivityResult reads the location again and
				// reloads the deals when the user returns.
				startActivityForResult(intent, 1);
			}
		});

		// on pressing cancel button
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 matches the request in checkGps. resultCode is ignored, so any return from
		// settings reads the location again and reloads.
		if (requestCode == 1) {
			getCurrentLocation();
			new getDeals().execute(prefs.getString("ObjecTID", ""));
		}
	}

	private class getDeals extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);

			progressDialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {

				StoreIds = new ArrayList<String>();
				StoreLat = new ArrayList<String>();
				StoreLong = new ArrayList<String>();
				StoreEmailId=new ArrayList<String>();
				StorePhNo=new ArrayList<String>();
				StoreName = new ArrayList<String>();
				DatabaseHandler db = new DatabaseHandler(getActivity());
				ArrayList<StoreBean> cList = db.getstorename(params[0]);
				// current location
				ParseGeoPoint CurrantLocation = new ParseGeoPoint(latitude, longitude);
				// keep only stores within 5 km
				for (int i = 0; i < cList.size(); i++) {
					// Each store location is held as "lat,lng", e.g. "12.97,77.59" gives
					// Splited[0] = "12.97". A value without a comma, or with a bad number, throws
					// here. The outer catch then abandons the remaining stores and every deal
					// list.
					String Splited[] = cList.get(i).getLocation().split(",");
					ParseGeoPoint loc = new ParseGeoPoint(Double.parseDouble(Splited[0]),
							Double.parseDouble(Splited[1]));
					double distanc = loc.distanceInKilometersTo(CurrantLocation);
					double lat = loc.getLatitude();
					double lang = loc.getLongitude();
					// The bounds are inclusive: a store 5.0 km away is kept, one 5.01 km away is
					// dropped.
					if (distanc >= 0 && distanc <= 5) {
						StoreIds.add(cList.get(i).getObjectId());
						StoreLat.add(String.valueOf(lat));
						StoreLong.add(String.valueOf(lang));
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
				DealList = new ArrayList<String>();
				DealDesctiption = new ArrayList<String>();
				DealDate = new ArrayList<String>();
				DealTheme = new ArrayList<String>();
				DealLat = new ArrayList<String>();
				DealLong = new ArrayList<String>();
				DealObjectId = new ArrayList<String>();
				DealTitle=new ArrayList<String>();
				DealCategory=new ArrayList<String>();
				GetPHONENO=new ArrayList<String>();
				GetEMAILID=new ArrayList<String>();
				DealImage=new ArrayList<byte[]>();
				
				
				// Reset before filling. If an exception interrupts the loop, dealList keeps only
				// the deals added so far, and onPostExecute shows that partial list.
				dealList = new ArrayList<DealBean>();
				ArrayList<DealBean> Deallist = new ArrayList<DealBean>();
				// The database is queried only when a store is nearby. Otherwise Deallist stays
				// empty and the empty-state image is shown.
				if (storeIds.length > 0) {
					Deallist = db.getDealAll(storeIds);
					Collections.sort(Deallist, new DealBeanSort());
				}
				for (int i = 0; i < Deallist.size(); i++) {
					String getedid = Deallist.get(i).getDealStore();
					
					dealList.add(Deallist.get(i));

					
					DealList.add(Deallist.get(i).getDealStoreName());
					DealDesctiption.add(Deallist.get(i).getDescription());
					DealDate.add(Deallist.get(i).getDateofDeal());
					DealTheme.add(Deallist.get(i).getDealTemplate());
					DealTitle.add(Deallist.get(i).getDealTitle());
					DealCategory.add(Deallist.get(i).getCategory());
					DealObjectId.add(Deallist.get(i).getObjectId());
					DealImage.add(Deallist.get(i).getDealImage());

					// Linear search of the nearby stores for each deal; the first case-insensitive
					// id match wins and break stops the search.
					for (int j = 0; j < StoreIds.size(); j++) {
						String StoreId = StoreIds.get(j);

						if (getedid.equalsIgnoreCase(StoreId)) {
							DealLat.add(StoreLat.get(j));
							DealLong.add(StoreLong.get(j));
							GetPHONENO.add(StorePhNo.get(j));
							GetEMAILID.add(StoreEmailId.get(j));
							break;
						}
					}
				}
				Log.e("DealLat size ???", "" + DealLat.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Toggles the empty-state image against the list, so exactly one of them is visible.
			if (dealList.size() == 0) {
				imageview.setVisibility(View.VISIBLE);
				albumGrid.setVisibility(View.GONE);
			} else {
				imageview.setVisibility(View.GONE);
				albumGrid.setVisibility(View.VISIBLE);
				bindAdapter(dealList);
			}
		}
	}

	private void displayImage(Bitmap thumbnail, ImageView img) {
		if (thumbnail != null) {
			img.setImageBitmap(thumbnail);
		}
	}

	/**
	 * Rows come only from bindList; getCount, getItem and getView all index into it.
	 */
	public class DealAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<String> DealTitle, DealDesctiption, DealDate, DealList, DealTheme, DealLat, DealLong, DealCategory,GetPHONENO,GetEMAILID,DealObjectId;
		public int pos = 0;
		ArrayList<DealBean> bindList = new ArrayList<DealBean>();
		ArrayList<byte[]> DealImage;

		public DealAdapter(Context context, ArrayList<String> dealList,
				ArrayList<String> dealDesctiption, ArrayList<String> dealDate,
				ArrayList<String> dealTheme, ArrayList<String> dealLat,
				ArrayList<String> dealLong,ArrayList<String> dealObjectId,ArrayList<String> getPHONENO,ArrayList<String> getEMAILID
			,ArrayList<String> dealTitle, ArrayList<String> dealCategory,ArrayList<byte[]> dealImage) {
			super();
			DealImage=dealImage;
		}

		/**
		 * Keeps a reference to the caller's list, not a copy, so later changes to that list show
		 * up on the next redraw.
		 */
		public DealAdapter(ArrayList<DealBean> bindList2) {
			bindList = bindList2;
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
			// The row position serves as the id, so ids follow the current filtered order.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so every view property below must be set on every call, or a row
			// would show stale data from another deal.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.deal_list_item, null);
			}

			// Matched ignoring case, so "red" and "RED" both give the red background. Any other
			// template value falls through to purple.
			if (bindList.get(position).getDealTemplate().equalsIgnoreCase("Red")) {
				convertView.setBackgroundColor(Color.parseColor("#F36176"));
			} else if (bindList.get(position).getDealTemplate().equalsIgnoreCase("Blue")) {
				convertView.setBackgroundColor(Color.parseColor("#5CA7E0"));
			} else if (bindList.get(position).getDealTemplate().equalsIgnoreCase("Orange")) {
				convertView.setBackgroundColor(Color.parseColor("#FF7659"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#9E7AC2"));
			}

			TextView tvDealTitle = (TextView) convertView.findViewById(R.id.tvDealTitle);
			TextView tvDealDescription = (TextView) convertView.findViewById(R.id.tvDealDescription);
			TextView tvDealstore = (TextView) convertView.findViewById(R.id.tvDealstore);
			ImageView img_dealimage = (ImageView) convertView.findViewById(R.id.img_dealimage);
			TextView tvDealDate = (TextView) convertView.findViewById(R.id.tvDealDate);
			TextView createdTime = (TextView) convertView.findViewById(R.id.createdTime);
			
			// The stored timestamp string is parsed as a long and formatted by
			// Constants.getTimeAgo. This sits outside the try, so a non-numeric value throws here.
			createdTime.setText("Posted on : "+Constants.getTimeAgo(Long.valueOf(bindList.get(position).getDateTimestemp())));
			
			displayMetrics = getResources().getDisplayMetrics();
			height = displayMetrics.heightPixels;
			// 22% of the screen height, e.g. 1920 px gives 1920*22/100 = 422.
			height= (height*22)/100;
			try{
			// Utility.getPhoto turns the stored bytes into a Bitmap. Any exception from the steps
			// below lands in the catch.
			userImage = Utility.getPhoto(bindList.get(position).getDealImage());
			// crop the deal image into a circle
			Bitmap circleBitmap = Bitmap.createBitmap(userImage.getWidth(), userImage.getHeight(), Bitmap.Config.ARGB_8888);
			
			BitmapShader shader = new BitmapShader (userImage,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setShader(shader);
			
			Canvas c = new Canvas(circleBitmap);
			// Centre and radius come from integer halves of the size. For a 200x100 image the
			// radius of 100 at (100,50) overruns the top and bottom, so the circle is clipped into
			// a band. Pixels outside the circle stay transparent in the new ARGB_8888 bitmap.
			c.drawCircle(userImage.getWidth()/2, userImage.getHeight()/2, userImage.getWidth()/2, paint);
			
			img_dealimage.setImageBitmap(circleBitmap);
	  		}catch (Exception e) {
				// No image, or bytes that do not decode: clear the picture a recycled row still shows.
				img_dealimage.setImageDrawable(null);
			}
			tvDealstore.setText(bindList.get(position).getDealStoreName());
			tvDealDescription.setText(bindList.get(position).getDescription());
			tvDealTitle.setText(bindList.get(position).getDealTitle());
			tvDealDate.setText("Deal Date : " + bindList.get(position).getDateofDeal());
			// The "DealList" extra carries the store name, as in the other lists.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Location, email and phone come from the bean itself, not from the
						// fragment's parallel lists. The object id is sent under both
						// "DealObjectId" and "ObjectId".
						Intent i = new Intent(getActivity(), Deal_Details.class);
						i.putExtra("DealDate", bindList.get(position).getDateofDeal());
						i.putExtra("DealList", bindList.get(position).getDealStoreName());
						i.putExtra("DealDesctiption", bindList.get(position).getDescription());
						i.putExtra("DealLat", bindList.get(position).getLat());
						i.putExtra("DealLong", bindList.get(position).getLang());
						i.putExtra("GetEMAILID", bindList.get(position).getEmail());
						i.putExtra("GetPHONENO", bindList.get(position).getPhone());
						i.putExtra("DealTitle", bindList.get(position).getDealTitle());
						i.putExtra("DealImage", bindList.get(position).getDealImage());
						i.putExtra("DealObjectId", bindList.get(position).getObjectId());
						i.putExtra("DealCategory", bindList.get(position).getCategory());
						i.putExtra("DealTheme", bindList.get(position).getDealTemplate());
						i.putExtra("ObjectId", bindList.get(position).getObjectId());
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Builds a new adapter on every call instead of updating the old one, so the list redraws from
	 * its top.
	 */
	public void bindAdapter(ArrayList<DealBean> dealList2) {
		dealAdapter = new DealAdapter(dealList2);
		albumGrid.setAdapter(dealAdapter);
	}

	/**
	 * Substring match that ignores case, using the default locale, against store name, then title,
	 * then category. The else-if chain adds a deal once even when several fields match. For
	 * example "piz" matches the title "Pizza Day", and null fields are skipped.
	 */
	public void searchDeal(String search) {
		ArrayList<DealBean> searchdeal = new ArrayList<DealBean>();
		String lowerSearch = search.toLowerCase();
		for (DealBean d : dealList) {
			if (d.getDealStoreName() != null && d.getDealStoreName().toLowerCase().contains(lowerSearch)) {
				searchdeal.add(d);
			} else if (d.getDealTitle() != null && d.getDealTitle().toLowerCase().contains(lowerSearch)) {
				searchdeal.add(d);
			} else if (d.getCategory() != null && d.getCategory().toLowerCase().contains(lowerSearch)) {
				searchdeal.add(d);
			} 
		}
		bindAdapter(searchdeal);
	}

	/**
	 * Orders deals newest first by comparing the timestamp strings. This is a text comparison, so
	 * it matches numeric order only when both strings have the same number of digits.
	 */
	public class DealBeanSort implements Comparator<DealBean> {
		@Override
		public int compare(final DealBean one, final DealBean another) {
			return another.getDateTimestemp().compareTo(one.getDateTimestemp());
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates with the activity's menu inflater rather than the one passed in.
		getActivity().getMenuInflater().inflate(R.menu.refresh_menu, menu);

		final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();
		// Closing the search restores the full list. Returning false lets the SearchView collapse
		// as usual.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				bindAdapter(dealList);
				return false;
			}
		});
		// Filtering happens only on submit. Returning false on each keystroke leaves the list
		// unchanged while typing.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		// This item opens a dialog at the bottom of the screen listing the category types from the
		// local database; it does not reload deals.
		case R.id.refresh:
			final Dialog dialogcat = new Dialog(getActivity());
			dialogcat.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogcat.setContentView(R.layout.dilog_category);
			dialogcat.getWindow().setGravity(Gravity.BOTTOM);
			dialogcat.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			LinearLayout relative_dialog = (LinearLayout) dialogcat.findViewById(R.id.lin_dilog);
			Animation hyperspaceJumpAnimation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
			relative_dialog.startAnimation(hyperspaceJumpAnimation1);
			ListView modeList = (ListView) dialogcat.findViewById(R.id.listCat);
			DatabaseHandler db = new DatabaseHandler(getActivity());
			ArrayList<CategoryBean> cList = db.getAllCategory();

			final ArrayList<String> cat = new ArrayList<String>();
			for (int i = 0; i < cList.size(); i++) {
				cat.add(cList.get(i).getCategoryType());
			}

			ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, android.R.id.text1, cat);
			modeList.setAdapter(modeAdapter);
			modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Filters the current deals by the chosen category, then closes the dialog.
					searchDealbyCategory(cat.get(position).toString());
					dialogcat.dismiss();
				}
			});

			dialogcat.show();

			break;

		default:
			break;
		}
		// Returns true for every item, including unknown ids, so the selection is always reported
		// as handled.
		return true;
	}

	/**
	 * Unlike searchDeal this match is case-sensitive: "Food" matches "Fast Food" but not "food".
	 * Deals with a null category are skipped.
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
}
