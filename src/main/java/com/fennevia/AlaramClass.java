/*
 * Posts a daily notification for deals dated today at stores near the user. The constructor
 * schedules an AlarmTask on a Timer at the requested clock time and repeats it every day. Each run
 * reads the user's deal range into a kilometre radius and posts a location read to the handler's
 * thread. That run then starts getStore, which keeps the stored stores inside the radius and fills
 * the parallel deal lists for their deals. Its onPostExecute starts GetCategory, which rebuilds
 * the category list and notifies for each deal dated today whose category was selected, or for
 * every such deal when nothing is selected. The steps share state only through fields, so they
 * depend on this order.
 */
package com.fennevia;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.parse.ParseGeoPoint;
import com.parse.ParseUser;
import com.fennevia.bean.CategoryBean;
import com.fennevia.bean.DealBean;
import com.fennevia.bean.StoreBean;
import com.fennevia.bean.UserBean;
import com.fennevia.util.Category;
import com.ixmebex.dealndiscount.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

@SuppressLint("SimpleDateFormat")
public class AlaramClass {
	ParseUser currentUser;
	/**
	 * Search radius in kilometres. It starts at 5 and keeps its last value whenever the user has
	 * no deal range.
	 */
	double GetKm=5.0;
	ArrayList<String> GetPHONENO;
	ArrayList<String> GetEMAILID;
	GPSTracker gps;
	String[] storeIds;
	double latitude, longitude;
	Context mContext;
	/**
	 * The deal lists run in parallel: index i of DealList, DealDesctiption, DealDate, DealTheme,
	 * DealTitle, DealStoreId, DealCat and DealImage describes the same deal. All of them are
	 * rebuilt on each getStore pass.
	 */
	ArrayList<String> DealList;
	ArrayList<String> DealDesctiption;
	ArrayList<String> DealTheme;
	ArrayList<String> DealDate;
	ArrayList<String> DealTitle;
	ArrayList<String> DealStoreId;
	ArrayList<String> DealCat, DealLat, DealLong;
	/**
	 * Parallel store lists: index k of StoreIds, StoreLat, StoreLong, StoreAddress, StoreEmailId
	 * and StorePhNo describes one store inside the radius.
	 */
	ArrayList<String> StoreIds;
	ArrayList<String> StoreLat;
	ArrayList<String> StoreLong;
	ArrayList<String> StoreAddress;
	ArrayList<String> StoreEmailId;
	ArrayList<String> StorePhNo;

	/**
	 * Nothing in this class changes this value, and while it stays "All", getStore keeps every
	 * deal returned for the in-range stores.
	 */
	String SELECTED_CAT = "All";
	ArrayList<Category> CATEGORY = new ArrayList<Category>();
	ArrayList<byte[]> DealImage = new ArrayList<byte[]>();
	/**
	 * Categories chosen by the caller. An empty list means every deal dated today is notified.
	 */
	ArrayList<String> getselectedcat = new ArrayList<String>();
	/**
	 * Miles are multiplied by this to get kilometres: 3 miles becomes 4.828 km.
	 */
	double convertRatio=1.60934;// miles to km

	Handler handler;

	SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
	SimpleDateFormat CurrentDate;

	Timer _timer =  new Timer();
	Date alarmTime;
	ArrayList<DealBean> dealList;
	Date dt;
	String time1;
	String[] value;

