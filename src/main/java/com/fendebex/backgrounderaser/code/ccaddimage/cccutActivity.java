package com.fendebex.backgrounderaser.code.ccaddimage;

import android.app.Activity;

// SKELETON
public class cccutActivity extends Activity {
}
