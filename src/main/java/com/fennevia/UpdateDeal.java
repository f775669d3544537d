/*
 * Edits an existing deal. onCreate fills the form from intent extras and shows the image of the
 * local row for the objectid extra. getList then reads categories, the user's stores and theme
 * colors from DatabaseHandler off the main thread, and preselects the spinner entries that match
 * the extras. The save button validates the form and calls UpdateDeals, which builds a DealBean
 * from the form plus the local row for GetDealObjectId. Online, the Parse "Deal" object is
 * fetched, updated and saved, and only then the local row is written; offline, only the local row
 * is written.
 */
package com.fennevia;

import CrashReport.CustomUncaughtExceptionHandler;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.parse.GetCallback;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.fennevia.bean.CategoryBean;
import com.fennevia.bean.DealBean;
import com.fennevia.bean.StoreBean;
import com.fennevia.bean.ThemeColorBean;
import com.fennevia.util.Utility;
import com.ixmebex.dealndiscount.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UpdateDeal extends Activity {
	DatabaseHandler db;
	/**
	 * Parsed value of the last picked date. Until a date is picked in this session it holds the
	 * time the activity was created, and UpdateDeals stores that value as DateofDeal1.
	 */
	Date date = new Date();
	/**
	 * Set from the spinner positions only once the save button passes validation, then read by
	 * UpdateDeals and its Parse callback.
	 */
	String SelectedCategory, selectedStoreId, selectedStoreName,SelectedTemplateColor;
	EditText etTitle, etDescription, et;
	Button btCreateDeal, btDealImage;
	Spinner spCategory, spStoreList,spTheamColor;
	SharedPreferences prefs;
	DealBean deal,tempdeal;
	ArrayAdapter<String> adpCategoryList, adpStoreList;
	private ImageButton ib;
	private Calendar cal;
	private int day;
	private int month;
	private int year;
	DealBean deal1;
	/**
	 * Filled by getList. Each list starts with a placeholder at index 0, so a selected position of
	 * 0 means nothing was chosen.
	 */
	ArrayList<String> CategoryList,ThemeColorSelect;
	ProgressDialog progressDialog,mProgress;
	/**
	 * Parallel lists: a store's name and object id share one index, with "Select Store" and "0" at
	 * index 0.
	 */
	ArrayList<String> StoreName, StoreId;
	String GetStoreTitle, GetDate, GetDescription, GetDealObjectId,DealTitle, DealCategory, DealTheme, GetDealImage, objectid;
	/**
	 * Spinner positions computed in getList.onPostExecute from the intent extras. They stay 0, the
	 * placeholder, when no entry matches.
	 */
	int pos_store = 0, pos_deal_catogory = 0, pos_themecolor=0;

	/**
	 * PNG bytes of an image picked in this session. It is null until then, and null tells
	 * UpdateDeals to keep the stored image.
	 */
	byte[] byte_imagedeal;
	ImageView ivDealImage;
	/**
	 * Request code that onActivityResult compares against to recognise the image chooser's result.
	 */
	private int PICK_IMAGE_REQUEST = 1;
	ThemeAdapter mThemeAdapter;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // As the default handler, it receives uncaught exceptions from any thread in the process
		 // that has no handler of its own.
		 Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(this));
		setContentView(R.layout.update_deal);
		
		// Shown by UpdateDeals and not cancelable, so it stays up until a Parse callback, the
		// offline branch or the catch block dismisses it.
		mProgress=new ProgressDialog(UpdateDeal.this);
		mProgress.setMessage("Please Wait...");
		mProgress.setCancelable(false);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etDescription = (EditText) findViewById(R.id.etDescription);
		et = (EditText) findViewById(R.id.editText);
		btCreateDeal = (Button) findViewById(R.id.btCreateDeal);
		spCategory = (Spinner) findViewById(R.id.spCategory);
		spStoreList = (Spinner) findViewById(R.id.spStoreList);
		spTheamColor=(Spinner) findViewById(R.id.spTheamColor);
		btDealImage = (Button) findViewById(R.id.btDealImage);
		ivDealImage = (ImageView) findViewById(R.id.ivDealImage);
		// DealList carries the store name used to preselect the store spinner. GetDealObjectId
		// keys the update, while objectid is used only to load the image shown here.
		Intent i = getIntent();
		GetStoreTitle = i.getStringExtra("DealList");
		GetDate = i.getStringExtra("DealDate");
		GetDescription = i.getStringExtra("DealDesctiption");
		GetDealObjectId = i.getStringExtra("GetDealObjectId");
		DealTitle= i.getStringExtra("DealTitle");
		DealCategory=i.getStringExtra("DealCategory");
		DealTheme=i.getStringExtra("DealTheme");
		GetDealImage=i.getStringExtra("DealImage");
		objectid = i.getStringExtra("objectid");
		etDescription.setText(GetDescription);
		et.setText(GetDate);
		etTitle.setText(DealTitle);

		Log.e("", GetStoreTitle + " " + GetDate + " " + GetDescription + " "
				+ GetDealObjectId);
		ib = (ImageButton) findViewById(R.id.imageButton1);
		// Today's date becomes the initial date of every picker opened from this screen. Picking a
		// date does not change these three fields.
		cal = Calendar.getInstance();
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);
		db = new DatabaseHandler(this);
		
		deal1 = db.getDeal(objectid);
		
		Bitmap userImage = Utility.getPhoto(deal1.getDealImage());
		displayImage(userImage,ivDealImage);
		
		btDealImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent,
						"Select Picture"), PICK_IMAGE_REQUEST);
				
			}
		});
		// Tapping the date field or the calendar button opens the same kind of picker, and both
		// share datePickerListener.
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dpdFromDate = new DatePickerDialog(
						UpdateDeal.this, datePickerListener, year, month, day);
				dpdFromDate.show();
				// The Cancel button clears the date text, which the save button then rejects with
				// "Select Date!".
				dpdFromDate.setButton(DatePickerDialog.BUTTON_NEGATIVE,
						"Cancel", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DatePickerDialog.BUTTON_NEGATIVE) {
									et.setText("");
								}
							}
						});
			}
		});

		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DatePickerDialog dpdFromDate = new DatePickerDialog(
						UpdateDeal.this, datePickerListener, year, month, day);
				dpdFromDate.show();
				dpdFromDate.setButton(DatePickerDialog.BUTTON_NEGATIVE,
						"Cancel", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DatePickerDialog.BUTTON_NEGATIVE) {
									et.setText("");
								}
							}
						});
			}
		});

		// add button listener
		btCreateDeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 in each spinner is the placeholder, so the checks run in order and
				// report only the first missing field.
				int posCategory = spCategory.getSelectedItemPosition();
				int posStore = spStoreList.getSelectedItemPosition();
				int posTemplate= spTheamColor.getSelectedItemPosition();
				
				if(posCategory==0){
					Utility.showMessageSingleDialog(UpdateDeal.this, "", "Please Select Category!");
				}else if(posStore==0){
					Utility.showMessageSingleDialog(UpdateDeal.this, "", "Please Select Store!");
				}else if(posTemplate==0){
					Utility.showMessageSingleDialog(UpdateDeal.this, "", "Please Select Template Color!");
				} else if(etDescription.getText().toString().equals("")){
					Utility.showMessageSingleDialog(UpdateDeal.this, "", "Add Description!");
				} else if(et.getText().toString().equals("")){
					Utility.showMessageSingleDialog(UpdateDeal.this, "", "Select Date!");
				} else if(etTitle.getText().toString().equals("")){
					Utility.showMessageSingleDialog(UpdateDeal.this, "", "Add Title!");
				}else{
					// The same position indexes StoreId and StoreName, giving a matching pair
					// because getList fills the two lists together.
					SelectedCategory=CategoryList.get(posCategory);
					selectedStoreId=StoreId.get(posStore);
					selectedStoreName=StoreName.get(posStore);
					SelectedTemplateColor=ThemeColorSelect.get(posTemplate);
					UpdateDeals();
				}

			}
		});

		// The lists read by the save listener and by setAdapterValue are built by this task. Its
		// progress dialog cannot be cancelled while they load.
		new getList().execute();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Serves the older showDialog route and builds the same picker, with the same listener, as
		// the click handlers.
		return new DatePickerDialog(this, datePickerListener, year, month, day);
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		// when a date is set, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// DatePicker months are 0-based, so selectedMonth 2 becomes 3 in the text. The
			// d/M/yyyy text is parsed into date, and the same text is shown in the field. If
			// parsing fails, date keeps its previous value while the field still updates.
			DateFormat df = new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH);
			try {
				date = df.parse(selectedDay + "/" + (selectedMonth + 1) + "/" + selectedYear);

				Log.d("Date Format", date.toString());

			} catch (ParseException e) {
				e.printStackTrace();
			}

			et.setText(new StringBuilder().append(selectedDay).append("/")
					.append(selectedMonth + 1).append("/").append(selectedYear).toString());
		}
	};

	// set Adapterview Values
	private void setAdapterValue() {
		// Each setSelection runs right after its adapter is set, using positions that
		// onPostExecute computed before calling this method.
		adpCategoryList = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, CategoryList);
		adpCategoryList
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCategory.setAdapter(adpCategoryList);
		spCategory.setSelection(pos_deal_catogory);

		adpStoreList = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, StoreName);
		adpStoreList
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spStoreList.setAdapter(adpStoreList);
		spStoreList.setSelection(pos_store);
		
		mThemeAdapter = new ThemeAdapter(UpdateDeal.this,ThemeColorSelect);
		spTheamColor.setAdapter(mThemeAdapter);
		spTheamColor.setSelection(pos_themecolor);
	}

	// To set Data into deal Table
	private void UpdateDeals() {

		try {
			
			// Dismissed by the Parse callbacks, by the offline branch, or by the catch block.
			mProgress.show();

	        // The stored creation and update times, and the image unless a new one is picked, are
	        // taken from the existing local row. Every other field comes from the form.
	        tempdeal = db.getDeal(GetDealObjectId);
			
			// DateofDeal keeps the field text while DateofDeal1 gets date.toString(), so the local
			// row holds both forms of the date.
			deal = new DealBean();
			deal.setObjectId(GetDealObjectId);
			deal.setCategory(SelectedCategory);
			deal.setDateofDeal(et.getText().toString());
			deal.setDateofDeal1(date.toString());
			deal.setDealStore(selectedStoreId);
			deal.setDealStoreName(selectedStoreName);
			deal.setDealTemplate(SelectedTemplateColor);
			deal.setDealTitle(etTitle.getText().toString());
			deal.setDescription(etDescription.getText().toString());
			// The user id comes from the same preference key that getList uses to filter the store
			// list.
			deal.setUserId(prefs.getString("ObjecTID", ""));
			deal.setCreateAt(tempdeal.getCreateAt());
			deal.setUpdateAt(tempdeal.getUpdateAt());
			
			// Sets the new image if one was picked in this session, else keeps the stored one.
			if (byte_imagedeal != null) {
		        deal.setDealImage(byte_imagedeal);
		} else {
			deal.setDealImage(tempdeal.getDealImage());
		}

			// Online, the server is updated first. The local row is written only when the server
			// save succeeds, so a failed save leaves the local row as it was.
			if (Utility.isNetworkAvailable(this)) {
				// Fetching data from Deal
				ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(
						"Deal");
				query.getInBackground(GetDealObjectId, new GetCallback<ParseObject>() {
					@Override
					public void done(ParseObject o, com.parse.ParseException e) {
						if (e != null) {
							mProgress.dismiss();
							Log.d("Error", e.toString());
							Toast.makeText(UpdateDeal.this, "Error in deal Updation.", Toast.LENGTH_LONG).show();
							return;
						}
						ParseFile DEALImage = null;
						// The server fields are set again from the form rather than from deal.
						// DateOfDeal1 is stored here as a Date object, while the local row holds
						// its toString text.
						o.put("Category", SelectedCategory);
						o.put("DateOfDeal", et.getText().toString());
						Log.d("Date Format", date.toString());
						o.put("DateOfDeal1", date);
						o.put("DealTitle", etTitle.getText().toString());
						o.put("Description", etDescription.getText().toString());
						o.put("DealStore", selectedStoreId);
				        o.put("DealStoreName", selectedStoreName);
						o.put("UserID", prefs.getString("ObjecTID", ""));
						o.put("DealTemplate", SelectedTemplateColor);
						// Only a newly picked image is uploaded and attached. Otherwise the server
						// object keeps its current DealImage, just as the local bean keeps the
						// stored bytes.
						if (byte_imagedeal != null) {
					        DEALImage = new ParseFile("dealimg", byte_imagedeal);
					        DEALImage.saveInBackground();
						}
						if(DEALImage!=null){
						o.put("DealImage", DEALImage);
						}
						o.saveInBackground(new SaveCallback() {
							@Override
							public void done(com.parse.ParseException arg0) {
								// Runs after the server answers, dismissing the progress dialog
								// before reporting success or failure.
								mProgress.dismiss();
								if (arg0 == null) {
									db.addDeal(deal);
									Toast.makeText(UpdateDeal.this,
											"Deal Update Successfully!",
											Toast.LENGTH_LONG).show();
								} else {
									Log.d("Error", arg0.toString());
									Toast.makeText(UpdateDeal.this,
											"Error in deal Updation.",
											Toast.LENGTH_LONG).show();
								}
							}
						});
					}
				});
			} else {
				
				// Offline, only the local row is written, and success is reported at once.
				db.addDeal(deal);
				mProgress.dismiss();
				Toast.makeText(UpdateDeal.this,
						"Deal Updated Successfully!", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			// Any exception thrown before the background query starts, such as while reading the
			// local row, ends here with the dialog dismissed and an error toast.
			mProgress.dismiss();
			Toast.makeText(UpdateDeal.this, "Error in deal Updation.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and the presence of a content URI are checked before the image is
		// read.
		if (requestCode == PICK_IMAGE_REQUEST && null != data
				&& null != data.getData()) {
			Uri uri = data.getData();

			try {

				Bitmap bitmap = MediaStore.Images.Media.getBitmap(
						this.getContentResolver(), uri);

				ivDealImage.setImageBitmap(bitmap);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect. The bytes replace the
				// deal image on the next save.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte_imagedeal = stream.toByteArray();

				Log.e("byte_imagedeal", "" + byte_imagedeal);

			} catch (IOException e) {
				// If the image cannot be read, both the shown image and byte_imagedeal keep their
				// previous values.
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null bitmap leaves the view's current image in place.
	 */
	private void displayImage(Bitmap images, ImageView profileImage) {
		if (images != null) {
			profileImage.setImageBitmap(images);
		}
	}
	
	/**
	 * Spinner adapter that shows each theme name over a background color chosen for that name.
	 * BaseAdapter reuses this getView for the dropdown rows too.
	 */
	public class ThemeAdapter extends BaseAdapter{
		
		private ArrayList<String> ThemeColorSelect;
		private Context context;

        public ThemeAdapter(Context context,ArrayList<String> ThemeColorSelect) {
                this.context = context;
                this.ThemeColorSelect = ThemeColorSelect;
        }

        @Override
        public int getCount() {
                return ThemeColorSelect.size();
        }

        @Override
        public Object getItem(int position) {
                return ThemeColorSelect.get(position);
        }

        @Override
        public long getItemId(int position) {
                return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // A view is inflated only when none is offered for reuse; the text and color are
                // set on every call.
                if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) context
                                        .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(R.layout.themecolor, null);
                        
                }

                TextView txt_themename = (TextView) convertView.findViewById(R.id.txt_themename);
                RelativeLayout relative_setcolor=(RelativeLayout) convertView.findViewById(R.id.relative_setcolor);

                txt_themename.setText(ThemeColorSelect.get(position));
                
                // Names are matched ignoring case against five fixed labels, the last being the
                // placeholder. Any other name sets no background, so a reused row keeps the
                // background it already had.
                if(ThemeColorSelect.get(position).equalsIgnoreCase("Red")){
                	relative_setcolor.setBackgroundColor(Color.parseColor("#F36176"));
                }
                else if(ThemeColorSelect.get(position).equalsIgnoreCase("Blue")){
                	relative_setcolor.setBackgroundColor(Color.parseColor("#5CA7E0"));
                }
                else if(ThemeColorSelect.get(position).equalsIgnoreCase("Orange")){
                	relative_setcolor.setBackgroundColor(Color.parseColor("#FF7659"));
                }else if(ThemeColorSelect.get(position).equalsIgnoreCase("Sky Blue")){
                	relative_setcolor.setBackgroundColor(Color.parseColor("#9E7AC2"));
                }else if(ThemeColorSelect.get(position).equalsIgnoreCase("Select Deal Template Color")){
                	relative_setcolor.setBackgroundColor(Color.parseColor("#00000000"));
                }
                
                return convertView;
        }
	}
	
	/**
	 * Loads the three spinner lists from the local database, then finds the entries that match the
	 * intent extras and applies them.
	 */
	private class getList extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Not cancelable, so it stays up until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(UpdateDeal.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Adding the list of Category in the String List
				CategoryList = new ArrayList<String>();
				CategoryList.add("Select Category");

				// A separate DatabaseHandler instance from the activity's db field.
				DatabaseHandler db = new DatabaseHandler(UpdateDeal.this);
				ArrayList<CategoryBean> cList = db.getAllCategory();

				for (int i = 0; i < cList.size(); i++) {
					CategoryList.add(cList.get(i).getCategoryType());
				}
				
				StoreName = new ArrayList<>();
				StoreId = new ArrayList<>();

				StoreName.add("Select Store");
				StoreId.add("0");
				
				// Only stores for the user id saved under ObjecTID are listed.
				ArrayList<StoreBean> storelist = db
						.getstorename(prefs.getString("ObjecTID", ""));

			for( int i=0;i<storelist.size();i++){
				StoreName.add(storelist.get(i).getStoreName());
				StoreId.add(storelist.get(i).getObjectId());
			}
			
			ThemeColorSelect =new ArrayList<String>();
			ThemeColorSelect.add("Select Deal Template Color");
			
			ArrayList<ThemeColorBean> themeList=db.Getthemeclr();
			for( int i=0;i<themeList.size();i++){
				ThemeColorSelect.add(themeList.get(i).getThemeColor());
			}
			

			} catch (Exception e) {
				// The exception is only printed. Lists built before the failure are kept, and
				// onPostExecute still runs.
				e.printStackTrace();
				 
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// Matching ignores case, and a later match overwrites an earlier one. With no match
			// the position stays 0, the placeholder. Stores are matched by name against the
			// DealList extra.
			for (int i = 0; i < StoreName.size(); i++) {
				String GetStoreName = StoreName.get(i);
				if (GetStoreTitle.equalsIgnoreCase(GetStoreName)) {
					pos_store = i;
					Log.e("selected Store pos", "" + pos_store);
				}

			}
			for (int i = 0; i < CategoryList.size(); i++) {
				String GetCategory = CategoryList.get(i);
				 Log.e("GetCategory", ""+GetCategory);
				if (GetCategory
						.equalsIgnoreCase(DealCategory)) {
					pos_deal_catogory = i;
					Log.e("selected Category pos", ""
							+ pos_deal_catogory);
				}
			}
			
			for(int i=0;i<ThemeColorSelect.size();i++){
				String GetThemeColor = ThemeColorSelect.get(i);
				if (GetThemeColor
						.equalsIgnoreCase(DealTheme)) {
					pos_themecolor = i;
					Log.e("selected theme pos", ""
							+ pos_themecolor);
				}
			}
			// Adapters are set only now, after all three positions are known.
			setAdapterValue();

		}
	}
}
