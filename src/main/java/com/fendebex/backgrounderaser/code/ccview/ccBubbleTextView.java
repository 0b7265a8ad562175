package com.fendebex.backgrounderaser.code.ccview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;

// SKELETON: replaced by the real view
public class ccBubbleTextView extends View {
	public ccBubbleTextView(Context context, int a, long b, Typeface t) { super(context); }
	public void setText(String s, int n) {}
	public void setImageResource(int r) {}
	public void setBitmap(Bitmap b) {}
	public void setInEdit(boolean b) {}
	public void setenable(boolean b) {}
	public void setOpacity(int v) {}
	public void setContrastProgress(int v) {}
	public void setBrightProgress(int v) {}
	public void setOperationListener(OperationListener l) {}
	public interface OperationListener {
		void onDeleteClick();
		void onEdit(ccBubbleTextView v);
		void onTop(ccBubbleTextView v);
		void onFlipClick();
		void onClick(ccBubbleTextView v);
	}
}
