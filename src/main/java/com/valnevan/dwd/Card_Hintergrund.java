/*
 * Copies one region row's fields into a card and records a type; the adapter builds region cards
 * with type 1 and a row, and the trailing add card with type -1 and null.
 */
package com.valnevan.dwd;

import android.util.Log;

public class Card_Hintergrund {

	private String TAG = "com.valnevan.dwd";

	public Card_Hintergrund(int type, Regionsinfos input) {
		Log.d(TAG, "Konstruktor ");

		// With null input only type is set, leaving strings null, numbers 0 and flags false.
		if (input!=null) {
			Log.d(TAG, "Karte angelegt "+ input.region + input.status);

			this.ueberschrift = input.region;
			this.detailtext = input.statusmeldung;
			this.icon = input.icon;
			this.id = input._id;
			this.timestamp = input.timestamp;
			this.aktiv = input.aktiv;
			// The count comes from the row's anzahl field.
			this.count = input.anzahl;
			this.status = input.status;
			this.farbe = input.farbe;
			this.kuerzel = input.kuerzel;
		}
		this.type = type;

	}

	private String ueberschrift;
	private String detailtext;
	private int icon;
	private int id;
	private String timestamp;
	private boolean aktiv;
	private int count;
	private boolean status;
	private int farbe;
	private int type;
	private String kuerzel;

	/**
	 * Boxes status into a Boolean; callers unbox it when they negate it.
	 */
	public Boolean getStatus() {
		return status;
	}
	
	public String getKuerzel() {
		return kuerzel;
	}

	public String getUeberschrift() {
		return ueberschrift;
	}
	public int getFarbe() {
		return farbe;
	}
	public int getType() {
		return type;
	}
	
	public int getCount() {
		return count;
	}
	public String getTimestamp() {
		return timestamp;
	}
	
	public boolean getAktiv() {
		return aktiv;
	}
	
	public String getDetailtext() {
		return detailtext;
	}
	public int getIcon() {
		return icon;
	}
	public int getId() {
		return id;
	}
}
