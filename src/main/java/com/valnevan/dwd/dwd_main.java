/*
 * Runs the app's main screen: a card menu whose cards open warning pages of the German weather
 * service in a WebView, a radar image, or separate activities, with banner and interstitial ads
 * alongside. onCreate builds the views with initUI, copies preferences into fields, may show the
 * region picker and release-notes dialogs, reschedules the periodic background task when it looks
 * stalled, and then routes an inbound app link or notification intent. The field zeiger records
 * the current screen, and the options menu, back key and share intent all switch on it. goTo moves
 * between menu and content: it flips a ViewFlipper on phones and swaps the single content
 * container on tablets.
 */
package com.valnevan.dwd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import bolts.AppLinks;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Random;

/**
 * Views are created by initUI, which runs in onCreate and again in onConfigurationChanged, so any
 * view field can be replaced while the activity lives; the preference-backed fields are refreshed
 * only by getPrefs.
 */
public class dwd_main extends AppCompatActivity {


	ArrayList<RegionenStatus> warnungen;
	/**
	 * WARNSITUATION has the value 1, the same as CONTENT, so no switch can list both labels.
	 * Wherever a switch on zeiger has case CONTENT, that case also catches the warning-situation
	 * screen.
	 */
	final int WARNSITUATION = 1;
	/**
	 * Screen ids that are stored in zeiger and used as Card ids; onKeyDown, onPrepareOptionsMenu,
	 * onOptionsItemSelected and getDefaultShareIntent switch on these values, so renumbering one
	 * changes how all four treat that screen.
	 */
	final int WOCHENVORHERSAGE =2;
	final int POLLENVORHERSAGE=3;
	final int WALDBRANDGEFAHR=4;
	final int REGENRADAR =5;
	final int WARNTABELLE =6;
	final int REGIONEN = 7;
	final int HINTERGRUNDDIENST =8;
	final int UVINDEX =9;
	final int INDEX =10;
	final int WARNLAGE=11;

	/**
	 * MENUE and CONTENT are also passed to setDisplayedChild, so on phones the flipper's first
	 * child must be the menu and its second child the content area.
	 */
	final int MENUE =0;
	final int CONTENT =1;

	/**
	 * Last chosen region index, read from the "region" preference that getKuerzel writes;
	 * MyOnLandSelectedListener uses it to preselect the region spinner.
	 */
	private int region_id;
	private int land;
	private int pos_del;
	private int tipps_zaehler;
	/**
	 * Index of the preferred state in the state spinner; the warning-situation spinner has an
	 * extra whole-country entry at position 0, so callers add one to it.
	 */
	private int bevorzugtes_land_pos;
	/**
	 * Background task period in minutes, parsed from a string preference: 0 becomes 1, and text
	 * that is not a number falls back to 60.
	 */
	private int frequenz;
	/**
	 * Version code whose release notes the user last confirmed with OK; it is 0 when never stored,
	 * so a first start always shows the notes.
	 */
	private int releaseversion;

	/**
	 * Millisecond timestamp from the "last_start" preference; it is 0 when the background task has
	 * never stored one.
	 */
	private long last_run;
	/**
	 * Time of the last Smart banner request in milliseconds; refreshAd uses it to throttle
	 * reloads.
	 */
	private long AdLoadingTime;

	/**
	 * Radar image view; starteRadar builds a new one on each call.
	 */
	ImageView bild1_radar;
	final int drawable =R.drawable.wetter_icon;
	private String kuerzel;
	private String kuerzel_saved;

	private TextView stateView;

	/**
	 * Taken from the tag of the root layout; when true, mainFlipper is never assigned, so every
	 * flipper call is guarded by a check on this flag or on null.
	 */
	private boolean isTablet;
	/**
	 * While true, onCreate opens the preferred-region picker; only confirming that initial dialog
	 * stores false.
	 */
	private boolean bevorzugte_schalter;
	boolean isMenu;
	/**
	 * Once true, showReleasenotes no longer offers the pro version.
	 */
	boolean pro_tip;
	/**
	 * When true, pressing back on the menu asks before finishing; otherwise the activity finishes
	 * at once.
	 */
	boolean isCancel;
	private boolean tipps_schalter;
	boolean isHintergrundservice;
	boolean isflipping;
	/**
	 * When true, onKeyUp swallows the release of the volume keys.
	 */
	private boolean isVolumescroll;

	Toolbar toolbar;
	LinearLayout root;


	/**
	 * The activity itself, kept so that anonymous listeners can pass it as a Context or Activity.
	 */
	final AppCompatActivity MyActivity = this;
	/**
	 * A new AdMob interstitial is created each time showAdPopup's counter equals 1.
	 */
	InterstitialAd mInterstitialAd;
	/**
	 * Spinners of the region dialog; select_region reassigns them on each call, and getKuerzel and
	 * MyOnLandSelectedListener read them, so those work only after a dialog has been built.
	 */
	private Spinner s1,s2;
	private DatenbankHandler myDbHelper;
	private ListView thelist;
	private RecyclerView LageListe;

	/**
	 * Holds the current content view; card clicks and starteWebsite clear it before they add a new
	 * one.
	 */
	private LinearLayout content_container;
	/**
	 * Stays null on tablets, where initUI never looks it up.
	 */
	private ViewFlipper mainFlipper;
	/**
	 * Loaded in onCreate after initUI has run, so initUI's first pass hands the flipper these
	 * fields while they are still null; onCreate sets the phone animations again afterwards.
	 */
	private Animation slideLeftIn,slideLeftOut,slideRightIn,slideRightOut;
	private ArrayAdapter<String> spinnerArrayAdapter;
	private Dialog drawdialog;
	private ActionBar actionBar;
	private ShareActionProvider mShareActionProvider;
	/**
	 * WebView of the current web screen; starteWebsite replaces it on each call, and reload, back
	 * and share read whichever instance is current.
	 */
	private WebView webview_content;
	/**
	 * Toolbar spinner for choosing a state's warning report; only starteWarnsituation makes it
	 * visible.
	 */
	private Spinner toolbarSpinner;

	private Button btn_sel;
	private ListView listView;
	private CardArrayAdapter cardArrayAdapter;

