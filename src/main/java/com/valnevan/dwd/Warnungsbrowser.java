/*
 * Shows German weather warnings in one screen whose ViewFlipper switches between a nationwide
 * warning map (child 0) and a RecyclerView list of warnings for one region (child 1). A region
 * comes from the start intent, the drawer's fixed region list, the search field or the favorite
 * menu item, and each route ends in ladeDaten. ladeDaten starts a LoaderTask, which fetches the
 * warnings off the UI thread and then fills the list, the title and the header image and flips to
 * the list. ladeMap reloads the map image and starts a StatistikLoaderTask that sets the title and
 * header from nationwide figures. Both tasks share one lazily created warnungsLader, and
 * switchFlipper refreshes the menu so that menu items depend on which child is visible.
 */
package com.valnevan.dwd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that hosts the region drawer, the search field, the map/list flipper, the share button
 * and two banner views; most state lives in fields so that listeners and the AsyncTask inner
 * classes can reach it.
 */
public class Warnungsbrowser extends AppCompatActivity {

    /**
     * Created on first use by whichever background task runs first, then reused by both task
     * types.
     */
    warnungsLader loader;
    private RecyclerView recycler;
    private RecyclerView.LayoutManager mLayoutManager;
    private AutoCompleteTextView search;
    private ProgressBar progress;
    private ImageView map;
    private ImageView header;
    private ViewFlipper flipper;
    private MyHelper myHelper;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * Adapter for the drawer's fixed country/region list; rebuilt by prepareListData at startup
     * and after every LoaderTask finishes.
     */
    ExpandableListAdapter listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    private CollapsingToolbarLayout toolBarLayout;
    private Context mContext;
    HashMap<String, List<String>> listDataChild;
    /**
     * Region of the most recent ladeDaten call; the share button passes it to MeldungsHandler to
     * build the share text.
     */
    private String aktuelleRegion = "";
    /**
     * Warnings last fetched by LoaderTask; null until a first load, which the share button checks
     * before building a share text.
     */
    ArrayList<Wetterwarnung> daten;
    /**
     * Region handed to the most recent ladeDaten call; refreshData repeats it when the swipe
     * gesture fires while the list is shown.
     */
    String lastSearch;
    private String TAG = "com.valnevan.dwd";
    /**
     * Final alias of the activity, used where an Activity is needed explicitly, for the input
     * method service and the share dialog.
     */
    final Activity MyActivity = this;
    /**
     * Filled by getPrefs from the "last_clicked_1" preference, which saveClicked writes; null when
     * nothing has been stored yet.
     */
    private String last_clicked_1;
    /**
     * Favorite region from the "bevorzugte_region" preference, or null when none is set, which the
     * favorite menu item reports with a Snackbar.
     */
    private String favorite_region;
    private SASBannerView mBannerView;
    // Banner variables
    private static final int SITEID = 65920;
    private static final String PAGEIDID_BANNER = "507140";
    private static final int FORMATID_BANNER = 12290;
    /**
     * Fallback banner, loaded first and visible until the other banner reports a result.
     */
    private AdView adView;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Activity title captured in onCreate; the drawer toggle puts it back into the action bar
     * whenever the drawer opens.
     */
    private CharSequence mDrawerTitle;

    // Diese Methode wird beim Starten der Activity aufgerufen
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before the layout is set, so the share dialog used from
        // the options menu can work.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_warnungsbrowser);
        myHelper = new MyHelper(this);
        // Loads the stored last region and favorite region into fields before any listener can
        // read them.
        getPrefs();
        mContext = this;

        final String intentkey;

