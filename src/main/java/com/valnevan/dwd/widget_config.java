/*
 * Lets the user pick a warning region for a newly placed home screen widget, stores that choice
 * under the widget id, and fills the widget once with freshly loaded warnings. onCreate wires two
 * buttons. The first opens a dialog with two linked spinners: choosing an entry in the first swaps
 * the second spinner's list, and OK turns the second spinner's choice into a region name and a
 * kuerzel via getKuerzel. The second button saves both with saveTitlePref, starts Loader and
 * returns RESULT_OK. Loader fetches warnings off the main thread and builds RemoteViews with
 * image, level, count, time and click actions. A list dialog built from
 * DatenbankHandler.getFavoriten offers another way to set region and kuerzel, with per-row
 * deletion.
 */
package com.valnevan.dwd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Launched by the widget host with the id of the widget being added; the fields carry the dialog
 * views and the pending choice (region, kuerzel, selected) between the button callbacks.
 */
public class widget_config extends ActionBarActivity {

	/**
	 * Widget id from the launching intent; it stays 0, the value of INVALID_APPWIDGET_ID, when the
	 * intent has no extras.
	 */
	private int mAppWidgetId;
	/**
	 * Application context, handed to saveTitlePref and to Loader, which keeps running after this
	 * activity has finished.
	 */
	Context context;
	/**
	 * A widget id is appended to each key prefix below, so each widget keeps its own entries in
	 * this preferences file.
	 */
	private static final String PREFS_NAME = "com.valnevan.dwd.widget";
	private static final String PREF_PREFIX_KEY = "kuerzel_";
	private static final String PREF_PREFIX_KEY_REGION = "region_";
	private static String TAG = "com.valnevan.dwd";
	final Activity activity = this;
	private String kuerzel;
	private TextView t1;
	private Spinner s1;
	private Spinner s2;
	private String region;
	private Button b1;
	private Button b2;
	/**
	 * Outer activity reference for dialogs, inflaters and adapters; inside the anonymous
	 * listeners, this would refer to the listener instead.
	 */
	final Activity MyActivity = this;
    /**
     * Created lazily by the first Loader run and reused by later runs.
     */
    private warnungsLader warnungshelper;
	/**
	 * Set only after a region and kuerzel were chosen, by the dialog's OK or by a list entry; the
	 * save button refuses to proceed while it is false.
	 */
	private boolean selected = false;
	private ActionBar actionBar;
	/**
	 * Row index chosen for deletion, handed from the delete icon's listener to the confirm
	 * dialog's listener.
	 */
	private int pos_del;
	Toolbar toolbar;
	
	@SuppressLint("Override") 
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Reported until saving succeeds, so backing out of this screen tells the host to drop the
		// new widget.
		setResult(RESULT_CANCELED);
		Log.d(TAG, "widget config onCreate");
		setContentView(R.layout.config);
		
		// The toolbar from the config layout serves as action bar; it must be set before
		// getSupportActionBar can return it.
		toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setTitle("Widget konfigurieren");
		actionBar.setDisplayShowTitleEnabled(true);
		
		context = getApplicationContext();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// Covers both a missing extra and a missing extras bundle.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		b1 = (Button) findViewById(R.id.button1);
		b2 = (Button) findViewById(R.id.button2);
		t1 = (TextView) findViewById(R.id.textView1);
		
		// The region dialog is built anew on each click, so s1 and s2 always point at the spinners
		// of the dialog opened last.
		b1.setOnClickListener(new OnClickListener() {
			

			public void onClick(View v) {
				Log.d(TAG, "Region ausw\u00e4hlen");
				View selektionsview = LayoutInflater.from(MyActivity)
						.inflate(R.layout.select_region, null);

				String title = "Region ausw\u00e4hlen";

				AlertDialog.Builder alertbox = new AlertDialog.Builder(
						MyActivity);
				alertbox.setTitle(title);
				alertbox.setView(selektionsview);
				alertbox.setIcon(R.drawable.ic_launcher);
				
				s1 = (Spinner) selektionsview.findViewById(R.id.spinner1);
				s2 = (Spinner) selektionsview.findViewById(R.id.spinner2);
				
				
				// The first spinner lists R.array.bundeslaender; its position selects the arrays
				// in createArray and getKuerzel, so those switches must follow the same order.
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
			            MyActivity, R.array.bundeslaender, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				s1.setAdapter(adapter);
				
				// Every selection in s1, including the initial one after layout, refills s2.
				s1.setOnItemSelectedListener(new MyOnLandSelectedListener());
				
				
				/*
				 * Aktionen beim Klicken auf OK werden definiert
				 */
				alertbox.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Stores the display name, then the kuerzel at the same position
								// of the matching code array; getKuerzel also reads s1, so this
								// needs both spinners of the same dialog.
								region = s2.getSelectedItem().toString();
								kuerzel = getKuerzel(s2.getSelectedItemPosition());
								t1.setText("Region " + region + " ausgew\u00e4hlt");
								selected = true;
								dialog.cancel();
							}
						});

