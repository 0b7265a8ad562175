// Stand-in for Google Mobile Ads, which no package registry here serves: only the members the app
// calls. It never serves an ad: every load fails, isLoaded() is false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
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

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
