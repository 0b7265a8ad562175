// Stand-in for Google Mobile Ads, which no package registry here serves: only the members the app
// calls. It never serves an ad.
package com.google.android.gms.ads;

public class AdRequest {
	/** The code every load of this stand-in ends with: no ad to fill the request. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}

	/** Tells the listener, on the main thread, that no ad came. */
	static void fail(final AdListener listener) {
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
			}
		});
	}
}
