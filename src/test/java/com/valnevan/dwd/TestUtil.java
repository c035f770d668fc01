package com.valnevan.dwd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.Task;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Lets background work (AsyncTasks, threads, Picasso) and the main looper run until a condition holds. */
final class TestUtil {
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		fail("condition not reached in 30 s");
	}

	/** Picasso hands finished loads over after a delay on the Android clock: advance it while waiting. */
	static void warte(BooleanSupplier b) throws Exception {
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return b.getAsBoolean();
		});
	}

	/** Pulls to refresh the screen's swipeContainer, as the user's gesture would. */
	static void ziehen(Activity a) throws Exception {
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipeContainer))).onRefresh();
	}

	/** The tasks the app has scheduled with the GCM network manager. */
	static List<Task> tasks() {
		return GcmNetworkManager.getInstance(RuntimeEnvironment.getApplication()).getTasks();
	}
}