	/**
	 * Smart AdServer ids: on screens wider than 599 dp the banner uses SITEID_TAB,
	 * PAGEIDID_TAB_BANNER and FORMATID_LEADERBOARD, and on narrower screens SITEID,
	 * PAGEIDID_BANNER and FORMATID_BANNER.
	 */
	private static final int SITEID_TAB =65921;
	private static final int SITEID =65920;
	private static final String PAGEIDID_BANNER ="507140";
	private static final String PAGEIDID_INTERSTITIAL ="507141";
	private static final String	PAGEIDID_TAB_BANNER ="507144";
	private static final String	PAGEIDID_TAB_INTERSTITIAL ="507145";
	private static final int FORMATID_BANNER =12290;
	private static final int FORMATID_INTERSTITIAL =18777;
	private static final int FORMATID_LEADERBOARD =26097;

	/**
	 * The Smart banner and the AdMob banner share the ad area; the response handlers built in
	 * initUI keep at most one of them visible.
	 */
	private SASBannerView mBannerView;
	private AdView adView;

	/* The popup-ad interstitial view. */
	private SASInterstitialView mInterstitialView;
	/**
	 * Read only by popupResponseHandler, which shows it if it has loaded.
	 */
	private InterstitialAd interstitial;

	private ArrayList<ItemDataset> favoriten_regionen;

	SASAdView.AdResponseHandler bannerResponseHandler;
	SASAdView.AdResponseHandler popupResponseHandler;

	/**
	 * Current screen id; MENUE while the card list shows. goTo(CONTENT) leaves it unchanged, so
	 * callers set it themselves.
	 */
	private int zeiger =0;
	/**
	 * Screen width in dp, read in initUI; it stays 0 at API levels up to HONEYCOMB_MR1, which
	 * selects the narrow ad layout.
	 */
	private int screenwidth=0;

	private String url_region;

	/**
	 * Pixel width written into elements of the warning pages after each page load; initUI sets it
	 * to the screen width minus 30, so a 360 dp screen gives 330, and 300 applies when no width is
	 * read.
	 */
	private int sitewidth =300;
	/**
	 * Starts at 0, so the first showAdPopup call never loads an interstitial; every later value
	 * comes from the random draw.
	 */
	private int adcounter =0;
	/**
	 * Installed version code, read in showReleasenotes and written to preferences when the release
	 * notes are confirmed.
	 */
	private int current_number=0;

	/**
	 * Builds the UI before the region picker and intent routing, because both touch actionBar,
	 * toolbarSpinner and content_container, which initUI creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Crash reporting and the Facebook SDK start before any view is built.
		Fabric.with(this, new Crashlytics());
		FacebookSdk.sdkInitialize(getApplicationContext());

		initUI();

		// Loads the preference fields that the region picker, the dialogs and the service check
		// below depend on.
		getPrefs();
		Intent intent= getIntent();

		// The first-start picker writes the preferred state, region and code, and it adds the
		// region to the database.
		if (bevorzugte_schalter)select_region(true);


		/** Instances of the different animations */
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

		// Tablets have no flipper; on phones the menu-direction animations are the default until
		// goTo changes them.
		if (!isTablet){
			mainFlipper.setInAnimation(slideLeftIn);
			mainFlipper.setOutAnimation(slideLeftOut);
		}

		// May show two dialogs: the one-time pro offer and the release notes.
		showReleasenotes();

		checkBackgroundService();

