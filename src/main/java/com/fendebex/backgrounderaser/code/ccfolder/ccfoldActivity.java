package com.fendebex.backgrounderaser.code.ccfolder;

import android.app.Activity;

// SKELETON
public class ccfoldActivity extends Activity {
}
