// Stand-in for Play services' Task (play-services-gcm): not served by any registry here; the tag and service of a scheduled task.
package com.google.android.gms.gcm;

public abstract class Task {
	private final String tag;
	private final String serviceName;
	private final boolean updateCurrent;

	Task(String tag, Class<? extends GcmTaskService> service, boolean updateCurrent) {
		this.tag = tag;
		this.serviceName = service.getName();
		this.updateCurrent = updateCurrent;
	}

	public String getTag() {
		return tag;
	}

	public String getServiceName() {
		return serviceName;
	}

	boolean isUpdateCurrent() {
		return updateCurrent;
	}
}
