package com.fendebex.backgrounderaser.code.ccbackground;

import org.json.JSONObject;

/**
 * The "photobackgroundeditor" object of the server's last getdata.php answer: one array of
 * {"name": file} per category. Every category fragment writes and reads it.
 */
public class data {
	public static JSONObject jsonObj;
}
