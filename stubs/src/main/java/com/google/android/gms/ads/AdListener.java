// Stand-in for AdMob's AdListener (com.google.android.gms.ads): not served by any registry here; empty callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
