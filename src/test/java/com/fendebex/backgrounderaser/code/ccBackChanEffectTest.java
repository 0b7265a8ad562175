/*
 * Tests the editor's effect lock, reset and back. Setting an effect with btnEff0 or btnEff3
 * records its index in ccmCurrentEffect, hides the effect bar and shows imgAfterSave. The panel
 * buttons then show a toast instead of opening anything. ivreset starts over with one new photo
 * sticker and lifts the lock. Each test seeds the editor's photo with a 40x30 blue bitmap in
 * ccCommanUtil.bitErase and clears it afterwards.
 */
package com.fendebex.backgrounderaser.code;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fendebex.backgrounderaser.R;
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
import java.util.Arrays;
import java.util.List;

/**
 * Effect mode, reset and back of the editor. No GL surface, and so no frame, is made under
 * Robolectric: effects are queued to the GL thread, but none is drawn or read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ccBackChanEffectTest {
	/**
	 * The toast each locked panel button must show.
	 */
	static final String LOCKED = "Does't work this button after the fill Effect.";
	/**
	 * The loop in effectsLockThePanels expects exactly one toast per button here.
	 */
	static final int[] PANEL_BUTTONS = {R.id.ivemoji, R.id.ivtext, R.id.img_top_cn, R.id.img_top_op, R.id.imgChBacks};
	ccBackChanActivity activity;
	ViewGroup relForSave;

	@Before
	public void setUp() {
		Bitmap cut = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		cut.eraseColor(Color.BLUE);
		ccCommanUtil.bitErase = cut;
		activity = Robolectric.setupActivity(ccBackChanActivity.class);
		relForSave = activity.findViewById(R.id.relForSave);
	}

	@After
	public void tearDown() {
		ccCommanUtil.bitErase = null;
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		// Idling runs posted work, such as toasts, before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	int shown(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void effectsLockThePanels() {
		click(R.id.imgChEff);
		assertEquals(View.VISIBLE, shown(R.id.linEff));
		click(R.id.btnEff0);
		assertEquals(View.GONE, shown(R.id.linEff));
		assertEquals(View.VISIBLE, shown(R.id.imgAfterSave));
		// Holds the index of the chosen effect button: btnEff0 gives 0, btnEff3 gives 3.
		assertEquals(0, activity.ccmCurrentEffect);
		int stickers = relForSave.getChildCount();
		int toasts = ShadowToast.shownToastCount();
		for (int id : PANEL_BUTTONS) {
			click(id);
			assertEquals(LOCKED, ShadowToast.getTextOfLatestToast());
		}
		// Exactly one new toast per button, and below neither a strip, panel, sticker, dialog nor
		// new screen appeared.
		assertEquals(toasts + PANEL_BUTTONS.length, ShadowToast.shownToastCount());
		assertEquals(View.GONE, shown(R.id.hvemoji));
		assertEquals(View.GONE, shown(R.id.effectdialog));
		assertEquals(stickers, relForSave.getChildCount());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** An effect button hands its work to the GL thread; on this one the main thread has no GL context. */
	@Test
	public void effectButtonQueuesItsEffect() {
		click(R.id.imgChEff);
		click(R.id.btnEff3);
		assertEquals(3, activity.ccmCurrentEffect);
		assertEquals(View.GONE, shown(R.id.linEff));
		assertEquals(View.VISIBLE, shown(R.id.imgAfterSave));
		click(R.id.ivemoji);
		assertEquals(LOCKED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetStartsOverAndUnlocks() {
		// Kept to prove that reset builds a new sticker rather than keeping this one.
		View cutOut = relForSave.getChildAt(0);
		click(R.id.ivemoji);
		click(R.id.viv5);
		click(R.id.ivemoji);
		click(R.id.ivtext);
		// Three children: the photo, the emoji from viv5 and the text bubble; the second ivemoji
		// click closes the strip again.
		assertEquals(3, relForSave.getChildCount());
		click(R.id.btnEff0);
		click(R.id.ivreset);
		// Reset leaves a single new photo sticker and hides imgAfterSave; the unchanged toast
		// count below shows the panels work again.
		assertEquals(1, relForSave.getChildCount());
		View fresh = relForSave.getChildAt(0);
		assertTrue(fresh instanceof ccStickerViewimage);
		assertNotSame(cutOut, fresh);
		assertEquals(View.GONE, shown(R.id.imgAfterSave));
		int toasts = ShadowToast.shownToastCount();
		click(R.id.ivemoji);
		assertEquals(View.VISIBLE, shown(R.id.hvemoji));
		click(R.id.ivtext);
		assertEquals(2, relForSave.getChildCount());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// No effect frame was read back since the reset, so save draws the live layout.
		File dir = new File("/sdcard/Photo Background Editor");
		// A missing folder would make list return null, so an empty list stands in for it.
		List<String> before = Arrays.asList(dir.exists() ? dir.list() : new String[0]);
		click(R.id.btnEff0);
		click(R.id.imgChSave);
		assertEquals("Save Successfully", ShadowToast.getTextOfLatestToast());
		int written = 0;
		// Each new file is deleted and counted, so exactly one save must have been written.
		for (String n : dir.list())
			if (!before.contains(n))
				written += new File(dir, n).delete() ? 1 : 0;
		assertEquals(1, written);
	}

	@Test
	public void backReturnsToMain() {
		activity.onBackPressed();
		// Back starts ccMActivity and finishes the editor.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ccMActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
