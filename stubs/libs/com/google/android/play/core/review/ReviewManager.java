// Stand-in for Play In-App Review's ReviewManager: the flow succeeds and shows nothing.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public class ReviewManager {
	ReviewManager() {
	}

	public Task<ReviewInfo> requestReviewFlow() {
		return new Task<ReviewInfo>(new ReviewInfo());
	}

	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		return new Task<Void>(null);
	}
}
