// Stand-in for Google Mobile Ads' RewardedAd: loads at once, grants its reward when shown, then is dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
	private FullScreenContentCallback callback;

	public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity, OnUserEarnedRewardListener listener) {
		final FullScreenContentCallback c = callback;
		if (c != null) {
			c.onAdShowedFullScreenContent();
		}
		// Grants the reward on the next looper pass with nothing shown; the real ad needs watching
		// first.
		new Handler(Looper.getMainLooper()).post(() -> {
			listener.onUserEarnedReward(new RewardItem());
			if (c != null) {
				c.onAdDismissedFullScreenContent();
			}
		});
	}
}
