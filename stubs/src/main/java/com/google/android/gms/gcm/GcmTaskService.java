// Stand-in for Play services' GcmTaskService (play-services-gcm): not served by any registry here; started with a kept task's tag, runs onRunTask off the main thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Runs onRunTask on a new thread per tagged start; the result is only logged, so RESULT_RESCHEDULE
 * never reruns it as Play services would.
 */
public abstract class GcmTaskService extends Service {
	public static final String SERVICE_ACTION_EXECUTE_TASK = "com.google.android.gms.gcm.ACTION_TASK_READY";
	public static final String EXTRA_TAG = "tag";
	public static final String SERVICE_ACTION_INITIALIZE = "com.google.android.gms.gcm.SERVICE_ACTION_INITIALIZE";

	public void onInitializeTasks() {
	}

	public abstract int onRunTask(TaskParams params);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent != null && SERVICE_ACTION_INITIALIZE.equals(intent.getAction())) onInitializeTasks();
		final String tag = intent == null ? null : intent.getStringExtra(EXTRA_TAG);
		if (tag == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			public void run() {
				Log.d("GcmTaskService", tag + ": result " + onRunTask(new TaskParams(tag)));
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}
}
