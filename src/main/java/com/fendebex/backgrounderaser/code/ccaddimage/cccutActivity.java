package com.fendebex.backgrounderaser.code.ccaddimage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.fendebex.backgrounderaser.R;
import com.fendebex.backgrounderaser.code.WScratchView;
import com.fendebex.backgrounderaser.code.ccCommanUtil;
import com.fendebex.backgrounderaser.code.ccimgCutActivity;

/**
 * Erases the background of a photo added in the editor, on the eraser screen's layout. Done hands
 * the trimmed cut-out back through ccCommanUtil.bitmap and sets ccCommanUtil.flag, so the
 * editor's onResume adds it; Back (the default) adds nothing.
 */
public class cccutActivity extends Activity {

	private WScratchView ccscratchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ccimagcutact);
		// The cut-out only goes back to the editor, which saves and shares it itself.
		findViewById(R.id.imgSave).setVisibility(View.GONE);
		findViewById(R.id.imgShare).setVisibility(View.GONE);

		ccscratchView = new WScratchView(this);
		ccscratchView.setPadding(50, 50, 50, 80);
		ccscratchView.setScratchBitmap(ccCommanUtil.bitmap);
		((RelativeLayout) findViewById(R.id.scratch_view)).addView(ccscratchView);

		SeekBar.OnSeekBarChangeListener cclistener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (seekBar.getId() == R.id.seekEraserSize) {
					ccscratchView.setSeekValue(progress, cccutActivity.this);
				} else {
					ccscratchView.setSeekDistance(progress, cccutActivity.this);
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		};
		AppCompatSeekBar ccseeksize = (AppCompatSeekBar) findViewById(R.id.seekEraserSize);
		AppCompatSeekBar ccseekdist = (AppCompatSeekBar) findViewById(R.id.seekCursorOffset);
		ccseeksize.setOnSeekBarChangeListener(cclistener);
		ccseekdist.setOnSeekBarChangeListener(cclistener);
		// The eraser screen's starting values; set after the listener so the view takes them too
		// (it starts from ccimgCutActivity's statics, which that screen changes).
		ccseeksize.setProgress(30);
		ccseekdist.setProgress(100);
	}

	public void onClickHandler(View view) {
		switch (view.getId()) {
		case R.id.undo:
			ccscratchView.onClickUndo();
			ccscratchView.invalidate();
			break;

		case R.id.redo:
			ccscratchView.onClickRedo();
			ccscratchView.invalidate();
			break;

		case R.id.reset_button:
			ccscratchView.resetView();
			break;

		case R.id.imgDone:
			// The cursor is taken off so it is not drawn into the cut-out.
			ccscratchView.removeCursor();
			ccCommanUtil.bitmap = ccimgCutActivity.TrimBitmap(ccimgCutActivity.loadBitmapFromView(ccscratchView));
			ccCommanUtil.flag = true;
			finish();
			break;
		}
	}
}
