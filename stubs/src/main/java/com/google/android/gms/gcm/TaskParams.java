// Stand-in for Play services' TaskParams (play-services-gcm): not served by any registry here; the tag of the task to run.
package com.google.android.gms.gcm;

public class TaskParams {
	private final String tag;

	public TaskParams(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
