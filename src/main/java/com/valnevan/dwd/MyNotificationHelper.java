/*
 * Turns the warnings for one region into a system notification shaped by user preferences.
 * createNotification reloads the preferences, lets MeldungsHandler filter the warnings and decide
 * whether anything new should be shown, then builds either a warning notification (inbox style for
 * several messages, big text for one) or a green all-clear notification, or cancels the region's
 * notification. The region's _id serves as both the notification ID and the PendingIntent request
 * code, so each region owns one notification slot that later calls replace or remove. All
 * preference fields are refreshed at the start of every call.
 */
package com.valnevan.dwd;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;

public class MyNotificationHelper {
    /**
     * When true, a region without warnings gets an all-clear notification; when false, its
     * notification is cancelled.
     */
    private boolean okMeldung;
    private Context ctx;
    /**
     * True shows full content on the lock screen (public visibility); false uses private
     * visibility.
     */
    private boolean isLockscreen = true;
    private boolean isLights;
    /**
     * vibration/hinweiston apply to warning notifications, the "_ok" pair to the all-clear
     * notification.
     */
    private boolean vibration;
    private boolean hinweiston;
    private boolean vibration_ok;
    private boolean hinweiston_ok;
    /**
     * Sound settings stored as strings and turned into URIs with Uri.parse when the sound is
     * enabled; both default to "DEFAULT_SOUND".
     */
    private String ringtone;
    private String ringtone_ok;
    /**
     * Passed to MeldungsHandler.inNeueNachricht to decide whether an unchanged message is shown
     * again.
     */
    private boolean isWiederholung = false;
    private boolean isAutocancel;
    /**
     * Obtained afresh in each createNotification call.
     */
    NotificationManagerCompat notificationManager;
    private static final String TAG = "com.valnevan.dwd";
    public MyNotificationHelper(Context ctx){
        this.ctx = ctx;
    }

