// Stand-in for Google Mobile Ads' AdLoader: a load gives one native ad with plain texts.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
	private final NativeAd.OnNativeAdLoadedListener listener;

	AdLoader(NativeAd.OnNativeAdLoadedListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// Always succeeds with one fixed native ad, never a network request or a failure callback.
		new Handler(Looper.getMainLooper()).post(() -> listener.onNativeAdLoaded(new NativeAd("広告", "広告の本文", "詳しく")));
	}

	public static class Builder {
		private NativeAd.OnNativeAdLoadedListener listener;

		public Builder(Context context, String adUnitId) {
		}

		public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withAdListener(AdListener adListener) {
			return this;
		}

		public Builder withNativeAdOptions(NativeAdOptions options) {
			return this;
		}

		public AdLoader build() {
			return new AdLoader(listener);
		}
	}
}
