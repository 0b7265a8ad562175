/*
 * A dialog that edits one speech bubble. setBubbleTextView loads the bubble's current text and
 * face, and the two choice views pick face 0 or 1. Done passes the text, the line length, the
 * chosen face and the other face to the callback, then closes. The Done handler reads ccmCallBack
 * and ccmBubble, so both setters have to run before it is pressed.
 */
package com.fendebex.backgrounderaser.code.ccview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.fendebex.backgrounderaser.R;

/**
 * Asks for a bubble's text and which face of the bubble shows; the other face is the one the
 * flip handle swaps in.
 */
public class ccBubbleInputDialog extends Dialog {

	/**
	 * Indexes 0 and 1 match the two choice views. The chosen index gives bubbleId0, and 1 minus it
	 * gives bubbleId1.
	 */
	private static final int[] ccFACES = {R.drawable.ccbubble1, R.drawable.ccbubble1f};
	// Characters per line that fit in the bubble.
	private static final int ccLINE = 10;
	private final EditText ccmEdit;
	private final View[] ccmChoices;
	private int ccmChosen;
	private ccBubbleTextView ccmBubble;
	private int ccmPos;
	private CompleteCallBack ccmCallBack;

	public ccBubbleInputDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ccbubbleinputdialog);
		ccmEdit = (EditText) findViewById(R.id.edtBubble);
		ccmChoices = new View[]{findViewById(R.id.imgBubble0), findViewById(R.id.imgBubble1)};
		for (int i = 0; i < 2; i++) {
			final int cci = i;
			ccmChoices[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ccchoose(cci);
				}
			});
		}
		findViewById(R.id.btnBubbleDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With face 1 chosen, bubbleId0 is ccbubble1f and bubbleId1 is ccbubble1. ccLINE
				// fills the bubbleCount slot.
				ccmCallBack.onComplete(ccmBubble, ccmEdit.getText().toString(), ccLINE, ccFACES[ccmChosen], ccFACES[1 - ccmChosen], ccmPos);
				dismiss();
			}
		});
	}

	public void setBubbleTextView(ccBubbleTextView bubble, int pos) {
		ccmBubble = bubble;
		ccmPos = pos;
		ccmEdit.setText(bubble.ccmText);
		// Any face other than ccFACES[1], including a bubble never given a resource (ccmRes 0),
		// selects choice 0.
		ccchoose(bubble.ccmRes == ccFACES[1] ? 1 : 0);
	}

	private void ccchoose(int i) {
		ccmChosen = i;
		// Greying one choice clears the other, so only one shows as picked.
		ccmChoices[i].setBackgroundColor(Color.GRAY);
		ccmChoices[1 - i].setBackgroundColor(Color.TRANSPARENT);
	}

	public void setCompleteCallBack(CompleteCallBack callBack) {
		ccmCallBack = callBack;
	}

	public interface CompleteCallBack {
		void onComplete(View bubble, String text, int bubbleCount, int bubbleId0, int bubbleId1, int pos);
	}
}
