package com.fendebex.backgrounderaser.code.ccview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

// SKELETON: replaced by the real dialog
public class ccBubbleInputDialog extends Dialog {
	public ccBubbleInputDialog(Context context) { super(context); }
	public void setBubbleTextView(ccBubbleTextView v, int pos) {}
	public void setCompleteCallBack(CompleteCallBack c) {}
	public interface CompleteCallBack {
		void onComplete(View bubble, String text, int bubbleCount, int bubbleId0, int bubbleId1, int pos);
	}
}
