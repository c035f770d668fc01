/*
 * Runs the Warnungsbrowser screen under Robolectric, opened from the main menu, from a
 * notification intent, with a REGION extra or with no extra. It checks the RecyclerView cards, the
 * collapsing title, header and map images, the region drawer, sharing, Facebook and error
 * handling. StubServers.log is cleared before each test so anfragen can count requests by URL
 * fragment, and backendUp is restored afterwards. The helpers lay the list out by hand so card
 * views exist, and wait on the main looper for titles, snackbars and drawer slides that finish
 * later.
 */
package com.valnevan.dwd;

import static org.junit.Assert.*;
import static com.valnevan.dwd.TestUtil.warte;
import static com.valnevan.dwd.TestUtil.ziehen;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import stubs.StubServers;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WarnungsbrowserTest {
	/**
	 * Germany-wide warning map as it appears in StubServers.log, without a scheme.
	 */
	private static final String MAP = "www.dwd.de/DWD/warnungen/warnapp_gemeinden/json/warnungen_gemeinde_map_de.png";

	@BeforeClass
	public static void server() throws Exception {
		StubServers.start();
	}

	@Before
	public void leeren() {
		StubServers.log.clear();
	}

	@After
	public void up() {
		StubServers.backendUp = true;
	}

	/**
	 * String.valueOf turns a title that is still null into "null" instead of throwing while the
	 * screen loads.
	 */
	private static String titel(Activity w) {
		return String.valueOf(((CollapsingToolbarLayout) w.findViewById(R.id.toolbar_layout)).getTitle());
	}

	private static RecyclerView liste(Activity w) {
		return (RecyclerView) w.findViewById(R.id.recycler);
	}

	private static long anfragen(String s) {
		// Counts the log entries that contain s while holding the log's own monitor; after a
		// refresh, anfragen(MAP) is 2.
		synchronized (StubServers.log) {
			return StubServers.log.stream().filter(x -> x.contains(s)).count();
		}
	}

	/**
	 * Returns only once the title equals titel and the RecyclerView has children, so callers can
	 * read cards right away.
	 */
	private static Warnungsbrowser browser(Intent i, String titel) throws Exception {
		Warnungsbrowser w = Robolectric.buildActivity(Warnungsbrowser.class, i).setup().get();
		TestUtil.await(() -> titel.equals(titel(w)) && liste(w).getChildCount() > 0);
		return w;
	}

	/** Runs the drawer's slide (computeScroll, as each drawn frame would) until it is open or closed. */
	private static void leiste(DrawerLayout dl, boolean offen) throws Exception {
		warte(() -> {
			dl.computeScroll();
			// Opening waits until the drawer is fully open, and closing waits until no part of it
			// is visible, which is stricter than merely not being open mid-slide.
			return offen ? dl.isDrawerOpen(Gravity.LEFT) : !dl.isDrawerVisible(Gravity.LEFT);
		});
	}

	private static View karte(Activity w, int pos) {
		RecyclerView r = liste(w);
		// Measures and lays the list out by hand at 480 by 4000 pixels so findViewByPosition has
		// bound views for the first cards; positions outside that area return null.
		r.measure(0, 0);
		r.layout(0, 0, 480, 4000);
		return r.getLayoutManager().findViewByPosition(pos);
	}

	private static int res(Drawable d) {
		// Resolves the resource id a drawable was created from, looking through a BitmapDrawable
		// to its bitmap and giving 0 for no drawable, so checks can compare R.drawable ids.
		return d == null ? 0 : d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromResId() : shadowOf(d).getCreatedFromResId();
	}

	/** The shown Snackbar's text; the SnackbarManager shows it once an earlier one has slid out. */
	private static String snack(Activity w) throws Exception {
		warte(() -> w.findViewById(R.id.snackbar_text) != null);
		return ((TextView) w.findViewById(R.id.snackbar_text)).getText().toString();
	}

	/** Waits until the first card shows the text s in view id. */
	private static void zeigt(Activity w, int id, String s) throws Exception {
		TestUtil.await(() -> {
			// The layout manager is null until the list is set up, and karte would fail on it, so
			// it is only called after that.
			View k = liste(w).getLayoutManager() == null ? null : karte(w, 0);
			return k != null && k.findViewById(id) != null && s.equals(text(k, id));
		});
	}

	private static boolean facebookSichtbar(Activity w) {
		return ((Toolbar) w.findViewById(R.id.toolbar)).getMenu().findItem(R.id.facebook).isVisible();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void karteAusDemHauptmenue() throws Exception {
		dwd_main m = Robolectric.buildActivity(dwd_main.class).setup().get();
		// Position 1 of the main menu opens the browser on the Germany map, flipper child 0.
		shadowOf((ListView) m.findViewById(R.id.card_listView)).performItemClick(1);
		Intent i = shadowOf(m).getNextStartedActivity();
		Warnungsbrowser w = Robolectric.buildActivity(Warnungsbrowser.class, i).setup().get();
		ImageView map = (ImageView) w.findViewById(R.id.map);
		ImageView header = (ImageView) w.findViewById(R.id.header);
		// The map view's title counts 8 warnings, and the map and header images load separately,
		// so all three are awaited together.
		warte(() -> "8 Warnungen".equals(titel(w)) && map.getDrawable() != null && header.getDrawable() != null);
		assertEquals(0, ((ViewFlipper) w.findViewById(R.id.flipper)).getDisplayedChild());
		assertEquals(200, ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth());
		assertEquals(R.drawable.header_gewitter, res(header.getDrawable()));
		// pull to refresh fetches the map from the DWD host again
		ziehen(w);
		// One map request was made at start and a second one comes from the pull.
		warte(() -> anfragen(MAP) == 2 && !((SwipeRefreshLayout) w.findViewById(R.id.swipeContainer)).isRefreshing());
	}

	@Test
	public void regionAusDerBenachrichtigung() throws Exception {
		// Carries the same extras as the München notification in ServiceTest, and dwd_main passes
		// them on to the browser.
		Intent n = new Intent(RuntimeEnvironment.getApplication(), dwd_main.class).putExtra("WARNUNGSAUFRUF", "WARNUNG").putExtra("KUERZEL", "Stadt München");
		dwd_main m = Robolectric.buildActivity(dwd_main.class, n).setup().get();
		Warnungsbrowser w = browser(shadowOf(m).getNextStartedActivity(), "3 Warnungen");
		// Three warnings give four items because position 1 is an ad, so the warnings sit at
		// positions 0, 2 and 3.
		assertEquals(4, liste(w).getAdapter().getItemCount());
		View k0 = karte(w, 0), k2 = karte(w, 2), k3 = karte(w, 3);
		assertNotNull(karte(w, 1).findViewById(R.id.adView));
		assertEquals(w.getResources().getColor(R.color.myRed), ((ColorDrawable) k0.findViewById(R.id.color).getBackground()).getColor());
		assertEquals(w.getResources().getColor(R.color.myOrange), ((ColorDrawable) k2.findViewById(R.id.color).getBackground()).getColor());
		assertEquals(R.drawable.icon_gewitter_hell, res(((ImageView) k0.findViewById(R.id.icon)).getDrawable()));
		assertEquals(R.drawable.icon_regen_hell, res(((ImageView) k2.findViewById(R.id.icon)).getDrawable()));
		assertEquals("AMTLICHE WARNUNG vor STURMBÖEN", text(k3, R.id.schlagzeile));
		// The first card shows its instruction and hides the missing lower altitude, while the
		// third card gives 1000m below and an empty upper bound.
		assertEquals(View.VISIBLE, k0.findViewById(R.id.instruction).getVisibility());
		assertEquals(View.GONE, k0.findViewById(R.id.hoehe_unten).getVisibility());
		assertEquals(View.GONE, k2.findViewById(R.id.instruction).getVisibility());
		assertEquals("1000m", text(k3, R.id.hoehe_unten));
		assertEquals("", text(k3, R.id.hoehe_oben));
		warte(() -> res(((ImageView) w.findViewById(R.id.header)).getDrawable()) == R.drawable.header_gewitter);
		// Opening a region stores it as last_clicked_1 and lists it first in the drawer's group 0.
		assertEquals("Stadt München", PreferenceManager.getDefaultSharedPreferences(w).getString("last_clicked_1", null));
		assertEquals("Stadt München", ((ExpandableListView) w.findViewById(R.id.left_drawer_list)).getExpandableListAdapter().getChild(0, 0));
		// pull to refresh within 5 minutes: from the database buffer, no second request
		ziehen(w);
		TestUtil.await(() -> !((SwipeRefreshLayout) w.findViewById(R.id.swipeContainer)).isRefreshing());
		assertEquals("3 Warnungen", titel(w));
		// The region is matched in URL-encoded form, with the space as %20 and ü as %C3%BC, and a
		// count of 1 means the pull made no new request.
		assertEquals(1, anfragen("region=Stadt%20M%C3%BCnchen"));
	}

	@Test
	public void regionWaehlen() throws Exception {
		// Stadt Köln is added here so the drawer's group 1 lists it as child 0.
		new DatenbankHandler(RuntimeEnvironment.getApplication()).addRegion("Nordrhein-Westfalen", "Stadt Köln", "K");
		Warnungsbrowser w = Robolectric.buildActivity(Warnungsbrowser.class).setup().windowFocusChanged(true).get();
		DrawerLayout dl = (DrawerLayout) w.findViewById(R.id.drawer_layout);
		shadowOf(w).clickMenuItem(R.id.favorite);
		// No preferred region is set yet, so favorite only shows a Snackbar.
		assertEquals("Keine bevorzugte Region in den Einstellungen eingestellt", snack(w));
		PreferenceManager.getDefaultSharedPreferences(w).edit().putString("bevorzugte_region", "Kreis Emsland").commit();
		// a tap on the map opens the drawer; search field: pick from the list
		w.findViewById(R.id.map).performClick();
		leiste(dl, true);
		AutoCompleteTextView s = (AutoCompleteTextView) w.findViewById(R.id.search);
		assertTrue(s.requestFocus());
		s.setText("Stadt Ham");
		// AutoCompleteTextView filters off the main thread, so the test waits for the single
		// match, Stadt Hamburg.
		TestUtil.await(() -> s.getAdapter().getCount() == 1);
		// Robolectric reports the window as GONE, so the filter result does not open the list itself
		s.showDropDown();
		android.widget.ListPopupWindow lp = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
		// The popup list is measured and laid out by hand so performItemClick finds a child at
		// position 0.
		lp.getListView().measure(0, 0);
		lp.getListView().layout(0, 0, 300, 300);
		lp.performItemClick(0);
		zeigt(w, R.id.schlagzeile, "AMTLICHE WARNUNG vor SCHWEREN STURMBÖEN");
		assertEquals("1 Warnung", titel(w));
		leiste(dl, false);
		// the toolbar's drawer button, then the keyboard's search key
		shadowOf(w).clickMenuItem(android.R.id.home);
		leiste(dl, true);
		s.setText("Stadt Nürnberg");
		// The search key submits the typed text without a pick from the list; Stadt Nürnberg has
		// no warnings, so the message card shows and the title reads 0.
		s.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		zeigt(w, R.id.message, "Aktuell liegen keine Warnungen vor für Stadt Nürnberg");
		assertEquals("0 Warnungen", titel(w));
		// drawer: Bayern, Kreis Garmisch-Partenkirchen
		ExpandableListView d = (ExpandableListView) w.findViewById(R.id.left_drawer_list);
		assertEquals("Stadt Köln", d.getExpandableListAdapter().getChild(1, 0));
		// The group is expanded first because a child's flat list position only exists while its
		// group is open.
		d.expandGroup(2);
		d.performItemClick(d.getExpandableListAdapter().getChildView(2, 2, false, null, d), d.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2)), 2);
		zeigt(w, R.id.schlagzeile, "AMTLICHE WARNUNG vor SCHNEEFALL");
		// A snow warning switches the header to R.drawable.card_schnee.
		warte(() -> res(((ImageView) w.findViewById(R.id.header)).getDrawable()) == R.drawable.card_schnee);
		// favourite
		shadowOf(w).clickMenuItem(R.id.favorite);
		// favorite now loads Kreis Emsland, whose first card is the fog warning.
		zeigt(w, R.id.schlagzeile, "AMTLICHE WARNUNG vor NEBEL");
	}

	/**
	 * Sharing starts ACTION_CHOOSER with the send intent in EXTRA_INTENT, which is unwrapped here.
	 */
	private static Intent geteilt(Activity w) {
		Intent c = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		return c.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Reads the text size of the first card's message, in pixels, for the zoom checks.
	 */
	private static float schrift(Activity w) {
		return ((TextView) karte(w, 0).findViewById(R.id.meldung)).getTextSize();
	}

	/** The Facebook SDK's share dialog (web feed, no Facebook app here) opens its FacebookActivity. */
	private static Bundle facebook(Activity w) {
		Intent f = shadowOf(w).getNextStartedActivity();
		assertEquals("com.facebook.FacebookActivity", f.getComponent().getClassName());
		return f.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
	}

	@Test
	public void ladefehlerUndLeer() throws Exception {
		StubServers.backendUp = false;
		// With the backend down, the list holds the error card and one more item, the title reads
		// 0 warnings, and the header falls back to the sunny image.
		Warnungsbrowser w = browser(new Intent(RuntimeEnvironment.getApplication(), Warnungsbrowser.class).putExtra("REGION", "Stadt Köln"), "0 Warnungen");
		assertEquals("Fehler beim Laden der Daten - Nach unten wischen zum aktualisieren", text(karte(w, 0), R.id.message));
		assertEquals(2, liste(w).getAdapter().getItemCount());
		warte(() -> res(((ImageView) w.findViewById(R.id.header)).getDrawable()) == R.drawable.header_sunny);
		w.findViewById(R.id.fab).performClick();
		// Sharing is refused while no warning data has loaded.
		assertEquals("Teilen nicht möglich", snack(w));
		StubServers.backendUp = true;
		ziehen(w);
		// Once the backend is back, a pull loads one warning whose colour strip is myBackground
		// rather than a level colour.
		zeigt(w, R.id.schlagzeile, "VORABINFORMATION UNWETTER vor ERGIEBIGEM DAUERREGEN");
		assertEquals("1 Warnung", titel(w));
		assertEquals(w.getResources().getColor(R.color.myBackground), ((ColorDrawable) karte(w, 0).findViewById(R.id.color).getBackground()).getColor());
	}

	@Test
	public void bedienen() throws Exception {
		// INTERNET is granted at install on a device
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
		Warnungsbrowser w = browser(new Intent(RuntimeEnvironment.getApplication(), Warnungsbrowser.class).putExtra("REGION", "Stadt Hamburg"), "1 Warnung");
		shadowOf(w).clickMenuItem(R.id.zoomin);
		assertEquals(14.4f, schrift(w), 0.01);
		shadowOf(w).clickMenuItem(R.id.zoomout);
		assertEquals(12f, schrift(w), 0.01);
		// The floating button shares all of the region's warnings, while the card's own button
		// shares only that warning's headline and description.
		w.findViewById(R.id.fab).performClick();
		Intent t = geteilt(w);
		assertEquals("Aktuell 1 Wetterwarnung für Stadt Hamburg", t.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(t.getStringExtra(Intent.EXTRA_TEXT).startsWith("AMTLICHE WARNUNG vor SCHWEREN STURMBÖEN (Warnstufe: orange)\n\nGültig von "));
		View k = karte(w, 0);
		k.findViewById(R.id.share_warnung).performClick();
		t = geteilt(w);
		assertEquals("Stadt Hamburg - AMTLICHE WARNUNG vor SCHWEREN STURMBÖEN", t.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Es treten schwere Sturmböen mit Geschwindigkeiten um 95 km/h aus Nordwest auf.", t.getStringExtra(Intent.EXTRA_TEXT));
		// A long press opens a popup list, and item 0 shares the warning with a subject of the
		// form headline für region.
		k.performLongClick();
		ListView p = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		p.performItemClick(p.getAdapter().getView(0, null, p), 0, 0);
		assertEquals("AMTLICHE WARNUNG vor SCHWEREN STURMBÖEN für Stadt Hamburg", geteilt(w).getStringExtra(Intent.EXTRA_SUBJECT));
		// The toolbar's Facebook item is hidden on the region view, and the card's own Facebook
		// button shares a fixed DWD page link.
		warte(() -> !facebookSichtbar(w));
		k.findViewById(R.id.facebook).performClick();
		assertEquals("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/warnlagebericht_node.html", facebook(w).getString("link"));
		// The map item switches the flipper back to the map with its count of 8, and choosing it
		// again only shows a Snackbar.
		shadowOf(w).clickMenuItem(R.id.map);
		warte(() -> "8 Warnungen".equals(titel(w)));
		assertEquals(0, ((ViewFlipper) w.findViewById(R.id.flipper)).getDisplayedChild());
		shadowOf(w).clickMenuItem(R.id.map);
		assertEquals("Karte wird bereits angezeigt", snack(w));
		w.findViewById(R.id.fab).performClick();
		t = geteilt(w);
		assertEquals("Aktuelle Warnlage in Deutschland", t.getStringExtra(Intent.EXTRA_SUBJECT));
		ziehen(w);
		// The pull is done once a second stats.php request has been logged and the map title is
		// back.
		warte(() -> anfragen("stats.php") == 2 && "8 Warnungen".equals(titel(w)));
		// On the map view the toolbar's Facebook item shows again, and it shares the map image
		// link with the app's hashtag.
		warte(() -> facebookSichtbar(w));
		shadowOf(w).clickMenuItem(R.id.facebook);
		Bundle b = facebook(w);
		assertEquals("https://www.dwd.de/DWD/warnungen/warnapp_gemeinden/json/warnungen_gemeinde_map_de.png", b.getString("link"));
		assertEquals("#AndroidWetterwarner", b.getString("hashtag"));
	}
}
