/*
 * Shows one deal loaded from the local database by the "ObjectId" intent extra, with its store
 * pinned on a map, and lets the user call, email, share or edit it. onCreate does all the setup in
 * sequence: it binds the views, sizes the map, reads the launching intent's extras, fills the text
 * and background colour from the stored deal, then adds the map marker and the click handlers. The
 * phone number, email address, deal coordinates and the values passed on to UpdateDeal come from
 * intent extras rather than the database row. The user's login type decides which of the controls
 * stay visible.
 */
package com.fennevia;

import CrashReport.CustomUncaughtExceptionHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.imageloader.ImageLoader;
import com.fennevia.bean.DealBean;
import com.fennevia.bean.StoreBean;
import com.fennevia.util.Utility;
import com.ixmebex.dealndiscount.R;

public class Deal_Details extends Activity{

	/**
	 * Values taken from the launching intent. They are passed on unchanged to UpdateDeal or used
	 * for the call and email actions.
	 */
	String GetStoreTitle, GetDate, GetDescription, GetDealObjectId, GetPhNo, GetEmail;
	TextView dealphoneNo, dealEmailid, dealTitle, txt_deal_Title_Top, dealDescription,
	DealStore, DealDate;
	
	DisplayMetrics displayMetrics;
	int height;
	String DealTitle, DealCategory, DealTheme;
	byte[] DealImage;
	private GoogleMap map;
	MapView mapView;
	ImageView img_dealimage, img_share;
	double latitude, longitude;
	Button btn_EditDeal;
	String userType;
	RelativeLayout  relativeLayout1;
	DatabaseHandler db;
	DealBean deal;
	String objectid="";
	ImageLoader imgLoader;
	LinearLayout linear_phno, linear_email;
	/**
	 * Decoded deal image, kept so the share handler can insert it into MediaStore. It stays null
	 * if decoding failed or no deal was found.
	 */
	Bitmap userImage;
	String ThemeColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(this));
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deal_details);
		
		DealStore = (TextView) findViewById(R.id.DealStore);
		DealDate = (TextView) findViewById(R.id.DealDate);
		dealDescription = (TextView) findViewById(R.id.dealDescription);
		btn_EditDeal = (Button) findViewById(R.id.btn_EditDeal);
		dealphoneNo = (TextView) findViewById(R.id.dealphoneNo);
		dealEmailid = (TextView) findViewById(R.id.dealEmailid);
		dealTitle = (TextView) findViewById(R.id.dealTitle);
		linear_phno = (LinearLayout) findViewById(R.id.linear_phno);
		linear_email = (LinearLayout) findViewById(R.id.linear_email);
		
		img_dealimage=(ImageView) findViewById(R.id.img_dealimage);
		img_share=(ImageView) findViewById(R.id.img_share);
		txt_deal_Title_Top=(TextView) findViewById(R.id.txt_deal_Title_Top);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		
		mapView = (MapView) findViewById(R.id.mapview);
		// MapView needs its host's lifecycle forwarded, starting with onCreate here and continuing
		// in onResume, onPause, onDestroy and onLowMemory below.
		mapView.onCreate(savedInstanceState);

		displayMetrics = getResources().getDisplayMetrics();
		
		height = displayMetrics.heightPixels;
		// The map takes 30 percent of the screen height, for example 1920 px gives 576 px.
		height = (height * 30) / 100;
		mapView.getLayoutParams().height = height;
		mapView.requestLayout();

		Intent i = getIntent();
		
		db = new DatabaseHandler(this);

		GetStoreTitle = i.getStringExtra("DealList");
		GetDate = i.getStringExtra("DealDate");
		GetDescription = i.getStringExtra("DealDesctiption");
		GetDealObjectId = i.getStringExtra("DealObjectId");
		GetPhNo = i.getStringExtra("GetPHONENO");
		GetEmail = i.getStringExtra("GetEMAILID");
		DealTitle = i.getStringExtra("DealTitle");
		DealCategory = i.getStringExtra("DealCategory");
		DealTheme = i.getStringExtra("DealTheme");
		DealImage = i.getExtras().getByteArray("DealImage");
		objectid=i.getStringExtra("ObjectId");
		
		// The local row is found by the "ObjectId" extra, not by "DealObjectId". The text views,
		// theme and coordinates are only filled when a row is found.
		deal=db.getDeal(objectid);
		if(deal!=null)
		{
		DealStore.setText(deal.getDealStoreName().trim());
		DealDate.setText(deal.getDateofDeal());
		dealDescription.setText(deal.getDescription());
		dealphoneNo.setText(GetPhNo == null ? null : GetPhNo.trim());
		dealEmailid.setText(GetEmail);
		dealTitle.setText(deal.getDealTitle());

		txt_deal_Title_Top.setText(deal.getDealTitle());
		
		ThemeColor=deal.getDealTemplate();
		Log.e("ThemeColor", ""+ThemeColor);
		// Only "Red", "Blue" and "Orange" are matched, ignoring case; any other template value
		// gets the last colour.
		if(ThemeColor.equalsIgnoreCase("Red"))
			relativeLayout1.setBackgroundColor(Color.parseColor("#F36176"));
		else if(ThemeColor.equalsIgnoreCase("Blue"))
			relativeLayout1.setBackgroundColor(Color.parseColor("#5CA7E0"));
		else if(ThemeColor.equalsIgnoreCase("Orange"))
			relativeLayout1.setBackgroundColor(Color.parseColor("#FF7659"));
		else
			relativeLayout1.setBackgroundColor(Color.parseColor("#9E7AC2"));
		
		// A failure while decoding or showing the image is swallowed, so the image view keeps
		// whatever it already shows.
		try
		{
			userImage=Utility.getPhoto(deal.getDealImage());
			displayImage(userImage, img_dealimage);
		}
		catch( Exception e )
		{
			
		}
		
			// The marker position comes from the "DealLat" and "DealLong" extras, trimmed before
			// parsing.
			latitude = Double.valueOf(i.getStringExtra("DealLat").trim());
		    longitude = Double.valueOf(i.getStringExtra("DealLong").trim());
		
		Log.e("lat long ", " lat = " + latitude + " Long = " + longitude);
		}
		  userType=Constants.getUserLoginType(this);
		 Log.e("userType", ""+userType);
			
			 // Consumers and guest users cannot edit the deal, and merchants do not see the
			 // contact rows. A user type matching none of these sees everything.
			 if(userType.equalsIgnoreCase("Consumer") || userType.equalsIgnoreCase("GuestUser"))
			 {
				 btn_EditDeal.setVisibility(View.GONE);
			 }
			 if(userType.equalsIgnoreCase("Merchant"))
			 {
				 linear_phno.setVisibility(View.GONE);
				 linear_email.setVisibility(View.GONE);
			 }
		
					btn_EditDeal.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
		
							// The extras are forwarded under the keys read above, except that the
							// deal id goes out as "GetDealObjectId" and the local id as lowercase
							// "objectid".
							Intent i = new Intent(Deal_Details.this,UpdateDeal.class);
		
							i.putExtra("DealList", GetStoreTitle);
							i.putExtra("DealDate", GetDate);
							i.putExtra("DealDesctiption", GetDescription);
							i.putExtra("GetDealObjectId", GetDealObjectId);
		
							i.putExtra("DealTitle", DealTitle);
							i.putExtra("DealCategory", DealCategory);
							i.putExtra("DealTheme", DealTheme);
							i.putExtra("DealImage", DealImage);
							i.putExtra("objectid", objectid);
		
							startActivity(i);
		
						}
					});

		map = mapView.getMap();
		map.getUiSettings().setMyLocationButtonEnabled(true);
		map.setMyLocationEnabled(true);

		// Maps must be initialised before BitmapDescriptorFactory is used for the pin icon below.
		MapsInitializer.initialize(this);

		map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				// null falls back to the default window frame with getInfoContents
				return null;

			}

			@Override
			public View getInfoContents(Marker marker) {

				// The marker title holds the store name and the address separated by a newline,
				// and this single TextView shows both lines.
				View v = getLayoutInflater().inflate(R.layout.marker_info, null);
				TextView info = (TextView) v.findViewById(R.id.info);
				
				info.setText(marker.getTitle());
				return v;

			}

		});

		// The store is looked up locally by the deal's store reference, to add its address to the
		// marker title.
		StoreBean store = db.getstore(deal.getDealStore());
		// Add Marker on map
		MarkerOptions marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(deal.getDealStoreName()+ "\n"+store.getAddress());
		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pin));
		map.addMarker(marker);

		// The camera centres on the deal position at zoom level 15.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(latitude, longitude)).zoom(15).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		dealphoneNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// GetPhNo is null when the launching intent had no "GetPHONENO" extra.
				if (GetPhNo == null) {
					Toast.makeText(Deal_Details.this,"No Contact Number Available !", Toast.LENGTH_SHORT).show();
				} else {
					try {

						TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// The call is placed only when the device reports its own line number.
						// Otherwise the user is told. A refused call permission ends in the
						// catch.
						String number = tMgr.getLine1Number();
						if (number != null) {
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:" + GetPhNo));
							startActivity(callIntent);
						} else {
							Toast.makeText(Deal_Details.this,"Calls can not be placed from this device !", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		dealEmailid.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (GetEmail == null) {
					Toast.makeText(Deal_Details.this, "No Email Available !",
							Toast.LENGTH_SHORT).show();
				} else {

					// The recipient comes from the "GetEMAILID" extra and the subject from the
					// "DealList" extra.
					Intent email = new Intent(Intent.ACTION_SEND);

					email.putExtra(Intent.EXTRA_EMAIL,
							new String[] { GetEmail });
					email.putExtra(Intent.EXTRA_SUBJECT, GetStoreTitle);

					// need this to prompts email client only
					email.setType("message/rfc822");

					startActivity(Intent.createChooser(email,
							"Choose an Email client :"));
					

				}

			}
		});
		

		img_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Shares the store name as subject, the description as text, and the deal image as
				// a MediaStore stream when one can be stored.
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				share.putExtra(Intent.EXTRA_SUBJECT, deal.getDealStoreName());
				share.putExtra(Intent.EXTRA_TEXT, deal.getDescription());
				share.putExtra(android.content.Intent.EXTRA_EMAIL, "");
				String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(),userImage, "DealImage", null);
				// insertImage gives null when the image failed to decode or could not be stored: the
				// deal is then shared without it.
				Uri bmpUri = pathofBmp == null ? null : Uri.parse(pathofBmp);
				share.putExtra(Intent.EXTRA_STREAM, bmpUri);
				startActivity(Intent.createChooser(share, "Share Deal !!"));

			}
		});
		

	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    mapView.onResume();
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
	
	private void displayImage(Bitmap thumbnail, ImageView img) 
	{
		if (thumbnail != null) 
		{
			img.setImageBitmap(thumbnail);
		}
	}
}
