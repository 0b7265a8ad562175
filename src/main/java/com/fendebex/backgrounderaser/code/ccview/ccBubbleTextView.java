package com.fendebex.backgrounderaser.code.ccview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * A speech bubble sticker: the bubble drawable with its text written on it. Beside the delete
 * handle it has a flip handle; a tap on it in edit mode asks for its text.
 */
public class ccBubbleTextView extends ccStickerView {

	private final Paint ccmTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int ccmColor;
	private OperationListener ccmListener;
	private Bitmap ccmBubble;
	// Read by ccBubbleInputDialog to start from what the bubble shows.
	String ccmText = "";
	int ccmRes;
	private int ccmLine;

	/**
	 * color is the text colour (-1 is white); the text gets a black outline so it reads on any
	 * bubble. id is not used here.
	 */
	public ccBubbleTextView(Context context, int color, long id, Typeface typeface) {
		super(context);
		ccmFlip = true;
		ccmColor = color;
		ccmTextPaint.setTypeface(typeface);
		ccmTextPaint.setTextAlign(Paint.Align.CENTER);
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

	@Override
	void ccflip() {
		ccmListener.onFlipClick();
	}

	@Override
	void cctap() {
		ccmListener.onClick(this);
	}

	@Override
	public void setImageResource(int res) {
		ccmRes = res;
		ccmBubble = BitmapFactory.decodeResource(getResources(), res);
		ccdraw();
	}

	/** Writes text on the bubble in lines of at most bubbleCount characters. */
	public void setText(String text, int bubbleCount) {
		ccmText = text;
		ccmLine = bubbleCount;
		ccdraw();
	}

	private void ccdraw() {
		Bitmap ccb = ccmBubble.copy(Bitmap.Config.ARGB_8888, true);
		ArrayList<String> cclines = new ArrayList<>();
		for (int i = 0; i < ccmText.length(); i += ccmLine) {
			cclines.add(ccmText.substring(i, Math.min(ccmText.length(), i + ccmLine)));
		}
		if (!cclines.isEmpty()) {
			// The lines fill 70% of the bubble's height, shrunk to fit 80% of its width.
			float ccsize = 0.7f * ccb.getHeight() / cclines.size();
			ccmTextPaint.setTextSize(ccsize);
			float ccwidest = 0;
			for (String ccl : cclines) {
				ccwidest = Math.max(ccwidest, ccmTextPaint.measureText(ccl));
			}
			ccsize = Math.min(ccsize, ccsize * 0.8f * ccb.getWidth() / ccwidest);
			ccmTextPaint.setTextSize(ccsize);
			ccmTextPaint.setStrokeWidth(ccsize / 8);
			Canvas cccanvas = new Canvas(ccb);
			float cctop = (ccb.getHeight() - ccsize * cclines.size()) / 2;
			for (int i = 0; i < cclines.size(); i++) {
				float y = cctop + ccsize * (i + 1) - ccmTextPaint.descent();
				ccmTextPaint.setStyle(Paint.Style.STROKE);
				ccmTextPaint.setColor(Color.BLACK);
				cccanvas.drawText(cclines.get(i), ccb.getWidth() / 2f, y, ccmTextPaint);
				ccmTextPaint.setStyle(Paint.Style.FILL);
				ccmTextPaint.setColor(ccmColor);
				cccanvas.drawText(cclines.get(i), ccb.getWidth() / 2f, y, ccmTextPaint);
			}
		}
		setBitmap(ccb);
	}

	public interface OperationListener {
		void onDeleteClick();
		void onFlipClick();
		void onEdit(ccBubbleTextView v);
		void onClick(ccBubbleTextView v);
		void onTop(ccBubbleTextView v);
	}
}