		// An app link takes priority, so notification extras are ignored when a target URL is
		// present.
		Uri targetUrl =
				AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
		if (targetUrl != null) {
			Log.i("Activity", "App Link Target URL: " + targetUrl.toString());
			// A link that contains "warnkarte" opens the warning situation with -1, which leaves
			// the spinner selection untouched.
			if (targetUrl.toString().contains("warnkarte")) {
				Log.d(TAG, "Applink Aufruf Warnkarte");
				starteWarnsituation(-1);
				// Set here because goTo(CONTENT) does not change zeiger; CONTENT has the same
				// value as WARNSITUATION.
				zeiger=CONTENT;
			}
		} else {

			// The extra is read first and then removed from the activity's intent, so later calls
			// to getIntent no longer see it.
			final String intentkey = intent.getStringExtra("WARNUNGSAUFRUF");
			if ((intent.getExtras()!=null)){
				intent.removeExtra("WARNUNGSAUFRUF");
			}
			if (intentkey != null) {
				// "KARTE" turns the LINK extra into a spinner position through getPosFromLink;
				// without a link, position 0 selects the whole country.
				if (intentkey.equals("KARTE")){
					Log.d(TAG, "Kartenaufruf");
					int pos=0;
					String intentlink	= intent.getStringExtra("LINK");
					if (intentlink!=null) pos=getPosFromLink(intentlink);
					starteWarnsituation(pos);
					zeiger=CONTENT;
				}else {
					// Any other key opens the warnings browser for the region code in KUERZEL;
					// when that extra is missing, nothing happens and the menu stays.
					String noti_kuerzel = intent.getStringExtra("KUERZEL");
					Log.d(TAG, "Notificationaufruf " + noti_kuerzel );
					if (noti_kuerzel != null) {
						zeiger=MENUE;
						Intent browserActivity = new Intent(getBaseContext(), Warnungsbrowser.class);
						Bundle bundle = new Bundle();
						bundle.putString("REGION", noti_kuerzel);
						browserActivity.putExtras(bundle);
						startActivityForResult(browserActivity, 1);
					}
				}
			}
		}
	}

	/**
	 * Reloads each preference-backed field. It runs in onCreate and before every card click, so
	 * settings changed in other activities apply from the next card tap on.
	 */
	private void getPrefs(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		bevorzugtes_land_pos = prefs.getInt("bevorzugtes_land_pos", 1);
		bevorzugte_schalter = prefs.getBoolean("bevorzugte_schalter", true);
		isMenu = prefs.getBoolean("menu", true);
		pro_tip =prefs.getBoolean("pro_tips",false);
		isCancel =prefs.getBoolean("cancel", true);
		tipps_zaehler = prefs.getInt("tipps", 1);
		tipps_schalter = prefs.getBoolean("tipps_schalter", true);
		// For example, "0" gives 1 minute and "abc" gives 60; the parse failure is printed and is
		// not rethrown.
		try {	frequenz =Integer.valueOf(prefs.getString("frequenz", "60")); if (frequenz ==0)frequenz =1;} catch (NumberFormatException e) {	frequenz =60; e.printStackTrace(); }

		last_run = prefs.getLong("last_start", 0);
		isHintergrundservice = prefs.getBoolean("service_aktiv", false);
		isflipping = prefs.getBoolean("flipping",true);
		land = prefs.getInt("land", 0);
		region_id = prefs.getInt("region",0);
		kuerzel_saved=prefs.getString("kuerzel","MXX");

		isVolumescroll = prefs.getBoolean("volumescroll", true);
		releaseversion = prefs.getInt("releaseversion", 0);

	}

	/**
	 * Slides a view from one parent width to the right into place in 200 ms, speeding up as it
	 * moves.
	 */
	public Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(200);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Slides a view from its place to one parent width to the left in 200 ms.
	 */
	public Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(200);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);

		// Return true to display menu
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (zeiger==MENUE){
			MenuItem item = menu.findItem(R.id.reload);
			item.setVisible(false);
			menu.findItem(R.id.action_share_link).setVisible(false);
		}else if (zeiger==REGIONEN){
			MenuItem item = menu.findItem(R.id.reload);
			item.setVisible(true);
			menu.findItem(R.id.action_share_link).setVisible(false);
		}
		else{
			MenuItem item = menu.findItem(R.id.reload);
			item.setVisible(true);
			menu.findItem(R.id.action_share_link).setVisible(true);

		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventConsumed = false;
		Intent intent;
		Log.d(TAG, "onOptionsItemSelected"+ item.getItemId());

		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:

				// On phones, home toggles between the two flipper children; on tablets it only
				// consumes the event.
				if (!isTablet){
					if (mainFlipper.getDisplayedChild()==MENUE ) goTo(CONTENT);
					else goTo(MENUE);
				}
				eventConsumed = true;
				break;
			case R.id.background:
				// The background settings open only when Play Services are available;
				// checkPlayServices may finish this activity otherwise.
				if (checkPlayServices())
				{
					intent = new Intent(getBaseContext(), HintergrundRegionen.class);
					startActivityForResult(intent, 1);
				}
				eventConsumed = true;
				break;
			case R.id.reload:
				// Only web screens reload; other screens, such as REGENRADAR, still consume the
				// tap.
				switch (zeiger){
					case CONTENT:
					case WOCHENVORHERSAGE:
					case WARNTABELLE:
						if (webview_content!=null) webview_content.reload();
						break;
				}
				eventConsumed = true;
				break;
			case R.id.action_share_link:
				Toast toast3 = Toast.makeText(getApplicationContext(), "Teilen", Toast.LENGTH_LONG);
				toast3.show();
				// The share sheet gets the intent built from the current zeiger value.
				startActivity(Intent.createChooser(getDefaultShareIntent(), "Ziel auswählen"));

				eventConsumed = true;
				break;
			case R.id.settings:
				intent = new Intent(getBaseContext(), einstellungen.class);
				startActivityForResult(intent, 1);
				eventConsumed = true;
				break;
			case R.id.quit:
				finish();
				eventConsumed = true;
				break;
			default:
				break;
		}

		return eventConsumed;
	}



	/**
	 * Restarts the periodic task when it is enabled and has been silent for more than an hour
	 * beyond its period. For example, with frequenz 60 and a last run 200 minutes ago, 200 - 60 =
	 * 140 > 60, so it reschedules; after 100 minutes, 40 is not over 60, so it leaves the task
	 * alone.
	 */
	private void checkBackgroundService() {
		Log.d(TAG, "checkBackroundService, Variable Frequenz " + frequenz + " last_run " + last_run);
		long current_time = System.currentTimeMillis();
		// With last_run 0 the difference is the whole epoch in minutes, which is far above any
		// threshold, so an enabled service is rescheduled.
		int differenz_min = (int) ((current_time - last_run) / 60000);
		Log.d(TAG, "Letzter Lauf des Hintergrundservice vor " + differenz_min + " Minuten");
		if (isHintergrundservice) {
			if (differenz_min - frequenz > 60) {
				Log.d(TAG, "Der Hintergrundservice scheint nicht richtig zu laufen -> Neustart");
				GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(this);

				// The period is given in seconds, hence frequenz * 60; setUpdateCurrent replaces
				// an already scheduled task with the same tag instead of adding a second one.
				Task task = new PeriodicTask.Builder().setService(MyHintergrundService.class).setPeriod(frequenz * 60).setUpdateCurrent(true).setTag("Wetterwarner Hintergrunddienst").setPersisted(true).build();
				mGcmNetworkManager.schedule(task);
			} else Log.d(TAG, "Alles in Ordnung der Service läuft");
		}
	}


	/**
	 * Returns the region-name adapter for state index 0 to 11 and stores that index as "land". Any
	 * other index returns null. The case order must match the state list in R.array.bundeslaender
	 * and the code arrays in getKuerzel.
	 */
	private Adapter createArray(int pos){
		ArrayAdapter adapter =null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefs.edit().putInt("land",pos).apply();
		switch (pos) {
			case 0:

				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.bawue, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
			case 1:
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.bayern, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
			case 2:
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.berlin, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
			case 3:
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.hessen, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
			case 4:
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.meckpom, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
			case 5:
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.niedersachsen, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
			case 6:
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.nrw, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;

			case 7:
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.rheinland, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
			case 8:
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.sachsen, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
			case 9:
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.anhalt, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
			case 10:
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.schleswig, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
			case 11:
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.thueringen, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;

		}

		return adapter;

	}

	/**
	 * Returns the region code at the same index as the chosen region name, taken from the code
	 * array of the state selected in s1, and stores the index as "region" so the next dialog
	 * preselects it. It returns null when the state index is outside 0 to 11. Each code array
	 * needs at least as many entries as its name array, because getItem throws for an index past
	 * the end.
	 */
	private String getKuerzel(int pos){
		ArrayAdapter<CharSequence> adapter = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		prefs.edit().putInt("region",pos).apply();
		int bundesland = s1.getSelectedItemPosition();

		switch (bundesland) {

			case 0:
				Log.d(TAG, "Kuerzel für Bawü ermitteln");
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.bawue_codes, android.R.layout.simple_spinner_item);
				break;
			case 1:
				Log.d(TAG, "Kuerzel für Bayern ermitteln");
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.bayern_codes, android.R.layout.simple_spinner_item);
				break;
			case 2:
				Log.d(TAG, "Kuerzel für Berlin ermitteln");
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.berlin_codes, android.R.layout.simple_spinner_item);
				break;

			case 3:
				Log.d(TAG, "Kuerzel für Hessen ermitteln");
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.hessen_codes, android.R.layout.simple_spinner_item);
				break;
			case 4:
				Log.d(TAG, "Kuerzel für MeckPom ermitteln");
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.meckpom_codes, android.R.layout.simple_spinner_item);
				break;
			case 5:
				Log.d(TAG, "Kuerzel für Niedersachsen ermitteln");
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.niedersachsen_codes, android.R.layout.simple_spinner_item);
				break;
			case 6:
				Log.d(TAG, "Kuerzel für NRW ermitteln");
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.nrw_codes, android.R.layout.simple_spinner_item);
				break;

			case 7:
				Log.d(TAG, "Kuerzel für Rheinland Pfalz ermitteln");
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.rheinland_codes, android.R.layout.simple_spinner_item);
				break;
			case 8:
				Log.d(TAG, "Kuerzel für Sachsen ermitteln");
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.sachsen_codes, android.R.layout.simple_spinner_item);
				break;
			case 9:
				Log.d(TAG, "Kuerzel für Sachsen-Anhalt ermitteln");
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.anhalt_codes, android.R.layout.simple_spinner_item);
				break;
			case 10:
				Log.d(TAG, "Kuerzel für Schleswig ermitteln");
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.schleswig_codes, android.R.layout.simple_spinner_item);
				break;
			case 11:
				Log.d(TAG, "Kuerzel für Thüringen ermitteln");
				adapter = ArrayAdapter.createFromResource(MyActivity, R.array.thueringen_codes, android.R.layout.simple_spinner_item);
				break;

		}
		String kuerzel = null;
		if (adapter!=null) kuerzel= adapter.getItem(pos).toString();
		return kuerzel;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, event.toString()+isTablet);

			 if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				switch (zeiger){
					case MENUE:
						// In the confirm dialog the positive button, "Abbrechen", keeps the app
						// open, and the negative button, "App beenden", finishes it through
						// dialogClickListener.
						if (isCancel) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage("Möchten Sie die App beenden?").setPositiveButton("Abbrechen", dialogClickListener)
									.setNegativeButton("App beenden", dialogClickListener).show();
						}else finish();
						break;
					// These screens have no web history, so back always returns to the menu.
					case POLLENVORHERSAGE:
					case WALDBRANDGEFAHR:
					case HINTERGRUNDDIENST:
					case REGENRADAR:
						goTo(MENUE);
						break;
					default:
						// Web screens step back through the page history first and return to the
						// menu only when there is none.
						if (webview_content != null) {
							if (webview_content.canGoBack()) {
								webview_content.goBack(); } else goTo(MENUE);

						} else goTo(MENUE);break;

				}
				return true;
			}

		else return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event){
		if ((isVolumescroll) && ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) || (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)))  {
			Log.d(TAG,"Volumetaste losgelassen");
			return true;
		}
		else return super.onKeyUp(keyCode, event);
	}

	/**
	 * If the package's own info cannot be read, the method returns before either dialog appears.
	 */
	private void showReleasenotes(){
		PackageManager manager =getPackageManager();
		try {
			PackageInfo pInfo = manager.getPackageInfo(this.getPackageName(), 0);
			current_number = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		// pro_tips is stored as true as soon as the offer is shown, so it appears at most once,
		// whichever button is pressed.
		if (!pro_tip){
			AlertDialog.Builder builder2 = new AlertDialog.Builder(MyActivity);
			builder2.setTitle("Wetterwarner Pro");
			builder2.setIcon(R.drawable.ic_launcher);
			builder2.setMessage("DIe App gibt es jetzt auch als werbefreie Version Wetterwarner Pro im PlayStore");
			builder2.setNeutralButton("App im Playstore aufrufen",dialogClickListener2).setNegativeButton("Nein Danke",dialogClickListener2).show();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			prefs.edit().putBoolean("pro_tips",true).apply();
		}
		// The stored version changes only when OK is pressed; closing the notes any other way
		// leaves it lower, so they come back on the next start.
		if (current_number>releaseversion)
		{
			Log.d(TAG, "Releasenotes zeigen, aktuelle Version: "+ current_number+ " Gespeicherte Version: "+releaseversion);
			View releaseview =	LayoutInflater.from(MyActivity).inflate(R.layout.layout_releasenotes, null);

			String title ="Releasenotes";
			AlertDialog.Builder alertbox	= new AlertDialog.Builder(MyActivity);
			alertbox.setTitle(title);
			alertbox.setView(releaseview);
			alertbox.setIcon(R.drawable.ic_launcher);

				alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						prefs.edit().putInt("releaseversion",current_number).apply();
						dialog.cancel();
					}
				});
			alertbox.show();
		}
		else {	Log.d(TAG, "Anzeige Releasenotes nicht notwendig aktuelle Version: "+ current_number+ " Gespeicherte Version: "+releaseversion);}
	}

	/**
	 * Answers the exit confirmation: the negative button finishes the activity, and the positive
	 * button only closes the dialog.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
				case DialogInterface.BUTTON_POSITIVE:

					break;

				case DialogInterface.BUTTON_NEGATIVE:
                    finish();
					break;
			}
		}
	};

	@Override
	protected void onDestroy(){
		super.onDestroy();

	}

	@Override
	protected void onSaveInstanceState(Bundle icicle)  {
		super.onSaveInstanceState(icicle);
		Log.d(TAG, "onSaveInstanceState");
	}
	@Override
	protected void onRestoreInstanceState(Bundle icicle)  {
		super.onRestoreInstanceState(icicle);
		Log.d(TAG, "onRestoreInstanceState");
	}



	/**
	 * Each call creates a fresh WebView and drops the previous one together with its back history.
	 * JavaScript must stay on because HelloWebViewClient injects scripts after each load.
	 */
	private void starteWebsite(String url){
		content_container.removeAllViews();
		webview_content = new WebView(this);
		webview_content.setWebChromeClient(chromeclient);
		webview_content.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webview_content.getSettings().setBuiltInZoomControls(true);
		webview_content.setWebViewClient(new HelloWebViewClient());
		webview_content.getSettings().setSupportZoom(true);
		webview_content.getSettings().setJavaScriptEnabled(true);
		content_container.addView(webview_content);
		webview_content.getSettings().setLoadWithOverviewMode(true);
		webview_content.getSettings().setUseWideViewPort(true);
		webview_content.loadUrl(url);
		// goTo(CONTENT) does not set zeiger, so callers of starteWebsite set it before calling.
		goTo(CONTENT);
	}

	WebChromeClient chromeclient = new WebChromeClient(){
		public void onProgressChanged(WebView view, int prog){

		}

	};

	/**
	 * Every screen change first calls showAdPopup, so each transition counts toward the
	 * interstitial draw. Indexes other than MENUE and CONTENT only trigger the popup check and the
	 * menu refresh.
	 */
	private void goTo(int index){

		showAdPopup();
		switch (index){
			case MENUE:
				toolbarSpinner.setVisibility(View.GONE);
				actionBar.setDisplayShowTitleEnabled(true);
				zeiger=MENUE;
				actionBar.setDisplayHomeAsUpEnabled(false);

				actionBar.setTitle("Wetterwarner");
				actionBar.setSubtitle("Wetterwarnungen des DWD");
				actionBar.setIcon(R.drawable.ic_launcher);



				// On tablets the content area is reset to the startup layout, because there is no
				// separate menu pane to flip to.
				if (!isTablet){
					mainFlipper.setDisplayedChild(MENUE);
					mainFlipper.setInAnimation(slideLeftIn);
					mainFlipper.setOutAnimation(slideLeftOut);
				}
				else
				{
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View inflated = inflater.inflate(R.layout.startup, content_container, false);
					content_container.removeAllViews();
					content_container.addView(inflated);
				}
				break;
			case CONTENT:
				// Entering content may reload the Smart banner, and the AdMob banner is always
				// hidden on content screens.
				refreshAd();
				if (!isTablet){
					actionBar.setIcon(null);
					actionBar.setDisplayHomeAsUpEnabled(true);
					mainFlipper.setDisplayedChild(CONTENT);
					mainFlipper.setInAnimation(slideRightIn);
					mainFlipper.setOutAnimation(slideRightOut);
				}
				adView.setVisibility(View.GONE);
				break;
		}
		supportInvalidateOptionsMenu();
	}

	/**
	 * Loads the mobile warning page first, then fills the toolbar spinner, whose position 0 is the
	 * whole country and positions 1 to 12 are the states in the order of the cases below.
	 */
	private void starteWarnsituation(int input_pos){

		actionBar.setDisplayShowTitleEnabled(false);
		toolbarSpinner.setVisibility(View.VISIBLE);

		starteWebsite("http://mobil.dwd.de/inm/wettergefahren/");
		ArrayAdapter<CharSequence> mSpinnerAdapter = ArrayAdapter.createFromResource(this,
				R.array.bundeslaender_warnsituation, android.R.layout.simple_spinner_dropdown_item);
		toolbarSpinner.setAdapter(mSpinnerAdapter);
		toolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void	onItemSelected(AdapterView<?> parent, View view, int position, long id){

				switch (position){
					case 0:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/warnlagebericht_node.html");
						break;
					case 1:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/baden-wuerttemberg/warnlage_baw_node.html");
						break;
					case 2:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/bayern/warnlage_bay_node.html");
						break;
					case 3:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/berlin_brandenburg/warnlage_bb_node.html");
						break;
					case 4:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/hessen/warnlage_hes_node.html");
						break;
					case 5:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/mecklenburg_vorpommern/warnlage_mv_node.html");
						break;
					case 6:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/niedersachsen_bremen/warnlage_nds_node.html");
						break;
					case 7:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/nordrhein_westfalen/warnlage_nrw_node.html");
						break;
					case 8:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/rheinland-pfalz_saarland/warnlage_rps_node.html");
						break;
					case 9:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/sachsen/warnlage_sac_node.html");
						break;
					case 10:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/sachen_anhalt/warnlage_saa_node.html");
						break;
					case 11:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/schleswig_holstein_hamburg/warnlage_shh_node.html");
						break;
					case 12:
						webview_content.loadUrl("http://www.dwd.de/DE/wetter/warnungen_aktuell/warnlagebericht/thueringen/warnlage_thu_node.html");
						break;
				}
			}

			@Override
			public void	onNothingSelected(AdapterView<?> parent) {
			}
		});
		// setSelection with animate true triggers the listener above, which loads the chosen
		// report. For example, a preferred state position of 1 arrives here as 2 and loads the
		// Bavaria page.
		if (input_pos!=-1) toolbarSpinner.setSelection(input_pos, true);

	}

	/**
	 * The image loads asynchronously through Picasso. A tap on it opens a full-screen dialog whose
	 * WebView shows the still image, and its button switches that WebView to the animated radar
	 * film.
	 */
	private void starteRadar(){
		actionBar.setTitle("Regenradar");
		actionBar.setSubtitle("Anklicken für Animation");
		bild1_radar = new ImageView(getBaseContext());
		bild1_radar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		Picasso.with(getApplicationContext())
				.load("http://www.wettergefahren.de/DWD/wetter/radar/Webradar_Deutschland.jpg")
				.into(bild1_radar);
		bild1_radar.setScaleType(ImageView.ScaleType.FIT_XY);
		bild1_radar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				drawdialog = new Dialog(MyActivity, R.style.JumpDialog);
				drawdialog.setContentView(R.layout.popup_webview);
				WebView wv = (WebView) drawdialog.findViewById(R.id.webView1);
				wv.getSettings().setLoadWithOverviewMode(true);
				wv.getSettings().setUseWideViewPort(true);
				wv.getSettings().setSupportZoom(true);
				wv.getSettings().setBuiltInZoomControls(true);
				wv.setWebViewClient(new HelloWebViewClient());
				final Button button = (Button) drawdialog.findViewById(R.id.button1);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						wv.loadUrl("http://www.wettergefahren.de/DWD/wetter/radar/Radarfilm_WEB_DL.gif");
						button.setText("Radarfilm aktualisieren");

					}
				});
				// Copies the dialog window's current attributes and then widens both dimensions,
				// so the dialog fills the screen.
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(drawdialog.getWindow().getAttributes());
				wv.loadUrl("http://www.wettergefahren.de/DWD/wetter/radar/Webradar_Deutschland.jpg");
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				drawdialog.getWindow().setAttributes(lp);
				drawdialog.setTitle("Regenradar");
				drawdialog.show();

			}});
		// Inserted at index 0 into a container that the card click has already cleared.
		content_container.addView(bild1_radar, 0);
		goTo(CONTENT);
	}

	/**
	 * Maps an exact warning-map URL to a position in the warning-situation spinner. Any other
	 * string, including one that differs only in case, gives 0, the whole country.
	 */
	private int getPosFromLink(String input){

		int output =0;
		if (input.equals("http://www.dwd.de/dyn/app/ws/maps/DE_x_x_0.gif")) output =0;
		else if (input.equals("http://www.dwd.de/dyn/app/ws/maps/SU_x_x_0.gif")) output =1;
		else if (input.equals("http://www.dwd.de/dyn/app/ws/maps/MS_x_x_0.gif")) output =2;
		else if (input.equals("http://www.dwd.de/dyn/app/ws/maps/PD_x_x_0.gif")) output =3;
		else if (input.equals("http://www.dwd.de/dyn/app/ws/maps/OF_x_x_0.gif")) output =4;
		else if (input.equals("http://www.dwd.de/dyn/app/ws/maps/RW_x_x_0.gif")) output =5;
		else if (input.equals("http://www.dwd.de/dyn/app/ws/maps/HN_x_x_0.gif")) output =6;
		else if (input.equals("http://www.dwd.de/dyn/app/ws/maps/EM_x_x_0.gif")) output =7;
		else if (input.equals("http://www.dwd.de/dyn/app/ws/maps/TR_x_x_0.gif")) output =8;
		else if (input.equals("http://www.dwd.de/dyn/app/ws/maps/LZ_x_x_0.gif")) output =9;
		else if (input.equals("http://www.dwd.de/dyn/app/ws/maps/MB_x_x_0.gif")) output =10;
		else if (input.equals("http://www.dwd.de/dyn/app/ws/maps/SG_x_x_0.gif")) output =11;
		else if (input.equals("http://www.dwd.de/dyn/app/ws/maps/EF_x_x_0.gif")) output =12;
		return output;
	}

	/**
	 * The argument is ignored. zeiger goes back to MENUE because the warnings browser is a
	 * separate activity and the menu is what remains underneath.
	 */
	private void starteLage(String in){
		zeiger=MENUE;
		showAdPopup();
		Log.d(TAG, "Starte Warnungsbrowser");
		Intent browserActivity = new Intent(getBaseContext(), Warnungsbrowser.class);
		startActivityForResult(browserActivity, 1);
	}

	/**
	 * Reloads the Smart banner only when the last request is more than 40 s old; for example,
	 * entering content 30 s after initUI keeps the current banner. The width check repeats the
	 * tablet and phone id choice from initUI.
	 */
	private void refreshAd(){

		if ( ((System.currentTimeMillis()-AdLoadingTime)>40000)){
			Log.d(TAG,"AD reloading");
			if ( screenwidth >599)	{mBannerView.loadAd(SITEID_TAB, PAGEIDID_TAB_BANNER, FORMATID_LEADERBOARD, true, "",bannerResponseHandler);} else	{mBannerView.loadAd(SITEID, PAGEIDID_BANNER, FORMATID_BANNER, true, "",bannerResponseHandler);}
			AdLoadingTime =System.currentTimeMillis();

		}
	}

	/**
	 * Creates and requests an AdMob interstitial only when the counter equals 1, then draws a new
	 * counter for the next call.
	 */
	private void showAdPopup() {
        Log.d(TAG, "showADPOPUP");
		if( adcounter ==1) {

				mInterstitialAd = new InterstitialAd(this);
				mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
		}


			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.d(TAG, "Ad geladen");
				mInterstitialAd.show();
			}
			});

		requestNewInterstitial();
		}
        // Next popup is shown when the random counter hits 1 again
        int min=0;
        int max=15;
        // nextInt(16) yields 0 to 15, so each later call has a 1 in 16 chance of showing a popup.
        adcounter = min + new Random().nextInt(max-min+1);

	}
	/**
	 * The listener set in showAdPopup shows the interstitial as soon as this request finishes
	 * loading.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Keeps every link inside the same WebView and resizes warning elements after each page
	 * finishes loading.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loadUrl stops the system from handing the link to an external
			// browser.
			view.loadUrl(url);return true;

		}

		@Override
		public void onLoadResource(WebView view,
								   String url){
		}

		@Override
		public void onPageFinished(WebView view, String url)  {

			// Each script sets the first element with the class to sitewidth pixels. On a page
			// without that class the script throws inside the page, and the Java side is not
			// affected.
			view.loadUrl("javascript:(function() { document.getElementsByClassName('app_ws_warning')[0].style.width = '" + sitewidth +"px';})()");
			view.loadUrl("javascript:(function() { document.getElementsByClassName('app_ws_headline')[0].style.width = '" + sitewidth +"px';})()");
			view.loadUrl("javascript:(function() { document.getElementsByClassName('app_ws_warning_timeline')[0].style.width = '" + sitewidth +"px';})()");

		}

	}


	/**
	 * Builds the region dialog. With initial true it also stores the preferred state, region and
	 * code and then clears bevorzugte_schalter; with false it only adds a region.
	 */
	private void select_region(final boolean initial) {
		View selektionsview;
		Log.d(TAG, "Region hinzufügen");
		LayoutInflater factory = LayoutInflater.from(MyActivity);
		if (initial) {
			selektionsview = factory.inflate(R.layout.select_region_init, null);
		} else selektionsview = factory.inflate(R.layout.select_region, null);

		String title;
		if (initial) title = "Bevorzugte Region auswählen";
		else title = "Region hinzufügen";


		AlertDialog.Builder alertbox = new AlertDialog.Builder(MyActivity);
		alertbox.setTitle(title);
		alertbox.setView(selektionsview);
		alertbox.setIcon(R.drawable.ic_launcher);

		// Reassigned on each call, so getKuerzel and MyOnLandSelectedListener always read this
		// dialog's spinners.
		s1 = (Spinner) selektionsview.findViewById(R.id.spinner1);
		s2 = (Spinner) selektionsview.findViewById(R.id.spinner2);

		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(MyActivity,
				R.array.bundeslaender, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s1.setAdapter(adapter);
		// Choosing a state refills s2 with that state's regions through createArray.
		s1.setOnItemSelectedListener(new MyOnLandSelectedListener());

		alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String land = s1.getSelectedItem().toString();
				String region = s2.getSelectedItem().toString();
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

				if (initial) {
                    // commit writes synchronously, so the values are on disk before the dialog
                    // closes.
                    prefs.edit().putString("bevorzugtes_land", land).commit();
                    prefs.edit().putString("bevorzugte_region", region).commit();
                    prefs.edit().putInt("bevorzugtes_land_pos", s1.getSelectedItemPosition()).commit();
                }
				// Reads the code at s2's position and also stores that position as "region".
				String kuerzel = getKuerzel(s2.getSelectedItemPosition());
				if (initial) prefs.edit().putString("bevorzugtes_kuerzel", kuerzel).commit();
				// A new database helper is opened for each confirmation and closed once the region
				// check is done.
				myDbHelper = new DatenbankHandler(MyActivity);
				// A known region name is never added again. Only the non-initial dialog tells the
				// user about it.
				if (myDbHelper.regionExists(region)) {
					Log.d(TAG, "Region existiert schon - Nicht neu hinzufügen");
					if (!initial) {
						Toast toast3 = Toast.makeText(getApplicationContext(), "Region existiert bereits, bittte ggf. aktivieren", Toast.LENGTH_LONG);
						toast3.show();
					}
				} else {

					myDbHelper.addRegion(land, region, kuerzel);
				}
				myDbHelper.close();
				dialog.cancel();
				// Cleared only after OK, so cancelling the first-start picker brings it back on
				// the next launch.
				if (initial) prefs.edit().putBoolean("bevorzugte_schalter", false).commit();
			}
		});

		alertbox.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alertbox.show();

	}

	/**
	 * Refills the region spinner when the state changes and preselects the saved region index when
	 * it fits; for example, a saved index of 5 in a state with 3 regions keeps the first entry.
	 */
	public class MyOnLandSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			s2.setAdapter((SpinnerAdapter) createArray(pos));
			if (region_id < s2.getCount()) {
				s2.setSelection(region_id);
			}

		}

		@Override
		public void onNothingSelected(AdapterView parent) {
			// Do nothing.
		}
	}

	/**
	 * Rebuilds the whole layout, card list and ad requests. The rebuilt layout shows the menu, so
	 * zeiger goes back to MENUE.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onconfigchange");
		super.onConfigurationChanged(newConfig);
		initUI();
		zeiger=MENUE;

	}

	/**
	 * Builds the toolbar, the card menu and both ad banners. The tablet check must come before any
	 * flipper use, because the flipper is only looked up on phones.
	 */
	protected void initUI(){
		setContentView(R.layout.activity_main);

		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		actionBar =getSupportActionBar();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(R.drawable.ic_launcher);

		actionBar.setTitle("Wetterwarner");
		actionBar.setSubtitle("Wetterwarnungen des DWD");

		content_container =(LinearLayout)findViewById(R.id.content);
		root =(LinearLayout) findViewById(R.id.RootView);
		listView = (ListView)findViewById(R.id.card_listView);
		toolbarSpinner = (Spinner)findViewById(R.id.spinner_toolbar);

		// screenWidthDp exists only above HONEYCOMB_MR1; older devices keep screenwidth 0 and
		// sitewidth 300.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1){
			screenwidth= getResources().getConfiguration().screenWidthDp;
			sitewidth=screenwidth -30;}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflated = inflater.inflate(R.layout.startup, content_container, false);
		content_container.removeAllViews();
		content_container.addView(inflated);

		// Every layout variant must tag its root view: a missing tag makes equals throw.
		String layoutmode =(String) root.getTag();
		Log.d(TAG, "Layoutmode: " +layoutmode);
		if (layoutmode.equals("tablet")) isTablet = true;
		else {
			isTablet = false;
			mainFlipper = (ViewFlipper) findViewById(R.id.flipper);
			mainFlipper.setInAnimation(slideLeftIn);
			mainFlipper.setOutAnimation(slideLeftOut);
		}

		// A ListView with headers wraps its adapter, so onItemClick asks parent.getAdapter() for
		// the item, which already takes the empty header into account.
		listView.addHeaderView(new View(this));
		listView.addFooterView(new View(this));
		cardArrayAdapter = new CardArrayAdapter(getApplicationContext(), R.layout.list_item_card);

		// Cards appear in the order they are added, and each card's id selects its branch in the
		// click handler below.
		Card card = new Card(REGIONEN,"Aktuelle Wetterwarnungen","Die aktuellen Warnungen können hier pro Region angezeigt werden",R.drawable.menu_hintergrund);
		cardArrayAdapter.add(card);

		Card card1 = new Card(INDEX,"Weitere Warnindizes","Hier gibt es die Warnkarten für den Waldbrandgefahrenindex, den Graslandfeuerindex, den UV-Index und die Pollenflugvorhersage",R.drawable.menu_regionen);
		cardArrayAdapter.add(card1);

		Card card2 = new Card(WARNSITUATION,"Warnlagebericht","Die aktuellen Warnlage. Aufrufbar für Deutschland und einzelne Bundesländer.",R.drawable.menu_warnsituation);
		cardArrayAdapter.add(card2);



		Card card3 = new Card(WOCHENVORHERSAGE,"Wochenvorhersage","Mehrmals täglich aktualisierte Wochenvorhersage für drohende Wettergefahren in der nächsten Woche. ",R.drawable.menu_forecast);
		cardArrayAdapter.add(card3);

		Card card4 = new Card(REGENRADAR,"REGENRADAR","Animiertes Regenradar der letzten 4 Stunden. Achtung das Laden der Animation verbraucht ca. 4 MB Traffic.",R.drawable.menu_radar);
		cardArrayAdapter.add(card4);

		listView.setAdapter(cardArrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Refreshes preferences so that a preferred state just changed in settings is used
				// by this click.
				getPrefs();
				Card card_clicked = (Card) parent.getAdapter().getItem(position);
				content_container.removeAllViews();
				// zeiger takes the card id first; branches that open another activity set it back
				// to MENUE.
				zeiger = card_clicked.getId();
				switch (card_clicked.getId()) {
					case REGIONEN:
						starteLage(null);
						break;
					case WARNSITUATION:
						starteWarnsituation(bevorzugtes_land_pos+1);
						break;
					case WOCHENVORHERSAGE:
						toolbarSpinner.setVisibility(View.GONE);
						actionBar.setTitle("Wetterwarner");
						actionBar.setSubtitle("Wochenvorhersage");
						actionBar.setDisplayShowTitleEnabled(true);
						starteWebsite("http://www.dwd.de/DE/wetter/warnungen_aktuell/wochenvorhersage/wochenvorhersage_node.html");
						break;

					case REGENRADAR:
						starteRadar();
						break;
					case WARNTABELLE:
						toolbarSpinner.setVisibility(View.GONE);
						actionBar.setTitle("Wetterwarner");
						actionBar.setSubtitle("Warntabelle");
						actionBar.setDisplayShowTitleEnabled(true);
						starteWebsite("http://www.dwd.de/DE/wetter/warnungen/warntabelle_node.html");

						break;
					case INDEX:
						Log.d(TAG, "Starte Warnkarten");
						zeiger=MENUE;
						Intent browserActivity = new Intent(getBaseContext(), Warnkarten.class);
						startActivityForResult(browserActivity, 1);

						break;
					case WARNLAGE:
						zeiger=MENUE;
						 browserActivity = new Intent(getBaseContext(), GifPage.class);
						startActivityForResult(browserActivity, 1);


				}
			}
		});


		// Look up the AdView as a resource and load a request.
		MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

		// The AdMob banner loads at once, and the Smart banner below replaces it when it loads.
		adView = (AdView) this.findViewById(R.id.adView);
		mBannerView = (SASBannerView)findViewById(R.id.banner);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		AdLoadingTime =System.currentTimeMillis();

		/* Ad Banner */
		bannerResponseHandler = new SASAdView.AdResponseHandler() {
			// When the Smart banner loads, it is shown and the AdMob banner is hidden.
			public void adLoadingCompleted(SASAdElement adElement) {
				mBannerView.executeOnUIThread(new Runnable() {
					@Override
					public void run() {

						mBannerView.setVisibility(View.VISIBLE);
						adView.setVisibility(View.GONE);

						Log.d(TAG, "MAD-Banner verfügbar");
					}
				});
			}
			// When the Smart banner fails, the AdMob banner is shown only on the phone menu;
			// content screens and tablets hide it.
			public void adLoadingFailed(Exception e) {
				mBannerView.executeOnUIThread(new Runnable() {
					@Override
					public void run() {
						mBannerView.setVisibility(View.GONE);
						if (mainFlipper!=null){
							if(mainFlipper.getDisplayedChild()==MENUE)
							{
								Log.d(TAG, "Menü Adview zeigen");
								adView.setVisibility(View.VISIBLE);
							}
							else {
								Log.d(TAG, "Content Adview nicht zeigen");
								adView.setVisibility(View.GONE);
							}
						}else adView.setVisibility(View.GONE);
						Log.e(TAG, "MAD-Banner nicht verfügbar");
					}

				});
			}
		};

		/* Popup ad response handler. */
		popupResponseHandler = new SASAdView.AdResponseHandler() {
			// A failed Smart popup falls back to the AdMob interstitial if that has already
			// loaded.
			public void adLoadingCompleted(SASAdElement adElement) {
			}
			public void adLoadingFailed(Exception e) {
				mInterstitialView.executeOnUIThread(new Runnable() {
					@Override
					public void run() {
						if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
					}
				});
			}
		};

		// The Smart banner is 60 dp high on screens wider than 599 dp and 50 dp otherwise,
		// converted to pixels by getAdHeight.
		ViewGroup.LayoutParams params= mBannerView.getLayoutParams();
		if (screenwidth >599){
			Log.d(TAG, "Screen"+screenwidth);
			int adHeight =getAdHeight(60);
			params.height =adHeight;
			mBannerView.setLayoutParams(params);
			mBannerView.loadAd(SITEID_TAB, PAGEIDID_TAB_BANNER, FORMATID_LEADERBOARD, true, "",bannerResponseHandler);
		}
		else {
			Log.d(TAG, "Screens" + screenwidth);
			int adHeight =getAdHeight(50);
			params.height =adHeight;
			mBannerView.setLayoutParams(params);
			mBannerView.loadAd(SITEID, PAGEIDID_BANNER, FORMATID_BANNER, true, "",bannerResponseHandler);
		}
	}

	/**
	 * Builds a plain-text share intent from the current screen. Web screens share the current
	 * WebView's URL and title, fixed screens share preset links, and any other zeiger value shares
	 * empty strings.
	 */
	private Intent getDefaultShareIntent(){
		Intent intent;
		String link = "" ;
		String title ="";

		switch (zeiger){
			case WOCHENVORHERSAGE:
			case REGIONEN:
			case CONTENT:
			case WARNTABELLE:
				if (webview_content!=null){
					link = webview_content.getUrl();
					title = webview_content.getTitle();
				}
				break;
			case REGENRADAR:
				link = "http://www.dwd.de/radarfilm";
				title = "DWD Regenradar";
				break;
			case POLLENVORHERSAGE:
				link = "http://www.dwd.de/pollenflug";
				title = "DWD - Pollenvorhersage";
				break;
			case WALDBRANDGEFAHR:
				link = "http://http://www.dwd.de/waldbrand";
				title = "DWD Waldbrandgefahrenindex";
				break;
			case UVINDEX:
				link = "http://www.wettergefahren.de/DWD/warnungen/medizin/uvi/u_v_brd12.jpg";
				title = "UV-Index";
				break;
			case HINTERGRUNDDIENST:
				link = "http://play.google.com/store/apps/details?id=com.valnevan.dwd";
				title ="Wetterwarner - Die App";
				break;
		}
		Log.d(TAG,"Link"+link);

		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, link);
		return intent;
	}

	/**
	 * Converts dp to pixels, rounding to nearest; for example, 50 dp at density 2.625 gives 131.25
	 * + 0.5 = 131.75, which truncates to 131.
	 */
	private int getAdHeight(int dp){

		DisplayMetrics displayMetrics = MyActivity.getResources().getDisplayMetrics();
		int ad_height = (int)(dp*displayMetrics.density + 0.5);
		return ad_height;

	}


	/**
	 * Instance field initializers run before onCreate, so TAG is set for every log call even
	 * though it is declared near the end.
	 */
	private String TAG = "com.valnevan.dwd";

	/**
	 * Returns false whenever Play Services are unavailable. A user-resolvable error shows the
	 * platform's dialog with request code 9000; any other error shows a toast and finishes this
	 * activity.
	 */
	private boolean checkPlayServices() {
		boolean output =true;
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			Log.d(TAG, "Fehlercode: "+apiAvailability.getErrorString(resultCode));
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, 9000).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				Toast toast3 = Toast.makeText(getApplicationContext(), "Für den Hintergrunddienst müssen die Google Playservice installiert sein", Toast.LENGTH_LONG);
				toast3.show();

				finish();
			}
			output =false;
		}
		return output;
	}

	/**
	 * Relaunches the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP when the positive button
	 * is pressed.
	 */
	DialogInterface.OnClickListener restartListener =new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which){
				case Dialog.BUTTON_POSITIVE:
					Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					break;
			}
		}
	};

	/**
	 * Answers the pro-version offer: the neutral button opens the store page through a market URI,
	 * and the negative button stores pro_tips as true, which showReleasenotes has already done;
	 * that dialog has no positive button.
	 */
	DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					break;

				case DialogInterface.BUTTON_NEUTRAL:
					Intent goToMarket2 = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.valnevan.dwd_pro"));
					startActivity(goToMarket2);
					Log.d(TAG,"Pro");
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					prefs.edit().putBoolean("pro_tips",true).commit();
					break;
			}
		}
	};

}
