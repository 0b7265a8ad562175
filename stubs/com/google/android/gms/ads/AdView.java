// Stand-in for Google Mobile Ads, which no package registry here serves: only the members the app
// calls. The banner inflates from a layout, stays empty and never serves an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.fail(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (listener != null)
					listener.onAdFailedToLoad(errorCode);
			}
		});
	}
}
