/*
 * Keeps a home-screen widget showing a downloaded warning-map image, with a reload button and a
 * tap that opens the app on that map. onReceive turns the provider's own update broadcast into
 * onUpdate for all widgets or for the one named by the "id" extra. onUpdate starts
 * UpdateWidgetServiceMap once per id. The service reads the per-widget link_<id> preference,
 * falling back to a default map address. It wires both click intents, downloads the image on its
 * worker thread, makes pure white pixels half transparent and pushes the result. onDeleted drops
 * the stored links.
 */
package com.valnevan.dwd;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import java.io.IOException;

public class wetterwarner_widget_map extends AppWidgetProvider {

		/**
		 * Differs from the list widget's action; the reload intents built by the service carry it,
		 * and onReceive matches it.
		 */
		public static String MY_WIDGET_UPDATE = "MY_OWN_WIDGET_UPDATE_MAP";
		private String packagename;
		private Context ctx;
		
		private String TAG = "com.valnevan.dwd";
		
		/**
		 * Separate preference file holding one "link_<id>" entry per widget.
		 */
		private static final String PREFS_NAME = "com.valnevan.dwd.widget_map";
	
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
		Log.d(TAG, "onReceive" + intent.getAction());
		super.onReceive(context, intent); // else no onUpdate()!!!
		
