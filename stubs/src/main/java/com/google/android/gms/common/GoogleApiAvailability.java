// Stand-in for Play services' GoogleApiAvailability (play-services-base): its check needs a Play services app no host here has; stands for a device that has it (SUCCESS).
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
	private static final GoogleApiAvailability instanz = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instanz;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public String getErrorString(int errorCode) {
		return "error " + errorCode;
	}

	public boolean isUserResolvableError(int errorCode) {
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		return null;
	}
}
