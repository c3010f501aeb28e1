// Stand-in for Firebase Analytics: events go to the debug log only.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	private static final FirebaseAnalytics instance = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context) {
		return instance;
	}

	/**
	 * Only logs to Logcat; nothing is sent to Firebase.
	 */
	public void logEvent(String name, Bundle params) {
		Log.d("FirebaseAnalytics", name + " " + params);
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
		Log.d("FirebaseAnalytics", "screen " + screenName);
	}

	public static class Event {
		public static final String SELECT_CONTENT = "select_content";
	}

	public static class Param {
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String ITEM_CATEGORY = "item_category";
	}
}
