// Stand-in for Crashlytics (com.crashlytics.android): not served by any registry here; a kit that sends no crash reports.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
