/*
 * Robolectric tests of the background-service screen HintergrundRegionen and of RegionAdder. They
 * cover region rows with switches and delete buttons backed by DatenbankHandler, and the service
 * switch that schedules or cancels a periodic task. They also cover undo through a Snackbar and
 * adding a region with the result handed back. Database state is checked through aktiv, which the
 * database test shares.
 */
package com.valnevan.dwd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HintergrundTest {
	private final Context app = RuntimeEnvironment.getApplication();

	private Intent ausMenue(int id) {
		dwd_main m = Robolectric.buildActivity(dwd_main.class).setup().get();
		shadowOf(m).clickMenuItem(id);
		return shadowOf(m).getNextStartedActivity();
	}

	/**
	 * Renders every region in getRegions order as its name, a plus or minus for its active flag
	 * and a semicolon. Two rows give, for example, Stadt München+;Stadt Hamburg-;, and no regions
	 * give an empty string.
	 */
	static String aktiv(Context c) {
		StringBuilder s = new StringBuilder();
		for (Region r : new DatenbankHandler(c).getRegions()) s.append(r.getName()).append(r.isAktiv() ? "+" : "-").append(';');
		return s.toString();
	}

	/**
	 * Depth-first search for a Snackbar text view whose text starts with text. It returns that
	 * view's parent, so callers can find the action button beside it, or null if nothing matches.
	 */
	private static View snackbar(View v, String text) {
		if (v.getId() == android.support.design.R.id.snackbar_text && ((TextView) v).getText().toString().startsWith(text))
			return (View) v.getParent();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = snackbar(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** Waits for the Snackbar whose text starts with text; the SnackbarManager shows it once the one before has slid out. */
	private static View snack(Activity a, String text) throws Exception {
		// A one-element array lets the lambda hand the found view out, since it cannot assign a
		// local variable.
		View[] s = new View[1];
		TestUtil.await(() -> {
			// Each poll advances the main looper by 50 ms, letting Snackbar animations progress
			// between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			s[0] = snackbar(a.getWindow().getDecorView(), text);
			return s[0] != null;
		});
		return s[0];
	}

	@Test
	public void warndienst() throws Exception {
		DatenbankHandler db = new DatenbankHandler(app);
		db.addRegion("Bayern", "Stadt München", "MXX");
		db.addRegion("Hamburg", "Stadt Hamburg", "HHX");
		// frequenz 30 makes the later task period 1800 seconds, and disabled notifications make
		// the screen show its notifications Snackbar first.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("frequenz", "30").commit();
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		Intent i = ausMenue(R.id.background);
		assertEquals(HintergrundRegionen.class.getName(), i.getComponent().getClassName());
		HintergrundRegionen h = Robolectric.buildActivity(HintergrundRegionen.class, i).setup().get();
		snack(h, "Benachrichtigungen für diese APP");
		RecyclerView rv = (RecyclerView) h.findViewById(R.id.recycler);
		// Measuring and laying out the RecyclerView makes it create its row views; before that it
		// has no children to inspect.
		rv.measure(0, 0);
		rv.layout(0, 0, 480, 800);
		assertEquals(2, rv.getChildCount());
		View row = rv.getChildAt(1);
		assertEquals("Stadt Hamburg", ((TextView) row.findViewById(R.id.name)).getText().toString());
		((SwitchCompat) row.findViewById(R.id.aktiv)).setChecked(false);
		assertEquals("Stadt München+;Stadt Hamburg-;", aktiv(app));
		// Dienst an/aus
		SwitchCompat sw = (SwitchCompat) h.findViewById(R.id.hintergrundswitch);
		sw.setChecked(true);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("service_aktiv", false));
		PeriodicTask t = (PeriodicTask) GcmNetworkManager.getInstance(app).getTasks().get(0);
		assertEquals("Wetterwarner Hintergrunddienst", t.getTag());
		assertEquals(1800, t.getPeriod());
		assertEquals("Hintergrundservice gestartet", ShadowToast.getTextOfLatestToast());
		sw.setChecked(false);
		assertTrue(GcmNetworkManager.getInstance(app).getTasks().isEmpty());
		assertEquals("Hintergrundservice beendet", ShadowToast.getTextOfLatestToast());
		// With the service off, frequenz 0 takes effect on the next start, which schedules a 60
		// second period.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("frequenz", "0").commit();
		sw.setChecked(true);
		assertEquals(60, ((PeriodicTask) GcmNetworkManager.getInstance(app).getTasks().get(0)).getPeriod());
		// Löschen und Rückgängig
		rv.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals("Stadt Hamburg-;", aktiv(app));
		View undo = snack(h, "Stadt München aus der Liste entfernt").findViewById(android.support.design.R.id.snackbar_action);
		// Undo puts München back after Hamburg, still active.
		undo.performClick();
		assertEquals(2, rv.getAdapter().getItemCount());
		assertEquals("Stadt Hamburg-;Stadt München+;", aktiv(app));
	}

	/**
	 * Picks a state and idles 100 ms so the region spinner is refilled for it. It then checks the
	 * first entry and picks a region; the home button then stores the choice and finishes the
	 * adder.
	 */
	private static RegionAdder adder(Intent add, int land, int region) {
		RegionAdder r = Robolectric.buildActivity(RegionAdder.class, add).setup().get();
		((AppCompatSpinner) r.findViewById(R.id.spinner_land)).setSelection(land);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AppCompatSpinner s = (AppCompatSpinner) r.findViewById(R.id.spinner_region);
		assertEquals("Stadt München", s.getItemAtPosition(0));
		s.setSelection(region);
		shadowOf(r).clickMenuItem(android.R.id.home);
		assertTrue(r.isFinishing());
		return r;
	}

	@Test
	public void regionAdder() throws Exception {
		new DatenbankHandler(app).addRegion("Bayern", "Stadt München", "MXX");
		HintergrundRegionen h = Robolectric.buildActivity(HintergrundRegionen.class).setup().get();
		h.findViewById(R.id.fab).performClick();
		Intent add = shadowOf(h).getNextStartedActivity();
		assertEquals(RegionAdder.class.getName(), add.getComponent().getClassName());
		// State 1, region 1 is Stadt Nürnberg, which is added as active and reported with
		// RESULT_OK.
		RegionAdder r = adder(add, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		assertEquals("Stadt München+;Stadt Nürnberg+;", aktiv(app));
		// The result is delivered to the list screen by hand, which then reloads its list and
		// shows the added-region Snackbar.
		shadowOf(h).receiveResult(add, Activity.RESULT_OK, null);
		snack(h, "Region hinzugefügt");
		assertEquals(2, ((RecyclerView) h.findViewById(R.id.recycler)).getAdapter().getItemCount());
		// Region 0 of the same state is München, already stored, so the adder cancels, shows a
		// toast and stores nothing.
		r = adder(add, 1, 0);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(r).getResultCode());
		assertEquals("Region existiert bereits, bittte ggf. aktivieren", ShadowToast.getTextOfLatestToast());
		assertEquals("Stadt München+;Stadt Nürnberg+;", aktiv(app));
	}

	@Test
	public void zeilenSchalterUndRueckgaengig() throws Exception {
		DatenbankHandler db = new DatenbankHandler(app);
		db.addRegion("Bayern", "Stadt München", "MXX");
		db.addRegion("Hamburg", "Stadt Hamburg", "HHX");
		HintergrundRegionen h = Robolectric.buildActivity(HintergrundRegionen.class).setup().get();
		RecyclerView rv = (RecyclerView) h.findViewById(R.id.recycler);
		rv.measure(0, 0);
		rv.layout(0, 0, 480, 800);
		MyAdapterHintergrund a = (MyAdapterHintergrund) rv.getAdapter();
		MyAdapterHintergrund.ViewHolder z0 = (MyAdapterHintergrund.ViewHolder) rv.getChildViewHolder(rv.getChildAt(0));
		MyAdapterHintergrund.ViewHolder z1 = (MyAdapterHintergrund.ViewHolder) rv.getChildViewHolder(rv.getChildAt(1));
		z1.aktiv.setChecked(false);
		// Swapping the holders' rows must not write anything: z0 now shows Hamburg unchecked and
		// z1 shows München checked.
		a.onBindViewHolder(z0, 1);
		a.onBindViewHolder(z1, 0);
		assertTrue(z1.aktiv.isChecked() && !z0.aktiv.isChecked());
		assertEquals("Stadt München+;Stadt Hamburg-;", aktiv(app));
		// The switch now acts on the row it was last bound to, München.
		z1.aktiv.setChecked(false);
		assertEquals("Stadt München-;Stadt Hamburg-;", aktiv(app));
		a.onBindViewHolder(z1, 0);
		a.onBindViewHolder(z0, 0);
		assertFalse(z0.aktiv.isChecked());
		z0.del.performClick();
		// A second click on the same holder deletes nothing more; Hamburg stays.
		z0.del.performClick();
		assertEquals("Stadt Hamburg-;", aktiv(app));
		snack(h, "Stadt München aus der Liste entfernt").findViewById(android.support.design.R.id.snackbar_action).performClick();
		// Undo appends München to the database and keeps its inactive state.
		assertEquals("Stadt Hamburg-;Stadt München-;", aktiv(app));
		// In the adapter München is back at position 0, so this switch turns München on although
		// the database lists it last.
		a.onBindViewHolder(z0, 0);
		z0.aktiv.setChecked(true);
		assertEquals("Stadt Hamburg-;Stadt München+;", aktiv(app));
	}
}
