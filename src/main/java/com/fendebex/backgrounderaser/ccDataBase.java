package com.fendebex.backgrounderaser;

import android.content.Context;
import android.database.Cursor;

// SKELETON
public class ccDataBase {
	public ccDataBase(Context c) {}
	public Cursor getbackground(String category) { return null; }
	public void insertbackground(String category, String name) {}
	public boolean checkbackground(String category, String name) { return false; }
}
