/*
 * Shows one forecast map image, picked by a map type and a day offset, and reloads it when either
 * changes. A drawer pick writes the type index zeiger, and the seek bar holds the day offset. Both
 * paths end in ladeDaten, which stores zeiger, sets the slider range, end label and title, and
 * hands the matching DWD image URL to Picasso. Pull to refresh and the Picasso callback share one
 * refresh indicator. Preferences keep the last type and whether the drawer has already been opened
 * once, and onCreate reads them before the first load. Two banner views compete for one slot, and
 * the options menu shares a snapshot of the map.
 */
package com.valnevan.dwd;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class Warnkarten extends AppCompatActivity {
    /**
     * Target of every Picasso load and the view that the share action snapshots.
     */
    private ImageView karte;
    private SeekBar seek;
    /**
     * Label at the slider's far end; ladeDaten sets it to heute4 or heute2 to match the range it
     * gives the seek bar.
     */
    private TextView end;
    /**
     * Index of the selected map type, one of the constants below, restored from preferences in
     * getPrefs. ladeDaten also uses it as a position in the drawer menu, so it must stay within 0
     * to 10.
     */
    private int zeiger;
    /**
     * Read from preferences in getPrefs and not assigned anywhere else; false only until the
     * drawer has been opened automatically on some start.
     */
    private boolean drawerState;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private String TAG = "com.valnevan.dwd";
    /**
     * Its spinner is switched on by ladeDaten and off by the Picasso callback, whether or not a
     * swipe started the load.
     */
    private SwipeRefreshLayout swipeContainer;
    /**
     * URL of the map ladeDaten loaded last. Pull to refresh drops it from Picasso's memory cache.
     */
    private String karten_url;
    /**
     * Map type indices kept in zeiger and in the warnkarte_zeiger preference. ladeDaten switches
     * on them, and their values double as positions in the drawer menu, so changing the order of
     * either breaks the mapping.
     */
    static final int WALDBRAND = 0;
    static final int GRASLAND = 1;
    static final int UV = 2;
    static final int HASEL = 3;
    static final int ERLE = 4;
    static final int ESCHE = 5;
    static final int BIRKE = 6;
    static final int GRAESER = 7;
    static final int ROGGEN = 8;
    static final int BEIFUSS = 9;
    static final int AMBROSIA = 10;
    /**
     * The activity itself, kept so anonymous listeners can pass it to Picasso.with.
     */
    private Context mContext;
    /**
     * Fallback banner: the SAS response handler toggles visibility so that one of adView and
     * mBannerView gives way to the other.
     */
    private AdView adView;
    /**
     * Placement values passed unchanged to mBannerView.loadAd.
     */
    private static final String PAGEIDID_BANNER = "507140";
    private static final int SITEID = 65920;
    private static final int FORMATID_BANNER= 12290;
    private SASBannerView mBannerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Setze Standard-layout
        setContentView(R.layout.activity_warnkarten);
        // The toolbar must become the support action bar before getSupportActionBar returns
        // non-null, and the title and subtitle code relies on that.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;

        // Lade Präferenzen
        getPrefs();

        // Views are looked up after setContentView; ladeDaten and every listener below use these
        // fields, so no load may run before this block.
        karte = (ImageView) findViewById(R.id.karte);
        seek = (SeekBar) findViewById(R.id.seek);
        end = (TextView) findViewById(R.id.end);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        mBannerView = (SASBannerView) findViewById(R.id.banner);
        adView = (AdView) findViewById(R.id.adView);
        // The toggle ties the toolbar's drawer icon to the drawer; its open and close overrides
        // only call through to the superclass.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawerLayout.addDrawerListener(mDrawerToggle);
        // Brings the icon in line with the drawer's current open state right after the listener is
        // attached.
        mDrawerToggle.syncState();

        // The subtitle follows the thumb live, while the map reloads only when the finger lifts. A
        // drag from 0 to 4 therefore triggers one load, not four.
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0 shows today, and any other value n shows "Heute + n"; for example, 3
                // gives "Karte für Heute + 3".
                if (getSupportActionBar() != null) {
                    switch (progress) {
                        case 0:
                            getSupportActionBar().setSubtitle("Karte für: Heute");
                            break;
                        default:
                            getSupportActionBar().setSubtitle("Karte für Heute + " + progress);
                            break;
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // ladeDaten reads the final thumb position itself, together with the current
                // zeiger.
                ladeDaten();

            }
        });

        // Pull to refresh reloads the current type and day from the DWD host, not from Picasso's
        // memory cache. The Picasso callback in ladeDaten turns the indicator off again.
        swipeContainer.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // karten_url is null until the first ladeDaten call assigns it, hence the
                        // guard before invalidating.
                        if (karten_url != null) Picasso.with(mContext).invalidate(karten_url);
                        ladeDaten();
                    }
                });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Decides which banner is shown. A loaded SAS ad hides the AdView, and a failed one shows
        // the AdView instead. Both callbacks post their visibility changes through
        // executeOnUIThread because they touch views.
        SASAdView.AdResponseHandler bannerResponseHandler = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(final SASAdElement sasAdElement) {
                // everything went fine, the ad will be displayed
                // execute on UI thread
                mBannerView.executeOnUIThread(new Runnable() {
                    public void run() {
                        // Success: the SAS banner takes the slot and the AdView is hidden.
                        mBannerView.setVisibility(View.VISIBLE);
                        adView.setVisibility(View.GONE);
                        Log.d(TAG, "MAD-Banner verfügbar - Recycler");
                    }
                });
            }

            @Override
            public void adLoadingFailed(Exception e) {
                // execute on UI thread
                mBannerView.executeOnUIThread(new Runnable() {
                    public void run() {
                        // Failure: the AdView takes the slot and the SAS banner is removed from
                        // the layout.
                        mBannerView.setVisibility(View.GONE);
                        adView.setVisibility(View.VISIBLE);
                        Log.e(TAG, "MAD-Banner nicht verfügbar - Recycler");
                    }
                });
            }
        };

        // The AdView is requested regardless of the SAS outcome, so it already has an ad when
        // adLoadingFailed switches to it.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
        // The response handler above receives the result of this request and settles which banner
        // stays visible.
        mBannerView.loadAd(SITEID, PAGEIDID_BANNER, FORMATID_BANNER, true, "", bannerResponseHandler);

        // Each pick closes the drawer, resets the day to 0, maps the item id to a type constant
        // and reloads.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Flips the item's checked flag; ladeDaten then marks the item for zeiger as
                // checked in any case.
                if (menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);

                drawerLayout.closeDrawers();

                // Resetting to day 0 before ladeDaten keeps the offset inside every type's range.
                // The pollen and UV maps stop at 2, while WALDBRAND and GRASLAND go to 4.
                seek.setProgress(0);

                switch (menuItem.getItemId()) {

                    case R.id.wald:
                        zeiger = WALDBRAND;
                        break;

                    case R.id.gras:
                        zeiger = GRASLAND;
                        break;

                    case R.id.uv:
                        zeiger = UV;
                        break;

                    case R.id.hasel:
                        zeiger = HASEL;
                        break;

                    case R.id.erle:
                        zeiger = ERLE;
                        break;

                    case R.id.esche:
                        zeiger = ESCHE;
                        break;

                    case R.id.birke:
                        zeiger = BIRKE;
                        break;

                    case R.id.graeser:
                        zeiger = GRAESER;
                        break;

                    case R.id.roggen:
                        zeiger = ROGGEN;
                        break;

                    case R.id.beifuss:
                        zeiger = BEIFUSS;
                        break;

                    case R.id.ambrosia:
                        zeiger = AMBROSIA;
                        break;

                    default:
                        // Returns before ladeDaten, so zeiger and the shown map stay as they were,
                        // although the drawer is already closed and the seek bar reset.
                        Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
                        return true;
                }

                ladeDaten();
                return true;
            }
        });

        // The first load uses the type restored by getPrefs and the seek bar's starting progress.
        ladeDaten();

        // Öffne Navigation Drawer beim ersten Start der App
        if (!drawerState) {

            // Only on a start where the flag is still false. It is stored as true right away, so
            // later starts read true in getPrefs and skip this.
            drawerLayout.openDrawer(Gravity.LEFT);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("drawerState", true).apply();
        }
    }

    /**
     * Lade Daten je nach Einstellungen
     */
    private void ladeDaten() {

        // Both outcomes end the refresh indicator that is switched on below and by pull to
        // refresh. On error, Picasso puts error_karte into the view instead of the map.
        Callback call = new Callback() {

            @Override
            public void onSuccess() {
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void onError() {
                swipeContainer.setRefreshing(false);
            }

        };

        // The drawer's items stand in the order of the type constants.
        navigationView.setCheckedItem(navigationView.getMenu().getItem(zeiger).getItemId());
        // Switched on before Picasso.into because a map already in the memory cache can complete,
        // and call setRefreshing(false), inside that call.
        swipeContainer.setRefreshing(true);

        // Progress is read before this type's setMax call below, so the inner switch sees the
        // offset as the user left it; drawer picks reset it to 0 first.
        int value = seek.getProgress();
        Log.d(TAG, "Zeiger" + zeiger + "SeekPos " + value);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = prefs.edit();
        // Storing on every load lets the next onCreate reopen the type viewed last.
        editor.putInt("warnkarte_zeiger", zeiger).apply();

        // Each case sets the slider range and end label, then the toolbar title, then loads one
        // URL chosen by the day offset. Each load assigns karten_url inline, so pull to refresh
        // can evict exactly that URL from Picasso's memory cache.
        switch (zeiger) {
            case WALDBRAND:
                // WALDBRAND and GRASLAND offer offsets 0 to 4. Today's file has no number suffix,
                // and offset n appends n; for example, 2 loads wbx_stationen2.png.
                seek.setMax(4);
                // heute4 labels the end of a 0 to 4 range; the pollen and UV cases use heute2 for
                // 0 to 2.
                end.setText(getResources().getText(R.string.heute4));
                // getSupportActionBar returns null when no action bar is set, so each title update
                // is guarded.
                if (getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(getResources().getText(R.string.waldbrand));
                }

                // Only offsets 0 to 4 reach a Picasso request here.
                switch (value) {
                    case 0:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/agrar/wbx/wbx_stationen.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 1:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/agrar/wbx/wbx_stationen1.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 2:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/agrar/wbx/wbx_stationen2.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 3:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/agrar/wbx/wbx_stationen3.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 4:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/agrar/wbx/wbx_stationen4.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                }
                break;

            // Same scheme as WALDBRAND under the glfi path; for example, offset 4 loads
            // glfi_stationen4.png.
            case GRASLAND:
                seek.setMax(4);
                end.setText(getResources().getText(R.string.heute4));
                if (getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(getResources().getText(R.string.grasland));
                }

                switch (value) {
                    case 0:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/agrar/glfi/glfi_stationen.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 1:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/agrar/glfi/glfi_stationen1.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 2:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/agrar/glfi/glfi_stationen2.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 3:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/agrar/glfi/glfi_stationen3.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 4:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/agrar/glfi/glfi_stationen4.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                }

                break;

            // UV offers offsets 0 to 2. Its three file names are fixed rather than built from the
            // offset: 0, 1 and 2 load uv_brd12, uv_brd36 and uv_brd60.
            case UV:
                seek.setMax(2);
                end.setText(getResources().getText(R.string.heute2));
                if (getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(getResources().getText(R.string.uv));
                }

                switch (value) {
                    case 0:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/uvi/uv_brd12.jpg")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 1:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/uvi/uv_brd36.jpg")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 2:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/uvi/uv_brd60.jpg")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                }
                break;

            // The pollen types share the file pattern pollen_D_P. D is the offset plus one, and P
            // is a per-type number, 0 for HASEL; for example, offset 1 loads pollen_2_0.png.
            case HASEL:
                seek.setMax(2);
                end.setText(getResources().getText(R.string.heute2));
                if (getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(getResources().getText(R.string.hasel));
                }

                switch (value) {

                    case 0:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_1_0.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 1:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_2_0.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 2:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_3_0.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                }
                break;

            // ERLE uses P = 1; for example, offset 2 loads pollen_3_1.png.
            case ERLE:
                seek.setMax(2);
                end.setText(getResources().getText(R.string.heute2));
                if (getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(getResources().getText(R.string.erle));
                }

                switch (value) {
                    case 0:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_1_1.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 1:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_2_1.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 2:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_3_1.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                }
                break;
            // ESCHE uses P = 7, so P does not follow the order of the type constants.
            case ESCHE:
                seek.setMax(2);
                end.setText(getResources().getText(R.string.heute2));
                if (getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(getResources().getText(R.string.esche));
                }

                switch (value) {
                    case 0:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_1_7.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 1:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_2_7.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 2:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_3_7.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                }
                break;
            // BIRKE uses P = 2; for example, offset 0 loads pollen_1_2.png.
            case BIRKE:
                seek.setMax(2);
                end.setText(getResources().getText(R.string.heute2));
                if (getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(getResources().getText(R.string.birke));
                }

                switch (value) {
                    case 0:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_1_2.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 1:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_2_2.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 2:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_3_2.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                }
                break;

            // GRAESER uses P = 3.
            case GRAESER:
                seek.setMax(2);
                end.setText(getResources().getText(R.string.heute2));
                if (getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(getResources().getText(R.string.graeser));
                }

                switch (value) {
                    case 0:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_1_3.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 1:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_2_3.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 2:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_3_3.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                }
                break;

            // ROGGEN uses P = 4.
            case ROGGEN:
                seek.setMax(2);
                end.setText(getResources().getText(R.string.heute2));
                if (getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(getResources().getText(R.string.roggen));
                }

                switch (value) {
                    case 0:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_1_4.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 1:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_2_4.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 2:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_3_4.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                }
                break;

            // BEIFUSS uses P = 5.
            case BEIFUSS:

                seek.setMax(2);
                end.setText(getResources().getText(R.string.heute2));
                if (getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(getResources().getText(R.string.beifuss));
                }

                switch (value) {
                    case 0:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_1_5.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 1:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_2_5.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 2:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_3_5.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                }

                break;

            // AMBROSIA uses P = 6; for example, offset 2 loads pollen_3_6.png.
            case AMBROSIA:
                seek.setMax(2);
                end.setText(getResources().getText(R.string.heute2));
                if (getSupportActionBar()!=null){
                    getSupportActionBar().setTitle(getResources().getText(R.string.ambrosia));
                }

                switch (value) {
                    case 0:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_1_6.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 1:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_2_6.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                    case 2:
                        Picasso.with(mContext)
                                .load(karten_url = "https://www.dwd.de/DWD/warnungen/medizin/pollen/pollen_3_6.png")
                                .error(R.drawable.error_karte)
                                .into(karte, call);
                        break;
                }

                break;
        }
    }


    /**
     * Fills zeiger and drawerState from the default preferences. The defaults are WALDBRAND and
     * false, so a fresh install starts on the first type with the drawer opened. It must run
     * before ladeDaten, which indexes the menu with zeiger.
     */
    private void getPrefs() {

        SharedPreferences praeferenzen = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        zeiger = praeferenzen.getInt("warnkarte_zeiger", WALDBRAND);
        drawerState = praeferenzen.getBoolean("drawerState", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // menu_karten holds the facebook item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_karten, menu);
        return true;
    }

    /**
     * Shares a snapshot of the map as a photo through the share dialog, only if
     * ShareDialog.canShow allows it; otherwise the tap does nothing. Every item, facebook
     * included, then falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch (item.getItemId()) {

            case R.id.facebook:

                ShareDialog shareDialog = new ShareDialog(this);

                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    // This captures the ImageView as drawn, including the error image after a
                    // failed load, not the downloaded file.
                    Bitmap bitmap = getBitmapFromView(karte);
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build();

                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();

                    shareDialog.show(content);
                }
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size: the background first, or
     * white when there is none, then the view on top. The view must already be laid out, because
     * Bitmap.createBitmap rejects a width or height of 0.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable =view.getBackground();
        if (bgDrawable!=null) {
            bgDrawable.draw(canvas);
        }else{
            // Painting white first keeps transparent parts of the map from staying transparent in
            // the bitmap.
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

}
