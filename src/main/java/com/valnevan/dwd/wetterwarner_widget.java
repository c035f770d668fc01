/*
 * Shows the weather warnings for one stored region per home-screen widget and refreshes them when
 * asked. onReceive turns the custom update broadcast into onUpdate calls, either for every widget
 * of this provider or for a single id. onUpdate then reads the kuerzel_<id> and region_<id>
 * preferences and starts one Loader per configured widget. Each Loader fetches warnings for the
 * region off the main thread, then builds the RemoteViews with icon, level circle, count, region,
 * time and click intents. The warnungshelper field is created by the first Loader and shared by
 * later ones.
 */
package com.valnevan.dwd;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Date;

public class wetterwarner_widget extends AppWidgetProvider {
	
	/**
	 * Preference file that holds the per-widget keys "kuerzel_<id>" and "region_<id>"; onUpdate
	 * reads them and onDeleted removes them.
	 */
	private static final String PREFS_NAME = "com.valnevan.dwd.widget";
	
	/**
	 * Action carried by the reload PendingIntents built in onPostExecute; onReceive reacts only to
	 * intents with this action.
	 */
	public static String MY_WIDGET_UPDATE = "MY_OWN_WIDGET_UPDATE";
	
	private String TAG = "com.valnevan.dwd";

	/**
	 * Taken from the "refresh" extra in onReceive and copied into each MyTaskParams built by
	 * onUpdate on this instance.
	 */
	private boolean refresh = false;
	
	/**
	 * Created lazily from the first task's context in doInBackground, then reused by later Loaders
	 * of this provider instance.
	 */
	private warnungsLader warnungshelper;


	
	@Override
	public void onEnabled(Context context) {
		// run first time
		Log.d(TAG, "onEnabled()");
		super.onEnabled(context);
	}
	@Override
	public void onDisabled(Context context) {
		// run when allwidgets deleted
		Log.d(TAG, "onDisabled()");
		super.onDisabled(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive1");
		super.onReceive(context, intent); // else no onUpdate()!!!
		
		if (MY_WIDGET_UPDATE.equals(intent.getAction())) {
			Log.d(TAG, "Update intent empfangen");
			// getExtras is null when the intent carries no extras; then no widget is updated and
			// refresh keeps its last value. A missing "refresh" key reads as false, so the
			// error-path reload button, which sets no "refresh" extra, resets the flag.
			Bundle b = intent.getExtras();
			
			//refresh-Parameter auslesen, falls gesetzt (wenn aus Widget geklickt)
			if (b != null)
				refresh = b.getBoolean("refresh");
			
			
			if (b != null) {
				// startup == 1 refreshes every widget of this provider. Otherwise a single id is
				// read, and a missing "com.valnevan.dwd.id" reads as 0.
				if (b.getInt("com.valnevan.dwd.startup") == 1) {
					Log.d(TAG, "Startup Widget Intent");
				    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
				    ComponentName widgetComponent = new ComponentName(context, wetterwarner_widget.class);
				    int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(widgetComponent);
				    onUpdate(context, widgetManager, widgetIds);
				} else {
				    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
				    // The id comes from the "com.valnevan.dwd.id" extra that onPostExecute puts on
				    // the reload intent of each widget.
				    int[] appWidgetId = { b.getInt("com.valnevan.dwd.id") };
				    Log.d(TAG, "Update für ID " + appWidgetId[0]);
				    onUpdate(context, widgetManager, appWidgetId);
				}
			}
		} 
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Each key is removed through its own editor, and apply() writes the change
		// asynchronously.
		for (int i=0; i < appWidgetIds.length; i++) {
			prefs.edit().remove("kuerzel_" + appWidgetIds[i]).apply();
			prefs.edit().remove("region_" + appWidgetIds[i]).apply();
		}
		
	}
	
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(TAG, "onUpdate-Widget-Status");
		String kuerzel;
		String region;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		for (int i=0; i < appWidgetIds.length; i++) {
			
			Log.e(TAG, "ID: " + appWidgetIds[i]);
			// A widget with no stored kuerzel is skipped and keeps whatever it last showed. The
			// region may still be null here, and it is the region that the Loader loads and shows.
			kuerzel = prefs.getString("kuerzel_" + appWidgetIds[i], null);
			region = prefs.getString("region_" + appWidgetIds[i], null);
			
			
			if (kuerzel != null) {
				Log.d(TAG,"ermitteltes Kürzel " + kuerzel);
				MyTaskParams params = new MyTaskParams(kuerzel, region, appWidgetIds[i], context, this.refresh);
				// One task per widget; execute() queues it on AsyncTask's default serial executor,
				// so several widgets load one after another.
				new Loader().execute(params);
			} else {
				Log.e(TAG, "Kuerzel null" + appWidgetIds[i]);
				
			}
			
		}
		
	}
	
