// Stand-in for Play services' ConnectionResult (play-services-base): its availability check needs a Play services app no host here has; only SUCCESS.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
