// Stand-in for Google Mobile Ads' AdView: a banner frame that shows the word "広告" once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
		// A second load keeps the one label; a real view fetches a new ad each time.
		if (getChildCount() == 0) {
			TextView text = new TextView(getContext());
			text.setText("広告");
			addView(text);
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		removeAllViews();
	}
}
