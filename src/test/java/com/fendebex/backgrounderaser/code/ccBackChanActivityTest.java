package com.fendebex.backgrounderaser.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendebex.backgrounderaser.R;
import com.fendebex.backgrounderaser.code.ccview.ccBubbleTextView;
import com.fendebex.backgrounderaser.code.ccview.ccStickerView;
import com.fendebex.backgrounderaser.code.ccview.ccStickerViewimage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ccBackChanActivityTest {
	static final int PHOTO = Color.rgb(200, 100, 50);
	static final int CANVAS = 0xFFECEFF1;
	static final File DIR = new File("/sdcard/Photo Background Editor");
	ccBackChanActivity act;
	RelativeLayout rel;
	ccStickerViewimage photo;
	int cx, cy;
	List<String> before;
	boolean existed;

	@Before
	public void start() {
		existed = DIR.exists();
		before = existed ? Arrays.asList(DIR.list()) : new ArrayList<String>();
		ccCommanUtil.bitErase = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		ccCommanUtil.bitErase.eraseColor(PHOTO);
		act = Robolectric.setupActivity(ccBackChanActivity.class);
		rel = (RelativeLayout) act.findViewById(R.id.relForSave);
		photo = (ccStickerViewimage) rel.getChildAt(0);
		cx = rel.getWidth() / 2;
		cy = rel.getHeight() / 2;
	}

	@After
	public void end() {
		for (File f : saved()) {
			f.delete();
		}
		if (!existed) {
			DIR.delete();
		}
		ccCommanUtil.bitErase = null;
	}

	List<File> saved() {
		List<File> out = new ArrayList<>();
		for (String n : DIR.exists() ? DIR.list() : new String[0]) {
			if (!before.contains(n)) {
				out.add(new File(DIR, n));
			}
		}
		return out;
	}

	void click(int id) {
		act.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	boolean touch(int action, float x, float y) {
		return rel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	boolean tap(float x, float y) {
		return touch(MotionEvent.ACTION_DOWN, x, y) & touch(MotionEvent.ACTION_UP, x, y);
	}

	void drag(float x0, float y0, float x1, float y1) {
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
		touch(MotionEvent.ACTION_UP, x1, y1);
	}

	static Bitmap shot(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	int at(float x, float y) {
		return shot(rel).getPixel((int) x, (int) y);
	}

	static Bitmap read(File f) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	int colorOf(int drawable) {
		return BitmapFactory.decodeResource(act.getResources(), drawable).getPixel(24, 24);
	}

	/** Edit mode shows as a frame and handles: the drawing changes when it is turned off. */
	static boolean inEdit(ccStickerView v) {
		Bitmap a = shot(v);
		v.setInEdit(false);
		boolean was = !a.sameAs(shot(v));
		v.setInEdit(was);
		return was;
	}

	@Test
	public void open() {
		assertEquals(1, rel.getChildCount());
		assertEquals(PHOTO, at(cx, cy));
		assertTrue(inEdit(photo));
		// each caption of the bottom bar stays on one line at the default 320dp width
		ViewGroup bar = (ViewGroup) act.findViewById(R.id.imgChBacks).getParent().getParent();
		for (int i = 0; i < bar.getChildCount(); i++) {
			TextView caption = (TextView) ((ViewGroup) bar.getChildAt(i)).getChildAt(1);
			assertEquals(caption.getText().toString(), 1, caption.getLineCount());
		}
	}

	@Test
	public void emoji() {
		click(R.id.ivemoji);
		View strip = act.findViewById(R.id.hvemoji);
		assertEquals(View.VISIBLE, strip.getVisibility());
		click(R.id.viv5);
		ccStickerView emoji = (ccStickerView) rel.getChildAt(1);
		// the strip took room from the canvas: the emoji is centred on what is left
		int ey = rel.getHeight() / 2;
		assertEquals(colorOf(R.drawable.ccemoji5), at(cx, ey));
		assertTrue(inEdit(emoji));
		assertFalse(inEdit(photo));
		drag(cx, ey, cx + 60, ey + 40);
		assertEquals(colorOf(R.drawable.ccemoji5), at(cx + 60, ey + 40));
		assertEquals(PHOTO, at(cx, cy));
		// the delete handle sits on the top-left corner of the 48 px emoji
		tap(cx + 60 - 24, ey + 40 - 24);
		assertEquals(1, rel.getChildCount());
		click(R.id.ivemoji);
		assertEquals(View.GONE, strip.getVisibility());
	}

	@Test
	public void text() throws Exception {
		click(R.id.ivtext);
		assertTrue(rel.getChildAt(1) instanceof ccBubbleTextView);
		// the bubble is 160 x 96 px; above its text row shows the drawable
		float top = cy - 40;
		assertEquals(colorOf(R.drawable.ccbubble1), at(cx, top));
		assertEquals(0, dark(shot(rel)));
		tap(cx, cy);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.edtBubble)).setText("Hello");
		d.findViewById(R.id.btnBubbleDone).performClick();
		assertFalse(d.isShowing());
		assertTrue(dark(shot(rel)) > 50);
		click(R.id.imgChSave);
		assertTrue(dark(read(saved().get(0))) > 50);
		// saving took edit mode away: select the bubble again, then its flip handle (top-right)
		tap(cx, cy);
		tap(cx + 80, cy - 48);
		assertEquals(colorOf(R.drawable.ccbubble1f), at(cx, top));
		// editing the flipped bubble keeps its face, and the next flip shows the other one
		tap(cx, cy);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnBubbleDone).performClick();
		assertEquals(colorOf(R.drawable.ccbubble1f), at(cx, top));
		tap(cx + 80, cy - 48);
		assertEquals(colorOf(R.drawable.ccbubble1), at(cx, top));
		tap(cx - 80, cy - 48);
		assertEquals(1, rel.getChildCount());
	}

	@Test
	public void sliders() {
		click(R.id.img_top_op);
		assertEquals(View.VISIBLE, act.findViewById(R.id.effectdialog).getVisibility());
		((SeekBar) act.findViewById(R.id.seekBar1)).setProgress(128);
		int half = at(cx, cy);
		assertTrue(Color.green(half) > Color.green(PHOTO));
		((SeekBar) act.findViewById(R.id.seekBar_contrast)).setProgress(510);
		int contrast = at(cx, cy);
		assertTrue(Color.green(contrast) < Color.green(half));
		((SeekBar) act.findViewById(R.id.seekBar_Brightness)).setProgress(0);
		assertTrue(Color.red(at(cx, cy)) < Color.red(contrast));
	}

	@Test
	public void save() throws Exception {
		// the photo's delete handle, beside its top-left corner
		assertEquals(Color.RED, at(cx - 28, cy - 20));
		click(R.id.imgChSave);
		assertEquals("Save Successfully", ShadowToast.getTextOfLatestToast());
		File f = saved().get(0);
		assertTrue(f.getName().matches("\\d{8}_\\d{6}\\.jpg"));
		Bitmap jpg = read(f);
		assertEquals(rel.getWidth(), jpg.getWidth());
		assertTrue(near(PHOTO, jpg.getPixel(cx, cy)));
		assertTrue(near(CANVAS, jpg.getPixel(cx - 28, cy - 20)));
		drag(cx, cy, cx - 60, cy);
		Thread.sleep(1000);
		click(R.id.imgChSave);
		assertEquals(Arrays.asList(f), saved());
		jpg = read(f);
		assertTrue(near(PHOTO, jpg.getPixel(cx - 60, cy)));
		assertTrue(near(CANVAS, jpg.getPixel(cx, cy)));
	}

	static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b)) < 30;
	}

	@Test
	public void touchOutsidePicturePassesThrough() {
		assertFalse(touch(MotionEvent.ACTION_DOWN, 5, 5));
		click(R.id.ivtext);
		ccBubbleTextView bubble = (ccBubbleTextView) rel.getChildAt(1);
		drag(cx, cy, cx + 100, cy);
		// the photo below gets the touch the bubble no longer covers, and the edit mode with it
		tap(cx, cy);
		assertTrue(inEdit(photo));
		assertFalse(inEdit(bubble));
		// a tap on a bubble out of edit mode selects it without asking for its text
		tap(cx + 100, cy);
		assertTrue(inEdit(bubble));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void handleTurnsAndScales() {
		float d = (float) (20 * Math.sqrt(2));
		// the bottom-right handle turned 45 degrees about the centre: the photo stands on a corner
		drag(cx + 20, cy + 20, cx + d, cy);
		assertEquals(PHOTO, at(cx, cy + 24));
		assertNotEquals(PHOTO, at(cx + 18, cy + 18));
		// the handle twice as far from the centre: twice the size
		drag(cx + d, cy, cx + 2 * d, cy);
		assertEquals(PHOTO, at(cx, cy + 50));
	}

	@Test
	public void effectModeLocksStickers() {
		click(R.id.viv5);
		click(R.id.btnEff0);
		assertFalse(touch(MotionEvent.ACTION_DOWN, cx, cy));
	}

	/** Pixels of the text's black outline in the bubble's middle. */
	int dark(Bitmap b) {
		int n = 0;
		for (int x = cx - 60; x < cx + 60; x++) {
			for (int y = cy - 30; y < cy + 30; y++) {
				int p = b.getPixel(x, y);
				n += Color.red(p) + Color.green(p) + Color.blue(p) < 200 ? 1 : 0;
			}
		}
		return n;
	}
}
