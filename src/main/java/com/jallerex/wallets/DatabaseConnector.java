/*
 * Stores wallet items in an SQLite database that holds five tables of identical shape, wallet1 to
 * wallet5, of which one is active for each connector instance. The constructor reads the active
 * table name from default shared preferences, and every statement built afterwards targets that
 * table. Each write method opens the connection, runs one statement and closes it again. The query
 * methods use the database field as it stands, so the caller must call open() first and reopen
 * after any write method has closed it. The nested helper creates all five tables on a new install
 * and migrates older schemas by adding tables and columns.
 */
package com.jallerex.wallets;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class DatabaseConnector
{
	private static final String TAG = "DatabaseConnector";
	/**
	 * Preference key under which the active table name is stored; its value must name one of the
	 * tables created in onCreate or onUpgrade.
	 */
	public static final String ACTIVE_TABLE = "active_table";
	private static final String DATABASE_NAME = "items";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, which branches
	 * on values below 4 and below 5.
	 */
	private static final int VERSION_NUMBER = 5; // database schema version
	/**
	 * Null until the first open(); each open() replaces it and close() leaves it pointing at a
	 * closed database.
	 */
	private SQLiteDatabase database; // for interacting with the db
	private DatabaseOpenHelper databaseOpenHelper; // creates the db
	/**
	 * Read once in the constructor, so changing the preference later does not move an existing
	 * instance to another table.
	 */
	private String TABLE_NAME; //Database Table Name

	public DatabaseConnector(Context context)
	{
		// create a new DatabaseOpenHelper
		databaseOpenHelper =
				new DatabaseOpenHelper(context, DATABASE_NAME, null, VERSION_NUMBER);

		//Restore the active table name when the app was last running
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to wallet1 when no table has been saved yet.
		TABLE_NAME = sharedPreferences.getString(ACTIVE_TABLE, "wallet1");
	} // end DatabaseConnector constructor

	// open the database connection
	public void open() throws SQLException
	{
		// create or open a database for reading/writing
		database = databaseOpenHelper.getWritableDatabase();

        // getWritableDatabase() has already run onCreate or onUpgrade at this point, so the logged
        // version is the current schema version.
        Log.i(TAG,"db version: " + database.getVersion());

	} // end method open

	// close the database connection
	public void close()
	{
		// Guards the case where close() runs before any open(), when the field is still null.
		if (database != null)
		{
			database.close(); // close the database connection
		}
	} // end method close

	// inserts a new item in the database
	public long insertItem(String name, String origin, String denom, String years, String fineness,
	          String asw, String tw, String quantity, String mv, String cur, String picturepath,
	          String defaultPicturePath, String sortorder, String cost, String buydate,
	          String selldate, String notes)
	{
		// Keys must match the column names created in onCreate, including the upper-case ASW and
		// TW, or the insert fails.
		ContentValues newItem = new ContentValues();
		newItem.put("name", name);
		newItem.put("origin", origin);
		newItem.put("denom", denom);
		newItem.put("years", years);
		newItem.put("fineness", fineness);
		newItem.put("ASW", asw);
		newItem.put("TW", tw);
		newItem.put("quantity", quantity);
		newItem.put("mv", mv);
		newItem.put("cur", cur);
		newItem.put("image", picturepath);
		newItem.put("defaultimage", defaultPicturePath);
		newItem.put("sortorder", sortorder);
		newItem.put("cost", cost);
		newItem.put("buydate", buydate);
		newItem.put("selldate", selldate);
		newItem.put("notes", notes);

		open(); // open the database
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value
		// is passed straight back to the caller.
		long result = database.insert(TABLE_NAME, null, newItem);
		close(); // close the database

		return result;
	} // end method insertItem

	// updates an existing item in the database
	public void updateItem(long id, String name, String origin, String denom, String years,
	                       String fineness, String asw, String tw, String quantity, String mv,
	                       String cur, String picturepath, String defaultPicturePath, String cost,
	                       String buydate, String selldate, String notes)
	{
		// Unlike insertItem, sortorder is not written, so an edited item keeps its place in the
		// sorted list.
		ContentValues editItem = new ContentValues();
		editItem.put("name", name);
		editItem.put("origin", origin);
		editItem.put("denom", denom);
		editItem.put("years", years);
		editItem.put("fineness", fineness);
		editItem.put("ASW", asw);
		editItem.put("TW", tw);
		editItem.put("quantity", quantity);
		editItem.put("mv", mv);
		editItem.put("cur", cur);
		editItem.put("image", picturepath);
		editItem.put("defaultimage", defaultPicturePath);
		editItem.put("cost", cost);
		editItem.put("buydate", buydate);
		editItem.put("selldate", selldate);
		editItem.put("notes", notes);

		open(); // open the database
		// The id is a long, so the concatenated where clause holds only digits; an id with no
		// matching row updates nothing and gives no error.
		database.update(TABLE_NAME, editItem, "_id=" + id, null);
		close(); // close the database
	} // end method updateItem

	// updates an existing picturepath for the currently displayed item
	public void updateItem(long rowID, String picturepath)
	{
		ContentValues editItem = new ContentValues();

		// Only the image column changes; every other column of the row keeps its value.
		editItem.put("image",picturepath);

		open();
		database.update(TABLE_NAME, editItem, "_id=" + rowID, null);
		close();
	}//end method updateItem

	// gets the summary columns of all items in the active table, ordered by sort order
	public Cursor getQuickSummaryItems()
	{
		// Requires an earlier open(). The ORDER BY casts sortorder because the column is TEXT: as
		// text, "10" sorts before "9", but after the cast 9 comes first. denom, years, fineness
		// and TW are left out of the result.
		return database.query(TABLE_NAME, new String[]
				{ "_id", "name", "origin", "ASW", "quantity", "mv", "cur", "image", "defaultimage",
						"sortorder", "cost", "buydate", "selldate", "notes" }, null, null, null, null,
				"CAST (sortorder AS INTEGER) ASC");

	} // end method getQuickSummaryItems

	// gets one item from the database
	public Cursor getOneItem(long id)
	{
		// A null projection returns every column of the row; the caller must have called open()
		// and must close the cursor.
		return database.query(TABLE_NAME, null, "_id=" + id, null, null, null, null);
	} // end method getOneItem

	// deletes an item in the database
	public void deleteItem(long id)
	{
		open(); // open the database
		database.delete(TABLE_NAME, "_id=" + id, null);
		close(); // close the database
	} // end method deleteItem

	/**
	 * A null where clause removes every row of the active table only; the other wallet tables are
	 * untouched, and AUTOINCREMENT keeps counting ids from where it left off.
	 */
	public void deleteAllItems()
	{
		open(); // open the database
		database.delete(TABLE_NAME, null, null);
		close(); // close the database
	} // end method deleteAllItems

	//updates an existing item's sort order in the database after user moved entries around
	public void updateSortOrder(long id, String sortorder)
	{
		ContentValues editItem = new ContentValues();
		// The order value is stored as a string and only becomes numeric through the CAST in the
		// ordering queries.
		editItem.put("sortorder", sortorder);

		open(); // open the database
		database.update(TABLE_NAME, editItem, "_id=" + id, null);
		close(); // close the database
	} // end method updateSortOrder

	/**
	 * Reads the same columns in the same order as getQuickSummaryItems, but copies each row into a
	 * WalletRowItem and closes the cursor itself. Requires an earlier open().
	 */
	public List<WalletRowItem> getAllWalletItems()
	{
		List<WalletRowItem> wallet_rowItems = new ArrayList<WalletRowItem>();

		Cursor cursor = database.query(TABLE_NAME, new String[]
				{ "_id", "name", "origin", "ASW", "quantity", "mv", "cur", "image", "defaultimage",
						"sortorder", "cost", "buydate", "selldate", "notes" }, null, null,
				null, null, "CAST (sortorder AS INTEGER) ASC");
		try
		{
			// looping through all rows for list view
			if (cursor.moveToFirst())
			{
				// Column indices are looked up once before the loop, since they are the same for
				// every row.
				int mRowIdColumnIndex = cursor.getColumnIndex("_id");
				int mRowNameColumnIndex = cursor.getColumnIndex("name");
				int mRowCountryColumnIndex = cursor.getColumnIndex("origin");
				int mRowASWColumnIndex = cursor.getColumnIndex("ASW");
				int mRowQuantityColumnIndex = cursor.getColumnIndex("quantity");
				int mRowMVColumnIndex = cursor.getColumnIndex("mv");
				int mRowCURColumnIndex = cursor.getColumnIndex("cur");
				int mRowPathColumnIndex = cursor.getColumnIndex("image");
				int mRowDefaultPathColumnIndex = cursor.getColumnIndex("defaultimage");
				int mRowSortColumnIndex = cursor.getColumnIndex("sortorder");
				int mRowCostColumnIndex = cursor.getColumnIndex("cost");
				int mRowBuyDateColumnIndex = cursor.getColumnIndex("buydate");
				int mRowSellDateColumnIndex = cursor.getColumnIndex("selldate");
				int mRowNotesColumnIndex = cursor.getColumnIndex("notes");

				// do-while because moveToFirst already placed the cursor on the first row; an
				// empty table skips the if and returns an empty list.
				do
				{
					// Add items to the row.
					long id = cursor.getLong(mRowIdColumnIndex);
					String name = cursor.getString(mRowNameColumnIndex);
					String country = cursor.getString(mRowCountryColumnIndex);
					String asw = cursor.getString(mRowASWColumnIndex);
					String quantity = cursor.getString(mRowQuantityColumnIndex);
					String mv = cursor.getString(mRowMVColumnIndex);
					String cur = cursor.getString(mRowCURColumnIndex);
					String mPicturePath = cursor.getString(mRowPathColumnIndex);
					String mDefaultPicturePath = cursor.getString(mRowDefaultPathColumnIndex);
					String mSortOrder = cursor.getString(mRowSortColumnIndex);
					String mCost = cursor.getString(mRowCostColumnIndex);
					String mBuyDate = cursor.getString(mRowBuyDateColumnIndex);
					String mSellDate = cursor.getString(mRowSellDateColumnIndex);
					String mNotes = cursor.getString(mRowNotesColumnIndex);

					WalletRowItem rowItem = new WalletRowItem();
					rowItem.createWRItem(id, name, country, asw, quantity, mv, cur, mPicturePath, mDefaultPicturePath, mSortOrder, mCost, mBuyDate, mSellDate, mNotes);

					// adding row to list
					wallet_rowItems.add(rowItem);

					// Logs a line for every row read, so a large wallet writes one log line per
					// item.
					Log.i(TAG,"rowItem = "+rowItem.getId() +" "+rowItem.getName() +" "+ rowItem.getCountry()+" "+rowItem.getSortorder()+" "+rowItem.getBuydate()+" "+rowItem.getSelldate()+" "+rowItem.getNotes());
				}
				while (cursor.moveToNext());
			}//end if
		}//end try
		catch (Exception e)
		{
			// Errors are only printed; the method still returns the rows read before the failure.
			e.printStackTrace();
		}//end catch
		finally
		{
			// Runs on both the normal and the failing path, so the cursor is closed either way.
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}//end if
		}//end finally

		return wallet_rowItems;

	}//end method getAllWalletItems

	/**
	 * Export the currently open Wallet table to a CSV file
	 */
	public File exportDB()
	{
        // The export goes to a fixed file name in the root of external storage; FileWriter without
        // append truncates it, so each export replaces the last.
        File sdCardDir = new File(Environment.getExternalStorageDirectory(),"");
        File backupDB = new File (sdCardDir, "SCVPRO_Wallet.csv");

        try
		{
			open();

			// Comma separator; '\0' as quote character is opencsv's "no quote" value, so fields
			// are written without enclosing quotes.
			CSVWriter csvWrite = new CSVWriter(new FileWriter(backupDB), ',', '\0');

			// Selects 14 columns, indices 0 to 13 in the loop below; _id, image, defaultimage and
			// sortorder are left out, and cost comes before cur.
			Cursor curCSV = database.rawQuery("SELECT name, origin, " +
                    "denom, years, fineness, ASW, TW, quantity, mv, cost, cur, buydate, selldate, " +
                    "notes FROM " + TABLE_NAME, null);

			// The header row is taken from the cursor's column names, so it always matches the
			// SELECT list.
			csvWrite.writeNext(curCSV.getColumnNames());
			while(curCSV.moveToNext())
			{
				//Which column you want to export
				String arrStr[] =
						{
                                curCSV.getString(0), curCSV.getString(1), curCSV.getString(2),
                                curCSV.getString(3),curCSV.getString(4),curCSV.getString(5),
                                curCSV.getString(6),curCSV.getString(7),curCSV.getString(8),
						        curCSV.getString(9),curCSV.getString(10),curCSV.getString(11),
                                curCSV.getString(12),curCSV.getString(13)
						};
				csvWrite.writeNext(arrStr);
			}//end while

			// Only reached when every step succeeded; if anything throws, the catch just logs.
			csvWrite.close();
			curCSV.close();
			close();
		}//end try
		catch(Exception sqlEx)
		{
			Log.e(TAG, "exportDB() failed");
		}//end catch

		// The File is returned whether or not writing succeeded, so the caller cannot tell a
		// failed export from the return value.
		return backupDB;
	} //end method exportDB

	////////////////////////////////////////////////////////////////////////////
	//////////////////////// DatabaseOpenHelper ////////////////////////////////
	////////////////////////////////////////////////////////////////////////////

	private class DatabaseOpenHelper extends SQLiteOpenHelper
	{
		public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			// SQLiteOpenHelper opens the file lazily and calls onCreate or onUpgrade from
			// getWritableDatabase() in open().
			super(context, name, factory, version);
		} // end DatabaseOpenHelper constructor

		// creates the wallet tables when the database is created
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs only when no database file exists, and builds every table with the full
			// version-5 column set, so a new install never passes through onUpgrade.
			String createQuery1 = "CREATE TABLE wallet1" +
					"(_id integer primary key autoincrement," +
					"name TEXT, " + "origin TEXT, " + "denom TEXT, " + "years TEXT, " +
					"fineness TEXT, " +	"ASW TEXT, " +
                    "TW TEXT, " + "quantity TEXT, " + "mv TEXT, " + "cur TEXT, " +
                    "image TEXT, " + "defaultimage TEXT, " + "sortorder TEXT, " +
                    "cost TEXT, " + "buydate TEXT, " + "selldate TEXT, " + "notes TEXT);";
			db.execSQL(createQuery1);

			String createQuery2 = "CREATE TABLE wallet2" +
					"(_id integer primary key autoincrement," +
					"name TEXT, " + "origin TEXT, " + "denom TEXT, " + "years TEXT, " +
					"fineness TEXT, " +	"ASW TEXT, " +
					"TW TEXT, " + "quantity TEXT, " + "mv TEXT, " + "cur TEXT, " +
                    "image TEXT, " + "defaultimage TEXT, " + "sortorder TEXT, " +
                    "cost TEXT, " + "buydate TEXT, " + "selldate TEXT, " + "notes TEXT);";
			db.execSQL(createQuery2);

			String createQuery3 = "CREATE TABLE wallet3" +
					"(_id integer primary key autoincrement," +
					"name TEXT, " + "origin TEXT, " + "denom TEXT, " + "years TEXT, " +
					"fineness TEXT, " +	"ASW TEXT, " +
					"TW TEXT, " + "quantity TEXT, " + "mv TEXT, " + "cur TEXT, " +
                    "image TEXT, " + "defaultimage TEXT, " + "sortorder TEXT, " +
                    "cost TEXT, " + "buydate TEXT, " + "selldate TEXT, " + "notes TEXT);";
			db.execSQL(createQuery3);

			String createQuery4 = "CREATE TABLE wallet4" +
					"(_id integer primary key autoincrement," +
					"name TEXT, " + "origin TEXT, " + "denom TEXT, " + "years TEXT, " +
					"fineness TEXT, " +	"ASW TEXT, " +

					"TW TEXT, " + "quantity TEXT, " + "mv TEXT, " + "cur TEXT, " +
                    "image TEXT, " + "defaultimage TEXT, " + "sortorder TEXT, " +
                    "cost TEXT, " + "buydate TEXT, " + "selldate TEXT, " + "notes TEXT);";
			db.execSQL(createQuery4);

			String createQuery5 = "CREATE TABLE wallet5" +
					"(_id integer primary key autoincrement," +
					"name TEXT, " + "origin TEXT, " + "denom TEXT, " + "years TEXT, " +
					"fineness TEXT, " +	"ASW TEXT, " +
					"TW TEXT, " + "quantity TEXT, " + "mv TEXT, " + "cur TEXT, " +
                    "image TEXT, " + "defaultimage TEXT, " + "sortorder TEXT, " +
                    "cost TEXT, " + "buydate TEXT, " + "selldate TEXT, " + "notes TEXT);";
			db.execSQL(createQuery5);

		} // end method onCreate

        //Called when an existing database has an older schema version
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
            // Versions below 4 have a single items table. This block adds cost to it, creates
            // wallet2 to wallet5 without the later columns, and finally renames items to wallet1.
            // An old version of 3 runs this block and then the next one; an old version of 4 runs
            // only the next one.
            if (oldVersion < 4)
            {
                //Add the new cost column to the items table (renamed to wallet1 below)
                String upgradeQuery1 = "ALTER TABLE items "
                        + "ADD COLUMN cost TEXT NOT NULL DEFAULT '0'";
                // SQLite requires a non-null default when adding a NOT NULL column; existing rows
                // get cost '0'.
                db.execSQL(upgradeQuery1);

                //Add the the 2nd wallet table
                String upgradeQuery2 = "CREATE TABLE wallet2" +
                        "(_id integer primary key autoincrement," +
                        "name TEXT, " + "origin TEXT, " + "denom TEXT, " + "years TEXT, " +
                        "fineness TEXT, " +	"ASW TEXT, " +
                        "TW TEXT, " + "quantity TEXT, " + "mv TEXT, " + "cur TEXT, " +
                        "image TEXT, " + "defaultimage TEXT, " + "sortorder TEXT, " +
                        "cost TEXT);";
                db.execSQL(upgradeQuery2);

                //Add the the 3rd wallet table
                String upgradeQuery3 = "CREATE TABLE wallet3" +
                        "(_id integer primary key autoincrement," +
                        "name TEXT, " + "origin TEXT, " + "denom TEXT, " + "years TEXT, " +
                        "fineness TEXT, " +	"ASW TEXT, " +
                        "TW TEXT, " + "quantity TEXT, " + "mv TEXT, " + "cur TEXT, " +
                        "image TEXT, " + "defaultimage TEXT, " + "sortorder TEXT, " +
                        "cost TEXT);";
                db.execSQL(upgradeQuery3);

                //Add the the 4th wallet table
                String upgradeQuery4 = "CREATE TABLE wallet4" +
                        "(_id integer primary key autoincrement," +
                        "name TEXT, " + "origin TEXT, " + "denom TEXT, " + "years TEXT, " +
                        "fineness TEXT, " +	"ASW TEXT, " +

                        "TW TEXT, " + "quantity TEXT, " + "mv TEXT, " + "cur TEXT, " +
                        "image TEXT, " + "defaultimage TEXT, " + "sortorder TEXT, " +
                        "cost TEXT);";
                db.execSQL(upgradeQuery4);

                //Add the the 5th wallet table
                String upgradeQuery5 = "CREATE TABLE wallet5" +
                        "(_id integer primary key autoincrement," +
                        "name TEXT, " + "origin TEXT, " + "denom TEXT, " + "years TEXT, " +
                        "fineness TEXT, " +	"ASW TEXT, " +
                        "TW TEXT, " + "quantity TEXT, " + "mv TEXT, " + "cur TEXT, " +
                        "image TEXT, " + "defaultimage TEXT, " + "sortorder TEXT, " +
                        "cost TEXT);";
                db.execSQL(upgradeQuery5);

                //Rename the items table to wallet1
                db.execSQL("ALTER TABLE items RENAME TO wallet1");
            }//end if
            // Adds buydate, selldate and notes to all five tables, giving upgraded tables the same
            // columns that onCreate builds.
            if (oldVersion < 5)
            {
                //Add the new buydate column to the wallet1 and other children tables
                String upgradeQuery1 = "ALTER TABLE wallet1 "
                        + "ADD COLUMN buydate TEXT NOT NULL DEFAULT '--'";
                // Existing rows receive '--' as their buy date; the same default is used for
                // selldate below.
                db.execSQL(upgradeQuery1);
                String upgradeQuery2 = "ALTER TABLE wallet2 "
                        + "ADD COLUMN buydate TEXT NOT NULL DEFAULT '--'";
                db.execSQL(upgradeQuery2);
                String upgradeQuery3 = "ALTER TABLE wallet3 "
                        + "ADD COLUMN buydate TEXT NOT NULL DEFAULT '--'";
                db.execSQL(upgradeQuery3);
                String upgradeQuery4 = "ALTER TABLE wallet4 "
                        + "ADD COLUMN buydate TEXT NOT NULL DEFAULT '--'";
                db.execSQL(upgradeQuery4);
                String upgradeQuery5 = "ALTER TABLE wallet5 "
                        + "ADD COLUMN buydate TEXT NOT NULL DEFAULT '--'";
                db.execSQL(upgradeQuery5);

                //Add the new selldate column to the wallet1 and other children tables
                String upgradeQuery1A = "ALTER TABLE wallet1 "
                        + "ADD COLUMN selldate TEXT NOT NULL DEFAULT '--'";
                db.execSQL(upgradeQuery1A);
                String upgradeQuery2A = "ALTER TABLE wallet2 "
                        + "ADD COLUMN selldate TEXT NOT NULL DEFAULT '--'";
                db.execSQL(upgradeQuery2A);
                String upgradeQuery3A = "ALTER TABLE wallet3 "
                        + "ADD COLUMN selldate TEXT NOT NULL DEFAULT '--'";
                db.execSQL(upgradeQuery3A);
                String upgradeQuery4A = "ALTER TABLE wallet4 "
                        + "ADD COLUMN selldate TEXT NOT NULL DEFAULT '--'";
                db.execSQL(upgradeQuery4A);
                String upgradeQuery5A = "ALTER TABLE wallet5 "
                        + "ADD COLUMN selldate TEXT NOT NULL DEFAULT '--'";
                db.execSQL(upgradeQuery5A);

                //Add the new notes column to the wallet1 and other children tables
                String upgradeQueryB = "ALTER TABLE wallet1 "
                        + "ADD COLUMN notes TEXT NOT NULL DEFAULT '0'";
                // Existing rows receive '0' as their notes value, not an empty string.
                db.execSQL(upgradeQueryB);
                String upgradeQueryBB = "ALTER TABLE wallet2 "
                        + "ADD COLUMN notes TEXT NOT NULL DEFAULT '0'";
                db.execSQL(upgradeQueryBB);
                String upgradeQueryBBB = "ALTER TABLE wallet3 "
                        + "ADD COLUMN notes TEXT NOT NULL DEFAULT '0'";
                db.execSQL(upgradeQueryBBB);
                String upgradeQueryBBBB = "ALTER TABLE wallet4 "
                        + "ADD COLUMN notes TEXT NOT NULL DEFAULT '0'";
                db.execSQL(upgradeQueryBBBB);
                String upgradeQueryBBBBB = "ALTER TABLE wallet5 "
                        + "ADD COLUMN notes TEXT NOT NULL DEFAULT '0'";
                db.execSQL(upgradeQueryBBBBB);

            }//end if

		} // end method onUpgrade

	} // end class DatabaseOpenHelper

} // end class DatabaseConnector