		this.packagename = context.getPackageName();
		
		
		if (MY_WIDGET_UPDATE.equals(intent.getAction())) {
			Log.d(TAG, "Update intent empfangen");
			Bundle b = intent.getExtras();
								
			if (b != null) {
				// startup == 1 refreshes every map widget. Otherwise the id is read from the plain
				// "id" extra, and a missing key reads as 0.
				if (b.getInt("com.valnevan.dwd.startup") == 1) {
					Log.d(TAG, "Startup Widget Intent");
				    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
				    ComponentName widgetComponent = new ComponentName(context, wetterwarner_widget_map.class);
				    int[] widgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(widgetComponent);
				    onUpdate(context, widgetManager, widgetIds);
				} else {
				    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
				    int[] appWidgetId = { b.getInt("id") };
				    Log.d(TAG, "Update für ID " + appWidgetId[0]);
				    onUpdate(context, widgetManager, appWidgetId);
				}
			}
		} 
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		for (int i=0; i < appWidgetIds.length; i++) {
			// commit() writes each removal synchronously before the loop moves on.
			prefs.edit().remove("link_" + appWidgetIds[i]).commit();
		}
		
	}
	
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.d(TAG, "onUpdate-Widget Map");

		if (appWidgetIds != null) {
			// IntentService queues these start requests and handles them one at a time on its
			// worker thread, so several widgets update in turn.
			for (int appWidgetId: appWidgetIds) {
				Intent updateIntent = new Intent(context, UpdateWidgetServiceMap.class);
				updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				// onHandleIntent does not check this action; only the widget id extra matters.
				updateIntent.setAction("FROM WIDGET PROVIDER");
				context.startService(updateIntent);		
			}
		}		
	}
	
	/**
	 * Public, static and with a public no-argument constructor, because the system creates service
	 * instances itself.
	 */
	public static class UpdateWidgetServiceMap extends IntentService {
		private String TAG = "com.valnevan.dwd";
		
		public UpdateWidgetServiceMap() {
			super("UpdateWidgetService");
			Log.d(TAG,"MAPService Kostruktor");
		}

		@Override
		protected void onHandleIntent(final Intent intent) {
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			// A missing extra gives INVALID_APPWIDGET_ID, and no update happens then.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
			Log.d(TAG,"HandleIntent" + appWidgetId );
			// A missing extra gives INVALID_APPWIDGET_ID, and no update happens then.
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				try {
					updateMapAppWidget(appWidgetManager, appWidgetId, intent);
				} catch (NullPointerException e) {
					
					
				}
			}
		}

		public void updateMapAppWidget(AppWidgetManager appWidgetManager, int appWidgetId, Intent intent) {
			
			Log.v("String package name", this.getPackageName());
			RemoteViews views = new RemoteViews(this.getPackageName(), R.layout.widget_layout_map);
			
			SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			// Pushes the bare layout before the download, so the widget shows it even while the
			// image is still loading.
			appWidgetManager.updateAppWidget(appWidgetId,views);
			String link = prefs.getString("link_" + appWidgetId, "http://www.dwd.de/DWD/warnungen/warnapp/json/warning_map.png");
			
			
			Intent reloadIntent = new Intent(this, wetterwarner_widget_map.class);
			reloadIntent.setAction(MY_WIDGET_UPDATE);
			reloadIntent.putExtra("id",appWidgetId);
		    // The widget id serves as request code and as the "id" extra, so a reused
		    // PendingIntent with flags 0 still holds the right id.
		    PendingIntent update = PendingIntent.getBroadcast(this, appWidgetId, reloadIntent,
		        0);
			views.setOnClickPendingIntent(R.id.reload_button, update);
			
			
			Intent next = new Intent(this,  dwd_main.class);
			
			next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// nächste Zeile, damit nicht mehrere auf dem Stack
			next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Bundle b = new Bundle();
			b.putString("WARNUNGSAUFRUF", "KARTE");
			// dwd_main gets "KARTE" as call type plus the link, so it can open that map.
			b.putString("LINK", link);
			next.putExtras(b);

			
		    // FLAG_CANCEL_CURRENT makes sure a changed link replaces the extras of an earlier
		    // PendingIntent for this widget.
		    PendingIntent pendingIntent = PendingIntent.getActivity(this, appWidgetId, next, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_image, pendingIntent);
		    
			//Widget updaten
			fetchDrawable(link, views, appWidgetManager, appWidgetId);
					
			// Pushes the views once more after fetchDrawable, now with the click intents and, if
			// the download worked, the bitmap.
			appWidgetManager.updateAppWidget(appWidgetId, views);
			
		}
		

		
		/**
		 * Downloads on a new thread and passes the result back through a Handler bound to the
		 * calling thread's Looper. arg1 == 2 marks a failure; otherwise obj holds the bitmap.
		 */
		public void fetchDrawableOnThread(final String urlString, final RemoteViews views, final AppWidgetManager manager, final int id) {
			Log.d(TAG, "fetchDrawableOnThread");
		    final Handler handler = new Handler() {

		        @Override
		        public void handleMessage(Message message) {
		        	
		        	
		        	// On failure the views are not pushed at all, and the widget keeps its last
		        	// state.
		        	if (message.arg1 == 2)
		        		Log.d(TAG, "Fehlerstatus setzen");
		        	else {
		        		Log.d(TAG, "Bild setzen");
		        		Bitmap bm = (Bitmap) message.obj;
				        if (bm != null) {
			        		Log.d(TAG, "Bild ist da setzen");
			               
			                Bitmap alphaBitmap = BitmapSetAlpha(bm);
			                Bitmap smallBitmap = alphaBitmap.copy(Bitmap.Config.ARGB_4444, false);
			            	views.setImageViewBitmap(R.id.widget_image, smallBitmap);
			            	manager.updateAppWidget(id, views);
			        		
			        	} else {
			        		manager.updateAppWidget(id, views);
			        		Log.d(TAG, "Fehlerstatus setzen");
			        	}
		        	}
		        }
		    };

		    Thread thread = new Thread() {

		        @Override
		        public void run() {
		            Bitmap bm = DownloadImage(urlString);
		            if (bm != null) {
		        		Log.d(TAG, "Bild geladen");
		                Message message = handler.obtainMessage(1, bm);
		                handler.sendMessage(message);
		            	
		            }
		            else
		            {
		        		Log.d(TAG, "Drawable null");
		                Message message = new Message();
		                message.arg1 = 2;
		                handler.sendMessage(message);
		            	
		            }
		        }
		    };

		    thread.start();
		}
		
		/**
		 * Downloads synchronously, which is possible because onHandleIntent already runs on the
		 * service's worker thread.
		 */
		private void fetchDrawable(final String urlString, final RemoteViews views, final AppWidgetManager manager, final int id) {
			
		        		Log.d(TAG, "Bild setzen");
				        
			            Bitmap bm = DownloadImage(urlString);

			            if (bm != null) {
			        		Log.d(TAG, "Bild ist da setzen");
			                
			                Bitmap alphaBitmap = BitmapSetAlpha(bm);
			                // ARGB_4444 needs 2 bytes per pixel instead of 4. A 400×300 map, for
			                // example, shrinks from 480,000 to 240,000 bytes before it is sent
			                // through RemoteViews.
			                Bitmap smallBitmap = alphaBitmap.copy(Bitmap.Config.ARGB_4444, false);
			            	views.setImageViewBitmap(R.id.widget_image, smallBitmap);
			            	manager.updateAppWidget(id, views);
			        		
			            
			        	} else {
			        		// Failed download: the views still go out with their click intents,
			        		// but the image stays at the layout's default.
			        		manager.updateAppWidget(id, views);
			        		Log.d(TAG, "Fehlerstatus setzen");
			        	}
		        	}
		
		
		/**
		 * Works on a mutable ARGB_8888 copy, because setPixel needs a mutable bitmap. Only exact
		 * opaque white matches, so near-white pixels stay as they are. The replacement has alpha
		 * 80 of 255, about 31% opacity. The loop makes one getPixel call per pixel.
		 */
		private Bitmap BitmapSetAlpha (Bitmap in) {
			
			Bitmap bitmap = in.copy(Bitmap.Config.ARGB_8888, true);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// alle weißen Pixel durch halbtransparente ersetzen
					if (bitmap.getPixel(x, y) == Color.WHITE) {
						bitmap.setPixel(x, y, Color.argb(80, 255, 255, 255));
					}
				}
			}
			return bitmap;
		}
		
		/**
		 * Picasso's get() loads synchronously and must not be called on the main thread. An
		 * IOException is logged and gives null, which the callers treat as a failed download.
		 */
		private Bitmap DownloadImage(String url)
	    { 
			
			Bitmap b = null;
		    try {
				b = Picasso.with(this).load(url).get();
				if (b != null)
					Log.d(TAG, "Bild erfolgreiche geladen");
				else
					Log.d(TAG, "Bild Fehler");
			} catch (IOException e) {
				e.printStackTrace();
			}
		  
			return b;
	    }
			
	
	}
	
}
