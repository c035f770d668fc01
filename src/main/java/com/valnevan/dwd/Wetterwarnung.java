/*
 * Mutable holder for one weather warning, filled through setters and read through getters, some of
 * which format values for display. The two validity times are stored as epoch milliseconds and
 * turned into text in the JVM's default locale and time zone, or "-" when unset. getGueltigkeit
 * joins both into one sentence. The numeric level drives both a colour name and a severity flag.
 */
package com.valnevan.dwd;

import java.text.SimpleDateFormat;
import java.util.Date;

class Wetterwarnung {
    private int type;
    private String instruction;
    private String event;
    private int altitudeStart;
    private int altitudeEnd;
    private String regionName;
    private String state;
    private String json;
    /**
     * Level read by getWarnstufeString and getIsUnwetter; stays 0 when never set, which yields an
     * empty colour name and no severity flag.
     */
    private int warnstufe;
    /**
     * Boxed so that null can mean "no end time"; the value is milliseconds since the epoch, as
     * taken by new Date.
     */
    private Long gueltig_bis;
    private Long gueltig_von;
    private String schlagzeile;
    private String meldung;
    public void setType(int type) {
        this.type = type;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }
    public void setEvent(String event) {
        this.event = event;
    }
    public void setAltitudeStart(int altitudeStart) {
        this.altitudeStart = altitudeStart;
    }
    public void setAltitudeEnd(int altitudeEnd) {
        this.altitudeEnd = altitudeEnd;
    }
    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }
    public void setState(String state) {
        this.state = state;
    }
    public void setJson(String json) {
        this.json = json;
    }

    public void setWarnstufe(int warnstufe) {
        this.warnstufe = warnstufe;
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

    public void setMeldung(String meldung) {
        this.meldung = meldung;
    }




    public String getState() {
        return state;
    }
    public int getType() {
        return type;
    }
    public String getInstruction() {
        return instruction;
    }

    public String getEvent() {
        return event;
    }

    public int getAltitudeStart() {
        return altitudeStart;
    }

    public int getAltitudeEnd() {
        return altitudeEnd;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getJson() {
        return json;
    }

    public int getWarnstufe() {
        return warnstufe;
    }

    public String getGueltig_bis() {
        // Builds a new SimpleDateFormat on each call: abbreviated weekday, day.month.year, then
        // 24-hour time; a null field gives "-" instead.
        return gueltig_bis!=null? new SimpleDateFormat("EEE dd.MM.yyyy - HH:mm").format(new Date(gueltig_bis)):"-";
    }
    public String getSchlagzeile() {
        return schlagzeile;
    }

    /**
     * True for every level above 3: 4 (rot), 5 (violett) and any higher level.
     */
    public boolean getIsUnwetter() {
        return warnstufe > 3;
    }

    public String getGueltig_von() {
        return gueltig_von!=null? new SimpleDateFormat("EEE dd.MM.yyyy - HH:mm").format(new Date(gueltig_von)):"-";
    }

    public String getMeldung() {
        return meldung;
    }

    /**
     * With neither time set this returns "Gültig von - bis -".
     */
    public String getGueltigkeit() {
        return "G\u00fcltig von " + getGueltig_von() + " bis " + getGueltig_bis();
    }

    /**
     * Only levels 2 to 5 map to a colour; any other value, such as 0, 1 or 6, leaves the empty
     * string.
     */
    public String getWarnstufeString() {
        String text= "";
        switch (warnstufe) {
            case 2:
                text = "gelb";
                break;
            case 3:
                text = "orange";
                break;
            case 4:
                text = "rot";
                break;
            case 5:
                text = "violett";
                break;
        }
        return text;
    }
}
