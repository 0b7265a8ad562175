/*
 * Builds a layered picture inside one RelativeLayout, saves it as a JPEG, and can pass a snapshot
 * of it through an android.media.effect filter on the GL thread. The layout holds a photo sticker
 * (first taken from ccCommanUtil.bitErase, later from photos cut in another activity), emoji
 * stickers and text bubbles, and at most one of them is in edit mode at a time. Other activities
 * hand bitmaps back through static ccCommanUtil fields, which onResume reads. Effect buttons set
 * ccmCurrentEffect on the UI thread and ask for a render. onDrawFrame then snapshots the layout
 * into a texture, applies the effect and reads the frame back into cceffectbitmap and the overlay
 * ImageView. The effect context exists only after the first onDrawFrame, so initEffect must never
 * run before it.
 */
package com.fendebex.backgrounderaser.code;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fendebex.backgrounderaser.R;
import com.fendebex.backgrounderaser.code.ccUtilities.ccGLToolbox;
import com.fendebex.backgrounderaser.code.ccUtilities.ccTextureRenderer;
import com.fendebex.backgrounderaser.code.ccaddimage.cccutActivity;
import com.fendebex.backgrounderaser.code.ccbackground.ccbackground;
import com.fendebex.backgrounderaser.code.ccfolder.ccfoldActivity;
import com.fendebex.backgrounderaser.code.ccview.ccBubbleInputDialog;
import com.fendebex.backgrounderaser.code.ccview.ccBubbleTextView;
import com.fendebex.backgrounderaser.code.ccview.ccStickerView;
import com.fendebex.backgrounderaser.code.ccview.ccStickerViewimage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Serves as its own GLSurfaceView.Renderer, so onDrawFrame, onSurfaceChanged and the queued
 * initEffect run on the GL thread while the click handlers run on the UI thread. Fields such as
 * ccmCurrentEffect, ccvishalstate and cceffectbitmap are written on one thread and read on the
 * other.
 */
public class ccBackChanActivity extends Activity implements GLSurfaceView.Renderer{

	/**
	 * The layout drawn for both the saved JPEG and the effect texture. Every sticker and bubble is
	 * added to it at full size, and reset removes all of its children at once.
	 */
	private RelativeLayout ccmContentRootView;
	private View ccmAddSticker;
	private ccBubbleInputDialog ccmBubbleInputDialog;
	/**
	 * The emoji sticker last made current. setCurrentEdit sets it whenever an emoji is added, so
	 * each emoji's onEdit can dereference it without a null check.
	 */
	private ccStickerView ccmCurrentView;
	/**
	 * The text bubble last made current. It stays null until the first bubble is added, which is
	 * why the reset and effect handlers wrap their calls on it in try blocks.
	 */
	private ccBubbleTextView ccmCurrentEditTextView;
	private View mAddBubble;
	int i=0;
	/**
	 * Holds one "" entry per bubble ever added. Only its size is used, to give the next bubble its
	 * index pos.
	 */
	ArrayList<String> ccb;
	/**
	 * Holds one flag per bubble, indexed by pos. "1" means the ccbbubid drawable is showing and
	 * "0" means the ccbbubid1 drawable is showing. The flip handler switches the flag and the
	 * drawable together.
	 */
	ArrayList<String> ccbflag;
	ImageView ccemoji,cctext;
	/**
	 * The two drawable ids of each bubble, kept in parallel with ccb and ccbflag. Deleting a
	 * bubble removes no entries, so every pos captured by a bubble's listeners stays a valid
	 * index.
	 */
	ArrayList<Integer> ccbbubid,ccbbubid1;
	/**
	 * Set by any effect button and cleared only by reset. While true, the background, emoji, text,
	 * photo and opacity panels refuse to open, and save writes cceffectbitmap, when a frame has
	 * been read back, instead of redrawing the layout.
	 */
	boolean cceffectflag=false;
	/**
	 * Set on the GL thread by each call to takeScreenshot and cleared by reset. The save button
	 * writes it only while cceffectflag is true.
	 */
	Bitmap cceffectbitmap=null;
	/**
	 * Request code for the gallery pick. The camera capture uses the literal 2, and
	 * onActivityResult tells the two apart by these codes.
	 */
	private static final int GALLERY_CODE = 201;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * The gallery pick is copied here so it can be decoded by path. The file sits at the external
	 * storage root when that storage is mounted and in the app's files directory otherwise.
	 */
	private File ccmFileTemp;
	private InterstitialAd mInterstitialAd;
	private GLSurfaceView ccmEffectView;
	private EffectContext ccmEffectContext;
	private Effect ccmEffect;
	/**
	 * 0 means no effect. Any other value selects a case in initEffect, and while it is nonzero
	 * every drawn frame rebuilds and reapplies that effect.
	 */
	int ccmCurrentEffect;
	private int ccmImageWidth;
	private int ccmImageHeight;
	/**
	 * Only renderResult sets this, on a frame drawn with effect 0, and nothing in this class
	 * clears it. From then on every frame is read back through takeScreenshot.
	 */
	private volatile boolean saveFrame;
	/**
	 * Index 0 holds the layout snapshot and index 1 receives the effect output. ccloadTextures
	 * replaces both names on every call.
	 */
	private int[] ccmTextures = new int[2];
	private ccTextureRenderer ccmTexRenderer = new ccTextureRenderer();
	ImageView ccieff,ccigsave,ccimgshare,ccimgback,ccimgsetback;
	ImageView ccivreset;
	AppCompatSeekBar ccgpeseekbaropa,ccgpeseekbarcontra,ccgpeseekbarbri;
	/**
	 * The photo sticker last made current. The opacity, contrast and brightness bars act on it,
	 * and they catch the exception raised while it is still null.
	 */
	private ccStickerViewimage ccmcutimageview;
	/**
	 * Read and written only on the GL thread. It makes the effect context, renderer setup and
	 * first texture load happen once.
	 */
	private boolean mInitialized = false;
	/**
	 * The stacking list of every sticker and bubble. onTop moves an entry to the end of this list
	 * only; it does not change the child order of ccmContentRootView.
	 */
	private ArrayList<View> ccmViews;
	/**
	 * initEffect sets this when it creates an effect, and the UI-thread post in saveBitmap clears
	 * it. While it is false, read-back frames are not shown in ccimgaftsave.
	 */
	boolean ccvishalstate=false;
	HorizontalScrollView cchvemoji,cclinEff,cclinback;
	/**
	 * Shows the read-back effect frame. Effect buttons make it visible and reset hides it.
	 */
	ImageView ccimgaftsave;
	Typeface tf;
	/**
	 * The first save fills this with a yyyyMMdd_HHmmss stamp, and later saves reuse it. Every save
	 * from this activity instance therefore overwrites the same file.
	 */
	private String ccsavephotoname = "";

