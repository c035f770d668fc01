/*
 * Exercises the Warnkarten map screen opened from dwd_main's third card. It checks which image
 * each map type and day requests, the title and day slider, the drawer, Facebook sharing and the
 * error image. StubServers.log shows which paths were fetched, and warte advances the main looper
 * until a path was requested and the refresh has ended. Picasso's memory cache is emptied before
 * each test so every map is requested again. After each test the Facebook login and the dwdUp flag
 * are reset.
 */
package com.valnevan.dwd;

import static org.junit.Assert.*;
import static com.valnevan.dwd.TestUtil.warte;
import static com.valnevan.dwd.TestUtil.ziehen;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.AccessToken;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import stubs.StubServers;

// Conscrypt off: with it, the in-JVM HTTPS stand-in fails its TLS setup (ECFieldF2m) and no image loads.
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WarnkartenTest {
	/**
	 * Path prefix that every expected map entry in the log begins with.
	 */
	static final String DWD = "www.dwd.de/DWD/warnungen/";

	@BeforeClass
	public static void server() throws Exception {
		StubServers.start();
	}

	@Before
	public void picassoLeeren() throws Exception {
		// Picasso keeps its memory cache in a private field, which is reached here by reflection.
		Field c = Picasso.class.getDeclaredField("cache");
		c.setAccessible(true);
		((Cache) c.get(Picasso.with(RuntimeEnvironment.getApplication()))).clear();
	}

	@After
	public void abmelden() {
		AccessToken.setCurrentAccessToken(null);
		StubServers.dwdUp = true;
	}

	/**
	 * Clicks list position 2 on the main screen and returns the Warnkarten intent it started, so
	 * tests open the screen with the same extras the user's tap would give.
	 */
	static Intent vonKarte() {
		dwd_main m = Robolectric.buildActivity(dwd_main.class).setup().get();
		((ListView) m.findViewById(R.id.card_listView)).performItemClick(null, 2, 0);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(Warnkarten.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void karteJeTypUndTag() throws Exception {
		StubServers.log.clear();
		Warnkarten w = Robolectric.buildActivity(Warnkarten.class, vonKarte()).setup().get();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) w.findViewById(R.id.swipeContainer);
		ImageView karte = (ImageView) w.findViewById(R.id.karte);
		SeekBar seek = (SeekBar) w.findViewById(R.id.seek);
		TextView end = (TextView) w.findViewById(R.id.end);
		NavigationView nav = (NavigationView) w.findViewById(R.id.navigation_view);
		// The three arrays run in parallel: menu item, expected title and, for the eight pollen
		// types from index 3 on, the number used in the image name.
		int[] ids = {R.id.wald, R.id.gras, R.id.uv, R.id.hasel, R.id.erle, R.id.esche, R.id.birke, R.id.graeser, R.id.roggen, R.id.beifuss, R.id.ambrosia};
		String[] titel = {"Waldbrandgefahrenindex", "Graslandfeuerindex", "UV-Index", "Hasel", "Erle", "Esche", "Birke", "Gräser", "Roggen", "Beifuß", "Ambrosia"};
		String[] pollen = {"0", "1", "7", "2", "3", "4", "5", "6"};
		for (int i = 0; i < ids.length; i++) {
			// For a pollen type p is a format with the day in %d. Erle at index 4 uses pollen[1] =
			// "1", so today is pollen_1_1.png and the last day is pollen_3_1.png.
			String p = i > 2 ? "medizin/pollen/pollen_%d_" + pollen[i - 3] + ".png" : null;
			String heute = i == 0 ? "agrar/wbx/wbx_stationen.png" : i == 1 ? "agrar/glfi/glfi_stationen.png" : i == 2 ? "medizin/uvi/uv_brd12.jpg" : String.format(p, 1);
			String letzter = i == 0 ? "agrar/wbx/wbx_stationen4.png" : i == 1 ? "agrar/glfi/glfi_stationen4.png" : i == 2 ? "medizin/uvi/uv_brd60.jpg" : String.format(p, 3);
			// The two fire indexes offer four days after today, while UV and pollen offer two, and
			// the slider's max equals that count.
			int max = i < 2 ? 4 : 2;
			// The first type is already shown at start; the others are chosen from the drawer
			// menu.
			if (i > 0) nav.getMenu().performIdentifierAction(ids[i], 0);
			warte(() -> StubServers.log.contains(DWD + heute) && !swipe.isRefreshing());
			assertEquals((i > 2 ? "Pollenflug " : "") + titel[i], w.getSupportActionBar().getTitle().toString());
			assertEquals("Karte für: Heute", w.getSupportActionBar().getSubtitle());
			assertEquals("Heute + " + max, end.getText().toString());
			assertEquals(max, seek.getMax());
			// The map is requested from onStopTrackingTouch, which a programmatic setProgress does
			// not call, so the listener is invoked directly.
			seek.setProgress(max);
			shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
			warte(() -> StubServers.log.contains(DWD + letzter) && !swipe.isRefreshing());
			assertEquals("Karte für Heute + " + max, w.getSupportActionBar().getSubtitle());
		}
		// The image view holds the downloaded bitmap, 200 pixels wide, and not a bundled drawable.
		assertEquals(200, ((BitmapDrawable) karte.getDrawable()).getBitmap().getWidth());
		StubServers.log.clear();
		// A pull reloads the current selection, Ambrosia with pollen number "6" on day 3.
		ziehen(w);
		warte(() -> StubServers.log.contains(DWD + "medizin/pollen/pollen_3_6.png") && !swipe.isRefreshing());

		// Facebook: photo share needs the Facebook app (signature-checked) or a login; a login gives the web share
		shadowOf(w.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		AccessToken.setCurrentAccessToken(new AccessToken("t", "0000000000", "u", null, null, null, null, null, null));
		w.onOptionsItemSelected(new RoboMenuItem(R.id.facebook));
		Intent fb = shadowOf(w).getNextStartedActivity();
		assertEquals("com.facebook.FacebookActivity", fb.getComponent().getClassName());
		Bundle args = fb.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
		assertEquals("share", args.getString("action"));
		// The map goes out as one photo through the SDK's content provider, not as a link.
		String[] media = args.getBundle("params").getStringArray("media");
		assertEquals(1, media.length);
		assertTrue(media[0].startsWith("content://com.facebook.app.FacebookContentProvider"));
	}

	@Test
	public void typBleibtDrawerNurBeimErstenStart() throws Exception {
		// The same intent is reused below, so the second activity starts with exactly the extras
		// of the first visit.
		Intent start = vonKarte();
		Warnkarten w = Robolectric.buildActivity(Warnkarten.class, start).setup().get();
		assertTrue(((DrawerLayout) w.findViewById(R.id.drawer)).isDrawerOpen(Gravity.LEFT));
		((NavigationView) w.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.esche, 0);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) w.findViewById(R.id.swipeContainer);
		warte(() -> StubServers.log.contains(DWD + "medizin/pollen/pollen_1_7.png") && !swipe.isRefreshing());
		StubServers.log.clear();
		picassoLeeren();
		// A second start restores Esche from the last visit, with a slider max of 2 and a closed
		// drawer, and requests its map again because the cache was cleared.
		w = Robolectric.buildActivity(Warnkarten.class, start).setup().get();
		assertFalse(((DrawerLayout) w.findViewById(R.id.drawer)).isDrawerOpen(Gravity.LEFT));
		assertEquals("Pollenflug Esche", w.getSupportActionBar().getTitle().toString());
		assertTrue(((NavigationView) w.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.esche).isChecked());
		assertEquals(2, ((SeekBar) w.findViewById(R.id.seek)).getMax());
		warte(() -> StubServers.log.contains(DWD + "medizin/pollen/pollen_1_7.png"));
	}

	@Test
	public void fehlerZeigtFehlerkarte() throws Exception {
		// With dwdUp false every map request fails, and once refreshing stops the view shows
		// R.drawable.error_karte.
		StubServers.dwdUp = false;
		Warnkarten w = Robolectric.buildActivity(Warnkarten.class, vonKarte()).setup().get();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) w.findViewById(R.id.swipeContainer);
		ImageView karte = (ImageView) w.findViewById(R.id.karte);
		warte(() -> !swipe.isRefreshing() && karte.getDrawable() != null);
		assertEquals(R.drawable.error_karte, shadowOf(karte.getDrawable()).getCreatedFromResId());
	}
}
