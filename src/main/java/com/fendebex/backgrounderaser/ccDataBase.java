package com.fendebex.backgrounderaser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Links downloaded background files to their categories. All categories share one folder, so a
 * file belongs to a tab only through a (category, name) row here.
 */
public class ccDataBase extends SQLiteOpenHelper {

	public ccDataBase(Context c) {
		super(c, "ccbackground.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A file downloaded again after it was deleted keeps one row, so its cell is not doubled.
		db.execSQL("CREATE TABLE background (category TEXT, name TEXT, UNIQUE (category, name) ON CONFLICT IGNORE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The category's names, in the order they were added. */
	public Cursor getbackground(String category) {
		return getReadableDatabase().rawQuery("SELECT name FROM background WHERE category = ? ORDER BY rowid", new String[] {category});
	}

	public void insertbackground(String category, String name) {
		ContentValues ccvalues = new ContentValues();
		ccvalues.put("category", category);
		ccvalues.put("name", name);
		getWritableDatabase().insert("background", null, ccvalues);
	}

	public boolean checkbackground(String category, String name) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "background", "category = ? AND name = ?", new String[] {category, name}) > 0;
	}
}
