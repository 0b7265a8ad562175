/*
 * Second editing step: shows the passed bitmap in a dialog for 90-degree rotations, then erases on
 * a WScratchView. The bitmap arrives in the static ccCommanUtil.img_cut, and Done in the dialog
 * puts it into the view and adds the view to the layout. Two seek bars store their values in
 * static fields and forward them to the view. onClickHandler dispatches undo, redo, reset, save,
 * share and done; save and share render the view into a PNG file. Done trims the render and leaves
 * it in ccCommanUtil.bitErase for ccBackChanActivity.
 */
package com.fendebex.backgrounderaser.code;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fendebex.backgrounderaser.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ccimgCutActivity extends Activity{


	AppCompatSeekBar ccgpeseekbottom, ccgpeseektop;
	RelativeLayout ccseekrelImg;
	Typeface tf;
	private InterstitialAd interstitialAd;
	private Boolean intaddmob=true; 
	/**
	 * Static, so the last values stay across instances; the initial 30 and 100 match the
	 * setProgress calls in onCreate.
	 */
	public static int seekval = 30, gpeseekdist =100;
	String ccseekname;
	private WScratchView ccseekscratchView;

	@Override
	public void onBackPressed() {
		// Going back starts a new ccMActivity, whose onResume clears the static bitmaps.
		intaddmob = false;
		startActivity(new Intent(ccimgCutActivity.this, ccMActivity.class));
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tf = Typeface.createFromAsset(this.getAssets(),"font.ttf");
		setContentView(R.layout.ccimagcutact);

		// Runs after setContentView so the content tree it walks already exists.
		overrideFonts(this,	findViewById(android.R.id.content));

		interstitialAd = new InterstitialAd(this);


		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialAd_id));
		AdRequest adRequests = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.testDevice_id)).build();
		interstitialAd.loadAd(adRequests);
		interstitialAd.setAdListener(new AdListener() {  
			@Override
			public void onAdLoaded() {
			}  
		});


		ccseekrelImg = (RelativeLayout) findViewById(R.id.scratch_view);

		ccgpeseekbottom = (AppCompatSeekBar) findViewById(R.id.seekEraserSize);
		ccgpeseektop = (AppCompatSeekBar) findViewById(R.id.seekCursorOffset);
		// Set before the listeners are attached, so these starting values do not reach the scratch
		// view through them.
		ccgpeseekbottom.setProgress(30);
		ccgpeseektop.setProgress(100);



		ccseekscratchView = new WScratchView(this);
		// Created here but attached to the layout only when Done is pressed in the dialog.
		ccseekscratchView.setPadding(50, 50, 50, 80);
		// The dialog reads ccCommanUtil.img_cut, so the previous screen must have set it.
		ccshowDialog();

		ccgpeseektop.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				gpeseekdist = progress;
				ccseekscratchView.setSeekDistance(gpeseekdist,ccimgCutActivity.this);				
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		ccgpeseekbottom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				seekval = progress;
				ccseekscratchView.setSeekValue(seekval,ccimgCutActivity.this);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	private void overrideFonts(final Context context, final View v) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView ) {
				((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "font.ttf"));
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	/**
	 * Compresses the whole image into memory first, then writes it under a fixed folder. A file
	 * with the same name is overwritten, and the mkdirs result is not checked.
	 */
	public boolean gpesaveImg(Bitmap bit ,String name )
	{

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG, so the erased areas stay transparent.
		bit .compress(Bitmap.CompressFormat.PNG, 100, bytes);   
		File saveDirectory = new File ( "/sdcard/Photo Background Editor/");
		saveDirectory .mkdirs();
		File f = new File (saveDirectory, name + ".png");   
		// An IOException shows a toast and returns false.
		try {       
			f.createNewFile();       
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
			Toast.makeText(ccimgCutActivity.this, "Save Successfully", Toast.LENGTH_SHORT).show();
			return true;
		} catch (IOException e) {       
			e.printStackTrace();   
			Toast.makeText(ccimgCutActivity.this, "Save Failed", Toast.LENGTH_SHORT).show();
			return false;
		}  
	}

	public void shareImg(Bitmap bit )
	{
		// A fixed name, so each share replaces the file from the previous share.
		ccseekname = "forShare";
		if (!gpesaveImg(bit , ccseekname))
			return;
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		// Built from the same folder and name that gpesaveImg wrote to.
		Uri Imageuri = Uri.parse("file:///sdcard/Photo Background Editor/"+ccseekname+".png");
		share.putExtra(Intent.EXTRA_STREAM,Imageuri );     
		startActivity(Intent.createChooser(share, "Share Image"));
	}

	public void ccshowDialog() {
		final Dialog cclocalDialog = new Dialog(ccimgCutActivity.this);
		cclocalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cclocalDialog.setCancelable(false);
		cclocalDialog.setContentView(R.layout.ccdiarotate);
		final ImageView cclocalImageView = (ImageView) cclocalDialog.findViewById(R.id.imgRotate);
		cclocalImageView.setImageBitmap(ccCommanUtil.img_cut);
		Button cclocalbtnDone = (Button) cclocalDialog.findViewById(R.id.btnDone);
		cclocalbtnDone.setTypeface(tf);
		Button cclocalbtnRotate = (Button) cclocalDialog.findViewById(R.id.btnRotate);
		cclocalbtnRotate.setTypeface(tf);
		// Each tap replaces the static bitmap with a copy turned 90 degrees. On OutOfMemoryError
		// the old bitmap stays and a toast is shown.
		cclocalbtnRotate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				try {
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					ccCommanUtil.img_cut = Bitmap.createBitmap(ccCommanUtil.img_cut, 0, 0,ccCommanUtil.img_cut.getWidth(), ccCommanUtil.img_cut.getHeight(), matrix, true);
					cclocalImageView.setImageBitmap(ccCommanUtil.img_cut);
				} catch (OutOfMemoryError e) {
					Toast.makeText(ccimgCutActivity.this, "Image Cann't load.Try Again!!", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The dialog cannot be cancelled, so this button is the only way out of it. The view gets
		// the bitmap and joins the layout only here.
		cclocalbtnDone.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				cclocalDialog.dismiss();
				try
				{
					ccseekscratchView.setScratchBitmap(ccCommanUtil.img_cut);
					ccseekrelImg.addView(ccseekscratchView);
				} catch (OutOfMemoryError e) {
					Toast.makeText(ccimgCutActivity.this, "Image Cann't load.Try Again!!", Toast.LENGTH_SHORT).show();

				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		cclocalDialog.show();
	}		

	/**
	 * Chooses the action from the clicked view's id; unmatched ids do nothing.
	 */
	public void onClickHandler(View view)
	{
		switch (view.getId())
		{
		case R.id.undo:
		{
			ccseekscratchView.onClickUndo();
			ccseekscratchView.invalidate();
		}
		break;


		case R.id.redo:
		{
			ccseekscratchView.onClickRedo();
			ccseekscratchView.invalidate();
		}
		break;


		case R.id.reset_button:
		{
			ccseekscratchView.resetView();
		}
		break;

		case R.id.imgSave:
		{
			interstitialAd.show();
			// The cursor is removed before rendering so it does not appear in the saved image, and
			// added back afterwards.
			ccseekscratchView.removeCursor();	
			// The timestamp name has one-second resolution, so two saves in the same second write
			// the same file.
			gpesaveImg(loadBitmapFromView(ccseekscratchView),ccseekname= new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
			ccseekscratchView.addCursor();	
		}
		break;

		
		case R.id.imgShare:
		{

			ccseekscratchView.removeCursor();	
			shareImg(loadBitmapFromView(ccseekscratchView));
			ccseekscratchView.addCursor();	
		}
		break;

		case R.id.imgDone:
		{
			ccseekscratchView.removeCursor();	
			// No addCursor is needed here, because this screen finishes right after handing the
			// trimmed render on.
			ccCommanUtil.bitErase = TrimBitmap(loadBitmapFromView(ccseekscratchView));
			startActivity(new Intent(ccimgCutActivity.this,ccBackChanActivity.class));
			finish();
	
		}
		break;
		}
	}
	/**
	 * A view that has not been measured is measured, laid out at the origin and drawn at that
	 * size. Otherwise it is drawn at its current size. ARGB_8888 keeps erased areas transparent,
	 * which TrimBitmap relies on.
	 */
	public static Bitmap loadBitmapFromView(View v)
	{
		if (v.getMeasuredHeight() <= 0) {
			v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(c);
			return b;
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(),v .getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		v.draw(c);
		return b;
	}

	/**
	 * Crops to the box around every pixel whose packed ARGB value is not exactly 0. Each side
	 * scans inward and stops at the first such pixel, so a wide empty border costs a full scan of
	 * those rows or columns. With no such pixel all four bounds stay 0, giving the 1x1 top-left pixel.
	 */
	public static Bitmap TrimBitmap(Bitmap bmp) {
		int imgHeight = bmp.getHeight();
		int imgWidth  = bmp.getWidth();


		int smallX=0, largeX=0, smallY=0, largeY=0;

		//Trims left
		outer:
			for(int x = 0; x < imgWidth; ++x) {
				for(int y = 0; y < imgHeight; ++y) {
					// A whole-pixel comparison: a pixel with zero alpha but any colour bits set
					// still counts as content.
					if(bmp.getPixel(x, y) != 0) {
						smallX = x;
						break outer;
					}
				}
			}

		//Trims right
		outer:
			for(int x = imgWidth - 1; x >= 0; --x) {
				for(int y = 0; y < imgHeight; ++y) {
					if(bmp.getPixel(x, y) != 0) {
						largeX = x;
						break outer;
					}
				}
			}

		//Trims top
		outer:
			for(int y = 0; y < imgHeight; ++y) {
				for(int x = 0; x < imgWidth; ++x) {
					if(bmp.getPixel(x, y) != 0) {
						smallY = y;
						break outer;
					}
				}
			}

		//Trims bottom
		outer:
			for(int y = imgHeight - 1; y >= 0; --y) {
				for(int x = 0; x < imgWidth; ++x) {
					if(bmp.getPixel(x, y) != 0) {
						largeY = y;
						break outer;
					}
				}
			}
		// Content found from column 10 to 49 and row 5 to 24 gives x 10, y 5, width 40 and height
		// 20.
		return Bitmap.createBitmap(bmp, smallX, smallY, largeX-smallX+1,  largeY-smallY+1);
	}
}
