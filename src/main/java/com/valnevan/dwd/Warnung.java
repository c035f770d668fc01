/*
 * Plain record of one warning's display values, as public fields with no behavior.
 */
package com.valnevan.dwd;

class Warnung {
    public String gueltig_bis;
    public String gueltig_von;
    public String meldung;
    public boolean isWarnung;
    public boolean isVorwarnung;
    public boolean isHitze;
    public int farbe;
    public String art;
    public String ausgegeben;
}
