/*
 * Keeps one app-open ad and shows it when the whole process returns to the foreground. The
 * constructor registers this object for activity callbacks and for process lifecycle events, then
 * starts the first load. The activity callbacks keep currentActivity pointing at the activity most
 * recently started or resumed. On ON_START, showAdIfAvailable shows the stored ad over that
 * activity. Dismissing the ad clears it and fetches the next one. A failed load leaves appOpenAd
 * null, so the next foreground start loads again instead of showing.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad each time the app comes to the foreground. ON_START reaches onStart()
 * through AppOpenManager_LifecycleAdapter.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

	private static final String AD_UNIT_ID = "YOUR_ADMOB_APP_OPEN_UNIT_ID";

	/**
	 * Stays null until onAdLoaded stores a loaded ad, and is reset to null on dismissal, so the
	 * same ad object is shown at most once.
	 */
	AppOpenAd appOpenAd = null;
	boolean isShowingAd = false;
	Activity currentActivity;
	private final Application application;

	public AppOpenManager(Application application) {
		this.application = application;
		application.registerActivityLifecycleCallbacks(this);
		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
		fetchAd();
	}

	// 広告を読み込む
	void fetchAd() {
		AppOpenAd.load(application, AD_UNIT_ID, new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
			@Override
			public void onAdLoaded(AppOpenAd ad) {
				appOpenAd = ad;
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
			}
		});
	}

	// 読み込み済みなら広告を表示し、なければ読み込む
	void showAdIfAvailable() {
		// Each of the three conditions skips showing, but only a missing ad starts a new load. An
		// ad that is already on screen, or a null activity, leaves any stored ad waiting for the
		// next ON_START.
		if (isShowingAd || appOpenAd == null || currentActivity == null) {
			if (appOpenAd == null) {
				fetchAd();
			}
			return;
		}
		// The callback is attached before show() so that both the showing flag and the reload on
		// dismissal take effect for this ad.
		appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				appOpenAd = null;
				isShowingAd = false;
				fetchAd();
			}

			@Override
			public void onAdShowedFullScreenContent() {
				isShowingAd = true;
			}
		});
		appOpenAd.show(currentActivity);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	public void onStart() {
		showAdIfAvailable();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Clears the reference only when the destroyed activity is the tracked one, so destroying
		// a background activity keeps the foreground reference.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}
}
