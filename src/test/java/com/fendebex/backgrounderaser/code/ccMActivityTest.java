package com.fendebex.backgrounderaser.code;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.view.View;

import com.fendebex.backgrounderaser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ccMActivityTest {
	/** The README's start: shows the main screen and writes target/ccmain.png of it. */
	@Test
	public void start() throws Exception {
		ccMActivity activity = Robolectric.setupActivity(ccMActivity.class);
		View root = activity.getWindow().getDecorView();
		Bitmap shot = ccimgCutActivity.loadBitmapFromView(root);
		FileOutputStream out = new FileOutputStream(new File("target/ccmain.png"));
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertNotNull(activity.findViewById(R.id.ad_View));
	}
}