	public void setCurrentEffect(int effect) {
		// Written on the UI thread; onDrawFrame and initEffect read it on the GL thread.
		ccmCurrentEffect = effect;
	}

	/**
	 * Effect buttons queue initEffect on the GL thread, the only one that holds the context its
	 * effect and textures need.
	 */
	private final Runnable ccinitEffect = new Runnable() {
		@Override
		public void run() {
			initEffect();
		}
	};

	RelativeLayout ccrelAllDraw,ccrelseekbri,ccrelseekcn,ccrelseekop,cceffectdialog,ccgpephotosort;

	/**
	 * Each panel toggle calls this before showing its own panel, so at most one of the four panels
	 * is open at a time.
	 */
	public void hideall(){
		cclinEff.setVisibility(View.GONE);
		cclinback.setVisibility(View.GONE);
		cchvemoji.setVisibility(View.GONE);
		cceffectdialog.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		try {
			if (ccCommanUtil.flag) {
				if (ccCommanUtil.bitmap != null) {

					addStickerViewimage(ccCommanUtil.bitmap);
					ccCommanUtil.bitmap = null;

				}
				// The flag is cleared even when no bitmap came back, so a later resume only adds a
				// photo after the flag is raised again.
				ccCommanUtil.flag = false;
			}
				
		} catch (Exception e) {
			
		}
		if (ccCommanUtil.background != null) {
			// If setBackground throws, the deprecated setBackgroundDrawable is tried with the same
			// bitmap.
			try {
				ccmContentRootView.setBackground(new BitmapDrawable(getResources(), ccCommanUtil.background));
			} catch (Exception e) {
				e.printStackTrace();
				ccmContentRootView.setBackgroundDrawable(new BitmapDrawable(getResources(), ccCommanUtil.background));
			}
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccbackchangeact);

		// Applies the asset font to every TextView in the inflated layout. tf then keeps one
		// Typeface for the dialog texts set in topBtnOnclick.
		overrideFonts(ccBackChanActivity.this, findViewById(android.R.id.content));
		tf=Typeface.createFromAsset(getAssets(), "font.ttf");

		ccivreset=(ImageView)findViewById(R.id.ivreset);


		// The temp file goes to external storage only when it is mounted, and to internal app
		// storage otherwise.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {  
			ccmFileTemp = new File(Environment.getExternalStorageDirectory(),TEMP_PHOTO_FILE_NAME);
		}else{
			ccmFileTemp = new File(getFilesDir(),TEMP_PHOTO_FILE_NAME);
		}

