// Stand-in for Google Mobile Ads' AppOpenAd: loads at once, shows nothing, then is dismissed.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class AppOpenAd {
	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new AppOpenAd()));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	/**
	 * Displays nothing; reports shown at once, then posts dismissal; the real ad opens full
	 * screen.
	 */
	public void show(Activity activity) {
		final FullScreenContentCallback c = callback;
		if (c != null) {
			c.onAdShowedFullScreenContent();
			new Handler(Looper.getMainLooper()).post(c::onAdDismissedFullScreenContent);
		}
	}

	public abstract static class AppOpenAdLoadCallback {
		public void onAdLoaded(AppOpenAd appOpenAd) {
		}

		public void onAdFailedToLoad(LoadAdError loadAdError) {
		}
	}
}
