/*
 * Holds one warning with its type, level, headline, text and validity window, stored as epoch
 * milliseconds that the getters format as date strings.
 */
package com.valnevan.dwd;

import java.text.SimpleDateFormat;
import java.util.Date;

class Warnmeldung {

    private Long gueltig_bis;
    private int type;
    private int warnstufe;
    private Long gueltig_von ;
    private String schlagzeile;
    private String meldung;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWarnstufe() {
        return warnstufe;
    }

    public void setWarnstufe(int warnstufe) {
        this.warnstufe = warnstufe;
    }

    /**
     * Levels 4 and above count as Unwetter; level 3 gives false.
     */
    public boolean getIsUnwetter() {
        return warnstufe>3;
    }

    /**
     * gueltig_bis must be set first, since unboxing a null Long throws; day names follow the
     * default locale.
     */
    public String getGueltig_bis() {
        return new SimpleDateFormat("EEE dd.MM.yyyy - HH:mm").format(new Date(gueltig_bis));
    }

    public String getSchlagzeile() {
        return schlagzeile;
    }

    public String getGueltig_von() {
        return new SimpleDateFormat("EEE dd.MM.yyyy - HH:mm").format(new Date(gueltig_von));
    }

    public void setGueltig_bis(Long gueltig_bis) {
        this.gueltig_bis = gueltig_bis;
    }

    public void setGueltig_von(Long gueltig_von) {
        this.gueltig_von = gueltig_von;
    }

    public void setSchlagzeile(String schlagzeile) {
        this.schlagzeile = schlagzeile;
    }

    public String getMeldung() {
        return meldung;
    }

    /**
     * Joins both formatted bounds, so both timestamps must be set.
     */
    public String getGueltigkeit() {
        return "Gültig von "+getGueltig_von()+" bis "+getGueltig_bis();
    }

    public void setMeldung(String meldung) {
        this.meldung = meldung;
    }


}
