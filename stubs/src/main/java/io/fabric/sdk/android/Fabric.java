// Stand-in for Fabric (io.fabric.sdk.android): not served by any registry here; logs the kits it is given and starts nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) Log.d("Fabric", "with " + kit.getClass().getName());
	}
}
