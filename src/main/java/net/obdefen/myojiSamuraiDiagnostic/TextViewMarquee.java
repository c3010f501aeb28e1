/*
 * A TextView whose marquee runs without real focus. Focus is always reported, and TextView only
 * scrolls a marquee while focused.
 */
package net.obdefen.myojiSamuraiDiagnostic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose marquee scrolls without focus.
 */
public class TextViewMarquee extends TextView {

	public TextViewMarquee(Context context) {
		super(context);
	}

	public TextViewMarquee(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		// Returning true on every call lets the marquee keep scrolling even while another view
		// holds the real input focus.
		return true;
	}
}
