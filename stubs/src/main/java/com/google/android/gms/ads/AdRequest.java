// Stand-in for AdMob's AdRequest (com.google.android.gms.ads): not served by any registry here; carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
