/*
 * Reacts to a package broadcast that names this app and moves the periodic warning check from an
 * AlarmManager alarm to a GCM periodic task, doing so only once. getPrefs must run first, because
 * it fills the migration flag, the service switch and the interval that onReceive then reads. On
 * the first run it cancels the alarm, schedules the task if the background service is on, and
 * stores "migration_service" = true. On later runs it only removes the GCM tasks when the service
 * has been switched off.
 */
package com.valnevan.dwd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

public class MyUpgradeReceiver extends BroadcastReceiver {
    private static final String TAG = "com.valnevan.dwd";
    /**
     * True once "migration_service" has been stored, which sends every later update to the else
     * branch.
     */
    private boolean migration;
    /**
     * Check interval in minutes; setPeriod takes seconds, so the default 60 becomes a 3600 s
     * period.
     */
    private int frequenz;
    private boolean isHintergrundservice = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        Uri packageUri = intent.getData();
        // The intent data has the form "package:<name>", so only broadcasts about this app's own
        // package are handled.
        if (packageUri.toString().equals("package:" + context.getPackageName())) {
            getPrefs(context);
            Log.d(TAG, "Wetterwarner wurde aktualisert");

            if (!migration) {
                Log.d(TAG, "Migration Alarmmanager starten");
                Intent myintent = new Intent(context, MyStartupIntentReceiver.class);
                myintent.setAction(MyStartupIntentReceiver.ACTION_UNWETTER);
                // cancel only finds a PendingIntent whose action, target component and request
                // code (here 1) are equal, so these must stay as they are.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, myintent, 0);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);      //Alarmtask ungültig machen
                if (isHintergrundservice) {
                    GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);

                    // setUpdateCurrent replaces an existing task with the same tag instead of
                    // adding a second one, and setPersisted keeps it scheduled across reboots.
                    Task task = new PeriodicTask.Builder().
                            setService(MyHintergrundService.class).
                            setPeriod(frequenz * 60).
                            setUpdateCurrent(true).
                            setTag("Wetterwarner Hintergrunddienst").
                            setPersisted(true).
                            build();
                    mGcmNetworkManager.schedule(task);
                }

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                sp.edit().putBoolean("migration_service", true).apply();
            } else {
                Log.d(TAG, "Migration Alarmmanager bereits durchgeführt, nichts zu tun");
                // With the service off, any GCM tasks still running MyHintergrundService are
                // removed so no checks continue.
                if (!isHintergrundservice) {
                    GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(context);
                    mGcmNetworkManager.cancelAllTasks(MyHintergrundService.class);
                }
            }

        }
    }

    private void getPrefs(Context ctx) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        migration = settings.getBoolean("migration_service", false);
        isHintergrundservice = settings.getBoolean("service_aktiv", false);

        try {
            // The interval is stored as a string, for example "15", which gives 15 minutes and so
            // a 900 s period; 0 is raised to 1 so the period never becomes zero, and text that is
            // not a number falls back to 60.
            frequenz = Integer.valueOf(settings.getString("frequenz", "60"));
            if (frequenz == 0) frequenz = 1;
        } catch (NumberFormatException e) {
            frequenz = 60;
            e.printStackTrace();
        }
    }
}
