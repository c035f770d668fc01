// Stand-in for Smart AdServer's SASBannerView: not served by any registry here; a View for layouts, loads fail (see SASAdView).
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {
	public SASBannerView(Context context) {
		super(context);
	}

	public SASBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
