package com.fendebex.backgrounderaser.code.ccbackground;

import android.support.v4.app.FragmentActivity;

// SKELETON
public class ccbackground extends FragmentActivity {
	public static ccbackground activity;
}
