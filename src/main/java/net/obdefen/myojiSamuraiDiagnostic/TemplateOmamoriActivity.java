package net.obdefen.myojiSamuraiDiagnostic;

import android.util.DisplayMetrics;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdSize;

/**
 * Base of the omamori screens, which host fragments and an adaptive banner.
 */
public class TemplateOmamoriActivity extends FragmentActivity {

	/**
	 * The anchored adaptive banner size for the full screen width.
	 */
	AdSize getAdSize() {
		DisplayMetrics outMetrics = getResources().getDisplayMetrics();
		// Dividing pixels by density gives dp. For example, 1080 px at density 3.0 gives a banner
		// 360 dp wide.
		int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(this, adWidth);
	}
}
