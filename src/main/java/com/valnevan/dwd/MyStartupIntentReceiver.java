/*
 * Reacts to broadcasts by rereading the background-service preferences and, for a power-connected
 * broadcast, logging that the service is being checked. The remaining helpers support that check.
 * isServiceRunning scans the running services for one exact package and class name.
 * checkBackgroundService compares the minutes since "last_start", which MyHintergrundService
 * writes on each run, with the configured frequency, and when the gap is larger sets a repeating
 * alarm that sends an UNWETTERALARM broadcast back to this receiver.
 */
package com.valnevan.dwd;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;

public class MyStartupIntentReceiver extends BroadcastReceiver {
    static final String ACTION_WIDGET = "WIDGETUPDATE";
    static final String ACTION_UNWETTER = "UNWETTERALARM";
    static final String ACTION_REPLACE = "android.intent.action.ACTION_MY_PACKAGE_REPLACED";
    public static String MY_WIDGET_UPDATE = "MY_OWN_WIDGET_UPDATE";
    static final String ACTION_STARTUP = Intent.ACTION_BOOT_COMPLETED;
    static final String ACTION_POWER = Intent.ACTION_POWER_CONNECTED;
    private boolean isHintergrundservice = false;
    private int frequenz;
    /**
     * Milliseconds of the last service run; 0 when never run, which makes the computed gap very
     * large.
     */
    private long last_run;
    private String TAG = "com.valnevan.dwd";


    @Override
    public void onReceive(Context context, Intent intent) {
        getPrefs(context);

        //Nur beim Anschließen an die Stromversorgung ausführen
        if (intent.getAction().equals(ACTION_POWER)) {
            Log.d(TAG, "DWD Hintergrundservice checken wenn aktiviert");
            Log.d(TAG,intent.getAction());
        }
    }

    private void getPrefs(Context ctx){

       SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(ctx);

       isHintergrundservice = shared.getBoolean("service_aktiv", false);
       String frequenzText = shared.getString("frequenz", "60");
       // Empty text falls back to 60 minutes; text that is not a number makes Integer.valueOf
       // throw NumberFormatException, which is not caught here.
       if (frequenzText == null || frequenzText.isEmpty()){
           frequenz = 60;
       } else {
           frequenz = Integer.valueOf(frequenzText);
       }
        //Timestamp der letzten Ausführung
        last_run = shared.getLong("last_start", 0);

    }

    private boolean isServiceRunning(Context context){
        //prüfen ob unwetterservice schon aktiv ist
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> scheduledTaskInfoList =
                am.getRunningServices(Integer.MAX_VALUE);
        boolean isServiceFound = false;

        for (int i = 0; i < scheduledTaskInfoList.size(); i++) {
            Log.d(TAG, "Service Nr." + i + ":" + scheduledTaskInfoList.get(i).service);
            // Both the package and the full class name must match exactly; the loop keeps scanning
            // after a match and only the boolean is returned.
            if ("com.valnevan.dwd".equals(scheduledTaskInfoList.get(i).service.getPackageName())
                    && "com.valnevan.dwd.unwetterservice".equals(scheduledTaskInfoList.get(i).service.getClassName())) {
                isServiceFound = true;

            }
        }

        return isServiceFound;
    }

    private void checkBackgroundService(Context context){

        Log.d(TAG, "checkBackroundService, Variable Frequenz " + frequenz + " last_run " + last_run);

        long current_time = System.currentTimeMillis();
        // Integer minutes since the last run, e.g. a run 90 minutes ago gives 5,400,000 ms, then
        // 90 minutes, which exceeds the default 60 and triggers the restart branch.
        int differenz_min = (int) ((current_time - last_run) / 1000 / 60);

        Log.d(TAG, "Letzter Lauf des Hintergrundservice vor " + differenz_min +" Minuten");
        if (isHintergrundservice){
            if (differenz_min > frequenz) {
                Log.d(TAG, "Der Hintergrundservice scheint nicht richtig zu laufen -> Neustart");


                //hole instanz des alarmanager
                Intent intent = new Intent(context, MyStartupIntentReceiver.class);
                intent.setAction(ACTION_UNWETTER);
                // Request code 1 with the same intent yields a matching PendingIntent each time,
                // so a new setRepeating replaces the earlier alarm instead of adding one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // starte in 5 Sekunden und wiederhole mit frequenz
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * 1000, frequenz * 60 * 1000, pendingIntent);


            } else {
                Log.d(TAG, "Alles in Ordnung der Alarmmanager läuft");


            }
        }
    }

}
