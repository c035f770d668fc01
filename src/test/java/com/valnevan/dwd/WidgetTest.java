/*
 * Robolectric tests drive the warning widget, the map widget and the widget configuration activity
 * end to end against the local stub servers. Each test binds an id through binde, which builds the
 * provider info from the receiver's manifest meta-data and registers it with the shadow
 * AppWidgetManager. It then sends broadcasts through sende, which idles the main looper, and reads
 * the rendered widget back through widget, text, bild and karte. State is shared through the app's
 * SharedPreferences, keyed by widget id, and through the static StubServers flags. Loads finish
 * off the main thread, so results are polled with TestUtil.await rather than asserted right after
 * a broadcast.
 */
package com.valnevan.dwd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager awm = AppWidgetManager.getInstance(app);
	/**
	 * The shadow holds the installed providers, the bound ids and the last view applied to each
	 * id; every read of a widget goes through it.
	 */
	private final ShadowAppWidgetManager sawm = shadowOf(awm);

	@Before
	public void setUp() throws Exception {
		// start is synchronized and returns early once it has run, so the servers are created once
		// per JVM and shared by every test.
		stubs.StubServers.start();
	}

	@After
	public void tearDown() {
		// backendUp is static, so a test that ended with it false would make the next test's
		// backend calls fail with 500.
		stubs.StubServers.backendUp = true;
	}

	/** Binds a new id to the provider with the info the host reads from its manifest meta-data, as a launcher does. */
	private int binde(Class<?> provider, int id) throws Exception {
		ComponentName cn = new ComponentName(app, provider);
		ActivityInfo ai = app.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
		XmlResourceParser p = ai.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		while (p.next() != XmlResourceParser.START_TAG) ;
		assertEquals("appwidget-provider", p.getName());
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = cn;
		// Read from the android namespace; 0 when the provider declares no initial layout.
		info.initialLayout = p.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
		String conf = p.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
		// A provider without a configure attribute keeps info.configure null.
		if (conf != null)
			info.configure = new ComponentName(app.getPackageName(), conf);
		// Installing the info lets getAppWidgetInfo(id) return it after binding; the id is chosen
		// by the caller, so each test uses its own.
		sawm.addInstalledProvider(info);
		sawm.bindAppWidgetId(id, cn);
		return id;
	}

	private static void idle() {
		// Runs the tasks posted to the main looper, such as broadcast delivery and spinner
		// selection callbacks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private View widget(int id) {
		// Null until the provider has pushed a layout for this id.
		return sawm.getViewFor(id);
	}

	private String text(int id, int view) {
		View v = widget(id);
		// Returning null instead of throwing lets await lambdas poll before the first update
		// arrives.
		return v == null ? null : ((TextView) v.findViewById(view)).getText().toString();
	}

	private int bild(int id, int view) {
		// The resource id the drawable was created from, compared against R.drawable constants.
		return shadowOf(((ImageView) widget(id).findViewById(view)).getDrawable()).getCreatedFromResId();
	}

	/** Without an id the config ends; the host's APPWIDGET_CONFIGURE for a new id: save before a pick toasts; pick, save, RESULT_OK; the widget shows the warnings. */
	@Test
	public void konfigurierenUndAnzeigen() throws Exception {
		// Started without an APPWIDGET_ID extra, the activity is already finishing after setup.
		assertTrue(Robolectric.buildActivity(widget_config.class).setup().get().isFinishing());
		int id = binde(wetterwarner_widget.class, 7);
		AppWidgetProviderInfo info = awm.getAppWidgetInfo(id);
		assertEquals(R.layout.widget_layout, info.initialLayout);
		Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		widget_config a = Robolectric.buildActivity(widget_config.class, i).setup().get();
		// Saving before any region is picked must toast and leave the activity open.
		a.findViewById(R.id.button2).performClick();
		assertEquals("Bitte eine Region ausw\u00e4hlen", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.button1).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((Spinner) d.findViewById(R.id.spinner1)).setSelection(1);
		// Runs spinner1's selection callback before spinner2 is set.
		idle();
		((Spinner) d.findViewById(R.id.spinner2)).setSelection(0);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		a.findViewById(R.id.button2).performClick();
		assertTrue(a.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// The picked region is stored as kuerzel_<id>; with spinner indices 1 and 0 this is M.
		assertEquals("M", app.getSharedPreferences("com.valnevan.dwd.widget", 0).getString("kuerzel_" + id, null));
		// The load runs against the stub backend off the main thread, so the count is polled; the
		// later assertions rely on that same update.
		TestUtil.await(() -> "3".equals(text(id, R.id.count)));
		assertEquals("Stadt M\u00fcnchen", text(id, R.id.region));
		assertTrue(text(id, R.id.update).matches("Update: \\d\\d:\\d\\d"));
		assertEquals(R.drawable.warnsignal_gewitter, bild(id, R.id.widget_image));
		assertEquals(R.drawable.kreis_rot, bild(id, R.id.level));
		assertEquals(View.VISIBLE, widget(id).findViewById(R.id.level).getVisibility());
		assertEquals(Color.WHITE, ((TextView) widget(id).findViewById(R.id.count)).getCurrentTextColor());
	}

	/**
	 * Puts both the id array and its first id, so the receiver finds whichever extra it reads; ids
	 * must not be empty, since ids[0] is read.
	 */
	private void sende(Class<?> provider, String action, int... ids) {
		app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, provider))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids[0]));
		// Delivery is posted to the main looper, so idling runs onReceive before sende returns.
		idle();
	}

	/** Provider: failed load leaves the bare layout whose reload works; reload re-reads the region; sun; tap; delete.
	 *  Widget 12 is gone (no longer bound) when its failed and its successful load end: no crash, the next widget still loads. */
	@Test
	public void widgetNeuLadenFehlerTippenLoeschen() throws Exception {
		int id = binde(wetterwarner_widget.class, 8);
		android.content.SharedPreferences prefs = app.getSharedPreferences("com.valnevan.dwd.widget", 0);
		prefs.edit().putString("kuerzel_8", "HH").putString("region_8", "Stadt Hamburg")
				.putString("kuerzel_12", "B").putString("region_12", "Stadt Berlin").commit();
		// Every backend request now gets a 500.
		stubs.StubServers.backendUp = false;
		// Id 12 has preferences but is not bound and comes first, so id 8 must still be updated
		// after it.
		sende(wetterwarner_widget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, 12, id);
		TestUtil.await(() -> widget(id) != null);
		// A failed load leaves the bare layout: empty region and hidden count.
		assertEquals("", text(id, R.id.region));
		assertEquals(View.GONE, widget(id).findViewById(R.id.count).getVisibility());
		stubs.StubServers.backendUp = true;
		sende(wetterwarner_widget.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, 12);
		// The reload button must work on the bare layout left by the failed load.
		widget(id).findViewById(R.id.reload_button).performClick();
		TestUtil.await(() -> "1".equals(text(id, R.id.count)));
		assertEquals("Stadt Hamburg", text(id, R.id.region));
		widget(id).findViewById(R.id.widget_image).performClick();
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(dwd_main.class.getName(), start.getComponent().getClassName());
		assertEquals("WARNUNG", start.getStringExtra("WARNUNGSAUFRUF"));
		assertEquals("Stadt Hamburg", start.getStringExtra("KUERZEL"));
		// Reload must re-read the preferences, so this switch to Berlin shows up after the next
		// click.
		prefs.edit().putString("kuerzel_8", "B").putString("region_8", "Stadt Berlin").commit();
		widget(id).findViewById(R.id.reload_button).performClick();
		TestUtil.await(() -> "Stadt Berlin".equals(text(id, R.id.region)));
		// A region without warnings shows the sun and hides level and count.
		assertEquals(R.drawable.sonne, bild(id, R.id.widget_image));
		assertEquals(View.GONE, widget(id).findViewById(R.id.level).getVisibility());
		assertEquals(View.GONE, widget(id).findViewById(R.id.count).getVisibility());
		// Deletion removes both keys of the id from the preferences.
		sende(wetterwarner_widget.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, id);
		assertFalse(prefs.contains("kuerzel_8"));
		assertFalse(prefs.contains("region_8"));
	}

	/** The shown map, or null while the layout is pushed before the download ends. */
	private Bitmap karte(int id) {
		// The map widget sets a bitmap, so the drawable is cast to BitmapDrawable.
		BitmapDrawable d = (BitmapDrawable) ((ImageView) widget(id).findViewById(R.id.widget_image)).getDrawable();
		return d == null ? null : d.getBitmap();
	}

	/** Map widget: the update starts UpdateWidgetServiceMap, which sets the default map; tap opens the Warnlagebericht. */
	@Test
	public void kartenWidget() throws Exception {
		int id = binde(wetterwarner_widget_map.class, 9);
		sende(wetterwarner_widget_map.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(id, s.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// Robolectric only records started services, so the test builds the service from the
		// captured intent and runs startCommand itself.
		Robolectric.buildService(wetterwarner_widget_map.UpdateWidgetServiceMap.class, s).create().startCommand(0, 1);
		// Width 200 is the stub server's placeholder image, so the poll waits for the downloaded
		// map.
		TestUtil.await(() -> widget(id) != null && karte(id) != null && karte(id).getWidth() == 200);
		assertTrue(stubs.StubServers.log.contains("www.dwd.de/DWD/warnungen/warnapp/json/warning_map.png"));
		Bitmap bm = karte(id);
		// The stub fills the image with light gray, 192 per channel.
		assertEquals(0xffc0c0c0, bm.getPixel(1, 1));
		widget(id).findViewById(R.id.widget_image).performClick();
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(dwd_main.class.getName(), start.getComponent().getClassName());
		assertEquals("KARTE", start.getStringExtra("WARNUNGSAUFRUF"));
		assertEquals("http://www.dwd.de/DWD/warnungen/warnapp/json/warning_map.png", start.getStringExtra("LINK"));
	}

	/** Map widget: link_<id> is loaded, only pure white turns translucent; reload ("id" extra) restarts the service; tap carries the link; delete. */
	@Test
	public void kartenNeuLadenWeissLoeschen() throws Exception {
		int id = binde(wetterwarner_widget_map.class, 10);
		// Three pixels: pure white, near-white and gray, to show that only exact white is changed.
		java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(3, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
		b.setRGB(0, 0, 0xffffffff);
		b.setRGB(1, 0, 0xfffefefe);
		b.setRGB(2, 0, 0xff808080);
		java.io.File f = java.io.File.createTempFile("karte", ".png");
		f.deleteOnExit();
		javax.imageio.ImageIO.write(b, "png", f);
		// A file URL lets the service load this image without the stub server.
		String link = "file://" + f.getPath();
		android.content.SharedPreferences prefs = app.getSharedPreferences("com.valnevan.dwd.widget_map", 0);
		prefs.edit().putString("link_10", link).commit();
		sende(wetterwarner_widget_map.class, AppWidgetManager.ACTION_APPWIDGET_UPDATE, id);
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(id, s.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		Robolectric.buildService(wetterwarner_widget_map.UpdateWidgetServiceMap.class, s).create().startCommand(0, 1);
		TestUtil.await(() -> widget(id) != null && karte(id) != null && karte(id).getWidth() == 3);
		Bitmap bm = karte(id);
		// Pure white becomes white with alpha 80; the near-white pixel and the gray pixel stay
		// unchanged.
		assertEquals(Color.argb(80, 255, 255, 255), bm.getPixel(0, 0));
		assertEquals(0xfffefefe, bm.getPixel(1, 0));
		assertEquals(0xff808080, bm.getPixel(2, 0));
		widget(id).findViewById(R.id.reload_button).performClick();
		idle();
		// The reload click must start the update service again for this id.
		assertEquals(id, shadowOf(app).getNextStartedService().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		widget(id).findViewById(R.id.widget_image).performClick();
		assertEquals(link, shadowOf(app).getNextStartedActivity().getStringExtra("LINK"));
		sende(wetterwarner_widget_map.class, AppWidgetManager.ACTION_APPWIDGET_DELETED, id);
		// Deleting the map widget removes its link_<id> key.
		assertFalse(prefs.contains("link_10"));
	}
}
