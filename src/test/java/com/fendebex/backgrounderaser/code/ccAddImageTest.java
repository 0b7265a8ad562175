/*
 * Tests adding a photo to the editor (ccBackChanActivity) and listing saved pictures in
 * ccfoldActivity. Each test starts the editor with a red bitmap in ccCommanUtil.bitErase, so the
 * canvas holds one photo. A photo is picked from the gallery or the camera through img_top_cn's
 * dialog, then erased in cccutActivity. The cut-out comes back through the static fields
 * ccCommanUtil.bitmap and flag, which the editor is expected to take and clear when it resumes.
 * The last two tests check the folder screen: the new files are shown and shared, and a missing
 * folder shows an empty grid.
 */
package com.fendebex.backgrounderaser.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.fendebex.backgrounderaser.R;
import com.fendebex.backgrounderaser.code.ccaddimage.cccutActivity;
import com.fendebex.backgrounderaser.code.ccfolder.ccfoldActivity;
import com.fendebex.backgrounderaser.code.ccview.ccStickerViewimage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Adding a photo in the editor (cccutActivity) and the saved pictures screen (ccfoldActivity). */
@RunWith(RobolectricTestRunner.class)
public class ccAddImageTest {
	/**
	 * The folder both save buttons write to and ccfoldActivity lists; tests compare listings taken
	 * before and after, so files already there are left alone.
	 */
	static final File DIR = new File("/sdcard/Photo Background Editor/");
	/**
	 * The path the camera request must name as its output; the test writes the JPEG there itself,
	 * and tearDown deletes it.
	 */
	static final File DEMO = new File("/sdcard/Android/data/demo.jpg");
	ActivityController<ccBackChanActivity> editorCtl;
	ccBackChanActivity editor;

	@Before
	public void setUp() {
		// The editor builds its first photo sticker from bitErase, so photos() starts at 1.
		ccCommanUtil.bitErase = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		ccCommanUtil.bitErase.eraseColor(Color.RED);
		editorCtl = Robolectric.buildActivity(ccBackChanActivity.class).setup();
		editor = editorCtl.get();
	}

	@After
	public void tearDown() {
		// These static fields outlive a test, so they are cleared here; otherwise a stale bitmap
		// or flag would reach the next test's editor.
		ccCommanUtil.bitErase = ccCommanUtil.bitmap = ccCommanUtil.img_cut = null;
		ccCommanUtil.flag = false;
		DEMO.delete();
	}

	/**
	 * Makes parent folders first, then writes a 120x90 picture: the 4:3 ratio is checked in
	 * eraseAndDone, and the width of 120 in addFromGallery.
	 */
	static File jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/**
	 * Counts only ccStickerViewimage children, so emoji or text stickers on the canvas do not
	 * change the result.
	 */
	int photos() {
		ViewGroup canvas = editor.findViewById(R.id.relForSave);
		int n = 0;
		for (int i = 0; i < canvas.getChildCount(); i++)
			if (canvas.getChildAt(i) instanceof ccStickerViewimage) n++;
		return n;
	}

	/** Opens img_top_cn's dialog and clicks the given entry, which closes it. */
	void addDialog(int entry) {
		editor.findViewById(R.id.img_top_cn).performClick();
		// The dialog is taken as the latest one shown, so no other dialog may open between the
		// click and this line.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(entry).performClick();
		// Runs posted work so the dismissal is done before it is asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
	}

	/** Follows the editor to cccutActivity, which it covers. */
	cccutActivity cut() {
		Intent i = shadowOf(editor).getNextStartedActivity();
		assertEquals(cccutActivity.class.getName(), i.getComponent().getClassName());
		// The editor is paused and stopped as if covered; backToEditor later restarts and resumes
		// it, which is when it picks up the cut-out.
		editorCtl.pause().stop();
		// Built from the editor's own intent, so cccutActivity gets the same extras.
		return Robolectric.buildActivity(cccutActivity.class, i).setup().get();
	}

