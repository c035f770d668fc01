/*
 * Runs the periodic weather-warning check as a GCM task service. onInitializeTasks schedules a
 * persisted periodic task when the background service is enabled in preferences. Each onRunTask
 * reloads preferences, stores the run time, loads the active regions from the database and, inside
 * the configured hour window, fetches warnings per region and hands them to MyNotificationHelper,
 * then refreshes both widget types if asked to. getPrefs fills the fields that isInTimeframe,
 * updateWidgets and the scheduling read, so it is called first in both entry points. Any failed
 * region load or warning fetch returns RESULT_RESCHEDULE so the library retries the run.
 */
package com.valnevan.dwd;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyHintergrundService extends GcmTaskService {

    /**
     * From the "zeitfenster" preference; when false, isInTimeframe returns true at any hour.
     */
    private boolean isTimeframe = false;
    /**
     * Start and end of the hour window (0 to 23), parsed from preference strings with defaults 7
     * and 22.
     */
    private int starttime;

    private int endtime;

    private boolean isHintergrundservice = false;
    private boolean isWidgetupdate;
    /**
     * Run period in minutes from the "frequenz" preference; a stored 0 becomes 1 and unparsable
     * text becomes 60.
     */
    private int frequenz;

    private static final String TAG = "com.valnevan.dwd";

    @Override
    public void onInitializeTasks() {
        getPrefs();

        if (isHintergrundservice) {

            GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(this);

            // setPeriod takes seconds, so the minute value is multiplied by 60, e.g. the default
            // 60 gives 3600. setUpdateCurrent replaces an already scheduled task with the same tag
            // instead of adding another, and setPersisted keeps the schedule across reboots.
            Task task = new PeriodicTask.Builder()
                    .setService(MyHintergrundService.class)
                    .setPeriod(frequenz*60)
                    .setUpdateCurrent(true)
                    .setTag("Wetterwarner Hintergrunddienst")
                    .setPersisted(true)
                    .build();


            mGcmNetworkManager.schedule(task);

        }
        super.onInitializeTasks();

    }

    @Override
    public int onRunTask(TaskParams taskParams) {

        Log.v(TAG, "onRunTask " + taskParams.getTag());

        // Preferences are reread on every run so changes in settings take effect without
        // rescheduling.
        getPrefs();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Both timestamps are written before the regions are loaded, so they change even when the
        // run later fails. "last_start" in milliseconds is what MyStartupIntentReceiver compares
        // against the frequency.
        shared.edit().putString("last_update", (String) DateFormat.format("dd.MM.yyyy kk:mm", new Date())).apply();
        shared.edit().putLong("last_start", System.currentTimeMillis()).apply();


        DatenbankHandler myDbHelper = new DatenbankHandler(this);

        List<Region> regions = myDbHelper.getActiveRegions();

        int result;

        // A null list means the regions could not be loaded; an empty list runs the loop zero
        // times and counts as success.
        if(regions != null){
            Log.d(TAG, "Wetterwarner Hintergrundservice für " + regions.size() + " gestartet");

            if (isInTimeframe()) {

                Log.d(TAG, "Unwetterservice Prüfung ausgeführt, da innerhalb des Zeitfensters");

                warnungsLader loader = new warnungsLader(getBaseContext());

                MyNotificationHelper noti_helper = new MyNotificationHelper(getBaseContext());

                boolean failure = false;
                // A failed fetch for one region does not stop the others. With three regions where
                // only the second returns null, regions one and three get notifications and the
                // task result is RESULT_RESCHEDULE.
                for (int i = 0; i < regions.size(); i++) {
                    ArrayList<Wetterwarnung> warnungen = loader.getWarnungen(regions.get(i).getRegion());
                    if (warnungen == null) {
                        failure = true;
                    } else {
                        noti_helper.createNotification(regions.get(i),warnungen);
                    }
                }

                result = failure ? GcmNetworkManager.RESULT_RESCHEDULE : GcmNetworkManager.RESULT_SUCCESS;
                // Widgets are refreshed only when the check actually ran inside the window.
                updateWidgets();

            } else {
                Log.d(TAG, "Unwetterservice Prüfung nicht ausführen da außerhalb des Zeitfensters");
                // Being outside the window is reported as success so the library does not retry
                // immediately.
                result = GcmNetworkManager.RESULT_SUCCESS;
            }

        } else {
            Log.d(TAG, "Fehler beim laden der Regionen");
            result = GcmNetworkManager.RESULT_RESCHEDULE;
        }




        return result;
    }


    /**
     * Sends ACTION_APPWIDGET_UPDATE to each of the two widget providers with the IDs of all their
     * placed instances; the explicit intent reaches only that provider, and an empty ID array
     * results when none are placed.
     */
    private void updateWidgets(){

        //Prüfen ob "widget_update" eingestellt ist sonst nichts tun
        if(isWidgetupdate){
            // Update wetterwarner_widget
            Intent intent = new Intent(this, wetterwarner_widget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

            ComponentName thisWidget = new ComponentName(this, wetterwarner_widget.class);

            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            this.sendBroadcast(intent);

            // Update wetterwarner_widget_map
            Intent intent_map = new Intent(this, wetterwarner_widget_map.class);
            intent_map.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            AppWidgetManager appWidgetManager_map = AppWidgetManager.getInstance(this);

            ComponentName thisWidget_map = new ComponentName(this, wetterwarner_widget_map.class);

            int[] appWidgetIds_map = appWidgetManager_map.getAppWidgetIds(thisWidget_map);

            intent_map.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds_map);
            this.sendBroadcast(intent_map);
        }


    }

    /**
     * The window is half-open, from the start hour up to but not including the end hour. With 7
     * and 22, hour 21 is inside and hour 22 is outside. A start later than the end is swapped, so
     * 22 and 6 become the window 6 to 21. Equal start and end give a window no hour can fall into.
     */
    private boolean isInTimeframe(){

        boolean out;

        if (isTimeframe) {
            int new_starttime;
            int new_endtime;

            if (starttime > endtime) {
                Log.d(TAG, "Anfangszeit ist nach Endzeit - tauschen");
                new_starttime = endtime;
                new_endtime = starttime;
            } else {
                Log.d(TAG, "Endzeit ist nach Anfangszeit - nix zu tun");
                new_starttime = starttime;
                new_endtime = endtime;
            }

            Calendar cal = Calendar.getInstance();
            int stunde = cal.get(Calendar.HOUR_OF_DAY);


            Log.d("Aktuelle Stunde", Integer.toString(stunde));
            Log.d("Einstellung Startime", Integer.toString(new_starttime));
            Log.d("Einstellung Endtime", Integer.toString(new_endtime));

            if (stunde < new_starttime){
                Log.d (TAG, "Zeit vor definierter Startzeit");
                out = false;
            } else if (stunde>= new_endtime){
                Log.d (TAG, "Zeit nach definierter Endzeit");
                out = false;
            } else {
                Log.d (TAG, "Zeit im Zeitfenster");
                out = true;
            }
        } else {
            out = true;
        }

        return out;

    }
    /**
     * One parse failure resets both start and end hours to 7 and 22, even if only one of the
     * strings was invalid.
     */
    private void getPrefs(){

        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        isHintergrundservice = shared.getBoolean("service_aktiv", false);

        String starttimeText = shared.getString("starttime","07");
        String endtimeText = shared.getString("endtime", "22");
        try {
            starttime = Integer.valueOf(starttimeText);
            endtime = Integer.valueOf(endtimeText);
        } catch (NumberFormatException e){
            e.printStackTrace();
            starttime = 7;
            endtime = 22;
        }

        isTimeframe = shared.getBoolean("zeitfenster", false);
        isWidgetupdate = shared.getBoolean("widget_update", false);

        try {
            frequenz = Integer.valueOf(shared.getString("frequenz", "60"));
            if (frequenz == 0) {
                frequenz = 1;
            }
        }catch (NumberFormatException e){

            frequenz = 60;
            e.printStackTrace();
        }
    }
}
