/*
 * Builds the main settings screen from R.xml.preferences and attaches a click handler to each
 * entry: resetting the stored preferred region, opening sub-screens, scheduling or restarting the
 * periodic background task, opening store and support pages, and composing a diagnostics mail.
 * getPrefs copies the stored preference values into fields. The summaries, the task period and the
 * mail text all read those fields, so getPrefs must run before them and again after a change. A
 * change listener registered in onCreate and removed in onDestroy reacts to edits. It schedules or
 * cancels the background task, resets out-of-range hour values, and sets result 1 when
 * menu-related keys change.
 */
package com.valnevan.dwd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class einstellungen extends PreferenceActivity
{
	/**
	 * Hour of day parsed by getPrefs from the "starttime" string preference; the change listener
	 * accepts 0 to 23 and otherwise rewrites the stored text to "07".
	 */
	private int starttime;
	/**
	 * Hour of day parsed from the "endtime" string preference; values outside 0 to 23 are
	 * rewritten by the change listener to "22".
	 */
	private int endtime;
	/**
	 * Stored text of "last_update", shown in a summary and in the diagnostics mail; empty when the
	 * key was never written.
	 */
	private String last_update;

	SharedPreferences.OnSharedPreferenceChangeListener listener;
	/**
	 * Handle on the outer activity for the anonymous listener classes below, where a bare this
	 * would mean the listener object itself.
	 */
	final Activity MyActivity = this;
	private boolean isHintergrundservice = false;
	/**
	 * Background task period in minutes; getPrefs maps empty text to 60 and 0 to 1, and both
	 * scheduling paths multiply it by 60 because the task builder expects seconds.
	 */
	private int frequenz;
	private boolean okMeldung;
	private boolean isWiederholung;
	final Activity activity = this;
	/**
	 * Assigned only in the cancel branch of the change listener; both scheduling paths use local
	 * instances instead.
	 */
	private GcmNetworkManager mGcmNetworkManager;
	private int bevorzugtes_land_pos;
	private String bevorzugtes_land;
	private String bevorzugte_region;
	private String bevorzugtes_kuerzel;
	private String TAG = "com.valnevan.dwd";

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // Must come before every findPreference call below, because those keys are looked up in
        // this resource; a key absent from it makes findPreference return null.
        addPreferencesFromResource(R.xml.preferences);
        // Final so the anonymous click and change handlers in this method can use it.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		getPrefs();  //Einstellungen auslesen lassen, da alle setSummary's dies voraussetzen

        // ----------------------------- Bevorzugte Region-------------------------------------------

        final Preference bevorzugte = findPreference("bevorzugte");
        // Built from fields getPrefs just filled; with no stored region both parts default to
        // empty strings, so the first line reads " - ".
        bevorzugte.setSummary(bevorzugtes_land+" - "+bevorzugte_region+"\n(Zum Zurücksetzen anklicken)" + "\n\nBitte beachten sie, die Konfiguration der Regionen für den Hintergrundwarndienstes erfolgt aus dem Hauptmenü über den Menüpunkt \"Warndienst\"");
        bevorzugte.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				//Löschen der bevorzugten Region (Einstellungen zur bevorzugten Region)
				prefs.edit().remove("bevorzugtes_land").commit();
				// Each removal commits synchronously on its own editor, so all keys are gone
				// before getPrefs below rereads them.
				prefs.edit().remove("bevorzugte_region").commit();
				prefs.edit().remove("bevorzugtes_land_pos").commit();
				prefs.edit().remove("bevorzugtes_kuerzel").commit();
				prefs.edit().remove("bevorzugte_schalter").commit(); //Schalter für bevorzugte Regionen

				Toast toast = Toast.makeText(getApplicationContext(), "Bevorzugte Region zurück gesetzt - Beim nächsten Start der App kann Region neu gewählt werden.", Toast.LENGTH_LONG);
				toast.show();
				// Rereads the fields so the new summary shows the removed keys, which now fall
				// back to empty strings.
				getPrefs();

				bevorzugte.setSummary(bevorzugtes_land + " - " + bevorzugte_region + "\n(Zum zurücksetzen anklicken)");
				// Returning false reports the click as not handled, so the framework's default
				// click handling for this preference still runs.
				return false;
			}

		});

        //------------------------------------------Last Update --------------------------------------

		Preference last_updatepreference = findPreference("last_update");
		// Read once when the screen is created; a background run while the screen stays open does
		// not change this text.
		last_updatepreference.setSummary("Letzter Durchlauf des Hintergrundservice: "+last_update);

		//---------------------------------Benachrichtigungseinstellungen-----------------------------
		Preference benachrichtigung = findPreference("benachrichtigung");
		benachrichtigung.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) {
				Log.d(TAG,"Benachrichtigungseinstellungen starten");
				Intent auswahlActivity = new Intent(getBaseContext(), einstellungen_benachrichtigung.class);
				// Request code 2 is used for every sub-screen started from this screen.
				startActivityForResult(auswahlActivity ,2);
				return true;
			}

		});

		//-------------------------------Button Regionenkonfiguration---------------------------------
		Preference regionen = findPreference("regionen");
		regionen.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) {
				Log.d(TAG,"Regionenkonfig starten");
				// The region screen opens only when Play services report success; otherwise
				// checkPlayServices shows a resolution dialog or finishes this activity.
				if(checkPlayServices())
				{
					Intent auswahlActivity = new Intent(getBaseContext(), HintergrundRegionen.class);
					startActivityForResult(auswahlActivity, 2);
				}
				return true;
			}

		});

		//-------------------------------Preferenzliste-----------------------------------------------
		listener = new SharedPreferences.OnSharedPreferenceChangeListener()
		{
			// Called for every changed key in the default preferences, including writes this
			// listener makes itself, such as the hour resets below.
			public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
				Log.d(TAG,"Einstellung des Felds " .concat(key).concat(" wurde geändert"));

				// Both keys lead to rescheduling or cancelling, so a new frequency takes effect at
				// once while the service is active.
				if(key.equals("service_aktiv") || key.equals("frequenz")) //Reaktionen verschiedener Einstellungen
				{
					Log.d(TAG,"Einstellung Hintergrundservice/Frequenz geändert");
					// Refreshes isHintergrundservice and frequenz from the values just written
					// before acting on them.
					getPrefs();
					//Alarmservice aktivieren/deaktivieren
					if (isHintergrundservice)
					{
						//Neuen Alarmmanager starten
						GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(getApplicationContext());

						// Example: frequenz 30 gives a 1800-second period. setUpdateCurrent(true)
						// makes a task with the same tag replace the scheduled one instead of
						// adding a second, and setPersisted keeps it scheduled across device
						// reboots.
						Task task = new PeriodicTask.Builder()
								.setService(MyHintergrundService.class)
								.setPeriod(frequenz*60) //Erwartet Zahl in Sekunden
								.setTag("Wetterwarner Hintergrunddienst")
								.setUpdateCurrent(true)
								.setPersisted(true)
								.build();

						mGcmNetworkManager.schedule(task);

						Toast toast = Toast.makeText(getApplicationContext(), "Hintergrundservice gestartet", Toast.LENGTH_LONG);
						toast.show();

					} else
					{
						Log.d(TAG, "Alarmmanager beendet");
						mGcmNetworkManager = GcmNetworkManager.getInstance(activity);
						// Cancels every task of this service class, whatever its tag.
						mGcmNetworkManager.cancelAllTasks(MyHintergrundService.class);

						Toast toast = Toast.makeText(getApplicationContext(), "Hintergrundservice beendet", Toast.LENGTH_LONG);
						toast.show();
					}

				} else
				{
					// The hour is stored as text and parsed in getPrefs, so a non-numeric entry
					// throws NumberFormatException there, before this range check is reached.
					if(key.equals("starttime")) //Plausibilitätsprüfung
					{
						getPrefs();
						// Example: "24" parses to 24, fails the check and is rewritten to "07";
						// "-1" is handled the same way.
						if((starttime >= 0) && (starttime <= 23))
						{
							Log.d(TAG,"Startzeitvalidierung erfolgreich");
						}else
						{
							Log.d(TAG,"Startzeitvalidierung angeschlagen, zurückgesetzt auf 7");
							// This write fires the listener again with "07", which then passes
							// validation and only logs success.
							prefs.edit().putString("starttime", "07").commit(); //Zurück auf 7 Uhr setzen
							Toast toast = Toast.makeText(getApplicationContext(), "Wert muss zwischen 0 und 23 liegen - Wert wurde auf den Standardwert 7 zurück gesetzt", Toast.LENGTH_LONG);
							toast.show();
						}
					}else
					{
						if(key.equals("endtime"))
						{
							getPrefs();
							if((endtime >= 0) && (endtime <= 23))
							{
								Log.d(TAG,"Endzeitvalidierung erfolgreich");
							}else
							{
								Log.d(TAG,"Endzeitvalidierung angeschlagen, zurückgesetzt auf 22");
								// As with starttime, this write re-enters the listener, which then
								// accepts 22.
								prefs.edit().putString("endtime", "22").commit(); //Zurück auf 22 Uhr setzen
								Toast toast = Toast.makeText(getApplicationContext(), "Wert muss zwischen 0 und 23 liegen - Wert wurde auf den Standardwert 22 zurück gesetzt", Toast.LENGTH_LONG);
								toast.show();
							}
						}else
						{
							// Only these keys set a result; any other key reaches this point and
							// causes no action. The result is set on this activity and reaches the
							// caller when the screen finishes.
							if(key.equals("hauptseite") || key.equals("warntabelle") || key.equals("wochenvorhersage") || key.equals("radar") || key.equals("regionen") || key.equals("pollen") || key.equals("menu") || key.equals("waldbrand"))
							{
								//Hauptseite über geänderte Menüeinstellungen informieren
								MyActivity.setResult(1);
							}
						}
					}
				}
			}
		};

		//-------------------------------Hilfe--------------------------------------------------------
		Preference hilfe = findPreference("hilfe");
			hilfe.setOnPreferenceClickListener(new OnPreferenceClickListener()
			{
				public boolean onPreferenceClick(Preference preference) {
					Log.d(TAG,"Hilfe gestartet");
					Intent auswahlActivity = new Intent(getBaseContext(), help.class);
					startActivityForResult(auswahlActivity ,2);
					return true;
				}

			});

		//------------------------------------Weitere Apps--------------------------------------------
		Preference stephan = findPreference("weitere_apps");
		stephan.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) {
				Log.d(TAG,"Weitere Apps gestartet");
				// The market: scheme needs an installed app that handles it; if none does,
				// startActivity throws ActivityNotFoundException.
				Intent goToMarket = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:\"Beispiel Entwickler\""));
				startActivity(goToMarket);
				return true;
			}

		});

		//------------------------------------Support-------------------------------------------------
		Preference support = findPreference("support");
		support.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) {
				Log.d(TAG,"Support gestartet");
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://support.example/wetterwarner")));

				return true;
			}

		});

		Preference about = findPreference("about");
		about.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference) {
				Log.d(TAG,"About");
				// All three buttons share dialogClickListener2, which tells them apart by the
				// which code.
				AlertDialog.Builder builder2 = new AlertDialog.Builder(MyActivity);
				builder2.setTitle("Wetterwarner About");
				builder2.setIcon(R.drawable.ic_launcher);
				builder2.setMessage("Verbesserungsvorschläge oder Fehler bitte per Mail an mich senden\n\nSchlechte Bewertungen helfen nicht die App zu verbessern.")
						.setPositiveButton("Mail senden",dialogClickListener2)
						.setNegativeButton("App bewerten", dialogClickListener2)
						.setNeutralButton("Pro-Version",dialogClickListener2).show();
				return true;
			}

		});

		Preference releasenotes = findPreference("releasenotes");
		releasenotes.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				Log.d(TAG, "Releasenotes");
				LayoutInflater factory = LayoutInflater.from(MyActivity);
				// Inflated without a parent because the dialog supplies the container through
				// setView.
				final View releaseview = factory.inflate(R.layout.layout_releasenotes, null);

				String title = "Releasenotes";

				AlertDialog.Builder alertbox = new AlertDialog.Builder(MyActivity);
				alertbox.setTitle(title);
				alertbox.setView(releaseview);
				alertbox.setIcon(R.drawable.ic_launcher);
				alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Closing the dialog is the only action on OK.
						dialog.cancel();
					}
				});
				alertbox.show();

				return true;
			}
		});

		Preference restart = (Preference)findPreference("restart");
		restart.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				Log.d(TAG, "Restart Alarmmanager");
				// Uses the same tag and updateCurrent setting as the change listener, so it
				// replaces any scheduled task rather than adding one. It schedules even when
				// service_aktiv is off, using frequenz as last read by getPrefs.
				GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(getApplicationContext());

				Task task = new PeriodicTask.Builder()
						.setService(MyHintergrundService.class)
						.setPeriod(frequenz*60) //Erwartet Zahl in Sekunden
						.setTag("Wetterwarner Hintergrunddienst")
						.setUpdateCurrent(true)
						.setPersisted(true)
						.build();

				mGcmNetworkManager.schedule(task);

				Toast toast = Toast.makeText(getApplicationContext(), "Hintergrundservice neu gestartet", Toast.LENGTH_LONG);
				toast.show();

				return true;
			}
		});

		Preference pro = (Preference)findPreference("pro");
		pro.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
				Intent goToMarket = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.valnevan.dwd_pro"));
				startActivity(goToMarket);
				return true;
			}
		});


        // SharedPreferences keeps listeners only weakly. Keeping the listener in a field is what
        // keeps it registered, until onDestroy unregisters it.
        prefs.registerOnSharedPreferenceChangeListener(listener);

		//----------------------------------Systeminformationen----------------------
		Preference log = findPreference("log");
		log.setOnPreferenceClickListener(new OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference preference)
			{
    			// Builds the mail body as HTML text and converts it with Html.fromHtml at the end,
    			// so the extra carries styled text rather than raw tags.
    			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    			emailIntent.setType("plain/text");
    			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@wetterwarner.example"});
    			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Wetterwarner Problemmeldung");
    			String mailtext = "<h1>Aktuelle Konfiguration der App</h1><br><br>";

    			mailtext = mailtext+"<p>Hersteller = "+Build.MANUFACTURER+"</p>";
    			mailtext = mailtext+"<p>Modell = "+Build.MODEL+"</p>";
    			mailtext = mailtext+"<p>Android Version = "+Build.VERSION.SDK_INT+"</p>";
				mailtext = mailtext+"<p>App Version = 144</p>";
    			// checkPlay reports either success or the numeric Play services result code.
    			mailtext = mailtext+"<p>GooglePlayService: = " +checkPlay() +"</p>";

				NotificationManagerCompat noti = NotificationManagerCompat.from(activity);
				mailtext = mailtext+"<p>Android Benachrichtigungseinstellungen: "+noti.areNotificationsEnabled()+"</p>";
				mailtext = mailtext+"<p>Android Benachrichtigungseinstellungen Wichtigkeit: "+noti.getImportance()+"</p>";

    			// These values come from the fields set by the latest getPrefs call, not from a
    			// fresh read of the preferences.
    			mailtext = mailtext+"<p>Hintergrundservice aktiviert: = "+isHintergrundservice+"</p>";
    			mailtext = mailtext+"<p>Letzte Aktualisierung: = "+last_update+"</p>";
    			mailtext = mailtext+"<p>Frequenz: = "+frequenz+"</p>";
    			mailtext = mailtext+"<p>Zeitfenster: = Von "+ starttime +" bis " +endtime+"</p>";
				// getFilter reads the warning-level switches; getRegionen reads the regions from
				// the database.
				mailtext = mailtext+"<p>Filter: "+getFilter()+"</p>";
				mailtext = mailtext+"<p>Warnung bei OK: "+okMeldung +"</p>";
    			mailtext = mailtext+"<p>Wiederholung der Warnung: "+isWiederholung+"</p>";
				// Reads a system setting by name; TextUtils.equals reports true only for the exact
				// text "1", so a missing setting (null) reports false.
				String result = android.provider.Settings.System.getString(getContentResolver(), "psm_switch");
    			mailtext = mailtext+"<p>Konfigurierte Regionen: "+getRegionen()+"</p>";
				mailtext = mailtext+"<p>Powersaving active: "+TextUtils.equals(result, "1") + "</p>";
				result = android.provider.Settings.System.getString(getContentResolver(), "powersaving_switch");
				mailtext = mailtext+"<p>Powersaving active 2: "+TextUtils.equals(result, "1")+"</p>";

				// isPowerSaveMode exists from API 21 on, the first level above KITKAT_WATCH (20).
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
				{
					PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
					mailtext = mailtext+"<p>Powersaving active 3: "+pm.isPowerSaveMode();

				}

				emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailtext));
    			// The chooser lets the user pick which app sends the mail.
    			MyActivity.startActivity(Intent.createChooser(emailIntent, "Mail senden..."));
				return true;
			}

		});
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate; once this runs, preference changes no longer
		// reach the listener.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Turns the availability code into text for the diagnostics mail: a fixed message on success,
	 * otherwise "Fehlercode " followed by the number.
	 */
	private String checkPlay()
	{
		GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
		int code = gApi.isGooglePlayServicesAvailable(this);

		switch(code)
		{
			case ConnectionResult.SUCCESS: return "Vorhanden und aktuell";
			default: return "Fehlercode " + code;

		}

	}

	/**
	 * Every switch defaults to true, so a switch that was never stored counts as enabled.
	 */
	private String getFilter()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isYellow = prefs.getBoolean("wetterwarnungen_gelb",true);
		boolean isOrange = prefs.getBoolean("wetterwarnungen_orange",true);
		boolean isRed = prefs.getBoolean("wetterwarnungen_rot",true);
		boolean isViolett = prefs.getBoolean("wetterwarnungen_violett",true);
		boolean isHitze = prefs.getBoolean("wetterwarnungen_hitze",true);

		return "Gelb: "+isYellow+" Orange: "+isOrange+" Rot: "+isRed+" Violett: "+isViolett+" Hitze: "+isHitze;
	}

	/**
	 * Concatenates name and active flag of every region with nothing between entries; an empty
	 * table yields an empty string.
	 */
	private String getRegionen()
	{
		String out = "";

		DatenbankHandler dbHandler = new DatenbankHandler(this);
		ArrayList<Region> regions = dbHandler.getRegions();
		// Closed right after the query; the loop below only uses the returned list.
		dbHandler.close();

		for (int i = 0; i<regions.size(); i++)
		{
			out = out + regions.get(i).getName() +" - Aktiv: "+regions.get(i).isAktiv();
		}

		return out;
	}

	private String getLogs()
	{
		try
		{
			Process process = Runtime.getRuntime().exec("logcat -d");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			StringBuilder log = new StringBuilder();
			String line = "";
			while ((line = bufferedReader.readLine()) != null)
			{
				log.append(line);
			}
			return log.toString();
		} catch (IOException e)
		{
			return null;
		}
	}


	//-------------Start Fehlermeldung------------------------
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
    {
		public void onClick(DialogInterface dialog, int which)
		{
		    switch (which)
		    	{
		    	default:
		    		break;
		    	}
		}
	};
	    
    /**
     * Handles the three buttons of the About dialog: positive opens a mail chooser with a preset
     * subject, neutral and negative open store pages.
     */
    DialogInterface.OnClickListener dialogClickListener2 = new DialogInterface.OnClickListener()
    {
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			case DialogInterface.BUTTON_POSITIVE:
				
				Log.d(TAG,"E-Mail");
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@wetterwarner.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Wetterwarner Feedback");
				MyActivity.startActivity(Intent.createChooser(emailIntent, "Mail senden..."));
				break;
				
			case DialogInterface.BUTTON_NEUTRAL:
				//Pro-Version im GooglePlay Store öffnen
				Intent goToMarket2 = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.valnevan.dwd_pro"));
				startActivity(goToMarket2);
				Log.d(TAG,"Pro");
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				//Bewerten der App im GooglePlay Store
				Intent goToMarket = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.valnevan.dwd"));
				startActivity(goToMarket);
				Log.d(TAG,"Bewerten");
				break;
		    }
		}
	};
	//-------------Ende Fehlermeldung------------------------
	
	private void getPrefs()
	{
		//--------------------------Preferenzverhalten speichern------------------------------------
		//Shared Preferences
		SharedPreferences prefs;
		// Loads every preference this screen shows or acts on into fields; callers rerun it after
		// a change so the fields match what is stored.
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		isHintergrundservice = prefs.getBoolean("service_aktiv", false);
		bevorzugtes_land = prefs.getString("bevorzugtes_land", "");
		bevorzugte_region = prefs.getString("bevorzugte_region", "");
		bevorzugtes_land_pos = prefs.getInt("bevorzugtes_land_pos", 1);
		bevorzugtes_kuerzel = prefs.getString("bevorzugtes_kuerzel", "");
		okMeldung = prefs.getBoolean("ok_meldung",false);
		isWiederholung = prefs.getBoolean("wiederholung", false);

		// Stored as a string. Empty text maps to 60 and "0" to 1, so the task period is never
		// zero; for example "0" becomes a 60-second period.
		String frequenzText = prefs.getString("frequenz", "60");
		if(frequenzText!=null && !frequenzText.equals(""))
		{
			frequenz = Integer.valueOf(frequenzText);
			if(frequenz == 0) frequenz = 1;
		}else
		{
			frequenz = 60;
		}
		

		// Empty text falls back to 7; there is no range check here, because that check happens in
		// the change listener.
		String starttimeText = prefs.getString("starttime", "07");
		if(starttimeText !=null) 
		{
			if(starttimeText.equals(""))
			{
				starttime = 7;
			}else
				{
				starttime = Integer.valueOf(starttimeText);
				}
		}else
		{
			starttime = 7;
		}

		// Same handling as starttime, with 22 as the fallback hour.
		String endtimeText = prefs.getString("endtime", "22");
		if(endtimeText != null)
		{
			if(endtimeText.equals(""))
			{
				endtime = 22;
			}else
				{
					endtime = Integer.valueOf(endtimeText);
				}
			
		}else
		{
			endtime = 22;
		}
		
		last_update = prefs.getString("last_update", "");
		
		//-------------------------/Preferenzverhalten speichern------------------------------------
	}

	/**
	 * Returns true only when Play services report SUCCESS. Otherwise it returns false after
	 * showing either the library's resolution dialog or, for errors the user can't resolve, a
	 * toast followed by finishing this screen.
	 */
	private boolean checkPlayServices()
	{
		boolean check = true;
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			Log.d(TAG,"Fehlercode: "+apiAvailability.getErrorString(resultCode));
			if (apiAvailability.isUserResolvableError(resultCode))
			{
				// The third argument is the request code under which the resolution activity's
				// result comes back.
				apiAvailability.getErrorDialog(this, resultCode, 9000).show();
			} else
			{
				Log.i(TAG, "This device is not supported.");
				Toast toast3 = Toast.makeText(getApplicationContext(), "Für den Hintergrunddienst müssen die Google Playservice installiert sein", Toast.LENGTH_LONG);
				toast3.show();
				// Closes the whole settings screen, not just the requested region sub-screen.
				finish();

			}
			check = false;
		}
		return check;
	}
}
