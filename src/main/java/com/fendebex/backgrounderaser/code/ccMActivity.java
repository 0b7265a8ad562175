/*
 * Lets the user pick a photo from the camera or the gallery, decodes it upright, and hands it to
 * the cutting screen. A tap on either panel plays the exit animations, and only when they end is
 * the picker method invoked by name through reflection. onActivityResult decodes the image with
 * its EXIF rotation and stores it in the static ccCommanUtil.img_cut, and ccimgCutActivity reads
 * it from there. ccclick_status blocks further taps from flyOut until flyIn runs again. While the
 * stored ccisFirstRun preference is true, Back shows a rating prompt instead of leaving.
 */
package com.fendebex.backgrounderaser.code;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fendebex.backgrounderaser.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ccMActivity extends Activity{
	/**
	 * File name of the gallery copy; onCreate places it in external storage when that is mounted,
	 * otherwise in the app's files directory.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	private File ccmFileTemp;
	TextView txt1, txt2, txt3;
	private Animation ccanimation;
	private RelativeLayout step_number, top_holder, bottom_holder;
	/**
	 * Camera output path, passed as EXTRA_OUTPUT by displayCamera and decoded on request code 1;
	 * onCreate deletes any file already here.
	 */
	String cccapturePath = "/sdcard/Android/data/temp.jpg";
	/**
	 * Loaded from the "PREFERENCE" store with default true; only the rating dialog's OK button
	 * writes it false.
	 */
	Boolean ccisFirstRun;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request code 2 is the gallery pick from displayGallery. The picked content is copied into
		// ccmFileTemp so it can be decoded by path and its EXIF orientation read.
		if(requestCode==2 && resultCode==RESULT_OK) {
			// Any failure here shows the toast, including null data, because data.getData() then
			// throws inside this try.
			try {
				InputStream inputStream = getContentResolver().openInputStream(data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(this.ccmFileTemp);
				try {
					copyStream(inputStream, fileOutputStream);
				} finally {
					fileOutputStream.close();
					inputStream.close();
				}
				// A file that does not decode gives null, and startCut then restarts this screen
				// with a toast.
				startCut(orignal(this.ccmFileTemp.getPath()));
			}
			catch (Exception e) {
				Toast.makeText(this, "Image not in proper format.", Toast.LENGTH_SHORT).show();
			}
		}
		// Request code 1 is the camera from displayCamera. The capture was written to cccapturePath
		// through the output extra, so the returned intent is not read here.
		if((requestCode==1) && (resultCode==RESULT_OK))
		{
			startCut(orignal(cccapturePath));
		}
		// A null result intent brings the panels back through flyIn, which also reopens the tap
		// gate closed by flyOut.
		File file = new File(cccapturePath);
		if((requestCode==2) && ((data==null) || (!file.exists())))
			flyIn();
		if((requestCode==1) && (data==null))
			flyIn();
	}

	/**
	 * A non-null bitmap goes into the static field that the next screen reads, and finish drops
	 * this screen from the back stack. Null starts a fresh copy of this screen instead.
	 */
	private void startCut(Bitmap img_cut){

		if(img_cut!=null){
			ccCommanUtil.img_cut = img_cut;
			startActivity(new Intent(ccMActivity.this,ccimgCutActivity.class));
			finish();
		}
		else{
			startActivity(new Intent(ccMActivity.this,ccMActivity.class));
			finish();
			Toast.makeText(ccMActivity.this, "Image not in proper format.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Tap gate: flyOut sets it false so taps during the animation are ignored, and only flyIn sets
	 * it true again.
	 */
	private boolean ccclick_status = true;
	private AdView mAdView;
	private InterstitialAd mInterstitialAd;
	Typeface tf ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ccmain);
		// LoadBanner looks up the ad view by id, so it must run after setContentView.
		LoadBanner();
		tf = Typeface.createFromAsset(this.getAssets(),"font.ttf");
		txt1 = (TextView)findViewById(R.id.txt1);
		txt2 = (TextView)findViewById(R.id.txt2);
		txt3 = (TextView)findViewById(R.id.txt3);




		txt1.setTypeface(tf);
		txt2.setTypeface(tf);
		txt3.setTypeface(tf);

		
		top_holder = (RelativeLayout) findViewById(R.id.top_holder);
		top_holder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				startCamera();
			}
		});

		bottom_holder = (RelativeLayout) findViewById(R.id.bottom_holder);
		bottom_holder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				startGallery();
			}
		});

		step_number = (RelativeLayout) findViewById(R.id.step_number);
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			this.ccmFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		else
			this.ccmFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		this.ccisFirstRun = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("ccisFirstRun", true);
		File file = new File(this.cccapturePath);
		// Removes a capture left from an earlier run, so an old photo is not taken for a new one.
		if (file.exists()){
			file.delete();
		}
	}

	/**
	 * Walks the view tree depth first and sets the asset font on each TextView it finds; any
	 * exception is swallowed and leaves the remaining views unchanged.
	 */
	private void overrideFonts(final Context context, final View v) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "font.ttf"));
			}
		} catch (Exception e) {
		}
	}
	@Override
	protected void onResume(){
		// Drops the static bitmaps from earlier editing steps whenever this screen comes back to
		// the front.
		ccCommanUtil.background = null;
		ccCommanUtil.bitErase = null;
		ccCommanUtil.img_cut = null;
		ccCommanUtil.bitmap = null;
		super.onResume();
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While the rating flag is set, Back shows the rating dialog instead of leaving; otherwise
		// the activity finishes. The key goes on to super as another key, so super does not also
		// handle Back.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			keyCode = KeyEvent.KEYCODE_1;
			if (this.ccisFirstRun)
				ccrateDialog();
			else
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void ccrateDialog()
	{
		final AlertDialog first = new AlertDialog.Builder(this)
		.setMessage(
				"If you enjoy using " + getResources().getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!")
				.setTitle("Rate App").setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// commit stores the flag synchronously, so later Back presses finish without the
				// prompt.
				ccMActivity.this.getSharedPreferences("PREFERENCE", MODE_PRIVATE).edit()
				.putBoolean("ccisFirstRun", false).commit();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + ccMActivity.this.getPackageName()));
				ccMActivity.this.startActivity(intent);
				ccMActivity.this.finish();
			}
		}).setNegativeButton("Remind me later", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				ccMActivity.this.finish();
			}
		}).show();

		// Looked up after show(), because the dialog's message view exists only once the dialog is
		// shown.
		TextView textView = (TextView) first.findViewById(android.R.id.message);
		textView.setTypeface(Typeface.createFromAsset(getAssets(),"font.ttf"));


	}

	@Override
	protected void onStop(){
		overridePendingTransition(0, 0);  
		super.onStop();
	}
	/**
	 * The string must equal the name of a declared no-argument method, because callMethod finds it
	 * by reflection.
	 */
	public void startGallery()
	{
		flyOut("displayGallery");
	}
	public void startCamera()
	{
		flyOut("displayCamera");
	}
	private void displayGallery()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 2);
	}
	private void displayCamera()
	{
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(this.cccapturePath)));
		startActivityForResult(cameraIntent, 1);
	}

	/**
	 * The listener is attached only to the last animation, the one on bottom_holder, so the picker
	 * opens when that animation ends. A call while the gate is closed does nothing.
	 */
	private void flyOut(final String method_name)
	{
		if (ccclick_status)
		{
			ccclick_status = false;
			ccanimation = AnimationUtils.loadAnimation(this, R.anim.ccstep_number_back);
			step_number.startAnimation(ccanimation);
			ccanimation = AnimationUtils.loadAnimation(this, R.anim.ccholder_top_back);
			top_holder.startAnimation(ccanimation);
			ccanimation = AnimationUtils.loadAnimation(this, R.anim.ccholder_bottom_back);
			bottom_holder.startAnimation(ccanimation);	
			ccanimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					callMethod(method_name);
				}
			});
		}
	}
	/**
	 * "finish" is handled directly. Any other name is looked up among the methods declared on the
	 * runtime class and invoked with no arguments; any exception from the lookup or the call is
	 * ignored.
	 */
	private void callMethod(String methodName)
	{
		if (methodName.equals("finish"))
		{
			overridePendingTransition(0, 0);
			finish();
			return;
		}
		try
		{
			getClass().getDeclaredMethod(methodName).invoke(this, new Object[] {});
			return;
		}
		catch (Exception e) {}
	}
	/**
	 * Plays the entry animations and reopens the tap gate.
	 */
	private void flyIn()
	{
		ccclick_status = true;
		ccanimation = AnimationUtils.loadAnimation(this, R.anim.ccholder_top);
		top_holder.startAnimation(ccanimation);
		ccanimation = AnimationUtils.loadAnimation(this, R.anim.ccholder_bottom);
		bottom_holder.startAnimation(ccanimation);
		ccanimation = AnimationUtils.loadAnimation(this, R.anim.ccstep_number);
		step_number.startAnimation(ccanimation);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is closed here, so the
	 * caller owns them.
	 */
	public static void copyStream(InputStream inputStream, OutputStream outputStream)
			throws IOException
			{
		byte[] buffer = new byte[1024];
		for (;;)
		{
			int bytesRead = inputStream.read(buffer);
			if (bytesRead == -1) {
				return;
			}
			outputStream.write(buffer, 0, bytesRead);
		}
			}

	/**
	 * Decodes the file and applies its EXIF orientation: the rotated orientations turn it 90, 180
	 * or 270 degrees. A missing tag leaves the image as decoded. A file that does
	 * not decode gives null, and any exception while reading EXIF or rotating leaves myImg as it
	 * was.
	 */
	public Bitmap orignal(String imgName)
	{
		Bitmap myImg = BitmapFactory.decodeFile(imgName);
		try{
			ExifInterface exif = new ExifInterface(imgName);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				myImg = rotateImage(myImg, 90,imgName);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				myImg = rotateImage(myImg, 180,imgName);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				myImg = rotateImage(myImg, 270,imgName);
				break;
			}
		}catch(Exception e1){
		}
		return myImg;
	}
	/**
	 * Rotates about the origin and lets createBitmap fit the result, so 90 or 270 degrees swaps
	 * the sides, for example 400x300 to 300x400. The filter flag smooths the resampling.
	 */
	public static Bitmap rotateImage(Bitmap src, float degree, String mpath)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Builds an interstitial with the resource ad unit and test device, and shows it from
	 * onAdLoaded as soon as loading completes.
	 */
	public void IntertitialAd(){
		mInterstitialAd = new InterstitialAd(ccMActivity.this);
		// set the ad unit ID
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitialAd_id));
		// Create ad request.

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.testDevice_id)).build(); 
		mInterstitialAd.setAdListener(new AdListener(){

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if(mInterstitialAd.isLoaded()) mInterstitialAd.show();

			}

		});
		mInterstitialAd.loadAd(adRequest);

	}

	/**
	 * Loads a banner into the layout's ad view; the listener's callbacks are all empty.
	 */
	public void LoadBanner() {
		mAdView =(AdView)findViewById(R.id.ad_View);
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		mAdView.loadAd(adRequest);

		mAdView.setAdListener(new AdListener(){

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {
			}
		});
	}
}
