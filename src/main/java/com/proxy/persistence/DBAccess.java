/*
 * Provides one shared SQLite connection for reminder rows, seeded by copying a prebuilt database
 * from the app's assets the first time no database file exists on the device. getInstance runs the
 * setup once: it resolves the database directory, creates the helper, then openDatabase copies the
 * asset if needed and stores the writable handle in the static mDb. Every instance method reads or
 * writes the Alarm_Reminder_Details table through that mDb, so getInstance must be called before
 * any of them. closeDatabase clears the singleton, so the next getInstance opens the database
 * again.
 */
package com.proxy.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBAccess extends SQLiteOpenHelper {

	private static SQLiteDatabase mDb;
	private static String DATABASE_NAME = "talktoeve.sqlite";
	private static String packageName = "com.proxy.talktoeve";
	private static String DB_PATH = "/data/data/" + packageName + "/databases/";
	private static DBAccess dbAccess;
	private static Context mContext = null;

	private static String TALKTOEVE_TABLENAME = "Alarm_Reminder_Details";
	private static String logTag = "DBAccessClass";


	public int table_id;
	private DBAccess(Context context) {
		// Version 2 is passed, but onCreate and onUpgrade are empty, so the table layout comes
		// entirely from the copied asset file.
		super(context, DATABASE_NAME, null, 2);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	private static void initialize(Context context) {
		if (dbAccess == null) {
			packageName = "com.proxy.talktoeve";
			Log.e("PackageName", packageName);
			// The directory comes from the Context, so the fixed path set in the field initializer
			// is replaced before any file check.
			DB_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
			dbAccess = new DBAccess(context);
			openDatabase();
		}
	}

	public final static DBAccess getInstance(Context context) {
		initialize(context);
		return dbAccess;
	}

	private static boolean isDataBaseExist() {

		File file = new File(DB_PATH + DATABASE_NAME);
		if (file.exists())
			return true;
		return false;
	}

	private static void openDatabase() {
		try {
			// Opening and closing a writable database first creates the databases directory, so
			// FileOutputStream in copyDataBase can create its file; the copy then overwrites the
			// empty database.
			if (!isDataBaseExist()) {
				mDb = dbAccess.getWritableDatabase();
				mDb.close();
				copyDataBase();
			}
			mDb = dbAccess.getWritableDatabase();
		} catch (SQLException sqle) {
			Log.e(logTag, "Can not open database");
		} catch (IOException ioe) {
			Log.e(logTag, "Can not copy initial database");
			// Deleting the partly written file makes isDataBaseExist report false on a later
			// openDatabase, so the copy is tried again.
			mContext.deleteDatabase(DATABASE_NAME);
		}
	}

	private static void copyDataBase() throws IOException {
		InputStream input = mContext.getAssets().open("database/"
				+ DATABASE_NAME);
		String outFileName = DB_PATH + DATABASE_NAME;
		OutputStream output = new FileOutputStream(outFileName);
		byte[] buffer = new byte[1024];
		int length;

		// read returns -1 at end of stream, so the asset is copied in chunks of up to 1024 bytes
		// until it is exhausted.
		while ((length = input.read(buffer)) > 0) {
			output.write(buffer, 0, length);
		}
		output.flush();
		output.close();
		input.close();
	}

	public void closeDatabase() {
		if (null != dbAccess) {
			mDb.close();
			// Only dbAccess is reset here, which makes the next getInstance build a new helper and
			// reopen mDb.
			dbAccess = null;
		}
	}

	/**
	 * Counts the rows whose setTime equals the given text and returns true when there is at least
	 * one.
	 */
	public boolean isRemExist(String timeStamp) {
		int _count = 0;
		SQLiteStatement statement = mDb
				.compileStatement("select count(id) from Alarm_Reminder_Details where setTime = ? ");
		statement.bindString(1, timeStamp);
		_count = (int) statement.simpleQueryForLong();
		statement.close();
		if (_count > 0)
			return true;
		else
			return false;
		
	}

	private ContentValues getAlarmReminderContentValues(int setID,
			String remtyp, String tstmp,String sub) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("setId", setID);
		initialValues.put("type", remtyp);
		initialValues.put("setTime", tstmp);
		initialValues.put("remindersubject", sub);
		
		return initialValues;
	}

	public void insertAlarmReminderDet(int setID, String remtyp, String tstmp,String sub) {

		// setTime works as a uniqueness key: a second reminder with the same timestamp is skipped,
		// and a failed insert is ignored.
		if (!isRemExist(tstmp)){
			try {
				ContentValues clCV = getAlarmReminderContentValues(setID,
						remtyp, tstmp, sub);
				mDb.insert(TALKTOEVE_TABLENAME, null, clCV);
			} catch (Exception handledException) {

			}
		}

	}

	/**
	 * Rows come back in ascending id order, and the caller owns the cursor and must close it.
	 */
	public Cursor getAlarmReminderDet() {
		Cursor resCur = mDb
				.rawQuery(
						"select * from Alarm_Reminder_Details order by id ASC", null);
		
		
		return resCur;
	}

	public void deleteAlarmReminderDet(int setID) {
		// An id of 0 clears the whole table; any other value deletes only the row with that id.
		if (setID == 0)
			mDb.delete("Alarm_Reminder_Details", null, null);
		else
			mDb.delete("Alarm_Reminder_Details", "id" + "=" + setID, null);
	}
	
	public void deleteAlarmReminderFinished(String rem_det){
		
		mDb.delete("Alarm_Reminder_Details", "setTime" + "=?",
				new String[] { rem_det });
	}
	
	public int getLastIdofSetId() {
		Cursor resCur = mDb
				.rawQuery(
						"select * from Alarm_Reminder_Details order by id DESC Limit 1", null);
		// When the table is empty, 1000 is returned. Otherwise LIMIT 1 makes the loop run once,
		// reading column index 1 of the row with the highest id.
		int setId=1000;
		if (resCur.moveToFirst()) {
			do {
				setId=resCur.getInt(1);
			} while (resCur.moveToNext());
		} 
		resCur.close();
return setId;
	}
	
	
}
