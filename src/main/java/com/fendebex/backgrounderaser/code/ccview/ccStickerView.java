package com.fendebex.backgrounderaser.code.ccview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A picture on the editor canvas. The view fills the canvas, so it answers only touches on its
 * picture or, in edit mode, on its handles; other touches go to the views below. One finger
 * moves the picture, the bottom-right handle scales and rotates it about its centre and the
 * top-left handle deletes it. ccStickerViewimage and ccBubbleTextView add their own listeners
 * through the cc* hooks.
 */
public class ccStickerView extends View {

	private static final int ccMOVE = 1, ccTURN = 2;
	protected final Paint ccmPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint ccmHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix ccmMatrix = new Matrix();
	private final float ccmRadius;
	private final int ccmSlop;
	private Bitmap ccmBitmap;
	private boolean ccmInEdit;
	// Set while an effect is shown over the canvas: the picture then ignores every touch.
	private boolean ccmLocked;
	// Bubbles have a flip handle at the top-right corner.
	boolean ccmFlip;
	private int ccmMode;
	// A touch that starts on the picture in edit mode and does not move is a tap.
	private boolean ccmTap;
	private float ccmDownX, ccmDownY, ccmLastX, ccmLastY;
	private OperationListener ccmListener;

	public ccStickerView(Context context) {
		super(context);
		ccmRadius = 12 * getResources().getDisplayMetrics().density;
		ccmSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		ccmHandlePaint.setStrokeWidth(2);
		ccmHandlePaint.setTextSize(ccmRadius);
		ccmHandlePaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setImageResource(int res) {
		setBitmap(BitmapFactory.decodeResource(getResources(), res));
	}

	public void setBitmap(Bitmap bitmap) {
		ccmBitmap = bitmap;
		invalidate();
	}

	public void setInEdit(boolean inEdit) {
		ccmInEdit = inEdit;
		invalidate();
	}

	public void setenable(boolean locked) {
		ccmLocked = locked;
	}

	public void setOperationListener(OperationListener listener) {
		ccmListener = listener;
	}

	void ccdelete() {
		ccmListener.onDeleteClick();
	}

	void ccselect() {
		ccmListener.onEdit(this);
		ccmListener.onTop(this);
	}

	void ccflip() {
	}

	void cctap() {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// First layout: centre the picture, shrunk to fit in 80% of the canvas.
		if (oldw == 0 && oldh == 0) {
			float ccscale = Math.min(1f, 0.8f * Math.min((float) w / ccmBitmap.getWidth(), (float) h / ccmBitmap.getHeight()));
			ccmMatrix.setScale(ccscale, ccscale);
			ccmMatrix.postTranslate((w - ccscale * ccmBitmap.getWidth()) / 2, (h - ccscale * ccmBitmap.getHeight()) / 2);
		}
	}

	/** The picture's corners on the view, clockwise from top-left, then its centre. */
	private float[] cccorners() {
		float w = ccmBitmap.getWidth(), h = ccmBitmap.getHeight();
		float[] ccpts = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
		ccmMatrix.mapPoints(ccpts);
		return ccpts;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(ccmBitmap, ccmMatrix, ccmPaint);
		if (!ccmInEdit) {
			return;
		}
		float[] p = cccorners();
		ccmHandlePaint.setColor(Color.WHITE);
		for (int i = 0; i < 8; i += 2) {
			canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], ccmHandlePaint);
		}
		cchandle(canvas, p[0], p[1], Color.RED, "X");
		if (ccmFlip) {
			cchandle(canvas, p[2], p[3], Color.rgb(0, 150, 0), "F");
		}
		cchandle(canvas, p[4], p[5], Color.BLUE, "R");
	}

	private void cchandle(Canvas canvas, float x, float y, int color, String word) {
		ccmHandlePaint.setColor(color);
		canvas.drawCircle(x, y, ccmRadius, ccmHandlePaint);
		ccmHandlePaint.setColor(Color.WHITE);
		canvas.drawText(word, x, y + ccmRadius / 3, ccmHandlePaint);
	}

	private boolean ccon(float[] p, int i, float x, float y) {
		return ccmInEdit && Math.hypot(x - p[i], y - p[i + 1]) <= ccmRadius;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (ccmLocked) {
			return false;
		}
		float x = event.getX(), y = event.getY();
		float[] p = cccorners();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				ccmTap = false;
				if (ccon(p, 0, x, y)) {
					ccdelete();
					return true;
				}
				if (ccmFlip && ccon(p, 2, x, y)) {
					ccflip();
					return true;
				}
				if (ccon(p, 4, x, y)) {
					ccmMode = ccTURN;
				} else {
					float[] ccin = {x, y};
					Matrix ccinverse = new Matrix();
					ccmMatrix.invert(ccinverse);
					ccinverse.mapPoints(ccin);
					if (ccin[0] < 0 || ccin[1] < 0 || ccin[0] > ccmBitmap.getWidth() || ccin[1] > ccmBitmap.getHeight()) {
						return false;
					}
					ccmMode = ccMOVE;
					ccmTap = ccmInEdit;
					if (!ccmInEdit) {
						ccselect();
					}
				}
				ccmDownX = x;
				ccmDownY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (ccmMode == ccMOVE) {
					ccmMatrix.postTranslate(x - ccmLastX, y - ccmLastY);
				} else {
					// Scale by the change of the finger's distance from the centre, turn by the
					// change of its angle. Near the centre the finger is ignored, so it cannot shrink the
					// picture to nothing.
					float ccnow = (float) Math.hypot(x - p[8], y - p[9]);
					if (ccnow <= ccmRadius) {
						return true;
					}
					float ccs = ccnow / (float) Math.hypot(ccmLastX - p[8], ccmLastY - p[9]);
					ccmMatrix.postScale(ccs, ccs, p[8], p[9]);
					ccmMatrix.postRotate((float) Math.toDegrees(Math.atan2(y - p[9], x - p[8]) - Math.atan2(ccmLastY - p[9], ccmLastX - p[8])), p[8], p[9]);
				}
				if (Math.hypot(x - ccmDownX, y - ccmDownY) > ccmSlop) {
					ccmTap = false;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				if (ccmTap) {
					cctap();
				}
				break;
		}
		ccmLastX = x;
		ccmLastY = y;
		return true;
	}

	public interface OperationListener {
		void onDeleteClick();
		void onEdit(ccStickerView v);
		void onTop(ccStickerView v);
	}
}
