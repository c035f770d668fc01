// Stand-in for Smart AdServer's SASAdView: not served by any registry here; no ad server, every load answers adLoadingFailed on the main thread.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView extends View {
	public interface AdResponseHandler {
		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception e);
	}

	public SASAdView(Context context) {
		super(context);
	}

	public SASAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void executeOnUIThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, final AdResponseHandler handler) {
		executeOnUIThread(new Runnable() {
			public void run() {
				handler.adLoadingFailed(new Exception("no ad server"));
			}
		});
	}
}
