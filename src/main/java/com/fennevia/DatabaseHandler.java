/*
 * Keeps a local SQLite copy of five record kinds (deals, stores, categories, theme colors and
 * users), each mapped to and from a bean class. SQLiteOpenHelper creates the tables on first open
 * and, on a version change, drops and recreates them all. The add methods upsert by objectId: they
 * ask checkRecordExistOrNot first, then update or insert. The read methods turn cursor rows into
 * beans, mostly by column position, so those positions must follow the column order in the CREATE
 * statements. getDealAll joins deals with their stores and derives coordinates and a millisecond
 * timestamp from stored text.
 */
package com.fennevia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fennevia.bean.CategoryBean;
import com.fennevia.bean.DealBean;
import com.fennevia.bean.StoreBean;
import com.fennevia.bean.ThemeColorBean;
import com.fennevia.bean.UserBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Callers build one helper from a Context and call its methods; each method fetches its database
 * handle from the helper instead of holding one in a field, and most close it before returning.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
	 * recreates every table, so all locally held rows are lost on such a change.
	 */
	private final static int	DATABASE_VERSION	= 2;
	/**
	 * File name the helper opens, or creates on first use, in the app's private database
	 * directory.
	 */
	private final static String	DATABASE_NAME		= "FenneVia.db";
	
	/**
	 * Table names are public so code outside the class can name them, for example when calling
	 * checkRecordExistOrNot.
	 */
	public static final String	Deal_Table			= "Deal";
	public static final String	Store_Table			= "Store";
	public static final String	Category_Table		= "Category";
	public static final String	ThemeColor_Table	= "ThemeColor";
	public static final String	User_Table			= "User";
	
	// Deal table columns
	public static final String	deal_ObjectId		= "objectId";
	public static final String	deal_Category		= "category";
	public static final String	deal_DateOfDeal		= "dateofDeal";
	public static final String	deal_DateOfDeal1	= "dateofDeal1";
	public static final String	deal_dealImage		= "dealImage";
	public static final String	deal_DealStore		= "dealStore";
	public static final String	deal_DealStoreName	= "dealStoreName";
	public static final String	deal_DealTemplate	= "dealTemplate";
	public static final String	deal_DealTitle		= "dealTitle";
	public static final String	deal_Description	= "description";
	public static final String	deal_UserId			= "userId";
	public static final String	deal_CreateAt		= "createAt";
	public static final String	deal_UpdateAt		= "updateAt";
	
	/**
	 * Deal rows have no primary key or unique constraint, so the schema lets two rows share an
	 * objectId; only the upsert in addDeal keeps one row per objectId. dealImage is declared not
	 * null, so SQLiteDatabase.insert stores nothing and returns -1 when the bean's image is null.
	 */
	private final static String	createTableDeal		= "CREATE TABLE " + Deal_Table + "(" +
															deal_ObjectId + " text, " +
															deal_Category + " text, " +
															deal_DateOfDeal + " text, " +
															deal_DateOfDeal1 + " text, " +
															deal_dealImage + " blob not null, " +
															deal_DealStore + " text, " +
															deal_DealStoreName + " text, " +
															deal_DealTemplate + " text, " +
															deal_DealTitle + " text, " +
															deal_Description + " text, " +
															deal_UserId + " text, " +
															deal_CreateAt + " text, " +
															deal_UpdateAt + " text)";
	
	// Store table columns
	
	private static String		store_ObjectId		= "objectId";
	/**
	 * objectId, createAt and updateAt carry the same text as the deal columns. This matters in
	 * getDealAll, where both tables are joined and only the store columns with unique names
	 * (location, phoneNo, storeEmailId) are looked up by name.
	 */
	private static String		store_StoreName		= "storeName";
	private static String		store_UserId		= "userId";
	private static String		store_Address		= "address";
	private static String		store_PhoneNo		= "phoneNo";
	private static String		store_CreateAt		= "createAt";
	private static String		store_UpdateAt		= "updateAt";
	private static String		store_Location		= "location";
	private static String		store_storeEmailId	= "storeEmailId";
	
	/**
	 * This column order fixes the positions 0 to 8 that getstorename, getstore and
	 * getAllStoreOffline read by index: objectId, address, location, phoneNo, storeEmailId,
	 * storeName, userId, createAt, updateAt. Reordering this statement shifts every field those
	 * methods fill.
	 */
	private final static String	createTableStore	= "CREATE TABLE " + Store_Table + "(" +
															store_ObjectId + " text, " +
															store_Address + " text, " +
															store_Location + " text, " +
															store_PhoneNo + " text, " +
															store_storeEmailId + " text, " +
															store_StoreName + " text, " +
															store_UserId + " text, " +
															store_CreateAt + " text, " +
															store_UpdateAt + " text)";
	
	// Category table columns
	
	private static String		category_ObjectId	= "objectId";
	private static String		category_CategoryType	= "categoryType";
	/**
	 * The column is spelled "orders" and is the only integer column in the schema; getAllCategory
	 * sorts on it, ascending by SQLite's default.
	 */
	private static String		category_Order		= "orders";
	private static String		category_CreateAt	= "createAt";
	private static String		category_UpdateAt	= "updateAt";
	
	private final static String	createTableCategory	= "CREATE TABLE " + Category_Table + "(" +
															category_ObjectId + " text, " +
															category_CategoryType + " text, " +
															category_Order + " integer, " +
															category_CreateAt + " text, " +
															category_UpdateAt + " text)";
	
	// ThemeColor table columns
	
	private static String		themeColor_ObjectId	= "objectId";
	private static String		themeColor_ThemeColor	= "themeColor";
	private static String		themeColor_CreateAt	= "createAt";
	private static String		themeColor_UpdateAt	= "updateAt";
	
	/**
	 * Getthemeclr reads ThemeColor rows back by position 0 to 3, in the order of this statement.
	 */
	private final static String	createTableThemeColor	= "CREATE TABLE " + ThemeColor_Table + "(" +
																themeColor_ObjectId + " text, " +
																themeColor_ThemeColor + " text, " +
																themeColor_CreateAt + " text, " +
																themeColor_UpdateAt + " text)";
	// User table columns
	private static String		user_ObjectId		= "objectId";
	private static String		user_UserName		= "userName";
	private static String		user_Password		= "password";
	private static String		user_EmailVerified	= "emailVerified";
	private static String		user_Address		= "address";
	private static String		user_Area			= "area";
	private static String		user_City			= "city";
	private static String		user_Country		= "country";
	private static String		user_DealRange		= "dealRange";
	private static String		user_Name			= "name";
	private static String		user_Phone			= "phone";
	private static String		user_PinCode		= "pinCode";
	private static String		user_ProfilePic		= "profilePic";
	private static String		user_State			= "state";
	private static String		user_Email			= "email";
	private static String		user_UserType		= "userType";
	/**
	 * The user table spells its creation column createdAt, unlike createAt in the other four
	 * tables, so user queries must use this constant rather than a shared name.
	 */
	private static String		user_CreatedAt		= "createdAt";
	private static String		user_UpdateAt		= "updateAt";
	
	/**
	 * getUserFromObjecTId and getUserOffline read positions 0 to 17 by index in this order, with
	 * profilePic at 12. Because profilePic is not null, a user bean with a null picture is not
	 * inserted.
	 */
	private final static String	createTableUser		= "CREATE TABLE " + User_Table + "(" +
															user_ObjectId + " text, " +
															user_UserName + " text, " +
															user_Password + " text, " +
															user_EmailVerified + " text, " +
															user_Address + " text, " +
															user_Area + " text, " +
															user_City + " text, " +
															user_Country + " text, " +
															user_DealRange + " text, " +
															user_Name + " text, " +
															user_Phone + " text, " +
															user_PinCode + " text, " +
															user_ProfilePic + " blob not null, " +
															user_State + " text, " +
															user_Email + " text, " +
															user_UserType + " text, " +
															user_CreatedAt + " text, " +
															user_UpdateAt + " text)";
	
	// constructor
	public DatabaseHandler(Context context) {
		// The null CursorFactory gives default cursors. The helper opens or creates the file
		// lazily, on the first getReadableDatabase or getWritableDatabase call, not here.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Runs once when the database file is first created, and again from onUpgrade and
		// dropTable after their drops. All five statements are plain CREATE TABLE, so each must
		// follow a drop or a fresh file, or execSQL fails on an existing table.
		db.execSQL(createTableDeal);
		db.execSQL(createTableStore);
		db.execSQL(createTableCategory);
		db.execSQL(createTableThemeColor);
		db.execSQL(createTableUser);
	}
	
	/**
	 * Ignores oldVersion and newVersion: whatever the step, every table is dropped and rebuilt
	 * from the current statements, so no rows survive.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + Deal_Table);
		db.execSQL("DROP TABLE IF EXISTS " + Store_Table);
		db.execSQL("DROP TABLE IF EXISTS " + Category_Table);
		db.execSQL("DROP TABLE IF EXISTS " + ThemeColor_Table);
		db.execSQL("DROP TABLE IF EXISTS " + User_Table);
		// Create tables again
		onCreate(db);
	}
	
	/**
	 * Empties the local copy: every table is dropped and created again, as in onUpgrade.
	 */
	public void dropTable() {
		
		// Uses the helper's writable database and, unlike most methods here, leaves it open
		// afterwards. The five drops and the recreation run as separate statements, not inside one
		// transaction.
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + Deal_Table);
		db.execSQL("DROP TABLE IF EXISTS " + Store_Table);
		db.execSQL("DROP TABLE IF EXISTS " + Category_Table);
		db.execSQL("DROP TABLE IF EXISTS " + ThemeColor_Table);
		db.execSQL("DROP TABLE IF EXISTS " + User_Table);
		onCreate(db);
	}
	
	/**
	 * Upsert keyed on objectId. Values for all thirteen columns are built first; then
	 * checkRecordExistOrNot decides between updating every row with that objectId and inserting a
	 * new row. objectId is written too, so an update rewrites it with the same value.
	 */
	public void addDeal(DealBean dealBean) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues dealValue = new ContentValues();
		
		dealValue.put(deal_ObjectId, dealBean.getObjectId());
		dealValue.put(deal_Category, dealBean.getCategory());
		dealValue.put(deal_DateOfDeal, dealBean.getDateofDeal());
		dealValue.put(deal_DateOfDeal1, dealBean.getDateofDeal1());
		dealValue.put(deal_dealImage, dealBean.getDealImage());
		dealValue.put(deal_DealStore, dealBean.getDealStore());
		dealValue.put(deal_DealStoreName, dealBean.getDealStoreName());
		dealValue.put(deal_DealTemplate, dealBean.getDealTemplate());
		dealValue.put(deal_DealTitle, dealBean.getDealTitle());
		dealValue.put(deal_Description, dealBean.getDescription());
		dealValue.put(deal_UserId, dealBean.getUserId());
		dealValue.put(deal_CreateAt, dealBean.getCreateAt());
		dealValue.put(deal_UpdateAt, dealBean.getUpdateAt());
		
		// checkRecordExistOrNot asks the helper for a database again. SQLiteOpenHelper hands back
		// this same open instance, and that method does not close it, so db is still usable for
		// the write below.
		if (checkRecordExistOrNot(Deal_Table, deal_ObjectId, dealBean.getObjectId())) {
			Log.i("update", "Deal");
			db.update(Deal_Table, dealValue, deal_ObjectId + " = ? ", new String[] { dealBean.getObjectId() });
		} else {
			Log.i("insert", "Deal");
			db.insert(Deal_Table, null, dealValue);
		}
		// This closes the helper's shared instance, and the next call reopens it. A database
		// obtained from this helper must not be held across calls to these methods.
		db.close();
		
	}
	
	/**
	 * Same upsert as addDeal, for stores: nine columns keyed on objectId.
	 */
	public void addStore(StoreBean storeBean) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues storeValue = new ContentValues();
		
		storeValue.put(store_ObjectId, storeBean.getObjectId());
		storeValue.put(store_Address, storeBean.getAddress());
		storeValue.put(store_Location, storeBean.getLocation());
		storeValue.put(store_PhoneNo, storeBean.getPhoneNo());
		storeValue.put(store_storeEmailId, storeBean.getStoreEmailId());
		storeValue.put(store_StoreName, storeBean.getStoreName());
		storeValue.put(store_UserId, storeBean.getUserId());
		storeValue.put(store_CreateAt, storeBean.getCreateAt());
		storeValue.put(store_UpdateAt, storeBean.getUpdateAt());
		
		if (checkRecordExistOrNot(Store_Table, store_ObjectId, storeBean.getObjectId())) {
			Log.i("update", "Store");
			db.update(Store_Table, storeValue, store_ObjectId + " = ? ", new String[] { storeBean.getObjectId() });
		} else {
			Log.i("insert", "Store");
			db.insert(Store_Table, null, storeValue);
		}
		db.close();
	}
	
	/**
	 * Same upsert for categories; the bean's order value goes into the integer column orders.
	 */
	public void addCategory(CategoryBean categoryBean) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues categoryValue = new ContentValues();
		
		categoryValue.put(category_ObjectId, categoryBean.getObjectId());
		categoryValue.put(category_CategoryType, categoryBean.getCategoryType());
		categoryValue.put(category_Order, categoryBean.getOrder());
		categoryValue.put(category_CreateAt, categoryBean.getCreateAt());
		categoryValue.put(category_UpdateAt, categoryBean.getUpdateAt());
		
		if (checkRecordExistOrNot(Category_Table, category_ObjectId, categoryBean.getObjectId())) {
			Log.i("update", "Category");
			db.update(Category_Table, categoryValue, category_ObjectId + " = ? ", new String[] { categoryBean.getObjectId() });
		} else {
			Log.i("insert", "Category");
			db.insert(Category_Table, null, categoryValue);
		}
		db.close();
		
	}
	
	/**
	 * Same upsert for theme colors: four columns keyed on objectId.
	 */
	public void addThemeColor(ThemeColorBean themeColorBean) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues themeColorValue = new ContentValues();
		
		themeColorValue.put(themeColor_ObjectId, themeColorBean.getObjectId());
		themeColorValue.put(themeColor_ThemeColor, themeColorBean.getThemeColor());
		themeColorValue.put(themeColor_CreateAt, themeColorBean.getCreateAt());
		themeColorValue.put(themeColor_UpdateAt, themeColorBean.getUpdateAt());
		
		if (checkRecordExistOrNot(ThemeColor_Table, themeColor_ObjectId, themeColorBean.getObjectId())) {
			Log.i("update", "ThemeColor");
			db.update(ThemeColor_Table, themeColorValue, themeColor_ObjectId + " = ? ", new String[] { themeColorBean.getObjectId() });
		} else {
			Log.i("insert", "ThemeColor");
			db.insert(ThemeColor_Table, null, themeColorValue);
		}
		db.close();
		
	}
	
	/**
	 * Same upsert for users, writing all eighteen columns, password and profilePic included, in
	 * one ContentValues.
	 */
	public void addUser(UserBean userBean) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues userValue = new ContentValues();
		
		userValue.put(user_ObjectId, userBean.getObjectId());
		userValue.put(user_UserName, userBean.getUserName());
		userValue.put(user_Password, userBean.getPassword());
		userValue.put(user_EmailVerified, userBean.getEmailVerified());
		userValue.put(user_Address, userBean.getAddress());
		userValue.put(user_Area, userBean.getArea());
		userValue.put(user_City, userBean.getCity());
		userValue.put(user_Country, userBean.getCountry());
		userValue.put(user_DealRange, userBean.getDealRange());
		userValue.put(user_Name, userBean.getName());
		userValue.put(user_Phone, userBean.getPhone());
		userValue.put(user_PinCode, userBean.getPinCode());
		userValue.put(user_ProfilePic, userBean.getProfilePic());
		userValue.put(user_State, userBean.getState());
		userValue.put(user_Email, userBean.getEmail());
		userValue.put(user_UserType, userBean.getUserType());
		userValue.put(user_CreatedAt, userBean.getCreatedAt());
		userValue.put(user_UpdateAt, userBean.getUpdateAt());
		
		if (checkRecordExistOrNot(User_Table, user_ObjectId, userBean.getObjectId())) {
			Log.i("update", "User");
			db.update(User_Table, userValue, user_ObjectId + " = ? ", new String[] { userBean.getObjectId() });
		} else {
			Log.i("insert", "User");
			db.insert(User_Table, null, userValue);
		}
		db.close();
		
	}
	
	/**
	 * Looks up one deal by objectId with an explicit projection, so indices 0 to 12 below follow
	 * the projection array rather than the table order. A matching row must exist; with several
	 * matches, the first row returned is used.
	 */
	public DealBean findDealFromObjectId(String objectId) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.query(Deal_Table, new String[] { deal_ObjectId, deal_Category, deal_DateOfDeal, deal_DateOfDeal1, deal_dealImage, deal_DealStore, deal_DealStoreName, deal_DealTemplate, deal_DealTitle,
				deal_Description, deal_UserId, deal_CreateAt, deal_UpdateAt }, deal_ObjectId + "=?", new String[] { objectId }, null, null, null, null);
		
		if (cursor != null) cursor.moveToFirst();
		
		DealBean dealBean = new DealBean();
		
		dealBean.setObjectId(cursor.getString(0));
		dealBean.setCategory(cursor.getString(1));
		dealBean.setDateofDeal(cursor.getString(2));
		dealBean.setDateofDeal1(cursor.getString(3));
		dealBean.setDealImage(cursor.getBlob(4));
		dealBean.setDealStore(cursor.getString(5));
		dealBean.setDealStoreName(cursor.getString(6));
		dealBean.setDealTemplate(cursor.getString(7));
		dealBean.setDealTitle(cursor.getString(8));
		dealBean.setDescription(cursor.getString(9));
		dealBean.setUserId(cursor.getString(10));
		dealBean.setCreateAt(cursor.getString(11));
		dealBean.setUpdateAt(cursor.getString(12));
		
		cursor.close();
		db.close();
		return dealBean;
	}
	
	/**
	 * Reads one user by objectId. The projection lists all eighteen columns in table order, so
	 * index 12 is profilePic. As in findDealFromObjectId, a matching row must exist.
	 */
	public UserBean getUserFromObjecTId(String objectId) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(User_Table, new String[] { user_ObjectId, user_UserName, user_Password, user_EmailVerified, user_Address, user_Area, user_City, user_Country, user_DealRange, user_Name, user_Phone,
				user_PinCode, user_ProfilePic, user_State, user_Email, user_UserType, user_CreatedAt, user_UpdateAt }, user_ObjectId + "=?", new String[] { objectId }, null, null, null, null);
		
		if (cursor != null) cursor.moveToFirst();
		
		UserBean userBean = new UserBean();
		userBean.setObjectId(cursor.getString(0));
		userBean.setUserName(cursor.getString(1));
		userBean.setPassword(cursor.getString(2));
		userBean.setEmailVerified(cursor.getString(3));
		userBean.setAddress(cursor.getString(4));
		userBean.setArea(cursor.getString(5));
		userBean.setCity(cursor.getString(6));
		userBean.setCountry(cursor.getString(7));
		userBean.setDealRange(cursor.getString(8));
		userBean.setName(cursor.getString(9));
		userBean.setPhone(cursor.getString(10));
		userBean.setPinCode(cursor.getString(11));
		
		// A null or zero-length picture is replaced by a newly allocated 1024-byte array, so the
		// bean always gets a non-null profilePic. Otherwise the blob is fetched again by name;
		// getColumnIndex(user_ProfilePic) resolves to the same index 12.
		if (cursor.getBlob(12) != null && cursor.getBlob(12).length > 0) {
			userBean.setProfilePic(cursor.getBlob(cursor.getColumnIndex(user_ProfilePic)));
		} else {
			byte[] temp = new byte[1024];
			userBean.setProfilePic(temp);
		}
		
		userBean.setState(cursor.getString(13));
		userBean.setEmail(cursor.getString(14));
		userBean.setUserType(cursor.getString(15));
		userBean.setCreatedAt(cursor.getString(16));
		userBean.setUpdateAt(cursor.getString(17));
		
		cursor.close();
		db.close();
		return userBean;
	}
	
	/**
	 * Returns every category sorted by the orders column. Columns are fetched by name here, so
	 * this method does not depend on the CREATE order. An empty table gives an empty list, because
	 * isAfterLast is true on a cursor with no rows.
	 */
	public ArrayList<CategoryBean> getAllCategory() {
		
		ArrayList<CategoryBean> caList = new ArrayList<CategoryBean>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Arguments: every column, no selection, no grouping or having, order by orders, no limit.
		Cursor cursor = db.query(Category_Table, null, null, null, null, null, category_Order, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// Getting data from table category;
				CategoryBean categoryBean = new CategoryBean();
				
				categoryBean.setObjectId(cursor.getString(cursor.getColumnIndex(category_ObjectId)));
				categoryBean.setCategoryType(cursor.getString(cursor.getColumnIndex(category_CategoryType)));
				categoryBean.setCreateAt(cursor.getString(cursor.getColumnIndex(category_CreateAt)));
				categoryBean.setOrder(cursor.getInt(cursor.getColumnIndex(category_Order)));
				categoryBean.setUpdateAt(cursor.getString(cursor.getColumnIndex(category_UpdateAt)));
				
				caList.add(categoryBean);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return caList;
	}
	
	/**
	 * Lists every store in the order SQLite returns them, reading positions 0 to 8 from an
	 * all-column query, so the mapping follows createTableStore.
	 */
	public ArrayList<StoreBean> getstorename() {
		
		ArrayList<StoreBean> storeList = new ArrayList<StoreBean>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(Store_Table, null, null, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// Getting data from table store;
				StoreBean storeBean = new StoreBean();
				
				storeBean.setObjectId(cursor.getString(0));
				storeBean.setAddress(cursor.getString(1));
				storeBean.setLocation(cursor.getString(2));
				storeBean.setPhoneNo(cursor.getString(3));
				storeBean.setStoreEmailId(cursor.getString(4));
				storeBean.setStoreName(cursor.getString(5));
				storeBean.setUserId(cursor.getString(6));
				storeBean.setCreateAt(cursor.getString(7));
				storeBean.setUpdateAt(cursor.getString(8));
				
				storeList.add(storeBean);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return storeList;
	}
	
	/**
	 * Same mapping as getstorename(), limited to stores whose userId equals the argument.
	 * String.valueOf turns a null argument into the four-letter text "null", which is then matched
	 * literally.
	 */
	public ArrayList<StoreBean> getstorename(String UserId) {
		
		ArrayList<StoreBean> storeList = new ArrayList<StoreBean>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "";
		query = "SELECT * FROM " + Store_Table + " WHERE " + store_UserId + " = ?";
		
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(UserId) });
		
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// Getting data from table store;
				StoreBean storeBean = new StoreBean();
				
				storeBean.setObjectId(cursor.getString(0));
				storeBean.setAddress(cursor.getString(1));
				storeBean.setLocation(cursor.getString(2));
				storeBean.setPhoneNo(cursor.getString(3));
				storeBean.setStoreEmailId(cursor.getString(4));
				storeBean.setStoreName(cursor.getString(5));
				storeBean.setUserId(cursor.getString(6));
				storeBean.setCreateAt(cursor.getString(7));
				storeBean.setUpdateAt(cursor.getString(8));
				
				storeList.add(storeBean);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return storeList;
	}
	
	/**
	 * Returns one store by objectId. A new bean is created up front, but its fields are read right
	 * after moveToFirst, so a matching row must exist.
	 */
	public StoreBean getstore(String ObjectId) {
		
		StoreBean storeBean = new StoreBean();
		
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "";
		query = "SELECT * FROM " + Store_Table + " WHERE " + store_ObjectId + " = ?";
		
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(ObjectId) });
		
		if (cursor != null) {
			cursor.moveToFirst();
			// Getting data from table store;
			
			storeBean.setObjectId(cursor.getString(0));
			storeBean.setAddress(cursor.getString(1));
			storeBean.setLocation(cursor.getString(2));
			storeBean.setPhoneNo(cursor.getString(3));
			storeBean.setStoreEmailId(cursor.getString(4));
			storeBean.setStoreName(cursor.getString(5));
			storeBean.setUserId(cursor.getString(6));
			storeBean.setCreateAt(cursor.getString(7));
			storeBean.setUpdateAt(cursor.getString(8));
			cursor.close();
		}
		db.close();
		return storeBean;
	}
	
	/**
	 * Collects deals whose objectId is the empty string. Rows with a NULL objectId do not match,
	 * because = against NULL is never true in SQL.
	 */
	public ArrayList<DealBean> getAllDealOffline() {
		
		ArrayList<DealBean> DealList = new ArrayList<DealBean>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM " + Deal_Table + " WHERE " + deal_ObjectId + " = ''";
		
		Cursor cursor = db.rawQuery(query, null);
		
		if (cursor != null) {
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// Getting data from table deal;
				DealBean deal = new DealBean();
				deal.setObjectId(cursor.getString(0));
				deal.setCategory(cursor.getString(1));
				deal.setDateofDeal(cursor.getString(2));
				deal.setDateofDeal1(cursor.getString(3));
				deal.setDealImage(cursor.getBlob(4));
				deal.setDealStore(cursor.getString(5));
				deal.setDealStoreName(cursor.getString(6));
				deal.setDealTemplate(cursor.getString(7));
				deal.setDealTitle(cursor.getString(8));
				deal.setDescription(cursor.getString(9));
				deal.setUserId(cursor.getString(10));
				deal.setCreateAt(cursor.getString(11));
				deal.setUpdateAt(cursor.getString(12));
				
				DealList.add(deal);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return DealList;
	}
	
	/**
	 * Overwrites every deal whose dealTitle equals the bean's title with all thirteen bean values,
	 * objectId included. Deals sharing a title all receive the same values, and nothing is
	 * inserted when no title matches.
	 */
	public void UpdateDeal(DealBean dealBean) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues dealValue = new ContentValues();
		
		dealValue.put(deal_ObjectId, dealBean.getObjectId());
		dealValue.put(deal_Category, dealBean.getCategory());
		dealValue.put(deal_DateOfDeal, dealBean.getDateofDeal());
		dealValue.put(deal_DateOfDeal1, dealBean.getDateofDeal1());
		dealValue.put(deal_dealImage, dealBean.getDealImage());
		dealValue.put(deal_DealStore, dealBean.getDealStore());
		dealValue.put(deal_DealStoreName, dealBean.getDealStoreName());
		dealValue.put(deal_DealTemplate, dealBean.getDealTemplate());
		dealValue.put(deal_DealTitle, dealBean.getDealTitle());
		dealValue.put(deal_Description, dealBean.getDescription());
		dealValue.put(deal_UserId, dealBean.getUserId());
		dealValue.put(deal_CreateAt, dealBean.getCreateAt());
		dealValue.put(deal_UpdateAt, dealBean.getUpdateAt());
		
		db.update(Deal_Table, dealValue, deal_DealTitle + " = ? ", new String[] { dealBean.getDealTitle() });
		db.close();
	}
	
	/**
	 * Same as UpdateDeal for stores, matched on storeName instead of objectId; every store with
	 * that name gets all nine values.
	 */
	public void UpdateStore(StoreBean storeBean) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues storeValue = new ContentValues();
		
		storeValue.put(store_ObjectId, storeBean.getObjectId());
		storeValue.put(store_Address, storeBean.getAddress());
		storeValue.put(store_Location, storeBean.getLocation());
		storeValue.put(store_PhoneNo, storeBean.getPhoneNo());
		storeValue.put(store_storeEmailId, storeBean.getStoreEmailId());
		storeValue.put(store_StoreName, storeBean.getStoreName());
		storeValue.put(store_UserId, storeBean.getUserId());
		storeValue.put(store_CreateAt, storeBean.getCreateAt());
		storeValue.put(store_UpdateAt, storeBean.getUpdateAt());
		db.update(Store_Table, storeValue, store_StoreName + " = ? ", new String[] { storeBean.getStoreName() });
		db.close();
	}
	
	/**
	 * Stores whose objectId is the empty string, mapped by position as in getstorename.
	 */
	public ArrayList<StoreBean> getAllStoreOffline() {
		
		ArrayList<StoreBean> StoreList = new ArrayList<StoreBean>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM " + Store_Table + " WHERE " + store_ObjectId + " = ''";
		
		Cursor cursor = db.rawQuery(query, null);
		
		if (cursor != null) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// Getting data from table Store;
				StoreBean storeBean = new StoreBean();
				
				storeBean.setObjectId(cursor.getString(0));
				storeBean.setAddress(cursor.getString(1));
				storeBean.setLocation(cursor.getString(2));
				storeBean.setPhoneNo(cursor.getString(3));
				storeBean.setStoreEmailId(cursor.getString(4));
				storeBean.setStoreName(cursor.getString(5));
				storeBean.setUserId(cursor.getString(6));
				storeBean.setCreateAt(cursor.getString(7));
				storeBean.setUpdateAt(cursor.getString(8));
				
				StoreList.add(storeBean);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return StoreList;
	}
	
	/**
	 * Deals with an empty createAt and a non-empty updateAt. A NULL in either column excludes the
	 * row, since both comparisons yield NULL rather than true.
	 */
	public ArrayList<DealBean> getDealOffline() {
		
		ArrayList<DealBean> DealList = new ArrayList<DealBean>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM " + Deal_Table + " WHERE " + deal_CreateAt + " = '' and " + deal_UpdateAt + " != ''";
		
		Cursor cursor = db.rawQuery(query, null);
		
		if (cursor != null) {
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// Getting data from table deal;
				DealBean deal = new DealBean();
				deal.setObjectId(cursor.getString(0));
				deal.setCategory(cursor.getString(1));
				deal.setDateofDeal(cursor.getString(2));
				deal.setDateofDeal1(cursor.getString(3));
				deal.setDealImage(cursor.getBlob(4));
				deal.setDealStore(cursor.getString(5));
				deal.setDealStoreName(cursor.getString(6));
				deal.setDealTemplate(cursor.getString(7));
				deal.setDealTitle(cursor.getString(8));
				deal.setDescription(cursor.getString(9));
				deal.setUserId(cursor.getString(10));
				deal.setCreateAt(cursor.getString(11));
				deal.setUpdateAt(cursor.getString(12));
				
				DealList.add(deal);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return DealList;
	}
	
	/**
	 * Users matching the objectId whose updateAt is the empty string. Results come back as a list,
	 * so duplicate rows for one objectId all appear. The picture fallback is the same as in
	 * getUserFromObjecTId.
	 */
	public ArrayList<UserBean> getUserOffline(String ObjectId) {
		
		ArrayList<UserBean> UserList = new ArrayList<UserBean>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM " + User_Table + " WHERE " + user_ObjectId + " = ? and " + user_UpdateAt + " = ''";
		
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(ObjectId) });
		
		if (cursor != null) {
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// Getting data from table user;
				UserBean userBean = new UserBean();
				userBean.setObjectId(cursor.getString(0));
				userBean.setUserName(cursor.getString(1));
				userBean.setPassword(cursor.getString(2));
				userBean.setEmailVerified(cursor.getString(3));
				userBean.setAddress(cursor.getString(4));
				userBean.setArea(cursor.getString(5));
				userBean.setCity(cursor.getString(6));
				userBean.setCountry(cursor.getString(7));
				userBean.setDealRange(cursor.getString(8));
				userBean.setName(cursor.getString(9));
				userBean.setPhone(cursor.getString(10));
				userBean.setPinCode(cursor.getString(11));
				
				if (cursor.getBlob(12) != null && cursor.getBlob(12).length > 0) {
					userBean.setProfilePic(cursor.getBlob(cursor.getColumnIndex(user_ProfilePic)));
				} else {
					byte[] temp = new byte[1024];
					userBean.setProfilePic(temp);
				}
				
				userBean.setState(cursor.getString(13));
				userBean.setEmail(cursor.getString(14));
				userBean.setUserType(cursor.getString(15));
				userBean.setCreatedAt(cursor.getString(16));
				userBean.setUpdateAt(cursor.getString(17));
				
				UserList.add(userBean);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return UserList;
	}
	
	/**
	 * Like findDealFromObjectId, but uses SELECT * with positional reads in table order. deal
	 * stays null only if rawQuery returns no cursor; otherwise a matching row must exist.
	 */
	public DealBean getDeal(String objectId) {
		
		DealBean deal = null;
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM " + Deal_Table + " WHERE " + deal_ObjectId + " = ?";
		
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(objectId) });
		
		if (cursor != null) {
			cursor.moveToFirst();
			// Getting data from table deal;
			deal = new DealBean();
			deal.setObjectId(cursor.getString(0));
			deal.setCategory(cursor.getString(1));
			deal.setDateofDeal(cursor.getString(2));
			deal.setDateofDeal1(cursor.getString(3));
			deal.setDealImage(cursor.getBlob(4));
			deal.setDealStore(cursor.getString(5));
			deal.setDealStoreName(cursor.getString(6));
			deal.setDealTemplate(cursor.getString(7));
			deal.setDealTitle(cursor.getString(8));
			deal.setDescription(cursor.getString(9));
			deal.setUserId(cursor.getString(10));
			deal.setCreateAt(cursor.getString(11));
			deal.setUpdateAt(cursor.getString(12));
			
			cursor.close();
		}
		db.close();
		return deal;
	}
	
	/**
	 * All theme color rows, read by positions 0 to 3 in table order; an empty table gives an empty
	 * list.
	 */
	public ArrayList<ThemeColorBean> Getthemeclr() {
		
		ArrayList<ThemeColorBean> ThemelList = new ArrayList<ThemeColorBean>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(ThemeColor_Table, null, null, null, null, null, null);
		if (cursor != null) {
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				
				ThemeColorBean clr = new ThemeColorBean();
				
				clr.setObjectId(cursor.getString(0));
				clr.setThemeColor(cursor.getString(1));
				clr.setCreateAt(cursor.getString(2));
				clr.setUpdateAt(cursor.getString(3));
				ThemelList.add(clr);
				cursor.moveToNext();
			}
			cursor.close();
		}
		
		db.close();
		return ThemelList;
	}
	
	/**
	 * Inner join of deals with their stores, limited to the store ids in storeid. The array both
	 * sizes the IN list through makeStoreId and supplies its bound values: for two ids "a" and "b"
	 * the tail reads IN (?,?), with "a" and "b" bound in order. Deals whose dealStore matches no
	 * store row are dropped by the join. An empty array makes makeStoreId throw before any query
	 * runs.
	 */
	public ArrayList<DealBean> getDealAll(String[] storeid) {
		
		ArrayList<DealBean> DealList = new ArrayList<DealBean>();
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "Select  D.*, S." + store_Location + ", S." + store_PhoneNo + ", S." + store_storeEmailId + " from " + Deal_Table + " D, " + Store_Table + " S where " + "D." + deal_DealStore + "=S." + store_ObjectId + " and "
				+ "D." + deal_DealStore + " IN (" + makeStoreId(storeid.length) + ")";
		
		Cursor cursor = db.rawQuery(query, storeid);
		Log.i("query", query);
		if (cursor != null) {
			
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				// Getting data from table deal;
				DealBean deal = new DealBean();
				// Indices 0 to 12 are the deal columns from D.*, and the three store columns
				// follow them. Those three are fetched by name, which works because location,
				// phoneNo and storeEmailId exist only in the store table.
				deal.setObjectId(cursor.getString(0));
				deal.setCategory(cursor.getString(1));
				deal.setDateofDeal(cursor.getString(2));
				deal.setDateofDeal1(cursor.getString(3));
				deal.setDealImage(cursor.getBlob(4));
				deal.setDealStore(cursor.getString(5));
				deal.setDealStoreName(cursor.getString(6));
				deal.setDealTemplate(cursor.getString(7));
				deal.setDealTitle(cursor.getString(8));
				deal.setDescription(cursor.getString(9));
				deal.setUserId(cursor.getString(10));
				deal.setCreateAt(cursor.getString(11));
				deal.setUpdateAt(cursor.getString(12));
				deal.setPhone(cursor.getString(cursor.getColumnIndex(store_PhoneNo)));
				deal.setEmail(cursor.getString(cursor.getColumnIndex(store_storeEmailId)));
				// Splits the store location on commas: "1.5,2.5" gives lat "1.5" and lang "2.5".
				// The text must contain a comma, and only the first two parts are used.
				String[] loc = (cursor.getString(cursor.getColumnIndex(store_Location))).split(",");
				deal.setlat(loc[0]);
				deal.setLang(loc[1]);
				
				// Position 11 is createAt. The pattern expects an abbreviated month name, a
				// two-digit day, the year, then 24-hour hours and minutes, parsed in the default
				// locale and time zone. On a ParseException the timestamp stays unset and the deal
				// is still added.
				String date = cursor.getString(11);
				
				try {
					DateFormat formatter;
					formatter = new SimpleDateFormat("MMM dd, yyyy, HH:mm");
					Date date1 = formatter.parse(date);
					System.out.println("Today is " + date1.getTime());
					// The timestamp is stored as epoch milliseconds in decimal text, made by
					// concatenating the long with an empty string.
					deal.setDateTimestemp(date1.getTime() + "");
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				DealList.add(deal);
				
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();
		return DealList;
	}
	
	/**
	 * Builds the placeholder list for an IN clause: len 1 gives "?", len 3 gives "?,?,?". The
	 * builder's capacity 2*len-1 equals the final length, one "?" plus len-1 pairs ",?". A len
	 * below 1 throws, since an empty IN list would be invalid SQL.
	 */
	String makeStoreId(int len) {
		
		if (len < 1) {
			throw new RuntimeException("No StoreId");
		}
		
		StringBuilder sb = new StringBuilder(len * 2 - 1);
		sb.append("?");
		for (int i = 1; i < len; i++) {
			sb.append(",?");
		}
		return sb.toString();
	}
	
	/**
	 * Sets only the dealRange column of the user rows with this objectId and leaves every other
	 * column as stored; no row is created when none matches.
	 */
	public void updateDataRange(String objectId, String range) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cValues = new ContentValues();
		
		cValues.put(user_DealRange, range);
		db.update(User_Table, cValues, user_ObjectId + " = ?", new String[] { objectId });
		db.close();
		
	}
	
	/**
	 * Counts rows whose given column equals the value and returns true for one or more. Table and
	 * column names are concatenated into the SQL, so they must come from the constants here; only
	 * the value is bound. The database it opens is left open, which lets the add methods write
	 * through it afterwards.
	 */
	public boolean checkRecordExistOrNot(String tableName, String filedName, String stringValue) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(tableName, null, filedName + "=?", new String[] { stringValue }, null, null, null);
		int count = cur.getCount();
		cur.close();
		if (count > 0) return true;
		
		return false;
	}
	
}
