/*
 * Checks the warning rules of MeldungsHandler, IconHandler and the buffered loader against
 * hand-built Wetterwarnung objects under Robolectric. The helper w derives each field from a level
 * and a headline, so every assertion can tell which warning a result came from. The helper h wraps
 * such warnings for the region "Stadt X". The last test goes through DatenbankHandler's buffer and
 * warnungsLader, and reads StubServers.log to see whether a request was made.
 */
package com.valnevan.dwd;

import static org.junit.Assert.*;

import android.app.Application;
import android.preference.PreferenceManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
public class RulesWarnungenTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Derives every field from the two arguments: w(3, "A") gets type 13, message "MA",
	 * instruction "IA" and JSON "A", which is what the share-body expectations below spell out.
	 */
	private static Wetterwarnung w(int stufe, String kopf) {
		Wetterwarnung w = new Wetterwarnung();
		w.setWarnstufe(stufe);
		w.setType(stufe + 10);
		w.setSchlagzeile(kopf);
		w.setMeldung("M" + kopf);
		w.setInstruction("I" + kopf);
		w.setJson(kopf);
		return w;
	}

	/**
	 * Wraps the warnings in a resizable ArrayList for region "Stadt X"; the list from
	 * Arrays.asList alone has a fixed size.
	 */
	private MeldungsHandler h(Wetterwarnung... w) {
		return new MeldungsHandler(new ArrayList<>(Arrays.asList(w)), "Stadt X", app);
	}

	@Test
	public void hoechsteWarnung() {
		// Two warnings share the top level 4, and the expected headline "B" shows that the first
		// one in list order wins the tie.
		MeldungsHandler h = h(w(2, "A"), w(4, "B"), w(4, "C"), w(3, "D"));
		assertEquals("B", h.getHoechsteSchlagzeile());
		assertEquals(4, h.getHoechsteWarnstufe());
		assertEquals(14, h.getHoechsteType());
		assertEquals("Warnstufe ROT", h.getHoechsteFarbe());
		// Level 8 maps to R.color.myLila and a lone level 1 gives "Vorwarnung", so levels outside
		// 2 to 4 still get a colour and a name.
		assertEquals(R.color.myLila, h(w(1, "A"), w(8, "B")).getHoechsteFarbeInt());
		assertEquals("Vorwarnung", h(w(1, "A")).getHoechsteFarbe());
		// With an empty list, every getHoechste method answers -1 or a no-warnings text instead of
		// failing, and getIcon(0) falls back to the light sun icon.
		h = h();
		assertFalse(h.getIsWarnung());
		assertEquals(-1, h.getHoechsteWarnstufe());
		assertEquals(-1, h.getHoechsteType());
		assertEquals(-1, h.getHoechsteIcon(app));
		assertEquals("Es liegen keine Warnungen vor", h.getHoechsteSchlagzeile());
		assertEquals(R.drawable.icon_sonne_hell, h.getIcon(0));
	}

	@Test
	public void filterNachStufenEinstellungen() {
		// With the yellow and heat switches off, the nine warnings below shrink to c (3), g (1)
		// and h (4) in their original order, so levels 2, 8, 10 and 20 all drop out.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wetterwarnungen_gelb", false)
				.putBoolean("wetterwarnungen_hitze", false).commit();
		MeldungsHandler h = h(w(2, "a"), w(2, "b"), w(3, "c"), w(8, "d"), w(10, "e"), w(20, "f"), w(1, "g"), w(4, "h"), w(2, "i"));
		assertTrue(h.filter());
		assertEquals(3, h.getMeldungsCount());
		assertEquals("c", h.get(0).getSchlagzeile());
		assertEquals("g", h.get(1).getSchlagzeile());
		assertEquals("h", h.get(2).getSchlagzeile());
		// filter() answers false here, where both levels 2 and 10 are dropped and nothing
		// survives, and true above, where three warnings remain.
		assertFalse(h(w(2, "a"), w(10, "b")).filter());
	}

	@Test
	public void teilenUndBenachrichtigungstext() {
		// This local String app hides the Application field for the rest of the test; it is the
		// footer that every share body ends with.
		String app = "Gesendet mit der Android App Wetterwarner\n https://play.google.com/store/apps/details?id=com.valnevan.dwd";
		MeldungsHandler h = h();
		assertEquals("Aktuell keine Wetterwarnungen für Stadt X", h.getShareSubject());
		assertEquals("Aktuell keine Wetterwarnungen für Stadt X\n\n" + app, h.getShareBody());
		assertEquals("Aktuell keine Warnmeldungen", h.getNotificationSummary());
		h = h(w(3, "A"));
		assertEquals("Aktuell 1 Wetterwarnung für Stadt X", h.getShareSubject());
		// The validity dates were never set, so the body prints "Gültig von - bis -", followed by
		// the message and instruction built by w().
		assertEquals("A (Warnstufe: orange)\n\nGültig von - bis -\n\nMA\n\nIA\n\n" + app, h.getShareBody());
		assertEquals("A", h.getNotificationSummary());
		h = h(w(3, "A"), w(5, "B"));
		assertEquals("Aktuell 2 Wetterwarnungen für Stadt X", h.getShareSubject());
		// Two warnings are separated by a blank line: the first instruction IA runs straight into
		// the second headline, and level 5 is labelled violett.
		assertTrue(h.getShareBody().contains("IA\n\nB (Warnstufe: violett)\n\n"));
		assertEquals("2 Warnmeldungen", h.getNotificationSummary());
	}

	@Test
	public void iconNachSchlagzeile() {
		// Each row holds a headline, the expected icon and the expected light icon. The combined
		// headlines show which keyword wins when two hazards are named: GEWITTER mit STARKREGEN
		// picks the rain pair. Unknown text and a null headline fall back to the thunderstorm
		// pair.
		Object[][] f = {
				{"GLATTEIS und SCHNEEFALL", R.drawable.warnsignal_glaette, R.drawable.icon_glaette_hell},
				{"GLÄTTE", R.drawable.warnsignal_glaette, R.drawable.icon_glaette_hell},
				{"SCHNEEVERWEHUNGEN", R.drawable.warnsignal_schnee, R.drawable.icon_schnee_hell},
				{"GEWITTER mit STARKREGEN", R.drawable.regen, R.drawable.icon_regen_hell},
				{"GEWITTER mit ORKANBÖEN", R.drawable.warnsignal_gewitter, R.drawable.icon_gewitter_hell},
				{"STARKE HITZE", R.drawable.warnsignal_tauwetter, R.drawable.icon_hitze_hell},
				{"UV-INTENSITÄT", R.drawable.sonne, R.drawable.icon_sonne_hell},
				{"STURMBÖEN", R.drawable.warnsignal_wind, R.drawable.icon_wind_hell},
				{"DICHTER NEBEL", R.drawable.warnsignal_nebel, R.drawable.icon_nebel_hell},
				{"STRENGER FROST", R.drawable.warnsignal_kaelte, R.drawable.icon_frost_hell},
				{"TAUWETTER", R.drawable.warnsignal_tauwetter, R.drawable.icon_hitze_hell},
				{"leichter Nebel", R.drawable.warnsignal_gewitter, R.drawable.icon_gewitter_hell},
				{null, R.drawable.warnsignal_gewitter, R.drawable.icon_gewitter_hell}};
		for (Object[] z : f) {
			IconHandler i = new IconHandler(w(2, (String) z[0]), app);
			// z[0] + "" turns a null headline into "null", so a failing row is still named in the
			// message.
			assertEquals(z[0] + "", z[1], i.getIcon(i.ICON));
			assertEquals(z[0] + "", z[2], i.getIcon(i.ICON_HELL));
		}
	}

	@Test
	public void ladenAusPufferOderVomServer() throws Exception {
		// The log is cleared so that the isEmpty check further down only sees requests made by
		// this test.
		StubServers.start();
		StubServers.log.clear();
		DatenbankHandler db = new DatenbankHandler(app);
		long jetzt = System.currentTimeMillis();
		// A region that has never been saved reports a buffer age of 100, far above the ages that
		// count as fresh below.
		assertEquals(100, db.getBufferAge("Stadt X"));
		// Saved 5 min 30 s ago, so getBufferAge truncates to 5 minutes, which is still young
		// enough for the loader to use the buffer.
		db.saveBuffer("Stadt X", "[{\"regionName\":\"Stadt X\",\"state\":\"Bayern\",\"level\":3,\"type\":1,\"start\":1500000000000,"
				+ "\"end\":12,\"altitudeStart\":null,\"altitudeEnd\":800,\"event\":\"E\",\"headline\":\"H\",\"description\":\"D\",\"instruction\":\"\"}]",
				jetzt - 5 * 60000 - 30000);
		assertEquals(5, db.getBufferAge("Stadt X"));
		ArrayList<Wetterwarnung> l = new warnungsLader(app).getWarnungen("Stadt X");
		Wetterwarnung w = l.get(0);
		// A JSON null altitudeStart becomes -1, an end value of 12 prints as "-", and an empty
		// instruction stays empty.
		assertEquals(-1, w.getAltitudeStart());
		assertEquals(800, w.getAltitudeEnd());
		assertEquals(new SimpleDateFormat("EEE dd.MM.yyyy - HH:mm").format(new Date(1500000000000L)), w.getGueltig_von());
		assertEquals("-", w.getGueltig_bis());
		assertEquals(3, w.getWarnstufe());
		assertEquals(1, w.getType());
		assertEquals("", w.getInstruction());
		// No request was made, because the five-minute-old buffer answered.
		assertTrue(StubServers.log.isEmpty());
		// A buffer six minutes old is too old, so getWarnungen fetches and logs one request, and
		// the fresh save resets the age to 0.
		db.saveBuffer("Stadt Hamburg", "[]", jetzt - 6 * 60000);
		l = new warnungsLader(app).getWarnungen("Stadt Hamburg");
		assertEquals("AMTLICHE WARNUNG vor SCHWEREN STURMBÖEN", l.get(0).getSchlagzeile());
		assertEquals(1, StubServers.log.size());
		assertEquals(0, db.getBufferAge("Stadt Hamburg"));
		// A truncated JSON buffer makes getWarnungen return null instead of throwing.
		db.saveBuffer("Stadt Y", "[{\"regionName\":", jetzt);
		assertNull(new warnungsLader(app).getWarnungen("Stadt Y"));
	}
}
