package com.fendebex.backgrounderaser.code;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a bitmap fitted inside the padding and erases it to transparency along the finger's
 * path. The erased point sits the cursor offset above the finger so the finger does not hide
 * it; sizes are in dp. Strokes are kept in view coordinates and replayed on each draw, which
 * gives undo, redo and reset without touching the bitmap.
 */
public class WScratchView extends View {
	private Bitmap ccBitmap;
	private final Matrix ccMatrix = new Matrix();
	private final Paint ccErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ccCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<Path> ccPaths = new ArrayList<Path>();
	private final ArrayList<Float> ccWidths = new ArrayList<Float>();
	// Strokes below this index are drawn; those above it are what redo brings back.
	private int ccCount;
	private float ccSize, ccOffset, ccCursorX, ccCursorY;
	private boolean ccCursor = true, ccTouched;

	public WScratchView(Context context) {
		super(context);
		ccSize = ccDp(ccimgCutActivity.seekval, context);
		ccOffset = ccDp(ccimgCutActivity.gpeseekdist, context);
		ccErasePaint.setStyle(Paint.Style.STROKE);
		ccErasePaint.setStrokeCap(Paint.Cap.ROUND);
		ccErasePaint.setStrokeJoin(Paint.Join.ROUND);
		ccErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		ccCursorPaint.setStyle(Paint.Style.STROKE);
		ccCursorPaint.setStrokeWidth(4);
		ccCursorPaint.setColor(Color.RED);
	}

	private static float ccDp(int v, Context c) {
		return v * c.getResources().getDisplayMetrics().density;
	}

	public void setSeekDistance(int d, Context c) {
		ccOffset = ccDp(d, c);
	}

	public void setSeekValue(int v, Context c) {
		ccSize = ccDp(v, c);
	}

	public void setScratchBitmap(Bitmap b) {
		ccBitmap = b;
		resetView();
	}

	public void onClickUndo() {
		if (ccCount > 0)
			ccCount--;
	}

	public void onClickRedo() {
		if (ccCount < ccPaths.size())
			ccCount++;
	}

	public void resetView() {
		ccPaths.clear();
		ccWidths.clear();
		ccCount = 0;
		invalidate();
	}

	public void removeCursor() {
		ccCursor = false;
		invalidate();
	}

	public void addCursor() {
		ccCursor = true;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float ccX = event.getX(), ccY = event.getY() - ccOffset;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new stroke drops the strokes undone before it.
			ccPaths.subList(ccCount, ccPaths.size()).clear();
			ccWidths.subList(ccCount, ccWidths.size()).clear();
			Path ccPath = new Path();
			ccPath.moveTo(ccX, ccY);
			ccPaths.add(ccPath);
			ccWidths.add(ccSize);
			ccCount++;
		}
		ccPaths.get(ccCount - 1).lineTo(ccX, ccY);
		ccCursorX = ccX;
		ccCursorY = ccY;
		ccTouched = true;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ccMatrix.setRectToRect(new RectF(0, 0, ccBitmap.getWidth(), ccBitmap.getHeight()),
				new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
						getHeight() - getPaddingBottom()), Matrix.ScaleToFit.CENTER);
		// The strokes clear only this layer, not what lies behind the view.
		int ccSave = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
		canvas.drawBitmap(ccBitmap, ccMatrix, null);
		for (int i = 0; i < ccCount; i++) {
			ccErasePaint.setStrokeWidth(ccWidths.get(i));
			canvas.drawPath(ccPaths.get(i), ccErasePaint);
		}
		canvas.restoreToCount(ccSave);
		if (ccCursor && ccTouched)
			canvas.drawCircle(ccCursorX, ccCursorY, ccSize / 2, ccCursorPaint);
	}
}