	/** cccutActivity is gone: the editor comes back. */
	void backToEditor(cccutActivity c) {
		assertTrue(c.isFinishing());
		// Restart and resume, then idle, give the editor its chance to read ccCommanUtil.bitmap
		// and flag; eraseAndDone then checks that both were cleared.
		editorCtl.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Erases a spot of the photo and presses Done: the editor gets the trimmed cut-out. */
	void eraseAndDone(cccutActivity c) {
		// No cursor offset, then a short stroke through the middle of the fitted photo.
		((SeekBar) c.findViewById(R.id.seekCursorOffset)).setProgress(0);
		View v = ((ViewGroup) c.findViewById(R.id.scratch_view)).getChildAt(0);
		float x = v.getWidth() / 2f, y = (v.getHeight() - 30) / 2f;
		// With offset 0 the erase lands under the finger: DOWN then MOVE draws a 10 px stroke from
		// x - 5 to x + 5 at height y.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - 5, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 5, y, 0));
		c.findViewById(R.id.imgDone).performClick();
		// flag set by Done tells the editor that ccCommanUtil.bitmap holds a new cut-out.
		assertTrue(ccCommanUtil.flag);
		Bitmap cut = ccCommanUtil.bitmap;
		// Trimmed to the photo (4:3), with the erased hole in it.
		assertEquals(4 / 3f, cut.getWidth() / (float) cut.getHeight(), 0.05);
		// For the 120x90 photo the ratio is 1.333, within 0.05 of 4/3; the centre pixel is erased
		// (alpha 0) while the corner at (2, 2) stays opaque.
		assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2)));
		assertEquals(255, Color.alpha(cut.getPixel(2, 2)));
		backToEditor(c);
		// Two photos: the one from bitErase plus the cut-out just added.
		assertEquals(2, photos());
		assertNull(ccCommanUtil.bitmap);
		assertFalse(ccCommanUtil.flag);
	}

	/** Robolectric has no MediaStore: for apps aiming below API 30 the platform has it scan a
	 * capture's file (arg) and sends the Uri it answers; here that stays the file Uri. */
	public static class ccMedia extends ContentProvider {
		/**
		 * Answers any call with a bundle whose EXTRA_STREAM is the file Uri of the path in a; the
		 * other methods do nothing.
		 */
		public Bundle call(String m, String a, Bundle e) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(a)));
			return b;
		}
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	cccutActivity fromCamera() throws Exception {
		// Registered under MediaStore's authority before the capture, so calls on that authority
		// reach ccMedia.
		Robolectric.setupContentProvider(ccMedia.class, MediaStore.AUTHORITY);
		addDialog(R.id.txtcamera);
		IntentForResult r = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		// The camera uses request code 2; the gallery uses 201.
		assertEquals(2, r.requestCode);
		assertEquals(Uri.fromFile(DEMO), r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		jpeg(DEMO);
		// The result carries no data: the app must read the picture from the output path, DEMO.
		shadowOf(editor).receiveResult(r.intent, Activity.RESULT_OK, null);
		return cut();
	}

	@Test
	public void addFromGallery() throws Exception {
		assertEquals(1, photos());
		addDialog(R.id.txtgallery);
		IntentForResult r = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, r.intent.getAction());
		assertEquals(201, r.requestCode);
		File f = jpeg(File.createTempFile("ccpick", ".jpg"));
		try {
			// The picked file is sent as the result's data Uri.
			shadowOf(editor).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
			cccutActivity c = cut();
			// Width 120 shows cccutActivity loaded the whole picture into ccCommanUtil.bitmap
			// before any erasing.
			assertEquals(120, ccCommanUtil.bitmap.getWidth());
			eraseAndDone(c);
		} finally {
			// The temp file is removed even if an assertion fails.
			f.delete();
		}
	}

	@Test
	public void addFromCameraAndCancel() throws Exception {
		eraseAndDone(fromCamera());
		// Clears earlier starts, so the next check sees only what cancel does.
		shadowOf(editor).clearNextStartedActivities();
		addDialog(R.id.txtcancel);
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals(2, photos());
	}

	@Test
	public void backFromCutAddsNothing() throws Exception {
		cccutActivity c = fromCamera();
		// Back instead of Done delivers no cut-out, so the count stays at 1.
		c.onBackPressed();
		backToEditor(c);
		assertEquals(1, photos());
	}

	/** A save on the eraser screen and one in the editor, a second apart, so their names differ. */
	@Test
	public void savedPicturesAreListedAndShared() throws Exception {
		DIR.mkdirs();
		// mkdirs runs first, so listFiles has a folder to list.
		java.util.List<File> before = java.util.Arrays.asList(DIR.listFiles());
		// The eraser screen reads img_cut; the red test bitmap is reused.
		ccCommanUtil.img_cut = ccCommanUtil.bitErase;
		ccimgCutActivity eraser = Robolectric.setupActivity(ccimgCutActivity.class);
		// The latest dialog, the one the eraser screen shows when it starts, is closed with its
		// btnDone before saving.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		eraser.findViewById(R.id.imgSave).performClick();
		Thread.sleep(1100);
		editor.findViewById(R.id.imgChSave).performClick();
		java.util.List<File> saved = new java.util.ArrayList<File>(java.util.Arrays.asList(DIR.listFiles()));
		// Only files this test wrote remain.
		saved.removeAll(before);
		try {
			assertEquals(2, saved.size());
			ccfoldActivity fold = openFolder();
			GridView grid = fold.findViewById(R.id.background_list);
			java.util.List<Object> shown = new java.util.ArrayList<Object>();
			for (int i = 0; i < grid.getCount(); i++)
				shown.add(grid.getItemAtPosition(i));
			// The grid's items are File objects, compared with the saved files by equals.
			assertTrue(shown.containsAll(saved));
			int pa = shown.indexOf(saved.get(0));
			// A null convertView makes the adapter build a fresh cell; a drawable in it means the
			// thumbnail was loaded.
			ImageView cell = (ImageView) grid.getAdapter().getView(pa, null, grid);
			assertNotNull(cell.getDrawable());
			grid.performItemClick(cell, pa, 0);
			Intent chooser = shadowOf(fold).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals("image/*", share.getType());
			assertEquals(Uri.fromFile(saved.get(0)), share.getParcelableExtra(Intent.EXTRA_STREAM));
		} finally {
			// New files are deleted even when an assertion fails.
			for (File f : saved)
				f.delete();
		}
	}

	ccfoldActivity openFolder() {
		// imgChShare opens the saved pictures screen.
		editor.findViewById(R.id.imgChShare).performClick();
		Intent i = shadowOf(editor).getNextStartedActivity();
		assertEquals(ccfoldActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(ccfoldActivity.class, i).setup().get();
	}

	/** No folder yet: an empty grid and its "No image found" text. The folder is moved aside meanwhile. */
	@Test
	public void noFolderShowsEmptyScreen() {
		File aside = new File("/sdcard/Photo Background Editor.ccAddImageTest");
		// Renaming leaves no folder at DIR for the screen to list.
		DIR.renameTo(aside);
		try {
			ccfoldActivity fold = openFolder();
			assertEquals(0, ((GridView) fold.findViewById(R.id.background_list)).getCount());
			assertEquals(View.VISIBLE, fold.findViewById(R.id.noimgfound).getVisibility());
		} finally {
			// Files others wrote meanwhile go back too.
			File[] fresh = DIR.listFiles();
			// listFiles gives null when nothing recreated the folder.
			if (fresh != null)
				for (File f : fresh) f.renameTo(new File(aside, f.getName()));
			aside.renameTo(DIR);
		}
	}
}
