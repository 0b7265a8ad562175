package com.fendebex.backgrounderaser.code.ccview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;

// SKELETON: replaced by the real view
public class ccStickerViewimage extends View {
	public ccStickerViewimage(Context context) { super(context); }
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
		void onEdit(ccStickerViewimage v);
		void onTop(ccStickerViewimage v);

	}
}
