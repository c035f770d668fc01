/*
 * Robolectric tests of the main screen dwd_main. They cover the first-run dialogs and the
 * preferred-region choice, the card menu and the screens its cards open, and the options menu and
 * back handling. They also cover start intents with extras or map links, rescheduling of an
 * overdue background task, and the radar film page. Helpers start the activity, click a card, find
 * an AlertDialog by title and press its buttons, each followed by TestUtil.await. Tests that load
 * images start stubs.StubServers and check its log for the requested host and path.
 */
package com.valnevan.dwd;

import static org.junit.Assert.*;
import static com.valnevan.dwd.TestUtil.tasks;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// One sandbox for all tests (native graphics for the screenshot), so the stand-in servers start once
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
	/**
	 * Every Warnlagebericht page URL starts with this prefix.
	 */
	private static final String LAGE = "http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/";
	/**
	 * Page node the Warnlagebericht WebView must load for each toolbar spinner position, in
	 * spinner order.
	 */
	private static final String[] NODE = {"warnlagebericht_node", "warnlage_baw", "warnlage_bay", "warnlage_bb", "warnlage_hes", "warnlage_mv",
			"warnlage_nds", "warnlage_nrw", "warnlage_rps", "warnlage_sac", "warnlage_saa", "warnlage_shh", "warnlage_thu"};
	/**
	 * Code in a map link's file name that selects the spinner position with the same index; for
	 * example, MAP[12] in EF_x_x_0.gif selects position 12 and NODE[12].
	 */
	private static final String[] MAP = {"DE", "SU", "MS", "PD", "OF", "RW", "HN", "EM", "TR", "LZ", "MB", "SG", "EF"};
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private dwd_main start(Intent i) throws Exception {
		dwd_main a = Robolectric.buildActivity(dwd_main.class, i).setup().get();
		TestUtil.await(() -> true);
		return a;
	}

	private Intent launcher() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/**
	 * Presets what a completed first start leaves behind: releaseversion 144 and
	 * bevorzugte_schalter false, as startsWithCardMenu shows, plus pro_tips true. This way no
	 * first-run dialog gets in the way.
	 */
	private dwd_main startQuiet(Intent i) throws Exception {
		prefs.edit().putBoolean("bevorzugte_schalter", false).putBoolean("pro_tips", true).putInt("releaseversion", 144).commit();
		return start(i);
	}

	/**
	 * Launcher intent asking for the map screen, with an optional map image link in LINK.
	 */
	private Intent karte(String link) {
		Intent i = launcher().putExtra("WARNUNGSAUFRUF", "KARTE");
		return link == null ? i : i.putExtra("LINK", link);
	}

	private static WebView web(dwd_main a) {
		// The content container's first child is the view the current card shows, here a WebView.
		return (WebView) ((ViewGroup) a.findViewById(R.id.content)).getChildAt(0);
	}

	private static String url(dwd_main a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	/**
	 * List position 0 holds no card, so card n sits at position n+1; getView supplies the row view
	 * that performItemClick expects.
	 */
	private static void card(dwd_main a, int n) throws Exception {
		ListView l = (ListView) a.findViewById(R.id.card_listView);
		l.performItemClick(l.getAdapter().getView(n + 1, null, l), n + 1, n + 1);
		TestUtil.await(() -> true);
	}

	/**
	 * Searches every dialog shown since the last reset, not only the latest, because several
	 * dialogs open at startup; returns null when none has the title.
	 */
	private static AlertDialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
		return null;
	}

	private static void press(AlertDialog d, int button) throws Exception {
		d.getButton(button).performClick();
		TestUtil.await(() -> true);
	}

	private void chooseRegion(int land, int region, int button) throws Exception {
		AlertDialog d = dialog("Bevorzugte Region auswählen");
		assertNotNull(d);
		Spinner s1 = (Spinner) d.findViewById(R.id.spinner1), s2 = (Spinner) d.findViewById(R.id.spinner2);
		s1.setSelection(land);
		// The region spinner depends on the chosen state, so the second selection waits until the
		// state index has been stored under land.
		TestUtil.await(() -> prefs.getInt("land", -1) == land);
		s2.setSelection(region);
		press(d, button);
	}

	private static boolean back(dwd_main a) throws Exception {
		// Returns whether the activity consumed the back key.
		boolean r = a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestUtil.await(() -> true);
		return r;
	}

	/**
	 * A fixed screen size gives the decor view nonzero dimensions for the bitmap below.
	 */
	@Test
	@Config(qualifiers = "w360dp-h720dp")
	public void startsWithCardMenu() throws Exception {
		stubs.StubServers.start();
		dwd_main a = start(launcher());
		ListView l = (ListView) a.findViewById(R.id.card_listView);
		List<String> titel = new ArrayList<>();
		for (int i = 1; i <= 5; i++) titel.add(((Card) l.getAdapter().getItem(i)).getUeberschrift());
		assertEquals(List.of("Aktuelle Wetterwarnungen", "Weitere Warnindizes", "Warnlagebericht", "Wochenvorhersage", "REGENRADAR"), titel);
		assertEquals(View.GONE, a.findViewById(R.id.banner).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
		View decor = a.getWindow().getDecorView();
		Bitmap bild = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bild));
		// The rendered screen is saved as dwd_main.png in the JVM temp directory.
		try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "dwd_main.png"))) {
			bild.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A fresh start shows the Pro, Releasenotes and region dialogs together; confirming
		// Releasenotes stores 144 as releaseversion.
		assertNotNull(dialog("Wetterwarner Pro"));
		press(dialog("Releasenotes"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(144, prefs.getInt("releaseversion", 0));
		// State 8, region 2 is Kreis Görlitz in Sachsen with kuerzel GR. OK stores it with the
		// state position, clears bevorzugte_schalter and adds it as the only active region.
		chooseRegion(8, 2, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Sachsen", prefs.getString("bevorzugtes_land", null));
		assertEquals("Kreis Görlitz", prefs.getString("bevorzugte_region", null));
		assertEquals(8, prefs.getInt("bevorzugtes_land_pos", -1));
		assertEquals("GR", prefs.getString("bevorzugtes_kuerzel", null));
		assertFalse(prefs.getBoolean("bevorzugte_schalter", true));
		List<Region> r = new DatenbankHandler(app).getActiveRegions();
		assertEquals(1, r.size());
		assertEquals("GR", r.get(0).kuerzel);
		ShadowDialog.reset();
		// After this choice, a second start shows no dialog at all.
		start(launcher());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
	}

	@Test
	public void preferredRegionAskedUntilOkAndAddedOnce() throws Exception {
		prefs.edit().putBoolean("pro_tips", true).commit();
		start(launcher());
		// Cancelling stores no preferred region, so the next start asks again.
		chooseRegion(1, 0, DialogInterface.BUTTON_NEGATIVE);
		assertNull(prefs.getString("bevorzugtes_kuerzel", null));
		for (int n = 0; n < 2; n++) {
			ShadowDialog.reset();
			start(launcher());
			// Releasenotes appear only on the first of these starts, since confirming them stores
			// the version.
			assertEquals(n == 0, dialog("Releasenotes") != null);
			if (n == 0) press(dialog("Releasenotes"), DialogInterface.BUTTON_POSITIVE);
			chooseRegion(1, 2, DialogInterface.BUTTON_POSITIVE);
			// Removing bevorzugte_schalter makes the next start ask again; choosing the same
			// region twice must still add it only once.
			prefs.edit().remove("bevorzugte_schalter").commit();
		}
		List<Region> r = new DatenbankHandler(app).getActiveRegions();
		assertEquals(1, r.size());
		assertEquals("Kreis Garmisch-Partenkirchen", r.get(0).region);
		assertEquals("GAP", prefs.getString("bevorzugtes_kuerzel", null));
	}

	@Test
	public void cardsOpenTheirScreens() throws Exception {
		stubs.StubServers.start();
		// Stored state position 6 shows up as spinner position 7 and NODE[7], offset by one for
		// NODE[0].
		prefs.edit().putInt("bevorzugtes_land_pos", 6).commit();
		dwd_main a = startQuiet(launcher());
		card(a, 0);
		assertEquals(Warnungsbrowser.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		card(a, 1);
		assertEquals(Warnkarten.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		card(a, 2);
		Spinner sp = (Spinner) a.findViewById(R.id.spinner_toolbar);
		assertEquals(View.VISIBLE, sp.getVisibility());
		assertEquals(7, sp.getSelectedItemPosition());
		assertTrue(url(a), url(a).contains(NODE[7]));
		card(a, 3);
		assertEquals(View.GONE, sp.getVisibility());
		assertEquals("http://www.dwd.de/DE/wetter/warnungen_aktuell/wochenvorhersage/wochenvorhersage_node.html", url(a));
		card(a, 4);
		ImageView radar = (ImageView) ((ViewGroup) a.findViewById(R.id.content)).getChildAt(0);
		// The radar image arrives after the card opens, so the test waits for its drawable before
		// reading the request log.
		TestUtil.await(() -> radar.getDrawable() != null);
		assertTrue(stubs.StubServers.log.contains("www.wettergefahren.de/DWD/wetter/radar/Webradar_Deutschland.jpg"));
		// Tapping the image opens a dialog whose WebView shows the still image; its button swaps
		// in the radar film GIF and relabels itself.
		radar.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		WebView wv = (WebView) d.findViewById(R.id.webView1);
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("Webradar_Deutschland.jpg"));
		Button b = (Button) d.findViewById(R.id.button1);
		b.performClick();
		assertEquals("http://www.wettergefahren.de/DWD/wetter/radar/Radarfilm_WEB_DL.gif", shadowOf(wv).getLastLoadedUrl());
		assertEquals("Radarfilm aktualisieren", b.getText().toString());
	}

	@Test
	public void optionsMenuAndBack() throws Exception {
		dwd_main a = startQuiet(launcher());
		Menu m = ((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getMenu();
		// Reload and share are hidden while the card menu shows, and appear once a web card is
		// open.
		assertFalse(m.findItem(R.id.reload).isVisible());
		assertFalse(m.findItem(R.id.action_share_link).isVisible());
		m.performIdentifierAction(R.id.background, 0);
		assertEquals(HintergrundRegionen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		m.performIdentifierAction(R.id.settings, 0);
		assertEquals(einstellungen.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		card(a, 2);
		assertTrue(m.findItem(R.id.reload).isVisible());
		m.performIdentifierAction(R.id.reload, 0);
		assertEquals(1, shadowOf(web(a)).getReloadInvocations());
		m.performIdentifierAction(R.id.action_share_link, 0);
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(url(a), share.getStringExtra(Intent.EXTRA_TEXT));
		WebView lage = web(a);
		// With three history entries, back steps the WebView back once and reports the key as
		// handled.
		for (int i = 0; i < 3; i++) shadowOf(lage).pushEntryToHistory(LAGE + i);
		assertTrue(back(a));
		assertEquals(1, shadowOf(lage).getGoBackInvocations());
		// up arrow to the menu while the page still has history; Back on Regenradar returns to the menu
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertEquals(0, ((ViewFlipper) a.findViewById(R.id.flipper)).getDisplayedChild());
		card(a, 4);
		assertTrue(m.findItem(R.id.action_share_link).isVisible());
		m.performIdentifierAction(R.id.action_share_link, 0);
		share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("DWD Regenradar", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://www.dwd.de/radarfilm", share.getStringExtra(Intent.EXTRA_TEXT));
		// Back on the radar card returns to the menu without touching the Warnlagebericht
		// WebView's history.
		back(a);
		assertEquals(0, ((ViewFlipper) a.findViewById(R.id.flipper)).getDisplayedChild());
		assertEquals(1, shadowOf(lage).getGoBackInvocations());
		card(a, 3);
		// Back on Wochenvorhersage, whose WebView got no history entries, also returns to the
		// menu.
		back(a);
		assertEquals(0, ((ViewFlipper) a.findViewById(R.id.flipper)).getDisplayedChild());
		back(a);
		AlertDialog q = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Möchten Sie die App beenden?", shadowOf(q).getMessage().toString());
		// On the menu, back asks whether to quit; the positive button keeps the app running and
		// only the negative one finishes it.
		press(q, DialogInterface.BUTTON_POSITIVE);
		assertFalse(a.isFinishing());
		back(a);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
		// The quit menu item finishes the activity without a dialog being pressed.
		a = start(launcher());
		((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.quit, 0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void startedWithExtras() throws Exception {
		dwd_main a = startQuiet(karte("http://www.dwd.de/dyn/app/ws/maps/EF_x_x_0.gif"));
		// The EF map link selects the last spinner position, 12.
		assertEquals(12, ((Spinner) a.findViewById(R.id.spinner_toolbar)).getSelectedItemPosition());
		assertTrue(url(a).contains(NODE[12]));
		// The WARNUNG call opens the warning browser, passing the KUERZEL extra on as REGION.
		a = start(launcher().putExtra("WARNUNGSAUFRUF", "WARNUNG").putExtra("KUERZEL", "Stadt Hamburg"));
		Intent w = shadowOf(a).getNextStartedActivity();
		assertEquals(Warnungsbrowser.class.getName(), w.getComponent().getClassName());
		assertEquals("Stadt Hamburg", w.getStringExtra("REGION"));
		// An app-link bundle whose target URL ends in warnkarte opens the Warnlagebericht screen
		// on flipper child 1, with sharing enabled.
		Bundle al = new Bundle();
		al.putString("target_url", "https://example.com/app/warnkarte");
		a = start(launcher().putExtra("al_applink_data", al));
		assertEquals(View.VISIBLE, a.findViewById(R.id.spinner_toolbar).getVisibility());
		assertEquals(1, ((ViewFlipper) a.findViewById(R.id.flipper)).getDisplayedChild());
		assertTrue(url(a).startsWith(LAGE));
		assertTrue(((Toolbar) a.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.action_share_link).isVisible());
		back(a);
		assertEquals(0, ((ViewFlipper) a.findViewById(R.id.flipper)).getDisplayedChild());
		// Back from a screen opened this way returns to the menu without the quit dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void mapLinkSelectsItsState() throws Exception {
		for (int i = 0; i < 13; i++) {
			dwd_main a = startQuiet(karte("http://www.dwd.de/dyn/app/ws/maps/" + MAP[i] + "_x_x_0.gif"));
			assertEquals(MAP[i], i, ((Spinner) a.findViewById(R.id.spinner_toolbar)).getSelectedItemPosition());
			assertTrue(url(a), url(a).startsWith(LAGE) && url(a).contains(NODE[i]));
		}
		// A warning map link that names no listed code, and no link at all, both fall back to
		// NODE[0].
		for (String link : new String[] {"http://www.dwd.de/DWD/warnungen/warnapp/json/warning_map.png", null})
			assertTrue(url(startQuiet(karte(link))).contains(NODE[0]));
	}

	@Test
	public void overdueBoundaryIsFrequencyPlusHour() throws Exception {
		long now = System.currentTimeMillis();
		// frequenz 30 plus one hour makes 90 minutes the limit: a last start exactly 90 minutes
		// ago is not overdue, so nothing is scheduled.
		prefs.edit().putString("frequenz", "30").putBoolean("service_aktiv", true).putLong("last_start", now - 90 * 60000L).commit();
		startQuiet(launcher());
		assertTrue(tasks().isEmpty());
		// 91 minutes is overdue, but with the service off nothing is scheduled either.
		prefs.edit().putBoolean("service_aktiv", false).putLong("last_start", now - 91 * 60000L).commit();
		start(launcher());
		assertTrue(tasks().isEmpty());
		// Turning the service on again lets the overdue start schedule the task with its 1800
		// second period.
		prefs.edit().putBoolean("service_aktiv", true).commit();
		start(launcher());
		Task t = tasks().get(0);
		assertEquals("Wetterwarner Hintergrunddienst", t.getTag());
		assertEquals(1800, ((PeriodicTask) t).getPeriod());
	}

	@Test
	public void gifPageShowsRadarFilm() throws Exception {
		stubs.StubServers.start();
		GifPage g = Robolectric.buildActivity(GifPage.class, new Intent(app, GifPage.class)).setup().get();
		ImageView image = (ImageView) g.findViewById(R.id.imageView);
		// The wait ends once the image shows a TransitionDrawable whose second layer is a
		// GifDrawable, that is, once the film has arrived.
		TestUtil.await(() -> image.getDrawable() instanceof TransitionDrawable && ((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof GifDrawable);
		assertTrue(stubs.StubServers.log.contains("www.wettergefahren.de/DWD/wetter/radar/Radarfilm_WEB_DL.gif"));
	}
}
