package com.valnevan.dwd;

/**
 * A region from the database. Its name stands in the field region, which getRegion(),
 * getName() and setName() read and write alike.
 */
public class Region {
    public int _id;
    public String region;
    public String kuerzel;
    public boolean warWarnung;
    public int warAnzahl;
    public String warFarbe;
    public String warText;
    public long lastrun;
    public String statusmeldung;
    private boolean aktiv;

    public String getRegion() {
        return region;
    }

    public int get_id() {
        return _id;
    }

    public String getName() {
        return region;
    }

    public void setName(String name) {
        region = name;
    }

    public boolean isAktiv() {
        return aktiv;
    }

    public void setAktiv(boolean aktiv) {
        this.aktiv = aktiv;
    }
}