    public void createNotification(Region region, ArrayList<Wetterwarnung> warnungen) {


        getPrefs();

        notificationManager = NotificationManagerCompat.from(ctx);

        //Meldungshandler Objekt initiieren mit allen Daten zum filtern etc.
        MeldungsHandler meldungsHandler = new MeldungsHandler(warnungen, region, ctx);
        // Filtering happens before the handler is asked whether to notify and for its text, count
        // and icons.
        meldungsHandler.filter();

        //Hat sich die Meldung seit letzter Nachricht verändert oder ist bei Wiederholung an?
        if(meldungsHandler.inNeueNachricht(isWiederholung)){

            long when = System.currentTimeMillis();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
            builder.setWhen(when);

            //Aufruf der Hauptakvitität
            Intent notificationIntent = new Intent(ctx, dwd_main.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Sets the component explicitly to the package name plus ".dwd_main", replacing the
            // one given to the constructor.
            notificationIntent.setClassName(ctx.getPackageName(), ctx.getPackageName() + ".dwd_main");

            Bundle extras = new Bundle();
            extras.putString("WARNUNGSAUFRUF", "WARNUNG");
            extras.putString("KUERZEL", region.getRegion());
            notificationIntent.putExtras(extras);

            // Using the region ID as request code keeps one PendingIntent per region, each with
            // its own "KUERZEL" extra; FLAG_CANCEL_CURRENT discards the region's previous one so
            // stale extras are not reused.
            PendingIntent contentIntent = PendingIntent.getActivity(ctx,region.get_id(),notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);

            builder.setContentIntent(contentIntent);

            builder.setContentTitle(region.getRegion());
            builder.setAutoCancel(isAutocancel);

            if (isLockscreen) {
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            } else {
                builder.setVisibility(Notification.VISIBILITY_PRIVATE);
            }

            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setCategory(Notification.CATEGORY_ALARM)
                    .setColor(ContextCompat.getColor(ctx, R.color.myPrimaryAccent))
                    .setContentText(meldungsHandler.getNotificationSummary())
                    .setNumber(meldungsHandler.getMeldungsCount())
                    .setSmallIcon(meldungsHandler.getIcon(1))
                    .setLargeIcon(meldungsHandler.getColoredBitmap(ctx))
                    .setGroup(ctx.getPackageName())
                    .setShowWhen(true);

            // Common fields set above are shared by both branches; the all-clear branch overrides
            // color, small icon and text.
            if(meldungsHandler.getIsWarnung()) {
                //Hier Warnunsmeldung
                if (vibration) {
                    builder.setDefaults(Notification.DEFAULT_VIBRATE);
                }

                //Abfrage ob Hinweiston an oder aus ist
                if (hinweiston) {
                    Log.d(TAG, "Hinweiston" + ringtone);
                    builder.setSound(Uri.parse(ringtone), AudioManager.STREAM_NOTIFICATION);
                }

                // Several messages are listed one headline per line with the count shown as
                // content info; the else branch reads get(0), so it relies on at least one message
                // when getIsWarnung is true.
                if(meldungsHandler.getMeldungsCount()>1){
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    for (int i = 0; i < meldungsHandler.getMeldungsCount(); i++){
                        inboxStyle.addLine(meldungsHandler.get(i).getSchlagzeile());
                        inboxStyle.setSummaryText(meldungsHandler.getHoechsteFarbe());
                    }
                    builder.setStyle(inboxStyle).build();

                    //Nummer bei zusammengeführten Nachrichten anzeigen
                    builder.setContentInfo(""+meldungsHandler.getMeldungsCount());
                } else {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle
                            .bigText(meldungsHandler.get(0).getMeldung())
                            .setSummaryText(meldungsHandler.getHoechsteFarbe());
                    builder.setStyle(bigTextStyle);
                }


                // The LED color comes from the color resource of the highest warning level,
                // blinking 100 ms on and 3000 ms off.
                if (isLights) {
                    builder.setLights(
                            ContextCompat.getColor(ctx, meldungsHandler.getHoechsteFarbeInt()),
                            100,
                            3000);
                }



                // Posting under the region ID replaces any earlier notification for that region.
                notificationManager.notify(region.get_id(), builder.build());
            } else {
                //"Keine Warnung" Meldung

                if(okMeldung) {
                    if (vibration_ok) {
                        builder.setDefaults(Notification.DEFAULT_VIBRATE);
                    }

                    //Abfrage ob Hinweiston an oder aus ist
                    if (hinweiston_ok) {
                        Log.d(TAG, "Hinweiston" + ringtone_ok);
                        builder.setSound(Uri.parse(ringtone_ok), AudioManager.STREAM_NOTIFICATION);
                    }

                    builder.setColor(Color.GREEN)
                            .setSmallIcon(R.drawable.ic_sentiment_satisfied_white_24dp)
                            .setContentText("Aktuell keine Wetterwarnungen");


                    if (isLights) {
                        builder.setLights(Color.GREEN, 100, 3000);
                    }

                    notificationManager.notify(region.get_id(), builder.build());
                } else {
                    // Without all-clear notifications, a region that no longer has warnings loses
                    // its earlier notification.
                    notificationManager.cancel(region.get_id());
                }

            }






        } else {
            // Reached when the handler reports no new content and repetition is off, so the
            // current notification stays as it is.
            Log.d(TAG, "Wiederholungsmeldung - Keine Ausgabe");
        }
    }

    /**
     * Defaults apply when a key was never stored: sounds, vibration, lights, lock-screen display
     * and auto-cancel on; all-clear and repetition off.
     */
    private void getPrefs(){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(ctx);

        okMeldung = shared.getBoolean("ok_meldung", false);

        vibration = shared.getBoolean("vibration", true);
        isLights = shared.getBoolean("lights", true);
        hinweiston = shared.getBoolean("hinweiston", true);

        vibration_ok = shared.getBoolean("vibration_ok", true);
        hinweiston_ok = shared.getBoolean("hinweiston_ok", true);

        isLockscreen = shared.getBoolean("lock", true);

        isWiederholung = shared.getBoolean("wiederholung", false);

        ringtone = shared.getString("ringtone", "DEFAULT_SOUND");
        ringtone_ok = shared.getString("ringtone_ok", "DEFAULT_SOUND");

        isAutocancel = shared.getBoolean("autocancel", true);

    }
}