	/**
	 * One instance per widget id; its fields carry the loaded warnings, region, id and context
	 * from doInBackground over to onPostExecute.
	 */
	private class Loader extends AsyncTask <MyTaskParams, String, String > {
		
		ArrayList<Wetterwarnung> warnungen;
		String region;
		int id;
		Context con;
		
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(MyTaskParams... params) {
			  
			 if (warnungshelper == null)
				 warnungshelper = new warnungsLader(params[0].con);

			 
			 Log.d(TAG, "doInBackground-Methode");
			 
			 region = params[0].region;
			 con = params[0].con;
			 id = params[0].id;
			 
			 Log.d(TAG, "Unwetterseite laden für " + params[0].region);
			 
			 // A null result is taken as a failed load by onPostExecute, which then shows the
			 // error layout.
			 warnungen = warnungshelper.getWarnungen(region);
			 
			 // The real result travels through the fields, so the returned text is ignored.
			 return null;
			
		}

		@Override
        protected void onProgressUpdate(String... string) {
        }
		
		@Override
		protected void onPostExecute(String text) {

			Log.d(TAG, "onPostExecute-Methode");
			

			RemoteViews view;

			if (warnungen == null) {
				Log.e(TAG, "Fehler beim aktualisieren des Widgets");
				// Error path: a fresh layout with no image, count or region set. Only the reload
				// button is wired, so the user can still retry.
				view = new RemoteViews(con.getPackageName(), R.layout.widget_layout);
				
				// Aber Refresh sollte trotzdem noch gehen
				
			    Intent intent = new Intent(con, wetterwarner_widget.class);
			    intent.setAction(MY_WIDGET_UPDATE);
				intent.putExtra("com.valnevan.dwd.id", id);
			    // Using the widget id as request code keeps the PendingIntents of different
			    // widgets apart, because extras alone do not make two PendingIntents differ.
			    // Widgets 5 and 7, for example, get request codes 5 and 7. With flags 0 an
			    // existing PendingIntent for the same id is reused with its earlier extras.
			    PendingIntent update = PendingIntent.getBroadcast(con, id, intent,
			        0);
				view.setOnClickPendingIntent(R.id.reload_button, update);
				
			    AppWidgetManager manager = AppWidgetManager.getInstance(con);
			    
			    // The hourly period (3600000 ms) is set in the provider XML; getAppWidgetInfo gives
			    // only a copy, and null once the widget has been removed.
			    if (manager.getAppWidgetInfo(id) != null) {
			    	Log.d(TAG, "Frequenz: " + manager.getAppWidgetInfo(id).updatePeriodMillis);
			    	manager.updateAppWidget(id, view);
			    }
			} else {
				// MeldungsHandler is built from the loaded list, region and context and supplies
				// the count, the warning flag, the highest level and its icon.
				MeldungsHandler myHandler = new MeldungsHandler(warnungen, region, con);

			
				int anzahl = myHandler.getMeldungsCount();
			
				RemoteViews views = new RemoteViews(con.getPackageName(), R.layout.widget_layout);
			
			
			    if (myHandler.getIsWarnung()) {
			    	int warnungslevel = myHandler.getHoechsteWarnstufe();
			    	
			    	int img_res = myHandler.getHoechsteIcon(con);
			    
			    	Log.d(TAG, "Wir haben eine Warnung  - Widget setzen");
				    // -1 from getHoechsteIcon means no icon was found, so the thunderstorm
				    // drawable is used instead.
				    if (img_res != -1)
				    	views.setImageViewResource(R.id.widget_image, img_res);
				    else 
				    	views.setImageViewResource(R.id.widget_image, R.drawable.warnsignal_gewitter);
				
				    views.setViewVisibility(R.id.level, View.VISIBLE);
				    views.setViewVisibility(R.id.count, View.VISIBLE);  
				    views.setTextViewText(R.id.count, Integer.toString(anzahl));
				
				    // Maps the highest level to a coloured circle. Levels 1 and 2 use black count
				    // text and the others white. Levels 8 and 10 share kreis_lila. Any other value
				    // sets neither image nor colour, so the layout's defaults stay while the level
				    // view is visible.
				    switch (warnungslevel) {
				    case 1: views.setImageViewResource(R.id.level, R.drawable.kreis_grau);
					    	views.setTextColor(R.id.count, Color.BLACK);
					    	break;
				    case 2: views.setImageViewResource(R.id.level, R.drawable.kreis_gelb);
				    		views.setTextColor(R.id.count, Color.BLACK);
				    		break;
				    case 3: views.setImageViewResource(R.id.level, R.drawable.kreis_orange);
				    		views.setTextColor(R.id.count, Color.WHITE);
				    		break;
				    case 4: views.setImageViewResource(R.id.level, R.drawable.kreis_rot);
				    		views.setTextColor(R.id.count, Color.WHITE);
				    		break;
				    case 5: views.setImageViewResource(R.id.level, R.drawable.kreis_violett);
				    		views.setTextColor(R.id.count, Color.WHITE);
				    		break;
				    case 10:
				    case 8: views.setImageViewResource(R.id.level, R.drawable.kreis_lila);
				    		views.setTextColor(R.id.count, Color.WHITE);
				    		break;
				    case 20: views.setImageViewResource(R.id.level, R.drawable.kreis_uv);
				    		views.setTextColor(R.id.count, Color.WHITE);
				    		break;
				    default:
				    		break;
				    
				    }
			    } else {
			    	Log.d(TAG, "Wir haben keine Warnung - Widget setzen");
					// With no warning the sun image is shown and both level and count are hidden.
					views.setImageViewResource(R.id.widget_image, R.drawable.sonne);
				
					views.setViewVisibility(R.id.level, View.GONE);
					views.setViewVisibility(R.id.count, View.GONE);  
			    }
			    
			    
			    
			    // Android's DateFormat reads "kk" as the hour of day, 00 to 23, so five past midnight
			    // shows as "00:05".
			    final String formattedDate = (String) DateFormat.format("kk:mm", new Date());
			
				
				// The region string is shown, not the kuerzel.
				views.setTextViewText(R.id.region, region);
				views.setTextViewText(R.id.update, "Update: " +formattedDate);
			    // Aktionen
			    
			    Intent intent = new Intent(con, wetterwarner_widget.class);
			    intent.setAction(MY_WIDGET_UPDATE);
				intent.putExtra("com.valnevan.dwd.id", id);
				// Unlike the error path, this reload sets refresh to true in onReceive.
				intent.putExtra("refresh", true);
			    PendingIntent update = PendingIntent.getBroadcast(con, id, intent,
			        0);
			    
				views.setOnClickPendingIntent(R.id.reload_button, update);
				
			
				// Start der App
				Intent next = new Intent(con,  dwd_main.class);
				// Sets the same dwd_main component again by explicit package and class name.
				next.setClassName("com.valnevan.dwd", "com.valnevan.dwd.dwd_main");
				next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// nächste Zeile, damit nicht mehrere auf dem Stack
				next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Bundle b = new Bundle();
				b.putString("WARNUNGSAUFRUF", "WARNUNG");
				// "KUERZEL" carries the region string, not the kuerzel value.
				b.putString("KUERZEL", region);
						
				next.putExtras(b);
				
				
			    // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this widget's
			    // request code, so a changed region reaches dwd_main.
			    PendingIntent pendingIntent = PendingIntent.getActivity(con, id, next, PendingIntent.FLAG_CANCEL_CURRENT);
			    views.setOnClickPendingIntent(R.id.widget_image, pendingIntent);
			
			    AppWidgetManager manager = AppWidgetManager.getInstance(con);
			    
			    if (manager.getAppWidgetInfo(id) != null) {
			    	Log.d(TAG, "Frequenz: " + manager.getAppWidgetInfo(id).updatePeriodMillis);
			    	manager.updateAppWidget(id, views);
			    }
			    
			    Log.d(TAG, "widget updated");
			}
		}  
	}
	
	
	/**
	 * Bundles the arguments for one Loader run, since AsyncTask takes a single parameter type; the
	 * boolean refresh is boxed into a Boolean.
	 */
	private static class MyTaskParams {
	 	String kuerzel;
	 	String region;
	 	int id;
	 	Context con;
	 	Boolean refresh;
	 	
	 	MyTaskParams(String kuerzel, String region, int id, Context con, boolean refresh) {
	 	  this.kuerzel = kuerzel;
	 	  this.region = region;
	 	  this.id = id;
	 	  this.con = con;
	 	  this.refresh = refresh;
	 	  
	 	}
	}
	
}