				/* click listener auf den Abbrechen button */
				alertbox.setNegativeButton("Abbrechen",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});

				alertbox.show();
			}
		});
		
		b2.setOnClickListener(new OnClickListener() {
			

			public void onClick(View v) {
				
				// Without a chosen region nothing is saved and the activity stays open.
				if (selected) {
				Log.d(TAG, "Speichern ausgew\u00e4hlt" + mAppWidgetId);
				// Persists first, so later updates of this widget find its kuerzel and region
				// under its id.
				saveTitlePref(context, mAppWidgetId, kuerzel, region);
				
				final MyTaskParams params = new MyTaskParams(kuerzel, region,mAppWidgetId,context);
				// Loads warnings asynchronously; the task keeps running after finish() below and
				// fills the widget itself through AppWidgetManager.
				new Loader().execute(params);
					
				// The host expects the widget id back with RESULT_OK in order to keep the widget.
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				setResult(RESULT_OK, resultValue);
				finish();
				}
				else {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Bitte eine Region ausw\u00e4hlen", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});
	}

	/**
	 * Bundles the values Loader needs into the single parameter type that AsyncTask.execute
	 * passes.
	 */
	private static class MyTaskParams {
		String kuerzel;
		String region;
		int id;
		Context con;

		MyTaskParams(String kuerzel, String region, int id, Context con) {
			this.kuerzel = kuerzel;
			this.region = region;
			this.id = id;
			this.con = con;
		}
	}



	/**
	 * Broadcast action set on the reload button's intent, addressed to wetterwarner_widget.
	 */
	public static String MY_WIDGET_UPDATE = "MY_OWN_WIDGET_UPDATE";
	
	/**
	 * Downloads warnings on a background thread and applies them to the widget on the main thread;
	 * the fields carry the task input from doInBackground to onPostExecute.
	 */
	private class Loader extends AsyncTask<MyTaskParams, String, String> {
		ArrayList<Wetterwarnung> warnungen;
		String region;
		Context con;
		int id;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Laedt die Warnungen fuer die gewaehlte Region
		 * */
		protected String doInBackground(MyTaskParams... args) {		
			// Uses the outer warnungshelper field, so a later task reuses the same instance.
			if (warnungshelper == null)
				warnungshelper = new warnungsLader(args[0].con);
			Log.d(TAG,"doInBackground-Methode");
			region = args[0].region;
			con = args[0].con;
			id = args[0].id;
			Log.d(TAG,"Unwetterseite laden f\u00fcr " + args[0].region);
			// Only args[0] is read; a null result here selects the error branch in onPostExecute.
			warnungen = warnungshelper.getWarnungen(region);
			return null;
		}

		protected void onProgressUpdate(String... message) {

		}

		/**
		 * Aktualisiert das Widget mit den geladenen Warnungen
		 * **/
		@Override
		protected void onPostExecute(String result) {
			Log.d(TAG,"onPostExecute-Methode");
			// Error branch: only the reload button is wired so the user can retry, and image,
			// texts and count keep the layout's defaults because the RemoteViews start fresh from
			// widget_layout.
			if (warnungen == null) {
				Log.e(TAG,"Fehler beim aktualisieren des Widgets");
				RemoteViews views = 
						new RemoteViews(con.getPackageName(),
						R.layout.widget_layout);
				Intent intent = new Intent(con, wetterwarner_widget.class);
				intent.setAction(MY_WIDGET_UPDATE);
				intent.putExtra("com.valnevan.dwd.id",id);
				// The request code is the widget id, so each widget gets its own PendingIntent;
				// extras alone do not make PendingIntents distinct.
				PendingIntent pi = PendingIntent.getBroadcast(con, id, intent, 0);
				views.setOnClickPendingIntent(R.id.reload_button, pi);
				AppWidgetManager manager = AppWidgetManager.getInstance(con);
				// The hourly period (3600000 ms) is set in the provider XML; getAppWidgetInfo gives
				// only a copy, and null once the widget has been removed.
				if (manager.getAppWidgetInfo(id) != null) {
					Log.d(TAG,"Frequenz: " + manager.getAppWidgetInfo(id).updatePeriodMillis);
					manager.updateAppWidget(id, views);
				}
			}
			else {
				// MeldungsHandler derives from the list the count, whether any warning exists, the
				// highest level and its icon.
				MeldungsHandler myHandler = new MeldungsHandler(warnungen, region,con);

                int anzahl = myHandler.getMeldungsCount();
                RemoteViews views = 
                		new RemoteViews(con.getPackageName(),
                		R.layout.widget_layout);
                if (myHandler.getIsWarnung()) {
                    int warnungslevel = myHandler.getHoechsteWarnstufe();
                    int img_res = myHandler.getHoechsteIcon(con);


                    Log.d(TAG,"Wir haben eine Warnung  - Widget setzen");
                    // When getHoechsteIcon returns -1, the image falls back to
                    // warnsignal_gewitter.
                    if (img_res != -1) {
                    	views.setImageViewResource(R.id.widget_image, img_res);
                    }
                    else {
                    	views.setImageViewResource(R.id.widget_image, R.drawable.warnsignal_gewitter);
                    }
                    // Circle and count are made visible explicitly, because each update starts
                    // from the layout and the no-warning branch hides them.
                    views.setViewVisibility(R.id.level, View.VISIBLE);
                    views.setViewVisibility(R.id.count, View.VISIBLE);
                    views.setTextViewText(R.id.count, Integer.toString(anzahl));
                    // The level picks the circle colour and the count's text colour: black text
                    // for levels 1 and 2, white from 3 on. For example, level 3 gives kreis_orange
                    // with white text. Levels other than 1 to 5, 8, 10 and 20 set no circle and
                    // leave the count in the layout's colour.
                    switch (warnungslevel) {

                        case 1:
                        	views.setImageViewResource(R.id.level, R.drawable.kreis_grau);
                            views.setTextColor(R.id.count, Color.BLACK);
                            break;
                        case 2:
                        	views.setImageViewResource(R.id.level, R.drawable.kreis_gelb);
                        	views.setTextColor(R.id.count, Color.BLACK);
                        	break;
                        case 3:
                        	views.setImageViewResource(R.id.level, R.drawable.kreis_orange);
                        	views.setTextColor(R.id.count, Color.WHITE);
                        	break;
                        case 4:
                        	views.setImageViewResource(R.id.level, R.drawable.kreis_rot);
                        	views.setTextColor(R.id.count, Color.WHITE);
                        	break;
                        case 5:
                        	views.setImageViewResource(R.id.level, R.drawable.kreis_violett);
                        	views.setTextColor(R.id.count, Color.WHITE);
                        	break;
                        case 8:
                        case 10:
                        	views.setImageViewResource(R.id.level, R.drawable.kreis_lila);
                        	views.setTextColor(R.id.count, Color.WHITE);
                        	break;
                        case 20:
                        	views.setImageViewResource(R.id.level, R.drawable.kreis_uv);
                    		views.setTextColor(R.id.count, Color.WHITE);
                        	break;

                    }

                } else {
                	// No warning: the image shows the sun, and both the circle and the count are
                	// hidden.
                	Log.d(TAG,"Wir haben keine Warnung - Widget setzen");
                	views.setImageViewResource(R.id.widget_image, R.drawable.sonne);
                	views.setViewVisibility(R.id.level, View.GONE);
                	views.setViewVisibility(R.id.count,View.GONE);


                }
                // Current time as hour and minute for the update label, for example 14:05.
                String update = (String) DateFormat.format("kk:mm", new Date());
                views.setTextViewText(R.id.region, region);
                views.setTextViewText(R.id.update,"Update: " + update);
                Intent intent = new Intent(con, wetterwarner_widget.class);
                intent.setAction(MY_WIDGET_UPDATE);
                intent.putExtra("com.valnevan.dwd.id",id);
                // Unlike the error branch, this intent carries refresh=true for the receiving
                // widget code.
                intent.putExtra("refresh",true);
				PendingIntent pi = PendingIntent.getBroadcast(con, id, intent, 0);
                views.setOnClickPendingIntent(R.id.reload_button, pi);
                
                // Tapping the image opens dwd_main in a new task, clearing activities above an
                // existing dwd_main; the region travels under the key KUERZEL.
                Intent dwdIntent = new Intent(con,dwd_main.class);
                dwdIntent.setClassName("com.valnevan.dwd", "com.valnevan.dwd.dwd_main");
                dwdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dwdIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putString("WARNUNGSAUFRUF", "WARNUNG");
                bundle.putString("KUERZEL", region);
                dwdIntent.putExtras(bundle);
				// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this id, so its
				// extras always hold the current region.
				PendingIntent pendingIntent = PendingIntent.getActivity(con, id, dwdIntent,PendingIntent.FLAG_CANCEL_CURRENT);
				views.setOnClickPendingIntent(R.id.widget_image, pendingIntent);

                AppWidgetManager manager = AppWidgetManager.getInstance(con);
                if (manager.getAppWidgetInfo(id) != null) {
                    Log.d(TAG,"Frequenz: " + manager.getAppWidgetInfo(id).updatePeriodMillis);
                    manager.updateAppWidget(id, views);
                }
                Log.d(TAG,"widget updated");
			}
		}
	}

	
	

	/**
	 * Writes both values under the widget id; for example, id 42 gives the keys kuerzel_42 and
	 * region_42. commit writes synchronously, so the values are stored before the caller starts
	 * Loader.
	 */
	static void saveTitlePref(Context context, int appWidgetId, String kuerzel, String region) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE).edit();
		prefs.putString(PREF_PREFIX_KEY + appWidgetId, kuerzel);
		prefs.putString(PREF_PREFIX_KEY_REGION + appWidgetId, region);
		Log.d(TAG,"Gespeichert:" + PREF_PREFIX_KEY + appWidgetId + region);
		prefs.commit();
	}
	
	static ArrayList<String> results;
	/**
	 * Opened in the list dialog and in the delete confirmation; each use replaces it with a new
	 * handler.
	 */
	private DatenbankHandler myDbHelper;


	/* Erzeugt Adapter abh\u00e4ngig von der selektierten Obergruppe */
	
	

		private Adapter createArray(int pos) {
			ArrayAdapter<CharSequence> adapter = null;
			switch (pos) {

			case 0:
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.bawue, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;

			case 1:
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.bayern, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;

			case 2:
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.berlin, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
				
			case 3:
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.hessen, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;

			case 4:
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.meckpom, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;

			case 5:
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.niedersachsen, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
				
			case 6:
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.nrw, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
				
			case 7:
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.rheinland, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
				
			case 8:
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.sachsen, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
				
			case 9:
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.anhalt, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
				
			case 10:
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.schleswig, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;
				
			case 11:
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.thueringen, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				break;

			}

			return adapter;
		}
		
		/**
		 * Links s1 to s2: every selection in s1 installs a fresh adapter in s2, which resets s2 to
		 * its first entry.
		 */
		public class MyOnLandSelectedListener implements
		OnItemSelectedListener {

	public void onItemSelected(AdapterView<?> parent,
			View view, int pos, long id) {
		// createArray is declared to return Adapter, but the ArrayAdapter it builds is also a
		// SpinnerAdapter, so the cast holds.
		s2.setAdapter((SpinnerAdapter) createArray(pos));
	}

	public void onNothingSelected(AdapterView parent) {
		// Do nothing.
	}
	}
	
	 /**
	  * Returns the entry at pos in the code array for the state chosen in s1, relying on each code
	  * array running parallel to the names array from createArray; for example, s1 at 6 with pos 2
	  * reads the third entry of nrw_codes. It also stores pos under the key region in the default
	  * preferences. A pos beyond the code array throws, and an s1 position outside 0 to 11 returns
	  * null.
	  */
	 private String getKuerzel(int pos) {
		 SharedPreferences prefs = PreferenceManager
                 .getDefaultSharedPreferences(getBaseContext());
		 prefs.edit().putInt("region",pos).apply();
		 String kuerzel = null;
		 int bundesland = s1.getSelectedItemPosition();
		 ArrayAdapter<CharSequence> adapter = null;
		 switch (bundesland) {
		 case 0:
			Log.d(TAG,"Kuerzel f\u00fcr Baw\u00fc ermitteln");
			adapter = ArrayAdapter.createFromResource(
					MyActivity, R.array.bawue_codes, android.R.layout.simple_spinner_item); 
			kuerzel = adapter.getItem(pos).toString();
			break;
		 case 1:
			 	Log.d(TAG,"Kuerzel f\u00fcr Bayern ermitteln");
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.bayern_codes, android.R.layout.simple_spinner_item); 
				kuerzel = adapter.getItem(pos).toString();
				break;
		 case 2:
			 Log.d(TAG,"Kuerzel f\u00fcr Berlin ermitteln");
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.berlin_codes, android.R.layout.simple_spinner_item); 
				kuerzel = adapter.getItem(pos).toString();
				break;
		 case 3:
			 	Log.d(TAG,"Kuerzel f\u00fcr Hessen ermitteln");
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.hessen_codes, android.R.layout.simple_spinner_item); 
				kuerzel = adapter.getItem(pos).toString();
				break;
		 case 4:
			 	Log.d(TAG,"Kuerzel f\u00fcr MeckPom ermitteln");
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.meckpom_codes, android.R.layout.simple_spinner_item); 
				kuerzel = adapter.getItem(pos).toString();
				break;
		 case 5:
			 	Log.d(TAG,"Kuerzel f\u00fcr Niedersachsen ermitteln");
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.niedersachsen_codes, android.R.layout.simple_spinner_item); 
				kuerzel = adapter.getItem(pos).toString();
				break;
		 case 6:
			 	Log.d(TAG,"Kuerzel f\u00fcr NRW ermitteln");
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.nrw_codes, android.R.layout.simple_spinner_item); 
				kuerzel = adapter.getItem(pos).toString();
				break;
		 case 7:
			 	Log.d(TAG,"Kuerzel f\u00fcr Rheinland Pfalz ermitteln");
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.rheinland_codes, android.R.layout.simple_spinner_item); 
				kuerzel = adapter.getItem(pos).toString();
				break;
		 case 8:
			 	Log.d(TAG,"Kuerzel f\u00fcr Sachsen ermitteln");
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.sachsen_codes, android.R.layout.simple_spinner_item); 
				kuerzel = adapter.getItem(pos).toString();
				break;
		 case 9:
			 	Log.d(TAG,"Kuerzel f\u00fcr Sachsen-Anhalt ermitteln");
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.anhalt_codes, android.R.layout.simple_spinner_item); 
				kuerzel = adapter.getItem(pos).toString();
				break;
		 case 10:
			 	Log.d(TAG,"Kuerzel f\u00fcr Schleswig ermitteln");
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.schleswig_codes, android.R.layout.simple_spinner_item); 
				kuerzel = adapter.getItem(pos).toString();
				break;
		 case 11:
			 	Log.d(TAG,"Kuerzel f\u00fcr Th\u00fcringen ermitteln");
				adapter = ArrayAdapter.createFromResource(
						MyActivity, R.array.thueringen_codes, android.R.layout.simple_spinner_item); 
				kuerzel = adapter.getItem(pos).toString();
				break;
		 }
		 
		return kuerzel;
		 
		 
		}

		/**
		 * List dialog state: favoriten holds the entries as read from DatenbankHandler, and names
		 * holds their region strings in the same order, so one row position indexes both.
		 */
		Dialog favoritdialog;
		List<Region> favoriten;
		ArrayList<String> names;
		private ListView thelist;
		RegionenStatus warnungen;
		int positionshandler;
		
		
		/**
		 * Rebuilds the list dialog from the database on each call. A null or empty result only
		 * shows a toast and the dialog stays hidden. The handler is closed right after reading, so
		 * the dialog works on the returned list alone.
		 */
		private void favoritdialog() {
			favoritdialog = new Dialog(MyActivity,R.style.JumpDialog);
			favoritdialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
			favoritdialog.setContentView(R.layout.popup);
			favoritdialog.setTitle("Favoriten");
			thelist = (ListView) favoritdialog.findViewById(R.id.listView1);
			
			// A new names list goes to a new IconicAdapter, so rebuilding after a deletion shows
			// the current rows.
			names = new ArrayList<String>();

			myDbHelper = new DatenbankHandler(MyActivity);
			favoriten = myDbHelper.getFavoriten();
			myDbHelper.close();
			
			if (favoriten == null) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Aktuell keine Favoriten gespeichert", Toast.LENGTH_LONG);
				toast.show();
			}
			else if(favoriten.size() == 0) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Aktuell keine Favoriten gespeichert", Toast.LENGTH_LONG);
				toast.show();
			}
				
			else {
				for (int i=0;i<favoriten.size();i++) {
					names.add(favoriten.get(i).region);
				}
			
				thelist.setAdapter(new IconicAdapter());
				thelist.setOnItemClickListener(myClickListener_fav);
				favoritdialog.show();
				favoritdialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.favoriten);
			}
		}
		/**
		 * Choosing a row copies its kuerzel and region, as OK in the region dialog does; the
		 * bounds check ignores positions beyond favoriten.
		 */
		final OnItemClickListener myClickListener_fav = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {

				Log.d(TAG,"Eintrag ausgew\u00e4hlt: " + position);
				if (position<favoriten.size()){
					kuerzel = favoriten.get(position).kuerzel;
					region = favoriten.get(position).region;
					t1.setText("Region " + region + " ausgew\u00e4hlt");
					selected = true;
				}
				favoritdialog.cancel();
			}
		};
		
		/**
		 * Delete icon listener: the icon's parent is the row view, and that row's position among
		 * the list's children becomes pos_del before the confirmation opens.
		 */
		final OnClickListener myClickListener_del = new OnClickListener() {
			@SuppressLint("Override") 
			@Override
			public void onClick(View v) {
				pos_del = findViewInList(thelist, v.getParent());
				if (pos_del == -1) {
					Toast toast = Toast.makeText(getApplicationContext(),
							"Fehler beim l\ufffdschen", Toast.LENGTH_LONG);
					toast.show();
				}
				else { 
					new AlertDialog.Builder(MyActivity)
					.setMessage("M\ufffdchten Sie den Eintrag l\ufffdschen?")
					.setPositiveButton("Ja", dialogClickListener_del_fav)
					.setNegativeButton("Nein", dialogClickListener_del_fav)
					.show();
				}
				
			}

			  
		};
		
		/**
		 * Linear search over the list's current child views by identity; returns -1 for a null
		 * list or view, a list without children, or no match.
		 */
		private int findViewInList(ListView list, ViewParent view) {
			if (list != null && view != null) {
				if (list.getChildCount()>0){
					Log.d(TAG,"Anzahl mit Eintr\u00e4ge in Liste: " + list.getChildCount());
					for (int i=0;i<list.getChildCount();i++) {
						if (list.getChildAt(i)==view)
							return i;
					}
				}
			}
			return -1;
		}
		
		/**
		 * Only the positive button acts, and the negative button just lets the AlertDialog close.
		 * After deleting, the list dialog is closed and rebuilt so it reloads from the database.
		 */
		DialogInterface.OnClickListener dialogClickListener_del_fav = new DialogInterface.OnClickListener() {
		    @SuppressLint("Override") 
			@Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	myDbHelper = new DatenbankHandler(MyActivity);
					myDbHelper.delete_favorite(pos_del);
					favoritdialog.cancel();
					favoritdialog();
					Toast toast = Toast.makeText(getApplicationContext(),
							"Eintrag gel\ufffdscht", Toast.LENGTH_LONG);
					toast.show();
		            break;
		        }
		    }
		};
		
		

		/**
		 * Row adapter over names, using row_fav with the text in R.id.text.
		 */
		class IconicAdapter extends ArrayAdapter<String> {
			IconicAdapter() {
				super(MyActivity, R.layout.row_fav, R.id.text, names);
			}
			@SuppressLint({ "Override", "NewApi" })
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// super.getView reuses convertView when given and sets the text; the delete
				// listener is attached on every call, so a reused row still reaches
				// myClickListener_del.
				View row = super.getView(position, convertView, parent);
				ImageView icon = (ImageView) row.findViewById(R.id.icon);
				icon.setOnClickListener(myClickListener_del);
				// An alpha of 128 out of 255 draws the icon about half transparent.
				icon.setAlpha(128);
				
				return (row);
			}

		
		}
	


}
