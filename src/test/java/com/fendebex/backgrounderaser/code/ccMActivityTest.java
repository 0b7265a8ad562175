/*
 * Tests the main screen, ccMActivity: its look, the gallery and camera paths into
 * ccimgCutActivity, and the rating dialog on back. A click on a panel starts an animation; only
 * when it ends is the pick or capture request sent, so flownOut idles before reading it. A decoded
 * picture is left in ccCommanUtil.img_cut for the eraser screen, and tearDown clears it with the
 * camera file. Back asks for a rating until it is accepted, which is stored in the "PREFERENCE"
 * shared preferences.
 */
package com.fendebex.backgrounderaser.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fendebex.backgrounderaser.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ccMActivityTest {
	/**
	 * The path the camera request must name as its output; the camera test writes its JPEG here.
	 */
	private final File ccphoto = new File("/sdcard/Android/data/temp.jpg");

	@After
	public void tearDown() {
		ccphoto.delete();
		ccCommanUtil.img_cut = null;
	}

	/** The README's start: shows the main screen and writes target/ccmain.png of it. */
	@Test
	public void start() throws Exception {
		ccMActivity activity = Robolectric.setupActivity(ccMActivity.class);
		// Renders the whole window; the PNG is written to target/ccmain.png, relative to the
		// working folder.
		Bitmap shot = ccimgCutActivity.loadBitmapFromView(activity.getWindow().getDecorView());
		FileOutputStream out = new FileOutputStream("target/ccmain.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		TextView camera = (TextView) activity.findViewById(R.id.txt2);
		assertEquals("Camera", camera.getText().toString());
		// A typeface other than the default means a custom font was applied.
		assertNotEquals(Typeface.DEFAULT, camera.getTypeface());
		assertNotNull(activity.findViewById(R.id.ad_View));
	}

	@Test
	public void galleryTurnsPictureByExifAndOpensEraser() throws Exception {
		ccMActivity activity = Robolectric.setupActivity(ccMActivity.class);
		activity.findViewById(R.id.bottom_holder).performClick();
		Intent pick = flownOut(activity);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// EXIF orientation 6 is a quarter turn, so the 40x20 picture should reach img_cut as 20
		// wide and 40 high.
		File picked = jpeg(File.createTempFile("picked", ".jpg"), 6);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(ccimgCutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(20, ccCommanUtil.img_cut.getWidth());
		assertEquals(40, ccCommanUtil.img_cut.getHeight());
		// The main screen finishes once it has started the eraser.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void galleryPickThatIsNoImageStartsMainScreenAgain() throws Exception {
		ccMActivity activity = Robolectric.setupActivity(ccMActivity.class);
		activity.findViewById(R.id.bottom_holder).performClick();
		// An empty text file cannot be decoded as a picture: a toast is shown and ccMActivity is
		// started again.
		File text = File.createTempFile("picked", ".txt");
		shadowOf(activity).receiveResult(flownOut(activity), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		assertEquals("Image not in proper format.", ShadowToast.getTextOfLatestToast());
		assertEquals(ccMActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cameraPictureOpensEraserAndCancelBringsPanelsBack() throws Exception {
		// Registers the test provider for MediaStore's authority, as in ccAddImageTest.
		Robolectric.setupContentProvider(ccAddImageTest.ccMedia.class, MediaStore.AUTHORITY);
		ccMActivity activity = Robolectric.setupActivity(ccMActivity.class);
		activity.findViewById(R.id.top_holder).performClick();
		Intent capture = flownOut(activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals(Uri.fromFile(ccphoto), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A cancelled capture must leave top_holder working: the second click flies the panels out
		// and sends a new request.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		activity.findViewById(R.id.top_holder).performClick();
		capture = flownOut(activity);
		ccphoto.getParentFile().mkdirs();
		// Orientation 0 writes no EXIF tag, so the picture keeps its 40 px width.
		jpeg(ccphoto, 0);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(ccimgCutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(40, ccCommanUtil.img_cut.getWidth());
	}

	@Test
	public void backAsksForRatingUntilOk() {
		ccMActivity activity = Robolectric.setupActivity(ccMActivity.class);
		// Three activities run in turn and share the preferences; the first back shows the dialog
		// in a custom font, and its negative button finishes the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotEquals(Typeface.DEFAULT, ((TextView) later.findViewById(android.R.id.message)).getTypeface());
		later.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		activity = Robolectric.setupActivity(ccMActivity.class);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		// Until the rating is accepted, each back shows a new dialog.
		assertNotSame(later, rate);
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the store page and stores ccisFirstRun as false.
		assertEquals(Uri.parse("market://details?id=com.fendebex.backgrounderaser"), shadowOf(activity).getNextStartedActivity().getData());
		SharedPreferences preferences = activity.getSharedPreferences("PREFERENCE", Activity.MODE_PRIVATE);
		assertFalse(preferences.getBoolean("ccisFirstRun", true));

		activity = Robolectric.setupActivity(ccMActivity.class);
		// With ccisFirstRun false, back finishes at once: no new dialog, so the latest one is
		// still rate.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertSame(rate, ShadowDialog.getLatestDialog());
	}

	/** Lets the panels fly out and gives the request that the ended animation sent. */
	private static Intent flownOut(ccMActivity activity) {
		// One second lets the fly-out animation end, and its end sends the request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(request);
		return request.intent;
	}

	/** Writes a 40x20 JPEG with the given EXIF orientation (0: none). */
	private static File jpeg(File file, int orientation) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Orientation 0 means no tag is written.
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
			exif.saveAttributes();
		}
		return file;
	}
}