		ccivreset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ccimgaftsave.setVisibility(View.GONE);
				ccmContentRootView.removeAllViews();
				// All three calls share one try block, so if the first current view is still null
				// the later ones are skipped.
				try {
					ccmCurrentView.setenable(false);
					ccmcutimageview.setenable(false);
					ccmCurrentEditTextView.setenable(false);
				} catch (Exception e) {
				}
				if(cceffectflag)
					ccimgaftsave.setImageDrawable(null);
				cceffectflag=false;
				cceffectbitmap=null;
				addStickerViewimage(ccCommanUtil.bitErase);
			}
		});

		ccmEffectView = (GLSurfaceView) findViewById(R.id.effectsview);

		// The OpenGL ES version must be set before setRenderer. Version 2 is the one the GLES20
		// texture calls below need.
		ccmEffectView.setEGLContextClientVersion(2);
		ccmEffectView.setRenderer(this);
		// In WHEN_DIRTY mode a frame is drawn only after requestRender or a surface change.
		// Effects therefore appear only when onEffChange asks for a render.
		ccmEffectView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		ccmCurrentEffect = 0;

		cceffectdialog = (RelativeLayout)findViewById(R.id.effectdialog);
		ccrelAllDraw=(RelativeLayout) findViewById(R.id.relAllDraw);
		ccrelseekbri=(RelativeLayout) findViewById(R.id.rel_seek_bright);
		ccrelseekcn=(RelativeLayout) findViewById(R.id.rel_seek_cont);
		ccrelseekop=(RelativeLayout) findViewById(R.id.relSeekBar);
		ccimgsetback=(ImageView) findViewById(R.id.imgChSetBacks);
		ccgpephotosort=(RelativeLayout) findViewById(R.id.photosortr);

		ccimgback=(ImageView) findViewById(R.id.imgChBacks);

		ccieff=(ImageView) findViewById(R.id.imgChEff);
		ccigsave=(ImageView) findViewById(R.id.imgChSave);
		ccimgshare=(ImageView) findViewById(R.id.imgChShare);

		cclinback=(HorizontalScrollView)findViewById(R.id.linBacks);
		cclinEff=(HorizontalScrollView)findViewById(R.id.linEff);
		cchvemoji=(HorizontalScrollView)findViewById(R.id.hvemoji);
		ccimgaftsave = (ImageView)findViewById(R.id.imgAfterSave);

		ccgpeseekbaropa = (AppCompatSeekBar) findViewById(R.id.seekBar1);
		ccgpeseekbaropa.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
					// The bar position goes to the photo sticker unchanged.
					ccmcutimageview.setOpacity(progress);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ccgpeseekbarcontra = (AppCompatSeekBar) findViewById(R.id.seekBar_contrast);
		ccgpeseekbarcontra.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
					// Subtracts 255 so that position 255 is neutral. For example, position 300
					// sends +45 and position 0 sends -255.
					ccmcutimageview.setContrastProgress(progress-255);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ccgpeseekbarbri = (AppCompatSeekBar) findViewById(R.id.seekBar_Brightness);
		ccgpeseekbarbri.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				try {
					// Brightness uses the same offset as contrast, so position 200 sends -55.
					ccmcutimageview.setBrightProgress(progress-255);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ccimgback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(!cceffectflag){
				// ccbackground leaves its choice in ccCommanUtil.background, and onResume applies
				// it when this activity comes back.
				Intent intent=new Intent(ccBackChanActivity.this, ccbackground.class);
				startActivity(intent);
				}else{
					Toast.makeText(ccBackChanActivity.this, "Does't work this button after the fill Effect.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		//Eff
		ccieff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The effect panel has no cceffectflag check, so effects can still be switched
				// after one has been applied.
				if(cclinEff.getVisibility()==View.GONE){
					hideall();
					cclinEff.setVisibility(View.VISIBLE);
				}else{
					cclinEff.setVisibility(View.GONE);
				}

			}
		});

		ccigsave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new interstitial ad is requested on every save, before the image is written.
				LoadIntertitial();
				hideall();
				// After an effect, the read-back GL frame is written; otherwise, or while no frame
				// has been read back, the live layout is drawn fresh.
				if(cceffectflag && cceffectbitmap != null){
				generateBitmap3(cceffectbitmap);	
			}else{				
				generateBitmap();
			}
			}
		});

		ccimgshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent=new Intent(ccBackChanActivity.this, ccfoldActivity.class);
				// Opens ccfoldActivity; nothing from the current canvas is passed to it.
				startActivity(intent);
			}
		});
		//Eff End
		ccb = new ArrayList<String>();
		ccbflag = new ArrayList<String>();
		ccbbubid = new ArrayList<Integer>();
		ccbbubid1 = new ArrayList<Integer>();

		ccmContentRootView = (RelativeLayout) findViewById(R.id.relForSave);


			ccemoji=(ImageView) findViewById(R.id.ivemoji);
			cctext=(ImageView) findViewById(R.id.ivtext);


		ccemoji.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!cceffectflag){
				if(cchvemoji.getVisibility()==View.GONE){
					hideall();
					cchvemoji.setVisibility(View.VISIBLE);
				} else{
					cchvemoji.setVisibility(View.GONE);
				}
				}else{
					Toast.makeText(ccBackChanActivity.this, "Does't work this button after the fill Effect.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Must exist before any add method runs. The initial photo sticker added at the end of
		// onCreate relies on it.
		ccmViews = new ArrayList<>();
		//Add text
		cctext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!cceffectflag){
				// Adds one entry to each of the four lists before addBubble runs, so pos is the
				// new last index. For example, the third bubble gets pos 2 and reads
				// ccbbubid.get(2).
				ccb.add("");
				ccbflag.add("1");
				ccbbubid.add(R.drawable.ccbubble1);
				ccbbubid1.add(R.drawable.ccbubble1);
				addBubble(ccb.size()-1);
				}else{
					Toast.makeText(ccBackChanActivity.this, "Does't work this button after the fill Effect.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// One dialog serves every bubble. setBubbleTextView tells it which bubble and pos the next
		// onComplete refers to.
		ccmBubbleInputDialog = new ccBubbleInputDialog(ccBackChanActivity.this);
		// Writes the chosen drawables back to both lists at pos, and flag "1" for the ccbbubid one
		// it shows, so later flips use them.
		ccmBubbleInputDialog.setCompleteCallBack(new ccBubbleInputDialog.CompleteCallBack() {
			@Override
			public void onComplete(View bubble, String text, int bubbleCount, int bubbleId0, int bubbleId1, int pos) {
				ccBubbleTextView bubbleItemView = (ccBubbleTextView) bubble;
				bubbleItemView.setImageResource(bubbleId0);
				bubbleItemView.setText(text, bubbleCount);
				ccbbubid.set(pos, bubbleId0);
				ccbbubid1.set(pos, bubbleId1);
				ccbflag.set(pos, "1");
			}
		});

		try {
			// Adds the erased photo as the first sticker and makes it current. Any exception is
			// printed and the screen starts without it.
			addStickerViewimage(ccCommanUtil.bitErase);
		} catch (Exception e) {
			e.printStackTrace();
		}



	}

	private void overrideFonts(final Context context, final View v) {
		// Walks the view tree depth first and sets the asset font on each TextView it finds. A new
		// Typeface is created for each one, and any failure, such as a missing asset, stops the
		// walk silently.
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(
						Typeface.createFromAsset(context.getAssets(),
								"font.ttf"));
			}
		} catch (Exception e) {
		}
	}



	/**
	 * Dispatches on the clicked view's id. Both the photo button and the opacity button are
	 * refused while an effect has been applied.
	 */
	public void topBtnOnclick(View view) {
		switch (view.getId()) {
			case R.id.img_top_cn:

				if(!cceffectflag){
				final Dialog ccdialog = new Dialog(ccBackChanActivity.this);
				ccdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				ccdialog.setContentView(R.layout.cccustomdialog);
				TextView ccdialogbtnExit = (TextView) ccdialog.findViewById(R.id.txtcamera);
				TextView ccdialogbtnExit1 = (TextView) ccdialog.findViewById(R.id.txtgallery);
				TextView ccdialogbtnExit2 = (TextView) ccdialog.findViewById(R.id.txtcancel);
				ccdialogbtnExit.setTypeface(tf);
				ccdialogbtnExit1.setTypeface(tf);
				ccdialogbtnExit2.setTypeface(tf);

				ccdialogbtnExit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The camera writes its photo to a fixed path. onActivityResult reads that
						// path back under request code 2, and any old file there is deleted first.
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File f = new File("/sdcard/Android/data/demo.jpg");
						if (f.exists()) {
							f.delete();
						}
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
						startActivityForResult(intent, 2);
						ccdialog.dismiss();
					}

				});



				ccdialogbtnExit1.setOnClickListener(new View.OnClickListener() {
					@Override
					public
					void onClick(View arg0) {
						// The picked image comes back as a content Uri under GALLERY_CODE.
						// onActivityResult copies it to ccmFileTemp.
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, GALLERY_CODE);
						ccdialog.dismiss();
					}
				});

				ccdialogbtnExit2.setOnClickListener(new View.OnClickListener() {
					@Override
					public
					void onClick(View arg0) {
						ccdialog.dismiss();
					}
				});
				ccdialog.show();
				}else{
					Toast.makeText(ccBackChanActivity.this, "Does't work this button after the fill Effect.", Toast.LENGTH_SHORT).show();
				}
				break;



			case R.id.img_top_op:
				if(!cceffectflag){
                // Toggles the opacity, contrast and brightness panel.
                if(cceffectdialog.getVisibility()==View.GONE){
                	hideall();
                	cceffectdialog.setVisibility(View.VISIBLE);
				} else{
					cceffectdialog.setVisibility(View.GONE);
				}
                }else{
					Toast.makeText(ccBackChanActivity.this, "Does't work this button after the fill Effect.", Toast.LENGTH_SHORT).show();
				}
				break;

		}
	}

	/**
	 * Adds an emoji sticker from a drawable and makes it the current edit target. The listener
	 * closes over the new view, so delete and onTop act on that sticker and no other.
	 */
	private void addStickerView(int imageres) {
		final ccStickerView ccstickerView = new ccStickerView(this);
		ccstickerView.setImageResource(imageres);
		if(ccmcutimageview != null){
			ccmcutimageview.setInEdit(false);
		}
		ccstickerView.setOperationListener(new ccStickerView.OperationListener() {
			@Override
			public void onDeleteClick() {
				// Drops the sticker from both the stacking list and the layout.
				ccmViews.remove(ccstickerView);
				ccmContentRootView.removeView(ccstickerView);
			}

			@Override
			public void onEdit(ccStickerView ccstickerView) {
				if (ccmCurrentEditTextView != null) {
					ccmCurrentEditTextView.setInEdit(false);
				}
				if(ccmcutimageview != null){
					ccmcutimageview.setInEdit(false);
				}
				// ccmCurrentView was set when this sticker was added, so it is not null here.
				ccmCurrentView.setInEdit(false);
				ccmCurrentView = ccstickerView;
				ccmCurrentView.setInEdit(true);

			}

			@Override
			public void onTop(ccStickerView ccstickerView) {
				// Moves the sticker to the end of the list. For example, [A, B, C] becomes [B, C,
				// A] for A, and a sticker already last returns early.
				int position = ccmViews.indexOf(ccstickerView);
				if (position == ccmViews.size() - 1) {

					return;
				}
				ccStickerView ccstickerViewt = (ccStickerView) ccmViews.remove(position);
				ccmViews.add(ccmViews.size(), ccstickerViewt);

			}
		});

		// Each sticker view fills the whole layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
       					
		ccmContentRootView.addView(ccstickerView, params);
		ccmViews.add(ccstickerView);
		setCurrentEdit(ccstickerView);
	}

	/**
	 * Adds a photo sticker from a bitmap and makes it current through setCurrentEdit1. This is the
	 * view type the opacity, contrast and brightness bars act on.
	 */
	private void addStickerViewimage(Bitmap callCameraImageBitmap) {
		final ccStickerViewimage ccstickerView = new ccStickerViewimage(this);
		ccstickerView.setBitmap(callCameraImageBitmap);
		if(ccmcutimageview != null){
			ccmcutimageview.setInEdit(false);
		}
		ccstickerView.setOperationListener(new ccStickerViewimage.OperationListener() {
			@Override
			public void onDeleteClick() {
				ccmViews.remove(ccstickerView);
				ccmContentRootView.removeView(ccstickerView);
			}

			@Override
			public void onEdit(ccStickerViewimage ccstickerView) {
				if (ccmCurrentEditTextView != null) {
					ccmCurrentEditTextView.setInEdit(false);
				}

				if (ccmCurrentView != null) {
					ccmCurrentView.setInEdit(false);
				}

				// Safe without a null check, because setCurrentEdit1 ran when this photo sticker
				// was added.
				ccmcutimageview.setInEdit(false);
				ccmcutimageview = ccstickerView;
				ccmcutimageview.setInEdit(true);

			}

			@Override
			public void onTop(ccStickerViewimage ccstickerView) {
				int position = ccmViews.indexOf(ccstickerView);
				if (position == ccmViews.size() - 1) {

					return;
				}
				ccStickerViewimage ccstickerViewt = (ccStickerViewimage) ccmViews.remove(position);
				ccmViews.add(ccmViews.size(), ccstickerViewt);

			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		ccmContentRootView.addView(ccstickerView, params);

		ccmViews.add(ccstickerView);
		setCurrentEdit1(ccstickerView);
	}

	/**
	 * Same as the drawable version, but the emoji comes from a bitmap.
	 */
	private void addStickerView(Bitmap callEmoji) {
		final ccStickerView ccstickerView = new ccStickerView(this);
		ccstickerView.setBitmap(callEmoji);
		if(ccmcutimageview != null){
			ccmcutimageview.setInEdit(false);
		}
		ccstickerView.setOperationListener(new ccStickerView.OperationListener() {
			@Override
			public void onDeleteClick() {
				ccmViews.remove(ccstickerView);
				ccmContentRootView.removeView(ccstickerView);
			}

			@Override
			public void onEdit(ccStickerView ccstickerView) {
				if (ccmCurrentEditTextView != null) {
					ccmCurrentEditTextView.setInEdit(false);
				}
				if(ccmcutimageview != null){
					ccmcutimageview.setInEdit(false);
				}
				ccmCurrentView.setInEdit(false);
				ccmCurrentView = ccstickerView;
				ccmCurrentView.setInEdit(true);

			}

			@Override
			public void onTop(ccStickerView ccstickerView) {
				int position = ccmViews.indexOf(ccstickerView);
				if (position == ccmViews.size() - 1) {

					return;
				}
				ccStickerView ccstickerViewt = (ccStickerView) ccmViews.remove(position);
				ccmViews.add(ccmViews.size(), ccstickerViewt);

			}
		});
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		ccmContentRootView.addView(ccstickerView, params);

		ccmViews.add(ccstickerView);
       
		setCurrentEdit(ccstickerView);
	}

	/**
	 * Adds a text bubble that keeps pos for its whole life. Flip and text edits read and write the
	 * parallel lists at that index.
	 */
	private void addBubble(final int pos) {
		if(ccmcutimageview != null){
			ccmcutimageview.setInEdit(false);
		}
		final ccBubbleTextView bubbleItemView = new ccBubbleTextView(ccBackChanActivity.this, -1, 0L,
				Typeface.createFromAsset(getAssets(), "font.ttf"));
		// Starts with the first drawable, which matches the "1" flag added by the text button.
		bubbleItemView.setImageResource(ccbbubid.get(pos));

		bubbleItemView.setOperationListener(new ccBubbleTextView.OperationListener() {
			@Override
			public void onDeleteClick() {
				ccmViews.remove(bubbleItemView);
				ccmContentRootView.removeView(bubbleItemView);
			}

			@Override
			public void onFlipClick() {
				// Flags are only ever "1" or "0", so contains acts as equals. With "1" the
				// alternate drawable is shown and the flag becomes "0"; the next flip reverses
				// both.
				if(ccbflag.get(pos).contains("1")){
					bubbleItemView.setImageResource(ccbbubid1.get(pos));
					ccbflag.set(pos, "0");
				}else{
					bubbleItemView.setImageResource(ccbbubid.get(pos));
					ccbflag.set(pos, "1");
				}
			}

			@Override
			public void onEdit(ccBubbleTextView bubbleItemView) {
				if (ccmCurrentView != null) {
					ccmCurrentView.setInEdit(false);
				}
				if (ccmcutimageview != null) {
					ccmcutimageview.setInEdit(false);
				}

				// Not null here, because setCurrentEdit set it when this bubble was added.
				ccmCurrentEditTextView.setInEdit(false);
				ccmCurrentEditTextView = bubbleItemView;
				ccmCurrentEditTextView.setInEdit(true);

			}

			@Override
			public void onClick(ccBubbleTextView bubbleTextView) {
				// Passes pos so the dialog's onComplete updates this bubble's entries in the
				// lists.
				ccmBubbleInputDialog.setBubbleTextView(bubbleTextView,pos);
				ccmBubbleInputDialog.show();

			}

			@Override
			public void onTop(ccBubbleTextView bubbleItemView) {
				int position = ccmViews.indexOf(bubbleItemView);
				if (position == ccmViews.size() - 1) {

					return;
				}
				ccBubbleTextView ccstickerViewt = (ccBubbleTextView) ccmViews.remove(position);
				ccmViews.add(ccmViews.size(), ccstickerViewt);
			}
		});

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
       
		ccmContentRootView.addView(bubbleItemView, params);

		ccmViews.add(bubbleItemView);
		setCurrentEdit(bubbleItemView);

	}

	/**
	 * Turns edit mode off on all three current views before making the given one current, so only
	 * one item shows as editing. The overloads are chosen by the argument's static type.
	 */
	private void setCurrentEdit(ccStickerView ccstickerView) {
		if (ccmCurrentView != null) {
			ccmCurrentView.setInEdit(false);
		}
		if (ccmCurrentEditTextView != null) {
			ccmCurrentEditTextView.setInEdit(false);
		}
		if(ccmcutimageview != null){
			ccmcutimageview.setInEdit(false);
		}
		ccmCurrentView = ccstickerView;
		ccmCurrentView.setInEdit(true);
	}

	/**
	 * Same as setCurrentEdit, but for the photo sticker field.
	 */
	private void setCurrentEdit1(ccStickerViewimage ccstickerView) {
		if (ccmCurrentView != null) {
			ccmCurrentView.setInEdit(false);
		}
		if (ccmCurrentEditTextView != null) {
			ccmCurrentEditTextView.setInEdit(false);
		}
		if(ccmcutimageview != null){
			ccmcutimageview.setInEdit(false);
		}
		ccmcutimageview = ccstickerView;
		ccmcutimageview.setInEdit(true);
	}

	/**
	 * Same as setCurrentEdit, but for the bubble field.
	 */
	private void setCurrentEdit(ccBubbleTextView bubbleItemView) {
		if (ccmCurrentView != null) {
			ccmCurrentView.setInEdit(false);
		}
		if (ccmCurrentEditTextView != null) {
			ccmCurrentEditTextView.setInEdit(false);
		}
		if(ccmcutimageview != null){
			ccmcutimageview.setInEdit(false);
		}
		ccmCurrentEditTextView = bubbleItemView;
		ccmCurrentEditTextView.setInEdit(true);
	}

	/**
	 * Renders the live layout into a bitmap and writes it as a JPEG named by ccsavephotoname. Edit
	 * mode is turned off on each current view first, each in its own try, so one that is still
	 * null does not stop the others.
	 */
	private void generateBitmap() {

		try {
			ccmCurrentView.setInEdit(false);
		} catch (Exception e) {

			e.printStackTrace();
		}

		try {
			ccmcutimageview.setInEdit(false);
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			ccmCurrentEditTextView.setInEdit(false);
		} catch (Exception e) {

			e.printStackTrace();
		}
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		// Saves go to this fixed folder. mkdirs creates it when it is missing and does nothing
		// when it already exists.
		String FOLDER = "/sdcard/Photo Background Editor/";

		if (ccsavephotoname.length() <= 0) {
			ccsavephotoname = timeStamp;
		} else {
			timeStamp = ccsavephotoname;
		}
		File file = new File(FOLDER, timeStamp + ".jpg");
		File file1 = new File(FOLDER);
		file1.mkdirs();

		// The bitmap takes the layout's current size, so the layout must already have been
		// measured and laid out.
		Bitmap bitMap = Bitmap.createBitmap(ccmContentRootView.getWidth(), ccmContentRootView.getHeight(),
		                                    Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitMap);
		ccmContentRootView.draw(canvas);
		ByteArrayOutputStream bytearroutstream = new ByteArrayOutputStream();
		bitMap.compress(Bitmap.CompressFormat.JPEG, 100, bytearroutstream);
		try {

			// createNewFile only returns false when the file exists. The FileOutputStream then
			// truncates it, so a repeated save replaces the earlier image.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytearroutstream.toByteArray());
			fos.close();

			Toast.makeText(ccBackChanActivity.this, "Save Successfully", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the same layout snapshot as generateBitmap without writing it. ccloadTextures calls
	 * it on the GL thread to fill texture 0.
	 */
	private Bitmap generateBitmap1() {

		try {
			ccmCurrentView.setInEdit(false);
		} catch (Exception e) {

			e.printStackTrace();
		}

		try {
			ccmcutimageview.setInEdit(false);
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			ccmCurrentEditTextView.setInEdit(false);
		} catch (Exception e) {

			e.printStackTrace();
		}

		Bitmap bitMap = Bitmap.createBitmap(ccmContentRootView.getWidth(),
		                                    ccmContentRootView.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitMap);
		ccmContentRootView.draw(canvas);

		return bitMap;
	}

	/**
	 * Writes an existing bitmap using the same folder and naming rule as generateBitmap. The save
	 * button uses it for the read-back effect frame.
	 */
	private void generateBitmap3(Bitmap bitMap) {

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		String FOLDER = "/sdcard/Photo Background Editor/";

		if (ccsavephotoname.length() <= 0) {
			ccsavephotoname = timeStamp;
		} else {
			timeStamp = ccsavephotoname;
		}
		File file = new File(FOLDER, timeStamp + ".jpg");
		File file1 = new File(FOLDER);
		file1.mkdirs();


		ByteArrayOutputStream bytearroutstream = new ByteArrayOutputStream();
		bitMap.compress(Bitmap.CompressFormat.JPEG, 100, bytearroutstream);
		try {

			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytearroutstream.toByteArray());
			fos.close();

			Toast.makeText(ccBackChanActivity.this, "Save Successfully", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setemoji(View view) {

		// Maps each emoji button viv1 to viv76 to the drawable with the same number. Ids not
		// listed are ignored.
		switch (view.getId()) {
			case R.id.viv1:
				addStickerView(R.drawable.ccemoji1);
				break;

			case R.id.viv2:
				addStickerView(R.drawable.ccemoji2);
				break;
			case R.id.viv3:
				addStickerView(R.drawable.ccemoji3);
				break;
			case R.id.viv4:
				addStickerView(R.drawable.ccemoji4);
				break;
			case R.id.viv5:
				addStickerView(R.drawable.ccemoji5);
				break;
			case R.id.viv6:
				addStickerView(R.drawable.ccemoji6);
				break;
			case R.id.viv7:
				addStickerView(R.drawable.ccemoji7);
				break;
			case R.id.viv8:
				addStickerView(R.drawable.ccemoji8);
				break;
			case R.id.viv9:
				addStickerView(R.drawable.ccemoji9);
				break;
			case R.id.viv10:
				addStickerView(R.drawable.ccemoji10);
				break;

			case R.id.viv11:
				addStickerView(R.drawable.ccemoji11);
				break;
			case R.id.viv12:
				addStickerView(R.drawable.ccemoji12);
				break;
			case R.id.viv13:
				addStickerView(R.drawable.ccemoji13);
				break;
			case R.id.viv14:
				addStickerView(R.drawable.ccemoji14);
				break;
			case R.id.viv15:
				addStickerView(R.drawable.ccemoji15);
				break;
			case R.id.viv16:
				addStickerView(R.drawable.ccemoji16);
				break;
			case R.id.viv17:
				addStickerView(R.drawable.ccemoji17);
				break;
			case R.id.viv18:
				addStickerView(R.drawable.ccemoji18);
				break;
			case R.id.viv19:
				addStickerView(R.drawable.ccemoji19);
				break;
			case R.id.viv20:
				addStickerView(R.drawable.ccemoji20);
				break;
			case R.id.viv21:
				addStickerView(R.drawable.ccemoji21);
				break;
			case R.id.viv22:
				addStickerView(R.drawable.ccemoji22);
				break;
			case R.id.viv23:
				addStickerView(R.drawable.ccemoji23);
				break;
			case R.id.viv24:
				addStickerView(R.drawable.ccemoji24);
				break;
			case R.id.viv25:
				addStickerView(R.drawable.ccemoji25);
				break;
			case R.id.viv26:
				addStickerView(R.drawable.ccemoji26);
				break;
			case R.id.viv27:
				addStickerView(R.drawable.ccemoji27);
				break;
			case R.id.viv28:
				addStickerView(R.drawable.ccemoji28);
				break;
			case R.id.viv29:
				addStickerView(R.drawable.ccemoji29);
				break;
			case R.id.viv30:
				addStickerView(R.drawable.ccemoji30);
				break;

			case R.id.viv31:
				addStickerView(R.drawable.ccemoji31);
				break;
			case R.id.viv32:
				addStickerView(R.drawable.ccemoji32);
				break;
			case R.id.viv33:
				addStickerView(R.drawable.ccemoji33);
				break;
			case R.id.viv34:
				addStickerView(R.drawable.ccemoji34);
				break;
			case R.id.viv35:
				addStickerView(R.drawable.ccemoji35);
				break;
			case R.id.viv36:
				addStickerView(R.drawable.ccemoji36);
				break;
			case R.id.viv37:
				addStickerView(R.drawable.ccemoji37);
				break;
			case R.id.viv38:
				addStickerView(R.drawable.ccemoji38);
				break;
			case R.id.viv39:
				addStickerView(R.drawable.ccemoji39);
				break;
			case R.id.viv40:
				addStickerView(R.drawable.ccemoji40);
				break;

			case R.id.viv41:
				addStickerView(R.drawable.ccemoji41);
				break;
			case R.id.viv42:
				addStickerView(R.drawable.ccemoji42);
				break;
			case R.id.viv43:
				addStickerView(R.drawable.ccemoji43);
				break;
			case R.id.viv44:
				addStickerView(R.drawable.ccemoji44);
				break;
			case R.id.viv45:
				addStickerView(R.drawable.ccemoji45);
				break;
			case R.id.viv46:
				addStickerView(R.drawable.ccemoji46);
				break;
			case R.id.viv47:
				addStickerView(R.drawable.ccemoji47);
				break;
			case R.id.viv48:
				addStickerView(R.drawable.ccemoji48);
				break;
			case R.id.viv49:
				addStickerView(R.drawable.ccemoji49);
				break;
			case R.id.viv50:
				addStickerView(R.drawable.ccemoji50);
				break;
			case R.id.viv51:
				addStickerView(R.drawable.ccemoji51);
				break;

			case R.id.viv52:
				addStickerView(R.drawable.ccemoji52);
				break;
			case R.id.viv53:
				addStickerView(R.drawable.ccemoji53);
				break;
			case R.id.viv54:
				addStickerView(R.drawable.ccemoji54);
				break;
			case R.id.viv55:
				addStickerView(R.drawable.ccemoji55);
				break;
			case R.id.viv56:
				addStickerView(R.drawable.ccemoji56);
				break;
			case R.id.viv57:
				addStickerView(R.drawable.ccemoji57);
				break;
			case R.id.viv58:
				addStickerView(R.drawable.ccemoji58);
				break;
			case R.id.viv59:
				addStickerView(R.drawable.ccemoji59);
				break;
			case R.id.viv60:
				addStickerView(R.drawable.ccemoji60);
				break;
			case R.id.viv61:
				addStickerView(R.drawable.ccemoji61);
				break;

			case R.id.viv62:
				addStickerView(R.drawable.ccemoji62);
				break;
			case R.id.viv63:
				addStickerView(R.drawable.ccemoji63);
				break;
			case R.id.viv64:
				addStickerView(R.drawable.ccemoji64);
				break;
			case R.id.viv65:
				addStickerView(R.drawable.ccemoji65);
				break;
			case R.id.viv66:
				addStickerView(R.drawable.ccemoji66);
				break;
			case R.id.viv67:
				addStickerView(R.drawable.ccemoji67);
				break;
			case R.id.viv68:
				addStickerView(R.drawable.ccemoji68);
				break;
			case R.id.viv69:
				addStickerView(R.drawable.ccemoji69);
				break;
			case R.id.viv70:
				addStickerView(R.drawable.ccemoji70);
				break;
			case R.id.viv71:
				addStickerView(R.drawable.ccemoji71);
				break;

			case R.id.viv72:
				addStickerView(R.drawable.ccemoji72);
				break;
			case R.id.viv73:
				addStickerView(R.drawable.ccemoji73);
				break;
			case R.id.viv74:
				addStickerView(R.drawable.ccemoji74);
				break;
			case R.id.viv75:
				addStickerView(R.drawable.ccemoji75);
				break;
			case R.id.viv76:
				addStickerView(R.drawable.ccemoji76);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Returns to ccMActivity and finishes this activity, so its canvas is not kept on the back
		// stack.
		Intent intent = new Intent(ccBackChanActivity.this, ccMActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GALLERY_CODE && resultCode == Activity.RESULT_OK) {

			try {
				// A content Uri has no file path, so the pick is copied into ccmFileTemp first;
				// decodeFile and ExifInterface below both need a path. A failure shows a message and
				// nothing is started.
				final InputStream in = getContentResolver().openInputStream(data.getData());


				final FileOutputStream out = new FileOutputStream(ccmFileTemp);
				try {
					copyStream(in, out);
				} finally {
					out.close();
					in.close();
				}

				// orignal decodes the copy and corrects its EXIF rotation. cccutActivity receives
				// it through ccCommanUtil.bitmap.
				ccCommanUtil.bitmap=orignal(ccmFileTemp.getPath());
				startActivity(new Intent(ccBackChanActivity.this, cccutActivity.class));

			} catch (Exception e) {
				Toast.makeText(ccBackChanActivity.this, "Image not in proper format.", Toast.LENGTH_SHORT).show();
			}

		}

		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// Reads back the fixed path the camera intent was told to write to, then goes through
			// the same cut step as a gallery pick.
			ccCommanUtil.bitmap=orignal("/sdcard/Android/data/demo.jpg");
			startActivity(new Intent(ccBackChanActivity.this, cccutActivity.class));
		}
	}


	/**
	 * Runs for every effect button. cceffectflag is set before the switch, so even btnEff0 locks
	 * the background, emoji, text, photo and opacity controls until reset.
	 */
	public void onEffChange(View view) {

		cceffectflag=true;
		// One try covers all three calls, so the first current view that is still null skips the
		// rest.
		try {
			ccmCurrentView.setenable(true);
			ccmcutimageview.setenable(true);
			ccmCurrentEditTextView.setenable(true);
		} catch (Exception e) {
		}

		switch (view.getId()) {

			case R.id.btnEff0:
				break;

			case R.id.btnEff1:
				setCurrentEffect(1);
				// The queued event runs on the GL thread before the frame that requestRender
				// schedules. onDrawFrame then calls initEffect again, because the effect number is
				// nonzero.
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff2:
				setCurrentEffect(2);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff3:
				setCurrentEffect(3);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff4:
				setCurrentEffect(4);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff5:
				setCurrentEffect(5);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff6:
				setCurrentEffect(6);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff7:
				setCurrentEffect(7);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff8:
				setCurrentEffect(8);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff9:
				setCurrentEffect(9);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;
			case R.id.btnEff12:
				setCurrentEffect(12);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff13:
				setCurrentEffect(13);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff14:
				setCurrentEffect(14);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff15:
				setCurrentEffect(15);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff16:
				setCurrentEffect(16);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff18:
				setCurrentEffect(18);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff19:
				setCurrentEffect(19);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff20:
				setCurrentEffect(20);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff21:
				setCurrentEffect(21);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			case R.id.btnEff22:
				setCurrentEffect(22);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;
			case R.id.btnEff23:
				setCurrentEffect(23);
				ccmEffectView.queueEvent(ccinitEffect);
				ccmEffectView.requestRender();
				break;

			default:
				break;

		}
		// The effect result is shown in ccimgaftsave, and the effect panel closes after every
		// choice.
		ccimgaftsave.setVisibility(View.VISIBLE);
		cclinEff.setVisibility(View.GONE);

	}

	/**
	 * Runs on the GL thread only, since it needs the current context. It snapshots the layout,
	 * sizes the renderer to it and uploads it into texture 0. The two texture names of the last
	 * call are deleted before two new ones are generated.
	 */
	private void ccloadTextures() {
		// On the first call the array still holds zeros, which glDeleteTextures ignores.
		GLES20.glDeleteTextures(2, ccmTextures, 0);
		GLES20.glGenTextures(2, ccmTextures, 0);


		// Each call takes a fresh snapshot of the layout, so every effect starts from the current
		// layout and not from the previous effect's output.
		Bitmap bitmap = generateBitmap1();

		ccmImageWidth = bitmap.getWidth();
		ccmImageHeight = bitmap.getHeight();

		// Upload to texture
		ccmTexRenderer.updateTextureSize(ccmImageWidth, ccmImageHeight);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ccmTextures[0]);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		// Set texture parameters
		ccGLToolbox.initTexParams();
	}

	private void initEffect() {
		// Needs ccmEffectContext, which exists only after the first onDrawFrame; before that
		// this throws a NullPointerException.
		EffectFactory effectFactory = ccmEffectContext.getFactory();
		// The previous effect is released before a new one is made, because onDrawFrame calls this
		// on every frame.
		if (ccmEffect != null) {
			ccmEffect.release();
		}
		/**
		 * Initialize the correct effect based on the selected menu/action item
		 */
		switch (ccmCurrentEffect) {

			// Case 0 creates no effect. Neither onDrawFrame nor the buttons call initEffect with
			// 0.
			case 0:
			break;

			case 1:
				// Each effect case reloads texture 0 and then raises ccvishalstate. The next
				// read-back frame is then posted to ccimgaftsave.
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_AUTOFIX);
				ccmEffect.setParameter("scale", .5f);
				ccvishalstate=true;
				break;

			case 2:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_BLACKWHITE);
				// Black-and-white uses a black level of 0.1 and a white level of 0.7.
				ccmEffect.setParameter("black", .1f);
				ccmEffect.setParameter("white", .7f);
				ccvishalstate=true;
				break;

			case 3:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_BRIGHTNESS);
				ccmEffect.setParameter("brightness", 2.0f);
				ccvishalstate=true;
				break;

			case 4:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_CONTRAST);
				ccmEffect.setParameter("contrast", 1.4f);
				ccvishalstate=true;

				break;

			case 5:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_CROSSPROCESS);
				ccvishalstate=true;
				break;

			case 6:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_DOCUMENTARY);
				ccvishalstate=true;

				break;

			case 7:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_DUOTONE);
				// Duotone maps the image onto two colours, yellow and dark grey.
				ccmEffect.setParameter("first_color", Color.YELLOW);
				ccmEffect.setParameter("second_color", Color.DKGRAY);
				ccvishalstate=true;

				break;

			case 8:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_FILLLIGHT);
				ccmEffect.setParameter("strength", .8f);
				ccvishalstate=true;

				break;

			case 9:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_FISHEYE);
				ccmEffect.setParameter("scale", .5f);
				ccvishalstate=true;

				break;

			case 10:
				ccloadTextures();
				// Cases 10 and 11 create the same flip effect, with the vertical or the horizontal
				// parameter set.
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_FLIP);
				ccmEffect.setParameter("vertical", true);
				ccvishalstate=true;

				break;

			case 11:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_FLIP);
				ccmEffect.setParameter("horizontal", true);
				ccvishalstate=true;

				break;

			case 12:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_GRAIN);
				ccmEffect.setParameter("strength", 1.0f);
				ccvishalstate=true;

				break;

			case 13:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_GRAYSCALE);
				ccvishalstate=true;

				break;

			case 14:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_LOMOISH);
				ccvishalstate=true;

				break;

			case 15:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_NEGATIVE);
				ccvishalstate=true;

				break;

			case 16:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_POSTERIZE);
				ccvishalstate=true;

				break;

			case 17:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_ROTATE);
				// Rotate turns the image by 180 degrees.
				ccmEffect.setParameter("angle", 180);
				ccvishalstate=true;

				break;

			case 18:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_SATURATE);
				ccmEffect.setParameter("scale", .5f);
				ccvishalstate=true;

				break;

			case 19:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_SEPIA);
				ccvishalstate=true;

				break;

			case 20:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_SHARPEN);
				ccvishalstate=true;

				break;

			case 21:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_TEMPERATURE);
				ccmEffect.setParameter("scale", .9f);
				ccvishalstate=true;

				break;

			case 22:
				ccloadTextures();
				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_TINT);
				ccmEffect.setParameter("tint", Color.MAGENTA);
				ccvishalstate=true;

				break;

			case 23:
				ccloadTextures();

				ccmEffect = effectFactory.createEffect(EffectFactory.EFFECT_VIGNETTE);
				ccmEffect.setParameter("scale", .5f);
				ccvishalstate=true;

				break;

			default:
				break;

		}
	}

	private void applyEffect() {
		// Reads texture 0 at the snapshot size and writes the result into texture 1. Both were set
		// up by ccloadTextures in the same initEffect call.
		ccmEffect.apply(ccmTextures[0], ccmImageWidth, ccmImageHeight, ccmTextures[1]);
	}

	private void renderResult() {
		// With an effect, the filtered texture 1 is drawn. With none, the plain snapshot in
		// texture 0 is drawn and frame read-back is switched on.
		if (ccmCurrentEffect != 0) {
			// render the result of applyEffect()
			ccmTexRenderer.renderTexture(ccmTextures[1]);
		} else {

			saveFrame = true;
			// if no effect is chosen, just render the original bitmap
			ccmTexRenderer.renderTexture(ccmTextures[0]);

		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (!mInitialized) {
			// Only need to do this once
			ccmEffectContext = EffectContext.createWithCurrentGlContext();
			ccmTexRenderer.ccinit();
			ccloadTextures();
			mInitialized = true;
		}
		if (ccmCurrentEffect != 0) {
			// if an effect is chosen initialize it and apply it to the texture
			initEffect();
			applyEffect();
		}
		renderResult();
		if (saveFrame) {
			saveBitmap(takeScreenshot(gl));
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}

	private void saveBitmap(final Bitmap bitmap) {
		// Views may only be touched on the main thread, so the frame is posted there. Clearing
		// ccvishalstate in that post makes later read-backs show nothing until the next effect
		// raises it again.
		if(ccvishalstate){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {		
				ccimgaftsave.setImageBitmap(bitmap);
				ccvishalstate=false;
			}
		});
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here; onActivityResult
	 * closes both in its finally block.
	 */
	public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Decodes the file at full size and rotates it to match its EXIF orientation. If reading the
	 * EXIF data throws, the bitmap is returned as decoded.
	 */
	public Bitmap orignal(String imgPath) {
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
		// Getting the Orientation Tag
		try {
			ExifInterface exif = new ExifInterface(imgPath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

			// The rotated orientations need 90°, 270° and 180°. Other values, including the
			// mirrored ones and a missing tag, leave the bitmap as decoded.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					bitmap = rotateImage(bitmap, 90, imgPath);
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					bitmap = rotateImage(bitmap, 270, imgPath);
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					bitmap = rotateImage(bitmap, 180, imgPath);
					break;
				default:
					break;
			}
		} catch (Exception e) {
		}

		return bitmap;
	}

	/**
	 * Rotates about the origin, and createBitmap returns the rotated bounds. For example, a
	 * 4000x3000 image turned by 90 becomes 3000x4000, and filtering smooths the resampled pixels.
	 */
	public static Bitmap rotateImage(Bitmap source, float angle, String imgPath) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
		                           matrix, true);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Passes the surface size to the renderer, which draws textures into the view.
		if (ccmTexRenderer != null) {
			ccmTexRenderer.updateViewSize(width, height);
		}
	}

	/**
	 * Reads the whole view as RGBA bytes and copies them unchanged into an ARGB_8888 bitmap. As a
	 * side effect it stores the result in cceffectbitmap, which the save button reads.
	 */
	public Bitmap takeScreenshot(GL10 mGl) {
		final int mWidth = ccmEffectView.getWidth();
		final int mHeight = ccmEffectView.getHeight();
		IntBuffer ib = IntBuffer.allocate(mWidth * mHeight);
		IntBuffer ibt = IntBuffer.allocate(mWidth * mHeight);
		mGl.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

		// GL reads rows bottom-up; flip them so the image is right side up.
		for (int i = 0; i < mHeight; i++) {
			for (int j = 0; j < mWidth; j++) {
				// Row i of the read goes to row mHeight-1-i of the bitmap. For example, with a
				// height of 3, row 0 becomes row 2.
				ibt.put((mHeight - i - 1) * mWidth + j, ib.get(i * mWidth + j));
			}
		}

		Bitmap mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		mBitmap.copyPixelsFromBuffer(ibt);
		
		cceffectbitmap=mBitmap;

		return mBitmap;
	}
	@SuppressWarnings("deprecation")
	public void LoadIntertitial() {
		mInterstitialAd = new InterstitialAd(ccBackChanActivity.this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitialAd_id));
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(getResources().getString(R.string.testDevice_id))
		                                   .build();

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
		});
		mInterstitialAd.loadAd(adRequest);
	}
}