	/**
	 * hours is reduced modulo 12 and the am_pm string picks the half of the day. Any value other
	 * than "am" (ignoring case) means PM, so hours 14 with "pm" and hours 2 with "pm" both give 2
	 * PM, and 12 with "pm" gives noon.
	 */
	public AlaramClass(int hours, int minute, int second, String am_pm, ArrayList<String> getselectedcat, Context myContext) {
		_timer.cancel();
		mContext = myContext;
		handler = new Handler();
		this.getselectedcat = getselectedcat;
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR, hours % 12);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		// dt is the present moment, the reference for deciding whether the alarm time is still
		// ahead.
		dt = Calendar.getInstance().getTime();
		time1 = sdf.format(dt);
		// value holds the clock part and the AM/PM marker of now, for example "10:15" and "AM".
		value = time1.split(" ");
		// The first run is today if the requested time is still ahead; otherwise it moves one day
		// on. With a 10:15 AM start, 2 pm runs today and 9 am tomorrow.
		calendar.set(Calendar.AM_PM, am_pm.equalsIgnoreCase("am") ? Calendar.AM : Calendar.PM);
		if(calendar.getTime().after(dt)){
			if (am_pm.equalsIgnoreCase("am")) {
				calendar.set(Calendar.AM_PM, Calendar.AM);
			} else {
				calendar.set(Calendar.AM_PM, Calendar.PM);
			}

			alarmTime = calendar.getTime();
		}else {
			if (am_pm.equalsIgnoreCase("am")) {
				calendar.set(Calendar.AM_PM, Calendar.AM);
			} else {
				calendar.set(Calendar.AM_PM, Calendar.PM);
			}
			calendar.add(Calendar.DATE, 1);
			alarmTime = calendar.getTime();
		}

