/*
 * Chooses the picture for one weather warning. getCategory sorts the warning's headline by keyword
 * into a category, getIcon maps that category and a requested style (ICON or ICON_HELL) to a
 * drawable resource, and getColoredBitmap draws the bright icon over a circle whose color follows
 * the warning level. Each instance holds one warning and a Context for loading drawables, so it
 * serves exactly that warning.
 */
package com.valnevan.dwd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

class IconHandler{
	private Wetterwarnung meldung;
	/**
	 * Category codes returned by getCategory and matched in getIcon's switch; they are not warning
	 * levels.
	 */
	public final int GLAETTE = 1;
	public final int GEWITTER = 2;
	public final int REGEN = 3;
	public final int SCHNEE = 4;
	public final int NEBEL =6;
	public final int STURM = 7;
	public final int HITZE = 8;
	public final int FROST = 9;
	public final int UV = 20;
	public final int TAUWETTER = 10;
	/**
	 * Style selectors for getIcon; ICON_HELL has the same value as GLAETTE but is only compared
	 * against the icon parameter.
	 */
	public final int ICON = 0;
	public final int ICON_HELL = 1;

	private String TAG="com.valnevan.dwd";
	private Context ctx;

	public IconHandler(Wetterwarnung in,Context ctx) {
		meldung = in;
		this.ctx = ctx;
	}

	/**
	 * Checks are case-sensitive and the first match wins, so order decides: "GLATTEIS UND
	 * SCHNEEFALL" gives GLAETTE, "DAUERREGEN" gives REGEN, "ORKANBÖEN" gives STURM. A null
	 * headline or one with no known keyword is treated as GEWITTER.
	 */
	private int getCategory(String text) {
		Log.d(TAG,"Schlagzeile: "+text);
		if (text != null) {
			if (text.contains("GLÄTTE") || text.contains("GLATTEIS"))
				return GLAETTE;
			else if (text.contains("SCHNEEFALL"))
				return SCHNEE;
			else if (text.contains("SCHNEEVERWEHUNG"))
				return SCHNEE;
			else if (text.contains("REGEN"))
				return REGEN;
			else if (text.contains("STARKREGEN"))
				return REGEN;
			else if (text.contains("HITZE"))
				return HITZE;
			else if (text.contains("UV-INTENSI"))
				return UV;
			else if (text.contains("GEWITTER"))
				return GEWITTER;
			else if (text.contains("WIND"))
				return STURM;
			else if (text.contains("STURM"))
				return STURM;
			else if (text.contains("STURMBÖEN"))
				return STURM;
			else if (text.contains("WINDBÖEN"))
				return STURM;
			else if (text.contains("ORKANBÖEN"))
				return STURM;
			else if (text.contains("BÖEN"))
				return STURM;
			else if (text.contains("ORKAN"))
				return STURM;
			else if (text.contains("NEBEL"))
				return NEBEL;
			else if (text.contains("KAELTE"))
				return FROST;
			else if (text.contains("FROST"))
				return FROST;
			else if (text.contains("TAUWETTER"))
				return TAUWETTER;
			else
				return GEWITTER;
		}
		return GEWITTER;
	}

	public Bitmap getColoredBitmap(){
		// Always uses the bright variant, which is drawn on top of the colored circle.
		int image =getIcon(ICON_HELL);

		Drawable icon = buildLayerDrawable(image);
		// A LayerDrawable reports the size of its largest layer, so the bitmap fits both circle
		// and icon.
		int width = icon.getIntrinsicWidth();
		int height = icon.getIntrinsicHeight();

		// Create bitmap to load layers to
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Without bounds the drawable has an empty area and draws nothing onto the canvas.
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		icon.draw(canvas);
		return bitmap;
	}

	public int getIcon(int icon){
		// Default kept when the style argument matches neither ICON nor ICON_HELL.
		int img = R.drawable.warnsignal_gewitter;
		int kat = getCategory(meldung.getSchlagzeile());
		switch(kat){
			case GLAETTE:
				if (icon == ICON) img = R.drawable.warnsignal_glaette;
				else if (icon == ICON_HELL) img = R.drawable.icon_glaette_hell;
				break;
			case NEBEL:
				if (icon == ICON) img = R.drawable.warnsignal_nebel;
				else if (icon == ICON_HELL) img = R.drawable.icon_nebel_hell;
				break;
			case SCHNEE:
				if (icon == ICON) img = R.drawable.warnsignal_schnee;
				else if (icon == ICON_HELL) img = R.drawable.icon_schnee_hell;
				break;
			case FROST:
				if (icon == ICON) img = R.drawable.warnsignal_kaelte;
				else if (icon == ICON_HELL) img = R.drawable.icon_frost_hell;
				break;
			case STURM:
				if (icon == ICON) img = R.drawable.warnsignal_wind;
				else if (icon == ICON_HELL) img = R.drawable.icon_wind_hell;
				break;
			case REGEN:
				if (icon == ICON) img = R.drawable.regen;
				else if (icon == ICON_HELL) img = R.drawable.icon_regen_hell;
				break;
			case GEWITTER:
				if (icon == ICON) img = R.drawable.warnsignal_gewitter;
				else if (icon == ICON_HELL) img = R.drawable.icon_gewitter_hell;
				break;
			case UV:
				if (icon == ICON) img = R.drawable.sonne;
				else if (icon == ICON_HELL) img = R.drawable.icon_sonne_hell;
				break;
			case HITZE:
				if (icon == ICON) img = R.drawable.warnsignal_tauwetter;
				else if (icon == ICON_HELL) img = R.drawable.icon_hitze_hell;
				break;
			case TAUWETTER:
				if (icon == ICON) img = R.drawable.warnsignal_tauwetter;
				else if (icon == ICON_HELL) img = R.drawable.icon_hitze_hell;
					break;
			default:
				break;
		}
		return img;
	}


	/**
	 * Layer 0 is the circle chosen by warning level and layer 1 the icon drawn over it; levels 8
	 * and 10 share one circle, and any unlisted level, such as 1, gets kreis_mycolor.
	 */
	private Drawable buildLayerDrawable(int icon){
		// Initialize arrays
		Drawable[] layers = new Drawable[2];
		switch(meldung.getWarnstufe()){
			case 2:layers[0] = ContextCompat.getDrawable(ctx,R.drawable.kreis_gelb);
			break;
			case 3:layers[0] = ContextCompat.getDrawable(ctx,R.drawable.kreis_orange);
				break;
			case 4:layers[0] =ContextCompat.getDrawable(ctx,R.drawable.kreis_rot);
				break;
			case 5:layers[0] =ContextCompat.getDrawable(ctx,R.drawable.kreis_violett);
				break;
			case 8:
			case 10:layers[0] =ContextCompat.getDrawable(ctx,R.drawable.kreis_lila);
				break;
			case 20:layers[0] =ContextCompat.getDrawable(ctx,R.drawable.kreis_uv);
				break;
			default: layers[0] =ContextCompat.getDrawable(ctx,R.drawable.kreis_mycolor);
		}
		layers[1] = ContextCompat.getDrawable(ctx,icon);

		// Add drawables to layers
		LayerDrawable layerDraw = new LayerDrawable(layers);
		return layerDraw;
	}
}
