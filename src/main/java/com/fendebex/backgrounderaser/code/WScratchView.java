package com.fendebex.backgrounderaser.code;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

// SKELETON: replaced by the real view
public class WScratchView extends View {
	public WScratchView(Context context) { super(context); }
	public void setSeekDistance(int d, Context c) {}
	public void setSeekValue(int v, Context c) {}
	public void setScratchBitmap(Bitmap b) {}
	public void onClickUndo() {}
	public void onClickRedo() {}
	public void resetView() {}
	public void removeCursor() {}
	public void addCursor() {}
}
