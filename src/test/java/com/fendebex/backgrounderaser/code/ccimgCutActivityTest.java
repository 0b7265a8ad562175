/*
 * Robolectric tests of the erase screen. setUp puts a 40x20 blue picture in ccCommanUtil.img_cut
 * and sets the static eraser size and cursor offset. open builds the activity and returns the
 * rotate dialog it shows. start presses that dialog's done button and takes the scratch view,
 * which drag feeds with down, move and up touches. Results are read from a snapshot of that view,
 * or from the picture's area cropped out of it. The tests cover erasing, undo/redo/reset, saving
 * and sharing files, the trimmed result handed to the editor, TrimBitmap, and the back button.
 */
package com.fendebex.backgrounderaser.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendebex.backgrounderaser.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The 40x20 blue picture is fitted into the 320x276 view inside padding 50/50/50/80: x 50..269,
 * y 68..177. Eraser size 30 and offset 100 at start, density 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ccimgCutActivityTest {
	/**
	 * Save and share write here; the folder may already hold files, so save compares listings
	 * taken before and after.
	 */
	static final File ccDir = new File("/sdcard/Photo Background Editor/");
	ccimgCutActivity a;
	View v;

	@Before
	public void setUp() {
		// Static, so reset before each test; the pixel positions asserted below depend on these
		// values.
		ccimgCutActivity.seekval = 30;
		ccimgCutActivity.gpeseekdist = 100;
		ccCommanUtil.img_cut = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		ccCommanUtil.img_cut.eraseColor(Color.BLUE);
	}

	@After
	public void tearDown() {
		// One chained assignment clears both statics.
		ccCommanUtil.img_cut = ccCommanUtil.bitErase = null;
	}

	Dialog open() {
		a = Robolectric.setupActivity(ccimgCutActivity.class);
		return ShadowDialog.getLatestDialog();
	}

	void start() {
		open().findViewById(R.id.btnDone).performClick();
		// Runs the work posted to the main thread, so the scratch view has been added before
		// getChildAt(0).
		shadowOf(Looper.getMainLooper()).idle();
		v = ((ViewGroup) a.findViewById(R.id.scratch_view)).getChildAt(0);
	}

	/** A horizontal drag of the finger at height y from x0 to x1. */
	void drag(int y, int x0, int x1) {
		int[] ccAct = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, ccAct[i], i == 0 ? x0 : x1, y, 0));
	}

	Bitmap shot() {
		return ccimgCutActivity.loadBitmapFromView(v);
	}

	Bitmap picture() {
		// 220x110 from (50,68): 269-50+1 = 220 columns and 177-68+1 = 110 rows, exactly the
		// picture.
		return Bitmap.createBitmap(shot(), 50, 68, 220, 110);
	}

	/** Length of the fully transparent run in column x through y. */
	static int run(Bitmap s, int x, int y) {
		// Grows up and down while the pixels are exactly 0. (x,y) must itself be 0, and a non-zero
		// pixel must come before the bitmap's edge, or getPixel throws. Example: pixels 0 from y
		// 86 to y 115 give 30.
		int y0 = y, y1 = y;
		while (s.getPixel(x, y0 - 1) == 0)
			y0--;
		while (s.getPixel(x, y1 + 1) == 0)
			y1++;
		return y1 - y0 + 1;
	}

	void click(int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rotateDialog() {
		Dialog d = open();
		assertTrue(d.isShowing());
		ImageView iv = d.findViewById(R.id.imgRotate);
		d.findViewById(R.id.btnRotate).performClick();
		// One press turns 40x20 into 20x40; a second press brings back width 40.
		assertEquals(20, ccCommanUtil.img_cut.getWidth());
		assertEquals(40, ccCommanUtil.img_cut.getHeight());
		assertSame(ccCommanUtil.img_cut, ((BitmapDrawable) iv.getDrawable()).getBitmap());
		d.findViewById(R.id.btnRotate).performClick();
		assertEquals(40, ccCommanUtil.img_cut.getWidth());
		d.findViewById(R.id.btnDone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		v = ((ViewGroup) a.findViewById(R.id.scratch_view)).getChildAt(0);
		assertTrue(v instanceof WScratchView);
		assertEquals(Color.BLUE, shot().getPixel(160, 120));
	}

	@Test
	public void erase() {
		start();
		drag(200, 60, 150);
		Bitmap s = shot();
		// Erased 100 above the finger, 30 wide; the rest of the picture stays.
		assertEquals(0, s.getPixel(100, 100));
		assertEquals(Color.BLUE, s.getPixel(100, 80));
		assertEquals(Color.BLUE, s.getPixel(100, 120));
		assertEquals(Color.BLUE, s.getPixel(200, 100));
		int ccNarrow = run(s, 100, 100);
		// The bounds allow for edge pixels around an eraser of size 30.
		assertTrue(ccNarrow >= 26 && ccNarrow <= 31);
		((AppCompatSeekBar) a.findViewById(R.id.seekCursorOffset)).setProgress(50);
		drag(200, 60, 150);
		s = shot();
		// Offset 50 moves the band to y 150.
		assertEquals(0, s.getPixel(100, 150));
		assertEquals(Color.BLUE, s.getPixel(100, 125));
		((AppCompatSeekBar) a.findViewById(R.id.seekCursorOffset)).setProgress(100);
		((AppCompatSeekBar) a.findViewById(R.id.seekEraserSize)).setProgress(60);
		drag(200, 180, 250);
		// Doubling the eraser size to 60 must widen the band by at least 25 rows.
		assertTrue(run(shot(), 200, 100) >= ccNarrow + 25);
	}

	@Test
	public void undoRedoReset() {
		start();
		Bitmap ccWhole = picture();
		click(R.id.undo);
		// Undo with nothing erased changes nothing.
		assertTrue(picture().sameAs(ccWhole));
		// Ends outside the picture, so the cursor does not cover it.
		drag(200, 60, 310);
		Bitmap ccErased = picture();
		// Picture row 32 is view row 100, since 100 - 68 = 32.
		assertEquals(0, ccErased.getPixel(100, 32));
		click(R.id.redo);
		assertTrue(picture().sameAs(ccErased));
		click(R.id.undo);
		assertTrue(picture().sameAs(ccWhole));
		// An extra undo with no history left has no effect, so one redo restores the erased state.
		click(R.id.undo);
		click(R.id.redo);
		assertTrue(picture().sameAs(ccErased));
		drag(150, 60, 310);
		click(R.id.reset_button);
		assertTrue(picture().sameAs(ccWhole));
		// A redo after reset leaves the whole picture.
		click(R.id.redo);
		assertTrue(picture().sameAs(ccWhole));
	}

	@Test
	public void save() throws Exception {
		start();
		// The cursor ring is left at (300,100) with radius 15, outside the picture.
		drag(200, 60, 300);
		// list() returns null when the folder does not exist yet.
		List<String> ccBefore = Arrays.asList(ccDir.list() == null ? new String[0] : ccDir.list());
		click(R.id.imgSave);
		File f = null;
		for (String n : ccDir.list())
			if (!ccBefore.contains(n))
				f = new File(ccDir, n);
		assertTrue(f.getName().matches("\\d{8}_\\d{6}\\.png"));
		Bitmap ccSaved = BitmapFactory.decodeStream(new FileInputStream(f));
		f.delete();
		assertEquals("Save Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(320, ccSaved.getWidth());
		// The check accepts a blue that is not exactly 255.
		assertTrue(Color.blue(ccSaved.getPixel(160, 150)) > 200);
		// Erased and empty areas stay transparent, and the cursor is not in the file.
		assertEquals(0, Color.alpha(ccSaved.getPixel(100, 100)));
		// The cursor is drawn on the view but kept out of the file.
		assertEquals(0, ccSaved.getPixel(315, 100));
		// The cursor is back on the view after saving.
		assertEquals(Color.RED, shot().getPixel(315, 100));
	}

	@Test
	public void share() {
		start();
		File f = new File(ccDir, "forShare.png");
		// The file is deleted only if this test created it.
		boolean ccHad = f.exists();
		click(R.id.imgShare);
		assertTrue(f.length() > 0);
		if (!ccHad)
			f.delete();
		Intent ccChooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, ccChooser.getAction());
		assertEquals("Share Image", ccChooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the ACTION_SEND intent.
		Intent ccSend = ccChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, ccSend.getAction());
		assertEquals("image/png", ccSend.getType());
		assertEquals(f, new File(((Uri) ccSend.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
	}

	@Test
	public void done() {
		start();
		// Erases the picture's top rows to y 83; the cursor is left outside the picture.
		drag(168, 20, 310);
		click(R.id.imgDone);
		Bitmap b = ccCommanUtil.bitErase;
		assertEquals(220, b.getWidth());
		// The rows above view y 83 are erased: 83-68+1 = 16 rows, and 110 - 16 leaves about 94.
		assertTrue(b.getHeight() > 90 && b.getHeight() < 100);
		// The top-left corner of the trimmed result is not transparent.
		assertNotEquals(0, b.getPixel(0, 0));
		assertEquals(Color.BLUE, b.getPixel(219, b.getHeight() - 1));
		assertEquals(ccBackChanActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void trimBitmapBounds() {
		Bitmap b = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		// A fully transparent bitmap trims to 1x1.
		Bitmap t = ccimgCutActivity.TrimBitmap(b);
		assertEquals(1, t.getWidth());
		assertEquals(1, t.getHeight());
		b.setPixel(10, 5, Color.RED);
		b.setPixel(49, 24, Color.GREEN);
		t = ccimgCutActivity.TrimBitmap(b);
		// The opaque pixels at (10,5) and (49,24) bound the result: 49-10+1 = 40 and 24-5+1 = 20.
		assertEquals(40, t.getWidth());
		assertEquals(20, t.getHeight());
		assertEquals(Color.RED, t.getPixel(0, 0));
		assertEquals(Color.GREEN, t.getPixel(39, 19));
	}

	@Test
	public void back() {
		start();
		// Back starts ccMActivity and finishes the erase screen.
		a.onBackPressed();
		assertEquals(ccMActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
