/*
 * A profile editing screen. It fills a form from the locally stored user row and lets the user
 * pick a photo from the camera or the gallery, a time of day, a deal range with its unit, and a
 * set of categories. The save button checks the form and writes the time and the checked category
 * names to default SharedPreferences. It then calls updateProfileInfo, which builds a UserBean.
 * When online, that method pushes the fields and an image file onto the current ParseUser and
 * writes the local database only after the server accepts them; when offline, it writes the local
 * database at once. The listeners, onActivityResult and the save path share fields: the time
 * parts, MYSETRANGE, imageProfile and CATEGORY. getCategory reads back the same preference keys
 * that the save writes.
 */
package com.fennevia;

import CrashReport.CustomUncaughtExceptionHandler;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.fennevia.bean.CategoryBean;
import com.fennevia.bean.UserBean;
import com.fennevia.util.Category;
import com.fennevia.util.Utility;
import com.ixmebex.dealndiscount.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class Profile extends Fragment {
	/**
	 * Shown for the whole save and dismissed in the save callback; its context is also what the
	 * result toasts use.
	 */
	ProgressDialog mProgress;
	ParseUser currentUser;
	Button btSaveProfile;
	ImageButton imageButton1;
	EditText etName, etContactNo, etAddress1, etArea, etCity, etState,
			etCountry, etPin, editText, etemail;
	ImageView ivProfilePic;
	DatabaseHandler db;
	Spinner spSelectRange, spSelectCategory;
	UserBean userBean, userObject;
	String userType;
	RadioButton radiokm, radiomiles;

	/**
	 * Text of the chosen range item, such as "10". It is set only after validation passes, just
	 * before updateProfileInfo reads it.
	 */
	String SelectedDealRange;
	String SelectedCategory;
	String SelectedTimeSchedule;
	ArrayAdapter<String> dealRangeAdapter;
	ArrayAdapter<String> CatTimeSchedule;
	ArrayList<String> dealRange;

	SharedPreferences prefs_new;
	/**
	 * Request codes that onActivityResult matches to tell a camera result from a gallery result.
	 */
	private static final int CAMERA_CODE = 101, GALLERY_CODE = 201;
	/**
	 * JPEG bytes of a photo picked in this view. It stays null until a pick succeeds, and null
	 * makes the save reuse the stored picture.
	 */
	byte[] imageProfile;
	/**
	 * Kept as a field so onActivityResult can dismiss the picker dialog after a photo comes back.
	 */
	Dialog dialog;
	int SelectedCat = 1;
	RelativeLayout relative_selecttime, relative_range;
	ArrayList<String> cattime;

	CatAdapter mCatAdapter;
	ArrayAdapter<String> adpCategoryList;
	/**
	 * Index 0 is a placeholder header, and each later entry is one database category with its
	 * checked flag. CatAdapter holds this same list, so checkbox changes land here.
	 */
	ArrayList<Category> CATEGORY = new ArrayList<Category>();

	String am_pm = "";

	/**
	 * Twelve-hour parts of the chosen time, from the last pick or from preferences. They may be
	 * null if no time was ever saved.
	 */
	String HRS, MINUTE, AM_MP;

	ArrayList<String> CategoryList;
	ArrayList<String> yourSelectedItems = new ArrayList<String>();

	/**
	 * Unit appended to the range number, "KM" or "Miles". It changes only on a radio click or when
	 * a stored range in miles is loaded.
	 */
	String MYSETRANGE = "KM";

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Replaces the process-wide default handler each time the view is created.
		Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(
				getActivity()));
		View rootView = inflater.inflate(R.layout.profile, container, false);
		// The login type decides whether the consumer-only widgets show and whether the range
		// check applies on save.
		userType = Constants.getUserLoginType(getActivity());
		mProgress = new ProgressDialog(getActivity());
		mProgress.setMessage("Please Wait...");
		mProgress.setCancelable(false);
		db = new DatabaseHandler(getActivity());

		etName = (EditText) rootView.findViewById(R.id.etName);
		etContactNo = (EditText) rootView.findViewById(R.id.etContactNo);
		etAddress1 = (EditText) rootView.findViewById(R.id.etAddress1);
		etArea = (EditText) rootView.findViewById(R.id.etArea);
		etCity = (EditText) rootView.findViewById(R.id.etCity);
		etState = (EditText) rootView.findViewById(R.id.etState);
		etCountry = (EditText) rootView.findViewById(R.id.etCountry);
		etPin = (EditText) rootView.findViewById(R.id.etPin);
		btSaveProfile = (Button) rootView.findViewById(R.id.btSaveProfile);
		ivProfilePic = (ImageView) rootView.findViewById(R.id.ivProfilePic);
		spSelectRange = (Spinner) rootView.findViewById(R.id.spSelectRange);
		spSelectCategory = (Spinner) rootView
				.findViewById(R.id.spSelectCategory);
		relative_selecttime = (RelativeLayout) rootView
				.findViewById(R.id.relative_selecttime);
		editText = (EditText) rootView.findViewById(R.id.editText);

		imageButton1 = (ImageButton) rootView.findViewById(R.id.imageButton1);

		etemail = (EditText) rootView.findViewById(R.id.etemail);
		etemail.setEnabled(false);

		relative_range = (RelativeLayout) rootView
				.findViewById(R.id.relative_range);

		radiokm = (RadioButton) rootView.findViewById(R.id.radiokm);
		radiomiles = (RadioButton) rootView.findViewById(R.id.radiomiles);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Restores the time saved by the last successful save.
		editText.setText(prefs.getString("GETTIME", ""));
		// The same three keys are written back on save. If no time is picked here, they are saved
		// unchanged.
		HRS = prefs.getString("HRS", null);
		MINUTE = prefs.getString("MINUTE", null);
		AM_MP = prefs.getString("AM_MP", null);

		radiokm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a user click updates the unit; setChecked calls made while loading do not
				// reach this listener.
				MYSETRANGE = "KM";
			}
		});

		radiomiles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MYSETRANGE = "Miles";
			}
		});

		imageButton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens at the current time, and the false flag makes it a twelve-hour
				// picker.
				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(getActivity(),
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(TimePicker timePicker,
									int selectedHour, int selectedMinute) {
								try {
									// The picked values are joined without padding: 14 and 5 give
									// "14:5:00". That parses with HH:mm:ss and formats as "2:05
									// PM", so AM_MP becomes "PM", HRS "2" and MINUTE "05".
									String _24HourTime = selectedHour + ":"
											+ selectedMinute + ":00";
									SimpleDateFormat f1 = new SimpleDateFormat(
											"HH:mm:ss"); // 24 hour format
									Date d = f1.parse(_24HourTime);
									SimpleDateFormat f2 = new SimpleDateFormat(
											"h:mm aaa", Locale.ENGLISH); // 12
																			// hour
																			// format
									String x = f2.format(d);
									editText.setText(f2.format(d));
									// Splitting on the space depends on the fixed English "h:mm
									// aaa" format, which always puts the marker after a single
									// space.
									String[] getampm = x.split(" ");
									AM_MP = getampm[1];

									String[] gethrsminute = getampm[0]
											.split(":");
									HRS = gethrsminute[0];
									MINUTE = gethrsminute[1];

								} catch (Exception e) {

								}

							}
						}, hour, minute, false);
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();

			}
		});
		// Emptied so that getCategory rebuilds the checked names only from preferences.
		yourSelectedItems.clear();
		getCategory();

		// Index 0 is a prompt that a consumer can't save with. Indexes 1 to 4 match the
		// setSelection mapping used when loading a stored range.
		dealRange = new ArrayList<String>();
		dealRange.add("Select range of deal to show");
		dealRange.add("5");
		dealRange.add("10");
		dealRange.add("20");
		dealRange.add("40");

		// Creating adapter for spinner
		dealRangeAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, dealRange);

		// Drop down layout style - list view with radio button
		dealRangeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spSelectRange.setAdapter(dealRangeAdapter);

		// Only consumers get these made visible; for other types they keep whatever visibility the
		// layout gives them.
		if (userType.equalsIgnoreCase("Consumer")) {
			spSelectCategory.setVisibility(View.VISIBLE);
			relative_selecttime.setVisibility(View.VISIBLE);
			relative_range.setVisibility(View.VISIBLE);
		}

		ivProfilePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new dialog is built on each tap and replaces the field, so onActivityResult
				// dismisses the latest one.
				dialog = new Dialog(getActivity());

				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.image);

				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));

				RelativeLayout relative_dialog = (RelativeLayout) dialog
						.findViewById(R.id.relative_dialog);

				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(getActivity(), R.anim.slide_up);

				relative_dialog.startAnimation(hyperspaceJumpAnimation);

				TextView txt_camera, txt_gallery, txt_cancel;
				txt_camera = (TextView) dialog.findViewById(R.id.txt_camera);
				txt_gallery = (TextView) dialog.findViewById(R.id.txt_gallery);
				txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);

				txt_camera.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// With no output URI given, the camera app returns only a small bitmap in
						// the "data" extra, which the CAMERA_CODE branch reads.
						startActivityForResult(cameraIntent, CAMERA_CODE);
					}
				});

				txt_gallery.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, GALLERY_CODE);
					}
				});

				txt_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// A tap on the panel itself also closes the dialog.
				relative_dialog.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		currentUser = ParseUser.getCurrentUser();
		prefs_new = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The form is filled only when the login flag is set. The stored ObjecTID selects the
		// database row.
		if (prefs_new.getBoolean("userLoginCheck", false)) {
			userBean = db.getUserFromObjecTId(prefs_new.getString("ObjecTID",
					""));
			String Name, Phone, Address, Area, City, State, Country, Pincode, Email;
			String DealRangeKM;

			// String.valueOf turns a null getter result into the literal "null", which the checks
			// further down replace with empty text.
			Name = String.valueOf(userBean.getName());
			Phone = String.valueOf(userBean.getPhone());
			Address = String.valueOf(userBean.getAddress());
			Area = String.valueOf(userBean.getArea());
			City = String.valueOf(userBean.getCity());
			State = String.valueOf(userBean.getState());
			Country = String.valueOf(userBean.getCountry());
			Pincode = String.valueOf(userBean.getPinCode());
			Email = userBean.getEmail();
			DealRangeKM = userBean.getDealRange();

			// A stored range has the form "<number> <unit>". For example, "10 Miles" checks the
			// miles radio, sets MYSETRANGE to "Miles" and selects index 2.
			if (DealRangeKM != null) {
				String[] getmiles = DealRangeKM.split(" ");
				if (getmiles[1].equalsIgnoreCase("KM")) {
					// setChecked does not fire the radio OnClickListeners, so MYSETRANGE is set
					// here to the unit shown.
					radiokm.setChecked(true);
				} else {
					radiomiles.setChecked(true);
					MYSETRANGE = "Miles";
				}

				if (getmiles[0].equalsIgnoreCase("5")) {
					spSelectRange.setSelection(1);
				} else if (getmiles[0].equalsIgnoreCase("10")) {
					spSelectRange.setSelection(2);
				} else if (getmiles[0].equalsIgnoreCase("20")) {
					spSelectRange.setSelection(3);
				} else if (getmiles[0].equalsIgnoreCase("40")) {
					spSelectRange.setSelection(4);
				} else {
					spSelectRange.setSelection(0);
				}
			} else {
				// With no stored range, "5 km" is shown: the km radio and index 1. MYSETRANGE
				// keeps its initial "KM".
				DealRangeKM = "5 km";
				String[] getmiles = DealRangeKM.split(" ");
				if (getmiles[1].equalsIgnoreCase("KM")) {
					radiokm.setChecked(true);
				} else {
					radiomiles.setChecked(true);
				}

				if (getmiles[0].equalsIgnoreCase("5")) {
					spSelectRange.setSelection(1);
				} else if (getmiles[0].equalsIgnoreCase("10")) {
					spSelectRange.setSelection(2);
				} else if (getmiles[0].equalsIgnoreCase("20")) {
					spSelectRange.setSelection(3);
				} else if (getmiles[0].equalsIgnoreCase("40")) {
					spSelectRange.setSelection(4);
				} else {
					spSelectRange.setSelection(0);
				}
			}

			Bitmap userImage = Utility.getPhoto(userBean.getProfilePic());
			if (userImage != null) {
				// The photo is masked to a circle. A clamped shader fills a circle centred on the
				// image with radius width/2, so a 200x300 photo gets radius 100 at (100,150), and
				// the pixels outside it stay transparent.
				Bitmap circleBitmap = Bitmap.createBitmap(
						userImage.getWidth(), userImage.getHeight(),
						Bitmap.Config.ARGB_8888);
				BitmapShader shader = new BitmapShader(userImage,
						Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);
				Canvas cnavas = new Canvas(circleBitmap);
				cnavas.drawCircle(userImage.getWidth() / 2,
						userImage.getHeight() / 2, userImage.getWidth() / 2,
						paint);
				ivProfilePic.setImageBitmap(circleBitmap);
			} else {
				// userImage is null on this branch, so displayImage leaves the layout's image in
				// place.
				displayImage(userImage, ivProfilePic);
			}

			// These checks match the literal produced by String.valueOf for a null value.
			if (Name == "null")
				Name = "";

			if (Phone == "null")
				Phone = "";

			if (Address == "null")
				Address = "";

			if (Area == "null")
				Area = "";

			if (City == "null")
				City = "";

			if (State == "null")
				State = "";

			if (Country == "null")
				Country = "";

			if (Pincode == "null")
				Pincode = "";

			if (Email == "null")
				Email = "";

			etName.setText(Name);
			etContactNo.setText(Phone);
			etAddress1.setText(Address);
			etArea.setText(Area);
			etCity.setText(City);
			etState.setText(State);
			etCountry.setText(Country);
			etPin.setText(Pincode);
			etemail.setText(Email);
		}
		btSaveProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checks run in order, and the first failure shows its message and stops the
				// save. A consumer must choose a range, and the phone text needs at least 10
				// characters, so "98765" is rejected. The name is not checked.
				int posDealRange = spSelectRange.getSelectedItemPosition();
				if (posDealRange == 0
						&& userType.equalsIgnoreCase("Consumer")) {
					Utility.showMessageSingleDialog(getActivity(), "",
							"Please select range of deal to show!");
				} else if (!Utility.validateString(etContactNo.getText()
						.toString())) {
					etContactNo.setError("Please enter Contact Number first!");
				} else if (etContactNo.getText().toString().length() < 10) {
					etContactNo
							.setError("Please enter Correct Contact Number first!");
				} else if (!Utility.validateString(etAddress1.getText()
						.toString())) {
					etAddress1.setError("Please enter Address first!");
				} else if (!Utility
						.validateString(etArea.getText().toString())) {
					etArea.setError("Please enter Area first!");
				} else if (!Utility
						.validateString(etCity.getText().toString())) {
					etCity.setError("Please enter City first!");
				} else if (!Utility.validateString(etState.getText().toString())) {
					etState.setError("Please enter State first!");
				} else if (!Utility.validateString(etCountry.getText()
						.toString())) {
					etCountry.setError("Please enter Country first!");
				} else if (!Utility
						.validateString(etPin.getText().toString())) {
					etPin.setError("Please enter Pincode first!");
				} else {
					// Maps the spinner position to its text, for example 3 to "20".
					SelectedDealRange = dealRange.get(posDealRange);

					// Preferences are committed before the server call, so the time and categories
					// persist even if the remote save fails.
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("GETTIME", editText.getText().toString());
					// If no time was picked in this view, these keep the stored time.
					editor.putString("HRS", HRS);
					editor.putString("MINUTE", MINUTE);
					editor.putString("AM_MP", AM_MP);

					// Rebuilt from the checked flags that CatAdapter wrote into CATEGORY.
					yourSelectedItems.clear();
					for (int i = 0; i < CATEGORY.size(); i++) {
						if (CATEGORY.get(i).isBoolCheck()) {
							yourSelectedItems.add(CATEGORY.get(i).getName());
						}
					}

					Log.e("yourSelectedItems in profile "
							+ yourSelectedItems.size(), "" + yourSelectedItems.toString()  );

					// Saved as a count plus keys Selec0 up to Selec(count-1). Two checked names
					// give SelectedCat 2 with Selec0 and Selec1, and getCategory reads back only
					// that many keys.
					editor.putInt("SelectedCat", yourSelectedItems.size());
					for (int i = 0; i < yourSelectedItems.size(); i++) {
						editor.putString("Selec" + i, yourSelectedItems.get(i));
					}
					editor.putBoolean("allinfo", true);
					editor.commit();
					
					// Runs after commit, so the preference writes above don't depend on the
					// outcome of the save.
					updateProfileInfo();
				}
			}
		});
		return rootView;
	}

	/**
	 * Builds a UserBean from the form. Creation time, email, verification flag, password and, when
	 * no new photo was picked, the picture are carried over from the stored row. Online, it
	 * uploads to the current ParseUser and writes the database only once the server accepts.
	 * Offline, it writes the database at once.
	 */
	private void updateProfileInfo() {
		mProgress.show();
		// The existing row supplies the fields that the form can't edit.
		UserBean userDB = db.getUserFromObjecTId(prefs_new.getString(
				"ObjecTID", ""));
		userObject = new UserBean();
		userObject.setObjectId(prefs_new.getString("ObjecTID", ""));
		userObject.setAddress(etAddress1.getText().toString());
		userObject.setArea(etArea.getText().toString());
		userObject.setCity(etCity.getText().toString());
		userObject.setCountry(etCountry.getText().toString());
		if (userType.equalsIgnoreCase("Consumer")) {
			// Only consumers carry a range, such as "20 Miles". Other types leave it unset on the
			// bean.
			userObject.setDealRange(SelectedDealRange + " " + MYSETRANGE);
		}
		userObject.setName(etName.getText().toString());
		userObject.setPhone(etContactNo.getText().toString());
		userObject.setPinCode(etPin.getText().toString());
		userObject.setCreatedAt(userDB.getCreatedAt());
		userObject.setUpdateAt("");
		userObject.setEmail(userDB.getEmail());
		userObject.setEmailVerified(userDB.getEmailVerified());
		userObject.setPassword(userDB.getPassword());
		// The user name is filled with the display name text.
		userObject.setUserName(etName.getText().toString());
		if (imageProfile != null) {
			userObject.setProfilePic(imageProfile);
		} else {
			userObject.setProfilePic(userDB.getProfilePic());
		}
		userObject.setState(etState.getText().toString());
		userObject.setUserType(userType);

		if (Utility.isNetworkAvailable(getActivity())) {
			final ParseUser user = ParseUser.getCurrentUser();
			ParseFile profileImage = null;
			// Both branches create a file, either from the new bytes or from the stored picture,
			// so profileImage is non-null when it is attached below.
			if (imageProfile != null) {
				profileImage = new ParseFile("profile_pic.png", imageProfile);
				profileImage.saveInBackground();
			} else {
				profileImage = new ParseFile("profile_pic.png",
						userDB.getProfilePic());
				profileImage.saveInBackground();
			}

			user.put("Name", etName.getText().toString());
			user.put("Phone", etContactNo.getText().toString());
			user.put("Address", etAddress1.getText().toString());
			user.put("Area", etArea.getText().toString());
			user.put("City", etCity.getText().toString());
			user.put("State", etState.getText().toString());
			user.put("Country", etCountry.getText().toString());
			user.put("Pincode", etPin.getText().toString());
			if (profileImage != null)
				user.put("ProfilePic", profileImage);
			if (userType.equalsIgnoreCase("Consumer")) {
				user.put("DealRangeKM", SelectedDealRange + " " + MYSETRANGE);
			}
			// The callback always dismisses the progress dialog. On success, it copies the
			// server's timestamps into the bean before storing it.
			user.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					mProgress.dismiss();
					// The dialog's context, as getActivity() is null once the user has left the fragment.
					if (e == null) {
						Toast.makeText(mProgress.getContext(),
								"Your profile successfully updated!",
								Toast.LENGTH_LONG).show();

						userObject.setCreatedAt(user.getCreatedAt().toString());
						userObject.setUpdateAt(user.getUpdatedAt().toString());

						db.addUser(userObject);
						// Only a consumer's range is kept, and only once the server has it.
						if (userType.equalsIgnoreCase("Consumer"))
							db.updateDataRange(
									prefs_new.getString("ObjecTID", ""),
									SelectedDealRange + " " + MYSETRANGE);
					} else {
						Toast.makeText(mProgress.getContext(),
								"Error in updating the information.",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			// Offline, nothing is sent. The row is stored with an empty update time.
			userObject.setUpdateAt("");
			mProgress.dismiss();
			db.addUser(userObject);
		}
	}

	/**
	 * Does nothing for a null bitmap, which leaves the current image in place.
	 */
	private void displayImage(Bitmap thumbnail, ImageView img) {
		if (thumbnail != null) {
			img.setImageBitmap(thumbnail);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed picks are ignored, and the picker dialog stays open.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == GALLERY_CODE) {
				// The gallery returns a content URI, which is read through the content resolver
				// and decoded into a bitmap.
				Uri targetUri = data.getData();
				try {
					InputStream in = getActivity().getContentResolver()
							.openInputStream(targetUri);
					Bitmap bm = BitmapFactory.decodeStream(in);
					in.close();

					// The bytes are kept for the next save, and the preview uses the same circle
					// mask as the loaded photo.
					imageProfile = getBitmapAsByteArray(bm);
					Bitmap circleBitmap = Bitmap.createBitmap(bm.getWidth(),
							bm.getHeight(), Bitmap.Config.ARGB_8888);

					BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP,
							Shader.TileMode.CLAMP);
					Paint paint = new Paint();
					paint.setShader(shader);

					Canvas cnavas = new Canvas(circleBitmap);
					cnavas.drawCircle(bm.getWidth() / 2, bm.getHeight() / 2,
							bm.getWidth() / 2, paint);

					ivProfilePic.setImageBitmap(circleBitmap);
					dialog.dismiss();

				} catch (Exception e) {
					// The item can't be opened or read as an image.
					e.printStackTrace();
					Toast.makeText(getActivity(), "Could not open the picked image.",
							Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			} else if (requestCode == CAMERA_CODE) {
				// The camera result carries its bitmap in the "data" extra, which holds only the
				// small thumbnail.
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				imageProfile = getBitmapAsByteArray(bm);
				Bitmap circleBitmap = Bitmap.createBitmap(bm.getWidth(),
						bm.getHeight(), Bitmap.Config.ARGB_8888);

				BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setShader(shader);

				Canvas cnavas = new Canvas(circleBitmap);
				cnavas.drawCircle(bm.getWidth() / 2, bm.getHeight() / 2,
						bm.getWidth() / 2, paint);
				ivProfilePic.setImageBitmap(circleBitmap);
				dialog.dismiss();
			}
		}
	}

	/**
	 * Compresses to JPEG at quality 80. A null bitmap gives null, which makes the save fall back
	 * to the stored picture.
	 */
	public byte[] getBitmapAsByteArray(Bitmap bitmap) {
		byte[] byteArray = null;
		if (bitmap != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
			byteArray = outputStream.toByteArray();
		}
		return byteArray;
	}

	/**
	 * Rebuilds CATEGORY with the placeholder at index 0 and then one entry per database category,
	 * in database order. An entry starts checked when its name is among the names saved under the
	 * Selec keys. It then attaches a fresh CatAdapter to the category spinner.
	 */
	public void getCategory() {

		DatabaseHandler db = new DatabaseHandler(getActivity());

		ArrayList<CategoryBean> cList = db.getAllCategory();

		CATEGORY.clear();
		Category AllCat = new Category();
		AllCat.setName("Select Categories");
		CATEGORY.add(AllCat);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		for (int i = 0; i < cList.size(); i++) {
			Category cat = new Category();
			cat.setName(cList.get(i).getCategoryType());
			int size = prefs.getInt("SelectedCat", 0);
			for (int j = 0; j < size; j++) {
				// Saved names go into yourSelectedItems; a saved "Food" makes the "Food" category
				// start checked.
				yourSelectedItems.add(prefs.getString("Selec" + (j), null));
			}

			cat.setBoolCheck(yourSelectedItems.contains(cList.get(i)
					.getCategoryType()));
			CATEGORY.add(cat);
		}

		mCatAdapter = new CatAdapter(getActivity(), CATEGORY);
		spSelectCategory.setAdapter(mCatAdapter);
	}

	/**
	 * Spinner adapter over the CATEGORY list itself, not a copy, so checkbox changes reach the
	 * save button directly.
	 */
	public class CatAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mLayoutInflater;
		CheckBox checkbox_cat;
		TextView txt_category;
		String GetposContactName;

		private ArrayList<Category> mArrayList = new ArrayList<Category>();

		public CatAdapter(Context ctx, ArrayList<Category> myArray) {
			mContext = ctx;
			mArrayList = myArray;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Each call inflates a new row, so the listener below is tied only to this position.
			View vi = mLayoutInflater.inflate(R.layout.category_with_checkbox,
					null);
			txt_category = (TextView) vi.findViewById(R.id.txt_category);
			checkbox_cat = (CheckBox) vi.findViewById(R.id.checkbox_cat);

			txt_category.setText(mArrayList.get(position).getName());
			// The placeholder row shows its name without a checkbox.
			if (position == 0) {
				checkbox_cat.setVisibility(View.GONE);
			}
			// The flag is applied before the listener is attached, so restoring the state does not
			// trigger a write-back.
			checkbox_cat.setChecked((mArrayList.get(position).isBoolCheck()));
			checkbox_cat
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Writes the new state into the shared Category, which the save button
							// reads when it collects the checked names.
							mArrayList.get(position).setBoolCheck(isChecked);
							GetposContactName = mArrayList.get(position)
									.getName();
						}
					});
			return vi;
		}
	}
}
