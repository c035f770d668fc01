/*
 * Plain record of one region's stored values, with public fields that callers read and write
 * directly.
 */
package com.valnevan.dwd;

class Regionsinfos {
    public int _id;
    public String region;
    public int anzahl;
    public boolean status;
    public String timestamp;
    public String statusmeldung;
    public int icon;
    public int farbe;

    public boolean aktiv;
    public long lastrun;
    public String kuerzel;
}
