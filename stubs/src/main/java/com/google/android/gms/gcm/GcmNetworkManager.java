// Stand-in for Play services' GcmNetworkManager (play-services-gcm): not served by any registry here; keeps the scheduled tasks, one per tag, for the app.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GcmNetworkManager {
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_RESCHEDULE = 1;

	private static final Map<Context, GcmNetworkManager> instanzen = new WeakHashMap<>();
	private final Map<String, Task> tasks = new LinkedHashMap<>();

	public static synchronized GcmNetworkManager getInstance(Context context) {
		GcmNetworkManager manager = instanzen.get(context.getApplicationContext());
		if (manager == null) {
			manager = new GcmNetworkManager();
			instanzen.put(context.getApplicationContext(), manager);
		}
		return manager;
	}

	public synchronized void schedule(Task task) {
		if (task.isUpdateCurrent() || !tasks.containsKey(task.getTag())) tasks.put(task.getTag(), task);
	}

	public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
		for (Iterator<Task> it = tasks.values().iterator(); it.hasNext(); ) {
			if (it.next().getServiceName().equals(service.getName())) it.remove();
		}
	}

	// The kept tasks, for a run or test to start the service with a kept task's tag.
	public synchronized List<Task> getTasks() {
		return new ArrayList<>(tasks.values());
	}
}
