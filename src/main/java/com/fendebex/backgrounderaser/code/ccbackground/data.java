package com.fendebex.backgrounderaser.code.ccbackground;

import org.json.JSONObject;

// SKELETON
public class data {
	public static JSONObject jsonObj;
}