        // Activity wurde mit einem Extra aufgerufen - lade die entsprechende Region aus dem Extra
        Intent intent = getIntent();
        // Optional region name passed in by the caller; when present the list is loaded at once,
        // otherwise the map is shown.
        intentkey = intent.getStringExtra("REGION");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolBarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        // Wird für die Auswahl einer Region benötigt - die einzelnen fest eingestellten Regionen
        expListView = (ExpandableListView) findViewById(R.id.left_drawer_list);
        header = (ImageView) findViewById(R.id.header);
        map = (ImageView) findViewById(R.id.map);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        flipper = (ViewFlipper) findViewById(R.id.flipper);
        final TextInputLayout wrapper = (TextInputLayout) findViewById(R.id.wrapper);
        search = (AutoCompleteTextView) findViewById(R.id.search);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        progress = (ProgressBar) findViewById(R.id.progressBar);
        mBannerView = (SASBannerView) findViewById(R.id.banner);
        adView = (AdView) findViewById(R.id.adView);

        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();

        // getSupportActionBar can return null, so the up/home button is only enabled when a bar
        // exists.
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

        // The collapsing toolbar shows the activity title until a task replaces it with a warning
        // count.
        toolBarLayout.setTitle(getTitle());
        mDrawerTitle = getTitle();

        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change;
        // the layout manager is attached later in LoaderTask.onPostExecute.
        recycler.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);

        // Callback for the Smart AdServer system if banner is ready to show
        // if failed -> the AdMob Banner is shown
        SASAdView.AdResponseHandler bannerResponseHandler = new SASAdView.AdResponseHandler() {
            // Smart banner delivered an ad: show it and hide the AdMob fallback; the change is
            // posted through executeOnUIThread so the views are touched on the UI thread.
            @Override
			public void adLoadingCompleted(SASAdElement adElement) {
				mBannerView.executeOnUIThread(new Runnable() {
					@Override
                    public void run() {
						mBannerView.setVisibility(View.VISIBLE);
						adView.setVisibility(View.GONE);
                        Log.d(TAG, "MAD-Banner verfügbar - Recycler");
					}
				});

			}

            // Smart banner failed: keep the AdMob banner visible and hide the empty Smart banner
            // view.
            @Override
			public void adLoadingFailed(Exception e) {
				mBannerView.executeOnUIThread(new Runnable() {
                    @Override
					public void run() {
						mBannerView.setVisibility(View.GONE);
						adView.setVisibility(View.VISIBLE);
                        Log.e(TAG, "MAD-Banner nicht verfügbar - Recycler");
					}
				});
			}
		};

        // A default AdMob request with no targeting; this banner shows until the Smart banner
        // callback decides otherwise.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
		// AdMob Banner is used as default - if the Smart AdServer Banner is ready to show it
		// will be switch immediately
        mBannerView.loadAd(SITEID, PAGEIDID_BANNER, FORMATID_BANNER, true, "", bannerResponseHandler);

        // The FAB shares either the current region's warnings (list shown) or a fixed text about
        // the national map (map shown).
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Wenn die RecyclerView angezeigt wird (wie üblich)
                    if (flipper.getDisplayedChild() == 1) {
                        // Wenn Daten vorhanden sind, teile sie
                        if (daten != null) {
                            // MeldungsHandler turns the fetched warnings and current region into a
                            // subject and body for a plain-text ACTION_SEND chooser.
                            MeldungsHandler txtHandler = new MeldungsHandler(daten, aktuelleRegion, mContext);
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, txtHandler.getShareSubject());
                            sendIntent.putExtra(Intent.EXTRA_TEXT, txtHandler.getShareBody());
                            startActivity(Intent.createChooser(sendIntent, "Ziel auswählen"));
                        }
                        // Wenn noch keine Daten vorhanden sind, zeige Meldung "Teilen nicht möglich" an
                        else {
                            Snackbar.make(view, "Teilen nicht möglich", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                        // Wenn die Map angezeigt wird
                    } else {
                        // Map is shown: share a fixed subject plus a text containing the weather
                        // service's warning page and the app's store page.
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Aktuelle Warnlage in Deutschland");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "http://www.dwd.de/DE/wetter/warnungen/warnWetter_node.html" + "\n\n" + "Gesendet mit der Android App Wetterwarner" + "\n " + "https://play.google.com/store/apps/details?id=com.valnevan.dwd");
                        startActivity(Intent.createChooser(sendIntent, "Ziel auswählen"));
                    }
                }
            });
        }

        // the view is prepare for the choice of my fixed regions
        prepareListData();
        // the navigator for choosing  this regions is initialized
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            // Opening the drawer puts the saved activity title back into the action bar.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(mDrawerTitle);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Each region row in the drawer carries its region key as its view tag; rows without a tag
        // return false so the list handles the click itself, for example group headers toggling.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView view, View v, int groupPosition, int childPosition, long id) {
                boolean result = false;
                String link = (String) v.getTag();
                if (link != null) {
                    ladeDaten(link);
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    result = true;
                }
                return result;
            }
        });

        // Every flip slides the new child in from the right and the old one out to the left.
        flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_out));

        // the search view is initialized
        search.setAdapter(myHelper.getRegionsList());

        // Hint is set on the TextInputLayout wrapper, which floats it above the field; skipped if
        // the layout has no wrapper.
        if (wrapper != null) {
            wrapper.setHint("Region suchen");
        }

        search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Wenn Territorie aus Liste ausgewählt wurde
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected suggestion text itself is the region key handed to ladeDaten.
                String token = (String) parent.getAdapter().getItem(position);
                ladeDaten(token);
            }

        });

        // Pull-to-refresh reloads whatever the flipper currently shows; the spinner is stopped
        // again by the task or by the map image callbacks.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Startet den Ladevorgang der Wetterwarnungen entsprechend dem Inhalt des Extras, wenn Extra nicht null
        if (intentkey != null) {
            // Intent start path: go straight to the list for the given region.
            Log.d(TAG, "Region übergeben: " + intentkey);
            ladeDaten(intentkey);
        } else {
            // No region given: the flipper stays on its first child, the map, which is loaded
            // here.
            ladeMap();
        }

        // Tapping the map opens the region drawer so the user can pick a region to view in detail.
        map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Öffne die Leiste
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }

        });

        // Search icon is drawn as the field's right compound drawable only while the field has
        // text; a tap on it starts the search.
        final Drawable suchIcon = ContextCompat.getDrawable(this, android.R.drawable.ic_menu_search);

        // Such-Icon rechts im Suchfeld, ein Tippen darauf startet die Suche
        if (suchIcon != null) {
            // Bounds must be set explicitly because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, uses the drawable's existing bounds.
            suchIcon.setBounds(0, 0, suchIcon.getIntrinsicWidth(), suchIcon.getIntrinsicHeight());
            // Start with no icon since the field is empty at this point.
            search.setCompoundDrawables(null, null, null, null);
            search.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Index 2 of getCompoundDrawables is the right drawable; with no icon shown,
                    // taps are ignored here.
                    if (search.getCompoundDrawables()[2] == null) {
                        return false;
                    }
                    // Only the finger-lift ends a tap, so down and move events are passed on
                    // untouched.
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    // A tap counts as on the icon when x lies within the icon width left of the
                    // right padding, e.g. width 600, paddingRight 20, icon 48 gives x > 532.
                    if (event.getX() > search.getWidth() - search.getPaddingRight() - suchIcon.getIntrinsicWidth()) {
                        ladeDaten(search.getText().toString());
                    }
                    // Returning false lets the field still handle the touch normally, for example
                    // cursor placement and focus.
                    return false;
                }
            });
        }


        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Das Such-Icon wird nur angezeigt, wenn Text in die TextView eingegeben wurde
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text removes the right drawable, so the touch listener above sees null and
                // stops reacting.
                search.setCompoundDrawables(null, null, search.getText().toString().equals("") ? null : suchIcon, null);
            }
        });

        // Sets a listener for a "user clicked on search button in keyboard" event
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action triggers a load; other actions return false
                // and keep their default handling.
                boolean handled = false;
                // Wenn der User in der Tastatur das Suchen Icon geklickt hat, dann starte den Ladevorgang
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ladeDaten(search.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
    }



    /*
    *
    * Lifecycle
    */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // ActionBarDrawerToggle needs syncState after restoration so the hamburger/arrow icon
        // matches the drawer's restored open state.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle is told about configuration changes so it can update its icon after, for
        // example, a rotation.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }


    /*
    * Tool Bar Listener Methods
    *
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toggle handles the home button and opens or closes the drawer; all other items fall
        // through to the switch.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            result = true;
        } else {
            switch (item.getItemId()) {
                case R.id.facebook:
                    // Facebook sharing of the national map image only happens while the map is
                    // shown; the item is also hidden otherwise by onPrepareOptionsMenu.
                    if (flipper.getDisplayedChild() == 0) {
                        ShareDialog shareDialog = new ShareDialog(this.MyActivity);
                        // canShow checks whether a link share dialog can be shown on this device
                        // before building the content.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setImageUrl(Uri.parse("http://www.dwd.de/DWD/warnungen/warnapp/json/warning_map_de.png"))
                                    .setContentUrl(Uri.parse("https://www.dwd.de/DWD/warnungen/warnapp_gemeinden/json/warnungen_gemeinde_map_de.png"))
                                    .setContentTitle("Aktuelle Wetterwarnlage in Deutschland")
                                    .setShareHashtag(new ShareHashtag.Builder()
                                            .setHashtag("#AndroidWetterwarner")
                                            .build())
                                    .setContentDescription("Die aktuelle Wetterwarnlage in Deutschland")
                                    .build();
                            shareDialog.show(linkContent);
                        }
                    }
                    break;

                case R.id.map:
                    // From the list, flip to the map and reload it; if the map is already visible
                    // only a Snackbar is shown.
                    if (flipper.getDisplayedChild() == 1) {
                        switchFlipper(0);
                        ladeMap();
                    } else {
                        Snackbar.make(recycler, "Karte wird bereits angezeigt", Snackbar.LENGTH_LONG).show();
                    }
                    break;

                case R.id.zoomout:
                    // Text size changes apply to the warnings adapter, which exists only once a
                    // LoaderTask has set it, so they run only while the list is shown.
                    if (flipper.getDisplayedChild() == 1 && recycler != null) {
                        MyAdapterWetterwarnungen adapter = (MyAdapterWetterwarnungen) recycler.getAdapter();
                        adapter.resetTextsize();
                    }
                    break;

                case R.id.zoomin:
                    if (flipper.getDisplayedChild() == 1 && recycler != null) {
                        MyAdapterWetterwarnungen adapter = (MyAdapterWetterwarnungen) recycler.getAdapter();
                        adapter.increaseTextsize();
                    }
                    break;

                case R.id.favorite:
                    // favorite_region is read by getPrefs, so a favorite set in the settings
                    // becomes visible after the next getPrefs call.
                    if (favorite_region != null) {
                        ladeDaten(favorite_region);
                    } else {
                        Snackbar.make(recycler, "Keine bevorzugte Region in den Einstellungen eingestellt", Snackbar.LENGTH_LONG).show();
                    }
                    break;

                default:
                    break;
            }

            // Runs after every switch case as well, so the value returned for these items is
            // whatever the superclass reports.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    // Wechselt die angezeigte View und aktualisiert das Menü
    private void switchFlipper(int i) {
        // Invalidating the menu makes onPrepareOptionsMenu run again, which shows or hides the
        // Facebook item for the new child.
        flipper.setDisplayedChild(i);
        supportInvalidateOptionsMenu();
    }


    /**
     * Funktion welche die Seite lädt.
     */
    private void ladeDaten(String in) {

        // Stored before the task starts so sharing and refresh refer to the region being loaded.
        aktuelleRegion = in;

        // The soft keyboard is hidden through the focused view's window token; with no focused
        // view or no token there is nothing to hide.
        InputMethodManager inputManager = (InputMethodManager) MyActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = MyActivity.getCurrentFocus();
        if (v != null) {
            IBinder binder = v.getWindowToken();

            if (binder != null) {
                inputManager.hideSoftInputFromWindow(binder, 0);
            }
        }

        // Schließe die Leiste, wenn sie offen ist
        mDrawerLayout.closeDrawer(Gravity.LEFT);

        // The region and this activity are bundled because AsyncTask.execute takes parameters of a
        // single type.
        MyTaskParams params = new MyTaskParams(in, this);
        lastSearch = in;
        new LoaderTask().execute(params);
    }

    /*
     * sets the data to be displayed in the ExpandableListView
     * is initialized on startup
     */
    private void prepareListData() {
        // Headers are the country names and listDataChild maps each header to its regions; the
        // adapter needs both to stay keyed alike.
        listDataHeader = myHelper.getCountries();
        // Adding child data
        listDataChild = myHelper.getRegionsForCountries();
        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
    }

    // Hintergrundbild des Headers anpassen
    private void setHeaderBackground(int type) {
        // Hintergrundbild entsprechend der Warnmeldung setzen
        switch (type) {
            // Maps the warning type from MeldungsHandler to a header image; types 8, 10, 20 and -2
            // (used when there is no warning) show the sunny header, unlisted types fall back to
            // the rain image.
            case 0:
                Picasso.with(this)
                        .load(R.drawable.header_gewitter)
                        .into(header);
                break;

            case 1:
                Picasso.with(this)
                        .load(R.drawable.header_storm)
                        .into(header);
                break;

            case 2:
                Picasso.with(this)
                        .load(R.drawable.header_rain)
                        .into(header);
                break;

            case 3:
                Picasso.with(this)
                        .load(R.drawable.card_schnee)
                        .into(header);
                break;

            case 5:
                Picasso.with(this)
                        .load(R.drawable.header_kaelte)
                        .into(header);
                break;

            case 6:
                Picasso.with(this)
                        .load(R.drawable.header_glaette)
                        .into(header);
                break;

            case 8:
                Picasso.with(this)
                        .load(R.drawable.header_sunny)
                        .into(header);
                break;

            case 10:
                Picasso.with(this)
                        .load(R.drawable.header_sunny)
                        .into(header);
                break;

            // -2 is passed by LoaderTask when the handler reports no warning at all.
            case -2:
                Picasso.with(this)
                        .load(R.drawable.header_sunny)
                        .into(header);
                break;

            case 20:
                Picasso.with(this)
                        .load(R.drawable.header_sunny)
                        .into(header);
                break;

            case 4:
                Picasso.with(this)
                        .load(R.drawable.card_nebel)
                        .into(header);
                break;

            // Any type not listed above, including 7 and 9, gets the rain header.
            default:
                Picasso.with(this)
                        .load(R.drawable.header_rain)
                        .into(header);
        }

    }

    /**
     * Daten auffrischen
     */
    private void refreshData() {
        // List shown: repeat the last region; with no earlier load nothing is started here.
        if (flipper.getDisplayedChild() == 1) {
            if (lastSearch != null) {
                ladeDaten(lastSearch);
            }
        } else {
            // Map shown: reload the map image and the national figures.
            ladeMap();
        }
    }

    // Speichert Zeichenkette (über gefundenen Ort) in dem sharedPreferences
    private void saveClicked(String key) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // An empty key is never stored, so a previously stored region survives an empty search.
        if (!key.equals("")) {
            sharedPref.edit().putString("last_clicked_1", key).apply();
        }

        // Reloads the fields so last_clicked_1 reflects the value just written.
        getPrefs();
    }

    // Hole Sharedpreferences von letztem Ort
    private void getPrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Warnungsbrowser.this);
        // Both values default to null when the preference has never been written.
        this.last_clicked_1 = preferences.getString("last_clicked_1", null);
        this.favorite_region = preferences.getString("bevorzugte_region", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Menu items are defined in menu_browser; their visibility is adjusted in
        // onPrepareOptionsMenu.
        inflater.inflate(R.menu.menu_browser, menu);
        return true;
    }

    // Methode welche neue Bildquelle lädt
    private void ladeMap() {
        // Karte neu laden und anzeigen

        progress.setVisibility(View.VISIBLE);
        // Spinner and progress bar stay on until one of the Picasso callbacks below clears them.
        swipeContainer.setRefreshing(true);

        // NO_CACHE skips Picasso's memory cache so each call fetches the current map image; on
        // failure the reload2 drawable is shown instead.
        Picasso.with(this)
                .load("https://www.dwd.de/DWD/warnungen/warnapp_gemeinden/json/warnungen_gemeinde_map_de.png")
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .error(R.drawable.reload2)
                .into(map, new com.squareup.picasso.Callback() {

                    @Override
                    public void onSuccess() {
                        // Success and error both end the loading state the same way; only the
                        // drawn image differs.
                        if (progress  != null) {
                            progress.setVisibility(View.GONE);
                            swipeContainer.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError() {
                        if (progress  != null) {
                            progress.setVisibility(View.GONE);
                            swipeContainer.setRefreshing(false);
                        }
                    }
                });

        // Hole Statistik, also den akutell höchsten Type
        MyTaskParamsStatistik params = new MyTaskParamsStatistik(null, this);
        // The land argument is null, so the statistics are requested for the whole country rather
        // than one area.
        new StatistikLoaderTask().execute(params);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The Facebook item is visible only while the map (child 0) is displayed.
        if(flipper.getDisplayedChild() == 0) {
            MenuItem item = menu.findItem(R.id.facebook);
            item.setVisible(true);
        } else {
            MenuItem item = menu.findItem(R.id.facebook);
            item.setVisible(false);
        }
        return true;
    }


    // Bündelt die Parameter für den LoaderTask in einem Objekt
    private static class MyTaskParams {
        /**
         * Context used by the task to create warnungsLader when none exists yet.
         */
        Context con;
        String region;

        MyTaskParams(String region, Context con) {
            this.region = region;
            this.con = con;
        }
    }

    // Bündelt die Parameter für den StatistikLoaderTask in einem Objekt
    private static class MyTaskParamsStatistik {
        /**
         * Land passed to warnungsLader.getStatistik; ladeMap always passes null.
         */
        Context con;
        String land;

        MyTaskParamsStatistik(String land, Context con) {
            this.land = land;
            this.con = con;
        }
    }

    /**
     * Fetches warnings for one region in doInBackground and updates title, header, list adapter
     * and flipper in onPostExecute on the UI thread.
     */
    private class LoaderTask  extends AsyncTask<MyTaskParams, String, String> {

        /**
         * id and con are never assigned by this task, so con keeps Java's default of null.
         */
        int id;
        String region;
        Context con;

        @Override
        protected String doInBackground(MyTaskParams... params) {

            // The loader is created lazily from the passed context and then kept in the activity
            // field for all later tasks.
            if (loader == null) {
                loader = new warnungsLader(params[0].con);
            }

            Log.d(TAG, "doInBackground-Methode");
            region = params[0].region;
            Log.d(TAG, "Unwetterseite laden für " + params[0].region);
            // The region is saved as the last clicked one before the fetch, whether or not data
            // comes back.
            saveClicked(region);
            // Getten und Setten der Daten
            daten = loader.getWarnungen(region);
            // This value will be returned to postExecute()
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d(TAG, "onPostExecute-Methode");
            // Drawer data and preferences are reloaded after each fetch, so regions or favorites
            // saved meanwhile show up.
            prepareListData();
            getPrefs();
            MeldungsHandler handler = new MeldungsHandler(daten, region, con);

            // Singular title for exactly one warning, plural otherwise, including zero, e.g. "1
            // Warnung" or "3 Warnungen".
            if (handler.getMeldungsCount() == 1) {
                toolBarLayout.setTitle(handler.getMeldungsCount() + " Warnung");
            } else {
                toolBarLayout.setTitle(handler.getMeldungsCount() + " Warnungen");
            }

            // With at least one warning the header follows the highest warning type; otherwise -2
            // selects the sunny header.
            if (handler.getIsWarnung()) {
                setHeaderBackground(handler.getHoechsteType());
            } else {
                setHeaderBackground(-2);
            }

            // A new adapter per load, so a text size set with the zoom items starts over from the
            // adapter's own default.
            MyAdapterWetterwarnungen adapter = new MyAdapterWetterwarnungen(daten);
            adapter.setRegion(region);
            recycler.setAdapter(adapter);
            // The layout manager created in onCreate is attached here, on the first completed
            // load.
            recycler.setLayoutManager(mLayoutManager);

            // Flip to the list and refresh the menu; the swipe spinner started in onPreExecute is
            // stopped afterwards.
            switchFlipper(1);
            swipeContainer.setRefreshing(false);
        }

        @Override
        protected void onPreExecute() {

            // The list is hidden and the refresh spinner shown while the fetch runs.
            recycler.setVisibility(View.GONE);
            swipeContainer.setRefreshing(true);

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }

    }

    /**
     * Loads nationwide warning figures in the background and shows the count and a header image
     * matching the reported type.
     */
    private class StatistikLoaderTask  extends AsyncTask<MyTaskParamsStatistik, String, String> {

        /**
         * Set in doInBackground and read in onPostExecute; a null result leaves title and header
         * untouched.
         */
        WarnungsStatistik statistik;
        int id;
        String land;
        Context con;

        @Override
        protected String doInBackground(MyTaskParamsStatistik... params) {

            // Same lazy creation as in LoaderTask, so whichever task runs first creates the shared
            // loader.
            if (loader == null) {
                loader = new warnungsLader(params[0].con);
            }

            Log.d(TAG, "doInBackground-Methode");
            land = params[0].land;
            Log.d(TAG, "Statistik laden für " + params[0].land);
            // Getten und Setten der Daten
            statistik = loader.getStatistik(land);
            // This value will be returned to postExecute()
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (statistik != null) {
                Log.d(TAG, "onPostExecute-Methode Statistik " + statistik.getCount());
                // Always uses the plural form, even for a count of one.
                toolBarLayout.setTitle(statistik.getCount() + " Warnungen");

                // This mapping differs from setHeaderBackground: here 5 shows the slippery-road
                // header and 6 the snow image, and types 3 and 8 are not listed.
                switch (statistik.getType()) {
                    case 0:
                        Picasso.with(mContext)
                                .load(R.drawable.header_gewitter)
                                .into(header);
                        break;

                    case 1:
                        Picasso.with(mContext)
                                .load(R.drawable.header_storm)
                                .into(header);
                        break;

                    case 2:
                        Picasso.with(mContext)
                                .load(R.drawable.header_rain)
                                .into(header);
                        break;

                    case 4:
                        Picasso.with(mContext)
                                .load(R.drawable.card_nebel)
                                .into(header);
                        break;

                    case 5:
                        Picasso.with(mContext)
                                .load(R.drawable.header_glaette)
                                .into(header);
                        break;

                    case 6:
                        Picasso.with(mContext)
                                .load(R.drawable.card_schnee)
                                .into(header);
                        break;

                    default:
                        // Unlisted types keep the current header and are reported as a custom
                        // Answers event carrying the type value.
                        Answers.getInstance().logCustom(new CustomEvent("Neuer Type").putCustomAttribute("Type", statistik.getType()));
                        break;
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The title is cleared while loading; it stays empty if no statistics come back.
            toolBarLayout.setTitle("");
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... text) {
        }
    }
}
