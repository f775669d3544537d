/*
 * Wraps one SQLite database file that holds a single store table, keyed by an integer id, with
 * text columns for name, address and contact number. Callers build it with a Context and call
 * open() to get a writable database through the nested helper. They then insert, update or query,
 * and call close() when done. Each data method uses the mDb set by open().
 */
package com.fennevia.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatabaseHelper {

	/*-----------------------------General Declaration-----------------------------*/
	private SQLiteDatabase mDb;
	private SQLiteOpenHelper mDbHelper;
	private final Context mCtx;
	ContentValues initialValues;
	Cursor returnCursor, cur;

	/*-----------------------------DataBase Setup-----------------------------------*/
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "FenneViaStore.db";

	/*-----------------------------Table Name and Create Query----------------------*/
	public static final String Table_Store_Deal = "FenneVia";

	/*-----------------------------Table Field-----------------------------------*/
	/* ---Field of Table : FenneVia -- */
	public static final String col_Strore_Id = "StroreId";
	public static final String col_Store_Name = "StoreName";
	public static final String col_Store_Add = "StoreAdd";
	public static final String col_Store_Cont_No = "StoreContNo";

	/**
	 * StoreId is declared integer primary key, so SQLite uses it as the rowid and assigns a value
	 * when an insert leaves it out, as insertTableFenneVia does.
	 */
	private static final String createTableFenneVia = "CREATE TABLE "
			+ Table_Store_Deal + "(" + col_Strore_Id
			+ " integer primary key, " + col_Store_Name + " text, "
			+ col_Store_Add + " text, " + col_Store_Cont_No + " text)";
	
	/*----------------------------------- DataBase Connection & Close -----------------------------------*/
	public MyDatabaseHelper(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * This must run before any insert, update or query, since they all use the mDb set here; it
	 * returns this so the call can be chained after the constructor.
	 */
	public MyDatabaseHelper open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/*
		 * Code will be invoked on only first time DB creation
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Create All the tables here...
			db.execSQL(createTableFenneVia);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(DATABASE_NAME, "Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			// Dropping the table and rerunning onCreate discards every stored row; with
			// DATABASE_VERSION at 1, this only runs once that constant is raised.
			db.execSQL("DROP TABLE IF EXISTS " + Table_Store_Deal);
			onCreate(db);
		}
	}

	/*------------ Insert Operation ------------*/
	public void insertTableFenneVia(String StoreName) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(col_Store_Name, StoreName);
		mDb.insert(Table_Store_Deal, null, initialValues);
	}
	
	public void updateTableFenneVia(int StroreId, String StoreName) {
		// A null name leaves the row as it is
		if (StoreName == null) {
			return;
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put(col_Store_Name, StoreName);
		mDb.update(Table_Store_Deal, initialValues, col_Strore_Id + "=?",
				new String[] { String.valueOf(StroreId) });

	}

	// Gives the highest store id
	public int lastInsertedId() {
		// On an empty table, MAX still returns one row holding NULL, so moveToFirst finds a row.
		String max_qry = "SELECT MAX(" + col_Strore_Id + ") FROM " + Table_Store_Deal;
		Cursor mCursor = mDb.rawQuery(max_qry, null);
		try {
			mCursor.moveToFirst();
			return mCursor.getInt(0);
		} finally {
			mCursor.close();
		}
	}

	public Cursor getAllRecords() {
		Cursor mCursor = mDb.rawQuery("SELECT * FROM " + Table_Store_Deal,
				null);
		if (mCursor != null) {
			// The cursor is returned already on its first row, or past the end if the table is
			// empty, and the caller must close it.
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
