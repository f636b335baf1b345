/*
 * Keeps a local SQLite table of list entries, one row per member record, on top of
 * SQLiteOpenHelper. A single shared instance is stored by createInstance and read back by
 * getInstance, which returns null until one has been stored. Each write method opens the writable
 * database, runs one statement and closes it again. getResult reads every row into one delimited
 * string.
 */
package com.garderen.frendy2.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	
	/**
	 * Public and static, so any code can also assign it directly; createInstance is the setter for
	 * it.
	 */
	public static DBHelper	mDBHelperInstance;
	
	public static void createInstance(DBHelper helper) {
		mDBHelperInstance = helper;
	}
	public static DBHelper getInstance() {
		if(mDBHelperInstance != null)
		return mDBHelperInstance;
		else
			return null;
	}
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {		
		super(context, name, factory, version);
		
	}

	/**
	 * Runs only when the database file is first created; _id is generated, so the same mbrsid may
	 * appear in several rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0) {
		arg0.execSQL("CREATE TABLE QUICKLIST " +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				" mbrsid INTEGER, chatimg TEXT, intro TEXT, distance INTEGER, isocode TEXT, sex INTEGER, name TEXT, age INTEGER, national TEXT);");
		
	}

	/**
	 * Version changes leave the schema and the stored rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}
	
	public void insert(int mbrsid, String chatimg, String intro, int distance, String isocode, int sex, String name, int age, String national){
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mbrsid", mbrsid);
		values.put("chatimg", chatimg);
		values.put("intro", intro);
		values.put("distance", distance);
		values.put("isocode", isocode);
		values.put("sex", sex);
		values.put("name", name);
		values.put("age", age);
		values.put("national", national);
		db.insert("QUICKLIST", null, values);
		db.close();
	}

	/**
	 * Only chatimg is written, for every row whose mbrsid matches; the other parameters are not
	 * used, and no matching row means no change.
	 */
	public void update(int mbrsid, String chatimg, String intro, int distance, String isocode, int sex, String name, int age, String national){
		SQLiteDatabase db = getWritableDatabase();			
		db.execSQL("UPDATE QUICKLIST SET chatimg=? WHERE mbrsid=?;", new Object[]{chatimg, mbrsid});		
		db.close();
	}
	
	public void delete(String item){
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row whose mbrsid equals the bound value, not just the first.
		db.execSQL("DELETE FROM QUICKLIST WHERE mbrsid=?;", new Object[]{item});
		db.close();
	}
	
	public String getResult() {
		SQLiteDatabase db = getReadableDatabase();
		String result = "";
		
		// A query with no selection returns all rows; an empty table leaves result as "".
		Cursor cursor = db.query("QUICKLIST", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			// Fields are joined with " : " and each row ends with " ^ ", e.g. a row with mbrsid 7
			// begins "7 : ".
			result += Integer.toString(cursor.getInt(cursor.getColumnIndex("mbrsid")))
					+ " : "
					+ cursor.getString(cursor.getColumnIndex("chatimg"))
					+ " : "
					+ cursor.getString(cursor.getColumnIndex("intro"))
					+ " : "
					+ Integer.toString(cursor.getInt(cursor.getColumnIndex("distance")))
					+ " : "
					+ cursor.getString(cursor.getColumnIndex("isocode"))
					+ " : "
					+ Integer.toString(cursor.getInt(cursor.getColumnIndex("sex")))
					+ " : "
					+ cursor.getString(cursor.getColumnIndex("name"))
					+ " : "
					+ Integer.toString(cursor.getInt(cursor.getColumnIndex("age")))
					+ " : "
					+ cursor.getString(cursor.getColumnIndex("national"))
					+ " ^ ";
		}
		cursor.close();
		return result;
	}


}
