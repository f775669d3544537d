/*
 * Collects a new store's name, address, phone, email and an optional typed position, checks them
 * in order, and saves the store. The position defaults to the device fix that getCurrentLocation
 * writes into the latitude and longitude fields when the view is built. Typed values that pass the
 * range check overwrite those fields. createStore copies the form into a StoreBean. With a network
 * it saves a "Store" object in the background and, once the save succeeds, stores the bean locally
 * with the server's id and timestamps; without one it stores the bean locally at once.
 */
package com.fennevia;

import CrashReport.CustomUncaughtExceptionHandler;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.fennevia.bean.StoreBean;
import com.fennevia.util.Utility;
import com.ixmebex.dealndiscount.R;

@SuppressLint("NewApi")
public class CreateStoreFragment extends Fragment {
	
	EditText etStoreName, etAddress, etStorePhno, etEmailid, etLat, etLong;
	Button btCreateStore, btn_menuallylatlng;
	/**
	 * Position used by createStore. It comes from getCurrentLocation or from typed values that
	 * pass the range check, and stays 0.0 if neither sets it.
	 */
	double latitude, longitude;
	GPSTracker gps;
	StoreBean storebean;
	DatabaseHandler db;
	ProgressDialog mProgress;
	SharedPreferences prefs;
	/**
	 * True while the manual latitude/longitude panel is hidden. It starts true in onCreateView, so
	 * the first tap on the toggle button shows the panel.
	 */
	boolean manualLatLngHidden;
	LinearLayout linear_visible_gone;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// This replaces the process-wide default handler, not just this fragment's, and does so
		// each time the view is created.
		Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(getActivity()));
		
		View rootView = inflater.inflate(R.layout.create_store, container, false);
		mProgress = new ProgressDialog(getActivity());
		mProgress.setMessage("Please Wait...");
		// The dialog cannot be dismissed by the user, so it stays up until createStore or its save
		// callback dismisses it.
		mProgress.setCancelable(false);
		db = new DatabaseHandler(getActivity());
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		etStoreName = (EditText) rootView.findViewById(R.id.etStoreName);
		etAddress = (EditText) rootView.findViewById(R.id.etAddress);
		etStorePhno = (EditText) rootView.findViewById(R.id.etStorePhno);
		etEmailid = (EditText) rootView.findViewById(R.id.etEmailid);
		etLat = (EditText) rootView.findViewById(R.id.etLat);
		etLong = (EditText) rootView.findViewById(R.id.etLong);
		linear_visible_gone=(LinearLayout) rootView.findViewById(R.id.linear_visible_gone);
		
		btn_menuallylatlng=(Button) rootView.findViewById(R.id.btn_menuallylatlng);
		
		btCreateStore = (Button) rootView.findViewById(R.id.btCreateStore);
		manualLatLngHidden=true;
		btn_menuallylatlng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(manualLatLngHidden)
				{
					linear_visible_gone.setVisibility(View.VISIBLE);
					manualLatLngHidden=false;
				}
				else
				{
					linear_visible_gone.setVisibility(View.GONE);
					manualLatLngHidden=true;
				}
				
			}
		});
		
		btCreateStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the entered email and phone at error level on every tap, before any check
				// runs.
				Log.e("Phno email", etEmailid.getText().toString()+"  phno"+etStorePhno.getText().toString());
				
				// The checks run in order and only the first failing field gets an error; no store
				// is created until all pass.
				if (!Utility.validateString(etStoreName.getText().toString())) 
				{
					etStoreName.setError("Enter store name!");
				}
				else if (!Utility.validateString(etAddress.getText().toString())) 
				{
					etAddress.setError("Enter Address!");
				} 
				else if(!Utility.validateString(etStorePhno.getText().toString()))
				{
					etStorePhno.setError("Enter phone no!");
				}
				else if(etStorePhno.getText().toString().length()<10)
				{
					etStorePhno.setError("Enter Correct Contact Number first!");
				}
				else if(!isEmailValid(etEmailid.getText().toString()))
				{
					etEmailid.setError("Enter valid Email id!");
				}
				else if(etLat.getText().toString().trim().length()>0 || etLong.getText().toString().trim().length()>0)
				{
					double lat, lang;
					try {
						lat = Double.valueOf(etLat.getText().toString().trim());
						lang = Double.valueOf(etLong.getText().toString().trim());
					} catch (NumberFormatException e) {
						// NaN fails the range check below and shows the hint
						lat = Double.NaN;
						lang = Double.NaN;
					}
					if(lat>=-90 && lat<=90 && lang>=-180 && lang<=180)
					{
						latitude=lat;
						longitude=lang;
						createStore();
					}
					else
					{
						Toast.makeText(getActivity(), "Please enter valid lat lang \n" +
								"latitude range from -90.0 to 90.0. \n" +
								"longitude range from -180.0 to 180.0", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					// Both fields are empty, so the GPS fix read in getCurrentLocation is used, or
					// 0.0, 0.0 if none was read.
					createStore();
				}
			}

		});
		
		 // for current lat lng
		getCurrentLocation();
		
		return rootView;
	}

	// Clears the form fields
		protected void clearObjects() {

			etStoreName.setText("");
			etAddress.setText("");
			etEmailid.setText("");
			etStorePhno.setText("");
			etLat.setText("");
			etLong.setText("");

		}

	/**
	 * Must run on the UI thread after onCreateView, as it uses the views, prefs, db and mProgress
	 * set up there. Either branch stores exactly one StoreBean locally: on save success, or
	 * straight away when offline.
	 */
	private void createStore() {
		
		mProgress.show();
		storebean = new StoreBean();
		storebean.setAddress(etAddress.getText().toString());
		// The local bean keeps the position as text, for example 12.5 and 77.25 become
		// "12.5,77.25". The server object instead gets a ParseGeoPoint.
		storebean.setLocation(latitude + "," + longitude);
		storebean.setPhoneNo(etStorePhno.getText().toString());
		storebean.setStoreEmailId(etEmailid.getText().toString());
		storebean.setStoreName(etStoreName.getText().toString());
		// The owner id is read from the default preferences under the key "ObjecTID", and is "" if
		// that key is absent.
		storebean.setUserId(prefs.getString("ObjecTID", ""));

		// Check internet connection
		if (Utility.isNetworkAvailable(getActivity())) {
			ParseGeoPoint geo = new ParseGeoPoint();
			final ParseObject store = new ParseObject("Store");
			store.put("StoreName", etStoreName.getText().toString());
			store.put("Address", etAddress.getText().toString());
			store.put("PhoneNo", etStorePhno.getText().toString());
			store.put("StoreEmailID", etEmailid.getText().toString());
			geo.setLatitude(latitude);
			geo.setLongitude(longitude);
			store.put("Location", geo);
			store.put("UserID", prefs.getString("ObjecTID", ""));
			// The callback runs after the background save finishes. The bean gets the server id
			// and timestamps only here, so the local row is written only when the save succeeds;
			// on failure nothing is stored.
			store.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException parseException) {
					mProgress.dismiss();
					if (parseException == null) 
					{
						storebean.setObjectId(store.getObjectId());
						storebean.setCreateAt(store.getCreatedAt().toString());
						storebean.setUpdateAt(store.getUpdatedAt().toString());

						db.addStore(storebean);
						clearObjects();
						// The dialog's context, as getActivity() is null once the user has left the fragment.
						Toast.makeText(mProgress.getContext(), "Store created Succesfully!", Toast.LENGTH_LONG).show();
						etStoreName.setText("");
						etAddress.setText("");
						etStorePhno.setText("");
						etEmailid.setText("");
						etLat.setText("");
						etLong.setText("");
						
					} else {
						Log.d("Error", parseException.toString());
						Toast.makeText(mProgress.getContext(), "Error in store creation.", Toast.LENGTH_LONG).show();
					}

				}
			});
			
		} else {
			// Offline, there is no server object, so the id and timestamps are saved as empty
			// strings.
			storebean.setObjectId("");
			storebean.setCreateAt("");
			storebean.setUpdateAt("");

			db.addStore(storebean);

			mProgress.dismiss();
			Toast.makeText(getActivity(), "Store created Succesfully!", Toast.LENGTH_LONG).show();

			etStoreName.setText("");
			etAddress.setText("");
			etStorePhno.setText("");
			etEmailid.setText("");
			etLat.setText("");
			etLong.setText("");
		}
	}
	
	/**
	 * The position is read when the view is created and again on return from the location
	 * settings. Later movement is not picked up.
	 */
	private void getCurrentLocation() {
		// create class object
		gps = new GPSTracker(getActivity());

		// check if GPS enabled
		if (gps.canGetLocation()) {
			// Any exception from the GPSTracker getters is only printed, leaving latitude and
			// longitude at their previous values.
			try {
				latitude = gps.getLatitude();
				longitude = gps.getLongitude();

				Log.e("lat lng", "lat = " + latitude + " long = " + longitude);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} 
		else 
		{
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			checkGps();
		}
	}
	
	/**
	 * Offers the system location settings. The Settings button starts them with request code 1,
	 * which onActivityResult checks to read the position again.
	 */
	private void checkGps() {
		  AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		  alertDialog.setTitle("GPS settings");
		  alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
		  alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(DialogInterface dialog,int which) {
			     Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			     startActivityForResult(intent,1);
			  }
			});

		  alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  @Override
		  public void onClick(final DialogInterface dialog, final int id) {
		    dialog.cancel();
		  }
		});

		   alertDialog.show();
		 }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Back from the location settings opened by checkGps: read the fix again.
		if (requestCode == 1) {
			getCurrentLocation();
		}
	}
	
	/**
	 * The whole string must match Constants.EMAIL_ADDRESS_PATTERN, since matches() does not accept
	 * a partial match.
	 */
	private boolean isEmailValid(String email) {
	    return Constants.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	    }
	
	
}
