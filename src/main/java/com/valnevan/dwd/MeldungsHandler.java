/*
 * Wraps the list of weather warnings for one region and answers questions about it: count, the
 * warning with the highest level and its color, text, type and icon, and texts for sharing and
 * notifications. Most queries go through getHoechste, which finds the index of the first warning
 * with the greatest level above zero. filter removes warnings whose level the user switched off in
 * the preferences, changing the list in place, and inNeueNachricht compares the warnings'
 * concatenated JSON with the value last stored under the region name to suppress repeated
 * notifications.
 */
package com.valnevan.dwd;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;

public class MeldungsHandler {
	private ArrayList<Wetterwarnung> liste;
	/**
	 * Region name; also the preference key under which inNeueNachricht keeps the last identifier.
	 */
	private String region;
	private String TAG = "com.valnevan.dwd";
	private Context ctx;

	public MeldungsHandler(ArrayList<Wetterwarnung> in, Region region, Context con) {
		this.liste = in;
		ctx = con;
		this.region = region.getRegion();
	}

	public MeldungsHandler(ArrayList<Wetterwarnung> in, String region, Context con) {
		this.liste = in;
		ctx = con;
		this.region = region;
	}

	/**
	 * Returns null past the end; a negative position still throws from ArrayList.
	 */
	public Wetterwarnung get(int pos) {
		if (pos < liste.size())
			return liste.get(pos);
		else return null;
	}

	public int getMeldungsCount() {
		if (liste != null)
			return liste.size();
		else return 0;
	}

	/**
	 * -1 when there is no warning with a level above 0.
	 */
	public int getHoechsteWarnstufe() {
		int result = -1;
		if (getHoechste() > -1)
			result = liste.get(getHoechste()).getWarnstufe();
		return result;
	}

	/**
	 * Unlisted levels, like a null list or no warning above level 0, give an empty string.
	 */
	public String getHoechsteFarbe() {
		String result = "";
		if (liste != null) {
			if (getHoechste() > -1) {
				switch (liste.get(getHoechste()).getWarnstufe()) {
					case 2:
						result = "Warnstufe GELB";
						break;
					case 3:
						result = "Warnstufe ORANGE";
						break;
					case 4:
						result = "Warnstufe ROT";
						break;
					case 5:
						result = "Warnstufe LILA";
						break;
					case 8:
					case 10:
						result = "Hitze-Warnung";
						break;
					case 20:
						result = "UV-Warnung";
						break;
					case 1:
						result = "Vorwarnung";
						break;
				}
			}
		}
		return result;
	}

	public int getHoechsteFarbeInt() {
		// Red is the fallback when the list is null, no warning has a level above 0, or the level
		// is unlisted.
		int result = R.color.myRed;
		if (liste != null) {
			if (getHoechste() > -1) {
				switch (liste.get(getHoechste()).getWarnstufe()) {
					case 2:
						result = R.color.myYellow;
						break;
					case 3:
						result = R.color.myOrange;
						break;
					case 4:
						result = R.color.myRed;
						break;
					case 5:
						result = R.color.myViolett;
						break;
					case 8:
					case 10:
						result = R.color.myLila;
						break;
					case 20:
						result = R.color.myUV;
						break;
					case 1:
						result = R.color.myGrau;
						break;
				}
			}
		}
		return result;
	}

	public boolean getIsWarnung() {
		if (liste == null || liste.size() == 0) return false;
		else return true;
	}

	public int getHoechsteIcon(Context ctx) {
		if (getHoechste() == -1) return -1;
		IconHandler iconhandler = new IconHandler(liste.get(getHoechste()), ctx);
		return iconhandler.getIcon(iconhandler.ICON);
	}

	/**
	 * The strict comparison keeps the first of equal levels, e.g. levels [2, 3, 3] give index 1;
	 * levels of 0 or below are never chosen, so a list of only such entries gives -1.
	 */
	private int getHoechste() {
		int result = -1;
		int hoechste = 0;
		if (liste != null) {
			for (int i = 0; i < liste.size(); i++) {
				if (liste.get(i).getWarnstufe() > hoechste) {
					hoechste = liste.get(i).getWarnstufe();
					result = i;
				}
			}
		}
		return result;
	}

	/**
	 * A repetition request always returns true without touching the stored value. Otherwise the
	 * new identifier is saved only when it differs, so the first call with a list returns true and
	 * a second call with the same list returns false. The list must not be null here.
	 */
	public boolean inNeueNachricht(boolean isWiederholung) {
		boolean result = true;
		if (isWiederholung) Log.d(TAG, "Wiederholungsmeldung aktiviert - ausgeben");
		else {
			Log.d(TAG, "Identifier neu: " + getIdentifier());
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
			String ident_alt = prefs.getString(region, "");
			Log.d(TAG, "Ident alt: " + ident_alt);
			if (ident_alt.equals(getIdentifier())) {
				Log.d(TAG, "Wiederholung - Keine neue BEnachrichtigung");
				result = false;
			} else {
				Log.d(TAG, "Neue Warnmeldung - ausgeben");
				prefs.edit().putString(region, getIdentifier()).apply();
			}
		}
		return result;
	}

