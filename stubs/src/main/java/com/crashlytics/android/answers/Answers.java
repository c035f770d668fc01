// Stand-in for Crashlytics' Answers (com.crashlytics.android.answers): not served by any registry here; logs the events it is given and sends nothing.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
	private static final Answers instanz = new Answers();

	public static Answers getInstance() {
		return instanz;
	}

	public void logCustom(CustomEvent event) {
		Log.d("Answers", "logCustom " + event);
	}
}