		// The first Timer is cancelled at the top of the constructor, so this one carries the only
		// schedule. Its tasks run on the Timer's own background thread, not on the handler's
		// thread.
		_timer = new Timer();
		// The period is 86,400,000 ms (one day).
		_timer.schedule(new AlarmTask(), alarmTime, TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS));

		Log.d("TimerScheduled", "TimerScheduled" + alarmTime.toString());
	}

	/******************* get the current loaction *****************************/
	private void getCurrentLocation() {
		// Runs on the Looper of the thread that built this object, which GPSTracker and the dialog
		// use. The store query starts there, once the fix is read.
		handler.post(new Runnable() {
			// If no fix can be had, latitude and longitude keep the previous run's values (0, 0 on
			// the first run), and the store query still runs after the settings dialog is shown.
			public void run() {

				gps = new GPSTracker(mContext);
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
				new getStore().execute();
			}
		});
	}
	/******************* check the gps is on or off   ***********************/
	private void checkGps() {
		// The dialog is built on mContext, so it needs a context that can show windows.
		// FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that is not an
		// Activity.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

		// Setting Dialog Title
		alertDialog.setTitle("GPS settings");

		// Setting Dialog Message
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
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

	class AlarmTask extends TimerTask {
		/**
		 * Runs once per day on the Timer thread. It refreshes the radius, then hands off to the
		 * handler thread through getCurrentLocation.
		 */
		public void run() {
			Log.d("TimerCalled", "TimerCalled");
			CurrentDate = new SimpleDateFormat("dd/MM/yyyy");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			DatabaseHandler db=new DatabaseHandler(mContext);
			// The user is looked up by the id stored under "ObjecTID" in the default preferences;
			// "" is used when that key is absent.
			UserBean userBean = db.getUserFromObjecTId(prefs.getString("ObjecTID", ""));
			
			String DealRangeKM=userBean.getDealRange();
			Log.e("DealRangeKM", ""+DealRangeKM);
			if(DealRangeKM!=null)
			{
				// The range is read as "<number> <unit>". "10 km" gives 10, while any other unit
				// is treated as miles: "3 miles" gives 3 × 1.60934 = 4.828 km.
				String[] separated = DealRangeKM.split(" ");
				GetKm=Double.valueOf(separated[0]);
				if (!separated[1].equalsIgnoreCase("km")) {
					GetKm=GetKm*convertRatio;
				}
				Log.e("GetKm", ""+GetKm);
			}

			getCurrentLocation();
		}
	}


	/******************* get All Category using asyncTask ***********************/
	private class GetCategory extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CATEGORY.clear();
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				DatabaseHandler db = new DatabaseHandler(mContext);
				ArrayList<CategoryBean> cList = db.getAllCategory();
				CATEGORY.clear();
				Category AllCat = new Category();
				AllCat.setName("All");
				CATEGORY.add(AllCat);
				for (int i = 0; i < cList.size(); i++) {
					Category cat = new Category();
					cat.setName(cList.get(i).getCategoryType());
					CATEGORY.add(cat);
				}
			} catch (Exception e1) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String args) {
			for(int i=0;i<DealCat.size();i++)
			{
				String CAT=DealCat.get(i);
				Log.e("DealCat", ""+CAT);
			}
			for(int i=0;i<DealDate.size();i++)
			{
				String DATE=DealDate.get(i);
				Log.e("DATE", ""+DATE);
				try {
					// Today is formatted and parsed again as dd/MM/yyyy so its time of day drops
					// out, and compareTo returns 0 only when the deal falls on the same calendar
					// day. A date that fails to parse throws, and the catch skips just that deal.
					Date date1 =CurrentDate.parse(DATE);
					Date date2 =CurrentDate.parse(CurrentDate.format(new Date()));

					int result = date1.compareTo(date2);
					if(result==0){
						Log.e("is eq", ""+date1+" date2 ="+date2);

						// A deal is notified when its category equals both a loaded category and a
						// selected one, ignoring case. Each matching pair of entries sends one
						// notification.
						if(getselectedcat.size()>0){
							for(int i2=0;i2<CATEGORY.size();i2++){
								String GETCAT=CATEGORY.get(i2).getName();
								for(int k=0;k<getselectedcat.size();k++){
									String SELECTEDCAT=getselectedcat.get(k);

									if(SELECTEDCAT.equalsIgnoreCase(GETCAT) && GETCAT.equalsIgnoreCase(DealCat.get(i))){
										String Msg_CatName=DealCat.get(i);
										String Msg_DealDescriptiom = DealDesctiption.get(i);
										String Msg_DealTitle = DealTitle.get(i);
										int icon = R.drawable.appicon;
										long when = System.currentTimeMillis();
										String appname = mContext.getResources().getString(R.string.app_name);
										NotificationManager notificationManager = ( NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
										int currentapiVersion = android.os.Build.VERSION.SDK_INT;
										// Request code 0 and flags 0 are used for every deal, so
										// each notification opens HomeActivity.
										PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, HomeActivity.class), 0);
										// From API 11 on, the notification is built with
										// NotificationCompat. Older versions use the Notification
										// constructor with the category name as ticker text.
										if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
											Notification notification=new NotificationCompat.Builder(mContext)
											.setContentIntent(contentIntent)
											.setSmallIcon(icon)
											.setTicker(appname)
											.setWhen(0)
											.setAutoCancel(true)
											.setContentTitle(Msg_DealTitle)
											.setContentText(Msg_DealDescriptiom)
											.build();
											// The id is the current time cast to int plus the deal's
											// index, so deals notified in the same millisecond do
											// not replace one another.
											notificationManager.notify((int)when + i, notification);
										} else {
											Notification notification = new Notification(icon, Msg_CatName, 0);
											notification.setLatestEventInfo(mContext, Msg_DealTitle, Msg_DealDescriptiom, contentIntent);
											notification.flags |= Notification.FLAG_AUTO_CANCEL;
											notificationManager.notify((int) when + i, notification);
										}
									}
								}
							}

						}else{
							// With no categories selected, every deal dated today is notified.
							// Here the ticker shows the deal title rather than the app name.
							String Msg_CatName=DealCat.get(i);
							String Msg_DealDescriptiom = DealDesctiption.get(i);
							String Msg_DealTitle = DealTitle.get(i);
							int icon = R.drawable.appicon;
							long when = System.currentTimeMillis();
							NotificationManager notificationManager = ( NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
							int currentapiVersion = android.os.Build.VERSION.SDK_INT;
							PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, HomeActivity.class), 0);
							if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
								Notification notification=new NotificationCompat.Builder(mContext)
								.setContentIntent(contentIntent)
								.setSmallIcon(icon)
								.setTicker(Msg_DealTitle)
								.setWhen(0)
								.setAutoCancel(true)
								.setContentTitle(Msg_DealTitle)
								.setContentText(Msg_DealDescriptiom)
								.build();
								notificationManager.notify((int)when + i, notification);
							} else {
								Notification notification = new Notification(icon, Msg_CatName, 0);
								notification.setLatestEventInfo(mContext, Msg_DealTitle, Msg_DealDescriptiom, contentIntent);
								notification.flags |= Notification.FLAG_AUTO_CANCEL;
								notificationManager.notify((int) when + i, notification);
							}
						}
					}

				} catch (Exception e) {
				}
			}
		}
	}

	/****************** get All Store Asy Task*************************/
	class getStore extends AsyncTask<Void, Void, Void> {
		/**
		 * Set when the background pass throws; onPostExecute reads it.
		 */
		boolean failed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... param) {
			try {

				// New lists are created on each pass, so stores and deals from the previous day's
				// run are dropped.
				StoreIds = new ArrayList<String>();
				StoreLat = new ArrayList<String>();
				StoreLong = new ArrayList<String>();
				StoreAddress = new ArrayList<String>();
				StoreEmailId=new ArrayList<String>();
				StorePhNo=new ArrayList<String>();
				DatabaseHandler db = new DatabaseHandler(mContext);
				ArrayList<StoreBean> cList = db.getstorename();
				// The user's position comes from the fields set in getCurrentLocation before this
				// task was started.
				ParseGeoPoint CurrantLocation = new ParseGeoPoint(latitude, longitude);
				for (int i = 0; i < cList.size(); i++) {
					// A store location is stored as "lat,lng"; a malformed entry throws, and the
					// catch below ends the whole pass with no notifications.
					String[] Splited = cList.get(i).getLocation().split(",");
					ParseGeoPoint loc = new ParseGeoPoint(Double.parseDouble(Splited[0]), Double.parseDouble((Splited[1])));
					double distanc = loc.distanceInKilometersTo(CurrantLocation);
					double lat = loc.getLatitude();
					double lang = loc.getLongitude();
					// A store is kept when its distance is at most GetKm. With 5 km, a store 4.2
					// km away is kept and one 5.1 km away is dropped.
					if (distanc >= 0 && distanc <= GetKm) {
						StoreIds.add(cList.get(i).getObjectId());
						StoreLat.add(String.valueOf(lat));
						StoreLong.add(String.valueOf(lang));
						StoreAddress.add(cList.get(i).getAddress());
						StoreEmailId.add(cList.get(i).getStoreEmailId());
						StorePhNo.add(cList.get(i).getPhoneNo());
					}
				}
				// The in-range ids are copied into an array for getDealAll, which returns the
				// deals of those stores only.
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
				GetPHONENO=new ArrayList<String>();
				GetEMAILID=new ArrayList<String>();
				DealImage = new ArrayList<byte[]>();
				DealCat = new ArrayList<String>();
				dealList = new ArrayList<DealBean>();

				ArrayList<DealBean> Deallist = db.getDealAll(storeIds);
				for (int i = 0; i < Deallist.size(); i++) {  
					String GETCATEGORY = Deallist.get(i).getCategory();
					Log.e("GETCATEGORY", "" + GETCATEGORY);
					if (SELECTED_CAT.equalsIgnoreCase(GETCATEGORY)) {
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
						// Looks up the deal's store among the in-range stores with a
						// case-insensitive id match and appends that store's coordinates, phone
						// and email.
						for (int k = 0; k < StoreIds.size(); k++) {
							String StoreId = StoreIds.get(k);
							if (getedid.equalsIgnoreCase(StoreId)) {
								DealLat.add(StoreLat.get(k));
								DealLong.add(StoreLong.get(k));
								GetPHONENO.add(StorePhNo.get(k));
								GetEMAILID.add(StoreEmailId.get(k));
							}
						}
					} else if (SELECTED_CAT.equalsIgnoreCase("All")) {
						// Taken for deals whose category differs from SELECTED_CAT while it is
						// "All"; it appends the same fields as the branch above.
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
						for (int k = 0; k < StoreIds.size(); k++) {
							String StoreId = StoreIds.get(k);
							if (getedid.equalsIgnoreCase(StoreId)) {
								DealLat.add(StoreLat.get(k));
								DealLong.add(StoreLong.get(k));
								GetPHONENO.add(StorePhNo.get(k));
								GetEMAILID.add(StoreEmailId.get(k));
							}
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Categories load only after the deal lists are filled, because
			// GetCategory.onPostExecute reads them. A pass that failed partway notifies nothing.
			if (!failed)
				new GetCategory().execute();
		}
	}

}