	public String getHoechsteSchlagzeile() {
		String result = "";
		if (liste != null)
			if (!liste.isEmpty())
				result = liste.get(getHoechste()).getSchlagzeile();
			else result = "Es liegen keine Warnungen vor";
		return result;
	}

	public int getHoechsteType() {
		int result = -1;
		if (getHoechste() > -1)
			result = liste.get(getHoechste()).getType();
		return result;
	}

	/**
	 * Falls back to the bright sun icon when no warning has a level above 0.
	 */
	public int getIcon(int type) {
		int ressource;
		if (getHoechste() > -1) {
			IconHandler iconhandler = new IconHandler(liste.get(getHoechste()), ctx);
			ressource = iconhandler.getIcon(type);
		} else ressource = R.drawable.icon_sonne_hell;
		return ressource;
	}

	/**
	 * Decodes the plain ICON resource of the highest warning, without the colored circle that
	 * IconHandler.getColoredBitmap adds.
	 */
	public Bitmap getColoredBitmap(Context ctx){
		Bitmap bm;
		if (getHoechste() > -1)
			bm = BitmapFactory.decodeResource(ctx.getResources(), getHoechsteIcon(ctx));
		else bm = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.sonne);
		return bm;
	}

	/**
	 * Concatenates the JSON of all warnings in list order, so the same warnings in another order
	 * count as a new message.
	 */
	private String getIdentifier() {
		String res = "";
		for (int i = 0; i < liste.size(); i++)
			res += liste.get(i).getJson();
		return res;
	}

	/**
	 * The i-- after each removal makes the loop revisit the index that the next element shifted
	 * into. Example with levels [2, 2, 3] and yellow switched off: index 0 is removed twice, then
	 * the level 3 warning stays. Levels 8, 10 and 20 all follow the single "wetterwarnungen_hitze"
	 * setting. Returns whether any warning remains.
	 */
	public boolean filter() {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean isYellow = prefs.getBoolean("wetterwarnungen_gelb", true);
		boolean isOrange = prefs.getBoolean("wetterwarnungen_orange", true);
		boolean isRed = prefs.getBoolean("wetterwarnungen_rot", true);
		boolean isViolett = prefs.getBoolean("wetterwarnungen_violett", true);
		boolean isHitze = prefs.getBoolean("wetterwarnungen_hitze", true);
		for (int i=0;i<liste.size();i++){
			switch (liste.get(i).getWarnstufe()) {
				case 2:
					if (!isYellow) {liste.remove(i);i--;Log.d(TAG,"Gelbe Warnung entfernt");}
					break;
				case 3:
					if (!isOrange) {liste.remove(i);i--;Log.d(TAG,"Orange Warnung entfernt");}
					break;
				case 4:
					if (!isRed) {liste.remove(i);i--;Log.d(TAG,"Rote Warnung entfernt");}
					break;
				case 5:
					if (!isViolett) {liste.remove(i);i--;Log.d(TAG,"Violette Warnung entfernt");}
					break;
				case 8:
				case 10:
				case 20:
					if (!isHitze) {liste.remove(i);i--;Log.d(TAG,"Hitze Warnung entfernt");}
					break;
				default:
					break;
			}
		}
		if (liste.size()>0)
			return true;
		else
			return false;
	}

	/**
	 * Wording switches between singular and plural by count.
	 */
	public String getShareSubject(){
		if (getMeldungsCount()==0)
			return "Aktuell keine Wetterwarnungen für " + region;
		else if (getMeldungsCount() == 1) return "Aktuell " + getMeldungsCount() + " Wetterwarnung für " + region;
		else return "Aktuell " + getMeldungsCount() + " Wetterwarnungen für " + region;
	}

	/**
	 * Each warning adds headline with level, validity, message and instruction, each followed by a
	 * blank line, and a fixed footer closes the text.
	 */
	public String getShareBody(){
		String out = "";
		if (getMeldungsCount()==0)
			out += "Aktuell keine Wetterwarnungen für " + region + "\n\n";
		else {
			for (int i = 0; i < liste.size(); i++){
				out+=liste.get(i).getSchlagzeile()+" (Warnstufe: "+liste.get(i).getWarnstufeString()+")\n\n";

				out+=liste.get(i).getGueltigkeit()+"\n\n";
				out+=liste.get(i).getMeldung()+"\n\n";
				out+=liste.get(i).getInstruction()+"\n\n";
			}
		}
		out += "Gesendet mit der Android App Wetterwarner\n https://play.google.com/store/apps/details?id=com.valnevan.dwd";
		return out;
	}

	/**
	 * A single warning shows its headline; two or more show only their count.
	 */
	public String getNotificationSummary(){
		String text = "";
		switch (getMeldungsCount()){
			case 0: text = "Aktuell keine Warnmeldungen";break;
			case 1: text = liste.get(0).getSchlagzeile(); break;
			default: text = getMeldungsCount() + " Warnmeldungen"; break;
		}
		return text;
	}


}
