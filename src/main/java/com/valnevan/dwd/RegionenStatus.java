/*
 * Holds one region's current warnings (a list of Warnmeldung) plus its name, database id, state
 * and abbreviation, and computes display values from that list. These values are the highest
 * warning level and its headline, a share text, a change-detection string and the icon chosen by
 * WarnungsIcon. filter removes warnings from the list in place, so every getter called afterwards
 * sees only the levels the user has enabled.
 */
package com.valnevan.dwd;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

class RegionenStatus {

    private static final String TAG = "com.valnevan.dwd";
    private String region;
    /**
     * Stays at -1 until setState is called.
     */
    private int state = -1;
    private boolean isWarnung;
    private ArrayList<Warnmeldung> warnungsliste;
    private int id;
    private String bundesland;
    private String kuerzel;


    public RegionenStatus(String region) {
        this.region = region;
        warnungsliste = new ArrayList<>();
    }

    public void setBundesland(String bundesland) {
        this.bundesland = bundesland;

    }

    public int getState() {
        return state;
    }

    public void setState(int in) {
        state = in;
    }

    public void setIsWarnung(boolean in) {
        isWarnung = in;
    }

    public boolean getIsWarnung() {
        return isWarnung;

    }

    public int getId() {
        return id;
    }

    public String getBundesland() {
        return bundesland;
    }

    public String getKuerzel() {
        return kuerzel;
    }

    public String getRegion() {
        return region;
    }

    public int getMeldungsCount() {
        return warnungsliste.size();
    }

    public ArrayList<Warnmeldung> getWarnungen() {

        return warnungsliste;

    }

    public void addWarnmeldung(Warnmeldung in) {
        warnungsliste.add(in);
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKuerzel(String kuerzel) {
        this.kuerzel = kuerzel;
    }

    /**
     * Concatenates headline, valid-until, valid-from and message of each warning in list order, so
     * an equal string means the same warnings; when isWarnung is false the result is "Keine
     * Warnung" whatever the list holds.
     */
    public String getIdentifier() {
        String out;
        if (this.getIsWarnung()) {
            out = "";
            if (warnungsliste != null) {
                for (int i = 0; i < warnungsliste.size(); i++) {
                    Warnmeldung tmp = warnungsliste.get(i);
                    out = out + tmp.getSchlagzeile() + tmp.getGueltig_bis() + tmp.getGueltig_von() + tmp.getMeldung();
                }

            } else Log.d(TAG, "Warnungsliste null");
        } else out = "Keine Warnung";

        return out;

    }

    public String getWarnungenText() {
        String tmp;
        // One warning gets the singular wording; 0, 2 or more get the plural, for example "2
        // Wetterwarnungen".
        if (this.getMeldungsCount() == 1)
            tmp = "Aktuell liegt für die Region " + this.getMeldungsCount() + " Wetterwarnung vor.\n\n";
        else
            tmp = "Aktuell liegen für die Region " + this.getMeldungsCount() + " Wetterwarnungen vor.\n\n";
        ArrayList<Warnmeldung> warn = this.getWarnungen();
        // Warnings are numbered from 1 for display, so entry i reads list index i - 1.
        for (int i = 1; i <= warn.size(); i++) {
            tmp = tmp + i + ". Warnung:\n";
            tmp = tmp + warn.get(i - 1).getMeldung() + "\n\n";
        }
        tmp = tmp + "\nNachricht gesendet aus der Android App Wetterwarner: \nhttps://play.google.com/store/apps/details?id=com.valnevan.dwd";
        return tmp;
    }

    public boolean containsUnwetter() {
        if (this.getWarnungen() != null) {
            ArrayList<Warnmeldung> tmp = this.getWarnungen();
            for (int i = 0; i < tmp.size(); i++)
                if (tmp.get(i).getIsUnwetter()) return true;
        }
        return false;
    }

    /**
     * Returns the largest getWarnstufe value, or -1 when the list is empty.
     */
    public int getHoechsteWarnstufe() {
        int out = -1;
        if (this.getWarnungen() != null) {
            ArrayList<Warnmeldung> tmp = this.getWarnungen();
            for (int i = 0; i < tmp.size(); i++)
                if (tmp.get(i).getWarnstufe() > out) out = tmp.get(i).getWarnstufe();
        }
        return out;
    }

    /**
     * The strict > keeps the first warning among equal levels: for levels [3, 4, 4] index 1 wins.
     * The result is null when there are no warnings.
     */
    public String getHoechsteWarnstufeSchlagzeile() {
        ArrayList<Warnmeldung> tmp = null;
        int out = -1;
        int zeiger = 0;
        String schlagzeile = null;
        if (this.getWarnungen() != null) {
            tmp = this.getWarnungen();
            for (int i = 0; i < tmp.size(); i++)
                if (tmp.get(i).getWarnstufe() > out) {
                    out = tmp.get(i).getWarnstufe();
                    zeiger = i;
                }
        }

        if (tmp != null && tmp.size() > 0) {
            Log.d(TAG, "Höchste Schlagzeile: " + tmp.get(zeiger).getSchlagzeile());
            schlagzeile = tmp.get(zeiger).getSchlagzeile();
        }
        return schlagzeile;
    }

    /**
     * Preferences default to true, so unless a colour is switched off every warning is kept;
     * levels other than 2 to 5 are never removed.
     */
    public boolean filter(Context ctx) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);

        boolean isYellow = settings.getBoolean("wetterwarnungen_gelb", true);
        boolean isOrange = settings.getBoolean("wetterwarnungen_orange", true);
        boolean isRed = settings.getBoolean("wetterwarnungen_rot", true);
        boolean isViolett = settings.getBoolean("wetterwarnungen_violett", true);

        for (int i = 0; i < warnungsliste.size(); i++) {
            switch (warnungsliste.get(i).getWarnstufe()) {
                case 2:
                    if (!isYellow) {
                        warnungsliste.remove(i);
                        Log.d(TAG, "Gelbe Warnung entfernt");
                        // Removing shifts the next warning into index i, so i is stepped back to
                        // check it: for levels [2, 3] with yellow off, the 2 is removed, i goes
                        // from -1 back to 0, and the 3 is then checked.
                        i--;

                    }
                    break;
                case 3:
                    if (!isOrange) {
                        warnungsliste.remove(i);
                        Log.d(TAG, "Orange Warnung entfernt");
                        i--;
                    }
                    break;
                case 4:
                    if (!isRed) {
                        warnungsliste.remove(i);
                        Log.d(TAG, "Rote Warnung entfernt");
                        i--;
                    }
                    break;

                case 5:
                    if (!isViolett) {
                        warnungsliste.remove(i);
                        Log.d(TAG, "Violette Warnung entfernt");
                        i--;
                    }
                    break;
            }
        }

        // True only if at least one warning survives the filter.
        return (warnungsliste.size() > 0);
    }

    /**
     * The icon is worked out from the list as it stands, so after filter it reflects only the
     * enabled levels.
     */
    public int getHoechsteIcon(Context ctx) {
        WarnungsIcon icon = new WarnungsIcon(warnungsliste, ctx);
        return icon.getIcon(icon.ICON);

    }
}
