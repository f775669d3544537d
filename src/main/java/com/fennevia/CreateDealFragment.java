/*
 * A form for creating a deal: it fills three spinners from the local database, collects title,
 * description, date and an optional image, and saves the deal. The getList task runs first and
 * builds parallel lists whose index 0 is always a placeholder; the create button checks the
 * spinners and fields, then calls createDeal. When the network is available, createDeal saves a
 * Parse "Deal" object and, once that succeeds, stores it locally too and may push its title to
 * consumers. Offline, the deal goes only into the local database, with empty server fields. Both
 * paths reset the form afterwards.
 */
package com.fennevia;

import CrashReport.CustomUncaughtExceptionHandler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.fennevia.bean.CategoryBean;
import com.fennevia.bean.DealBean;
import com.fennevia.bean.StoreBean;
import com.fennevia.bean.ThemeColorBean;
import com.fennevia.util.Utility;
import com.ixmebex.dealndiscount.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class CreateDealFragment extends Fragment{
	EditText etTitle,etDescription;
	Button btCreateDeal,btDealImage;
	ImageView ivDealImage;
	Spinner spCategory,spStoreList,spTheamColor;
	Animation animSlideUp;
	ArrayAdapter<String> adpCategoryList,adpStoreList;
	ThemeAdapter mThemeAdapter;
	/**
	 * JPEG bytes of the chosen image, scaled to 250x250; null means the deal has no image. Set in
	 * onActivityResult, read by createDeal, and cleared after each save and whenever the image
	 * chooser opens.
	 */
	byte[] byte_imagedeal;
	ProgressDialog mProgress,progressDialog;
	/**
	 * StoreId and StoreName are parallel: the same position refers to the same store, so one
	 * spinner position selects both. CategoryList, StoreName and ThemeColorSelect back the three
	 * spinners.
	 */
	ArrayList<String> CategoryList,StoreId,StoreName,ThemeColorSelect;
	String SelectedCategory,selectedStoreId,selectedStoreName,SelectedTemplateColor;

	DatabaseHandler db;
	DealBean deal;
	DateFormat df;
	private EditText et;
	private Calendar cal;
	private int day,month,year;
	/**
	 * Starts as the time the fragment was created and is replaced with the current time whenever a
	 * date is picked. It is saved as DateOfDeal1 and is the reference day for the "dated today"
	 * push check.
	 */
	Date date = new Date();
	private ImageButton ib;
	Dialog dialog;
	SharedPreferences prefs;
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private final static int CAMERA_CODE = 101;
	private final static int GALLERY_CODE = 201;
	private int PICK_IMAGE_REQUEST = 1;
	ArrayList<StoreBean> mystore=new ArrayList<StoreBean>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Installs the handler for every thread in the process, and installs it again each time
		// this view is created.
		Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(getActivity()));
		View rootView = inflater.inflate(R.layout.create_deal, container, false);
		mProgress=new ProgressDialog(getActivity());
		mProgress.setMessage("Please Wait...");
		mProgress.setCancelable(false);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Used both to parse the entered date and to reduce date to its day before comparing.
		// Lenient parsing also accepts unpadded text such as "5/3/" followed by a year, as written
		// by datePickerListener.
		df = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		etTitle = (EditText)rootView.findViewById(R.id.etTitle);
		etDescription = (EditText)rootView.findViewById(R.id.etDescription);
		btCreateDeal = (Button)rootView.findViewById(R.id.btCreateDeal);
		spCategory = (Spinner)rootView.findViewById(R.id.spCategory);
		spStoreList = (Spinner)rootView.findViewById(R.id.spStoreList);
		spTheamColor = (Spinner)rootView.findViewById(R.id.spTheamColor);
		btDealImage = (Button)rootView.findViewById(R.id.btDealImage);
		ivDealImage = (ImageView)rootView.findViewById(R.id.ivDealImage);
		ib = (ImageButton) rootView.findViewById(R.id.imageButton1);
		// day, month and year are read once here, so each date picker opens on this day rather
		// than on the last date chosen.
		cal = Calendar.getInstance();// get the current date
 
		day = cal.get(Calendar.DAY_OF_MONTH);// get the current day
		month = cal.get(Calendar.MONTH);// get the current month
		year = cal.get(Calendar.YEAR);// get the current year
		et = (EditText) rootView.findViewById(R.id.editText);
		//get current date time with Date()
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String currentDateandTime = sdf.format(new Date());
		et.setText(currentDateandTime);
		// Tapping the image opens a bottom dialog offering camera, gallery or cancel. The chosen
		// photo comes back through onActivityResult, which also dismisses this dialog.
		ivDealImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog = new Dialog(getActivity());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.image);
				dialog.getWindow().setGravity(Gravity.BOTTOM);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				RelativeLayout relative_dialog = (RelativeLayout) dialog.findViewById(R.id.relative_dialog);
				
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
				relative_dialog.startAnimation(hyperspaceJumpAnimation);
				
				TextView txt_camera = (TextView) dialog.findViewById(R.id.txt_camera);
				TextView txt_gallery = (TextView) dialog.findViewById(R.id.txt_gallery);
				TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
				// Any earlier image bytes are dropped when the chooser opens. Only a successful
				// pick in onActivityResult sets them again, even though the preview still shows
				// the old picture.
				byte_imagedeal=null;
				System.gc();
				txt_camera.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no output location given, the camera returns a small Bitmap in the
						// "data" extra, which onActivityResult reads.
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(cameraIntent, CAMERA_CODE);
					}
				});
				
				txt_gallery.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, GALLERY_CODE);
					}
				});
				
				txt_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				relative_dialog.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		
		// Both the date field and the image button open the same picker. Its Cancel button is
		// replaced after show() so that cancelling also clears the date text.
		et.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				DatePickerDialog dpdFromDate = new DatePickerDialog(getActivity(),datePickerListener,year, month,day);
				dpdFromDate.show();
				dpdFromDate.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_NEGATIVE) {
							et.setText("");
						}
					}

				});
			}
		});		
		ib.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				DatePickerDialog dpdFromDate = new DatePickerDialog(getActivity(),datePickerListener,year, month,day);
				dpdFromDate.show();
				dpdFromDate.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_NEGATIVE) {
							et.setText("");
						}
					}
				});
			}

		});		
		// The checks run in a fixed order and stop at the first failure, so only one message is
		// shown at a time. Position 0 in each spinner is the placeholder row, which counts as no
		// selection.
		btCreateDeal.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				int posCategory=spCategory.getSelectedItemPosition();
				int posStore=spStoreList.getSelectedItemPosition();
				int posTemplate=spTheamColor.getSelectedItemPosition();

				if(posCategory==0)
				{
					Utility.showMessageSingleDialog(getActivity(), "", "Please Select Category!");
				}
				else if(posStore==0)
				{
					Utility.showMessageSingleDialog(getActivity(), "", "Please Select Store!");
				}
				else if(posTemplate==0)
				{
					Utility.showMessageSingleDialog(getActivity(), "", "Please Select Template Color!");
				}
				else if(etDescription.getText().toString().equals(""))
				{
					Utility.showMessageSingleDialog(getActivity(), "", "Add Description!");
				}
				else if(et.getText().toString().equals(""))
				{
					Utility.showMessageSingleDialog(getActivity(), "", "Select Date!");
				}
				else if(etTitle.getText().toString().equals(""))
				{
					Utility.showMessageSingleDialog(getActivity(), "", "Add Title!");
				}
				else
				{
					// Positions map straight into the lists built by getList. For example, store
					// position 2 gives StoreName[2] and StoreId[2] from the same store.
					SelectedCategory=CategoryList.get(posCategory);
					selectedStoreId=StoreId.get(posStore);
					selectedStoreName=StoreName.get(posStore);
					SelectedTemplateColor=ThemeColorSelect.get(posTemplate);
					createDeal();
				}

			}
		});
		db = new DatabaseHandler(getActivity());
		// The spinners stay empty until this task finishes and calls setAdapterValue.
		new getList().execute();
		return rootView;
	}

	/**
	 * Binds the lists built by getList to the spinners and selects index 0, the placeholder, in
	 * each one. This must run after doInBackground has assigned the lists.
	 */
	private void setAdapterValue() 
	{
		adpCategoryList = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,CategoryList);
		adpCategoryList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCategory.setAdapter(adpCategoryList);
		spCategory.setSelection(0);
		adpStoreList = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,StoreName);
		adpStoreList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spStoreList.setAdapter(adpStoreList);
		spStoreList.setSelection(0);
		mThemeAdapter = new ThemeAdapter(getActivity(), ThemeColorSelect);
		spTheamColor.setAdapter(mThemeAdapter);
		spTheamColor.setSelection(0);
	}

	/**
	 * The DealBean is filled first so that both branches store the same data locally. Online, the
	 * local copy is written only after the server save succeeds, so it can carry the server's id
	 * and timestamps.
	 */
	private void createDeal()
	{
		mProgress.show();
		deal=new DealBean();
		deal.setCategory(SelectedCategory);
		deal.setDateofDeal(et.getText().toString());
		deal.setDateofDeal1(date.toString());
		deal.setDealStore(selectedStoreId);
		deal.setDealStoreName(selectedStoreName);
		deal.setDealTemplate(SelectedTemplateColor);
		deal.setDealTitle(etTitle.getText().toString());
		deal.setDescription(etDescription.getText().toString());
		// "ObjecTID" holds the current user's id in shared preferences. If it is missing, an empty
		// string is stored as the owner.
		deal.setUserId(prefs.getString("ObjecTID", ""));
		if(byte_imagedeal!=null)
		{
			deal.setDealImage(byte_imagedeal);
		}
		if(Utility.isNetworkAvailable(getActivity()))
		{
		final ParseFile DEALImage;
		final ParseObject dealObject = new ParseObject("Deal");
		dealObject.put("Category", SelectedCategory);
		dealObject.put("DateOfDeal", et.getText().toString());
		Log.d("Date Format", date.toString());
		// Unlike the bean, which stores date.toString(), the Parse field receives the Date object
		// itself.
		dealObject.put("DateOfDeal1", date);
		dealObject.put("DealTitle", etTitle.getText().toString());
		dealObject.put("Description", etDescription.getText().toString());
		dealObject.put("DealStore",selectedStoreId);
		dealObject.put("DealStoreName",selectedStoreName);
		dealObject.put("UserID", prefs.getString("ObjecTID", ""));
		dealObject.put("DealTemplate",SelectedTemplateColor);
		if(byte_imagedeal!=null)
		{
		// The file upload is started and not awaited, and the file is attached to dealObject right
		// away.
		DEALImage = new ParseFile("dealimg.png", byte_imagedeal);
		DEALImage.saveInBackground();
		}
		else
		{
			DEALImage=null;
		}
		if(DEALImage!=null)
		{
			dealObject.put("DealImage",DEALImage);
		}
		dealObject.saveInBackground(new SaveCallback() 
		{
			
			@Override
			public void done(ParseException error) 
			{
				// The progress dialog is closed before checking for an error, so it closes on
				// success and on failure alike.
				mProgress.dismiss();
				if(error==null)
				{
					deal.setObjectId(dealObject.getObjectId());
					// Formats the server's creation time, for example as "Mar 05, 2024, 14:30",
					// before storing it in the local database.
					deal.setCreateAt(new SimpleDateFormat("MMM dd, yyyy, HH:mm").format(dealObject.getCreatedAt()));
					deal.setUpdateAt(dealObject.getUpdatedAt().toString());
					db.addDeal(deal);
					// The dialog's context, as getActivity() is null once the user has left the fragment.
					Toast.makeText(mProgress.getContext(),"Deal Create Successfully!", Toast.LENGTH_LONG).show();
					Date date2;
					// Any failure here, whether a parse error or a failed user query, only skips
					// the push. The form reset below still runs because it is outside the try.
					try {
						// Both sides are reduced to midnight through df. compareTo returns 0 only
						// when the entered day matches the day held in date, whatever the time of
						// day.
						date2 = df.parse(deal.getDateofDeal());
						// Notify consumers when the deal is dated today
						if(date2.compareTo(df.parse(df.format(date))) == 0)
						{
								ArrayList<String> objectIds = new ArrayList<String>();
								
								ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
								userQuery.whereEqualTo("usertype", "Consumer");
								// The user list is fetched off the main thread. Only users whose
								// usertype is "Consumer" become push targets.
								userQuery.findInBackground(new FindCallback<ParseUser>()
								{
									@Override
									public void done(List<ParseUser> list, ParseException e)
									{
										if(e!=null)
										{
											Log.d("Error PushMessage", e.getMessage());
											return;
										}
										// The list holds only users with usertype "Consumer".
										// Their ids then limit which installations receive the
										// push.
										for(int i=0; i<list.size(); i++)
										{
											ParseUser user1 = list.get(i);
											objectIds.add(user1.getObjectId());
										}
										// Selects installations on the named channel whose owner
										// is one of the consumers found, leaving out this device's
										// own installation.
										ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();
										pushQuery.whereEqualTo("channels","DealNDiscout");
										pushQuery.whereNotEqualTo("installationId",ParseInstallation.getCurrentInstallation().getInstallationId());
										pushQuery.whereContainedIn("owner", objectIds);
										ParsePush push = new ParsePush();
										push.setQuery(pushQuery); // Set our Installation query
										// The push text is just the deal title.
										push.setMessage(deal.getDealTitle());
										push.sendInBackground(new SendCallback() 
										{
											@Override
											public void done(ParseException error) {
												if(error!=null)
												{
													Log.d("Error PushMessage", error.getMessage());
												}
											}
										});
									}
								});
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The form is reset only after a successful save. On error the entered values
					// stay in place so the user can try again.
					spCategory.setSelection(0);
					spStoreList.setSelection(0);
					spTheamColor.setSelection(0);
					etTitle.setText("");
					et.setText("");
					etDescription.setText("");
					ivDealImage.setImageResource(R.drawable.loader);
					byte_imagedeal=null;
				}	
				else
				{
					Log.d("Error", error.toString());
					Toast.makeText(mProgress.getContext(),"Error in deal Create.", Toast.LENGTH_LONG).show();
				}
			}
		});
		}
		else
		{
			// Offline deals are stored with empty id and timestamps, which distinguishes them from
			// server-saved deals in the local table.
			deal.setObjectId("");
			deal.setCreateAt("");
			deal.setUpdateAt("");
			db.addDeal(deal);
			mProgress.dismiss();
			Toast.makeText(getActivity(),"Deal Create Successfully!", Toast.LENGTH_LONG).show();
			spCategory.setSelection(0);
			spStoreList.setSelection(0);
			spTheamColor.setSelection(0);
			etTitle.setText("");
			et.setText("");
			etDescription.setText("");
			ivDealImage.setImageResource(R.drawable.loader);
			byte_imagedeal=null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // A cancelled pick changes nothing here.
	    if (resultCode == Activity.RESULT_OK)
	    {
	    	// Both branches keep the full bitmap for the preview but store only a 250x250 copy,
	    	// scaled without filtering and compressed by getBitmapAsByteArray.
	    	if(requestCode == GALLERY_CODE)
	    	{
	    		Uri targetUri = data.getData();
	    		try {
					// An IOException from opening or reading the stream dismisses the chooser and
					// shows a toast; byte_imagedeal then stays null.
					InputStream in = getActivity().getContentResolver().openInputStream(targetUri);
					Bitmap bm = BitmapFactory.decodeStream(in);
					in.close();
					byte_imagedeal = getBitmapAsByteArray(Bitmap.createScaledBitmap(bm, 250, 250, false));
					ivDealImage.setImageBitmap(bm);
					dialog.dismiss();
				} 
	    		catch (IOException e) 
				{
					e.printStackTrace();
					dialog.dismiss();
					Toast.makeText(getActivity(),"Image could not be opened!", Toast.LENGTH_LONG).show();
				}
	    	}
	    	else if(requestCode == CAMERA_CODE)
	    	{
	    		// The camera result carries a Bitmap directly, so no stream or content resolver is
	    		// used.
	    		Bitmap bm = (Bitmap) data.getExtras().get("data");
	    		byte_imagedeal = getBitmapAsByteArray(Bitmap.createScaledBitmap(bm, 250, 250, false));
	    		ivDealImage.setImageBitmap(bm);
				dialog.dismiss();
	    	}
	    }
	}
	@SuppressWarnings("deprecation")
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		return new DatePickerDialog(getActivity(), datePickerListener, year,
				month, day);
	}
	/**
	 * Writes the picked date as day/month/year without zero padding. DatePicker months start at 0,
	 * so month index 0 is shown as 1.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// the callback received when the user "sets" the Date in the
		// DatePickerDialog
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) 
		{
			try
			{
				 // The time saved here comes from the system clock, not from the picked values.
				 date = new Date(System.currentTimeMillis());
				 Log.d("Date Format",date.toString());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			et.setText(selectedDay + "/" + (selectedMonth + 1) + "/"
					+ selectedYear);

		}
	};
	/**
	 * Returns JPEG bytes at quality 80, or null for a null bitmap. Callers store the result
	 * directly in byte_imagedeal.
	 */
	public byte[] getBitmapAsByteArray(Bitmap bitmap)
	{
		if(bitmap!=null)
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.JPEG, 80, outputStream);
			return outputStream.toByteArray();
		}
		return null;
	}
	private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth() + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawColor(R.color.border);
        canvas.drawBitmap(bmp, borderSize, borderSize, null);
        return bmpWithBorder;
    }

	/**
	 * Spinner adapter for the template colors: each row shows the name with a swatch. Matching the
	 * names ignores case.
	 */
	public class ThemeAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<String> ThemeColorSelect;
		public ThemeAdapter(Context context, ArrayList<String> ThemeColorSelect)
		{
			this.context = context;
			this.ThemeColorSelect = ThemeColorSelect;
	    }
		@Override
		public int getCount()
		{
			return ThemeColorSelect.size();
		}
		@Override
		public Object getItem(int position)
		{
			return ThemeColorSelect.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		/**
		 * Recycles convertView when the spinner supplies one. Names not listed below leave the
		 * swatch background as it was.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.themecolor, null);
			}
			
			TextView txt_themename =(TextView) convertView.findViewById(R.id.txt_themename);
			RelativeLayout relative_setcolor = (RelativeLayout) convertView.findViewById(R.id.relative_setcolor);
			txt_themename.setText(ThemeColorSelect.get(position));
			if(ThemeColorSelect.get(position).equalsIgnoreCase("Red"))
			{
				relative_setcolor.setBackgroundColor(Color.parseColor("#F36176"));
			}
			else if(ThemeColorSelect.get(position).equalsIgnoreCase("Blue"))
			{
				relative_setcolor.setBackgroundColor(Color.parseColor("#5CA7E0"));
			}
			else if(ThemeColorSelect.get(position).equalsIgnoreCase("Orange"))
			{
				relative_setcolor.setBackgroundColor(Color.parseColor("#FF7659"));
			}
			else if(ThemeColorSelect.get(position).equalsIgnoreCase("Sky Blue"))
			{
				relative_setcolor.setBackgroundColor(Color.parseColor("#9E7AC2"));
			}
			else if(ThemeColorSelect.get(position).equalsIgnoreCase("Select Deal Template Color"))
			{
				relative_setcolor.setBackgroundColor(Color.parseColor("#00000000"));
			}
			return convertView;
		}
	}
	
	/**
	 * Builds the three spinner lists from the local database off the main thread, then binds them
	 * on the main thread. A progress dialog blocks the form until then.
	 */
	private class getList extends AsyncTask<Void,Void,Void>
	{
		int i=0;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog=new ProgressDialog(getActivity());
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{
				// Each list gets a placeholder at index 0 before the database rows, so row n of
				// the table appears at spinner position n+1.
				CategoryList=new ArrayList<String>();
				CategoryList.add("Select Category");
				ArrayList<CategoryBean> cList=db.getAllCategory();
				int i;
				for(i=0;i<cList.size();i++)
				{
					CategoryList.add(cList.get(i).getCategoryType());
				}
				StoreName=new ArrayList<String>();
				StoreId=new ArrayList<String>();
				StoreName.add("Select Store");
				// A dummy id keeps StoreId the same length as StoreName, so the two lists stay
				// aligned by position.
				StoreId.add("0");
				// Only stores owned by the current user id are loaded.
				ArrayList<StoreBean> storelist=db.getstorename(prefs.getString("ObjecTID", ""));
				for(i=0;i<storelist.size();i++)
				{
					StoreName.add(storelist.get(i).getStoreName());
					StoreId.add(storelist.get(i).getObjectId());
				}
				ThemeColorSelect=new ArrayList<String>();
				ThemeColorSelect.add("Select Deal Template Color");
				ArrayList<ThemeColorBean> themeList=db.Getthemeclr();
				for(i=0;i<themeList.size();i++)
				{
					ThemeColorSelect.add(themeList.get(i).getThemeColor());
				}
				return null;
			}
			catch (Exception e) 
			{
				// If a query fails, the lists built so far are still bound in onPostExecute, and
				// any list not yet created is still null.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// Runs on the main thread, which is why the adapters can be set here and not in
			// doInBackground.
			progressDialog.dismiss();
			setAdapterValue();
		}
	}
}
