/*
 * Robolectric tests of the settings screens, reached the way a user would, through the main
 * screen's settings menu item. The first test seeds preferences and one region, then clicks each
 * preference by calling its click listener. It checks the started intent, dialog or toast, and
 * follows on into the notification and filter screens. The second test commits preference changes
 * directly while the settings screen is open. It checks the rescheduled background task and the
 * validation of the starttime and endtime fields.
 */
package com.valnevan.dwd;

import static org.junit.Assert.*;
import static com.valnevan.dwd.TestUtil.tasks;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.gms.gcm.PeriodicTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EinstellungenTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/**
	 * The listener is called first in the condition, so it runs for every key; only for bevorzugte
	 * may it return false. The result is the next activity the screen started, or null if it
	 * started none.
	 */
	private static Intent klick(PreferenceActivity a, String key) {
		Preference p = a.findPreference(key);
		assertTrue(key, p.getOnPreferenceClickListener().onPreferenceClick(p) || key.equals("bevorzugte"));
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Explicit intents are named by their short class name, such as .help; implicit ones by their
	 * action, a space and their data URI.
	 */
	private static String ziel(Intent i) {
		return i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getDataString();
	}

	/**
	 * Uses the intent the main screen itself starts, so the settings screen receives what it would
	 * get in the app.
	 */
	private einstellungen start() {
		dwd_main m = Robolectric.buildActivity(dwd_main.class).setup().get();
		shadowOf(m).clickMenuItem(R.id.settings);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(einstellungen.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(einstellungen.class, i).setup().get();
	}

	@Test
	public void einstellungenScreen() throws Exception {
		// frequenz 20 later yields a 1200 second period on restart, and wetterwarnungen_rot false
		// shows up in the log text as Rot: false.
		prefs.edit().putString("bevorzugtes_land", "Bayern").putString("bevorzugte_region", "Stadt München")
				.putString("last_update", "01.02. 10:00").putString("frequenz", "20").putBoolean("wetterwarnungen_rot", false).commit();
		new DatenbankHandler(app).addRegion("Bayern", "Stadt München", "MXX");
		einstellungen e = start();
		assertTrue(e.findPreference("bevorzugte").getSummary().toString().startsWith("Bayern - Stadt München"));
		assertEquals("Letzter Durchlauf des Hintergrundservice: 01.02. 10:00", e.findPreference("last_update").getSummary());
		// Clicking bevorzugte starts no activity; it removes both preferred-region keys and shows
		// a toast, after which the summary starts with the separator alone.
		assertNull(klick(e, "bevorzugte"));
		assertFalse(prefs.contains("bevorzugte_region") || prefs.contains("bevorzugtes_land"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bevorzugte Region zurück gesetzt"));
		assertTrue(e.findPreference("bevorzugte").getSummary().toString().startsWith(" - "));
		assertEquals(".HintergrundRegionen", ziel(klick(e, "regionen")));
		Intent hilfe = klick(e, "hilfe");
		assertEquals(".help", ziel(hilfe));
		help h = Robolectric.buildActivity(help.class, hilfe).setup().get();
		assertEquals("Wetterwarner - Hilfe", h.getSupportActionBar().getTitle());
		// The help page's root sits under android.R.id.content; its second child holds the text
		// view whose text is checked.
		ViewGroup seite = (ViewGroup) ((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) ((ViewGroup) seite.getChildAt(1)).getChildAt(0)).getText().toString().startsWith("Aktuelle Wetterwarnungen"));
		assertEquals("android.intent.action.VIEW market://search?q=pub:\"Beispiel Entwickler\"", ziel(klick(e, "weitere_apps")));
		assertEquals("android.intent.action.VIEW https://support.example/wetterwarner", ziel(klick(e, "support")));
		assertEquals("android.intent.action.VIEW market://details?id=com.valnevan.dwd_pro", ziel(klick(e, "pro")));
		klick(e, "about");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wetterwarner About", shadowOf(d).getTitle());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The started activity is read only after idling the main looper, which runs whatever the
		// button click posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.intent.action.VIEW market://details?id=com.valnevan.dwd", ziel(shadowOf(e).getNextStartedActivity()));
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("android.intent.action.VIEW market://details?id=com.valnevan.dwd_pro", ziel(shadowOf(e).getNextStartedActivity()));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The started intent wraps the mail intent in EXTRA_INTENT, so the subject is read from
		// the inner one.
		Intent mail = shadowOf(e).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Wetterwarner Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		klick(e, "releasenotes");
		assertEquals("Releasenotes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		klick(e, "restart");
		// frequenz 20 times 60 gives the 1200 second period of the restarted task.
		assertEquals(1200, ((PeriodicTask) tasks().get(0)).getPeriod());
		assertEquals("Hintergrundservice neu gestartet", ShadowToast.getTextOfLatestToast());
		mail = klick(e, "log").getParcelableExtra(Intent.EXTRA_INTENT);
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text, text.contains("Konfigurierte Regionen: Stadt München - Aktiv: true"));
		// Gelb and Orange were never set yet read true, while Rot reflects the false value seeded
		// above.
		assertTrue(text, text.contains("Filter: Gelb: true Orange: true Rot: false"));
		// Benachrichtigungen -> Filter
		Intent b = klick(e, "benachrichtigung");
		assertEquals(".einstellungen_benachrichtigung", ziel(b));
		einstellungen_benachrichtigung eb = Robolectric.buildActivity(einstellungen_benachrichtigung.class, b).setup().get();
		for (String k : new String[]{"ok_meldung", "vibration", "lights", "hinweiston", "vibration_ok", "hinweiston_ok", "lock", "wiederholung", "autocancel"})
			assertTrue(k, eb.findPreference(k) instanceof CheckBoxPreference);
		assertTrue(eb.findPreference("ringtone") instanceof RingtonePreference && eb.findPreference("ringtone_ok") instanceof RingtonePreference);
		Intent f = klick(eb, "filter");
		assertEquals(".einstellungen_filter", ziel(f));
		einstellungen_filter ef = Robolectric.buildActivity(einstellungen_filter.class, f).setup().get();
		// Only rot ends up checked; the assert reads the shared preferences, so the checkbox
		// changes are stored right away.
		for (String k : new String[]{"gelb", "orange", "rot", "violett", "hitze"})
			((CheckBoxPreference) ef.findPreference("wetterwarnungen_" + k)).setChecked(k.equals("rot"));
		assertTrue(prefs.getBoolean("wetterwarnungen_rot", false) && !prefs.getBoolean("wetterwarnungen_gelb", true));
	}

	@Test
	public void aenderungen() throws Exception {
		einstellungen e = start();
		prefs.edit().putBoolean("service_aktiv", true).commit();
		// With no frequenz stored, turning the service on schedules a 3600 second period.
		assertEquals(3600, ((PeriodicTask) tasks().get(0)).getPeriod());
		assertEquals("Wetterwarner Hintergrunddienst", tasks().get(0).getTag());
		prefs.edit().putString("frequenz", "0").commit();
		// frequenz 0 gives a 60 second period, not zero.
		assertEquals(60, ((PeriodicTask) tasks().get(0)).getPeriod());
		prefs.edit().putString("frequenz", "15").commit();
		assertEquals(900, ((PeriodicTask) tasks().get(0)).getPeriod());
		// Changing the frequency replaces the task instead of adding a second one.
		assertEquals(1, tasks().size());
		prefs.edit().putBoolean("service_aktiv", false).commit();
		assertTrue(tasks().isEmpty());
		assertEquals("Hintergrundservice beendet", ShadowToast.getTextOfLatestToast());
		int n = ShadowToast.shownToastCount();
		prefs.edit().putString("starttime", "23").putString("endtime", "0").commit();
		// Hours 23 and 0 are accepted silently, so no new toast appears.
		assertEquals(n, ShadowToast.shownToastCount());
		prefs.edit().putString("starttime", "24").commit();
		// 24 is out of range, so starttime is reset to 07 with a toast.
		assertEquals("07", prefs.getString("starttime", ""));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Standardwert 7 zurück gesetzt"));
		prefs.edit().putString("endtime", "99").commit();
		// 99 is rejected the same way, and endtime is reset to 22.
		assertEquals("22", prefs.getString("endtime", ""));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Standardwert 22 zurück gesetzt"));
		assertNotNull(e);
	}
}
