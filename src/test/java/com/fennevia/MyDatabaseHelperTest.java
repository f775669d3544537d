/*
 * Checks MyDatabaseHelper's store-name table. An empty table reports last id 0, and inserted ids
 * start at 1. An update with a null name leaves the row's name unchanged. getAllRecords returns
 * rows in id order with the cursor already on the first row.
 */
package com.fennevia;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.fennevia.DataBase.MyDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseHelperTest {

	@After
	public void tearDown() {
		TestSupport.resetParse();
	}

	@Test
	public void storeNamesAreNumberedAndListed() {
		new DatabaseHandler(RuntimeEnvironment.getApplication()).getAllCategory();
		MyDatabaseHelper db = new MyDatabaseHelper(RuntimeEnvironment.getApplication()).open();
		assertEquals(0, db.lastInsertedId());
		db.insertTableFenneVia("Corner Shop");
		db.insertTableFenneVia("Book Nook");
		assertEquals(2, db.lastInsertedId());
		db.updateTableFenneVia(1, "Corner Market");
		db.updateTableFenneVia(2, null);

		List<String> rows = new ArrayList<String>();
		Cursor c = db.getAllRecords();
		// The loop never calls moveToFirst, so the test depends on getAllRecords returning a
		// cursor that is already positioned on the first row.
		for (; !c.isAfterLast(); c.moveToNext()) {
			rows.add(c.getInt(c.getColumnIndex(MyDatabaseHelper.col_Strore_Id)) + " "
					+ c.getString(c.getColumnIndex(MyDatabaseHelper.col_Store_Name)));
		}
		c.close();
		db.close();
		assertEquals(Arrays.asList("1 Corner Market", "2 Book Nook"), rows);
	}

}
