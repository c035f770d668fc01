// Stand-in for Play services' PeriodicTask (play-services-gcm): not served by any registry here; a task with its period in seconds.
package com.google.android.gms.gcm;

/**
 * Holds a tag, service and period, set through Builder.
 */
public class PeriodicTask extends Task {
	private final long period;

	private PeriodicTask(Builder builder) {
		super(builder.tag, builder.service, builder.updateCurrent);
		period = builder.period;
	}

	public long getPeriod() {
		return period;
	}

	public static class Builder {
		private Class<? extends GcmTaskService> service;
		private long period;
		private String tag;
		private boolean updateCurrent;

		public Builder setService(Class<? extends GcmTaskService> service) {
			this.service = service;
			return this;
		}

		public Builder setPeriod(long period) {
			this.period = period;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setUpdateCurrent(boolean updateCurrent) {
			this.updateCurrent = updateCurrent;
			return this;
		}

		/**
		 * Ignored in this stub; Play services keeps a persisted task across reboots.
		 */
		public Builder setPersisted(boolean persisted) {
			return this;
		}

		public PeriodicTask build() {
			return new PeriodicTask(this);
		}
	}
}
