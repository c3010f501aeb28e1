package net.obdefen.myojiSamuraiDiagnostic;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

/**
 * The application: the game's settings and the app-open ad manager.
 */
public class MyojiSamuraiDiagnosticApplication extends Application {

	// 兵糧が1つ回復するまでの秒数
	public int riceSecond = 60;

	// 他のアプリの一覧を表示するか
	public boolean showAppsIcon = false;

	// セール中か (小判チャージが2倍)
	public boolean isSale = false;

	/**
	 * Held here for the life of the process, so its lifecycle observers stay registered.
	 */
	AppOpenManager appOpenManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Initialized before AppOpenManager, whose constructor starts loading an ad.
		MobileAds.initialize(this);
		appOpenManager = new AppOpenManager(this);
	}
}
