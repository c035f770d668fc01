/*
 * Drives MyHintergrundService, MyUpgradeReceiver and MeldungsHandler's repeat check under
 * Robolectric, reading back notifications, GCM tasks, alarms and broadcasts through shadows.
 * StubServers is started once for the class, and its backendUp flag is restored after each test
 * because notificationRules turns it off. Tests set up their state through the default
 * SharedPreferences and DatenbankHandler regions. start() sends a normal start command and waits
 * until the service stops itself, while the other tests call onRunTask directly so that several
 * runs share one instance.
 */
package com.valnevan.dwd;

import static org.junit.Assert.*;
import static com.valnevan.dwd.TestUtil.tasks;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final NotificationManager nm = app.getSystemService(NotificationManager.class);

	@BeforeClass
	public static void server() throws Exception {
		stubs.StubServers.start();
	}

	@After
	public void reset() {
		stubs.StubServers.backendUp = true;
	}

	/**
	 * Passes start id 1, then polls the main looper until the service has called stopSelf, so
	 * assertions only run after its work is done.
	 */
	private MyHintergrundService start(Intent i) throws Exception {
		MyHintergrundService s = Robolectric.buildService(MyHintergrundService.class, i).create().startCommand(0, 1).get();
		TestUtil.await(() -> shadowOf(s).isStoppedBySelf());
		return s;
	}

	// Robolectric drops the data scheme of manifest receivers' filters, so the receiver is called directly.
	private void upgrade(String pkg) {
		new MyUpgradeReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg)));
	}

	@Test
	public void taskRunPostsNotifications() throws Exception {
		// frequenz is given in minutes: "30" makes the initialize action schedule a periodic task
		// of 30 * 60 = 1800 seconds.
		prefs.edit().putBoolean("service_aktiv", true).putBoolean("widget_update", true).putString("frequenz", "30").commit();
		DatenbankHandler db = new DatenbankHandler(app);
		db.addRegion("Bayern", "Stadt München", "M");
		db.addRegion("Schleswig-Holstein, Hamburg", "Stadt Hamburg", "HH");
		start(new Intent(GcmTaskService.SERVICE_ACTION_INITIALIZE));
		assertEquals(1800, ((PeriodicTask) tasks().get(0)).getPeriod());
		long vorher = System.currentTimeMillis();
		// The execute action carries the tag of the scheduled task; this run fetches both regions
		// and records last_update and last_start.
		start(new Intent(GcmTaskService.SERVICE_ACTION_EXECUTE_TASK).putExtra(GcmTaskService.EXTRA_TAG, tasks().get(0).getTag()));
		assertFalse(prefs.getString("last_update", "").isEmpty());
		long lastStart = prefs.getLong("last_start", 0);
		assertTrue(lastStart >= vorher && lastStart <= System.currentTimeMillis());
		// Notification ids follow the order the regions were added: id 1 is Stadt München and id 2
		// is Stadt Hamburg.
		assertEquals(2, shadowOf(nm).getAllNotifications().size());

		Notification m = shadowOf(nm).getNotification(1);
		assertEquals("Stadt München", m.extras.getString(Notification.EXTRA_TITLE));
		// Three warnings give an inbox-style notification, with the count as text, one line per
		// warning, and the colour name of the highest level as summary.
		assertEquals("3 Warnmeldungen", m.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(3, m.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
		assertEquals("Warnstufe ROT", m.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		assertEquals(ContextCompat.getColor(app, R.color.myRed), m.ledARGB);
		assertEquals(Uri.parse("DEFAULT_SOUND"), m.sound);
		assertTrue((m.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertNotNull(m.getSmallIcon());
		assertNotNull(m.getLargeIcon());
		// A tap opens dwd_main with WARNUNGSAUFRUF and the region name in KUERZEL, the same pair
		// WarnungsbrowserTest uses to open a region from a notification.
		Intent tap = shadowOf(m.contentIntent).getSavedIntent();
		assertEquals(dwd_main.class.getName(), tap.getComponent().getClassName());
		assertEquals("WARNUNG", tap.getStringExtra("WARNUNGSAUFRUF"));
		assertEquals("Stadt München", tap.getStringExtra("KUERZEL"));

		Notification h = shadowOf(nm).getNotification(2);
		// A single warning uses big-text style, with the headline as text, the description as
		// expanded text, and the orange LED of its level.
		assertEquals("AMTLICHE WARNUNG vor SCHWEREN STURMBÖEN", h.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(h.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().startsWith("Es treten schwere Sturmböen"));
		assertEquals(ContextCompat.getColor(app, R.color.myOrange), h.ledARGB);

		// widget_update is on, so the run sends APPWIDGET_UPDATE to both widget providers.
		List<String> widgets = shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction()))
				.map(i -> i.getComponent().getClassName()).collect(Collectors.toList());
		assertTrue(widgets.contains(wetterwarner_widget.class.getName()) && widgets.contains(wetterwarner_widget_map.class.getName()));
	}

	@Test
	public void notificationRules() throws Exception {
		new DatenbankHandler(app).addRegion("Schleswig-Holstein, Hamburg", "Stadt Hamburg", "HH");
		// The service is created but not started, so onRunTask can be called again and again on
		// one instance with the same TaskParams.
		MyHintergrundService s = Robolectric.buildService(MyHintergrundService.class).create().get();
		TaskParams p = new TaskParams("t");
		assertEquals(GcmNetworkManager.RESULT_SUCCESS, s.onRunTask(p));
		assertNotNull(shadowOf(nm).getNotification(1));
		nm.cancelAll();
		// Unchanged content posts nothing on the second run, even though the earlier notification
		// was cancelled.
		s.onRunTask(p);
		assertNull("same content again", shadowOf(nm).getNotification(1));
		prefs.edit().putBoolean("wiederholung", true).commit();
		s.onRunTask(p);
		assertNotNull("wiederholung", shadowOf(nm).getNotification(1));
		// With orange filtered out, Hamburg's only warning disappears, so ok_meldung posts a green
		// all-clear notification under id 1.
		prefs.edit().putBoolean("wiederholung", false).putBoolean("wetterwarnungen_orange", false).putBoolean("ok_meldung", true).commit();
		s.onRunTask(p);
		Notification ok = shadowOf(nm).getNotification(1);
		assertEquals("orange filtered: all clear", "Aktuell keine Wetterwarnungen", ok.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Color.GREEN, ok.ledARGB);
		// wiederholung makes the unchanged empty result count again, and without ok_meldung that
		// result takes the notification away.
		prefs.edit().putBoolean("wiederholung", true).putBoolean("ok_meldung", false).commit();
		s.onRunTask(p);
		assertNull("no ok_meldung: removed", shadowOf(nm).getNotification(1));
		new DatenbankHandler(app).addRegion("Niedersachsen, Bremen", "Kreis Emsland", "EL");
		// Kreis Emsland has no data yet and the backend is down, so the run answers
		// RESULT_RESCHEDULE instead of success.
		stubs.StubServers.backendUp = false;
		assertEquals(GcmNetworkManager.RESULT_RESCHEDULE, s.onRunTask(p));
	}

	@Test
	public void timeWindow() throws Exception {
		prefs.edit().putBoolean("widget_update", true).commit();
		MyHintergrundService s = Robolectric.buildService(MyHintergrundService.class).create().get();
		TimeZone tz = TimeZone.getDefault();
		try {
			// Picks an offset that makes local time 12 o'clock: with a UTC hour of 9, (36 - 9) %
			// 24 = 3, and 9 + 3 = 12.
			int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (36 - utc) % 24));
			assertTrue(imFenster(s, "07", "22"));
			assertTrue("start inclusive", imFenster(s, "12", "13"));
			assertFalse("end exclusive", imFenster(s, "10", "12"));
			assertFalse("before start", imFenster(s, "13", "22"));
			assertTrue("swapped 22/07 means 7..22", imFenster(s, "22", "07"));
			assertFalse("equal", imFenster(s, "12", "12"));
		} finally {
			// The zone is restored in finally, so later tests do not run under the shifted clock.
			TimeZone.setDefault(tz);
		}
	}

	/**
	 * A run inside the window updates the widgets by broadcast, so a higher broadcast count means
	 * the service did its work at this hour. This relies on widget_update being on, which
	 * timeWindow sets.
	 */
	private boolean imFenster(MyHintergrundService s, String von, String bis) {
		prefs.edit().putBoolean("zeitfenster", true).putString("starttime", von).putString("endtime", bis).commit();
		int n = shadowOf(app).getBroadcastIntents().size();
		s.onRunTask(new TaskParams("t"));
		return shadowOf(app).getBroadcastIntents().size() > n;
	}

	@Test
	public void upgradeReceiver() throws Exception {
		// Sets up a repeating alarm to MyStartupIntentReceiver with action UNWETTERALARM, which
		// the app's own upgrade is expected to cancel.
		Intent alt = new Intent(app, MyStartupIntentReceiver.class).setAction("UNWETTERALARM");
		AlarmManager am = app.getSystemService(AlarmManager.class);
		am.setRepeating(AlarmManager.RTC_WAKEUP, 5000, 3600000, PendingIntent.getBroadcast(app, 1, alt, 0));
		prefs.edit().putBoolean("service_aktiv", true).commit();
		// The manifest does register a PACKAGE_REPLACED receiver, so calling it directly in
		// upgrade() matches a real registration.
		assertFalse(app.getPackageManager().queryBroadcastReceivers(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.valnevan.dwd")), 0).isEmpty());
		// A replaced package other than the app's own changes nothing: no migration flag is set
		// and the alarm stays.
		upgrade("com.other.app");
		assertFalse(prefs.getBoolean("migration_service", false));
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		// The app's own update sets migration_service, cancels the alarm and, with service_aktiv
		// on, schedules exactly one GCM task; repeating it does not add a second.
		upgrade("com.valnevan.dwd");
		assertTrue(prefs.getBoolean("migration_service", false));
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
		assertEquals(1, tasks().size());
		upgrade("com.valnevan.dwd");
		assertEquals("service on: kept", 1, tasks().size());
		prefs.edit().putBoolean("service_aktiv", false).commit();
		// With service_aktiv off, the same event removes the scheduled task.
		upgrade("com.valnevan.dwd");
		assertEquals(0, tasks().size());
	}

	@Test
	public void powerConnectedReadsSettings() {
		// The only visible result is a log line under the tag com.valnevan.dwd, and idling the
		// main looper delivers the queued broadcast before the logs are read.
		prefs.edit().putBoolean("service_aktiv", true).putLong("last_start", System.currentTimeMillis()).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("com.valnevan.dwd").stream().anyMatch(l -> l.msg.contains("DWD Hintergrundservice checken")));
	}

	/**
	 * Only the JSON text is set, and the cases below show that inNeueNachricht compares lists by
	 * it.
	 */
	private static ArrayList<Wetterwarnung> liste(String... json) {
		ArrayList<Wetterwarnung> l = new ArrayList<>();
		for (String j : json) {
			Wetterwarnung w = new Wetterwarnung();
			w.setJson(j);
			l.add(w);
		}
		return l;
	}

	@Test
	public void inNeueNachricht() {
		// Each call both checks and stores the content for a region, so the cases depend on this
		// order: "same" is false only because "first" stored [a] for R.
		assertTrue("first", new MeldungsHandler(liste("a"), "R", app).inNeueNachricht(false));
		assertFalse("same", new MeldungsHandler(liste("a"), "R", app).inNeueNachricht(false));
		assertTrue("other region", new MeldungsHandler(liste("a"), "S", app).inNeueNachricht(false));
		assertTrue("changed", new MeldungsHandler(liste("a", "b"), "R", app).inNeueNachricht(false));
		// With repeat on, [c] counts as new, yet the next case shows that the stored content is
		// still [a, b].
		assertTrue("wiederholung", new MeldungsHandler(liste("c"), "R", app).inNeueNachricht(true));
		assertFalse("wiederholung keeps ident", new MeldungsHandler(liste("a", "b"), "R", app).inNeueNachricht(false));
		// Reordering counts as a change, so the comparison follows list order; an empty list after
		// a non-empty one is new as well.
		assertTrue("order", new MeldungsHandler(liste("b", "a"), "R", app).inNeueNachricht(false));
		assertTrue("none", new MeldungsHandler(liste(), "R", app).inNeueNachricht(false));
	}
}
