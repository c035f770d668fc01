// Stand-in for AdMob's MobileAds (com.google.android.gms.ads): not served by any registry here; initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String appId) {
	}
}
