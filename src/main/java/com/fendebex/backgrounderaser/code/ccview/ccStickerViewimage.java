package com.fendebex.backgrounderaser.code.ccview;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;

/**
 * A photo sticker whose opacity, contrast and brightness can be changed.
 */
public class ccStickerViewimage extends ccStickerView {

	private OperationListener ccmListener;
	private int ccmContrast, ccmBright;

	public ccStickerViewimage(Context context) {
		super(context);
	}

	public void setOperationListener(OperationListener listener) {
		ccmListener = listener;
	}

	@Override
	void ccdelete() {
		ccmListener.onDeleteClick();
	}

	@Override
	void ccselect() {
		ccmListener.onEdit(this);
		ccmListener.onTop(this);
	}

	/** 0 (clear) to 255 (opaque). */
	public void setOpacity(int alpha) {
		ccmPaint.setAlpha(alpha);
		invalidate();
	}

	/** -255 (flat grey) to 255 (double contrast), 0 leaves the photo as it is. */
	public void setContrastProgress(int contrast) {
		ccmContrast = contrast;
		ccfilter();
	}

	/** -255 (black) to 255 (white), added to each colour channel. */
	public void setBrightProgress(int bright) {
		ccmBright = bright;
		ccfilter();
	}

	private void ccfilter() {
		// Contrast stretches each channel about its middle, 127.5; brightness shifts it.
		float s = 1 + ccmContrast / 255f;
		float t = 127.5f * (1 - s) + ccmBright;
		ccmPaint.setColorFilter(new ColorMatrixColorFilter(new float[]{
				s, 0, 0, 0, t,
				0, s, 0, 0, t,
				0, 0, s, 0, t,
				0, 0, 0, 1, 0}));
		invalidate();
	}

	public interface OperationListener {
		void onDeleteClick();
		void onEdit(ccStickerViewimage v);
		void onTop(ccStickerViewimage v);
	}
}
