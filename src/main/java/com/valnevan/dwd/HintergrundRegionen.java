/*
 * Shows the background-warning regions stored in the database in a list and lets the user switch a
 * periodic background task on or off. onCreate reads the saved preferences, fills the RecyclerView
 * through ladeDaten and sets the switch to the stored state before attaching its listener, so
 * restoring the state does not fire that listener. Toggling the switch stores "service_aktiv" and
 * then either schedules a persisted periodic GcmNetworkManager task for MyHintergrundService or
 * cancels all of its tasks. The floating button opens RegionAdder for a result, and a successful
 * return reloads the list.
 */
package com.valnevan.dwd;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

import java.util.ArrayList;

public class HintergrundRegionen extends AppCompatActivity {

    private RecyclerView recycler;
    private RecyclerView.LayoutManager mLayoutManager;
    private FloatingActionButton fab;
    private ArrayList<Region> regions;

    private SwitchCompat hintergrundswitch;
    /**
     * Copy of the stored "service_aktiv" flag, refreshed by each getPrefs call.
     */
    private boolean isHintergrundservice;
    private String TAG = "com.valnevan.dwd";
    /**
     * Task period in minutes from the "frequenz" preference; getPrefs turns an empty value into 60
     * and 0 into 1.
     */
    private int frequenz;
    /**
     * Activity reference for the anonymous listeners, where this would point to the listener
     * itself.
     */
    final Activity MyActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hintergrund_regionen);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getPrefs();

        recycler = (RecyclerView) findViewById(R.id.recycler);
        hintergrundswitch = (SwitchCompat) findViewById(R.id.hintergrundswitch);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        mLayoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(mLayoutManager);
        ladeDaten();

        checkNotifications();


        // Set before the listener is attached, so showing the saved state schedules or cancels
        // nothing.
        hintergrundswitch.setChecked(isHintergrundservice);

        hintergrundswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Re-read so the period uses the frequency setting as it is at the moment of
                // toggling.
                getPrefs();

                // Intent des AlarmManagers
                Intent myIntent = new Intent(MyActivity, MyStartupIntentReceiver.class);
                myIntent.setAction(MyStartupIntentReceiver.ACTION_UNWETTER);
                PendingIntent pendingIntent =
                        PendingIntent.getBroadcast(MyActivity, 1, myIntent, 0);
                AlarmManager myAlarmManager =
                        (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // Stored first, so a later getPrefs call or a restart of this screen shows the new
                // state.
                prefs.edit().putBoolean("service_aktiv", isChecked).apply();

                if (isChecked) {
                    GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(MyActivity);

                    // The period is given in seconds, so minutes are multiplied by 60, e.g.
                    // frequenz 60 gives 3600 seconds. setUpdateCurrent replaces an earlier task
                    // with the same tag instead of adding a second one, and setPersisted keeps it
                    // scheduled across reboots.
                    Task task = new PeriodicTask.Builder()
                            .setService(MyHintergrundService.class).setPeriod(frequenz * 60)
                            .setUpdateCurrent(true)
                            .setTag("Wetterwarner Hintergrunddienst")
                            .setPersisted(true)
                            .build();
                    mGcmNetworkManager.schedule(task);


                    Toast toast = Toast.makeText(getApplicationContext(), "Hintergrundservice gestartet", Toast.LENGTH_LONG);
                    toast.show();

                } else {
                    Log.d(TAG, "Alarmmanager beendet");
                    GcmNetworkManager mGcmNetworkManager = GcmNetworkManager.getInstance(MyActivity);
                    // Cancels every task of this service class, not only the one with the tag used
                    // above.
                    mGcmNetworkManager.cancelAllTasks(MyHintergrundService.class);

                    Toast toast = Toast.makeText(getApplicationContext(), "Hintergrundservice beendet", Toast.LENGTH_LONG);
                    toast.show();
                }

                getPrefs();
            }
        });

        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent adderActivity = new Intent(getBaseContext(), RegionAdder.class);
                    // Request code 1 is the one onActivityResult checks.
                    startActivityForResult(adderActivity, 1);
                }
            });
        }
    }

    /**
     * Reads all regions, closes the handler before touching the view, and installs a fresh
     * adapter; a null result leaves the previous adapter in place.
     */
    private void ladeDaten() {
        DatenbankHandler dbHandler = new DatenbankHandler(this);
        regions = dbHandler.getRegions();
        dbHandler.close();
        if (regions != null)
            recycler.setAdapter(new MyAdapterHintergrund(regions));
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric "frequenz" text; the empty
     * string falls back to 60 and 0 becomes 1, so the scheduled period is never zero.
     */
    private void getPrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        isHintergrundservice = prefs.getBoolean("service_aktiv", false);
        String frequenzText = prefs.getString("frequenz", "60");
        if (frequenzText.equals("")) {
            frequenz = 60;
        }
        else frequenz = Integer.valueOf(frequenzText);
        if (frequenz == 0)
            frequenz = 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a result from RegionAdder with RESULT_OK reloads; a cancelled add leaves the list
        // as it was.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                Snackbar.make(recycler, "Region hinzugefügt", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                ladeDaten();
            }
        }
    }

    /**
     * Only warns with a snackbar; it does not change or request any setting.
     */
    private void checkNotifications() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        //Gets whether notifications are enabled for this app
        if (!notificationManager.areNotificationsEnabled())
            Snackbar.make(recycler, "Benachrichtigungen für diese APP wurden in den Android Einstellungen deaktiviert - Bitte aktivieren", Snackbar.LENGTH_LONG)
                    .show();
    }
}
